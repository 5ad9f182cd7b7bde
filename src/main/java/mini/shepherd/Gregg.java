/*
 * Gregg is a fixed creature at terrain height that the player throws items to; poop items are
 * eaten and any other item is thrown back toward the player with a complaint. Eating plays the eat
 * animation, counts the feeding and arms alarm 1, which sprays crunch particles in five bursts 28
 * steps apart and then returns to rest. Each step advances the armature animation and eases a
 * squash factor back to 1 after a hit. The dialogue in interact depends on the feed count and on
 * whether SLAY_YOUR_DOGGS is completed, and getProgress reports the count for GREGG_FED_TURDS.
 */
package mini.shepherd;

import audio.Audio;
import audio.Clip;

import bogus.core.BogusCore;

import fenlanix.deprecated.Entity;
import fenlanix.deprecated.Sound;
import fenlanix.deprecated.Sprite;

import owg.util.Calc;
import owg.util.euclidian.Compass;
import owg.util.euclidian.V2D;
import owg.util.euclidian.V3D;
import owg.util.opengl.Armature;
import owg.util.opengl.ColorF;
import owg.util.opengl.ObjModel;

import world.Global;

public class Gregg extends Entity implements Selectable, Targetable, Progressable {
	/**
	 * Terrain height at the spawn point, fixed because Gregg never moves; also used as the height
	 * at which crunch particles die.
	 */
	private final double z;
	private final ColorF color = new ColorF("#BB58FF");
	private final Sprite poop = new Sprite("poopemoji");

	private final Armature armature;
	private final ObjModel model;

	/**
	 * The current clip is swapped only through set(), which resets it first.
	 */
	private final Animation rest = new Animation(0, 18), eat = new Animation(19, 26);
	private Animation animation = rest;

	private ColorF crunchColor;
	/**
	 * fed counts poops eaten over the whole game; crunch counts the particle bursts left in the
	 * current bite.
	 */
	private int fed = 0, crunch = 0;

	/**
	 * Squash factor, 1 at rest: render scales width by 2 - hitSize and height by hitSize, so the
	 * 0.8 set on a hit gives a model 1.2 wide and 0.8 tall.
	 */
	private float hitSize = 1;

	public Gregg(double x, double y) {
		super(x, y, 2);
		z = Shepherd.me.getZ((float) x, (float) y);

		armature = Armature.get(Global.contentRelative("gregg.bvh"));
		model = ObjModel.get(BogusCore.egl, Global.contentRelative("gregg.obj"), armature, null);

		// Poses the model at frame 0 so it has valid geometry before the first step runs.
		armature.computeFrame(0, 1, false);
		model.updateToArmature();
	}

	public void alarmEvent(int alarmNumber) {
		switch (alarmNumber) {
		case 0:
			set(rest);
			break;
		case 1:
			// Bursts appear 20 units out at about a quarter turn from Gregg's angle, jittered, 100
			// units above him, and fall until they reach his z.
			double dir = this.angle + 1.57;
			double s = 20;
			for (int j = 0; j < 8; j++) {
				new Particle(this.x + Calc.dirX(s, dir) + Calc.rangedRandom(2), this.y + Calc.dirY(s, dir) + Calc.rangedRandom(2), this.z + 100 + Calc.rangedRandom(5), crunchColor, z);
			}

			crunch--;
			// With crunch starting at 5 this runs five bursts: after each one crunch drops 4, 3,
			// 2, 1, 0, and only the last switches back to rest.
			if (crunch > 0) alarm[1] = 28;
			else set(rest);
			break;
		}
	}

	public void set(Animation animation) {
		// Resetting before assigning means setting the clip that is already playing restarts it.
		animation.reset();
		this.animation = animation;
	}

	public void selectionLook() {
		// Eight small poops on a circle of radius 160 at 45-degree steps, each spun by the
		// shepherd angle, plus a larger bobbing one at the centre; the performed badge appears
		// once fed reaches 25.
		for (int i = 0; i < 8; i++) {
			double dir = i * Math.PI / 4.0;
			poop.render(0, Calc.dirX(160, dir), Calc.dirY(160, dir), .25f, .25f, (float) i + (float) Shepherd.me.angle, ColorF.WHITE);
		}
		poop.render(0.0, 0, Calc.fastSin((float) Shepherd.me.angle + 4) * 10, .7f, .7f, 0, ColorF.WHITE);
		if (fed >= 25) Shepherd.me.performed.render(0.0, -120, -80, 1f, 1f, 0, ColorF.WHITE);
	}
	public void step() {
		float spd = 0.3f;
		// The idle clip plays slower than eating, with a small random jitter in speed.
		if (animation == rest) spd = 0.2f + (float) Calc.random(.075);
		animation.advance(spd);
		armature.computeFrame((int)animation.frame, .3f, false);
		model.updateToArmature();

		// Eases the squash from a hit back toward 1.
		hitSize = Calc.approachDiv(hitSize, 1, 6);

		alarmStep();
		Shepherd.me.pushAll(this, 40);
	}

