/*
 * Coin projectile that moves by spd each step, spins, and is removed after LIFE_MAX steps. Before
 * it is deflected it tests the drummer and then every Shield: a hurting hit leaves a Hit flash and
 * destroys the coin, while a shield that does not break reverses it. Once deflected, it tests only
 * against Bogus.
 */
package mini.payment;

import bogus.core.BogusCore;

import fenlanix.deprecated.Sound;

import owg.util.editor2d.EntityBase;
import owg.util.euclidian.MatrixStack;
import owg.util.euclidian.V2D;
import owg.util.opengl.ColorF;

public class Money extends YDepthEntity implements Shadowed, SingleCircleCollider{

	private V2D spd;

	public Money(V2D pos, V2D spd) {
		super(pos);
		this.spd = spd;
	}

	private int life = LIFE_MAX;
	private float angle = 0;
	private boolean deflected = false;

	/**
	 * The deflected flag makes only the first shield contact reverse spd and refill life, so later
	 * shields met in the same loop change nothing.
	 */
	public void deflect(){
		if(!deflected){
			Sound.playPitched("deflect");
			deflected = true;
			life = LIFE_MAX;
			spd.multiply(-1);
		}
	}

	private static final int LIFE_MAX = 30;

	@Override
	public void step(){
		pos.add(spd);
		angle += 0.785f;
		life--;
		if(life <= 0){
			destroy();
			return;
		}

		if(!deflected){
			// Has not been deflected
			if(cCollidesWith(Payment.me.drummer)){
				// If drummer.hurt() returns true, the coin stays in play and this step ends.
				if(Payment.me.drummer.hurt()) return;
				new Hit(pos.clone(), getZ(), COLOR);
				for(int i = 0; i < 4; i++){
					new Notice(pos, Payment.me.payment);
				}
				destroy();
				return;
			}

			for(EntityBase e : Payment.me.getList().toArray()){
				if(e instanceof Shield){
					final Shield s = (Shield) e;
					if(cCollidesWith(s)){
						// If s.hurt() returns true, the coin is used up with a COLOR flash;
						// otherwise it is deflected with a DEFLECTED_COLOR flash.
						if(s.hurt()){
							new Hit(pos.clone(), getZ(), COLOR);
							destroy();
							return;
						}else{
							// Collided with a shield
							new Hit(pos.clone(), getZ(), DEFLECTED_COLOR);
							deflect();
						}
					}
				}
			}
		}else{
			// Has been deflected
			if(cCollidesWith(Payment.me.bogus)){
				// Deflected coins ignore the drummer and shields and can only hit bogus.
				Payment.me.bogus.hurt();
				new Hit(pos.clone(), getZ(), ColorF.RED);
				if(!isDestroyed())
					destroy();
				return;
			}
		}
	}

	private static final ColorF COLOR = new ColorF("#008080");
	private static final ColorF DEFLECTED_COLOR = new ColorF("#8F158A");

	@Override
	public void render(){
		final MatrixStack mv = BogusCore.egl.modelviewMatrix();
		mv.push();
		Payment.me.interpolateSpeed(mv, spd);
		// Subimage 1 marks a coin that has been deflected.
		Payment.me.money.render(deflected?1:0, pos.x(), pos.y(), 1, 1, angle);
		mv.pop();
	}

	@Override
	public void shadow(){
		// The shadow is drawn getZ() (40) units below the coin, at half height.
		Payment.me.shadow.render(0.0, pos.x(), pos.y() + getZ(), 0.75f, 0.375f, 0);
	}

	@Override
	protected double getZ() {
		return 40;
	}

	@Override
	public double getRadius() {
		return 16;
	}

	@Override
	public V2D getPosition() {
		return pos;
	}

}
