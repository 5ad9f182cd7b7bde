/*
 * Entity that plays a DrumAnimation on an armature bound to a model. Each step advances the stored
 * frame offset and refreshes the model from the armature, passing the speed and interpolation to
 * every advance call.
 */
package mini.drum;

import fenlanix.deprecated.HMinigame;

import owg.util.editor2d.EntityBase;
import owg.util.opengl.Armature;
import owg.util.opengl.ObjModel;

public class DrumAnimator extends EntityBase {

	private final ObjModel character;
	private final Armature armature;
	
	private DrumAnimation animation;
	private float currentFrame;
	
	private float speed = 1.0f, interpolation = 0.6f;
	
	public DrumAnimator(ObjModel character, Armature armature) {
		// Registers with the running minigame's list, so HMinigame.me must be set before
		// construction.
		super(HMinigame.me.getList());
		
		this.character = character;
		this.armature = armature;
		
		character.setArmature(armature);
	}
	
	public boolean influenceDrum() {
		if (animation != null) return animation.influenceDrum;
		return false;
	}
	
	public void setAnimation(DrumAnimation d) {
		// Switching animations always restarts at offset 0.
		currentFrame = 0;
		animation = d;
	}
	public DrumAnimation getAnimation() {
		return animation;
	}
	public void setSpeed(float speed) {
		this.speed = speed;
	}
	public void setInterpolation(float interpolation) {
		this.interpolation = interpolation;
	}

	@Override
	public void beginStep() {

	}

	@Override
	public void step() {
		if (animation != null) {
			currentFrame = animation.advance(currentFrame, speed, armature, interpolation);
			// The model is refreshed after the armature is posed, so it shows the new frame.
			character.updateToArmature();	
		}
	}

	@Override
	public void endStep() {

	}

	@Override
	public void render() {

	}

}
