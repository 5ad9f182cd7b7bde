/*
 * Level transition effect. Alarm 0 adds currency coins one per step in shrinking rings, and then a
 * face. Alarm 2 loads the next map, and alarm 1 then removes the coins two per step until the list
 * is empty and the entity destroys itself.
 */
package mini.legs;

import bogus.core.BogusCore;

import fenlanix.deprecated.Entity;
import fenlanix.deprecated.Sound;
import fenlanix.deprecated.Sprite;

import java.awt.Point;
import java.io.File;
import java.util.ArrayList;

import owg.util.Calc;

public class Transition extends Entity {

	private final float START_ANGLE = 0;

	private final float START_DISTANCE = 432;

	private final float STEPS_ANGLE = 40;

	private final float STEPS_DISTANCE = 5;

	private final float COIN_SCALE = 1.5f;

	/**
	 * Radius drops by 432/5 = 86.4 per ring.
	 */
	private final float PER_DISTANCE = START_DISTANCE / STEPS_DISTANCE;

	private int style = 0;

	private int angleIter = 0;

	private int distanceIter = 0;

	private ArrayList<StuckSprite> list = new ArrayList<StuckSprite>();

	private final File nextLevel;

	public Transition(File nextLevel) {
		super(432, 243, 3);
		setDepth(-1001);
		this.nextLevel = nextLevel;
		if (Legs.me.borgus != null) {
			Legs.me.borgus.nextLevel();
		}
		// Running the handler directly places the first coin at once.
		alarmEvent(0);
	}

	private void end() {
		Legs.me.editor.gotoMap(nextLevel);
		// Waits 10 steps after loading the map before removing coins.
		alarm[1] = 10;
	}

	private void remove() {
		Sound.playPitched("transition");
		for (int i = 0; i < 2; i++) {
			if (list.size() > 0) {
				list.remove(0);
			}
		}
		if (list.size() > 0) {
			alarm[1] = 1;
		} else {
			destroy();
		}
	}

	private void iter() {
		// Local count shadows the field; coins per ring fall as (5-d)/5*40, giving 40, 32, 24, 16
		// and 8 for rings d = 0 to 4, with radii 432, 345.6, 259.2, 172.8 and 86.4.
		float STEPS_ANGLE = ((STEPS_DISTANCE - distanceIter) / STEPS_DISTANCE) * this.STEPS_ANGLE;
		// Spreads the ring's coins evenly over about one full turn.
		float PER_ANGLE = 6.28f / STEPS_ANGLE;
		float dist = START_DISTANCE - distanceIter * PER_DISTANCE;
		float dir = START_ANGLE + PER_ANGLE * angleIter;
		list.add(new StuckSprite(Legs.me.currencySprites.get(Currency.values[style]), Calc.dirX(dist, dir),
				Calc.dirY(dist, dir)));
		Sound.playPitched("tcoin" + (1 + (int) Calc.random(3)));
		angleIter++;
		if (angleIter >= STEPS_ANGLE) {
			angleIter = 0;
			distanceIter++;
			// Each new ring uses the next currency type, wrapping around.
			style = (style + 1) % Currency.values.length;
			if (distanceIter >= STEPS_DISTANCE) {
				// After the fifth ring, 120 coins in all, the face goes in the centre and alarm 2
				// takes over from alarm 0.
				list.add(new StuckSprite(new Sprite("face"), 0, 0));
				alarm[2] = 2;
				return;
			}
		}
		alarm[0] = 1;
	}

	@Override
	public void alarmEvent(int i) {
		if (i == 0) {
			iter();
		} else if (i == 1) {
			remove();
		} else if (i == 2) {
			end();
		}
	}

	@Override
	public void step() {
		alarmStep();
	}

	@Override
	public void render() {
		BogusCore.egl.modelviewMatrix().push();
		// Offsets are relative to this entity, which sits at (432, 243) from the camera.
		BogusCore.egl.modelviewMatrix().translated(Legs.me.camera.pos.x() + x, Legs.me.camera.pos.y() + y, 0);
		int size = list.size();
		for (StuckSprite s : list) {
			Point p = s.getPoint();
			// Scale and angle get a tiny wobble that depends on each coin's position and the list
			// size, so it shifts as coins are added or removed.
			s.render(COIN_SCALE + Calc.fastCos((p.x + p.y + size) * 8.698f) * 0.01f,
					Calc.fastSin((p.x - size - p.y) * 1.598f) * 0.001f);
		}
		BogusCore.egl.modelviewMatrix().pop();
	}

}
