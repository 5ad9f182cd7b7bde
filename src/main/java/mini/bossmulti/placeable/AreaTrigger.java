/*
 * Editor-placed rectangle that watches for any Bogus's feet entering or leaving it. At the end of
 * each step it tests every Bogus in Multiboss for overlap with its bounds. When the answer
 * changes, it calls the linked script's entered or left function and dispatches the matching
 * Event. Its corner is x and y and its size is xscale by yscale, shared by render and the AABB2D
 * bounds. It hides itself on start.
 */
package mini.bossmulti.placeable;

import bogus.core.BogusCore;

import fenlanix.entity.py.LinkedPythonInvoker;
import fenlanix.entity.py.PythonMethodSignature;
import fenlanix.entity.py.PythonScriptPlaceable;
import fenlanix.util.EventDispatcher;

import mini.bossmulti.AABB2D;
import mini.bossmulti.Multiboss;

import owg.util.editor2d.EntityBase;
import owg.util.editor2d.InstanceList;
import owg.util.editor2d.entity.Placeable2D;
import owg.util.editor2d.entity.Scaleable2D;
import owg.util.editor2d.entity.Startable2D;
import owg.util.editor2d.linking.Link;
import owg.util.editor2d.linking.LinkConstraints;
import owg.util.editor2d.linking.Output;
import owg.util.editor2d.linking.SingleLink;
import owg.util.euclidian.V2D;
import owg.util.opengl.BlendMode;
import owg.util.opengl.ColorF;

public class AreaTrigger extends EntityBase
		implements Placeable2D, Scaleable2D, LinkedPythonInvoker, AABB2D, Startable2D {
	private double x;
	private double y;

	public static enum Event {
		ENTERED,
		LEFT
	}

	public AreaTrigger(InstanceList list, V2D pos) {
		super(list, 417);
		x = pos.p[0];
		y = pos.p[1];
	}

	/**
	 * This is the single outgoing link to a script placeable, which getScripts exposes as this
	 * invoker's scripts.
	 */
	@Output
	public final Link<AreaTrigger, PythonScriptPlaceable> notify =
			new SingleLink<>(this, PythonScriptPlaceable.class, LinkConstraints.noSelfReferences);

	@Override
	public Link<? extends LinkedPythonInvoker, ? extends PythonScriptPlaceable> getScripts() {
		return notify;
	}

	/**
	 * endStep relies on this order: index 0 is for entering and index 1 is for leaving.
	 */
	private static final PythonMethodSignature[] FUNCTIONS = {new PythonMethodSignature("entered", "(area)"),
			new PythonMethodSignature("left", "(area)")};

	@Override
	public PythonMethodSignature[] getRequiredSignatures() {
		return FUNCTIONS;
	}

	@Override
	public void beginStep() {
	}

	public final EventDispatcher<AreaTrigger, Event> events = new EventDispatcher<>(this);

	/**
	 * Holds the result of the previous endStep; because it starts false, an area that is already
	 * occupied fires entered on its first endStep.
	 */
	private boolean hadBogus = false;

	@Override
	public void step() {
	}

	@Override
	public void endStep() {
		// The loop stops at the first overlap because only presence matters, so a second Bogus
		// entering an occupied area fires nothing.
		boolean bogus = false;
		for (Bogus b : Multiboss.instance(Multiboss.class).boguses)
			if (b.feet.hasUnion(this)) {
				bogus = true;
				break;
			}
		// Events fire only on a change between occupied and empty.
		if (bogus != hadBogus)
			if (bogus) {
				call(FUNCTIONS[0].function, this);
				events.dispatch(Event.ENTERED);
			} else {
				call(FUNCTIONS[1].function, this);
				events.dispatch(Event.LEFT);
			}
		hadBogus = bogus;
	}

	private static final ColorF OVERLAY = new ColorF("#FFA3C7");

	@Override
	public void render() {
		BogusCore.egl.disableTexture();
		// The multiply blend tints whatever lies beneath; the blend mode and colour are reset
		// afterwards so later draws are not tinted.
		BogusCore.egl.setBlendMode(BlendMode.MULTIPLY);
		BogusCore.egl.setColor(OVERLAY);
		BogusCore.egl.modelviewMatrix().push();
		BogusCore.egl.modelviewMatrix().translated(x, y, 0);
		BogusCore.egl.modelviewMatrix().scalef(xscale, yscale, 1);
		BogusCore.egl.nwSquare.render();
		BogusCore.egl.modelviewMatrix().pop();
		BogusCore.egl.setBlendMode(BlendMode.NORMAL);
		BogusCore.egl.setColor(ColorF.WHITE);
	}

	/**
	 * The default size is 32 by 32. The scales serve both as render size and as extent, e.g. x=100
	 * with xscale 32 spans 100 to 132.
	 */
	private float xscale = 32;
	private float yscale = 32;
	/**
	 * name stays null until setName, and getDefaultName supplies "Area".
	 */
	private String name;

	@Override
	public void setScale(float newXScale, float newYScale, boolean tentative) {
		xscale = newXScale;
		yscale = newYScale;
	}

	@Override
	public float getXScale() {
		return xscale;
	}

	@Override
	public float getYScale() {
		return yscale;
	}

	@Override
	public void setLocation(double x, double y, boolean tentative) {
		this.x = x;
		this.y = y;
	}

	@Override
	public double getX() {
		return x;
	}

	@Override
	public double getY() {
		return y;
	}

	@Override
	public String getDefaultName() {
		return "Area";
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setName(String newName) {
		this.name = newName;
	}

	@Override
	public double getMinX() {
		return x;
	}

	@Override
	public double getMaxX() {
		return x + xscale;
	}

	@Override
	public double getMinY() {
		return y;
	}

	@Override
	public double getMaxY() {
		return y + yscale;
	}

	@Override
	public void start() {
		// The overlap test in endStep does not check visibility, so it keeps firing while hidden.
		setVisible(false);
	}
}
