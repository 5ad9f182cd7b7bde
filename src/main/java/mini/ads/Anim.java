/*
 * Four Borgus poses, each pairing a south-anchored sprite with the positions of his 3D head and a
 * red pepper. The constructor turns those pixel positions into offsets from the sprite anchor.
 * render draws the pepper behind or in front of the body depending on front, then draws the head
 * model with depth testing briefly enabled. Head and pepper are both shifted by adjust scaled with
 * the frame index.
 */
package mini.ads;

import bogus.core.BogusCore;

import fenlanix.deprecated.Sprite;

import java.awt.Rectangle;

import owg.util.euclidian.Compass;
import owg.util.euclidian.V2D;
import owg.util.euclidian.V3D;
import owg.util.opengl.ColorF;
import owg.util.opengl.ObjModel;

public enum Anim {
	
	PERCH("borgusperch", new V3D(99, 15, 1), new V3D(100, 133, .12), new V2D(.5d, -.85d), false), POINT("borguspoint", new V3D(100, 18, 1), new V3D(96, 139, .12), new V2D(1, -1.25), true), SHRUG("borgusshrug", new V3D(85, 14, 1), new V3D(89, 139, .1175), new V2D(-.4d, -.9d), true), SIT("borgussit", new V3D(81, 13, 1), new V3D(91, 140, .115), new V2D(1.5d, -1.25), true);
	
	private final Sprite sprite;
	private final V3D head, pepper;
	private final V2D adjust;
	private final boolean front;
	
	private Anim(String spriteName, final V3D head, final V3D pepper, final V2D adjust, final boolean front) {
		this.sprite = new Sprite(spriteName, Compass.SOUTH);
		// Subtracting half the width and the full height rebases the position onto the south
		// anchor; for example, a 200x300 texture turns (99,15) into (−1,−285).
		this.head = new V3D(head.x() - sprite.texture.width/2, head.y() - sprite.texture.height, head.z());
		this.pepper = pepper == null ? pepper : new V3D(pepper.x() - sprite.texture.width/2, pepper.y() - sprite.texture.height, pepper.z());
		this.adjust = adjust;
		this.front = front;
	}
	
	/**
	 * Hit-tests a 30x30 square centered on the pepper, and only for front poses, where the pepper
	 * is drawn over the body.
	 */
	public boolean intersectsMedal(final V2D point, final V2D position) {
		
		if (front && pepper != null) {
			return new Rectangle((int)(position.x()+pepper.x())-15, (int)(position.y()+pepper.y())-15, 30, 30).contains((int)point.x(), (int)point.y());
		} else return false;
		
	}
	
	private void crotch(final boolean medal, final V2D adjust, final Sprite redpepper, final Sprite smedal) {
		if (pepper != null) {
			redpepper.render(0, pepper.x()-adjust.x(), pepper.y()-adjust.y(), (float)pepper.z(), (float)pepper.z(), 0, ColorF.WHITE);
			// The medal is drawn at 2.9 times the pepper's scale, centered on the same point.
			if (medal) smedal.render(0, pepper.x()-adjust.x(), pepper.y()-adjust.y(), (float)pepper.z()*2.9f, (float)pepper.z()*2.9f, 0, ColorF.WHITE);
		}		
	}
	
	public void render(final ObjModel model, final int imageSingle, final boolean medal, final Sprite redpepper, final Sprite smedal) {
		
		// The offset grows with the frame index: for POINT at frame 4 it is (1,−1.25)·2 =
		// (2,−2.5).
		final V2D adjust = this.adjust.clone().multiply(imageSingle / 2.0);
		
		if (!front) crotch(medal, adjust, redpepper, smedal);
		
		sprite.render(imageSingle, 0, 0, 1, 1, 0, ColorF.WHITE);
		
		if (front) crotch(medal, adjust, redpepper, smedal);		
		
		BogusCore.egl.setDepthTestEnabled(true);
		
		BogusCore.egl.modelviewMatrix().push();
		BogusCore.egl.modelviewMatrix().translated(head.x() + adjust.x(), head.y() + adjust.y(), 0);
		BogusCore.egl.modelviewMatrix().scalef(50, 50, -1);
		BogusCore.egl.modelviewMatrix().rotatef(1.575f, 1, 0, 0);
		// The head's turn angle is derived from the same offset, so it changes together with the
		// head's position.
		BogusCore.egl.modelviewMatrix().rotatef((float)((Math.abs(adjust.x()) - Math.abs(adjust.y()))/2), 0, 0, 1);
		model.render();
		BogusCore.egl.modelviewMatrix().pop();
		
		BogusCore.egl.setDepthTestEnabled(false);
		
	}
	
}
