package owg.util.eventscript;

/** Thrown by {@link EventTask#await()} when it is interrupted.
 * You should only catch this when you have an explicit way of handling
 * thread interruption. The {@link EventScriptManager} expects its script thread to stop when the
 * manager is terminated, so you should not stop it yourself. */
public class EventScriptInterruptedException extends RuntimeException{

	public EventScriptInterruptedException(){}
	
	/**
	 * Keeps the InterruptedException as the cause.
	 */
	public EventScriptInterruptedException(InterruptedException e){
		super(e);
	}
	
}
