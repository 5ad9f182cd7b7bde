/*
 * Runs the handheld pet device: a 3D model whose screen shows whichever Displayable (menu, scene,
 * mini-game or entry form) is current. Each step() reads the active Controller, forwards at most
 * one action to the current Displayable, then runs its logic. A Displayable switches screens by
 * throwing DisplayableChangedException, which step() catches before attaching the new one. Option
 * callbacks chain Scenes through their onEnd runnables and share the static menuStack for going
 * back. render() positions the model through diorama(), redraws the screen into an offscreen
 * framebuffer only when the Displayable asks for it, and maps that texture onto the device screen.
 */
package mini.pet;

import static bogus.core.BogusCore.egl;
import static mini.pet.displayable.menu.Menu.menuStack;

import audio.Audio;

import bogus.core.BogusCore;
import bogus.userInput.Input;

import fenlanix.GoodLightingUtil;
import fenlanix.deprecated.Sprite;

import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.function.Consumer;

import mini.breakout.Camera3D;
import mini.owg.MinEntity;
import mini.pet.controls.Controller;
import mini.pet.controls.FakeGamer;
import mini.pet.controls.Learn;
import mini.pet.controls.Rotary;
import mini.pet.displayable.Displayable;
import mini.pet.displayable.DisplayableChangedException;
import mini.pet.displayable.Shop;
import mini.pet.displayable.Unlock;
import mini.pet.displayable.Winnings;
import mini.pet.displayable.menu.Confirm;
import mini.pet.displayable.menu.Entry;
import mini.pet.displayable.menu.Menu;
import mini.pet.displayable.menu.Option;
import mini.pet.displayable.menu.ToggleOption;
import mini.pet.game.CopyCat;
import mini.pet.game.CopyCatPlus;
import mini.pet.game.Rotate;
import mini.pet.game.RotatePlus;
import mini.pet.props.CharacterProperties;
import mini.pet.props.CharacterQuirk;
import mini.pet.props.ItemProperties;
import mini.pet.props.LocationProperties;
import mini.pet.scene.Conversation;
import mini.pet.scene.DialogTest;
import mini.pet.scene.Prop;
import mini.pet.scene.PropRenderable;
import mini.pet.scene.Scene;
import mini.pet.scene.editor.WorkScene;

import owg.util.Calc;
import owg.util.editor2d.entity.Disposable;
import owg.util.euclidian.Compass;
import owg.util.euclidian.MatrixStack;
import owg.util.euclidian.V2D;
import owg.util.euclidian.V3D;
import owg.util.opengl.BlendMode;
import owg.util.opengl.ColorF;
import owg.util.opengl.FramebufferObject;
import owg.util.opengl.ObjModel;
import owg.util.opengl.ShaderProgram;
import owg.util.opengl.Tex;
import owg.util.opengl.TextureLib;

import world.Global;

public class Device extends MinEntity implements Disposable {

	/**
	 * Logical width and height of the device screen in pixels; displays draw in this 0..128 space,
	 * and the transforms in displayableToFBO and render scale it to the framebuffer and the model.
	 */
	public static final int DISPLAY_SIZE = 128;

	/**
	 * Offscreen target that holds the last drawn screen image; renderToFbo reuses it unchanged
	 * while the Displayable reports no visual change.
	 */
	private FramebufferObject fbo = new FramebufferObject(BogusCore.egl, DISPLAY_SIZE, DISPLAY_SIZE, false, false);

	/**
	 * Screen currently receiving input and logic; step() replaces it with the result of
	 * DisplayableChangedException.attach().
	 */
	private Displayable displayable;

	private final Pet p = Pet.instance(Pet.class);
	private final Status status = p.status;

	/**
	 * Gates the idle screen's music and fart sound; the other sounds in this class do not check
	 * it.
	 */
	public boolean canPlayAudio = true;

	/**
	 * Scene file played from a town's last menu slot; ALT_GOOFY replaces it when the location's
	 * altQuirk picks the alternative for this pet.
	 */
	private static final String GOOFY = "goofy.scn";
	static final String ALT_GOOFY = "alt.scn";

	/**
	 * Key names used with status.addKey/hasKey to record unlocks and completed objectives.
	 */
	public static final String FOOD_DYE = "food dye";
	public static final String FAVE_TOY = "fave toy";
	public static final String GEM_WORLD = "gem world";
	public static final String GEM_HELL = "gem hell";
	public static final String FIND_ME = "Find Mutant";
	public static final String FIND_MUTANT = "find mutant completed";
	public static final String BONING_DOWN = "boning down";
	public static final String GEN_THREE = "gen three";
	public static final String FAMILY_PICNIC = "family picnic";
	public static final String HEMMALAND = "hemmaland";

	/**
	 * Shows up to five poop props in slots 1 to 5 of the scene, one per status.poops; e.g. poops =
	 * 2 fills slots 1 and 2 and clears slots 3 to 5, and any count above 5 still shows five.
	 */
	private Scene enableSceneShit(Status status, Scene scene) {
		PropRenderable s = makeShitProp();
		for (int i = 0; i < 5; i++)
			scene.replaceProp(i + 1, status.poops > i ? s : null);
		return scene;
	}

	/**
	 * Egg scene that loops until 240 logic ticks have passed, then hands over to the "egg hatch"
	 * scene, which in turn leads to the name entry form.
	 */
	public Scene hatch = new Scene(p.scenes.get("egg roll")) {

		private static final long serialVersionUID = -869L;

		int timer = 0;

		@Override
		public void reset() {
			// Clearing the timer on reset lets the egg run its full 240 ticks each time the scene
			// is shown again, e.g. after a second breeding.
			super.reset();
			timer = 0;
		}

		public void logic() {
			super.logic();
			if (++timer >= 240) {
				Scene next = p.scenes.get("egg hatch");
				// nameEntry is read when the hatch scene ends, not when this lambda is created, so
				// it is filled in by the constructor in time.
				next.onEnd = () -> {
					throw new DisplayableChangedException(nameEntry);
				};
				throw new DisplayableChangedException(next);
			}
		}

	};

	public Displayable mainMenu;
	public Displayable idle;

	/**
	 * Looping music sets; the idle screen switches to MUSIC_DEAD only while the death scene is the
	 * desired one.
	 */
	private static final String[] MUSIC_MAIN = new String[] { "pet ambience.ogg", "my virtual pet.ogg" };
	private static final String[] MUSIC_DEAD = new String[] { "my virtual pet died.ogg" };

	public Entry nameEntry;

