/*
 * A wandering dog that acts only while within 32 units of the player in x and y. Every 90 to 179
 * steps it picks a target up to 3 units from its spawn point in x and y and walks toward it. A
 * wall hit while grounded triggers one jump, and a second blocked attempt abandons the target.
 * Once a jump has happened, further jumps with a bark follow every 120 to 239 steps. The animation
 * follows ground contact and speed, and a Poof appears on spawn and on destruction.
 */
package mini.excavate;

import audio.Audio;

import bogus.core.BogusCore;

import mini.excavate.cubes.CubeImpl;

import owg.util.Calc;
import owg.util.euclidian.MatrixStack;
import owg.util.euclidian.V3D;
import owg.util.opengl.ColorF;

public class Dogg extends PhysicsObject {
	public static enum Anim {
		STAND(0, 20),
		WALK(20, 40),
		JUMP(40, 50);
		/** inclusive */
		public final int start;
		/** exclusive */
		public final int end;
		private Anim(int start, int end){
			this.start = start;
			this.end = end;
		}
	}
	public float frame;
	private float angle;
	private boolean active;
	/**
	 * Copied after super.step and the jump, so during the next step's physics it still holds the
	 * previous step's ground state.
	 */
	boolean pGnd = false;
	short targetAlarm = 0;
	short jumpAlarm = 0;
	boolean hasJumped = false;
	Anim anim = Anim.STAND;
	double startX, startY;
	boolean hasTarget;
	double targetX, targetY;
	public Dogg(Excavate ex, V3D pos, float angle) {
		super(ex, -1, pos, 0.25, 1);
		this.angle = angle;
		this.startX = pos.x();
		this.startY = pos.y();
		this.hasTarget = false;
		this.targetX = pos.x();
		this.targetY = pos.y();
		this.targetAlarm = (short) (90+Math.random()*90);
		new Poof(ex, pos.asV3F().add(0, 0, 0.5f));
		this.frame = 0;
	}
	
	@Override
	public void beginStep() {
		// Compares squared distance with 16*16*4 = 1024, which is 32 squared.
		this.active = (Calc.sqDist(pos.x()-ex.player.pos.x(), pos.y()-ex.player.pos.y()) < (16*16*4));
	}

	@Override
	public void step() {
		if(this.active){
			super.step();
			if(this.jumpAlarm > 0){
				--this.jumpAlarm;
				if(this.jumpAlarm == 0){
					// Picks dog1 or dog2, and a pitch of 2^(k/12) for a whole k from -6 to 6,
					// which is at most half an octave either way.
					Audio.play("dog"+(int)(1+Math.random()*2), this.pos.p, 0.33, this.speed.p, Math.pow(2.0, (-6+(int)(Math.random()*(13)))/12d));
					this.speed.p[2] = 0.3;
					this.hasJumped = true;
					this.jumpAlarm = (short) (120+Math.random()*120);
					gnd = false;
				}
			}
			pGnd = gnd;
			if(this.targetAlarm > 0){
				--this.targetAlarm;
				if(this.targetAlarm == 0){
					this.targetAlarm = (short) (90+Math.random()*90);
					this.targetX = startX-3+Math.random()*6;
					this.targetY = startY-3+Math.random()*6;
					this.hasTarget = true;
					this.hasJumped = false;
				}
			}
			if(this.hasTarget){
				double dx = this.targetX-this.pos.x();
				double dy = this.targetY-this.pos.y();
				double dd = Calc.dist(dx, dy);
				if(dd > 0.5){
					dx /= dd;
					dy /= dd;
					this.angle = (float) Calc.dir(0, 0, dx, dy);
					V3D px = new V3D(dx, dy, 0);
					// The push shrinks as speed along the heading grows: with none it adds 0.375,
					// and with a dot of 0.5 it adds 0.5*(0.75-0.25)=0.25.
					this.speed.add(px, 0.5*(0.75-Math.max(0, px.dot(this.speed)/2)));
				}else this.hasTarget = false;
			}
			this.speed.p[2] -= 0.0327;
			// Horizontal speed keeps a quarter of its value each step, so the dog slows to a stop
			// quickly once it stops pushing.
			this.speed.p[0] *= 0.25;
			this.speed.p[1] *= 0.25;
			if(!gnd){
				this.anim = Anim.JUMP;
				// The frame starts mid-range at 45 and shifts with vertical speed: rising at 0.3
				// gives 40.2, and a fast fall clamps to 49.
				this.frame = Calc.limit(((anim.start+anim.end)/2f-(float)(this.speed.p[2]*16)), anim.start, anim.end-1);
			}else{
				// len includes vertical speed.
				if(this.speed.len() < 0.1) {
					if(this.anim != Anim.STAND) this.frame = Anim.STAND.start;
					this.anim = Anim.STAND;
				} else {
					if(this.anim != Anim.WALK) this.frame = Anim.WALK.start;
					this.anim = Anim.WALK;
				}
				this.frame = Calc.cyclic((int)(this.frame+1), anim.start, anim.end);
			}
		}
	}

	@Override
	protected void wall(CubeImpl geometry, V3D closestPoint, V3D normal, double spdiff, byte topologyLevel, byte passIndex) {
		super.wall(geometry, closestPoint, normal, spdiff, topologyLevel, passIndex);
		// hasJumped is cleared whenever a target is chosen, so the first blocked attempt schedules
		// a jump for the next step and the second gives up by targeting the current spot.
		if(this.hasTarget && this.pGnd){
			if(this.hasJumped){
				this.hasTarget = false;
				this.targetX = pos.x();
				this.targetY = pos.y();
			} else this.jumpAlarm = 1;
		}
	}

	@Override
	public void destroy(){
		super.destroy();
		new Poof(ex, pos.asV3F().add(0, 0, 0.5f));
	}
	
	@Override
	public void endStep() {}

	@Override
	public void render() {
		BogusCore.egl.disableTexture();
		BogusCore.egl.setColor(ColorF.BLUE);
		MatrixStack mv = BogusCore.egl.modelviewMatrix();
		mv.push();
		mv.translated(pos.x(), pos.y(), pos.z()+0.025);
		mv.scalef(0.7f/2.45f, 0.7f/2.45f, 0.7f/2.45f);
		mv.rotatef(angle-1.5707964f, 0,0,-1);
		ex.misc.doggFrames[(int)frame].render();
		mv.pop();
	}

}
