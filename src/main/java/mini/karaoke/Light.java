/*
 * Animates one cone light. Each step, every interpolated parameter moves toward its goal. endStep
 * copies the current values into light slot lightIndex of Karaoke.me.light. render draws the
 * shared bulb model at the light's position, turned toward its look-at point and tinted with its
 * color. The position is fixed, while lookat, color, the attenuations, the cone values and
 * ambience can be retargeted through setGoal.
 */
package mini.karaoke;

import bogus.core.BogusCore;

import fenlanix.GoodLightingUtil;
import fenlanix.deprecated.HMinigame;

import mini.owg.MinEntity;

import owg.util.Calc;
import owg.util.euclidian.MatrixStack;
import owg.util.euclidian.V3D;
import owg.util.euclidian.V3F;
import owg.util.opengl.ColorF;
import owg.util.opengl.Mtllib;

public class Light extends MinEntity {

	private final int lightIndex;

	private final V3D position;
	public final InterpV3D lookat;

	public final InterpColorF color;

	public final InterpFloat constantAttenuation, linearAttenuation, quadraticAttenuation;

	public final InterpFloat coneAngle, coneBorder, ambience;

	public Light(int lightIndex, V3D position, V3D lookat, ColorF color, float constantAtt, float linearAtt,
			float quadraticAtt, float coneAngle, float coneBorder, float ambience) {
		super(HMinigame.me.list, null);

		this.lightIndex = lightIndex;
		this.position = position;
		this.lookat = new InterpV3D(lookat);
		this.color = new InterpColorF(color);
		this.constantAttenuation = new InterpFloat(constantAtt);
		this.linearAttenuation = new InterpFloat(linearAtt);
		this.quadraticAttenuation = new InterpFloat(quadraticAtt);
		// The cone angle gets a much smaller speed than the other floats (5e-4 instead of the
		// default 0.1), and both are scaled by speedMult.
		this.coneAngle = new InterpFloat(coneAngle, 5e-4f);
		this.coneBorder = new InterpFloat(coneBorder);
		this.ambience = new InterpFloat(ambience);
	}

	@Override
	public void step() {
		lookat.step();
		color.step();
		constantAttenuation.step();
		linearAttenuation.step();
		quadraticAttenuation.step();
		coneAngle.step();
		coneBorder.step();
		ambience.step();
	}

	@Override
	public void endStep() {
		// The direction is lookat minus position; clone keeps sub from changing the interpolated
		// lookat value in place.
		GoodLightingUtil.setConeLight(Karaoke.me.light, lightIndex, position, constantAttenuation.value,
				linearAttenuation.value, quadraticAttenuation.value, lookat.value.clone().sub(position),
				coneAngle.value, coneBorder.value, color.value, ambience.value.floatValue());
	}

	@Override
	public void render() {
		BogusCore.egl.swapCullFace();
		MatrixStack mv = BogusCore.egl.modelviewMatrix();

		mv.push();

		V3F f = lookat.value.clone().sub(position).normalize().asV3F();
		// s lies in the XY plane at right angles to f, and u completes the frame from s and f.
		V3F s = new V3F(-f.y(), f.x(), 0).normalize();
		V3F u = s.createCross(f);

		V3F t = position.asV3F();

		f.multiply(.125f);
		s.multiply(.125f);
		u.multiply(.125f);

		// The array is written row by row and then transposed, so f, s and u, each shrunk to one
		// eighth, become the bulb's axes and t becomes its translation.
		float[] m = new float[] { f.x(), f.y(), f.z(), 0f, s.x(), s.y(), s.z(), 0f, u.x(), u.y(), u.z(), 0f, t.x(),
				t.y(), t.z(), 1f };
		MatrixStack.transpose4x4f(m);

		mv.mult(m);

		// Every light shares the one bulb model, so its diffuse color is set to this light's color
		// right before each draw.
		Mtllib.getMaterial(Karaoke.me.bulb.getMaterial(), "Material").diffuseColor = color.value;
		Karaoke.me.bulb.render();

		mv.pop();
		BogusCore.egl.swapCullFace();
	}

	class InterpV3D extends Interpolator<V3D> {

		public InterpV3D(V3D value) {
			this(value, 10f);
		}

		public InterpV3D(V3D value, float speed) {
			super(value);
			this.speed = speed * Karaoke.me.speedMult;
		}

		@Override
		protected void step() {
			// Each component moves separately through Calc.approachDiv and value is changed in
			// place, so nothing moves while goal is still the same object as value.
			value.x(Calc.approachDiv(value.x(), goal.x(), speed));
			value.y(Calc.approachDiv(value.y(), goal.y(), speed));
			value.z(Calc.approachDiv(value.z(), goal.z(), speed));
		}
	}

	class InterpColorF extends Interpolator<ColorF> {

		public InterpColorF(ColorF value) {
			super(value);
			// The goal starts as null, so the color stays put until setGoal is given a target.
			setGoal(null);
			speed = .15f * Karaoke.me.speedMult;
		}

		@Override
		protected void step() {
			if (goal != null && !value.equals(goal))
				value = value.deriveMix(goal, speed);
		}

	}

	class InterpFloat extends Interpolator<Float> {

		public InterpFloat(Float value) {
			this(value, .1f);
		}

		public InterpFloat(Float value, float speed) {
			super(value);
			this.speed = speed * Karaoke.me.speedMult;
		}

		@Override
		protected void step() {
			value = Calc.approachLin(value, goal, speed);
		}

	}

	abstract class Interpolator<Q> {

		public Q value, goal;
		public float speed;

		public Interpolator(Q value) {
			this.value = value;
			setGoal(value);
		}

		protected abstract void step();

		public void setGoal(Q goal) {
			this.goal = goal;
		}
	}

}
