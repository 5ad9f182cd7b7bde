package owg.util.eventscript;

import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Queue;

/**
 * Runs a script on its own thread in lockstep with the game thread: only one of the two runs
 * script logic at a time, handing control over through syncLock.
 */
public class EventScriptManager{

	public static enum State{ INIT, RUNNING, COMPLETE, TERMINATED }

	protected final Runnable events;

	LinkedHashSet<Runnable> completionListeners = new LinkedHashSet<>();
	LinkedHashSet<Runnable> terminationListeners = new LinkedHashSet<>();

	/** Set to non-null on {@link #start()} */
	protected Thread gameThread = null;
	/** Set to non-null on {@link #start()} */
	protected Thread scriptThread = null;
	private final String scriptThreadName;

	protected State state;

	/** Use syncLock to use this! */
	protected EventTask<?> awaitedTask = null;

	/** Use syncLock to use this! */
	protected final Queue<EventTask<?>> unprocessedTasks = new LinkedList<>();

	/** Use syncLock to use this! Set when the script thread ends. */
	protected boolean scriptEnded = false;

	/** Lock for the four protected fields above. */
	protected final Object syncLock = new Object();

	/** Initialise a new script driven by the given script thread, and register an optional listener
	 * to be executed when the script has been completed. The name assigned to the thread will
	 * be computed by {@link #computeDefaultScriptThreadName()} */
	public EventScriptManager(Runnable events, Runnable onComplete, Runnable onTermination){
		this(events, onComplete, onTermination, computeDefaultScriptThreadName());
	}

	/** Initialise a new script driven by the given script thread, and register an optional listener
	 * to be executed when the script has been completed. A custom script
	 * thread name can be provided. */
	public EventScriptManager(Runnable events, Runnable onComplete, Runnable onTermination,
			String scriptThreadName){
		this.events = events;
		if(onComplete != null) completionListeners.add(onComplete);
		if(onTermination != null) terminationListeners.add(onTermination);
		state = State.INIT;
		this.scriptThreadName = scriptThreadName;
	}

	/** Final task of a script thread. */
	protected static class TerminalEventTask extends EventTask<Object>{
		protected TerminalEventTask(EventScriptManager man){ super(man);	}

		@Override
		protected void run(){
			synchronized(man.syncLock){
				// End of the line
				man.state = State.COMPLETE;
				// Wakes the script thread waiting in await() so it can return and end.
				markAsComplete(null);
				// Call completion listeners
				for(Runnable e : man.completionListeners) e.run();
			}
		}
	}

	/** Start execution of the event script. This method creates and starts the script thread,
	 * then pauses the game thread until the script awaits a task or ends.
	 * It may only be called once. */
	public void start(){
		synchronized(syncLock){
			if(scriptThread != null) throw new IllegalStateException("Cannot call start twice");
			// Create script orchestrator
			scriptThread = new Thread(scriptThreadName){
				@Override
				public void run(){
					try{
						// Script code blocks in EventTask.await() while the game thread runs each
						// task.
						events.run();
						// Register terminal event
						new TerminalEventTask(EventScriptManager.this).await();
					}
					catch(EventScriptInterruptedException e){
						// The script was interrupted; it ends here.
					}
					finally{
						// Clears awaitedTask and marks the end however the script ends, so a game
						// thread in pauseGameThread (also from start()) does not wait forever.
						synchronized(syncLock){ scriptEnded = true; }
						wakeGameThread(null);
					}
				}
			};
			// Save game thread
			gameThread = Thread.currentThread();
			// Set state
			state = State.RUNNING;
		}
		// Start script thread (and pause game thread)
		scriptThread.start();
		// Returns only once the script awaits its first task or ends.
		pauseGameThread(null);
	}

	protected void verifyGameThread(){
		assert(Thread.currentThread() == gameThread) : "Method must be only called from the game logic thread.";
	}

	protected void verifyScriptThread(){
		assert(Thread.currentThread() == scriptThread) : "Method must be only called from the script thread.";
	}

