/*
 * A short-lived particle that moves by its velocity and spins at a random rate each step, with a
 * steady pull toward negative z, and is destroyed after a small random number of steps. Render
 * draws Mail.me.star at the particle's position, scaled and rotated, while an initial size boost
 * eases off.
 */
package mini.mail;

import bogus.core.BogusCore;

import owg.util.Calc;
import owg.util.editor2d.EntityBase;
import owg.util.euclidian.MatrixStack;
import owg.util.euclidian.V3D;
import owg.util.euclidian.V3F;

public class Star extends EntityBase {

	/**
	 * BeginStep event, called before the step event.
	 */
	@Override
	public void beginStep() {
		
	}

	/**
	 * Step event, called at a fixed rate through the game's lifetime.
	 */
	@Override
	public void step() {
		
		position.add(spd);
		rotation.add(rotSpd);
		// The 0.02 is taken from z after the move, so each step's change to the velocity shows
		// only from the next step.
		spd.add(0,0,-0.02);
		
		
		life--;
		if (life <= 0) destroy();
		
	}

	/**
	 * EndStep event, called after the step event.
	 */
	@Override
	public void endStep() {
		
	}

	/**
	 * Render event, called once per frame. 
	 */
	@Override
	public void render() {
		if (!Mail.me.isPaused()) {
			// The boost starts at 1.8 and eases toward 1 only while the game is unpaused, so the
			// pop-in shrink halts during a pause.
			multiply = Calc.approachDiv(multiply, 1, 8);
		}
		MatrixStack mv = BogusCore.egl.modelviewMatrix();
		mv.push();
		mv.translated(position.x(), position.y(), position.z());
		
		float scale = this.scale * multiply;
        mv.scalef(scale, scale, scale);
        
        
		mv.rotatef(rotation.x(), 1, 0, 0);
		mv.rotatef(rotation.y(), 0, 1, 0);
		mv.rotatef(rotation.z(), 0, 0, 1);
		
		
		Mail.me.star.render();
		mv.pop();
		
		
	}
	
	
	
	
	
	private V3F rotation = new V3F((float)Calc.random(6.28),
			(float) Calc.random(6.28), (float) Calc.random(6.28));
	private V3F rotSpd = new V3F((float)Calc.rangedRandom(0.2),
			(float) Calc.rangedRandom(0.2), (float) Calc.rangedRandom(0.2));
	
	final float scale = (1+(float) Calc.random(0.25))*.15f;
	float multiply = 1.8f;
	private V3D position, spd;
	/**
	 * This gives a lifetime of at least 10 steps, counted down by step.
	 */
	private int life = 10 + (int) Calc.random(8);
	public Star(V3D position, V3D spd) {
		super(Mail.me.getList());
		this.position = position;
		this.spd = spd;
		
	}

}
