/*
 * A dead worm that falls onto the terrain, lies there for a while, then floats up and settles
 * bobbing at a fixed height. Its state byte drives endStep: 0 falls under gravity and collides
 * with the terrain segments between fixed points; 1 rests until alarm 0 fires; 2 rises; 3 springs
 * toward floatY; 4 is still. Creating one also adds to a mass grave count.
 */
package mini.bridge;

import bogus.core.BogusCore;

import mini.owg.OwgEntity2D;

import owg.util.Calc;
import owg.util.editor2d.InstanceList;
import owg.util.editor2d.entity.Ephemeral;
import owg.util.euclidian.V2D;
import owg.util.opengl.TextureLib;

import world.graveyard.Graveyard;
import world.graveyard.Killable;

public class DeadWorm extends OwgEntity2D implements Ephemeral{
	double radius;
	byte state;
	short floatY;
	public DeadWorm(InstanceList list,V2D pos){
		super(list,pos,11,1);
		// Random target height between 3 and 6 units below the spawn point (y grows downward
		// here), truncated to a short.
		floatY=(short) (pos.y()+6-Math.random()*3);
		this.texture=TextureLib.tex("wormDead");
		texture.origin.y=-64;
		this.radius=16;
		// Scales the sprite so it is 4*radius = 64 units wide, then varies that by 0.8 to 1.2 and
		// flips it half the time.
		xScale=(float) (4*radius/texture.width);
		yScale=xScale;
		xScale*=0.8+Math.random()*0.4;
		if (Calc.random()<0.5) xScale*=-1;
		angle=0;
		state=0;
		Graveyard.incrementMassGrave(Killable.UBERWORM, "YE SOLDIERS WHO IN PUDDLES DIED\nNEVER REACHED THE OTHER SIDE\nYET NONE SHALL EVER ROB YOUR PRIDE");
	}

	@Override
	public void render() {
		BogusCore.egl.setColor(color);
		BogusCore.egl.modelviewMatrix().push();
		BogusCore.egl.modelviewMatrix().translated(pos.x(),pos.y(),0);
		BogusCore.egl.modelviewMatrix().rotated(angle, 0, 0, -1);
		drawTexture(this.texture,this.imageIndex,V2D.ZERO,this.orientation,xScale,yScale, 0);//what if the pos varies from frame to frame (ie shake)
		BogusCore.egl.modelviewMatrix().pop();
	}
	@Override
	public void endStep() {
		if (state==0){
			// Gravity plus damping: speed settles where v=(v+0.0436)*0.93, about 0.58 per step
			// downward.
			speed.p[1]+=0.0436;
			speed.p[1]*=0.93;
			boolean hit=testTerrainCollisions();
			angle=Calc.dirDiff(0,angle);
			// Comes to rest only when touching terrain, slower than about 0.22 (squared speed
			// under 0.05) and tilted under 60 degrees.
			if (hit && speed.sqLen()<0.25/5 && Math.abs(angle)<(float)(Math.PI/3.0)){
				speed.multiply(0.06125);
				state=1;
				// Rests for 300 to 1200 steps before alarm 0 starts the rise.
				this.alarm[0]=(short) (300+Math.random()*900);
			}
		}
		if (state==2||state==3){
			// Turns back toward level by 0.005 per step, clamped so it never overshoots zero.
			if (angle>0) angle=Math.max(0, angle-0.005); 
			if (angle<0) angle=Math.min(0, angle+0.005);
		}
		if (state==2){
			// Upward pull with damping, giving a top rising speed of about 0.0218*0.9/0.1, roughly
			// 0.2 per step.
			speed.p[1]-=0.0218;
			speed.p[1]*=0.90;
			if (pos.y()<floatY) state=3;
		}
		if (state==3){
			// A constant 0.01 push toward floatY with light damping makes it bob around that
			// height.
			if (pos.y()<floatY){
				speed.p[1]+=0.01;
			}else{
				speed.p[1]-=0.01;
			}
			speed.p[1]*=0.995;
			// Stops once both slow (under 0.02) and within 0.25 of floatY.
			if (Math.abs(speed.p[1])<0.02 && Math.abs(pos.y()-floatY)<0.25){
				speed.set(0,0);
				state=4;
			}
		}
		super.endStep();
	}
	@Override
	protected void alarmTriggered(int index) {
		if (index==0){
			state=2;
		}
	}
	/**Checks against collisions with the terrain segments between each fixed point and the next one. */
	private boolean testTerrainCollisions(){
		boolean hit=false;
		// Every segment is checked without stopping at the first hit, so several contacts in one
		// step are all resolved.
		for (FixedPoint t1:Bridge.instance().getAllIndividuals(FixedPoint.class)){
			FixedPoint t2=t1.getNext();
			if (t2==null) continue;
			
			// Only segments whose box, widened by the radius, contains the centre are tested
			// further.
			if (pos.p[0]>=Math.min(t1.pos.p[0],t2.pos.p[0])-radius&&pos.p[0]<=Math.max(t1.pos.p[0],t2.pos.p[0])+radius&&pos.p[1]>=Math.min(t1.pos.p[1],t2.pos.p[1])-radius&&pos.p[1]<=Math.max(t1.pos.p[1],t2.pos.p[1])+radius){
				//quick and dirty bounding box trick
				V2D offset=pos.clone().sub(t1.pos);
				byte[] c=new byte[1];
				// Projects the centre onto the segment, clamped to 0..length, to get the nearest
				// point on it.
				double d=Calc.limit(offset.dot(t1.getDir()),0,t1.getLength(),c,(byte)0);
				V2D pt=t1.pos.clone().add(t1.getDir(),d);
				if (collisionPt(pt)){
					hit=true;
				}
			}
		}
		return hit;
	}
	/**
	 * Resolves a contact with one point: returns true and adjusts speed, position and angle when
	 * the worm overlaps it.
	 */
	private boolean collisionPt(V2D pt) {
		V2D normal=pos.clone().sub(pt);
		double d=normal.len();
		// A centre sitting exactly on the point has no normal and is skipped.
		if (d>0){
			normal.multiply(1/d);
			double sdn=speed.dot(normal);
			// sdn is negative when moving toward the point, so this also catches contacts the
			// current speed will reach next step.
			if (d<=-sdn+radius){
				speed.add(normal,-sdn);
				speed.accelerate(sdn*.25);
				// Pushes the worm out so its centre lies exactly radius away along the normal.
				pos.set(pt).add(normal, radius);
				// Lines the worm up with the surface tangent.
				angle=Calc.dir(0, 0, -normal.y(), normal.x());
				return true;
			}
		}
		return false;
	}
}
