package owg.util.eventscript;

/** For event tasks that do not return anything. For creating shortcuts. */
public abstract class VoidTask extends EventTask<Void>{
	
	/**
	 * Void result type allows only null, which complete() passes.
	 */
	public VoidTask(EventScriptManager man){  super(man); }

	/** Sets this event task as completed with a null result. The game thread will then be paused
	 * until the script thread awaits another task or ends. */
	public void complete(){ complete(null); }
	
	
}
