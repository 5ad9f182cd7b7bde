/*
 * Mouse-driven controller that turns circular mouse motion into forward and backward steps, like a
 * dial. Each step re-centres the cursor with a Robot and adds the offset to a virtual finger
 * position, fingerAt. Angle changes of that finger on a ring outside EDGE build up in
 * angleUpdated, and forward() and backward() spend it in ANGLE_DIVISOR chunks. Buttons 1 and 3 act
 * as confirm and cancel and pause tracking while held. render() picks a hand animation frame from
 * the finger angle or the held button.
 */
package mini.pet.controls;

import bogus.core.BogusCore;
import bogus.userInput.Input;

import fenlanix.Fenlanix;

import java.awt.AWTException;
import java.awt.Point;
import java.awt.Robot;

import mini.pet.Pet;

import owg.util.Calc;
import owg.util.euclidian.MatrixStack;
import owg.util.euclidian.V2D;
import owg.util.opengl.Armature;
import owg.util.opengl.ObjModel;

import world.Global;

public class Rotary implements Controller {
	
	private Robot robot;
	
	/**
	 * Minimum finger distance from centre before its angle counts.
	 */
	private static final double EDGE = 0.2;
	/**
	 * Accumulated radians that make up one forward or backward step.
	 */
	private static final double ANGLE_DIVISOR = 0.75;
	
	public Rotary(boolean withModels) {
		if (withModels) {
			handArmature = Armature.get(Global.contentRelative("hand.bvh"));
			hand = ObjModel.get(BogusCore.egl, Global.contentRelative("hand.obj"), handArmature, null);
		}
		try {
			robot = new Robot();
		} catch (AWTException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * While paused the offset is zero, so the finger does not move.
	 */
	private Point centerMouse() {
		if (Pet.instance().isPaused()) {
			return new Point();
		}
		return Fenlanix.centerMouse(robot);
	}
	
	@Override public boolean confirm() { return Input.checkFrameButton(1); }

	@Override public boolean cancel() { return Input.checkFrameButton(3); }

	private static final int HAND_ROTARY_LENGTH = 64;
	
	/**
	 * Spends one step of accumulated angle. For example, 0.9 returns true and leaves 0.15.
	 */
	@Override public boolean forward() {
		if (angleUpdated >= ANGLE_DIVISOR) {
			angleUpdated -= ANGLE_DIVISOR;
			return true;
		} else return false;
	}
	@Override public boolean backward() {
		if (angleUpdated <= -ANGLE_DIVISOR) {
			angleUpdated += ANGLE_DIVISOR;
			return true;
		} else return false;
	}
	
	/**
	 * The first offset sample is discarded.
	 */
	private boolean firstIgnored = false;
	private double anglePrev = 0;
	/**
	 * Running signed and absolute angle totals; neither is ever reset here.
	 */
	public double absRotation;
	public double rotation;
	V2D fingerAt = new V2D();
	private double angleUpdated = 0;
	
	@Override public void step() {
		if (!deviceConfirmHeld() && !deviceCancelHeld()) {
			Point offset = centerMouse();
			// Every sample after the first moves the finger unless the offset is zero.
			if (firstIgnored) {
				if (offset.x != 0 || offset.y != 0) {
					double prevLen = fingerAt.len();
					fingerAt.add(new V2D(offset.x, offset.y), 0.01f);
					
					// Inside the EDGE radius the angle is too unstable to use, so movement there
					// only repositions the finger.
					if (fingerAt.len() >= EDGE) {
						if (fingerAt.len() > 1) {
							fingerAt.normalize();
						}
						double angle = Calc.dir(0, 0, fingerAt.x(), fingerAt.y());
						double diff = Calc.dirDiff(angle, anglePrev);
						double abs = Math.abs(diff);
						rotation += diff;
						absRotation += abs;
						final double sd = Math.signum(diff);
						// A large enough turn against the previous direction immediately triggers a step that way
						if (Math.signum(prevDiff) == sd || abs <= (float)Math.PI/64) {
							// A step counts only if the finger was already on the ring, so
							// entering it from the centre does not add a jump. prevDiff starts at
							// 0, whose signum matches nothing, so the first turn larger than pi/64
							// takes the reversal branch.
							if (prevLen >= EDGE) {
								angleUpdated += diff;
							}
						} else if (prevLen >= EDGE) {
							// A reversal sets exactly one pending step in the new direction and
							// drops any steps still pending the other way.
							angleUpdated = sd * ANGLE_DIVISOR;
						}
						prevDiff = diff;
						anglePrev = angle;
					}
				}
			} else firstIgnored = true;
		}
		// Caps the pending angle at 2.1 steps (1.575), so at most two steps can be queued: 1.575
		// becomes 0.825, then 0.075.
		angleUpdated = Math.signum(angleUpdated) * Math.min(Math.abs(angleUpdated), 2.1*ANGLE_DIVISOR);
	}
	private double prevDiff;
	private ObjModel hand;
	private Armature handArmature;
	
	float in = 0;
	
	@Override public void render(MatrixStack mv, boolean active) {
		in = Calc.approachDiv(in, active ? 1 : 0, 4);
		
		int frame = 0;
		float inter = 0.8f;
		if (deviceCancelHeld()) {
			frame = 2 + HAND_ROTARY_LENGTH;
		} else if (deviceConfirmHeld()) {
			frame = 1 + HAND_ROTARY_LENGTH;
		} else {
			inter = 0.5f;
			double d = Calc.dir(0, 0, fingerAt.x(), fingerAt.y());
			// Maps the angle onto the 64 rotation frames in reverse; an angle of pi gives 63 - 32
			// = 31. Frames 65 and 66 are the confirm and cancel poses.
			frame = HAND_ROTARY_LENGTH-1 - (int)(d / (2*Math.PI) * HAND_ROTARY_LENGTH);
		}
		handArmature.computeFrame(frame, inter, false);
		hand.updateToArmature();
		mv.push();
		// Slides the hand in from 2 units below, using the same scheme as FakeGamer.
		mv.translatef(0, (1-in)*-2, 0);
		hand.render();
		mv.pop();
	}
	
	@Override public void dispose(boolean isGLThread) {
		robot = null;
	}
	
	@Override public void onDisplayableChanged() {
		// Clears pending rotation so leftover turning does not carry over to the new screen.
		angleUpdated = 0;
	}
	
	@Override public boolean deviceConfirmHeld() {
		return Input.checkButton(1);
	}

	@Override public boolean deviceCancelHeld() {
		return Input.checkButton(3);
	}

	@Override public String learnTextureName() { return "rotaryLearn"; }
}