	public void endStep() {
		Shepherd.me.shadow(x, y, z, 1f, 1f, angle);
	}

	public void render() {
		this.renderSelection();
		BogusCore.egl.modelviewMatrix().push();
		BogusCore.egl.modelviewMatrix().translated(this.x, this.y, this.z);
		float s = 19;
		BogusCore.egl.modelviewMatrix().scalef(s * (2 - hitSize), s, s * hitSize);
		BogusCore.egl.modelviewMatrix().rotatef(7, 0, 0, -1);
		model.render();
		BogusCore.egl.modelviewMatrix().pop();
	}

	public void sound(String sfx) {
		Clip c = Audio.getClip(sfx);
		// Places the clip at Gregg's position before the sound plays.
		c.setPosition(new double[] { x, y, z }, 1.0);
		Sound.playPitched(sfx);
	}

	// Targetable
	public boolean isTargetable() {
		return true;
	}
	public void receiveItem(Item item) {
		// Any delivered item assigns FEED_GREGG and squashes Gregg, whether it is eaten or not.
		Shepherd.me.player.assignMission(Mission.FEED_GREGG);

		hitSize = .8f;
		ItemType itemType = item.getType();
		// Only the four poop types are eaten.
		if (itemType == ItemType.ORANGEPOOP || itemType == ItemType.BLUEPOOP || itemType == ItemType.PINKPOOP || itemType == ItemType.GREENPOOP) {
			alarm[1] = 1;
			crunch = 5;
			crunchColor = item.getTitleColor();
			sound("eat");
			fed++;
			// Testing == 25 pays the reward once; later feedings still count but pay nothing more.
			if (fed == 25) {
				Shepherd.me.player.score(15);
				Shepherd.me.player.bonus(10, 240);
			}
			set(eat);
			// Shows the dialogue for the updated count; no hand is involved.
			interact(null);
		} else {
			V3D pos = this.getAdjustedPosition();
			Item dropped = itemType.instantiate(pos.x(), pos.y(), pos.z());
			// Calc.dir gives radians and setDirSpeed takes degrees, so the result is multiplied by
			// 180/π; the item is thrown at speed 20 toward the player.
			dropped.setDirSpeed(Calc.dir(x, y, Shepherd.me.player.x, Shepherd.me.player.y) * 57.295780181884766, 20);
			dropped.zspeed = Calc.random(3);
			Shepherd.me.player.message(null, this, "Yuck! Bogus, you know I can't eat that junk! Come on man, give me the turds!");
		}
	}

	// Interactable
	public V3D getPosition() {
		return new V3D(x, y, z);
	}
	public V2D getSize() {
		return new V2D(60, 160);
	}
	public Compass getOrigin() {
		return Compass.SOUTH;
	}
	public String getTitle() {
		return "Gregg\n\"The Hungry\"";
	}
	public ColorF getTitleColor() {
		return color;
	}
	public Interaction interactionStyle() {
		return Interaction.SPEAK;
	}
	public void interact(Player.Hand hand) {

		// The dialogue depends on how many turds were fed and whether the flock has been slain

		Shepherd.me.player.assignMissionWithDelay(Mission.FEED_GREGG, 200);

		boolean slain = Mission.SLAY_YOUR_DOGGS.completed();
		String msg = !slain ? "Thank you for feeding me all of those poops! You're a great shepherd!" : "Wow Bogus, thank you for feeding me all of those poops! You're a great shepherd! I can't wait to be hungry tomorrow!";
		// fed 0 greets, fed 1 asks for 24 more, 2 to 24 name the remainder (fed 10 gives "15
		// more"), and 25 or more keep the thank-you set above.
		if (fed == 0) {
			msg = !slain ? "Hey Bogus! How's the flock today? Listen, if you have any extra turds laying around I would love to have some! Thanks, pal!" : "Hey Bogus, where's the flock?! How the heck am I gonna get my daily dose of dookie?";
		} else {
			if (fed == 1) {
				msg = !slain ? "Yum! Thanks for the poop! Could you feed me 24 more? I sure am hungry!" : "Yum, that turd sure was tremendous! Is there any chance I could get 24 more?";
			} else if (fed < 25) {
				msg = !slain ? "Say Bogus, thanks for the turds! I need " + (25 - fed) + " more to be completely poop-quenched!" : "Say Bogus, thanks for the turds! That's awful nice of you, especially since poop is of such scarcity these days! I need " + (25 - fed) + " more to be completely poop-quenched!";
			}
		}
		Shepherd.me.player.message(hand, this, msg);
	}

	public int getProgress(Progress p) {
		// Every other progress kind reads as 0.
		if (p == Progress.GREGG_FED_TURDS) {
			return fed;
		}
		return 0;
	}
}
