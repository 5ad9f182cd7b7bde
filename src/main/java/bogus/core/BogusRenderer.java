/*
 * A JOGL event listener that drives the game at a fixed step rate and renders every frame. display
 * advances a game clock toward BogusCore's target timestamp in ticks of 1000/(targetSPS*time) ms,
 * running one step per tick. It then computes an interpolation fraction for the partial tick and
 * renders the current minigame. Flow exceptions thrown by a minigame step go to BogusCore to
 * change, win or leave the minigame. In DEBUG mode it also counts entered and completed steps and
 * renders per minigame.
 */
package bogus.core;

import audio.Audio;

import bogus.core.flow.ChangeMinigameException;
import bogus.core.flow.ReturnToMapException;
import bogus.core.flow.WinMinigameException;
import bogus.minigame.MinigameBase;
import bogus.settings.Settings;
import bogus.userInput.Input;

import com.jogamp.opengl.DebugGL3;
import com.jogamp.opengl.GL3;
import com.jogamp.opengl.GLAutoDrawable;
import com.jogamp.opengl.GLEventListener;
import com.jogamp.opengl.glu.GLU;

import fenlanix.SystemInfo;

import java.util.LinkedHashSet;

import owg.util.Calc;
import owg.util.opengl.EGL3;

public class BogusRenderer implements GLEventListener
{
	public static final boolean DEBUG = true;
	
	/**
	 * Game-speed factor: 0.5 doubles each tick's length and halves the step rate.
	 */
	public float time = 1;
	public long currentStep;
	public float interp;
	private int spsCountPeriod = 1000;
	private float lastSPSCount;
	private double lastStepCountTime;
	private int stepCounter;
	/**
	 * Game time in ms of the last completed step; null makes display restart the clock on its next
	 * call.
	 */
	Double vbrGameClock;
	
	/**
	 * Notified on reshape in insertion order, with each listener held once.
	 */
	private LinkedHashSet<RendererListener> rendererListeners = new LinkedHashSet<RendererListener>();

	public void addRendererListener(RendererListener r)
	{
		rendererListeners.add(r);
	}
	public void removeRendererListener(RendererListener r)
	{
		rendererListeners.remove(r);
	}
	
	void restartClock()
	{
		vbrGameClock = null;
	}
	
	public float getLastSPS()
	{
		return lastSPSCount;
	}
	
	public void init(GLAutoDrawable drawable)
	{
		flushError(drawable, "init");
		// Every later GL call on this drawable goes through the debug wrapper.
		GL3 gl = new DebugGL3(drawable.getGL().getGL3());
		drawable.setGL(gl);
		System.out.println("Renderer init");
		int[] iinfo = new int[2];
		gl.glGetIntegerv(GL3.GL_MAJOR_VERSION, iinfo, 0);
		gl.glGetIntegerv(GL3.GL_MINOR_VERSION, iinfo, 1);
		System.out.println("GL Version "+(SystemInfo.glMajorVersion = iinfo[0])+"."+(SystemInfo.glMinorVersion = iinfo[1]));
		System.out.println("GPU Vendor: "+(SystemInfo.gpuVendor = gl.glGetString(GL3.GL_VENDOR)));
		System.out.println("GPU Name: "+(SystemInfo.gpuName = gl.glGetString(GL3.GL_RENDERER)));
		System.out.println("GLSL version: "+(SystemInfo.glslVersion = gl.glGetString(GL3.GL_SHADING_LANGUAGE_VERSION)));
		// Hands the GL context, wrapped with the POT and vsync settings, to the core.
		BogusCore.me.eglCreated(new EGL3(gl, Settings.settings.forcePOTS, Settings.settings.verticalSync));
		System.gc();
	}
	
	public static void flushError(GLAutoDrawable drawable, String method)
	{
		// glGetError returns one pending error flag per call, so this reports at most one.
		int error = drawable.getGL().glGetError();
		if(error != 0)
			System.err.println("Warning: Unhandled OpenGL error before "+method+": " + new GLU().gluErrorString(error)+" ("+error+")");
	}
	
	private boolean disposed = false;
	public void dispose(GLAutoDrawable drawable)
	{
		flushError(drawable, "dispose");
		System.out.println("Renderer dispose()");
		
		// Shutdown order: minigame first, then the animator, then the GL wrapper.
		if(BogusCore.getMinigame() != null)
			BogusCore.disposeMinigame();
		
		BogusCore.animator.stop();
		BogusCore.egl.dispose();
		disposed = true;
	}
	public boolean isDisposed()
	{
		return disposed;
	}
	