	/**
	 * Builds one menu option per distinct food, in the order each first appears, with a count
	 * suffix for repeats; e.g. {"apple","pear","apple"} gives "apple\nx2" and "pear". Choosing an
	 * option removes one copy and plays the eating sequence.
	 */
	private static Option[] makeFoodOptions(Status status, String[] foods) {
		List<String> inOrder = new ArrayList<>();
		HashMap<String, Integer> amounts = new HashMap<>();
		for (String f : foods) {
			int seen = amounts.getOrDefault(f, 0);
			if (seen == 0)
				inOrder.add(f);
			amounts.put(f, seen + 1);
		}

		Option[] fill = new Option[inOrder.size()];

		// Reference comparison: the list counts as meals only when the very array stored in
		// status.meals was passed in, which is how makeMainMenu calls it.
		boolean isMeal = foods == status.meals;

		for (int i = 0; i < fill.length; i++) {
			final String f = inOrder.get(i);
			final int amount = amounts.get(f);
			fill[i] = new Option(amount == 1 ? f : f + "\nx" + amount, TextureLib.tex(f), () -> {
				Runnable doneEating = () -> {
					// After eating, returns to the food list when more than one food was listed,
					// and otherwise pops once more to skip the list that has just run out.
					Displayable d = menuStack.pop();
					throw new DisplayableChangedException(foods.length > 1 ? d : menuStack.pop(), false);
				};
				if (isMeal) {
					// foods is the array captured when the menu was built; the updated array is
					// stored back into status before eating starts.
					status.meals = Status.removeFirst(foods, f);
					status.meal(f, doneEating);
				} else {
					status.snacks = Status.removeFirst(foods, f);
					status.snack(f, doneEating);
				}
			});
			// The option does not push its menu onto menuStack, so doneEating's pops land on the
			// menus that were stacked before it.
			fill[i].affectsStack = false;
		}

		return fill;
	}

	/**
	 * Attaches an extra action to the final scene of an item sequence: a loved Hemmaball recolours
	 * the pet's washable colours with the Hemma outline, and the Ski Mask pushes the scene onto
	 * menuStack and pays out winnings.
	 */
	public static void setRunnable(Pet p, Scene s, String item, boolean love) {
		if (item.equals("Hemmaball") && love) {
			s.runnableQueue = new LinkedList<>();
			s.runnableQueue.add((Runnable) () -> {
				p.status.setPrimaryWashable(p.getRandomColor());
				p.status.setSecondaryWashable(p.getRandomColor());
				p.status.setWashableOutline(Pet.Outline.HEMMA);
			});
		} else if (item.equals("Ski Mask")) {
			s.runnableQueue = new LinkedList<>();
			s.runnableQueue.add((Runnable) () -> {
				menuStack.push(s);
				boolean b = p.status.bigTheft;
				p.status.bigTheft = true;
				// The first theft pays 10,000 and sets bigTheft; every later one pays 500.
				Winnings.win(b ? 500 : 10_000, !b);
			});
		}
	}

	/**
	 * Plays the use scene for an item and then a celebration (the two-character one when multiple
	 * is true), with happiness +1 before the celebration and onEnd after it. If the item is among
	 * canFavor's favourites, the sequence is instead "favorite item" showing the item's sprite,
	 * happiness +1, then the item's love scene.
	 */
	public static void throwItemScene(Pet p, String item, Runnable onEnd, CharacterProperties canFavor, boolean multiple) {
		Scene c = p.scenes.get(multiple ? "both celebrate" : "celebrate");
		c.onEnd = onEnd;

		Runnable celebrate = () -> {
			p.status.setHappiness((byte) (p.status.getHappiness() + 1));
			c.throwChange();
		};

		Scene next = p.scenes.get(item + "use");
		Scene last = next;
		boolean loved = false;

		// A favourite item replaces the plain use scene entirely, so the "item use" scene is not
		// played on this path.
		if (Status.contains(canFavor.favoriteItems, item)) {
			p.status.addKey(FAVE_TOY);
			next = p.scenes.get("favorite item");
			next.replaceProp(3, new SpriteProp(TextureLib.tex(item)));
			Scene love = p.scenes.get(item + "love");
			next.onEnd = () -> {
				p.status.setHappiness((byte) (p.status.getHappiness() + 1));
				love.throwChange();
			};
			last = love;
			loved = true;
		}

		// The special action goes on whichever scene ends the item sequence, the love scene or the
		// use scene.
		setRunnable(p, last, item, loved);

		last.onEnd = celebrate;
		next.throwChange();
	}

	/**
	 * One option per owned item, duplicates included, each passing the item name to itemConsumer.
	 */
	private static Option[] makeItemOptions(Status status, Consumer<String> itemConsumer) {
		Option[] fill = new Option[status.items.length];
		for (int i = 0; i < fill.length; i++) {
			final String f = status.items[i];
			fill[i] = new Option(f, TextureLib.tex(f), () -> {
				itemConsumer.accept(f);
			});
		}
		return fill;
	}

	/**
	 * Fonts are drawn with the default shader, so the current program is swapped out and then
	 * restored for the caller.
	 */
	public static void text(Pet p, String text, Compass orientation) {
		ShaderProgram s = egl.getCurrentProgram();
		egl.useDefaultProgram();
		p.font.render(egl, text, 0, -2, orientation);
		egl.useProgram(s);
	}

	/**
	 * Draws the money sprite, then "Your Borglars" with the money digits 26 units to its right;
	 * the caller's matrix keeps the initial -4 shift afterwards.
	 */
	public static void borglars(MatrixStack mv, Sprite money, Pet p) {
		mv.translated(-4, 0, 0);
		money.render(0, 0, 0);
		mv.push();
		mv.translated(26, 0, 0);
		mv.push();
		text(p, "Your Borglars", Compass.SOUTHWEST);
		mv.pop();
		p.renderDigits(mv, p.status.money + "");
		mv.pop();
	}

