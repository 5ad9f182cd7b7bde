/*
 * Draw subclass for the portrait: a 200 by 400 area at (332, 43) over the curtain, with weight and
 * color sliders, saved to Bogusona.BOGUSONA; after Done it flashes the camera and moves to the
 * signature shot.
 */
package loc.dmv;

import java.awt.Rectangle;

import loc.Bogusona;
import loc.dmv.Meat.Pose;
import loc.dmv.Scene.Shot;

import owg.util.Calc;
import owg.util.opengl.ColorF;

public class DrawBogusona extends Draw {
	
	public DrawBogusona() {
		super(DMV.me.fboBogusona, new Rectangle(332, 43, 200, 400), Bogusona.BOGUSONA, BGObj.CURTAIN);
		weightSlider = new Slider(582, 43, "Brush Weight", this);
		colorSlider = new ColorSlider(582, 86, "Brush Color", this);
		meat(Pose.POINT, DMV.me.completedPreviously ? "Not a fan of your previous picture ID, huh? How #FF0000#relatable##... If you change your mind, just click the #FF0000Cancel## button!" : "Okay, #FF0000Bogus##! Let's get you looking good for your picture! I want to see that famous three-toothed smile and those handsome whiskers!");
	}
	
	@Override
	protected void renderDrawing() {
		// Drawn during full rebakes, so the background scaled by 0.78125 is baked into the texture
		// and the saved image under the strokes.
		DMV.me.back.render(0, drawingSpace.x, drawingSpace.y, 0.78125f, 0.78125f, 0, ColorF.WHITE);
		super.renderDrawing();
	}
	
	@Override
	protected String getComplimentImpl() {
		// The prefix may be empty, e.g. "" + "great" + "!" gives "great!", which Draw capitalizes.
		return new StringBuilder(Calc.choose(Math.random() > 0.5 ? "Lookin' " : "Looking ", "You look ", "")).append(Calc.choose("fabulous", "wonderful", "excellent", "handsome", "great", "marvelous")).append("!").toString();
	}
	
	@Override
	protected void doneImpl() {
		DMV.me.meat.flash();
		disable();
		DMV.me.scene.applyShot(Shot.FROM_BOGUS_TO_SIG);
	}

}
