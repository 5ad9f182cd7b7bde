/*
 * Shows a talking character that types out a queue of messages into a speech bubble and waits for
 * a click between them. Alarms drive the flow. Alarm 0 opens the bubble. Alarm 1 loads the next
 * message or starts the exit. Alarm 2 reveals one character at a time with voice sounds, and alarm
 * 3 settles the freshly revealed text. Clicks in step either grab the medal, skip to the end of
 * the typing, or advance to the next message. After the last message the character fades out, a
 * Bogus is spawned, and this entity destroys itself.
 */
package mini.ads;

import audio.Audio;
import audio.Clip;

import bogus.core.BogusCore;
import bogus.userInput.Input;

import fenlanix.deprecated.Entity;
import fenlanix.deprecated.Sound;
import fenlanix.deprecated.Sprite;

import owg.util.Calc;
import owg.util.euclidian.Compass;
import owg.util.euclidian.V2D;
import owg.util.opengl.Armature;
import owg.util.opengl.ColorF;
import owg.util.opengl.ObjModel;

public class Borgus extends Entity {
	
	private final Sprite speech = new Sprite("speech");
	private final Sprite icon = new Sprite("speechicon");
	private final Sprite mouse = new Sprite("borgusmouse");
	private final Sprite redpepper = new Sprite("borgusredpepper");
	private final Sprite medal;
	
	/**
	 * Pose set, kept until a message names a different one; it also answers medal hit tests and
	 * does the model drawing.
	 */
	private Anim animation = Anim.PERCH;
	private boolean animate = false;
	
	private boolean in = true;
	private boolean chair = false;
	private boolean awaitInput = false;
	/**
	 * Fractional animation frame; only its integer part is passed to computeFrame.
	 */
	private float armature = 0;
	/**
	 * Fade level from 0 to 1, sent to the dither shader and used to scale the model.
	 */
	private float visibility = 0;
	private final Message[] message;
	/**
	 * Index of the next message to load; it is incremented when a message finishes typing, so
	 * during typing it already points past the shown message.
	 */
	private int messageAt = 0;
	private float messageScale = 0;
	private boolean messageIn = false;
	/**
	 * True while a message is being shown, which lets a click skip the rest of its typing.
	 */
	private boolean gotIn = false;
	/**
	 * Text revealed so far, drawn in both layers once alarm 3 has run.
	 */
	private String fadeText = "";
	/**
	 * Same layout as fadeText, but each character typed since the last alarm 3 is a space
	 * (newlines are kept), so those characters are drawn once until alarm 3 fills them in.
	 */
	private String text = "";
	/**
	 * Characters of the current message still to reveal; alarm 2 takes them from the front.
	 */
	private String goalText = "";
	private int textY;
	private float angle = 0;
	
	/**
	 * Previous revealed character; a letter equal to it plays no sound, so a doubled letter like
	 * "ll" is voiced once.
	 */
	private char last;
	private final Clip[] vowel = { Audio.getClip("a"), Audio.getClip("e"), Audio.getClip("i"), Audio.getClip("o"),
			Audio.getClip("u") };
	
	private float medalX, medalY, medalScale;
	private float mouseScale = 1;
	
	private static final double MUTE = 0.25;
	private final Armature armatureRef;
	private final ObjModel model;
	
	private boolean burning = false;
	
	public Borgus(Message... messages) {
		super(0, 0, 6);
		
		medal = new Sprite("borgusmedal");
		medal.setOrigin(0.436f, 0.234f);
		
		Ads.me.CHAIR_Z = 40;
		// Resets the default armature to frame 0 and updates its model, even when level 2 uses the
		// drummer instead.
		Ads.me.BORGUS_ARMATURE.computeFrame(0, 1, false);
		Ads.me.BORGUS.updateToArmature();
		
		Clip c = Audio.getClip("punctuation");
		c.setPosition(null, 0.25);
		
		if (Ads.me.level == 2) {
			model = Ads.me.DRUMMER;
			armatureRef = Ads.me.DRUMMER_ARMATURE;
		} else {
			model = Ads.me.BORGUS;
			armatureRef = Ads.me.BORGUS_ARMATURE;
		}
		
		message = messages;
		// The bubble opens after 45 steps, and the first message loads 20 steps after that.
		alarm[0] = 45;
		mouse.setOrigin(.31f, 0.14f);
	}
	
	/**
	 * Puts first in front of rest; with a null first, rest is returned as it is.
	 */
	private static Message[] combine(Message first, Message[] rest) {
		if (first == null) return rest;
		Message[] out = new Message[rest.length + 1];
		out[0] = first;
		System.arraycopy(rest, 0, out, 1, rest.length);
		return out;
	}
	
	public Borgus(boolean bad, Message first, Message... rest) {
		this(combine(first, rest));
	}
	