	public void display(GLAutoDrawable drawable)
	{
		flushError(drawable, "display");
		
		long currentTime = BogusCore.getTargetTimestamp();
		long absStartTime = System.nanoTime()/1000000;
		// Example: 60 SPS at time 1 gives 16.67 ms per tick.
		double tickMs = 1000.0/(BogusCore.getTargetSPS()*time);

		try
		{
			if(vbrGameClock == null)
			{
				// On a fresh clock one step runs at once and the clock starts at the current
				// target time.
				step();
				vbrGameClock = new Double(currentTime);
				lastSPSCount = BogusCore.getTargetSPS();
				lastStepCountTime = vbrGameClock;
				stepCounter = 0;
			}
			
			// Limits catch-up to 500 ms of game time, about 30 steps at 60 SPS, after a stall.
			double minTime = currentTime-500;
			if(vbrGameClock < minTime)
				vbrGameClock = minTime;
			
			double dt = currentTime-vbrGameClock;
			
			while(dt >= tickMs)
			{
				dt -= tickMs;
				vbrGameClock += tickMs;
				
				step();
				
				// A step that restarted the clock ends this frame without rendering.
				if(vbrGameClock == null)
					return;
				stepCounter++;
				// Every 1000 ms of game clock, the steps counted are turned into a measured
				// steps-per-second figure.
				if(vbrGameClock > lastStepCountTime+spsCountPeriod)
				{
					lastSPSCount = stepCounter*1000f/(float)(vbrGameClock-lastStepCountTime);
					stepCounter = 0;
					lastStepCountTime = vbrGameClock;
				}
			}
		}
		catch (ChangeMinigameException cme) { BogusCore.loadMinigame(cme.next); }
		catch (ReturnToMapException e) { BogusCore.returnToMap(); }
		catch (WinMinigameException e) { BogusCore.winMinigame(); }
		catch (Exception e) { throw new RuntimeException("Error in step", e); }
		
		// Interpolation only applies when frames outnumber steps; the render time adds the time
		// already spent stepping. Example: clock 1000, render time 1008, tick 16.67 gives 0.48.
		if(vbrGameClock != null && BogusCore.getTargetFPS() > BogusCore.getTargetSPS())
		{
			long renderTime = currentTime + (System.nanoTime()/1000000-absStartTime);
			interp = -(float)((vbrGameClock-renderTime)/tickMs);
			interp = Calc.limit(interp, 0, 1);
		}
		else
		{
			interp = 1;
		}

		try { render(); }
		catch (Exception e) { throw new RuntimeException("Error in render", e); }
	}
	
	/**
	 * A gap between an entered count and its completed count shows a step or render that threw.
	 */
	private MinigameBase countingEventsForGrame;
	private long grameStepEnterCount, grameRenderEnterCount, grameStepCompleteCount, grameRenderCompleteCount;
	
	public String getEventsText()
	{
		return "Renderer events for "+countingEventsForGrame+": ("
		+grameStepEnterCount+"/"+grameStepCompleteCount+" steps, "
		+grameRenderEnterCount+"/"+grameRenderCompleteCount+" renders); ";
	}

	// Precondition: GL context is current.
	private void step() throws ChangeMinigameException, ReturnToMapException, WinMinigameException
	{
		MinigameBase m = BogusCore.getMinigame();
		if(DEBUG) updateGrame(m);
		if(DEBUG) grameStepEnterCount++;
		if(m != null) m.step();
		if(DEBUG) grameStepCompleteCount++;

		// After the minigame step, the GL wrapper, audio and input each advance once.
		BogusCore.egl.step();
		Audio.step();
		Input.step();
	}
	// Precondition: GL context is current.
	private void render()
	{
		MinigameBase m = BogusCore.getMinigame();
		if(DEBUG) updateGrame(m);
		if(DEBUG) grameRenderEnterCount++;
		if(m != null) m.render();
		if(DEBUG) grameRenderCompleteCount++;

		// Present the rendered frame
		BogusCore.canvas.swapBuffers();
	}
	
	private void updateGrame(MinigameBase grame)
	{
		// Counters reset only when the minigame changes.
		if(grame == countingEventsForGrame) return;
		countingEventsForGrame = grame;
		grameStepEnterCount = 0;
		grameRenderEnterCount = 0;
		grameStepCompleteCount = 0;
		grameRenderCompleteCount = 0;
	}

	public void reshape(GLAutoDrawable drawable, int x, int y, int width, int height)
	{
		flushError(drawable, "reshape");
		BogusCore.egl.setViewport(x, y, width, height);
		for(RendererListener r : rendererListeners)
			r.canvasResized();
	}
	
	public EGL3 getEGL() { return BogusCore.egl; }
	
	public float getInterp() { return interp; }
}
