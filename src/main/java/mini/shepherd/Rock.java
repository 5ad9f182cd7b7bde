/*
 * A rock entity that wants one randomly picked color and builds all its dialogue lines once at
 * construction. Giving it a non-weapon item paints it with the item's color and then makes it
 * speak. Giving it a weapon spawns a weapon item flying back toward the player. Which line it
 * speaks depends on whether its current color matches the wanted one and whether the dogg-slaying
 * mission is complete. It counts toward ROCK_PAINTED_FAVORITE only while its color matches.
 */
package mini.shepherd;

import audio.Audio;
import audio.Clip;

import bogus.core.BogusCore;

import fenlanix.deprecated.Entity;

import java.util.ArrayList;

import owg.util.Calc;
import owg.util.euclidian.Compass;
import owg.util.euclidian.V2D;
import owg.util.euclidian.V3D;
import owg.util.opengl.ColorF;
import owg.util.opengl.ObjModel;

public class Rock extends Entity implements Selectable, Targetable, Progressable {
	private final double z;
	/**
	 * Uniform in [1, 2). It drives the model scale (14x), the push radius (25x), the selection
	 * size and the particle spread.
	 */
	private final float scale;
	private final String name;
	private final ObjModel model;
	/**
	 * Latches true the first time the wanted color is applied, so the bonus and score are granted
	 * once even if the rock is repainted.
	 */
	private boolean colored = false;
	/**
	 * Set by interact; the selection marker shows the wanted-color hint only after the rock has
	 * spoken and before it is colored.
	 */
	private boolean spoken = false;
	
	private String message;
	private String whenColoredMessage;
	private String whenSworded;
	private String whenMurdered;
	private String whenColoredMurdered;
	
	/**
	 * Compared by reference with ==, so a painted color matches only if it is the same ColorF
	 * instance as one of these constants.
	 */
	private final ColorF desired = Calc.choose(Shepherd.BLUE, Shepherd.ORANGE, Shepherd.PINK);
	private ColorF color = ColorF.GRAY;
	
	/**
	 * Optional hook run at the start of every interact, including the one triggered by painting.
	 */
	private Runnable runnable;
	public void setRunnable(Runnable r) { runnable = r; }
	
	public Rock(double X, double Y, String NAME) {
		super(X, Y);
		z = Shepherd.me.getZ((float)X, (float)Y);
		name = NAME;
		angle = (float)Calc.random(2 * Math.PI);
		scale = 1 + (float)Math.random();
		model = Calc.choose(Shepherd.me.ROCK1, Shepherd.me.ROCK2);
		
		String greeting = Calc.choose("Hey! ", "Hey Bogus! ", "Hi Bogus! ", "What's up, Bogus? ", "");
		String mundane = Calc.choose(
			new StringBuilder().append("I'm feeling ").append(Calc.choose("good", "decent", "OK+", "OK-")).append(Calc.choose(" ", " about ")).append("today").append(Calc.choose(".", "!")).toString(),
			new StringBuilder().append("The ").append(Calc.choose("sky", "fruit")).append(" looks ").append(Calc.choose("ripe", "good", "nice", "awesome")).append(" today!").toString(),
			new StringBuilder().append("I'm happy I'm a rock and not a ").append(Calc.choose("shepherd", "drummer", "dassdogg")).append("! They have it so ").append(Calc.choose("hard", "tough")).append(Calc.choose(".", "!")).toString()
		);
		// getDesired works here because field initializers, including desired, run before the
		// constructor body.
		String request =new StringBuilder().append(Calc.choose("Could", "Would", "Will", "Won't", "Can")).append(" you").append(Calc.choose(" ", " please ")).append(Calc.choose("make", "paint", "dye")).append(" me ").append(getDesired()).append(Calc.choose("?", "!", "?!")).toString();
		
		message = new StringBuilder().append(greeting).append(mundane).append(" ").append(request).toString();
		whenColoredMessage = new StringBuilder().append(Calc.choose("Thanks", "Thank you")).append(Calc.choose(" ", " so much ")).append("for ").append(Calc.choose("coloring", "painting", "dyeing")).append(" me").append(Calc.choose(" " + getDesired(), "")).append(Calc.choose(".", "!")).toString();
		whenSworded = new StringBuilder().append(Calc.choose("Ouch", "Yowch", "Ooch", "Eek")).append("! ").append(Calc.choose("Please be", "Be")).append(" careful with that ").append(Calc.choose("dang ", "damn ", "darn ", "")).append(Calc.choose("sword", "thing")).toString();
		whenMurdered = new StringBuilder().append(Calc.choose("Oh come on, ", "What the hell, ", "")).append("Bogus! ").append(Calc.choose("You killed the whole flock!", "Where'd the flock go?!")).append(Calc.choose(" Not again! ", " ")).append(Calc.choose("Paint", "Dye", "Make", "Color")).append(" me ").append(getDesired()).append(", ").append(Calc.choose("asshole", "murderer")).append("!").toString();
		whenColoredMurdered = new StringBuilder().append(Calc.choose("Say, thanks", "Thanks")).append(" for ").append(Calc.choose("making", "painting", "dyeing", "coloring")).append(" me ").append(getDesired()).append(", ").append(Calc.choose("you ", "")).append(Calc.choose("asshole", "murderer", "murderous asshole")).append("!").toString();
	}
	
