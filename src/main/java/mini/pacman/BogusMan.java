/*
 * Runs the player-controlled pacman. Each step reads the arrow keys, trims or redirects the move
 * against pacman.grid so it does not enter blocked cells, then sets speed and lets the base step
 * move it. After moving, it snaps the position back to the step grid and eases the values the 3D
 * model uses for facing. The skin picked in the constructor draws either the 3D model or the 2D
 * sprite. The entity registers with the shared Pacman instance so other entities can find it, and
 * die() hands its pose to a Death entity before destroying it.
 */
package mini.pacman;

import java.awt.event.KeyEvent;

import audio.Audio;

import bogus.core.BogusCore;
import bogus.userInput.Input;

import mini.owg.OwgEntity2D;

import owg.util.Calc;
import owg.util.editor2d.entity.Placeable2D;
import owg.util.editor2d.entity.Touchable2D;
import owg.util.euclidian.Compass;
import owg.util.euclidian.MatrixStack;
import owg.util.euclidian.V2D;
import owg.util.opengl.Armature;
import owg.util.opengl.ObjModel;
import owg.util.opengl.TextureLib;

import world.Global;
import world.graveyard.Graveyard;
import world.graveyard.Killable;

public class BogusMan extends OwgEntity2D implements Placeable2D, Touchable2D {
	/**
	 * Also used by Death, so the dying model has the same size as the live one.
	 */
	static final float BOGUSMAN_3D_SCALE = 42;
	Runnable skin;
	Pacman pacman = Pacman.instance(Pacman.class);
	/**
	 * Eased toward the facing angle in step(), so the 3D model turns gradually instead of
	 * snapping.
	 */
	float smoothAngle;
	/**
	 * Ranges from 0 to 1 and is eased toward 1 while the sprite is mirrored (yScale negative); it
	 * drives the model's tilt about X.
	 */
	float smoothFlip;