	/**
	 * Sets the pet at location l, optionally carrying a toy, and plays the arrival scene. That
	 * scene ends in a menu of the location's characters, followed by a shop entry and a
	 * special-scene entry.
	 */
	private void enterTown(LocationProperties l, String toy) {
		l.setState("main");
		p.location = l;
		p.setFriend(Character.NONE);
		if (toy != null)
			p.toy = SpriteProp.make(toy);
		else
			p.toy = null;
		Scene arrive = p.scenes.get("arrive");
		arrive.onEnd = () -> {
			// Two slots beyond the characters: the second-to-last for the shop and the last for
			// the location's special scene.
			Option[] options = new Option[l.characters.length + 2];
			for (int i = 0; i < l.characters.length; i++) {
				final String c = l.characters[i];
				options[i] = new Option(c, TextureLib.tex("icon_" + c), () -> {
					CharacterProperties cp = p.characters.get(c);
					p.setFriend(Character.makeExact(c));
					// Relationship progress is 2 when the carried toy is one of the character's
					// favourites, and 1 otherwise or with no toy.
					int prog = 1;
					if (toy != null)
						prog = Status.contains(cp.favoriteItems, toy) ? 2 : 1;
					Conversation callMeConv = CharacterProperties.getConversation(c, "call me.txt");
					// When advanceRelationship reports true, the visit ends with the "call me"
					// conversation and an unlock scene for the phone number; otherwise the pet
					// just leaves. Both paths return to idle.
					Runnable callMe = status.getContact(c).advanceRelationship(prog)
							? () -> callMeConv.play(
									() -> {
										// Possessive label: a name ending in 's' gets only an
										// apostrophe, e.g. "Bess" becomes "Bess'", and "Tom"
										// becomes "Tom's".
										Scene ul = Unlock.makeUnlockSceneNoKey(p, c + (c.charAt(c.length() - 1) == 's' ? "'" : "'s")
												+ "\nphone number!");
										ul.onEnd = DisplayableChangedException.TO_IDLE;
										ul.throwChange();
									}, false, true)
							: () -> {
								Scene lv = p.scenes.get("leave");
								lv.onEnd = DisplayableChangedException.TO_IDLE;
								lv.throwChange();
							};

					// With a toy, the share conversation leads into the two-character item
					// sequence; without one, happiness rises by 1 and a random conversation leads
					// to the shared celebration.
					if (toy != null)
						ItemProperties.getShareConversation(toy)
								.play(() -> throwItemScene(p, toy, callMe, cp, true), true, false);
					else {
						status.setHappiness((byte) (status.getHappiness() + 1));
						Scene bothHappy = p.scenes.get("both celebrate");
						bothHappy.onEnd = callMe;
						CharacterProperties.getRandomConversation(c).play(() -> bothHappy.throwChange(), true, false);
					}

				});
			}

			options[options.length - 2] = new Option(l.shop.replace('#', '\n'), TextureLib.tex("icon_shopping"), () -> {
				Shop.enter(l);
			});
			options[options.length - 1] = new Option(l.goofy, TextureLib.tex(l.name + "icon"), () -> {
				// The key recorded is the location name joined with the chosen file name, so the
				// normal and alternative scenes unlock separately.
				String file = l.altQuirk.useAlt(p) ? ALT_GOOFY : GOOFY;
				status.addKey(l.name + file);
				Scene s = new Scene(new File(l.getDir(), file));
				s.onEnd = () -> {
					Scene c = p.scenes.get("celebrate");
					c.onEnd = DisplayableChangedException.TO_IDLE;
					c.throwChange();
				};
				s.throwChange();
			});
			Menu m = new Menu(options);
			m.hasScrollbar = false;
			m.throwChange();
		};
		arrive.throwChange();
	}

	Menu foodMenu;