	/**
	 * Only a lowercase vowel cuts off the vowel clips, so the new vowel sound doesn't overlap a
	 * previous one.
	 */
	private void stopVowels(char letter) {
		if (letter == 'a' || letter == 'e' || letter == 'i' || letter == 'o' || letter == 'u') {
			for (Clip c : vowel)
				c.stop();
		}
	}
	
	@Override
	public void alarmEvent(int index) {
		if (index == 0) {
			Sound.playPitched("message in");
			messageIn = true;
			alarm[1] = 20;
		} else if (index == 1) {
			if (messageAt < message.length) {
				gotIn = true;
				animate = true;
				// Starts the talking animation at the fractional part of imageSingle.
				armature = imageSingle % 1;
				last = 0;
				Message m = message[messageAt];
				if (m.animation != null) animation = m.animation;
				// Wraps the message to 440 pixels, which matches render drawing the text from -220
				// around the bubble centre.
				goalText = new String(Ads.me.borgusFont.getConstrainedText(m.message, 440, null));
				// Half the text height, negated, so the block is centred vertically on the bubble.
				textY = -(int) Ads.me.borgusFont.getStringHeight(goalText) / 2;
				text = "";
				fadeText = "";
				// Reveals the first character at once rather than after an alarm delay.
				alarmEvent(2);
			} else {
				gotIn = false;
				messageIn = false;
				Sound.playPitched("message out");
				in = false;
				chair = true;
				// The Bogus appears 50 steps after the exit starts. The destroy comes at 60 steps,
				// or 120 on level 3, where the fade-out is slower.
				alarm[5] = 50;
				alarm[4] = Ads.me.level == 3 ? 120 : 60;
				if (Ads.me.level == 3) {
					burning = true;
					Sound.playPitched("glitch burn");
				}
			}
		} else if (index == 2) {
			// Needs at least one character in goalText, or charAt(0) throws.
			char c = goalText.charAt(0);
			stopVowels(c);
			if (Character.isAlphabetic(c) && c != last) {
				String name = Character.toLowerCase(c) + "";
				if (Audio.exists(name)) {
					Clip clip = Audio.getClip(name);
					clip.setPosition(null, 0.25);
					clip.setSpeed(null, 1.3 + Calc.rangedRandom(0.05));
					clip.play();
				}
			} else if (c == '!' || c == '.' || c == ',' || c == '?') {
				Sound.playPitched("punctuation");
			}
			last = c;
			fadeText = fadeText + c;
			// 10 is the newline character; it is kept so both layers wrap on the same lines.
			if (c != 10) text = text + " ";
			else text = text + c;
			goalText = goalText.substring(1);
			// Two steps later, alarm 3 copies fadeText into text, filling in the blanks.
			alarm[3] = 2;
			// Three steps between characters; an emptied goalText ends the message instead.
			if (goalText.length() > 0) alarm[2] = 3;
			else {
				animate = false;
				messageAt++;
				awaitInput = true;
				Sound.playPitched("await");
				angle = 0;
			}
		} else if (index == 3) {
			text = new String(fadeText);
		} else if (index == 4) {
			destroy();
		} else if (index == 5) {
			new Bogus();
		}
	}
	
