/*
 * A one-shot explosion effect: it picks one of four textures, a random flip and quarter-turn,
 * draws with additive blending and plays a sound. It registers with the Bridge and destroys
 * itself, unregistering, when its animation wraps.
 */
package mini.bridge;

import audio.Audio;

import mini.owg.OwgEntity2D;

import owg.util.editor2d.InstanceList;
import owg.util.editor2d.entity.Ephemeral;
import owg.util.euclidian.V2D;
import owg.util.opengl.BlendMode;
import owg.util.opengl.TextureLib;

public class Explosion extends OwgEntity2D implements Ephemeral{

	public Explosion(InstanceList list,V2D pos){
		super(list,pos,-5,0);
		this.imageSpeed=0.5f;
		this.texture=TextureLib.tex("explode"+(int) (1+Math.random()*4));
		this.xScale=Math.random()<0.5?-0.5f:0.5f;
		this.yScale=0.5f;
		// Angle is one of 0, π/2, π or 3π/2.
		this.angle=(int)(Math.random()*4)*(float)(Math.PI)/2;
		bm=BlendMode.ADD;
		Audio.play("explosion"+(int)(1+Math.random()*6), null, 0.85, null, 0.9+Math.random()*0.2);
		Bridge.instance().registerIndividual(this);
	}

	@Override
	protected void animationWrap() {
		// Ends the effect after a single animation cycle.
		destroy();
	}
	@Override
	public void destroy(){
		super.destroy();
		Bridge.instance().unregisterIndividual(this);
	}
}
