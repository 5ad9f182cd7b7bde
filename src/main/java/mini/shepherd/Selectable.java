/*
 * Lets world objects be picked, labelled and interacted with. Implementers give a base position, a
 * size and a compass origin, from which getAdjustedPosition derives a label anchor.
 * renderSelection, called from an implementer's render, draws only for the current
 * Shepherd.me.selection. It draws a marker from selectionLook halfway to the anchor and a nametag
 * with the title at the anchor, both turned to face the camera.
 */
package mini.shepherd;

import bogus.core.BogusCore;

import owg.util.Calc;
import owg.util.euclidian.Compass;
import owg.util.euclidian.V2D;
import owg.util.euclidian.V3D;
import owg.util.opengl.ColorF;

public interface Selectable {
	public V3D getPosition();
	public V2D getSize();
	public Compass getOrigin(); // Decides origin of render offset relative to size.
	/**
	 * The z offset is the size height times the origin's dy; e.g. a size height of 30 shifts z by
	 * 30 * dy.
	 */
	default public V3D getAdjustedPosition() { return getPosition().add(0, 0, getSize().y() * getOrigin().dy); }
	public String getTitle();
	public ColorF getTitleColor();
	
	public default boolean isSelectable() {
		V3D pos = getPosition();
		// Planar distance only, ignoring height; strictly under 400 units of the player.
		if (Calc.dist(pos.x(), pos.y(), Shepherd.me.player.x, Shepherd.me.player.y) < 400) return true;
		else return false;
	};
	public default void selectionLook() {
		// Two starbursts spin in opposite directions, a shadow-colored one behind a smaller yellow
		// one, under the transform set by renderSelection.
		Shepherd.me.starburst.render(0, 0, 0, 1, 1, (float)Shepherd.me.angle, Shepherd.TEXT_SHADOW);
		Shepherd.me.starburst.render(1, 0, 0, 0.75f, 0.75f, -(float)Shepherd.me.angle, Shepherd.YELLOW1);
	}
	public default void selectionLookSlain() {
		// Three frames jitter around the origin on offsets and small tilts taken from the shared
		// angle.
		Shepherd.me.slain.render(0, Calc.dirX(2, Shepherd.me.angle + 0.2f), Calc.dirY(3, Shepherd.me.angle + 0.18f), 1, 1, Calc.fastSin((float)Shepherd.me.angle) * 0.1f, ColorF.WHITE);
		Shepherd.me.slain.render(1, Calc.dirY(4, Shepherd.me.angle + 3.2f), Calc.dirX(2.5, Shepherd.me.angle + 3.1f), 1, 1, Calc.fastCos((float)Shepherd.me.angle + 0.2f) * 0.1f, ColorF.WHITE);
		Shepherd.me.slain.render(2, Calc.dirX(6, Shepherd.me.angle + 1.1f), Calc.dirY(6, Shepherd.me.angle + 1.18f), 1, 1, Calc.fastSin((float)Shepherd.me.angle + 1.8f) * 0.2f, ColorF.WHITE);
	}
	
	public default void renderSelection() {
		if (Shepherd.me.selection == this) {
			// Clear the depth buffer so the selection marker draws on top.
			BogusCore.egl.getGL().glClear(256);
			// The marker sits halfway between the base position and the anchor.
			V3D pos = getAdjustedPosition().makeAverage(getPosition(), 0.5);
			V3D cam = Shepherd.me.cam.pos;
			V3D off = cam.clone().sub(pos);
			// Depth testing and culling stay off for both the marker and the tag and are
			// re-enabled only at the end.
			BogusCore.egl.setDepthTestEnabled(false);
			BogusCore.egl.setCullFaceEnabled(false);
			BogusCore.egl.modelviewMatrix().push();
			BogusCore.egl.modelviewMatrix().translated(pos.x(), pos.y(), pos.z());
			// The negative x scale mirrors the drawing. The two rotations, taken from the camera
			// offset in plan and in height, turn the quad toward the camera.
			BogusCore.egl.modelviewMatrix().scalef(-0.4f, 0.4f, 0.4f);
			BogusCore.egl.modelviewMatrix().rotatef((float)Calc.dir(0, 0, off.x(), off.y()) - 1.5f, 0, 0, 1);
			BogusCore.egl.modelviewMatrix().rotatef((float)Calc.dir(0, pos.z(), Calc.dist(off.x(), off.y()), cam.z()) - 1.5f, 1, 0, 0);
			selectionLook();
			BogusCore.egl.modelviewMatrix().pop();
			
			pos = getAdjustedPosition();
			off = cam.clone().sub(pos);
			BogusCore.egl.modelviewMatrix().push();
			BogusCore.egl.modelviewMatrix().translated(pos.x(), pos.y(), pos.z() + 8);
			// Scales with the player's distance, divided by 350 and clamped to [0.1, 0.45]: 70
			// gives 0.2, 20 is raised to 0.1, and 200 is capped at 0.45.
			float scale = (float)Math.max(Math.min(Calc.dist(pos.x(), pos.y(), Shepherd.me.player.x, Shepherd.me.player.y) / 350, 0.45), 0.1);
			BogusCore.egl.modelviewMatrix().scalef(-scale, scale, scale);
			BogusCore.egl.modelviewMatrix().rotatef((float)Calc.dir(0, 0, off.x(), off.y()) - 1.5f, 0, 0, 1);
			BogusCore.egl.modelviewMatrix().rotatef((float)Calc.dir(0, pos.z(), Calc.dist(off.x(), off.y()), cam.z()) - 1.5f, 1, 0, 0);
			float h = 0.6f;
			int y = 0;
			// Two-line titles get a larger nametag (0.9 instead of 0.6) and text raised by 17.
			if (getTitle().indexOf('\n') != -1) {
				h = 0.9f;
				y = 17;
			}
			Shepherd.me.nametag.render(0, 0, 0, h, h, 0, ColorF.WHITE);
			Shepherd.me.titleFont.setColor(Shepherd.TEXT_SHADOW);
			// The title is drawn twice: first in the shadow color offset by 3, then in the title
			// color on top.
			Shepherd.me.titleFont.render(BogusCore.egl, getTitle(), 3, 3 + y, Compass.SOUTH);
			Shepherd.me.titleFont.setColor(getTitleColor());
			Shepherd.me.titleFont.render(BogusCore.egl, getTitle(), 0, y, Compass.SOUTH);
			BogusCore.egl.modelviewMatrix().pop();
			BogusCore.egl.setCullFaceEnabled(true);
			BogusCore.egl.setDepthTestEnabled(true);
		}
	}
	
	/**
	 * By default nothing can be taken from the object.
	 */
	public default ItemType snatchItem() { return null; }
	public Interaction interactionStyle();
	public void interact(Player.Hand hand); // Performs the interaction described by interactionStyle().
}
