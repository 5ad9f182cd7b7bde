/*
 * A rectangular click area, placed in the level editor or built in code. On run it plays a click
 * and runs every TriggeredEvent linked from its notify output. Active hotspots live in the static
 * spots set: start adds one and destroy removes it. Oton's core entity tests the mouse against
 * each rect every step, and Create swaps the set's contents out and back.
 */
package mini.oton;

import audio.Audio;

import bogus.core.BogusCore;

import java.awt.Rectangle;
import java.util.HashSet;
import java.util.Set;

import owg.util.editor2d.EntityBase;
import owg.util.editor2d.InstanceList;
import owg.util.editor2d.entity.Placeable2D;
import owg.util.editor2d.entity.Scaleable2D;
import owg.util.editor2d.entity.Startable2D;
import owg.util.editor2d.linking.Link;
import owg.util.editor2d.linking.LinkConstraints;
import owg.util.editor2d.linking.LinkSet;
import owg.util.editor2d.linking.Output;
import owg.util.euclidian.V2D;
import owg.util.opengl.ColorF;

public class Hotspot extends EntityBase implements Placeable2D, Scaleable2D, Startable2D {

	@Output
	public final LinkSet<Hotspot, TriggeredEvent> notify = new LinkSet<>(this, TriggeredEvent.class, LinkConstraints.noSelfReferences);
	
	private double x, y;
	/**
	 * Only the location is set here, so the scale stays 1 and rect is 1 by 1 until a committed
	 * setScale.
	 */
	public Hotspot(InstanceList list, V2D pos) {
		super(list);
		setLocation(pos.p[0], pos.p[1], false);
	}

	Hotspot(InstanceList list, double x, double y, float xscale, float yscale) {
		super(list);
		setLocation(x,y,false);
		setScale(xscale, yscale, false);
	}

	/**
	 * Shared by all instances and read by Oton's hover test; because it is a set, a hotspot
	 * started twice appears once.
	 */
	static Set<Hotspot> spots = new HashSet<>();
	Rectangle rect;
	/**
	 * Called just before deletion.
	 */
	@Override
	public void destroy() {
		spots.remove(this);
		super.destroy();
	}
	
	@Override
	public void start() {
		spots.add(this);
	}

	/**
	 * BeginStep event, called before the step event.
	 */
	@Override
	public void beginStep() {
		
	}

	/**
	 * Step event, called at a fixed rate through the game's lifetime.
	 */
	@Override
	public void step() {
		
	}

	/**
	 * EndStep event, called after the step event.
	 */
	@Override
	public void endStep() {
		
	}

	/**
	 * Render event, called once per frame. 
	 */
	@Override
	public void render() {
		// Drawn only while the editor allows editing, as a faint green box matching the click
		// area.
		if (Oton.instance(Oton.class).editor.isEditingEnabled()) {
			BogusCore.egl.disableTexture();
			BogusCore.egl.setColor(ColorF.GREEN.deriveAlpha(0.2f));
			BogusCore.egl.modelviewMatrix().push();
			BogusCore.egl.modelviewMatrix().translated(x, y, 0);
			BogusCore.egl.modelviewMatrix().scalef(xscale, yscale, 1);
			BogusCore.egl.nwSquare.render();
			BogusCore.egl.modelviewMatrix().pop();
		}
	}

	/**
	 * Position and size are truncated to int, so an area 10.7 wide tests as 10 wide.
	 */
	private void updateRectangle() {
		rect = new Rectangle((int) x, (int) y, (int)xscale, (int)yscale);
	}
	private float xscale=1, yscale=1;
	
	@Override
	public void setScale(float newXScale, float newYScale, boolean tentative) {
		xscale = newXScale;
		yscale = newYScale;
		// Tentative edits skip the rebuild, so rect keeps its last committed bounds until a final
		// call arrives.
		if (!tentative) updateRectangle();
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
		if (!tentative) updateRectangle();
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
		return "Hotspot";
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setName(String newName) {
		this.name = newName;
	}
	
	private String name;
	/**
	 * Called when it's time for this object to "do its thing".
	 */
	public void run() {
		Audio.play("click", null, 1, null, 1);
		for (Link<? extends TriggeredEvent, ? super Hotspot> l : notify) {
			l.getOwner().run();
		}
	}
	

}
