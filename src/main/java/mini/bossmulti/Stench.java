/*
 * A stink-line particle with a random drift, x speed in [-0.5, 0.5) and y speed between -1 and -4,
 * which is added to the position before the particle's own step.
 */
package mini.bossmulti;

import bogus.core.BogusCore;

import fenlanix.entity.FenlanixParticle;

import owg.util.editor2d.InstanceList;
import owg.util.euclidian.MatrixStack;
import owg.util.euclidian.V2F;
import owg.util.opengl.ColorF;
import owg.util.opengl.TextureLib;

public class Stench extends FenlanixParticle<V2F>{
	private final float scale;
	private final V2F speed;
	public Stench(InstanceList list, V2F pos, float scale, float deltaProgress) {
		super(list, -1000, pos, deltaProgress);
		this.scale=scale;
		speed=new V2F(random.nextFloat()-0.5f,-1-random.nextFloat()*3);
	}
	@Override public void step() {
		state.pos.add(speed);
		super.step();
	}
	@Override public void renderLerped(State<V2F> lerped) {
		MatrixStack mvm=BogusCore.egl.modelviewMatrix();
		BogusCore.egl.setColor(ColorF.WHITE.deriveAlpha(1-((float)Math.pow(lerped.progress,2))));
		mvm.push();
		mvm.translatef(lerped.pos.x(), lerped.pos.y(),500);
		// Mirrors the line sixteen times over its life. At progress 0.1, (int)1.6 is 1, which is
		// odd, so xScale is -1. Alpha meanwhile falls as 1 - progress².
		float xScale=1-(int)(lerped.progress*16)%2*2;
		float scale=(12+lerped.progress*4)*this.scale;
		mvm.scalef(scale*0.4f*xScale,scale,1);
		BogusCore.egl.enableTexture2D(TextureLib.tex("stink line"), 0);
		BogusCore.egl.unitSquare.render();
		mvm.pop();
		BogusCore.egl.setColor(ColorF.WHITE);
	}
}
