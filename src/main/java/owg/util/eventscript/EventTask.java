package owg.util.eventscript;

/** Generic event task.
 *
 * @param <T> The type of the returned object. */
public abstract class EventTask<T>{

	/** The {@link EventScriptManager} managing this {@link EventTask}. */
	public final EventScriptManager man;

	/** Synchronisation data + result */
	protected boolean isComplete;

	/** The result of this task is null until this task is processed. */
	protected T result;


	/** Create and register a new {@link EventTask}. Specifies which {@link EventScriptManager}
	 * will handle the task. */
	public EventTask(EventScriptManager man){
		this.man = man;
		isComplete = false;
		result = null;
		// Registration happens in the constructor, on the script thread, so tasks must be created
		// there.
		man.taskCreated(this);
	}

	/** This method will be run by the game thread to process the requested task. */
	protected abstract void run();

	/** Marks the event as completed, making the result available to the script thread.
	 * This method must be only called by the logic thread. */
	protected void markAsComplete(T result){
		man.verifyGameThread();
		synchronized(this){
			// A second completion is rejected so the result cannot change after the script thread
			// has read it.
			if(isComplete) throw new IllegalStateException("Cannot mark " + getClass().getSimpleName() + " as complete twice!");
			else{
				this.result = result;
				this.isComplete = true;
				notifyAll();
			}
		}
	}

	/** Called by the game thread to mark the task as completed.
	 * Then pauses the game thread until the script thread awaits another task or ends. */
	public void complete(T result){
		markAsComplete(result);
		man.pauseGameThread(this);
	}


	public boolean isComplete(){
		man.verifyGameThread();
		synchronized(this){ return isComplete; }
	}

	/** Called by the script thread to await completion of the task.
	 * Will unpause the game thread, so that it can process the task, until the task is marked as complete.
	 *
	 * @return The result of this task. */
	public T await(){
		// Checks for a pending interrupt first, so an interrupted script stops before waking the
		// game thread.
		if(Thread.interrupted()) throw new EventScriptInterruptedException();
		synchronized(this){
			if(!isComplete){
				// Tell game thread to run the EventTask logic
				man.wakeGameThread(this);
				// Wait until game thread marks task as complete
				while(!isComplete){
					try{
						wait();
					}
					catch(InterruptedException e){ throw new EventScriptInterruptedException(e); }
				}
			}
			return(result);
		}
	}

}