	/**
	 * Builds the root menu and every submenu once; attach overrides re-evaluate availability from
	 * status each time a menu is entered.
	 */
	private Menu makeMainMenu() {

		Option meals = new Option("Meals", TextureLib.tex("icon_meals"), () -> {
			throw new DisplayableChangedException(new Menu(makeFoodOptions(status, status.meals)));
		});

		Option snacks = new Option("Snax", TextureLib.tex("icon_snacks"), () -> {
			throw new DisplayableChangedException(new Menu(makeFoodOptions(status, status.snacks)));
		});

		// Each entry is enabled only when its list is non-empty, and the flags are set before
		// super.attach().
		foodMenu = new Menu(meals, snacks) {
			@Override
			public void attach() {
				meals.available = status.meals.length > 0;
				snacks.available = status.snacks.length > 0;
				super.attach();
			}
		};

		Option food = new Option("Food", TextureLib.tex("icon_feed"), () -> {
			if (!refuseBecauseIll())
				foodMenu.throwChange(true);
		});

		// Clears sickness, dying and death in one step, then plays the medicate scene and returns
		// to idle.
		Option medicine = new Option("Medicine", TextureLib.tex("icon_medicine"), () -> {
			status.sick = false;
			status.dying = false;
			status.dead = false;
			Scene s = p.scenes.get("medicate");
			s.onEnd = DisplayableChangedException.TO_IDLE;
			throw new DisplayableChangedException(s);
		});

		// Scrollable status page with a tiled background. Forward and backward move it by
		// STATUS_SCROLL pixels, and it redraws only after a scroll or an attach.
		Displayable statusMenu = new Displayable() {

			private static final int STATUS_SCROLL = 4;

			public void reset() {
				// A reset starts the page one scroll step down rather than at 0.
				y = STATUS_SCROLL;
			}

			public void attach() {
				change = true;
			}

			int y = 0;
			boolean change = false;

			public void forward() throws DisplayableChangedException {
				y += STATUS_SCROLL;
				change = true;
			}

			public void backward() throws DisplayableChangedException {
				y -= STATUS_SCROLL;
				change = true;
			}

			public void confirm() throws DisplayableChangedException {
			}

			public void cancel() throws DisplayableChangedException {
				throw new DisplayableChangedException(menuStack.pop(), false);
			}

			public void logic() throws DisplayableChangedException {

			}

			public boolean updateDisplay() {
				if (change) {
					change = false;
					return true;
				}
				return false;
			}

			private final Sprite heart = new Sprite("heart", Compass.NORTHWEST);
			private final Sprite money = new Sprite("money", Compass.WEST);
			private final Sprite gen = new Sprite("gen marker", Compass.NORTHWEST);
			private final Tex background = TextureLib.tex("Status");
			{
				background.setRepeating(egl, true, true);
			}

			// Shared pose used to render characters on this page; the last argument is the number
			// of animations in Anim.ANIMS.
			private final Prop at = new Prop((byte) 0, (byte) 0, (byte) 0, Anim.ANIMS.length, false, false);

			// Label followed by five hearts drawn 24 units apart; heart b uses frame 1 when n > b,
			// so n = 3 gives three filled hearts and two empty ones.
			private void stat(Pet p, String t, byte n) {
				text(p, t, Compass.NORTHWEST);
				for (byte b = 0; b < 5; b++)
					heart.render(n > b ? 1 : 0, b * 24, 8);
			}

			private static final int STATUS_FULL = 160;

			public void display() {
				egl.enableTexture2D(background, 0);
				MatrixStack mv = egl.modelviewMatrix();
				mv.push();
				mv.scalef(DISPLAY_SIZE, DISPLAY_SIZE, 1);
				MatrixStack t = egl.textureMatrix();
				t.push();
				// The scroll is also applied to the texture matrix, in units of the display size,
				// so the repeating background scrolls with the content.
				t.translatef(0, y / (float) DISPLAY_SIZE, 0);
				egl.nwSquare.render();
				t.pop();
				mv.pop();
				egl.disableTexture();

				// Height of one page: 160 for the fixed rows plus 40 per ancestor couple, e.g. two
				// couples give 240.
				int sfull = STATUS_FULL + 40 * status.ancestors.length;

				// Calc.cyclic maps the scroll offset into the range -sfull..sfull, which keeps the
				// scroll endless.
				int dy = Calc.cyclic(-y, -sfull, sfull);

				Pet p = Pet.instance(Pet.class);
				mv.push();
				mv.translated(0, dy + sfull, 0);
				// Three copies are drawn, one page height apart at dy+sfull, dy and dy-sfull, so
				// the screen stays covered wherever the cyclic offset lands.
				for (int i = 0; i < 3; i++) {
					mv.push();
					mv.translated(20, 20, 0);

					p.status.character.render(at);
					mv.push();
					mv.translated(25, 0, 0);
					text(p, p.status.name, Compass.WEST);
					mv.pop();

					mv.translated(4, 0, 0);
					mv.translated(-20, 24, 0);
					stat(p, "Hunger", p.status.getHunger());
					mv.translated(0, 30, 0);
					stat(p, "Happiness", p.status.getHappiness());

					mv.translated(0, 45, 0);

					borglars(mv, money, p);

					mv.translated(0, 40, 0);
					// One row per ancestor couple: left and right characters, a generation marker
					// and the generation number starting at 1.
					for (int g = 0; g < status.ancestors.length; g++) {
						mv.push();
						Status.Couple c = status.ancestors[g];
						mv.translated(16, 0, 0);
						c.left.render(at);
						mv.translated(34, 0, 0);
						c.right.render(at);
						mv.translated(20, 0, 0);
						gen.render(0, 0, 0);
						mv.translated(32, -1, 0);
						p.renderDigits(mv, (g + 1) + "");
						mv.pop();
						mv.translated(0, 40, 0);
					}
					mv.pop();

					mv.translated(0, -sfull, 0);
				}
				mv.pop();

			}
		};

		// When the pet needs to go, it plays the toilet sequence with happiness +2; otherwise it
		// sets the speech text and plays a refusal scene.
		Option toilet = new Option("Toilet", TextureLib.tex("icon_toilet"), () -> {
			if (status.needsToPoop) {
				status.needsToPoop = false;
				Scene shitting = makeShittingScene();
				Scene last = shitting;
				++status.toileted;
				status.setHappiness((byte) (status.getHappiness() + 2));

				// The first use adds an emerge scene and unlocks Hemmaland.
				if (status.toileted == 1) {
					Scene dass = p.scenes.get("dass emerge");
					Scene unlock = Unlock.makeUnlockScene(p, "Hemmaland");
					dass.onEnd = () -> unlock.throwChange();
					last = unlock;
					shitting.onEnd = () -> dass.throwChange();
				} else if (status.toileted == 2 || Math.random() > 0.5) {
					menuStack.clear();
					menuStack.push(idle);
					Scene dass = p.scenes.get("dass emerge money");
					dass.onEnd = () -> Winnings.win(500, false);
					last = null;
					shitting.onEnd = () -> dass.throwChange();
				}
				// last is null only on the payout path, whose end is handled by the winnings
				// screen.
				if (last != null)
					last.onEnd = DisplayableChangedException.TO_IDLE;
				throw new DisplayableChangedException(shitting);
			}
			Speech.DUMMY.setText("But I don't need to poop right now!");
			Scene doesnt = p.scenes.get("doesnt need to shit");
			doesnt.onEnd = DisplayableChangedException.TO_IDLE;
			doesnt.throwChange();
		});
		// The toilet option does not push the hygiene menu onto menuStack.
		toilet.affectsStack = false;

		// Bathing runs status.wash() during the scene, then raises happiness by 1 only while it is
		// below 2, and returns to idle.
		Menu wash = new Menu(toilet, new Option("Bath", TextureLib.tex("icon_tub"), () -> {
			Scene bath = p.scenes.get("take bath");
			bath.runnableQueue = new LinkedList<>();
			bath.runnableQueue.add((Runnable) () -> status.wash());
			bath.onEnd = () -> {
				if (status.getHappiness() < 2)
					status.setHappiness((byte) (status.getHappiness() + 1));
				throw new DisplayableChangedException(Menu.popToIdle());
			};
			throw new DisplayableChangedException(bath);
		}), new Option("Scrub", TextureLib.tex("icon_clean"), () -> {
			// The scene first shows the current poops; with at least one poop a celebration
			// follows. The final scene clears the poops and returns to idle.
			Scene cleanShit = enableSceneShit(status, p.scenes.get("clean shit"));
			Scene last = cleanShit;
			if (status.poops > 0) {
				Scene celebrate = p.scenes.get("celebrate");
				cleanShit.onEnd = () -> {
					throw new DisplayableChangedException(celebrate);
				};
				last = celebrate;
			}
			last.onEnd = () -> {
				// Happiness rises only when more than three poops are cleaned; e.g. 4 gives +1 and
				// 3 gives nothing.
				if (status.poops > 3)
					status.setHappiness((byte) (status.getHappiness() + 1));
				status.poops = 0;
				throw new DisplayableChangedException(Menu.popToIdle());
			};
			throw new DisplayableChangedException(cleanShit);
		}), new Option("Vacuum", TextureLib.tex("icon_vacuum"), () -> {
			// The queued action raises happiness only while it is below 2 and clears the
			// dirty-wallpaper flag during the scene.
			Scene vacuum = p.scenes.get("vacuum");
			vacuum.runnableQueue = new LinkedList<>();
			vacuum.runnableQueue.add((Runnable) () -> {
				if (status.getHappiness() < 2)
					status.setHappiness((byte) (status.getHappiness() + 1));
				status.wallpaperDirty = false;
			});
			vacuum.onEnd = DisplayableChangedException.TO_IDLE;
			throw new DisplayableChangedException(vacuum);
		}));

		// Wallpaper browser. at starts on the selected wallpaper, forward and backward wrap around
		// the list, and confirm makes the shown one the selection.
		Displayable wallpaper = new Displayable() {
			int at;

			@Override
			public void reset() {
				at = status.selectedWallpaper;
			}

			boolean update = false;

			@Override
			public void attach() {
				update = true;
			}

			@Override
			public void forward() throws DisplayableChangedException {
				// Wraps forward, e.g. with 3 wallpapers 2 becomes 0; backward turns -1 into the
				// last index.
				at = (at + 1) % status.wallpapers.length;
				update = true;
			}

			@Override
			public void backward() throws DisplayableChangedException {
				at -= 1;
				if (at < 0)
					at = status.wallpapers.length - 1;
				update = true;
			}

			@Override
			public void cancel() throws DisplayableChangedException {
				throw new DisplayableChangedException(menuStack.pop(), false);
			}

			@Override
			public void confirm() throws DisplayableChangedException {
				status.selectedWallpaper = at;
				update = true;
				Audio.play("paper", null, 1, null, 1);
			}

			@Override
			public void logic() throws DisplayableChangedException {
			}

			@Override
			public boolean updateDisplay() {
				return update;
			}

			private final Sprite selected = new Sprite("wallpaper enabled", Compass.NORTHEAST);

			@Override
			public void display() {
				// Clearing the flag here means each change causes exactly one redraw into the
				// framebuffer.
				update = false;
				MatrixStack mv = egl.modelviewMatrix();
				mv.push();
				mv.scalef(DISPLAY_SIZE, DISPLAY_SIZE, 1);
				egl.enableTexture2D(TextureLib.tex(status.wallpapers[at]), 0);
				egl.nwSquare.render();
				mv.pop();

				// The "enabled" marker appears only when the wallpaper shown is the one currently
				// in use.
				if (at == status.selectedWallpaper)
					selected.render(0, DISPLAY_SIZE - 1, 0);

				boxedInfo(p, mv, 0, DISPLAY_SIZE - 16, status.wallpapers[at], ColorF.WHITE, p.getOutline().source);
			}

		};

		Option toys = new Option("Toys", TextureLib.tex("icon_toys"), () -> {
			new Menu(makeItemOptions(status, (f) -> throwItemScene(p, f, DisplayableChangedException.TO_IDLE, status.getBodyType(), false)))
					.throwChange();
		});

		Menu items = new Menu(toys, new Option("Wallpapers", TextureLib.tex("icon_wallpaper"), () -> {
			wallpaper.throwChange();
		})) {
			@Override
			public void attach() {
				toys.available = status.items.length > 0;
				super.attach();
			}
		};

		// The harder variants are shown in the games menu but enabled only once their unlock keys
		// are present.
		Option rotateHard = new Option("Gem Hell", TextureLib.tex("icon_gemplus"), () -> {
			new RotatePlus().throwChange();
		});
		Option findHard = new Option("Find Mutant", TextureLib.tex("icon_find meplus"), () -> {
			new CopyCatPlus().throwChange();
		});
		Menu grames = new Menu(new Option("Gem World", TextureLib.tex("icon_gem"), () -> {
			new Rotate().throwChange();
		}), rotateHard, new Option("Find Me", TextureLib.tex("icon_find me"), () -> {
			new CopyCat().throwChange();
		}), findHard) {
			@Override
			public void attach() {
				// Unlike the other menus, availability is set after super.attach().
				super.attach();
				rotateHard.available = status.hasKey("Gem Hell");
				findHard.available = status.hasKey(FIND_ME);
			}
		};

		// Read-only text line: disabled so it cannot be chosen, but drawn at full alpha.
		Option description = new Option("", null, null);
		description.available = false;
		description.halfAlphaDisabled = false;
		// Toggling adds or removes the key, switches the active controller at once, then shows
		// that controller's learning screen before going back to idle.
		Option fakeGamer = new ToggleOption("Fake Gamer Mode", () -> status.hasKey("fakgammod"), (b) -> {
			if (b)
				status.addKey("fakgammod");
			else
				status.removeKey("fakgammod");
			updateController();
			(new Learn(controller.learnTextureName(), DisplayableChangedException.TO_IDLE)).throwChange();
		});

		Menu options = new Menu(fakeGamer, Option.SEPARATOR, Option.SEPARATOR, Option.SEPARATOR, description) {
			@Override
			public void display() {
				// The help text depends on the selected option; any selection other than the
				// toggle shows the second text.
				if (this.getSelection() == fakeGamer)
					description.text = "Whether to use lousy\nkeyboard controls.";
				else
					description.text = "Whether to enable the\nmonitor on the map.";
				super.display();
			}
		};

		options.hasScrollbar = false;

		// One option per location key; each is relabelled, enabled and given its icon on attach.
		Option[] towns = new Option[p.locationKeys.length];
		for (int i = 0; i < towns.length; i++) {
			final LocationProperties l = p.locations.get(p.locationKeys[i]);
			towns[i] = new Option("", null, () -> {
				p.toy = null;
				if (status.items.length > 0)
					Confirm.makeConfirm("Take a toy\nwith you?", () -> {
						Menu m = new Menu(makeItemOptions(status, (f) -> enterTown(l, f)));
						m.throwChange();
					}, () -> enterTown(l, null), true).throwChange();
				enterTown(l, null);
			});
		}

		Menu out = new Menu(towns) {
			@Override
			public void attach() {
				// Entering this menu puts the pet back at home, and locations without their key
				// appear as "????????" without an icon.
				p.location = p.home;
				for (int i = 0; i < towns.length; i++) {
					String s = p.locationKeys[i];
					Option t = towns[i];
					t.available = status.hasKey(s);
					t.text = t.available ? s : "????????";
					t.setIcon(t.available ? TextureLib.tex(s + "icon") : null);
				}
				super.attach();
			}
		};

		// Root menu. The entries for going out, games, items and booty call first pass
		// refuseBecauseIll, as does Food.
		return new Menu(new Option("Status", TextureLib.tex("icon_status"), () -> {
			statusMenu.throwChange();
		}), food, new Option("Hygiene", TextureLib.tex("icon_clean"), () -> {
			wash.throwChange();
		}), new Option("Go Out", TextureLib.tex("icon_leave"), () -> {
			if (!refuseBecauseIll())
				out.throwChange();
		}), new Option("Grames", TextureLib.tex("icon_games"), () -> {
			if (!refuseBecauseIll())
				grames.throwChange();
		}), new Option("Items", TextureLib.tex("icon_chest"), () -> {
			if (!refuseBecauseIll())
				items.throwChange();
		}), new Option("Booty Call", TextureLib.tex("icon_call"), () -> {

			if (!refuseBecauseIll()) {

				// Lists contacts that can be invited. Confirming plays the phone call, the
				// arrival, the flipped conversation, then creates a child of the pet and the
				// contact. The current character is recorded as an ancestor alongside the contact,
				// and the sequence ends at the egg scene.
				String[] bone = status.getBoneableContacts();
				if (bone.length > 0) {
					Option[] o = new Option[bone.length];
					for (int boneIndex = 0; boneIndex < bone.length; boneIndex++) {
						String c = bone[boneIndex];
						o[boneIndex] = new Option(c, TextureLib.tex("icon_" + c), () -> {
							Menu m1 = Confirm.makeConfirm(1, "Invite " + c + "\nto bone down?", "icon_" + c, 1, () -> {
								p.setFriend(Character.makeExact(c));
								Scene call = p.scenes.get("phone call");
								Scene arrive = p.scenes.get("booty call arrive");
								Conversation foreplay = CharacterProperties.getConversation(c, "bone.txt");
								Scene boneDown = p.scenes.get("booty");
								call.onEnd = () -> arrive.throwChange();
								arrive.onEnd = () -> foreplay.playFlipped(() -> {
									Character exact = Character.makeExact(c);
									// The child is made before the copy of status.character is
									// stored as an ancestor and before newborn() replaces the pet.
									Character newborn = status.makeChild(exact);
									status.addAncestors(new Character(status.character), exact);
									status.newborn(newborn);
									boneDown.onEnd = () -> hatch.throwChange();
									boneDown.throwChange();
								}, false, false);
								call.throwChange();
							}, DisplayableChangedException.BACK, false);
							m1.throwChange();
						});
					}

					Menu m = new Menu(o);
					m.throwChange();
				} else {
					// With no eligible contacts, a skippable scene plays and then goes back to the
					// previous screen.
					Scene s = p.scenes.get("no contacts");
					s.canSkip = true;
					s.onEnd = DisplayableChangedException.BACK;
					s.throwChange();
				}
			}

		}), medicine, new Option("Objectives", TextureLib.tex("icon_chat"), () -> {
			// Builds a fresh option per objective each time, so its state reflects the current
			// status.
			Option[] oo = new Option[PetSpawner.OBJECTIVES.length];
			for (int i = 0; i < oo.length; i++)
				oo[i] = PetSpawner.OBJECTIVES[i].makeOption(status);
			throw new DisplayableChangedException(new Menu(oo));
		}), new Option("Settings", TextureLib.tex("icon_settings"), () -> {
			options.throwChange();
		})) {

			@Override
			public void attach() {
				// Food is enabled when either list has entries; medicine is enabled when
				// status.canMedicate() reports true.
				food.available = status.meals.length > 0 | status.snacks.length > 0;
				medicine.available = status.canMedicate();
				super.attach();
			}

		};
	}

