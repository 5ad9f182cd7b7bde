/*
 * A scene entity that moves a perspective camera each step and, when rendered, loads the
 * projection and modelview matrices for that view. step adds speed to pos and lookatSpeed to
 * lookat; both are public fields that other code may replace. In render, a positive desiredAspect
 * first paints the whole screen black, then confines viewport and scissor to a centred letterbox
 * rectangle from getViewport. The optional clearColor clear and the matrix setup follow.
 */
package mini.breakout;

import com.jogamp.opengl.GLContext;

import java.awt.Component;
import java.awt.Rectangle;

import owg.util.ComponentDimensionSupplier;
import owg.util.DimensionSupplier;
import owg.util.editor2d.EntityBase;
import owg.util.editor2d.InstanceList;
import owg.util.euclidian.MatrixStack;
import owg.util.euclidian.V3D;
import owg.util.opengl.ColorF;
import owg.util.opengl.EGL;

public class Camera3D extends EntityBase
{
	public ColorF clearColor = null;
	public V3D pos, lookat, up;
	public V3D speed = V3D.ZERO.clone();
	public V3D lookatSpeed = V3D.ZERO.clone();
	public final DimensionSupplier dimensionSupplier;
	public float fieldOfView;
	public float desiredAspect;
	public float zNear;
	public float zFar;

	public Camera3D(InstanceList list, V3D pos, V3D lookat, V3D up, Component component, float desiredAspect, float fieldOfView, float zNear, float zFar)
	{
		this(list, pos, lookat, up, new ComponentDimensionSupplier(component), desiredAspect, fieldOfView, zNear, zFar);
	}
	
	public Camera3D(InstanceList list, V3D pos, V3D lookat, V3D up, DimensionSupplier dimension, float desiredAspect, float fieldOfView, float zNear, float zFar)
	{
		super(list, Integer.MAX_VALUE);
		this.pos = pos;
		this.lookat = lookat;
		this.up = up;
		this.fieldOfView = fieldOfView;
		this.desiredAspect = desiredAspect;
		dimensionSupplier = dimension;
		this.zNear = zNear;
		this.zFar = zFar;
	}

	@Override
	public void beginStep()
	{
	}

	@Override
	public void step()
	{
		pos.add(speed);
		lookat.add(lookatSpeed);
	}

	@Override
	public void endStep()
	{
	}
	
	protected float aspect()
	{
		// A positive desiredAspect fixes the ratio. Zero or negative falls back to the window's
		// own ratio, e.g. 800x600 gives 1.333; the float cast avoids integer division.
		if(desiredAspect > 0f)
			return desiredAspect;
		else
			return (float)dimensionSupplier.getWidth() / dimensionSupplier.getHeight();
	}
	
	protected V3D getPos()
	{
		return pos;
	}
	
	protected V3D getLookat()
	{
		return lookat;
	}
	
	@Override
	public void render()
	{
		EGL<?> egl = EGL.getEGL(GLContext.getCurrentGL());
		if(desiredAspect > 0f)
		{
			Rectangle r = getViewport();
			// Runs before the scissor is set because it turns scissoring off and clears
			// everything, so the later clearColor clear only touches the viewport rectangle.
			fillBorder(egl);
			egl.setViewport(r.x, r.y, r.width, r.height);
			egl.setScissor(r.x, r.y, r.width, r.height);
			egl.setScissorEnabled(true);
		}
		if(clearColor != null)
			egl.clearScreen(clearColor);
		
		MatrixStack p = egl.projectionMatrix();
		p.identity();
		p.perspective(fieldOfView, aspect(), zNear, zFar);
		MatrixStack m = egl.modelviewMatrix();
		m.identity();
		// Y is mirrored here and the up vector is passed reversed below; reversing a clone leaves
		// the shared up field unchanged.
		m.scalef(1f, -1f, 1f);
		
		m.lookAt(this.getPos(), this.getLookat(), up.clone().reverse());
	}
	
	protected Rectangle getViewport()
	{
		float goodAspect = aspect();
		float winAspect = (float)dimensionSupplier.getWidth() / dimensionSupplier.getHeight();
		
		int goodWidth, goodHeight, xOff, yOff;
		// Example: aspect 16/9 in an 800x600 window gives width 800, height (int)(800/1.778)=450,
		// yOff (600-450)/2=75.
		if(goodAspect > winAspect) { // window is taller than necessary
			goodWidth = dimensionSupplier.getWidth();
			goodHeight = (int)(goodWidth / goodAspect);
			xOff = 0;
			yOff = (dimensionSupplier.getHeight() - goodHeight) / 2;
		}
		else { // window is wider than necessary
			// Example: aspect 4/3 in a 1920x600 window gives height 600, width 800, xOff
			// (1920-800)/2=560.
			goodHeight = dimensionSupplier.getHeight();
			goodWidth = (int)(goodHeight * goodAspect);
			yOff = 0;
			xOff = (dimensionSupplier.getWidth() - goodWidth) / 2;
		}
		return new Rectangle(xOff, yOff, goodWidth, goodHeight);
	}
	
	/**
	 * Fill the letterboxing regions with black.
	 * Disables the scissor test so the whole screen is cleared.
	 */
	protected void fillBorder(EGL<?> egl)
	{
		egl.setScissorEnabled(false);
		egl.clearScreen(ColorF.BLACK);
	}
}
