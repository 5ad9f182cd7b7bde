/*
 * Keeps a virtual pet's saved state: hunger and happiness clamped to 0..6, hygiene and health
 * flags, inventory arrays, contacts, ancestry, and skin and washable looks that are merged into
 * the shown character. catchUp replays elapsed wall-clock time in 15-second steps through four
 * Cycle timers. Each timer adds time to its own slot in cycleTimes and runs its action once per
 * full period. Eating changes the stats and then leaves by throwing DisplayableChangedException
 * with the scene to show. erase clears the save, and newborn starts a pet and its timers.
 */
package mini.pet;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;
import java.util.function.BooleanSupplier;

import mini.pet.displayable.DisplayableChangedException;
import mini.pet.props.CharacterProperties;
import mini.pet.props.FoodProperties;
import mini.pet.scene.Scene;

import owg.util.Calc;
import owg.util.opengl.TextureLib;

import world.graveyard.Graveyard;
import world.graveyard.Killable;

public class Status implements Serializable {

	/**
	 * Wall-clock millis up to which the cycles have been replayed; catchUp moves it in whole
	 * 15-second steps.
	 */
	private long lastUpdate;

	private static final long serialVersionUID = -2218352076406257356L;

	private static final long
			MINUTE = 60_000,
			HOUR = MINUTE * 60;

	//must be <= 6
	private byte hunger, happiness;

	/**
	 * The slot index is passed in rather than stored, so Cycle objects can be rebuilt after
	 * deserialization while the saved times stay where they are.
	 */
	private class Cycle {
		private final long max;
		private final Runnable onMax;
		private final BooleanSupplier canStep;

		Cycle(long max, Runnable onMax) {
			this(max, onMax, null);
		}

		Cycle(long max, Runnable onMax, BooleanSupplier canStep) {
			this.max = max;
			this.onMax = onMax;
			this.canStep = canStep;
		}

		/**
		 * Fires onMax once for each whole max accumulated and keeps the leftover; with 15-second
		 * steps and periods of at least 14 minutes, that is at most once per step. When canStep
		 * says no, the slot is zeroed, so a gated cycle restarts its full period each time it
		 * reopens.
		 */
		public void step(int timeIndex, long stepTime) {
			if (canStep == null || canStep.getAsBoolean()) {
				cycleTimes[timeIndex] += stepTime;
				while (cycleTimes[timeIndex] >= max) {
					onMax.run();
					cycleTimes[timeIndex] -= max;
				}
			} else {
				cycleTimes[timeIndex] = 0;
			}
		}
	}

/**
 * Transient because lambdas capture this instance; a deserialized Status gets a fresh array in
 * readObject, while cycleTimes is saved and indexed to match it.
 */
private transient Cycle[] cycles = makeCycles();

/**
 * Slot order: 0 is hunger every 9 hours, 1 is happiness every 3 hours, 2 is the poop urge every 15
 * minutes, and 3 is the poop itself, counted only while needsToPoop holds.
 */
private Cycle[] makeCycles() {
	return new Cycle[] {
			new Cycle(HOUR * 9, () -> {
				// A period ending with hunger already at 0 escalates one level: sick, then dying,
				// then a grave and dead; setHunger below clamps the decrement at 0.
				if (hunger <= 0) {
					if (!this.sick) sick = true;
					else if (!this.dying) dying = true;
					else if (!this.dead) {
						Graveyard.addGrave(this.name, Killable.VIRTUAL_PET, "Sorry for killing you :-(");
						dead = true;
						updateCharacter();
					}
				}

				setHunger((byte) (hunger - 1));

			}),
			new Cycle(HOUR * 3, () -> setHappiness((byte) (happiness - 1))),
			new Cycle(MINUTE * 15, () -> needsToPoop = true),
			new Cycle(MINUTE * 14, () -> {
				needsToPoop = false;
				// The poop count caps at 45, and later poops set wallpaperDirty instead; above 35,
				// each poop marks the pet dirty.
				if (this.poops < 45) this.poops++;
				else
					wallpaperDirty = true;
				if (this.poops > 35) {
					dirty = true;
					updateCharacter();
				}
			}, () -> this.needsToPoop)
	};
}