	/**
	 * Draws text in a box at x, y with the given box and font colours under the default shader,
	 * restores the caller's shader, and returns the height reported by WorkScene.boxedInfo.
	 */
	public static float boxedInfo(Pet p, MatrixStack mv, float x, float y, String text, ColorF box, ColorF font) {
		ShaderProgram s = egl.getCurrentProgram();
		egl.useDefaultProgram();
		egl.setColor(box);
		p.font.setColor(font);
		float h = WorkScene.boxedInfo(mv, x, y, 1, 1, text, p.font);
		egl.useProgram(s);
		return h;
	}

	/**
	 * When the pet can be medicated, plays a "no thanks" scene whose end reattaches the screen
	 * popped from menuStack.
	 */
	private boolean refuseBecauseIll() {
		if (status.canMedicate()) {
			Scene s = p.scenes.get("no thanks");
			s.onEnd = () -> {
				menuStack.pop().throwChange(false);
			};
			s.throwChange();
		}
		return false;
	}

	/**
	 * Position of the screen's centre, its scale and its rotation about Y in model space;
	 * diorama() uses them to map the 128-pixel display onto the model.
	 */
	private static final V3D DEVICE_DISPLAY_CENTER = new V3D(0.0, 0.0849, -0.04687);

	private static final float DEVICE_DISPLAY_SIZE = 1.25f;
	private static final float DEVICE_DISPLAY_ANGLE = 0f;

