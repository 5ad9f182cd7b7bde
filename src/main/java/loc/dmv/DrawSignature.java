/*
 * Draw subclass for the signature: a 400 by 200 pad at (232, 143) with a fixed thin black brush
 * and no sliders, saved to Bogusona.SIGNATURE; after Done it moves to the license shot.
 */
package loc.dmv;

import java.awt.Rectangle;

import loc.Bogusona;
import loc.dmv.Meat.Pose;
import loc.dmv.Scene.Shot;

import owg.util.Calc;
import owg.util.opengl.ColorF;

public class DrawSignature extends Draw {
	
	public DrawSignature() {
		super(DMV.me.fboSignature, new Rectangle(232, 143, 400, 200), Bogusona.SIGNATURE, BGObj.SIGNATURE_PAD);
		// No sliders are created, so endStep never replaces these values.
		weight = 0.1f;
		color = ColorF.BLACK;
		DMV.me.meat.meat(90, Pose.POINT, DMV.me.completedPreviously ? "Changing your signature, I see! How refreshing! But if you change your mind, just click the #FF0000Cancel## button!" : "Alright, #FF0000Bogus##! Use this pad to scribble your signature. It will appear on your shiny, new license!");
	}
	
	@Override
	protected String getComplimentImpl() {
		// Produces phrases such as "Such penmanship!".
		return new StringBuilder(Calc.choose("Great", "Incredible", "Marvelous", "Such", "Remarkable")).append(" ").append(Calc.choose("marksmanship", "penmanship")).append("!").toString();
	}
	
	@Override
	protected void doneImpl() {
		DMV.me.meat.flash();
		disable();
		DMV.me.scene.applyShot(Shot.TO_LICENSE);
	}

}