	/**
	 * Field initializers do not run on deserialization, so without this line cycles would stay
	 * null and catchUp would throw NullPointerException.
	 */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		cycles = makeCycles();
	}

	/**
	 * Instance initializers run in textual order, so cycles already exists here and gives one slot
	 * per Cycle.
	 */
	private long[] cycleTimes = new long[cycles.length];

	/**
	 * Example: 40 seconds since lastUpdate gives two steps of all cycles and moves lastUpdate by
	 * 30 seconds, so 10 seconds carry over to the next call. With no name set, elapsed time is
	 * dropped by jumping to now.
	 */
	public void catchUp() {
		long limit = 15_000, current = System.currentTimeMillis();
		if (name != null) {
			while (current - lastUpdate >= limit) {
				for (int i = 0; i < cycles.length; i++)
					cycles[i].step(i, limit);
				lastUpdate += limit;
			}
		} else {
			lastUpdate = current;
		}
	}

	public void printTimes() {
		System.out.println(Arrays.toString(cycleTimes));
	}

	private static final byte STAT_MAX = 6;

	public Character character = new Character(), leftParent = new Character(), rightParent = new Character();

	public int money, age, selectedWallpaper;

	public static final String
			FAKE_GAMER_MODE = "fakgammod",
			BABY_MONITOR = "babmon",
			SHOWED_SETTINGS_NOTICE = "settings notice";

	private HashSet<String> keySet = new HashSet<>();

	public boolean
			addKey(String key) {
				return keySet.add(key);
			}

	public boolean
			removeKey(String key) {
		return keySet.remove(key);
	}

	public boolean
			hasKey(String key) {
		return keySet.contains(key);
	}

	public boolean
			needsToPoop,
			dirty,
			wallpaperDirty,
			bigTheft = false;

	public byte
			poops;

	public boolean
			sick, dying, dead;

	public int
			toileted = 0;

	public String
			name;

	public boolean
			characterGenerated;

	private String
			skinPrimaryColor, skinSecondaryColor;

	private String
			washablePrimaryColor = null, washableSecondaryColor = null; //null means "use appropriate skinColor"

	private HashMap<String, Contact> contacts = new HashMap<>();

	/**
	 * A miss creates and stores an empty Contact, so even a lookup adds an entry.
	 */
	public Contact
			getContact(String name) {
				Contact c = contacts.get(name);
				if (c == null) {
					c = new Contact();
					contacts.put(name, c);
				}
				return c;
			}

	/**
	 * Sorted, so the order is stable despite HashMap iteration.
	 */
	public String[] getBoneableContacts() {
		LinkedList<String> temp = new LinkedList<>();
		contacts.forEach((s, c)-> {
			if (c.canBone()) {
				temp.add(s);
			}
		});

		String[] out = temp.toArray(new String[0]);
		Arrays.sort(out);
		return out;
	}

	private Pet.Outline
			skinOutline, washableOutline = null;

	/**
	 * True while any washable override is set; wash clears them all.
	 */
	public boolean colorChanged() {
		return !(washablePrimaryColor == null && washableSecondaryColor == null && washableOutline == null);
	}

	class Couple implements Serializable {
		private static final long serialVersionUID = 4940558532635347190L;
		Character left, right;

		Couple(Character left, Character right) {
			this.left = left;
			this.right = right;
		}
	}
	Couple[] ancestors = new Couple[0];

	public int getAncestorsLength() {
		return ancestors.length;
	}

	public String[] items = new String[0], wallpapers = {"Peter 8"}, meals = new String[0], snacks = new String[0];

	public boolean canMedicate() {
		return sick || dying;
	}

	public CharacterProperties getBodyType() {
		return Pet.instance(Pet.class).characters.get(character.body);
	}

	public void meal(String mealName, Runnable onEnd) {
		CharacterProperties bodyType = getBodyType();
		eat(mealName, Pet.instance(Pet.class).meals.get(mealName), contains(bodyType.favoriteFoods, mealName), contains(bodyType.hatedFoods, mealName), onEnd);
	}

	public void snack(String snackName, Runnable onEnd) {
		CharacterProperties bodyType = getBodyType();
		eat(snackName, Pet.instance(Pet.class).snacks.get(snackName), contains(bodyType.favoriteFoods, snackName), contains(bodyType.hatedFoods, snackName), onEnd);
	}

	public byte getHunger() {
		return hunger;
	}

	public byte getHappiness() {
		return happiness;
	}

	/**
	 * Clamps to 0..STAT_MAX; for example, 8 becomes 6 and -1 becomes 0.
	 */
	private static byte statBounds(byte bind) {
		return (byte)Math.max(0, Math.min(STAT_MAX, bind));
	}

	public void setHunger(byte h) {
		this.hunger = statBounds(h);
	}

	public void setHappiness(byte h) {
		this.happiness = statBounds(h);
	}

	/**
	 * Love doubles and hate negates each increment; a hungerIncrement of 2 adds 4 for a loved food
	 * and subtracts 2 for a hated one, before clamping.
	 */
	private void eat(String name, FoodProperties properties, boolean love, boolean hate, Runnable onEnd) {
		setHunger((byte) (hunger + properties.hungerIncrement * (love ? 2 : 1) * (hate ? -1 : 1)));
		setHappiness((byte) (happiness + properties.happinessIncrement * (love ? 2 : 1) * (hate ? -1 : 1)));

		Pet p = Pet.instance(Pet.class);
		Scene s = love ?
				p.scenes.get("love eat") :
				hate ?
						p.scenes.get("dislike eat") :
						p.scenes.get("eat");

		s.canSkip = true;
		s.replaceProp(1, new SpriteProp(TextureLib.tex(name)));
		String pC = properties.getPrimaryColor(), sC = properties.getSecondaryColor();
		// A change is staged only when the food sets a value that differs from what the character
		// shows now.
		if ((pC != null && !this.character.primaryColor.equals(pC)) ||
				(sC != null && !this.character.secondaryColor.equals(sC)) ||
				(properties.outlineChange != null && this.character.outline != properties.outlineChange)) {

			// The eating scene's onEnd throws to switch to this scene, whose fresh queue holds
			// only this meal's washable change and whose onEnd is the caller's.
			Scene colorizeEat = p.scenes.get("colorize eat");
			colorizeEat.runnableQueue = new LinkedList<>();
			colorizeEat.runnableQueue.add(() -> {
				if (pC != null) this.setPrimaryWashable(pC);
				if (sC != null) this.setSecondaryWashable(sC);
				if (properties.outlineChange != null) this.setWashableOutline(properties.outlineChange);
			});

			colorizeEat.onEnd = onEnd;
			s.onEnd = () -> {
				throw new DisplayableChangedException(colorizeEat);
			};
			throw new DisplayableChangedException(s);
		} else {
			s.onEnd = onEnd;
			throw new DisplayableChangedException(s);
		}
	}

	public static boolean contains(String[] source, String check) {
		for (int i = 0; i < source.length; i++)
			if (source[i].equals(check)) return true;
		return false;
	}

	private static String[] append(String[] source, String append) {
		String[] dest = new String[source.length + 1];
		System.arraycopy(source, 0, dest, 0, source.length);
		dest[source.length] = append;
		return dest;
	}

	/**
	 * Selects the field by identity, so source must be the current meals, snacks, items or
	 * wallpapers array itself; any other array, even an equal copy, throws.
	 */
	public String[] appendString(String[] source, String append) {
		String[] result = append(source, append);
		if (source == meals) meals = result;
		else if (source == snacks) snacks = result;
		else if (source == items) items = result;
		else if (source == wallpapers) wallpapers = result;
		else throw new RuntimeException("idiot");
		return result;
	}

	/**
	 * Removes only the first match, so {"A","B","A"} minus "A" gives {"B","A"}; with no match the
	 * same array is returned. Callers store the result themselves.
	 */
	public static String[] removeFirst(String[] source, String remove) {
		for (int i = 0; i < source.length; i++) {
			if (source[i].equals(remove)) {
				String[] result = new String[source.length - 1];
				System.arraycopy(source, 0, result, 0, i);
				if (i < source.length - 1)
					System.arraycopy(source, i + 1, result, i, result.length - i);
				return result;
			}
		}
		return source;
	}

	/**
	 * The key set is rebuilt only when first is true. Sick, dying, poops, age and contacts are not
	 * touched here; newborn resets them.
	 */
	public void erase(boolean first) {
		dead = false;

		toileted = 0;
		wallpaperDirty = false;

		character.setTo(new Character());
		leftParent.setTo(new Character());
		rightParent.setTo(new Character());

		if (first) {
			keySet = new HashSet<>();
			keySet.add(BABY_MONITOR);
			keySet.add("Mundenmark");
		}

		bigTheft = false;
		money = 0;
		ancestors = new Couple[0];

		items = new String[0];
		meals = new String[5];
		for (int i = 0; i < 5; i++)
			meals[i] = "Tofu";
		snacks = new String[2];
		for (int i = 0; i < 2; i++)
			snacks[i] = "Ice Cream";
		wallpapers = new String[]{"Friendly Metal"};
		selectedWallpaper = 0;

		characterGenerated = false;
		name = null;

		hunger = 0;
		happiness = 0;
	}

	public void newborn() {
		Set<String> characterSet = Pet.instance(Pet.class).characters.keySet();
		String[] names = characterSet.toArray(new String[0]);
		newborn(Character.makeExact(names[(int)Calc.random(names.length)]));
	}

	/**
	 * A newborn starts sick, with all timers at zero from now. The skin look is copied from c and
	 * the overrides are cleared.
	 */
	public void newborn(Character c) {
		character.setTo(c);
		character.isActive = true;
		contacts.clear();

		age = 0;

		needsToPoop = false;
		dirty = false;
		poops = 0;

		lastUpdate = System.currentTimeMillis();

		characterGenerated = true;
		name = null;

		sick = true;
		dying = false;
		dead = false;

		for (int i = 0; i < cycleTimes.length; i++)
			cycleTimes[i] = 0;

		skinPrimaryColor = c.primaryColor;
		skinSecondaryColor = c.secondaryColor;
		skinOutline = c.outline;
		washablePrimaryColor = null;
		washableSecondaryColor = null;
		washableOutline = null;
	}

	public void dirty() {
		dirty = true;
		updateCharacter();
	}

	public void setWashableOutline(Pet.Outline outline) {
		washableOutline = outline;
		updateCharacter();
	}

	public void setPrimaryWashable(String primary) {
		washablePrimaryColor = primary;
		updateCharacter();
	}

	public void setSecondaryWashable(String secondary) {
		washableSecondaryColor = secondary;
		updateCharacter();
	}

	public void wash() {
		dirty = false;
		washableOutline = null;
		washablePrimaryColor = null;
		washableSecondaryColor = null;
		updateCharacter();
	}

	public void addAncestors(Character left, Character right) {
		leftParent.setTo(left);
		leftParent.isActive = true;

		rightParent.setTo(right);
		rightParent.isActive = true;

		Couple[] temp = new Couple[ancestors.length + 1];
		System.arraycopy(ancestors, 0, temp, 0, ancestors.length);
		temp[ancestors.length] = new Couple(left, right);
		ancestors = temp;
	}

	public Character getParentLeft() {
		return leftParent;
	}

	public Character getParentRight() {
		return rightParent;
	}

	/**
	 * Each of the seven traits is drawn independently. With ancestors, the pool is {self, extra,
	 * last left, last right, extra, extra}, so extra supplies a trait half the time and each other
	 * entry one sixth of the time.
	 */
	public Character makeChild(Character extra) { //extra is right parent, you are left parent
		Character[] genePool = new Character[(ancestors.length > 0 ? 3 : 1) * 2];
		genePool[0] = character;
		genePool[1] = extra;
		if (ancestors.length > 0) {
			Couple c = ancestors[ancestors.length - 1];
			genePool[2] = c.left;
			genePool[3] = c.right;
			for (int i = 0; i < 2; i++)
				genePool[4 + i] = extra;
		}

		return new Character(
				genePool[(int)Calc.random(genePool.length)].body,
				genePool[(int)Calc.random(genePool.length)].eyes,
				genePool[(int)Calc.random(genePool.length)].hat,
				genePool[(int)Calc.random(genePool.length)].deco,
				genePool[(int)Calc.random(genePool.length)].primaryColor,
				genePool[(int)Calc.random(genePool.length)].secondaryColor,
				genePool[(int)Calc.random(genePool.length)].outline
		);
	}

	public Pet.Outline getHomeOutline() {
		return washableOutline == null ? skinOutline : washableOutline;
	}

	/**
	 * Each non-null washable value overrides its skin value, and a dead pet is never drawn dirty.
	 */
	private void updateCharacter() {
		character.primaryColor = washablePrimaryColor == null ? skinPrimaryColor : washablePrimaryColor;
		character.secondaryColor = washableSecondaryColor == null ? skinSecondaryColor : washableSecondaryColor;
		character.outline = getHomeOutline();
		character.dirty = !dead && dirty;
	}
}
