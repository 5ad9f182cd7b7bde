/*
 * Draws the arcade cabinet with a tilting joystick and sets up render state for the game screen.
 * step eases the joystick angle toward a tilt chosen by the arrow keys. render draws the cabinet,
 * marks the screen surface in the stencil buffer, and leaves the modelview matrix mapped onto that
 * screen, so entities rendered afterwards appear on it.
 */
package mini.breakout;

import bogus.core.BogusCore;
import bogus.userInput.Input;

import fenlanix.deprecated.Entity;

import java.awt.event.KeyEvent;

import owg.util.Calc;
import owg.util.euclidian.V3D;
import owg.util.opengl.ObjModel;
import owg.util.opengl.Tex;
import owg.util.opengl.TextureLib;

import world.Global;

public class ArcadeBox extends Entity {
	
	public static final V3D SCREEN_CENTER = new V3D(0.2 ,0 , 3.08029);
	public static final float SCREEN_ANGLE = 1.3059425F;
	
	public static final float SCREEN_WIDTH = 2.1556802F;
	public static final float SCREEN_HEIGHT = 1.2125701F;
	
	private Tex texture;
	private ObjModel model, joystick;

	public ArcadeBox(double x, double y) {
		super(x, y);
		texture = TextureLib.tex("arcade");
		model = ObjModel.get(BogusCore.egl, Global.contentRelative("console.obj"), null, null);
		joystick = ObjModel.get(BogusCore.egl, Global.contentRelative("joystick.obj"), null, null);
		model.useMaterials = false;
		joystick.useMaterials = false;
		
		setDepth(101);
	}

	@Override
	public void step() {
		double goal = 0;
		
		// Left wins when both arrows are held; with neither held the goal is 0, so the joystick
		// eases back upright.
		if (Input.checkKey(KeyEvent.VK_LEFT)) {
			goal += 30;
		} else if (Input.checkKey(KeyEvent.VK_RIGHT)) {
			goal -= 30;
		}
		
		angle = (float)Calc.approachDiv(angle, goal, 1.5);
	}
	
	@Override
	public void render() {
		BogusCore.egl.enableTexture2D(texture, 0);
		
		BogusCore.egl.modelviewMatrix().translated(x, y, 0);
		BogusCore.egl.modelviewMatrix().push();
		BogusCore.egl.modelviewMatrix().scalef(1, -1, 1);
		model.renderMaterial(0);
		
			BogusCore.egl.modelviewMatrix().push();
			BogusCore.egl.modelviewMatrix().translated(0.86080, 0.78253, 2.33967);
			BogusCore.egl.modelviewMatrix().rotatef(angle * 0.017453292F, 1, 0, 0);
			joystick.render();
			BogusCore.egl.modelviewMatrix().pop();
		
			// mark the screen area in the stencil buffer (GL_ALWAYS; GL_KEEP, GL_KEEP, GL_REPLACE)
			BogusCore.egl.clearStencil(0);
			BogusCore.egl.setStencilTestEnabled(true);
			BogusCore.egl.setStencilFunc(519, 1, -1);
			BogusCore.egl.setStencilOp(7680, 7680, 7681);
			model.renderMaterial(1);
			BogusCore.egl.setStencilFunc(514, 1, -1); // stencil test
			BogusCore.egl.setStencilOp(7680, 7680, 7680);
			// Depth testing stays off so the screen contents drawn later are not hidden behind the
			// cabinet; Breakout.render turns the stencil test off afterwards.
			BogusCore.egl.setDepthTestEnabled(false);
		
		// The transforms below are never popped and act on drawn points in reverse order. A game
		// point is scaled from 864 by 486 units to a unit square, centred, stretched to the screen
		// size, turned and placed at SCREEN_CENTER, so (432, 243) lands on SCREEN_CENTER.
		BogusCore.egl.modelviewMatrix().pop();
		BogusCore.egl.modelviewMatrix().translated(SCREEN_CENTER.x(), SCREEN_CENTER.y(), SCREEN_CENTER.z());
		BogusCore.egl.modelviewMatrix().rotatef(SCREEN_ANGLE, 0, 1, 0);
		
		BogusCore.egl.modelviewMatrix().rotatef((float)Math.PI/2, 0, 0, -1);
		BogusCore.egl.modelviewMatrix().scalef(SCREEN_WIDTH, SCREEN_HEIGHT, 1);
		BogusCore.egl.modelviewMatrix().translatef(-0.5F, -0.5F, 0);
		BogusCore.egl.modelviewMatrix().scalef(1/864F, 1/486F, 1);
	}

}