	/** Pause the game thread until the script thread awaits a task other than the given one, or ends.
	 * Called by the game thread.
	 * @param completedTask The completed task that will make the game thread stop pausing.
	 *  Specify null if this method is called from within the {@link #start()} method. */
	protected void pauseGameThread(EventTask<?> completedTask){
		verifyGameThread();
		// Does our thread get some sleep?
		synchronized(syncLock){
				// Loops to guard against spurious wakeups; it waits until the script moves to a
				// different task or ends.
				while(awaitedTask == completedTask && !scriptEnded){
					try{
						syncLock.wait(); // Zzz...
					}
					catch(InterruptedException e){ e.printStackTrace(); }
			}
		}
	}

	/** Wake the game thread.
	 * Called by the script thread.
	 * @param awaitedTask The task the script thread now awaits.
	 *  Specify null if the script thread is ending. */
	protected void wakeGameThread(EventTask<?> awaitedTask){
		verifyScriptThread();
		// Time to wake up!
		synchronized(syncLock){
			// Tell our thread it can stop sleeping
			this.awaitedTask = awaitedTask;
			// Hey thread! Wake up!
			syncLock.notifyAll();
		}
	}

	/** Process all the pending tasks requested by the script thread through their {@link EventTask#run()} method.
	 * If tasks return any exceptions, they will all be captured and then rethrown as a
	 * single {@link TaskRunException} by this method once all the tasks have been run. */
	public void step() throws TaskRunException{
		verifyGameThread();
		LinkedList<Exception> errors = new LinkedList<Exception>();
		synchronized(syncLock){
			if(state == State.RUNNING){
				// Work on all the tasks that have not yet been processed
				EventTask<?> next;
				// Tasks run while syncLock is held, so task code runs on the game thread.
				while((next = unprocessedTasks.poll()) != null){
					try{
						next.run();
					}
					catch(Exception err){
						errors.add(err);
					}
					// Continue to run all tasks, regardless of failure.
				}
			}
		}
		// Thrown after all tasks have run, so one failure does not skip the others.
		if(!errors.isEmpty()) throw new TaskRunException(errors);
	}

	/** Must be called by the {@link EventTask} class. */
	protected void taskCreated(EventTask<?> eventTask){
		verifyScriptThread();
		synchronized(syncLock){
			// Add event to the execution queue
			unprocessedTasks.add(eventTask);
		}
	}

	public State getState(){
		synchronized(syncLock){
			return this.state;
		}
	}

	public boolean isRunning(){
		synchronized(syncLock){
			return this.state == State.RUNNING;
		}
	}

	/** Call this to stop the script thread abruptly. It allows the game to trash a screen on
	 * screen changes, or when leaving non-screen game states in a timely manner. This method will
	 * wait for the script manager's script thread termination before returning. You may provide a custom
	 * termination listener to cleanup anything the script may have been working on. */
	public void terminate(){
		verifyGameThread();
		// Start termination process.
		synchronized(syncLock){
			// Only a running script thread is interrupted; a complete one has already ended or is
			// ending.
			if(state == State.RUNNING) scriptThread.interrupt();
			state = State.TERMINATED;
		}
		// Wait for termination. This can be done outside of the synchronized block, as
		// the script thread shouldn't modify anything once its state is TERMINATED.
		try{
			// Waits for the script thread, which ends through EventScriptInterruptedException or
			// normal completion.
			scriptThread.join();
		}
		catch(InterruptedException e){
			e.printStackTrace();
		}
		// Call termination listeners
		for(Runnable e : terminationListeners) e.run();
	}

	/** How many unnamed script threads have been created so far.
	 * Only modified by {@link #computeDefaultScriptThreadName()}. */
	private static long UNNAMED_SCRIPT_THREAD_COUNT = 0;

	/** Compute the default name of a script thread. The first unnamed script thread is
	 * named "Script Runner", the second one is "Script Runner (2)", then "Script Runner (3)",
	 * and so on. Calling this method implicitly increments the unnamed script threads counter. */
	private static String computeDefaultScriptThreadName(){
		// Post-increment: the first call sees 0 and gets the plain name, the second sees 1 and
		// returns "(2)". The counter is not synchronized.
		return (UNNAMED_SCRIPT_THREAD_COUNT++ == 0)
			? "Script Runner"
			: "Script Runner (" + UNNAMED_SCRIPT_THREAD_COUNT + ")";
	}
}