	@Override
	public void step() {
		if (burning) {
			// Four bursts per step while burning on level 3.
			for (int i = 0; i < 4; i++)
				new BorgusBurst(432, 400);
		}
		
		if (chair) Ads.me.CHAIR_Z -= 3;
		
		imageSingle = (imageSingle + 0.05f) % 3;
		
		// Growing visibility follows v' = 1.06v + 0.06, so from 0 it reaches 1 in 12 steps.
		// Shrinking follows 0.99v - 0.025 and falls from 1 to 0 in about 34 steps, within the
		// 60-step destroy delay. On level 3 it follows 0.995v - 0.0075 and takes about 102 steps,
		// within the 120-step delay there.
		if (Ads.me.level != 3) {
			visibility = Math
					.min(1,
							Math.max(0, in ? visibility * 1.06f + 0.06f
									: visibility * 0.99f - 0.025f));
		} else {
			visibility = Math
					.min(1,
							Math.max(0, in ? visibility * 1.06f + 0.06f
									: visibility * 0.995f - 0.0075f));
		}
		
		if (animate) {
			// Loops over 9 armature frames while talking and rests on frame 0 otherwise.
			armature = (armature + 0.15f) % 9;
		} else armature = 0;
		
		armatureRef.computeFrame((int) armature, 0.95f, false);
		model.updateToArmature();
		
		alarmStep();
		
		// Eases the bubble scale toward the same grow and shrink target used for visibility.
		messageScale = (float) Calc.approachDiv(
				messageScale,
				Math.min(1,
						Math.max(0, messageIn ? messageScale * 1.06f + 0.06f : messageScale * 0.99f - 0.025f)),
				1.5);
		
		boolean advance = false;
		
		// Holding the button shrinks the cursor, and the easing at the end of step brings it back
		// to 1.
		if (Input.checkButton(1)) mouseScale = 0.8f;
		
		if (Input.checkFrameButton(1)) {
			if (!Ads.me.tookPepperMedal
					&& animation.intersectsMedal(new V2D(Input.mouseX, Input.mouseY), new V2D(420, 380))) {
				Sound.playPitched("medal");
				medalX = Input.mouseX;
				medalY = Input.mouseY;
				// Starts slightly larger than its resting 0.3335 and shrinks while flying toward
				// 700,900.
				medalScale = 0.4035f;
				Ads.me.tookPepperMedal = true;
				AdsSpawner.pepper.award();
			} else {
				advance = true;
				// A click during typing shows the whole message at once, cancels alarms 2 and 3,
				// and sets advance back to false so the same click doesn't also move on.
				if (gotIn && !awaitInput) {
					fadeText = fadeText + goalText;
					text = new String(fadeText);
					Sound.playPitched("punctuation");
					Sound.playPitched("await");
					animate = false;
					messageAt++;
					awaitInput = true;
					advance = false;
					alarm[2] = -1;
					alarm[3] = -1;
				}
			}
		}
		
		// Alarm 1 loads the next message, or starts the exit when none remain. After that gotIn
		// and awaitInput are false, so later clicks do nothing.
		if (awaitInput && advance) {
			messageScale = 1.05f;
			awaitInput = false;
			Sound.playPitched("advance speech");
			alarmEvent(1);
		}
		
		// Keeps the wait-icon phase within one full turn (2π).
		angle = (angle + 0.05f) % 6.2831855f;
		
		if (medalScale > 0) {
			medalX = Calc.approachDiv(medalX, 700, 15);
			medalY = Calc.approachDiv(medalY, 900, 15);
			medalScale = (float) Calc.approachDiv(medalScale, 0.3335, 30);
		}
		
		mouseScale = (float) Calc.approachDiv(mouseScale, 1, 1.5);
	}
	
	@Override
	public void render() {
		BogusCore.egl.useProgram(Ads.me.ditherShader);
		Ads.me.ditherShader.enableUniform1f("visibility", visibility);
		BogusCore.egl.enableTexture2D(1, Dither.DITHER_TEXTURE, 16, 16);
		BogusCore.egl.modelviewMatrix().push();
		BogusCore.egl.modelviewMatrix().translated(420, 380, 0);
		// Scale runs from 1.2 when invisible down to 1.0 when fully visible, so the model settles
		// in as it fades in.
		float scale = 1.2f - visibility * 0.2f;
		BogusCore.egl.modelviewMatrix().scalef(scale, scale, 1);
		// The pepper and medal are drawn with the model only while the medal hasn't been taken.
		animation.render(model, (int) imageSingle, !Ads.me.tookPepperMedal, redpepper, medal);
		BogusCore.egl.modelviewMatrix().pop();
		BogusCore.egl.disableTexture(1);
		BogusCore.egl.useDefaultProgram();
		
		// The bubble is squashed to 0.6 of its width scale vertically.
		speech.render(0, 432, 400, messageScale, 0.6f * messageScale, 0, ColorF.WHITE);
		
		if (awaitInput) {
			// An arrow that bobs 6 pixels means more messages follow. The other frame, pulsing in
			// scale by 10%, marks the last message.
			boolean arrow = messageAt < message.length;
			float sin = Calc.fastSin(angle);
			icon.render(arrow ? 0 : 1, 432, 470 + (arrow ? sin * 6 : 0), !arrow ? 1 + sin * 0.1f : 1,
					!arrow ? 1 + sin * 0.1f : 1, 0, ColorF.WHITE);
		}
		
		BogusCore.egl.modelviewMatrix().push();
		BogusCore.egl.modelviewMatrix().translated(432, 400, 0);
		float s = 1 * messageScale;
		BogusCore.egl.modelviewMatrix().scalef(s, s, 1);
		Ads.me.borgusFont.setColor(ColorF.WHITE);
		// fadeText first, then text over it at the same spot. Newly typed characters appear once,
		// and the rest appear twice.
		if (fadeText.length() > 0)
			Ads.me.borgusFont.render(BogusCore.egl, fadeText, -220, textY, Compass.NORTHWEST);
		if (text.length() > 0)
			Ads.me.borgusFont.render(BogusCore.egl, text, -220, textY, Compass.NORTHWEST);
		BogusCore.egl.modelviewMatrix().pop();
		
		// Before any medal is taken medalScale is 0, so this draws nothing visible.
		medal.render(0, medalX, medalY, medalScale, medalScale, 0, ColorF.WHITE);
		
		// The cursor sprite is drawn last, on top of everything, at a quarter of its size.
		mouse.render(0, Input.mouseX, Input.mouseY, 0.25f * mouseScale, 0.25f * mouseScale, 0, ColorF.WHITE);
	}
	
}
