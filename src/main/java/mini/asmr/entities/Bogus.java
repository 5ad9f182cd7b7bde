/*
 * The player's drummer: mouse presses strike the drum and turning the Rotary strokes it. Each step
 * turns the rotation gathered since the last step into a speed. That speed sets the gain and pitch
 * of a looping stroke sound, and the Drummer is told about strokes and strikes. Drummable then
 * turns the resulting DrumState into an armature frame.
 */
package mini.asmr.entities;

import audio.Audio;
import audio.Clip;

import bogus.core.BogusCore;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import mini.asmr.Asmr;
import mini.pet.controls.Rotary;

import owg.util.Calc;
import owg.util.euclidian.MatrixStack;
import owg.util.euclidian.V2D;

public class Bogus extends Drummable implements MouseListener {

	private final Drummer drummer;

	public Bogus(final Drummer drummer) {

		super(new V2D(0, 1), (byte) 61, (byte) 2, "bogus arm.obj", "bogus arm.bvh", "bogus drum.obj");

		strike.setPosition(null, 0.5);
		strike2.setPosition(null, 0.5);
		stroke.setPosition(null, 0.0);
		stroke.setLooping(true);
		stroke.play();
		// With prev on strike2, the first press plays strike; after that presses alternate between
		// the two copies, so a new hit need not cut off the last one.
		prev = strike2;

		this.drummer = drummer;

	}

	private final Rotary rotary = new Rotary(false);
	private double gain = 0, pitch = 1;

	private static final double INITIAL_MOTION = 0.05, AFTER_MOTION = 0.025;

	static final double STROKE_GAIN_MULTIPLIER = 0.075;

	@Override
	public void step() {
		rotary.step();
		double gPitch = 1;
		// The threshold halves once stroking has begun: 0.03 of rotation gives a speed of 0.6 from
		// rest but 1.2 while stroking, which keeps the stroke going.
		final double speed = rotary.absRotation / (previousStroked ? AFTER_MOTION : INITIAL_MOTION);
		if (previousStroked) {
			drummer.studentStroked();
			// Pitch only rises once speed passes 16.
			gPitch = Math.max(1, speed - 15);
		}
		rotary.absRotation = 0;
		final double gGain = previousStroked ? STROKE_GAIN_MULTIPLIER * Math.min(1, speed / 15) : 0;
		stroke.setPosition(null, gain = Calc.approachDiv(gain, gGain, 4));
		stroke.setSpeed(null, pitch = Calc.approachDiv(pitch, gPitch, 4));
		// Moving the rotary drops a held strike back to the stroke pose.
		if (speed > 0.1)
			struckHeld = false;

		super.step();
		// struck is cleared only after Drummable has read it, so STRIKE_FRESH lasts exactly one
		// step.
		if(struck) {
			drummer.studentStruck();
			struck = false;
		}

		previousStroked = speed >= 1;

	}

	@Override
	public void render() {
		final MatrixStack mv = BogusCore.egl.modelviewMatrix();
		mv.push();
		mv.translated(pos.x(), pos.y(), 0);
		super.render();
		mv.pop();
	}

	private boolean previousStroked = false;
	private boolean struck = false;
	private boolean struckHeld = false;
	private boolean released = true;

	@Override
	public void mouseClicked(MouseEvent e) {
	}

	@Override
	public void mouseEntered(MouseEvent e) {
	}

	@Override
	public void mouseExited(MouseEvent e) {
	}

	private final Clip strike = Audio.getClip("strike"), strike2 = strike.clone(), stroke = Audio.getClip("stroke");

	private Clip prev;

	@Override
	public void mousePressed(MouseEvent e) {
		if (!Asmr.instance().isPaused() && released && e.getButton() == MouseEvent.BUTTON1) {
			released = false;
			struck = struckHeld = true;
			(prev = prev == strike2 ? strike : strike2).play();
		}
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		if (e.getButton() == MouseEvent.BUTTON1)
			released = true;
	}

	@Override
	protected float getStrokeProgress2() {
		return (float) rotary.rotation / -8;
	}

	@Override
	protected DrumState getDrumState() {
		if (struck)
			return DrumState.STRIKE_FRESH;
		if (struckHeld)
			return DrumState.STRIKE;
		return DrumState.STROKE;

	}

	@Override
	protected void usingArmatureFrame(int frame) {
	}

	@Override
	protected boolean alarmsEnabled() {
		return true;
	}

}