	public BogusMan(V2D pos) {
		super(pos, -1, 0);
		// Registration is what lets Coin find the player through getIndividual(BogusMan.class);
		// destroy and revive keep it in step.
		pacman.registerIndividual(this);
		texture = TextureLib.tex("pacman");
		orientation = Compass.NORTHWEST;
		xScale = 2;
		yScale = 2;
		smoothAngle = (float)angle;
		smoothFlip = 0;

		// The skin is chosen once, so the threeDee flag is read only at construction.
		if (pacman.threeDee) {
			skin = new Runnable() {
				Armature arm = Armature.get(Global.contentRelative("3d/pacman.bvh"));
				ObjModel model = ObjModel.get(BogusCore.egl, Global.contentRelative("3d/pacman.obj"), arm, null);
				{
					model.setMtlSetup(pacman.mtlSetup);
				}
				@Override
				public void run() {
					// The animation frame is three times imageIndex, and the X tilt goes from
					// 0.05π to 0.95π as smoothFlip goes from 0 to 1.
					Pacman.renderModelInCell(arm, model, 1, BOGUSMAN_3D_SCALE, (int)(6*imageIndex/2), pos, Rotation.z(-PIf/2-smoothAngle), Rotation.x(PIf*(0.05f + smoothFlip*0.9f)), Rotation.y(PIf/2));
				}
			};
		} else {
			skin = new Runnable() {
				@Override
				public void run() {
					MatrixStack m = BogusCore.egl.modelviewMatrix();
					m.push();
					BogusCore.egl.enableTexture2D(texture, (int)imageIndex);
					BogusCore.egl.setColor(color);
					m.translated(pos.x(), pos.y(), 0);
					m.scalef(texture.width, texture.height, 1f);
					// Uses abs(yScale) to move to the sprite centre so a mirrored sprite stays in
					// its cell; the signed scale after the rotation does the mirroring.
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
	public void step() {
		final int ghostCount = pacman.getCounterValue(Ghost.class);
		final int coinCount = pacman.getCounterValue(Coin.class);
		// Speed doubles once no ghosts and no coins are left, so stepSize becomes 8 instead of 4.
		final int fast = ghostCount == 0 && coinCount == 0 ? 2 : 1;
		final int stepSize = 4 * fast;
		int ox = 0;
		int oy = 0;
		// Opposite keys held together cancel, leaving 0 on that axis.
		if (Input.checkKey(KeyEvent.VK_LEFT)) {
			ox -= stepSize;
		}
		if (Input.checkKey(KeyEvent.VK_RIGHT)) {
			ox += stepSize;
		}
		if (Input.checkKey(KeyEvent.VK_UP)) {
			oy -= stepSize;
		}
		if (Input.checkKey(KeyEvent.VK_DOWN)) {
			oy += stepSize;
		}
		//cheat: ctrl+alt+0 skips to the next level
		if (pacman.firstLevel == null && Input.checkKey(KeyEvent.VK_CONTROL) && Input.checkKey(KeyEvent.VK_ALT) && Input.checkFrameKey('0')) {
			GhostSpawner spawner = pacman.getIndividual(GhostSpawner.class);
			String nextLevel = spawner != null ? spawner.nextLevel.get() : null;
			if (nextLevel != null) {
				String map = new StringBuilder().append("levels/").append(nextLevel).append(".dat").toString();
				System.out.println(new StringBuilder().append("CHEAT: go to ").append(map).toString());
				pacman.editor.gotoMap(Global.contentRelative(map));
			}
		}
		int ax = ox;
		int ay = oy;

		// Each pass drops one component: x if the horizontal move alone is blocked, otherwise y. A
		// diagonal move into a wall on the right becomes a plain vertical move. Past 4 attempts
		// the loop gives up with a warning.
		int attempts = 0;
		//if moving onto a no-enter tile, don't move
		while (!pacman.grid.isFree(getX() + ax, getY() + ay)) {
			if (!pacman.grid.isFree(getX() + ax, getY())) {
				ax = 0;
			} else {
				ay = 0;
			}

			if (++attempts >= 4) {
				System.err.println(new StringBuilder().append("Warning: Player is stuck(").append(this).append(")").toString());
				break;
			}
		}

		//if moving onto a no-enter tile, try to move along it - if that's not possible, move in that direction from the closest enterable tile
		if (ax == 0 && ay == 0) {
			if (ox != 0 && oy == 0) {
				for (int yOff = -6*stepSize; yOff <= 6*stepSize; yOff += stepSize) {
					if (pacman.grid.isFree(getX() + ox, getY() + yOff)) {
						if (Math.abs(yOff) <= stepSize) {
							ax = ox;
						}
						ay = (int)(Math.signum(yOff) * stepSize);
						break;
					}
				}
			} else if (ox == 0 && oy != 0) {
				for (int xOff = -6*stepSize; xOff <= 6*stepSize; xOff += stepSize) {
					if (pacman.grid.isFree(getX() + xOff, getY() + oy)) {
						if (Math.abs(xOff) <= stepSize) {
							ay = oy;
						}
						ax = (int)(Math.signum(xOff) * stepSize);
						break;
					}
				}
			}
		}

		//move
		if (ax == 0 && ay == 0) {
			speed.set(0, 0);
			imageSpeed = 0;
			if (imageIndex > 1) {
				Audio.play("bite1", null, 1, null, 0.9 + Math.random()*0.2);
			}
			imageIndex = 0;
		} else {
			speed.set(ax, ay);
			// The sign of yScale mirrors the sprite for leftward moves; a purely vertical move
			// keeps the previous sign.
			if (ax < -0.1) {
				yScale = -2;
			} else if (ax > 0.1) {
				yScale = 2;
			}
			angle = (float)Calc.dir(0, 0, ax, ay);
			imageSpeed = 0.3f * fast;
		}
		super.step();
		// The base step moved by speed; rounding to a multiple of stepSize keeps the player
		// aligned, for example x 13 with step 4 becomes 12.
		pos.x(stepSize*Math.round(pos.x() / stepSize));
		pos.y(stepSize*Math.round(pos.y() / stepSize));

		//3d animation
		if (yScale > 0) {
			smoothFlip = smoothFlip * 6f / 7f;
		} else {
			smoothFlip = (smoothFlip * 6 + 1) / 7;
		}
		double targetAngle = 0;
		// Folds the angle into [0, π) and adds π when exactly one of "mirrored" and "angle ≥ π"
		// holds; for angle 3π/2 unmirrored this gives π/2 + π = 3π/2.
		targetAngle = ((float)angle) % PIf;
		if ((yScale < 0) ^ (angle >= PIf)) {
			targetAngle += PIf;
		}
		// Each step covers a quarter of the angular difference, then the result is wrapped with
		// PI2f.
		smoothAngle += Calc.dirDiff(smoothAngle, targetAngle) / 4;
		smoothAngle = Calc.cyclic(smoothAngle, PI2f);
	}
	@Override
	protected void animationWrap() {
		Audio.play("bite1", null, 1, null, 0.9 + Math.random()*0.2);
	}
	@Override
	public void render() {
		skin.run();
	}
	@Override
	public void destroy() {
		super.destroy();
		pacman.unregisterIndividual(this);
	}
	@Override
	public void revive() {
		super.revive();
		pacman.registerIndividual(this);
	}

	/**
	 * Records the kill and sets two text slots. It then spawns a Death at a copy of the position,
	 * copying scale, angle and smoothing state so the death animation starts from the same pose,
	 * and destroys the player.
	 */
	public void die() {
		Graveyard.incrementMassGrave(Killable.BOGUS);
		pacman.setText(0, "FUCK");
		pacman.setText(1, "FUCK");
		Death death = new Death(pos.clone());
		death.xScale = xScale;
		death.yScale = yScale;
		death.angle = angle;
		death.smoothFlip = smoothFlip;
		death.smoothAngle = smoothAngle;
		destroy();
	}
}
