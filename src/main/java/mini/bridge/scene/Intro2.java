/*
 * Plays a six-second cutscene whose timeline is driven entirely by a frame counter that `step`
 * increments and never resets. `step` fires two wind sounds, then an explosion, then returns
 * through `Bridge.prev()`. `render` reads the same counter to choose sprite frames, move the
 * dynamite and shake the view after the explosion. The three bouncing figures take their offsets
 * from a shared `BounceGroup`, which is advanced once per step.
 */
package mini.bridge.scene;

import audio.Audio;

import bogus.core.BogusCore;
import bogus.settings.Settings;

import fenlanix.deprecated.Sprite;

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
import owg.util.opengl.TextureLib;

import world.Global;

public class Intro2 extends MinEntity implements Startable2D {
	
	private final Sprite scene,
						 dynamite,
						 borgusplode;
	private final BounceGroup bounce;
	private int counter;
	
	public Intro2(InstanceList list, V2D pos) {
		super(list, pos);
		bounce = new BounceGroup(3, -7.0, 2.0, 4 * 60);
		counter = 0;
		
		// The sprite directory is loaded only when the "outroScene" texture is missing. `Outro`
		// makes the same check, so whichever scene is built first registers the textures and the
		// other reuses them.
		if (!TextureLib.texExists("outroScene"))
			Global.addContentSprites(TextureLib.loadDir(
					Global.contentRelative("outroSprites"), Settings.settings.forcePOTS));
		scene = new Sprite("outroScene", Compass.NORTHWEST);

		dynamite = new Sprite("dyna", Compass.CENTER);
		borgusplode = new Sprite("borgusplode", Compass.CENTER);
	}
	

	@Override
	public void destroy() {
		super.destroy();
	}


	@Override
	public void step() {
		bounce.step();
		counter += 1;
		// Because the counter only grows, each cue fires exactly once: wind at 60 and 120, the
		// explosion at 240, and the hand-back at 360.
		if (counter == 60 || counter == 60 * 2)
			Audio.play("Wind4", null, 1.0, null, 1.0);
		if (counter == 60 * 4)
			Audio.play("explosion1", null, 1.0, null, 1.0);
		if (counter == 60 * 6)
			Bridge.instance(Bridge.class).prev();
		super.step();
	}


	public void render() {
		BogusCore.egl.setColor(ColorF.WHITE);
		
		scene.render(0.0, 0.0, 0.0, 1f, 1f + Math.abs(Calc.fastSin(
				(float)counter * 3.1415927f / 60f)) * 0.006125f, 0f);
		
		MatrixStack mv = BogusCore.egl.modelviewMatrix();
		mv.push();
		
		// Shaking starts at frame 240, together with the explosion sound, and lasts until the
		// scene ends.
		if (counter >= 60 * 4) {
			float shake = Calc.patrol(counter, 2)*16;
			mv.translated(0, shake, 0);
		}
		
		scene.render(1.0, 0.0, 0.0); //the background
		if (counter >= 60 && counter < 120)
			scene.render(5.0, 0.0, bounce.y(0)); //the charged gundammsnake
		else
			scene.render(2.0, 0.0, bounce.y(0)); //gundammsnake 1
		
		for (int i = 1; i < 3; ++i)
			scene.render(2+i, 0.0, bounce.y(i)); //gundammsnakes 2, 3
		
		if (counter >= 60 && counter < 240) {
			// The dynamite waits at (620, 130) until frame 120 and then travels 4 px left and 0.66
			// px down per frame; at frame 239, dynaT is 119, which puts it at about (144, 208.5),
			// next to the explosion sprite at (140, 210).
			int dynaT = Math.max(0, counter-120);
			dynamite.render(dynaT%4, 620-dynaT*4, 130+dynaT*.66f, 3f, 3f,
					1.5f*3.1415927f);
		}
		
		if (counter >= 60 * 4) {
			borgusplode.render(0, 140, 210);
		}
		
		mv.pop();
	}

	@Override
	public void start() {
	}
	
}
