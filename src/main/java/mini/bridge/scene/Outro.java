/*
 * Slides the outro scene up from 300 px below and keeps three figures bouncing through a
 * `BounceGroup`. Alarms queued in `start` play the sounds, raise the caption flag and advance the
 * `Bridge`, so `start` must run for the scene ever to end. `counter` only drives the background
 * pulse, while `drawY` only controls the slide-in.
 */
package mini.bridge.scene;

import bogus.core.BogusCore;
import bogus.settings.Settings;

import fenlanix.deprecated.Sound;
import fenlanix.deprecated.Sprite;

import java.awt.Font;

import mini.bridge.Bridge;
import mini.mail.BounceGroup;
import mini.owg.MinEntity;

import owg.util.Calc;
import owg.util.editor2d.InstanceList;
import owg.util.editor2d.entity.Startable2D;
import owg.util.euclidian.Compass;
import owg.util.euclidian.MatrixStack;
import owg.util.euclidian.V2D;
import owg.util.opengl.ColorF;
import owg.util.opengl.TTFFontRenderer;
import owg.util.opengl.TextureLib;

import world.Global;

public class Outro extends MinEntity implements Startable2D {
	
	private final Sprite scene;
	private final BounceGroup bounce;
	private int counter;
	private float drawY;
	private boolean toBeContinued;
	private final TTFFontRenderer font;
	
	public Outro(InstanceList list, V2D pos) {
		super(list, pos);
		
		font = new TTFFontRenderer(TTFFontRenderer.getFont("WC_RoughTrad").deriveFont(
				Font.BOLD, 36),
				1.125f, ColorF.WHITE, false);
		font.forceInitialization(BogusCore.egl);
		
		this.bounce = new BounceGroup(3, -7.0, 2.0, 4 * 60);
		this.counter = 0;
		this.drawY = 300f;
		this.toBeContinued = false;
		
		if (!TextureLib.texExists("outroScene"))
			Global.addContentSprites(TextureLib.loadDir(
					Global.contentRelative("outroSprites"), Settings.settings.forcePOTS));
		scene = new Sprite("outroScene", Compass.NORTHWEST);
	}
	

	@Override
	public void destroy() {
		super.destroy();
	}


	@Override
	public void step() {
		// Starting at 300 and falling by 2 each step, drawY lands exactly on 0 after 150 steps and
		// then stays there.
		if (drawY > 0)
			drawY -= 2f;
		bounce.step();
		// Wrapping at 120 keeps the pulse argument between 0 and 2π; its absolute sine gives two
		// swells per cycle.
		counter = (counter + 1) % 120;
		super.step();
	}


	public void render() {
		BogusCore.egl.setColor(ColorF.WHITE);
		
		scene.render(0.0, 0.0, 0.0, 1f, 1f + Math.abs(Calc.fastSin(
				(float)counter * 3.1415927f / 60f)) * 0.006125f, 0f);
		
		MatrixStack mv = BogusCore.egl.modelviewMatrix();
		mv.push();
		mv.translated(0, drawY, 0);
		
		scene.render(1.0, 0.0, 0.0);
		for (int i = 0; i < 3; ++i) {
			scene.render(2+i, 0.0, bounce.y(i));
		}
		mv.pop();
		
		if (toBeContinued) {
			// The black pass is drawn first at the base position, and the white pass goes 4 px up
			// and left over it, giving the caption a drop shadow.
			for (int i = 0; i < 2; ++i) {
				font.setColor(i == 0 ? ColorF.BLACK : ColorF.WHITE);
				this.font.render(BogusCore.egl, "TO BE CONTINUED...", 432 - i * 4, 60 - i * 4,
						Compass.CENTER);
			}
		}
	}

	@Override
	public void start() {
		alarm(60, () -> {Sound.play("drama");});
		// The caption appears at frame 270, and the scene advances at frame 390.
		alarm(3*90, () -> {Sound.play("VoiceO_Short"); toBeContinued = true;});
		alarm(6*60+30, () -> Bridge.instance(Bridge.class).next());
	}
	
}
