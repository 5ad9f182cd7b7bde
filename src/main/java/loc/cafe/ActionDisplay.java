/*
 * A HUD label that pops in while setText is called each step and shrinks away once calls stop.
 * beginStep clears state.text and callers may set it during the step. endStep then moves state.in
 * toward 1 if text was set, or toward 0 if not, with a step of 0.2. staleText keeps the last text,
 * so it stays visible while shrinking.
 */
package loc.cafe;

import bogus.core.BogusCore;

import fenlanix.entity.EntityStatePosF;
import fenlanix.entity.FenlanixEntityPosF;
import fenlanix.util.AsdEnvelope;

import owg.util.Calc;
import owg.util.editor2d.InstanceList;
import owg.util.editor2d.entity.Ephemeral;
import owg.util.euclidian.Compass;
import owg.util.euclidian.MatrixStack;
import owg.util.euclidian.V2F;
import owg.util.opengl.ColorF;
import owg.util.opengl.GLFont;
import owg.util.opengl.Tex;
import owg.util.opengl.TextureLib;

public class ActionDisplay extends FenlanixEntityPosF<V2F, ActionDisplay.State> implements Ephemeral {
	private final GLFont fontRenderer;
	
	public ActionDisplay(InstanceList list, V2F pos, GLFont fontRenderer) {
		// Depth -1099 lies inside Cafe's HUD range of -2000 to -1000.
		super(list, -1099, new State(pos));
		this.fontRenderer = fontRenderer;
	}
	
	public void setText(String text) {
		if(text == null) return;
		
		this.staleText = text;
		
		state.text = text;
		
		// A text different from the previous step's restarts the grow from 0 in both states, so
		// the lerp does not blend from the old size.
		if(prev.text == null || !prev.text.equals(text)) prev.in = state.in = 0f;
	}
	
	private String staleText;
	
	@Override
	public void renderLerped(State lerped) {
		MatrixStack mvm = BogusCore.egl.modelviewMatrix();
		
		mvm.push();
		mvm.translatef(lerped.pos.x(), lerped.pos.y(), 0);
		
		float easedIn = AsdEnvelope.UnitFunction.INV_EXPONENTIAL.apply(lerped.in);
		mvm.scalef(easedIn, easedIn, 1);
		
		mvm.push();
		
		mvm.scalef(409.6f, 76.8f, 1);
		// Shifts the 409.6×76.8 panel so the origin sits at its horizontal centre, 0.4140625 ×
		// 76.8 ≈ 31.8 units below its top, where the text is centred.
		mvm.translatef(-0.5f, -0.4140625f, 0);
		
		Tex tex = TextureLib.tex("hud action display");
		tex.setRepeating(BogusCore.egl, false, false);
		BogusCore.egl.enableTexture2D(tex, 0);
		BogusCore.egl.nwSquare.render();
		
		mvm.pop();
		
		if(staleText != null) {
			fontRenderer.setColor(ColorF.BLACK);
			fontRenderer.render(BogusCore.egl, staleText, 0, 0, Compass.CENTER);
		}
		
		mvm.pop();
	}
	
	@Override
	public void beginStep() {
		super.beginStep();
		
		state.text = null;
	}
	
	@Override
	public void step() {
	
	}
	
	@Override
	public void endStep() {
		super.endStep();
		
		float target = state.text == null ? 0f : 1;
		state.in = Calc.approachLin(state.in, target, 0.2f);
	}
	
	public static class State extends EntityStatePosF<V2F> {
		public String text;
		public float in;
		
		public State(V2F pos) {
			super(pos);
		}
	}
}