	/**
	 * Replaces only the normal and thanked lines; the murdered variants keep their generated text.
	 * String.valueOf turns a null argument into "null".
	 */
	public void reassignMessage(String M) {
		message = new StringBuilder(String.valueOf(M)).append(" Also make me ").append(getDesired()).append(", please!").toString();
		whenColoredMessage = new StringBuilder("Thanks for making me ").append(getDesired()).append("! ").append(M).toString();
	}
	
	public String getDesired() {
		// Anything that is not BLUE or ORANGE reports "pink".
		if (desired == Shepherd.BLUE) return "blue";
		else if (desired == Shepherd.ORANGE) return "orange";
		else return "pink";
	}
	
	@Override
	public void step() {
		// Pushes nearby entities within 25 * scale, e.g. 37.5 for scale 1.5.
		Shepherd.me.pushAll(this, 25 * scale);
	}
	
	@Override
	public void endStep() {
		Shepherd.me.shadow(x, y, z, scale, scale, 0);
	}
	
	@Override
	public void selectionLook() {
		// Replaces the default starburst with five rock frames orbiting on cosine offsets of the
		// shared angle. Below them it shows the performed sprite once colored, or, after speaking,
		// a bobbing color sprite drawn as an offset shadow and then tinted with the wanted color.
		float a = (float)Shepherd.me.angle;
		Shepherd.me.rock.render(1, 0, 0, 1.2f * scale, 1.2f * scale, (float)Shepherd.me.angle, ColorF.WHITE);
		Shepherd.me.rock.render(0, 0, 0, 0.7f * scale, 0.7f * scale, (float)Shepherd.me.angle, ColorF.WHITE);
		Shepherd.me.rock.render(0, Calc.fastCos(a) * 3, Calc.fastCos(a + 0.1f) * 3, 0.8f * scale, 0.8f * scale, a + 0.2f, ColorF.WHITE);
		Shepherd.me.rock.render(0, Calc.fastCos(a + 0.4f) * 10, Calc.fastCos(a + 0.5f) * 10, 0.9f * scale, 0.9f * scale, a + 0.5f, ColorF.WHITE);
		Shepherd.me.rock.render(0, Calc.fastCos(a + 0.8f) * 17, Calc.fastCos(a + 0.9f) * 17, scale, scale, a + 0.9f, ColorF.WHITE);
		
		if (colored) Shepherd.me.performed.render(0, -100, -10, 1, 1, 0, ColorF.WHITE);
		else if (spoken) {
			Shepherd.me.color.render(0, -97, -7 + Calc.fastSin((float)Shepherd.me.angle * 2) * 6, 1, 1, 0, Shepherd.TEXT_SHADOW);
			Shepherd.me.color.render(0, -100, -10 + Calc.fastSin((float)Shepherd.me.angle * 2 + 0.4f) * 6.5, 1, 1, 0, desired);
		}
	}
	
	@Override
	public void render() {
		// Draws first; it does nothing unless this rock is the current selection, and it restores
		// depth testing and face culling.
		renderSelection();
		BogusCore.egl.modelviewMatrix().push();
		BogusCore.egl.modelviewMatrix().translated(x, y, z);
		BogusCore.egl.modelviewMatrix().scalef(14 * scale, 14 * scale, 14 * scale);
		BogusCore.egl.modelviewMatrix().rotatef(angle, 0, 0, -1);
		// Tints the model with the current color, which stays gray until painted.
		Shepherd.colorize(model, color);
		model.render();
		BogusCore.egl.modelviewMatrix().pop();
	}
	
	@Override
	public boolean isTargetable() { return true; }
	
