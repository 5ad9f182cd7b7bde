/*
 * A large heart particle that rises from below the screen, wraps around an 864 by 486 field, and
 * either exits upward or shatters into two falling halves. State goes from ENTER to IN once y
 * reaches 200, and okayToLeave sets OUT, which stops vertical wrapping. Alarm 0 triggers the
 * shatter. Each heart is drawn again at offsets of one field width and height so a wrap shows no
 * seam.
 */
package mini.worms;

import fenlanix.deprecated.Entity;
import fenlanix.deprecated.Sound;

import owg.util.Calc;
import owg.util.opengl.ColorF;

public class FgHeart extends Entity {
	
	private static final float SCALE = 8f;
	public enum State { ENTER, IN, OUT };
	private State state = State.ENTER;
	
	public FgHeart() {
		
		// Spawns between 600 and 1086, below the visible field.
		super(Calc.random(864), 600 + Calc.random(486), 1);
		
		setDepth(-1000);
		sprite = Worms.me.wormAllele;
		hspeed = Calc.rangedRandom(0.25);
		vspeed = -(4 + Calc.random(3));
		
	}
	
	@Override
	public void alarmEvent(int index) {
		
		if (index == 0) explode();
		
	}
	
	private void explode() {
		
		Sound.playPitched("shatter");
		
		for (int i = 0; i < 2; i++) {
			
			new FgHeartPiece(x, y, i);
			
		}
		
		destroy();
		
	}
	
	public void okayToLeave() {
		
		state = State.OUT;
		
	}
	
	@Override
	public void step() {
		
		x += hspeed;
		y += vspeed;
		
		alarmStep();
		
		// Horizontal wrapping applies in every state.
		if (x > 864) x -= 864;
		if (x < 0) x += 864;
		
		if (state == State.ENTER) {
			if (y <= 200) {
				state = State.IN;
			}
		}
		
		if (state == State.IN) {
			
			// Vertical wrapping happens only in IN, so the heart neither wraps while entering nor
			// while leaving.
			if (y < 0) y += 486;
			if (y > 486) y -= 486;
			
		} else if (state == State.OUT) {
			
			// It is removed only well past the top edge, so its image is fully off screen first.
			if (y < -586)
				destroy();
			
		}
		
	}
	
	@Override
	public void render() {
		
		render(0, 0);
		render(-864, 0);
		render(864, 0);
		// Vertical copies are drawn only once inside; while entering, a copy 486 higher would pop
		// into view.
		if (state == State.IN || state == State.OUT) {
			render(0, 486);
			render(0, -486);
		}
		
	}
	
	private void render(double addX, double addY) {
		
		sprite.render(imageSingle, x + addX, y + addY, SCALE, SCALE, 0, ColorF.WHITE);
		
	}
	
	private class FgHeartPiece extends Entity {
		
		public FgHeartPiece(double x, double y, int imageSingle) {
			
			super(x, y);
			
			setDepth(-1001);
			sprite = Worms.me.brokenheart;
			this.imageSingle = imageSingle;
			imageSpeed = 0;
			vspeed = -(6 + Calc.random(4));
			// Piece 1 flies left and piece 0 flies right.
			hspeed = (imageSingle == 1 ? -1 : 1) * (6 + Calc.random(2));
			
		}
		
		@Override
		public void step() {
			
			// The tilt grows with fall speed and stops once its magnitude reaches 2.2.
			if (Math.abs(angle) < 2.2) {
				angle += Math.signum(hspeed) * Math.abs(vspeed) * -0.01;
			}
			
			hspeed *= 0.9;
			vspeed += 0.2;
			
			super.step();
			
			// The piece is removed once it falls below 520.
			if (y > 520) destroy();
			
		}
		
		@Override
		public void render() {
			
			sprite.render(imageSingle, x, y, SCALE, SCALE, angle, ColorF.WHITE);
			sprite.render(imageSingle, x + 864, y, SCALE, SCALE, angle, ColorF.WHITE);
			sprite.render(imageSingle, x - 864, y, SCALE, SCALE, angle, ColorF.WHITE);
			
		}
		
	}

}