	private ObjModel device, okbutton, cancelbutton, room, fence;

	Camera3D cam;

	private ShaderProgram light;

	private final Controller rotary, fakeGamer;

	private Controller controller;

	private final ColorF lightColor;

	/**
	 * Depth by which a held button sinks along Z.
	 */
	private static final float PRESS = -0.06f;

	private float okpress, cancelpress;

	/**
	 * Vertical offset of the device model; it starts at -5 and eases to 0 in diorama(), so the
	 * device slides into view.
	 */
	private float y;

	private final ColorF pixColor;
	private Tex displayPix;

	/**
	 * Builds the screens, loads the models and controllers, sets up the camera, then chooses the
	 * first screen and attaches it.
	 */
	public Device() {
		super(new V2D());

		hatch.setLooping(true);

		// The main menu is built before idle is assigned; its callbacks read the idle field only
		// when run, by which time it is set.
		mainMenu = makeMainMenu();
		idle = new Displayable() {

			// Pet-state scenes chosen by getDesiredScene; shit is an overlay drawn on top of most
			// of them.
			Scene idle, sad, happy, ill, dying, hungry, needsToShit, dead, shit, notice, current;

			{
				idle = p.scenes.get("idle");
				sad = p.scenes.get("sad");
				happy = p.scenes.get("happy");
				ill = p.scenes.get("ill");
				dying = p.scenes.get("dying");
				hungry = p.scenes.get("hungry");
				needsToShit = p.scenes.get("needs to shit");
				dead = p.scenes.get("death");
				shit = p.scenes.get("shit");
				shit.setLooping(true);

				notice = p.scenes.get("keyboard notice");
				notice.onEnd = () -> {
					status.addKey("settings notice");
				};

				current = idle;
			}

			// First match wins, in this order: the one-time keyboard notice, death, needing the
			// toilet, dying, illness, hunger below 2, happiness above 4, happiness below 2, then
			// plain idle.
			public Scene getDesiredScene() {
				if (!status.hasKey("settings notice"))
					return notice;
				if (status.dead)
					return dead;
				if (status.needsToPoop)
					return needsToShit;
				if (status.dying)
					return dying;
				if (status.canMedicate())
					return ill;
				if (status.getHunger() < 2)
					return hungry;
				if (status.getHappiness() > 4)
					return happy;
				if (status.getHappiness() < 2)
					return sad;
				return idle;
			}

			// Entering idle returns the pet home with no toy or friend and empties menuStack, so
			// idle is the bottom of any later navigation.
			public void attach() {
				p.location = p.home;
				p.toy = null;
				p.setFriend(Character.NONE);
				menuStack.clear();
				attach(getDesiredScene());
				shit.attach();
			}

			// Switching scenes refreshes the poop props, forces a redraw and makes the new scene
			// loop.
			private void attach(Scene desired) {
				enableSceneShit(status, shit);
				current = desired;
				desired.forceDisplayChange();
				current.setLooping(true);
				current.attach();
			}

			// Only when the pet is dead does this show a reset prompt. Accepting erases status,
			// restarts main music and reboots, and declining reattaches idle. Idle is pushed first
			// if menuStack is empty so the prompt has something to return to.
			private void askToReset() {
				if (status.dead) {
					if (menuStack.isEmpty())
						menuStack.push(this);
					Confirm.makeConfirm("Reset all data?", () -> {
						Audio.playMusic(0, 0, 1, MUSIC_MAIN);
						status.erase(false);
						Device.this.displayable = reboot();
						Device.this.displayable.resetAndAttach();
					}, () -> throwChange(true), false).throwChange(true);
				}
			}

			// Any navigation input opens the main menu with idle under it, except while the
			// keyboard notice is showing; if the pet is dead the reset prompt is started first.
			public void forward() {
				if (current == notice)
					return;
				menuStack.clear();
				menuStack.push(this);
				askToReset();
				throw new DisplayableChangedException(mainMenu);
			}

			public void backward() {
				forward();
			}

			public void reset() {
				shit.reset();
				current.reset();
			}

			public void cancel() throws DisplayableChangedException {
				askToReset();
			}

			public void confirm() throws DisplayableChangedException {
				forward();
			}

			public void logic() throws DisplayableChangedException {
				Scene d = getDesiredScene();

				// Music follows the desired scene each tick and restarts whenever the wanted track
				// is not playing.
				String[] desired = d == dead ? MUSIC_DEAD : MUSIC_MAIN;

				if (canPlayAudio && !Audio.isMusicPlaying(desired))
					Audio.playMusic(0, 0, 1, desired);
				// The scene changes as soon as status changes; leaving the toilet-need scene plays
				// a fart sound.
				if (current != d) {
					if (current == needsToShit && canPlayAudio)
						Audio.play("fart", null, 1, null, 1);
					attach(d);
				}

				// Poop props are refreshed every tick so cleaning or new poops appear without
				// reattaching.
				enableSceneShit(status, shit);
				current.logic();
				shit.logic();
			}

			public boolean updateDisplay() {
				return current.updateDisplay();
			}

			public void display() {
				current.display();
				// The poop overlay is hidden over the death scene and the keyboard notice.
				if (current != dead && current != notice)
					shit.display();
			}

		};

		// Name form shown after hatching. For a pet with ancestors, the first and second
		// generations unlock "Pasture" and "SS Seanut" if not owned yet, then menuStack is reset
		// to idle and 1000 is paid out; a first-generation pet goes straight to idle.
		nameEntry = new Entry("Congratulations!\nPlease enter a name.", 11, (s) -> {
			status.name = s;
			int l = status.ancestors.length;
			if (l > 0) {
				if (l < 3) {
					String key = l == 1 ? "Pasture" : "SS Seanut";
					if (!status.hasKey(key)) {
						Scene u = Unlock.makeUnlockScene(p, key);
						u.onEnd = () -> idle.throwChange();
						u.throwChange();
					}
				}
				menuStack.clear();
				menuStack.push(this.idle);
				Winnings.win(1000, false);
			} else
				idle.throwChange();
		}, () -> {
			return status.character;
		}, new Prop((byte) 0, (byte) 64, (byte) 112, 0, false, false));

		device = ObjModel.get(BogusCore.egl, Global.contentRelative("device.obj"), null, null);
		okbutton = ObjModel.get(BogusCore.egl, Global.contentRelative("okbutton.obj"), null, null);
		cancelbutton = ObjModel.get(BogusCore.egl, Global.contentRelative("cancelbutton.obj"), null, null);
		room = ObjModel.get(BogusCore.egl, Global.contentRelative("room.obj"), null, null);
		fence = ObjModel.get(BogusCore.egl, Global.contentRelative("fence.obj"), null, null);

		rotary = new Rotary(true);
		fakeGamer = new FakeGamer();

		// Light colour for the 3D device and initial states of the button press and slide-in
		// animations.
		lightColor = new ColorF(0.65f, 0.85f, 1f, 1f);
		okpress = cancelpress = 0;

		y = -5f;

		// White at 1/8 alpha, used for the pixel-grid overlay drawn over the screen image.
		pixColor = new ColorF(ColorF.WHITE, 0.125f);
		displayPix = TextureLib.tex("displayPixel");
		displayPix.setFiltering(egl, true, true);
		displayPix.setRepeating(egl, true, true);

		egl.setCullFaceEnabled(true);

		// Very high depth value for this entity, set just under Integer.MAX_VALUE.
		setDepth(Integer.MAX_VALUE - 1);

		// Perspective camera 2.75 units in front of the screen centre, looking at it with Z up, at
		// a 16:9 aspect.
		cam = new Camera3D(list, DEVICE_DISPLAY_CENTER.clone().add(0, 0, 2.75), DEVICE_DISPLAY_CENTER.clone(), V3D.Z, BogusCore.panel, 16f / 9f, 0.8f, 1, 65536);

		updateController();

		// Holding Ctrl and D during construction opens the dialog test screen instead of the saved
		// state.
		if (Input.checkKey(KeyEvent.VK_CONTROL) && Input.checkKey(KeyEvent.VK_D))
			displayable = new DialogTest();
		else if (status.characterGenerated) {
			displayable = status.name == null ? nameEntry : idle;
		} else
			displayable = reboot();

		this.displayable.resetAndAttach();

		this.light = GoodLightingUtil.load("gouraudLighting.vert", 1, true);
	}

