package owg.util.editor2d;

import com.jogamp.opengl.GLContext;

import java.awt.Component;
import java.awt.Rectangle;

import owg.util.Calc;
import owg.util.ComponentDimensionSupplier;
import owg.util.DimensionSupplier;
import owg.util.euclidian.V2D;
import owg.util.opengl.ColorF;
import owg.util.opengl.EGL;

public class Camera2D extends EntityBase {

	/**
	 * When null, apply() skips clearing, so the previous frame contents stay visible.
	 */
	public ColorF clearColor = null;
	
	public V2D pos, speed, size;
	
	/** If true, the view is letterboxed to the aspect ratio of the size vector. */
	public boolean fixedAspect; 
	
	/** If true, fill the border with black when fixedAspect is true. */
	public boolean fillBorder; 
	
	public float zNear;
	public float zFar;
	
	public final DimensionSupplier dimensionSupplier;
	
	public Camera2D(InstanceList list, V2D pos, V2D size, final Component mainPanel, boolean fixedAspect) {
		this(list, pos, size, new ComponentDimensionSupplier(mainPanel), fixedAspect, -1f, 1f);
	}
	
	public Camera2D(InstanceList list, V2D pos, V2D size, DimensionSupplier supplier, boolean fixedAspect) {
		this(list, pos, size, supplier, fixedAspect, -1f, 1f);
	}
	
	public Camera2D(InstanceList list, V2D pos, V2D size, final Component mainPanel, boolean fixedAspect, float zNear, float zFar) {
		this(list, pos, size, new ComponentDimensionSupplier(mainPanel), fixedAspect, zNear, zFar);
	}
	
	public Camera2D(InstanceList list, V2D pos, V2D size, DimensionSupplier supplier, boolean fixedAspect, float zNear, float zFar) {
		// The depth sits just below Integer.MAX_VALUE, presumably so this entity is ordered ahead
		// of nearly all others; that ordering is set by the base class.
		super(list, Integer.MAX_VALUE - 1);
		this.pos = pos;
		this.size = size;
		this.fixedAspect = fixedAspect;
		this.fillBorder = true;
		this.dimensionSupplier = supplier;
		this.speed = new V2D();
		this.zNear = zNear;
		this.zFar = zFar;
	} 
	
	@Override
	public void beginStep() {
		
	}

	/**
	 * Adds the {@code speed} vector to the {@code pos} vector.
	 */
	@Override
	public void step() {
		pos.add(speed);
	}

	@Override
	public void endStep() {
		
	}
	
	/**
	 * Converts a point in window space to world space.
	 * @param x the x coordinate in window space
	 * @param y the y coordinate in window space
	 * @param windowWidth the width of the window
	 * @param windowHeight the height of the window
	 * @return the corresponding world point.
	 */
	public V2D winToWorld(double x, double y, int windowWidth, int windowHeight) {
		
		// The letterbox must match the one used in apply(), or mouse picking drifts from what is
		// drawn whenever fixedAspect is true.
		Rectangle viewport = fixedAspect ? Calc.computeLetterbox(dimensionSupplier.getWidth(), dimensionSupplier.getHeight(), getDesiredAspect()) 
				: new Rectangle(0, 0, dimensionSupplier.getWidth(), dimensionSupplier.getHeight());
		x -= viewport.x;
		// This moves the origin to the top of the viewport, since viewport.y is measured from the
		// bottom of the window. For example, windowHeight 600 with a viewport at y 50 and height
		// 500 turns y = 50 into 0.
		y -= windowHeight - (viewport.y + viewport.height);
		// After the division both coordinates fall in [0, 1] inside the viewport and outside that
		// range in the letterbox bars.
		x /= viewport.width;
		y /= viewport.height;
		
		return normalizedWinToWorld(x, y);
	}

	/**
	 * Converts a point in normalized window space to world space. Used by {@code winToWorld()}. 
	 * @param x the x coordinate in normalized window space (ranges over [0, 1] with 0 at the left)
	 * @param y the y coordinate in normalized window space (ranges over [0, 1] with 0 at the top)
	 * @return the corresponding world point.
	 */
	public V2D normalizedWinToWorld(double x, double y) {		
		// The clone keeps pos itself unchanged. For example, pos (10, 20) with size (320, 240)
		// maps (0.5, 0.5) to (170, 140).
		return pos.clone().add(x * size.x(), y * size.y());
	}

	/**
	 * Inverse method of {@code worldToView()}.
	 * @return the view position offset by the camera position
	 */
	public V2D viewToWorld(double viewX, double viewY) {
		return pos.clone().add(viewX, viewY);
	}

	/**
	 * Converts an absolute world position to a view position - Essentially worldPos-pos. 
	 * @return the world position relative to the camera position
	 */
	public V2D worldToView(double worldX, double worldY) {
		return new V2D(worldX, worldY).sub(pos);
	}
	
	@Override
	public void render() {
		apply(fixedAspect, dimensionSupplier);
	}
	
