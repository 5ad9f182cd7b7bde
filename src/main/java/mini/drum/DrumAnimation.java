/*
 * Describes one armature animation as a frame range with a playback rate and a looping mode. It
 * advances a frame offset held by the caller and poses an Armature on each call, and it carries an
 * influenceDrum flag for its users.
 */
package mini.drum;

import owg.util.opengl.Armature;

public class DrumAnimation {

	private final int firstFrame;
	private final int length;
	private final float playSpeed;
	private final boolean loop;
	public final boolean influenceDrum;
	
	public DrumAnimation(int firstFrame, int lastFrame, float playSpeed, boolean loop, boolean influenceDrum) {
		this.firstFrame = firstFrame;
		// Example: 4 to 20 gives 16 frames (offsets 0 to 15); a two-frame range such as 45 to 46
		// also gives 2; a single frame gives 0.
		length = lastFrame == firstFrame + 1 ? 2 : lastFrame - firstFrame;
		this.playSpeed = playSpeed;
		this.loop = loop;
		this.influenceDrum = influenceDrum;
	}
	public DrumAnimation(int frame, boolean influenceDrum) {
		this(frame, frame, 0, false, influenceDrum);
	}
	
	public float advance(float thisFrame, float speed, Armature a, float interpolation) {
		thisFrame += playSpeed * speed;
		// When looping, the offset wraps: with length 16 and a step of 0.4, 15.8 becomes 0.2.
		// Otherwise it clamps at length, so 54 to 58 holds frame 58.
		thisFrame = loop ? thisFrame % length : Math.min(thisFrame, length);
		
		a.computeFrame(firstFrame + (int)thisFrame, interpolation, false);
		
		return thisFrame;
	}
	
	public static DrumAnimation[] generateIncrementalAnimation(int firstFrame, int lastFrame, boolean influenceDrum) {
		// Makes one single-frame animation per frame with both ends included, so 0 to 3 yields
		// four.
		DrumAnimation[] out = new DrumAnimation[lastFrame - firstFrame + 1];
		for (int i = firstFrame; i <= lastFrame; i ++) {
			out[i - firstFrame] = new DrumAnimation(i, influenceDrum);
		}
		return out;
	}
	
}
