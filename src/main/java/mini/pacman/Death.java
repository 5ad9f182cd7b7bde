/*
 * Plays the player's death. On creation it stops the music, plays the death sound and runs the
 * death animation. Alarm 0 drops a Blood splat every 4 steps while visible. When the animation
 * wraps, the entity hides itself and alarm 1 restarts the map 30 steps later. BogusMan.die copies
 * its pose into the smoothing fields so the 3D model picks up where the player left off.
 */
package mini.pacman;

import audio.Audio;

import bogus.core.BogusCore;

import mini.owg.OwgEntity2D;

import owg.util.editor2d.entity.Ephemeral;
import owg.util.euclidian.Compass;
import owg.util.euclidian.MatrixStack;
import owg.util.euclidian.V2D;
import owg.util.opengl.Armature;
import owg.util.opengl.ObjModel;
import owg.util.opengl.TextureLib;

import world.Global;

public class Death extends OwgEntity2D implements Ephemeral {
	Runnable skin;
	float smoothAngle;
	float smoothFlip;
	public Death(V2D pos) {
		super(pos, -1, 2);
		Audio.stopMusic(0);
		Audio.play("death", null, 0.75, null, 0.9 + Math.random()*0.2);
		texture = TextureLib.tex("death");
		orientation = Compass.NORTHWEST;
		imageSpeed = 0.33f;

		alarm[0] = 4;

		if (Pacman.instance(Pacman.class).threeDee) {
			skin = new Runnable() {
				Armature arm = Armature.get(Global.contentRelative("3d/pacman.bvh"));
				ObjModel model = ObjModel.get(BogusCore.egl, Global.contentRelative("3d/pacman.obj"), arm, null);
				{
					model.setMtlSetup(Pacman.instance(Pacman.class).mtlSetup);
				}
				@Override
				public void run() {
					// The model shrinks by 1-(imageIndex/10)², which is 0.75 at index 5 and 0 at
					// index 10, while the armature frame goes from 10 upward at 2.5 per image.
					Pacman.renderModelInCell(arm, model, 1-(float)Math.pow(imageIndex/10,2), BogusMan.BOGUSMAN_3D_SCALE, 10+(int)(25*imageIndex/10), pos, Rotation.z(-PIf/2-smoothAngle), Rotation.x(PIf*(0.05f + smoothFlip*0.9f)), Rotation.y(PIf/2));
				}
			};
		} else {
			// Same 2D drawing as BogusMan's sprite skin, using the death texture.
			skin = new Runnable() {
				@Override
				public void run() {
					MatrixStack m = BogusCore.egl.modelviewMatrix();
					m.push();
					BogusCore.egl.enableTexture2D(texture, (int)imageIndex);
					BogusCore.egl.setColor(color);
					m.translated(pos.x(), pos.y(), 0);
					m.scalef(texture.width, texture.height, 1f);
					m.translatef(0.5f*xScale, 0.5f*Math.abs(yScale), 0);
					m.scalef(0.5f, 0.5f, 1);
					m.rotated(angle, 0, 0, -1);
					m.scalef(xScale, yScale, 0);
					BogusCore.egl.unitSquare.render();
					m.pop();
				}
			};
		}
	}
	@Override
	protected void alarmTriggered(int index) {
		// Rescheduling only while visible stops the blood trail once the animation has ended; each
		// splat lands up to 8 pixels away in a random direction.
		if (index == 0 && isVisible()) {
			new Blood(pos.clone().add(V2D.unitRandom(), Math.random()*8));
			alarm[0] = 4;
		} else if (index == 1) {
			Pacman.instance(Pacman.class).editor.restartMap();
		}
	}
	@Override
	protected void animationWrap() {
		// The visibility check makes the 30-step restart alarm get set only once, even if the
		// animation wraps again.
		if (isVisible()) {
			setVisible(false);
			alarm[1] = 30;
		}
	}
	@Override
	public void render() {
		skin.run();
	}
}
