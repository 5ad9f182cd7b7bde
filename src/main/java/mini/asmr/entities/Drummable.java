/*
 * Base for drummer entities, whose armature holds the stroke frames first and the strike frames
 * after them. Each step asks the subclass for a DrumState, turns it into a frame, poses the model
 * and eases the drum's bulge back to normal. render draws the skinned model and the drum scaled by
 * that bulge.
 */
package mini.asmr.entities;

import bogus.core.BogusCore;

import mini.owg.MinEntity;

import owg.util.Calc;
import owg.util.euclidian.MatrixStack;
import owg.util.euclidian.V2D;
import owg.util.opengl.Armature;
import owg.util.opengl.ObjModel;

import world.Global;

/** Superclass representing a drummer. */

abstract class Drummable extends MinEntity {

	protected final ObjModel model, drum;
	protected final Armature armature;

	// Number of armature frames used by the stroke and strike animations.

	private final byte strokeLen, strikeLen;

	public Drummable(final V2D pos, final byte strokeLen, final byte strikeLen, final String model, final String armature, final String drum) {
		super(pos);
		this.strokeLen = strokeLen;
		this.strikeLen = strikeLen;
		// The loaded armature is passed to the model so that the model follows its poses.
		this.model = ObjModel.get(BogusCore.egl, Global.contentRelative(model), this.armature = Armature.get(Global.contentRelative(armature)), null);
		this.drum = ObjModel.get(BogusCore.egl, Global.contentRelative(drum), null, null);
	}

	/** Raw stroke progress, wrapped cyclically with period 1 */

	protected abstract float getStrokeProgress2();

	protected abstract DrumState getDrumState();

	private final float getStrokeProgress() {
		return Calc.cyclic(getStrokeProgress2(), 1);
	}

	private float strikeProgress = 0, strikeScale = 1;
	private int getArmatureFrame(DrumState s) {
		if (s == DrumState.STROKE)
			return (int) ((getStrokeProgress()) * strokeLen);
		// A fresh strike only restarts the swing once the previous one is past halfway; before
		// that the swing just continues.
		if (s == DrumState.STRIKE_FRESH && strikeProgress < 0.5f)
			s = DrumState.STRIKE;
		// Strike frames begin after the stroke frames: with strokeLen 61 and strikeLen 2, an eased
		// progress of 0.6 gives frame 62.
		return strokeLen + (int) ((strikeProgress = s == DrumState.STRIKE_FRESH ? 0 : Calc.approachDiv(strikeProgress, 1, 5)) * strikeLen);
	}

	/** Called each step with the armature frame about to be computed. */
	protected abstract void usingArmatureFrame(int frame);

	@Override
	public void step() {
		final DrumState s;
		if ((s = getDrumState()) != null) {
			final int f = getArmatureFrame(s);
			usingArmatureFrame(f);
			armature.computeFrame(f, 0.8f, false);
		}
		model.updateToArmature();
		// This uses the unaltered state, so the drum bulges on every fresh strike even when the
		// swing was not restarted.
		strikeScale = s == DrumState.STRIKE_FRESH ? 1.05f : Calc.approachDiv(strikeScale, 1, 4);
		if (alarmsEnabled())
			super.step();
	}

	/** Whether the superclass step (alarms) runs every step */
	protected abstract boolean alarmsEnabled();
	
	@Override
	public void render() {
		model.render();
		final MatrixStack mv = BogusCore.egl.modelviewMatrix();
		mv.push();
		mv.scalef(strikeScale, strikeScale, 1);
		drum.render();
		mv.pop();
	}

}