	/**
	 * Gets the desired aspect ratio for this camera.
	 * @return The desired aspect ratio.
	 */
	protected double getDesiredAspect() {
		// If size.y() is zero the result is infinite or NaN, which breaks the letterbox.
		return size.x()/size.y();
	}
	
	
	/**
	 * Applies the camera transformations.
	 * 
	 * @param fixedAspect if true, the view is letterboxed to the desired aspect ratio
	 * @param dimensionSupplier The dimensions of the window; used for the fixed-aspect scissor if necessary.
	 */
	public void apply(boolean fixedAspect, DimensionSupplier dimensionSupplier) {
		EGL<?> egl = EGL.getEGL(GLContext.getCurrentGL());
		
		if (fixedAspect) {
			// The border has to be cleared before the scissor is set, because fillBorder disables
			// the scissor and clears the whole window.
			if (fillBorder)
				fillBorder(egl);
			establishScissorAndViewport(dimensionSupplier); 
		}
		else {
			// The scissor must be turned off here, because a previous fixed-aspect frame may have
			// left it enabled.
			egl.setViewport(0, 0, dimensionSupplier.getWidth(), dimensionSupplier.getHeight());
			egl.setScissorEnabled(false);
		}
		
		if (clearColor != null) egl.clearScreen(clearColor);
		
		// Set up so 0,0 is at the top... so flip those coordinates.
		egl.projectionMatrix().identity();
		// Top and bottom are swapped so that y grows downward, which matches window space and
		// normalizedWinToWorld.
		egl.projectionMatrix().ortho((float)pos.x(), (float)(pos.x() + size.x()), (float)(pos.y() + size.y()), (float)pos.y(), zNear, zFar);
		egl.modelviewMatrix().identity();
	}
	
	/**
	 * Establishes the scissor and viewport for rendering with a fixed aspect ratio. 
	 * 
	 * @param dimensionSupplier The dimensions of the window
	 */
	protected void establishScissorAndViewport(DimensionSupplier dimensionSupplier) {
		establishScissorAndViewportFromAspectRatios(dimensionSupplier, getDesiredAspect());
	}
	
	/**
	 * A generalized static method to establish scissor and viewport based on actual desired aspect ratio.
	 * @param supplier The dimensions of the window
	 * @param desiredAspect The desired aspect ratio
	 */
	public static void establishScissorAndViewportFromAspectRatios(DimensionSupplier supplier, double desiredAspect) {
		Rectangle r = Calc.computeLetterbox(supplier.getWidth(), supplier.getHeight(), desiredAspect);
		establishScissorAndViewportFromRectangle(r);
	}
	
	/**
	 * Just a static method to establish the scissor and viewport from using a provided rectangle defining the viewport bounds.
	 * @param r the viewport bounds.
	 */
	public static void establishScissorAndViewportFromRectangle(Rectangle r) {
		EGL<?> egl = EGL.getEGL(GLContext.getCurrentGL());
		egl.setViewport(r.x, r.y, r.width, r.height);
		egl.setScissor(r.x, r.y, r.width, r.height);
		egl.setScissorEnabled(true);
	}
	
	
	/**
	 * Determine if a position vector is within the camera view, with some slack. 
	 * @param v a position vector in world coordinates
	 * @param hSlack Extra distance allowed beyond the left and right edge of the view
	 * @param vSlack Extra distance allowed beyond the top and bottom edge of the view
	 * @return true if the point is on the screen
	 */
	public boolean isOnScreen(V2D v, double hSlack, double vSlack) {
		if (v.x() >= pos.x() - hSlack &&
			v.y() >= pos.y() - vSlack &&
			v.x() <= pos.x() + size.x() + hSlack &&
			v.y() <= pos.y() + size.y() + vSlack)
			return true;
		else
			return false;
	}
	
	/**
	 * Determine if a position vector is within the camera view, with some slack. 
	 * @param v a position vector in world coordinates
	 * @param slack Extra distance allowed beyond each edge of the view
	 * @return true if the point is on the screen
	 */
	public boolean isOnScreen(V2D v, double slack) {
		if (v.x() >= pos.x() - slack &&
			v.y() >= pos.y() - slack &&
			v.x() <= pos.x() + size.x() + slack &&
			v.y() <= pos.y() + size.y() + slack)
			return true;
		else
			return false;
	}
	
	/**
	 * Determine if a position vector is within the camera view.
	 * @param v a position vector in world coordinates
	 * @return true if the point is on the screen
	 */
	public boolean isOnScreen(V2D v) {
		if (v.x() >= pos.x() &&
			v.y() >= pos.y() &&
			v.x() <= pos.x() + size.x() &&
			v.y() <= pos.y() + size.y())
			return true;
		else
			return false;
	}
	
	/**
	 * Fill the border area with black when using fixed aspect ratio. 
	 */
	protected void fillBorder(EGL<?> egl) {
		// Disabling the scissor makes the black clear cover the bars outside the letterbox.
		egl.setScissorEnabled(false);
		egl.clearScreen(ColorF.BLACK);
	}
	
	public void setPermanent(boolean b){
		permanent = b;
	}
}