	@Override
	public void receiveItem(Item i) {
		Clip sound = null;
		// Any non-weapon item paints the rock with its title color. Ten particles are scattered
		// within ±20 * scale horizontally, 25 * scale above the base.
		if (i.getType() != ItemType.WEAPON) {
			sound = Audio.getClip("paint");
			color = i.getTitleColor();
			for (int n = 0; n < 10; ++n) new Particle(x + Calc.rangedRandom(20 * scale), y + Calc.rangedRandom(20 * scale), z + 25 * scale, color, z);
			// Scores only on the first match with the wanted color; painting a wrong color first
			// and the right one later still scores once.
			if (!colored && color == desired) {
				Shepherd.me.player.bonus(1, 150);
				Shepherd.me.player.score(1);
				colored = true;
			}
			// Passing a null hand makes the rock react as if spoken to: the hook runs, the mission
			// is assigned and a message is shown.
			interact(null);
		}
		else {
			sound = Audio.getClip("sword on rock");
			// A new weapon item is spawned at the rock's adjusted position, aimed from the rock
			// toward the player at speed 20 with a random upward speed of up to 3.
			V3D pos = getAdjustedPosition();
			Item item = i.getType().instantiate(pos.x(), pos.y(), pos.z());
			item.setDirSpeed(57.295780181884766 * Calc.dir(x, y, Shepherd.me.player.x, Shepherd.me.player.y), 20);
			item.zspeed = Calc.random(3);
			// The complaint ends in ", you murderer!" once the dogg-slaying mission is complete,
			// otherwise in "!".
			Shepherd.me.player.message(null, this, whenSworded + (Mission.SLAY_YOUR_DOGGS.completed() ? ", you murderer!" : "!"));
		}
		// Both branches assign sound, so it is set here; its pitch varies by up to ±1%.
		sound.setPosition(new double[]{x, y, z}, 1);
		sound.setSpeed(null, 1 + Calc.rangedRandom(0.01d));
		sound.play();
	}
	
	@Override public V3D getPosition() { return new V3D(x, y, z); }
	/**
	 * Used by getAdjustedPosition and the selection marker; e.g. scale 1.5 gives 75 by 45.
	 */
	@Override public V2D getSize() { return new V2D(50 * scale, 30 * scale); }
	@Override public Compass getOrigin() { return Compass.SOUTH; }
	@Override public String getTitle() { return name; }
	@Override public ColorF getTitleColor() { return color; }
	@Override public Interaction interactionStyle() { return Interaction.SPEAK; }
	
	@Override
	public void interact(Player.Hand hand) {
		if (runnable != null) runnable.run();
		Shepherd.me.player.assignMission(Mission.PAINT_THE_ROCKS);
		boolean slain = Mission.SLAY_YOUR_DOGGS.completed();
		// Checks color == desired rather than colored, so repainting a wrong color later brings
		// back the request lines. The four cases are: matched and slain, matched, unmatched and
		// slain, unmatched.
		Shepherd.me.player.message(hand, this, (color == desired) ? slain ? whenColoredMurdered : whenColoredMessage : slain ? whenMurdered : message);
		spoken = true;
	}
	
	public static String[] getUniqueNames(int n) {
		ArrayList<String> temp = new ArrayList<String>();
		while (temp.size() < n) {
			String temp2 = generateName();
			while (!Shepherd.isUnique(temp2, temp)) temp2 = generateName();
			temp.add(temp2);
		}
		return temp.toArray(new String[0]);
	}
	
	public static String generateName() {
		// Only the first form holds a newline, which makes renderSelection use the larger two-line
		// nametag.
		return (Math.random() > 0.5) ? new StringBuilder().append(firstName()).append(" \"The Rock\"\n").append(lastName()).toString() : new StringBuilder().append("Rocky ").append(firstName()).toString();
	}
	
	public static String firstName() {
		return Calc.choose("Dwayne", "Balboa", "Rocky", "Robert", "Halbert", "Jengis", "Brennan", "Cole", "Dylan", "Adonis", "Bennet");
	}
	
	public static String lastName() {
		return Calc.choose("Johnson", "Rose", "Dennisman", "Robertson", "Hennison", "Harrison", "Cohen", "Preston", "Pendleton");
	}
	
	@Override
	public int getProgress(Progress p) {
		// Returns 1 or 0, so Progress.evaluate counts matched rocks toward the goal of 20.
		if (p == Progress.ROCK_PAINTED_FAVORITE) return (color == desired) ? 1 : 0;
		else return 0;
	}
}