	/**
	 * The "fakgammod" key selects the FakeGamer controller; without it the rotary controller is
	 * used.
	 */
	private void updateController() {
		controller = status.hasKey("fakgammod") ? fakeGamer : rotary;
	}

	/**
	 * One action per step at most, checked in the order cancel, confirm, forward, backward, each
	 * with its own sound; logic runs afterwards. A change thrown by either stage skips the rest of
	 * the step.
	 */
	public void step() {
		controller.step();
		syncObjectives();
		try {
			if (controller.cancel()) {
				Audio.play("device cancel", null, 1, null, 1);
				displayable.cancel();
			} else if (controller.confirm()) {
				Audio.play("device confirm", null, 1, null, 1);
				displayable.confirm();
			} else if (controller.forward()) {
				Audio.play("device select", null, 1, null, 1);
				displayable.forward();
			} else if (controller.backward()) {
				Audio.play("device select", null, 1, null, 1);
				displayable.backward();
			}
			runDisplayableLogic();
		} catch (DisplayableChangedException dse) {
			controller.onDisplayableChanged();
			displayable = dse.attach();
		}
	}

	public void runDisplayableLogic() {
		displayable.logic();
	}

	/**
	 * Draws d into fbo with 2D orthographic matrices sized to the framebuffer. The location's
	 * outline palette is applied and the pet's palette is bound to unit 1 for the palette shader.
	 * Viewport, matrices, scissor and the texture unit are restored afterwards; a null clearColor
	 * skips setting the clear colour.
	 */
	public static void displayableToFBO(Displayable d, FramebufferObject fbo, Pet pet, ColorF clearColor) {
		assert pet.location != null;

		pet.location.getOutline().applyPaletteTo(pet);
		egl.setScissorEnabled(false);
		Rectangle r = egl.getViewport();
		egl.modelviewMatrix().push();
		egl.modelviewMatrix().identity();
		// Scales the 128-unit display space to the texture width, e.g. a 128-pixel texture gives a
		// scale of 1.
		egl.modelviewMatrix().scalef(fbo.getTextureWidth() / (float) DISPLAY_SIZE, fbo.getTextureWidth() / (float) DISPLAY_SIZE, 1);
		egl.projectionMatrix().push();
		egl.projectionMatrix().identity();
		egl.setViewport(0, 0, fbo.getTextureWidth(), fbo.getTextureHeight());
		egl.projectionMatrix().ortho(0, fbo.getTextureWidth(), 0, fbo.getTextureHeight(), -1, 1);
		// 3552: GL_TEXTURE_1D (palette)
		egl.enableTexture(3552, 1, pet.palette[0], 256, 1, 0);
		egl.enableFramebuffer(fbo);
		egl.setBlendMode(BlendMode.NORMAL);
		if (clearColor != null)
			egl.clearColor(clearColor);
		// Drawn with normal blending; premultiplied blending is switched on once the framebuffer
		// is done.
		d.display();
		egl.setBlendMode(BlendMode.NORMAL_PRE);
		egl.disableFramebuffer();
		egl.disableTexture(1);
		egl.setViewport(r);
		egl.projectionMatrix().pop();
		egl.modelviewMatrix().pop();
		egl.setScissorEnabled(true);
	}

	/**
	 * Redraws the screen under the palette shader only when the displayable reports a change, and
	 * otherwise returns the image already in fbo.
	 */
	public FramebufferObject renderToFbo(Pet pet) {
		egl.pushAttribs(-1);
		egl.useProgram(pet.paletter);

		if (this.displayable.updateDisplay())
			displayableToFBO(this.displayable, this.fbo, pet, null);

		egl.popAttribs();

		return this.fbo;
	}

