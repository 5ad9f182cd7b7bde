/*
 * A cone hanging from the position tracked by an AABBMouser of StoreButton instances. step records
 * the mouse and shrinks the sprite to 0.9 while button 1 is held. endStep applies a length-32
 * tether, friction and a constant y push. renderLerped draws a spinning 3D cone model, a square at
 * the mouse and the cone sprite.
 */
package mini.bossmulti;

import bogus.core.BogusCore;
import bogus.userInput.Input;

import fenlanix.entity.EntityStatePosD;
import fenlanix.entity.FenlanixEntityPosD;

import mini.bossmulti.placeable.StoreButton;

import owg.util.Calc;
import owg.util.editor2d.InstanceList;
import owg.util.editor2d.entity.Ephemeral;
import owg.util.euclidian.V2D;
import owg.util.opengl.ColorF;
import owg.util.opengl.TextureLib;

public class Store extends FenlanixEntityPosD<V2D,Store.StoreState> implements Ephemeral{
	static class StoreState extends EntityStatePosD<V2D> {
		V2D mPos=new V2D(Input.mouseX,Input.mouseY);float scale=1;
		public StoreState(V2D pos) {super(pos);}
		double angle=0;
	}
	private final AABBMouseListener.AABBMouser<StoreButton>mouser;
	public Store(InstanceList list) {super(list, -10000, new StoreState(new V2D()));
		mouser=new AABBMouseListener.AABBMouser<>(StoreButton.class, list);
		state.pos.set(mouser.posPrev);
	}
	@Override public void destroy() {mouser.destroy();super.destroy();}
	private V2D speed=new V2D();
	@Override public void step() {
		state.mPos.set(Input.mouseX,Input.mouseY);
		state.scale=Input.checkButton(1)?0.9f:1;
	}
	@Override public void endStep() {
		// When the cone is farther than 32 from the mouser, the radial part of its speed relative
		// to the mouser's motion is removed and it is placed exactly 32 away along d. A zero
		// distance returns early and skips friction and the y push for that step.
		V2D center=new V2D(mouser.posPrev,0),centerSpeed=new V2D(mouser.diff,0);
		V2D d=state.pos.clone().sub(center);
		double dd=d.len(),w=32;if(dd==0) return;
		if(dd>w+0.0001){
			d.multiply(1/dd);
			// Multiplies by d's components and then dots with (1,1), which sums them into the
			// relative speed along d.
			double sdd=speed.clone().sub(centerSpeed).multiply(d.x(),d.y()).dot(1,1);
			System.out.println(sdd);
			if(Math.abs(sdd)>0.001){
				speed.add(d,-sdd);
				if(Double.isNaN(speed.x())||Double.isNaN(speed.y())) speed.set(0,0);
			}
			state.pos.set(center.clone().add(d,w));
			state.angle=Calc.dir(state.pos.x(), state.pos.y(), center.x(), center.y());
		}
		double slen=speed.len();
		// Friction removes 0.2 of length, one axis at a time, so a speed of (0,1) becomes (0,0.8).
		if(slen>0) {
			speed.p[0]*=Math.max(0,slen-0.2)/slen;
			slen=speed.len();
			speed.p[1]*=Math.max(0,slen-0.2)/slen;
		}
		speed.add(0,0.8);
		state.pos.add(speed);
	}
	@Override public float getInterp() {return Multiboss.interp;}
	@Override public void renderLerped(StoreState lerp) {
		// All GL attributes are saved, so the depth settings apply only to the model. The model
		// spins 0.1 radian per interpolated step.
		BogusCore.egl.pushAttribs(-1L);
		BogusCore.egl.setAlphaTestEnabled(false);
		BogusCore.egl.useDefaultProgram();
		BogusCore.egl.disableTexture();
		BogusCore.egl.clearDepth(Float.MAX_VALUE);
		// GL_LEQUAL
		BogusCore.egl.setDepthFunc(515);
		BogusCore.egl.setDepthTestEnabled(true);
		BogusCore.egl.setDepthMask(true);
		Multiboss m=Multiboss.instance(Multiboss.class);
		BogusCore.egl.modelviewMatrix().push();
		BogusCore.egl.modelviewMatrix().translatef(432, 243,0);
		BogusCore.egl.modelviewMatrix().rotatef((float)Math.PI/2, 0, 0, 1);
		BogusCore.egl.modelviewMatrix().rotatef(-(float)Math.PI*2/5, 0, 1, 0);
		BogusCore.egl.modelviewMatrix().rotatef((m.currentStep+Multiboss.interp)*0.1f, 0, 0, 1);
		BogusCore.egl.modelviewMatrix().scalef(64,64,64);
		m.buildACone.render();
		BogusCore.egl.modelviewMatrix().pop();
		BogusCore.egl.popAttribs();
		BogusCore.egl.modelviewMatrix().push();
		BogusCore.egl.modelviewMatrix().translated(lerp.mPos.x(), lerp.mPos.y(), 0);
		BogusCore.egl.unitSquare.render();
		BogusCore.egl.modelviewMatrix().pop();
		BogusCore.egl.modelviewMatrix().push();
		BogusCore.egl.modelviewMatrix().translated(lerp.pos.x(), lerp.pos.y(), 0);
		BogusCore.egl.modelviewMatrix().rotated(-state.angle+(float)Math.PI/2, 0, 0, 1);
		float s=64*lerp.scale;BogusCore.egl.modelviewMatrix().scalef(s,s,1);
		// Shifts the sprite half a unit left after scaling, which is 32 pixels at scale 1.
		BogusCore.egl.modelviewMatrix().translatef(-0.5f,0,0);
		BogusCore.egl.setColor(ColorF.WHITE);
		BogusCore.egl.enableTexture2D(TextureLib.tex("cone"), 0);
		BogusCore.egl.nwSquare.render();
		BogusCore.egl.modelviewMatrix().pop();
	}
}
