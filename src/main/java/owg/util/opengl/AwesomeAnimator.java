package owg.util.opengl;

import com.jogamp.opengl.GLAutoDrawable;
import com.jogamp.opengl.util.AnimatorBase;

/**
 * Displays its drawables in a loop on its own thread, at most targetFPS times per second, or as
 * fast as it can when targetFPS is not positive.
 * <p>
 * Each frame has a target timestamp, the time it is meant to show. At a fixed rate the targets
 * are exactly one period apart, so a game clock read from them advances evenly even when frames
 * are late; when a frame falls more than a period behind, the targets start over from the present.
 * Without a fixed rate, or without a target rate, the target is the time the frame starts.
 */
public class AwesomeAnimator extends AnimatorBase
{
	private final boolean fixedRate;
	/**
	 * Volatile because setTargetFPS runs on other threads while the loop reads it.
	 */
	private volatile int targetFPS;
	/** Target of the current frame, in nanoseconds of System.nanoTime. */
	private volatile long targetNanos = System.nanoTime();

	private volatile boolean stopIssued = false;
	private volatile boolean pauseIssued = false;
	private boolean isAnimating = false;

	/**
	 * Each condition stays true while the lifecycle caller should keep waiting.
	 */
	private final Condition waitForStarted = () -> !isStarted() || (!drawablesEmpty && !isAnimating);
	private final Condition waitForStopped = () -> isStarted();
	private final Condition waitForPaused = () -> isStarted() && isAnimating;
	/**
	 * With no drawables the loop pauses itself again by setting pauseIssued, so resume waits for
	 * that instead of for animation.
	 */
	private final Condition waitForResumed = () -> isStarted() && (!drawablesEmpty && !isAnimating || drawablesEmpty && !pauseIssued);

	public AwesomeAnimator(boolean fixedRate, int targetFPS, GLAutoDrawable... drawables)
	{
		super();
		this.fixedRate = fixedRate;
		this.targetFPS = targetFPS;
		for(GLAutoDrawable d : drawables)
			add(d);
	}

	@Override
	protected String getBaseName(String prefix)
	{
		return prefix + "AwesomeAnimator";
	}

	public void setTargetFPS(int targetFPS)
	{
		this.targetFPS = targetFPS;
		// Restarting the schedule from now stops the new period being measured from the old
		// target.
		targetNanos = System.nanoTime();
	}

	public int getTargetFPS()
	{
		return targetFPS;
	}

	/**
	 * The time the current frame is meant to show, in milliseconds.
	 */
	public long getTargetTimestamp()
	{
		// nanoTime has an arbitrary origin, so only differences between these timestamps mean
		// anything.
		return targetNanos / 1000000;
	}

	/**
	 * Waits until the next frame is due and sets its target.
	 */
	private void waitForFrame() throws InterruptedException
	{
		int fps = targetFPS;
		long now = System.nanoTime();
		if(fps <= 0)
		{
			targetNanos = now;
			return;
		}
		// Integer division: 60 fps gives 16666666 ns.
		long period = 1000000000L / fps;
		long next = targetNanos + period;
		// More than a period late restarts from now instead of rushing through catch-up frames.
		if(next - now < -period)
			next = now;
		long wait = next - now;
		// Sleeps about 1 ms less than needed, then yields for the rest. Example: 5.5 ms left
		// sleeps 4 ms.
		if(wait > 2000000)
			Thread.sleep((wait - 1000000) / 1000000);
		while(next - System.nanoTime() > 0)
			Thread.yield();
		targetNanos = fixedRate ? next : System.nanoTime();
	}

	private class MainLoop implements Runnable
	{
		@Override
		public void run()
		{
			UncaughtAnimatorException caught = null;
			try
			{
				synchronized(AwesomeAnimator.this)
				{
					animThread = Thread.currentThread();
					isAnimating = false;
					targetNanos = System.nanoTime();
				}
				while(!stopIssued)
				{
					synchronized(AwesomeAnimator.this)
					{
						boolean wasPaused = false;
						while(!stopIssued && (pauseIssued || drawablesEmpty))
						{
							if(drawablesEmpty)
								pauseIssued = true;
							wasPaused = true;
							isAnimating = false;
							AwesomeAnimator.this.notifyAll();
							try
							{
								AwesomeAnimator.this.wait();
							}
							catch(InterruptedException e)
							{
								stopIssued = true;
							}
						}
						if(!stopIssued && !isAnimating)
						{
							isAnimating = true;
							setDrawablesExclCtxState(exclusiveContext);
							AwesomeAnimator.this.notifyAll();
							// After a pause, the paused time neither counts in the fps figure nor
							// shifts the schedule.
							if(wasPaused)
							{
								fpsCounter.resetFPSCounter();
								targetNanos = System.nanoTime();
							}
						}
					}
					if(stopIssued)
						break;
					try
					{
						// Runs outside the lock, so start, stop, pause and resume callers are not
						// held up during the wait.
						waitForFrame();
					}
					catch(InterruptedException e)
					{
						stopIssued = true;
						break;
					}
					if(!stopIssued)
						display();
				}
			}
			catch(UncaughtAnimatorException e)
			{
				caught = e;
			}
			finally
			{
				if(exclusiveContext && !drawablesEmpty)
					setDrawablesExclCtxState(false);
				boolean rethrow = false;
				synchronized(AwesomeAnimator.this)
				{
					if(caught != null)
						rethrow = !handleUncaughtException(caught);
					animThread = null;
					isAnimating = false;
					AwesomeAnimator.this.notifyAll();
				}
				if(caught != null)
					flushGLRunnables();
				if(rethrow)
					throw caught;
			}
		}
	}

	@Override
	public synchronized boolean isAnimating()
	{
		return animThread != null && isAnimating;
	}

	@Override
	public synchronized boolean isPaused()
	{
		return animThread != null && pauseIssued;
	}

	@Override
	public synchronized boolean start()
	{
		if(isStarted())
			return false;
		fpsCounter.resetFPSCounter();
		stopIssued = false;
		pauseIssued = false;
		isAnimating = false;
		Thread thread = new Thread(new MainLoop(), getThreadName() + "-" + baseName);
		// Not a daemon, so the JVM stays alive until stop().
		thread.setDaemon(false);
		thread.start();
		return finishLifecycleAction(waitForStarted, 0);
	}

	@Override
	public synchronized boolean stop()
	{
		if(!isStarted())
			return false;
		stopIssued = true;
		notifyAll();
		return finishLifecycleAction(waitForStopped, 0);
	}

	@Override
	public synchronized boolean pause()
	{
		if(!isStarted() || pauseIssued)
			return false;
		pauseIssued = true;
		// No notify is needed; the running loop sees the flag on its next pass.
		return finishLifecycleAction(waitForPaused, 0);
	}

	@Override
	public synchronized boolean resume()
	{
		if(!isStarted() || !pauseIssued)
			return false;
		pauseIssued = false;
		notifyAll();
		return finishLifecycleAction(waitForResumed, 0);
	}
}