	/**
	 * diorama() draws the model and leaves the modelview set up on the device screen, so the quads
	 * below land on the screen.
	 */
	public void render() {
		diorama();

		Pet pet = Pet.instance(Pet.class);
		FramebufferObject fbo = renderToFbo(pet);

		MatrixStack mv = egl.modelviewMatrix();
		MatrixStack t = egl.textureMatrix();
		mv.push();
		t.push();
		mv.scalef(DISPLAY_SIZE, DISPLAY_SIZE, 1);
		t.identity();
		// The texture scale maps the 128-unit quad to the part of the framebuffer texture that was
		// drawn into.
		t.scalef(DISPLAY_SIZE / (float) fbo.getTextureWidth(), DISPLAY_SIZE / (float) fbo.getTextureHeight(), 1);
		// 3553: GL_TEXTURE_2D
		egl.enableTexture(3553, 0, fbo.getRenderTexture(), fbo.getTextureWidth(), fbo.getTextureHeight(), 0);
		egl.nwSquare.render();

		// Tiles the pixel texture 128 times across the screen, one tile per display pixel, to give
		// a grid look.
		egl.setColor(pixColor);
		t.identity();
		t.scalef(DISPLAY_SIZE, DISPLAY_SIZE, 1);
		egl.enableTexture2D(displayPix, 0);
		egl.nwSquare.render();
		egl.setColor(ColorF.WHITE);

		t.pop();
		mv.pop();
	}

	/**
	 * Pets with the GREEN_SHIT quirk use the green sprite.
	 */
	private PropRenderable makeShitProp() {
		return new SpriteProp(TextureLib.tex(status.getBodyType().quirk == CharacterQuirk.GREEN_SHIT ? "green shit" : "shit"));
	}

	/**
	 * Slot 5 of the toilet scene holds the poop prop.
	 */
	private Scene makeShittingScene() {
		Scene scene = p.scenes.get("take shit");
		scene.replaceProp(5, makeShitProp());
		return scene;
	}

	/**
	 * Draws a button sunk along Z by press, which is 0 at rest and approaches PRESS while held.
	 */
	private void button(MatrixStack mv, ObjModel button, float press) {
		mv.push();
		mv.translatef(0, 0, press);
		button.render();
		mv.pop();
	}

	/**
	 * Draws the lit room, fence, controllers and device, marks the screen area in the stencil
	 * buffer, turns depth testing off, and leaves the modelview on the screen in display-pixel
	 * units for render().
	 */
	private void diorama() {
		egl.setColor(ColorF.WHITE);

		egl.useProgram(light);

		GoodLightingUtil.setNumLights(light, 1);

		GoodLightingUtil.setDirectionalLight(light, 0, V3D.NEG_Z, lightColor, 0.2f);
		GoodLightingUtil.setMaterial_Good(light, 500.0f, new float[] { 0.75f, 0.85f, 1f }, new float[] { 0.1f, 0.1f, 0.1f });

		// The press offsets are eased toward PRESS or 0 through Calc.approachDiv with divisor 3,
		// so buttons sink and rise over several frames.
		okpress = Calc.approachDiv(okpress, controller.deviceConfirmHeld() ? PRESS : 0, 3);
		cancelpress = Calc.approachDiv(cancelpress, controller.deviceCancelHeld() ? PRESS : 0, 3);

		MatrixStack mv = egl.modelviewMatrix();

		// The slide-in offset is eased toward 0 with divisor 8.
		y = Calc.approachDiv(y, 0, 8);

		mv.push();

		mv.scalef(1, -1, 1);

		fence.render();

		room.render();

		mv.push();
		mv.translated(0, y, 0);

		// Both controllers are drawn every frame, each told whether it is the active one.
		rotary.render(mv, rotary == controller);

		fakeGamer.render(mv, fakeGamer == controller);

		device.renderMaterial(0);

		button(mv, okbutton, okpress);
		button(mv, cancelbutton, cancelpress);

		// Mark the screen area in the stencil buffer (GL_ALWAYS / GL_KEEP / GL_REPLACE),
		// then restrict further drawing to it (GL_EQUAL).
		egl.clearStencil(0);
		egl.setStencilTestEnabled(true);
		egl.setStencilFunc(519, 1, 0xFFFFFFFF);
		egl.setStencilOp(7680, 7680, 7681);
		device.renderMaterial(1);
		egl.setStencilFunc(514, 1, 0xFFFFFFFF);
		egl.setStencilOp(7680, 7680, 7680);

		// Depth testing is off so the screen image draws over the device model inside the stencil
		// area; the two pops undo the two pushes above.
		egl.setDepthTestEnabled(false);
		egl.modelviewMatrix().pop();
		mv.pop();

		// Moves to the screen centre and applies its scale; the -y term keeps the screen image
		// with the sliding model.
		egl.modelviewMatrix().translated(DEVICE_DISPLAY_CENTER.x(), DEVICE_DISPLAY_CENTER.y(), DEVICE_DISPLAY_CENTER.z());
		egl.modelviewMatrix().rotatef(DEVICE_DISPLAY_ANGLE, 0, 1, 0);
		egl.modelviewMatrix().scalef(DEVICE_DISPLAY_SIZE, DEVICE_DISPLAY_SIZE, 1);
		// Align the display with the screen of the device model.
		egl.modelviewMatrix().translatef(-0.5f, -0.636f - y, 0);
		egl.modelviewMatrix().scalef(1 / (float) DISPLAY_SIZE, 1 / (float) DISPLAY_SIZE, 1);
	}

	/**
	 * Counts eligible steps between objective checks.
	 */
	private byte objectiveSync;

	private void syncObjectives() {
		// The counter advances only on eligible steps and triggers when it exceeds 15, so
		// objectives are checked on every 17th eligible step.
		if (isAwardElligible(displayable) && objectiveSync++ > 15) {
			for (Objective o : PetSpawner.OBJECTIVES)
				o.conditionallyAward(status);
			objectiveSync = 0;
		}
	}

	/**
	 * Scenes block awards unless the scene is the idle screen; menus and other non-scene screens
	 * allow them.
	 */
	private boolean isAwardElligible(Displayable displayable) {
		if (displayable == idle)
			return true;
		if (displayable instanceof Scene)
			return false;
		return true;
	}

	/**
	 * Checks objectives one last time, then frees the framebuffer and both controllers.
	 */
	@Override
	public void dispose(boolean isGLThread) {
		for (Objective o : PetSpawner.OBJECTIVES)
			o.conditionallyAward(status);
		fbo.dispose(BogusCore.egl);
		rotary.dispose(isGLThread);
		fakeGamer.dispose(isGLThread);
	}

	/**
	 * Starts a new pet. The boot scene leads to the active controller's learning screen and then
	 * to the egg scene.
	 */
	private Scene reboot() {
		status.newborn();
		Scene boot = p.scenes.get("boot");
		boot.onEnd = () -> {
			new Learn(controller.learnTextureName(), () -> {
				hatch.throwChange();
			}).throwChange();
		};
		return boot;
	}

}
