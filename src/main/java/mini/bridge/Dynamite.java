/*
 * A thrown stick of dynamite that explodes when alarm 0 runs out after 120 steps. While a live
 * Throrgus exists it passes through bridge edges and the blast only hits Throrgus; otherwise the
 * blast pushes user vertices away. Crossing the water line either way makes a splash and halves
 * its speed.
 */
package mini.bridge;

import bogus.core.BogusCore;

import owg.util.editor2d.InstanceList;
import owg.util.editor2d.entity.Ephemeral;
import owg.util.euclidian.V2D;
import owg.util.opengl.TextureLib;

public class Dynamite extends PhysicsObject implements Ephemeral{
	boolean wet;
	public Dynamite(InstanceList list,V2D pos){
		super(list,pos,0,1);
		wet=false;
		this.texture=TextureLib.tex("dyna");
		radius=12;
		weight=0.7;
		bounciness=0.5;
		spinniness=0.5;
		imageSpeed=1;
		alarm[0]=120;
	}
	@Override
	protected boolean testEdgeCollisions(boolean verts) {
		// With Throrgus alive, edge collisions are skipped entirely and no hit is reported.
		Throrgus borgus=Bridge.instance().getIndividual(Throrgus.class);
		if (borgus!=null&&!borgus.isDestroyed()){
			return false;
		}else{
			return super.testEdgeCollisions(verts);
		}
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
	protected void alarmTriggered(int index) {
		if (index==0){
			double D=125;
			Throrgus borgus=Bridge.instance().getIndividual(Throrgus.class);
			if (borgus==null||borgus.isDestroyed()){
				for (UserVertex v:Bridge.instance().getAllIndividuals(UserVertex.class)){
					double d=v.pos.distance(pos);
					if (d<D){
						// Falloff is the square root of the remaining fraction of the 125 radius;
						// at d=25, f=sqrt(0.8), about 0.89.
						double f=Math.pow(1-d/D, 0.5);
						// Dividing the offset by d gives a push of length 8*f away from the blast,
						// about 7.2 at d=25.
						v.speed.add(v.pos.clone().sub(pos), 8*f/d);
					}
				}
			}else{
				double d=borgus.pos.distance(pos);
				if (d<D){
					double f=Math.pow(1-d/D, .5);
					borgus.hit(f);
				}
			}
			Explosion e=new Explosion(list,pos.clone());
			e.xScale*=2;
			e.yScale*=2;
			e.imageSpeed*=0.75;
			double waterY = Bridge.instance(Bridge.class).water.pos.y();
			double wd = Math.abs(pos.y()-waterY);
			// Near the water a splash is added, scaled by 1+2*(1-wd/D): three times at wd=0, twice
			// at wd=62.5.
			if (wd < D){
				Splash s = new Splash(list,pos.clone().y(waterY));
				s.xScale*=(1+2*(1-wd/D));
				s.yScale=s.xScale;
			}
			destroy();
		}
	}
	@Override
	public void step(){
		super.step();
		
	}
	@Override
	public void endStep(){
		super.endStep();
		double waterY = Bridge.instance(Bridge.class).water.pos.y();
		// y grows downward, so wet means at or below the water line; only a change of this flag
		// triggers a splash.
		boolean nWet = pos.y()>=waterY;
		if (nWet != wet){
			new Splash(list,pos.clone().y(waterY));
			speed.multiply(0.5);
			wet=nWet;
		}
	}
	
	
	
	
}
