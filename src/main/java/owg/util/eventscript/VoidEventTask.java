package owg.util.eventscript;

/** For event tasks that do not return anything. For creating shortcuts. */
public abstract class VoidEventTask extends EventTask<Object>{

	/**
	 * Result type is Object, so complete() passes null.
	 */
	public VoidEventTask(EventScriptManager man){	super(man); }

	/** Sets this event task as completed with a null result. The game thread will then be paused
	 * until the script thread awaits another task or ends. */
	public void complete(){ complete(null); }


}
