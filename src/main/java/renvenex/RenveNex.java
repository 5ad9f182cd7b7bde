/*
 * Runs a world-selection hub. The first click turns a title screen into a ring of buttons, one per
 * entry in available. Hovering a button selects that world and loads its details and title image
 * into fields shared by the outer class, the Button entities and the Instructions entity. Clicking
 * the already selected button opens a typing screen, and the exact agreement sentence must be
 * typed before gotoWorld leaves by throwing ChangeMinigameException.
 */
package renvenex;

import audio.Audio;

import bogus.core.BogusCore;
import bogus.core.flow.ChangeMinigameException;
import bogus.minigame.Pause;
import bogus.minigame.PauseManager;
import bogus.minigame.detail.Details;
import bogus.settings.Settings;
import bogus.userInput.Input;

import fenlanix.deprecated.HMinigame;
import fenlanix.deprecated.Sound;
import fenlanix.deprecated.Sprite;
import fenlanix.tmgc.Tamagotchi;
import fenlanix.tmgc.TamagotchiManager;

import java.awt.Font;
import java.awt.Point;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;

import mini.mail.Bounce;
import mini.owg.MinEntity;

import owg.util.Calc;
import owg.util.editor2d.Camera2D;
import owg.util.editor2d.InstanceList;
import owg.util.euclidian.Compass;
import owg.util.euclidian.MatrixStack;
import owg.util.euclidian.V2D;
import owg.util.opengl.BlendMode;
import owg.util.opengl.ColorF;
import owg.util.opengl.TTFFontRenderer;
import owg.util.opengl.Tex;
import owg.util.opengl.TextureCompression;
import owg.util.opengl.TextureLib;

import world.Global;
import world.World;

public class RenveNex extends HMinigame {
	public static final boolean DEMO_MODE_ENABLED = false;

	@Override
	public void completed() {
	}

	@Override
	public void dispose(boolean isGLThread) {
		me = null;
		if (myName != null) {
			myName.destroy(BogusCore.egl);
			myName = null;
		}
		// Destroying the instructions entity also removes it as a key listener, so typed keys stop
		// reaching it.
		if (instructions != null) {
			instructions.destroy();
			instructions = null;
		}
		tama = tama.dispose();
		super.dispose(isGLThread);
	}

	/**
	 * One button is made per entry, placed around the ring in this order.
	 */
	private final World[] available = new World[] {
			World.DICKS,
			World.PACMAN,
			World.PEACH,
			World.HUG,
			World.LEGS,
			World.ISLAND,
			World.PAYMENT,
			World.SHEPHERD,
			World.DRUM,
			World.BORING,
			World.JOUST,
			World.CLICK,
			World.MAIL,
			World.TULIPS,
	};

	public final Sprite button = new Sprite("idiot");
	public final Sprite sign = new Sprite("sign", 0.5f, 0.27f);
	public final Sprite tip = new Sprite("button");
	/**
	 * Shared by the button tooltips and the typing screen; the typing screen switches it to white
	 * and back, so any colour change made to it must be restored.
	 */
	public final TTFFontRenderer font = new TTFFontRenderer(
			TTFFontRenderer.getFont("UbuntuMono-R").deriveFont(Font.PLAIN, 22),
			2f, ColorF.BOGUSBLUE, true);
	/**
	 * Null until the first hover; it is also the world that gotoWorld receives when typing
	 * finishes.
	 */
	private World selected = null;
	private Details details;
	private Tex myName = null;
	private float myNameScale = 0;
	private TamagotchiManager tama = new TamagotchiManager();
	/**
	 * Last selected button, which the drummer draws through backRender.
	 */
	private Button b = null;

	/**
	 * Returns true only when world differs from the current selection, so the caller can tell a
	 * first hover from a repeat; a repeat leaves details, title and tabY untouched. On a change
	 * the old title texture is destroyed before the field is replaced, and if the title.png file
	 * is absent myName stays null and no title is drawn.
	 */
	public boolean setSelected(World world, Button b) {
		if (world != selected) {
			details = Pause.getDetails(world);
			selected = world;
			if (myName != null)
				myName.destroy(BogusCore.egl);
			myName = null;
			File f = Global.fileRelative("res/content/" + world.name()
					+ "/title.png");
			if (f.exists()) {
				myName = TextureLib.loadTexture(f, 1, 1, true, true,
						Settings.settings.forcePOTS, true, true, false,
						TextureCompression.NONE, "title");
				// Scales the title to 360 units wide: a 720-pixel-wide texture gives 0.5.
				myNameScale = 360f / myName.width;
			}
			Sound.playPitched("pick");
			// Resetting to 486 makes the details panel slide again toward the instructions
			// position on every new selection.
			tabY = 486;
			this.b = b;
			return true;
		}
		return false;
	}

	public static RenveNex me;
	public Camera2D camera;

	/**
	 * Never returns normally: the exception carries the chosen world out, so code after a call is
	 * not reached.
	 */
	public void gotoWorld(World world) {
		Audio.stopMusic(0);
		throw new ChangeMinigameException(world);
	}

	/**
	 * Starts at (432, 243) and moves toward its ring position; it reacts to the mouse only once it
	 * is at that position and while the typing screen is closed.
	 */
	private class Button extends MinEntity {
		private static final float SCALE = 0.4f;
		private final World world;
		private boolean moused = false;
		private final Sprite sprite;
		private float scale = 0;
		private final V2D goal;
		private Tamagotchi t;
		private float tAngle = 0;

		public Button(InstanceList list, V2D goal, World world) {
			super(list, new V2D(432, 243));
			this.world = world;
			this.goal = goal;
			this.sprite = new Sprite(world.name());
		}

		@Override
		public void step() {
			scale = Calc.approachDiv(scale, SCALE, 5f);
			if (!pos.equals(goal) || instructions.hidden)
				pos.accelerateTowards(goal, 5f);
			else {
				Point p = new Point(Input.mouseX, Input.mouseY);
				// The hover radius is SCALE * 80 = 32 units from the centre; moused is kept for
				// render too.
				if (moused = Calc.dist(pos.x(), pos.y(), p.x,
						p.y) < SCALE * 80) {
					// A new Tamagotchi and random tilt are made only on the step that selects this
					// world; a click while it is already selected opens the typing screen instead.
					if (setSelected(world, this)) {
						t = new Tamagotchi(tama);
						tAngle = (float) Calc.rangedRandom(0.1);
					} else if (Input.checkFrameButton(1))
						instructions.hide();
				}
			}
		}

		/**
		 * Draws the sign and Tamagotchi only for the selected button, at 2.5 scale with a small
		 * random shake, mirrored vertically for buttons below y 400.
		 */
		public void backRender() {
			if (selected == world) {
				MatrixStack mv = BogusCore.egl.modelviewMatrix();
				mv.push();
				V2D p = new V2D(Calc.rangedRandom(0.2), Calc.rangedRandom(0.2))
						.add(pos);
				mv.translated(p.x(), p.y() - (moused ? 4 : 0), 0);
				mv.scalef(2.5f, pos.y() > 400 ? -2.5f : 2.5f, 0);
				sign.render(0, 0, 0);
				mv.translated(0, 60, 0);
				tama.render(t, TamagotchiManager.TAMAGOTCHI_ORIGIN, mv, 1f, 1f,
						tAngle);
				mv.pop();
			}
		}

		@Override
		public void render() {
			MatrixStack mv = BogusCore.egl.modelviewMatrix();
			mv.push();
			// The selected button shakes by a small random offset each frame, and a hovered one is
			// raised 4 units.
			V2D p = selected == world ? new V2D(Calc.rangedRandom(0.2),
					Calc.rangedRandom(0.2)).add(pos) : pos;
			mv.translated(p.x(), p.y() - (moused ? 4 : 0), 0);
			mv.scalef(SCALE, SCALE, 1);
			// Overall size is SCALE times 8, which is 3.2, or 3.3 when hovered.
			float s = 8 + (moused ? 0.25f : 0);
			mv.scalef(s, s, 1);
			if (moused) {
				BogusCore.egl.setColor(new ColorF(ColorF.BOGUSBLUE, 0.2f));
				// Twenty translucent copies trace a spiral: copy i is offset by i*0.2 at angle
				// i*0.628, almost two full turns.
				for (int i = 0; i < 20; i++)
					sprite.render(0, Calc.dirX(i * 0.2f, i * 0.628f),
							Calc.dirY(i * 0.2f, i * 0.628f));
			}
			BogusCore.egl.setColor(ColorF.WHITE);
			sprite.render(0, 0, 0);
			mv.pop();
			// The tooltip with the world's full name is drawn outside the scaled frame, 32 units
			// below the button.
			if (moused) {
				mv.push();
				mv.translated(p.x(), p.y() + 32, 0);
				tip.render(0, 0, 0, 0.85f, 0.3f, 0);
				mv.scalef(.6f, .6f, 1);
				font.render(BogusCore.egl, world.fullName, 0, 0, Compass.CENTER);
				mv.pop();
			}
		}
	}

	/**
	 * Vertical position of the details panel and title; the instructions step eases it toward its
	 * own y of 200.
	 */
	public double tabY = 486;
	public Instructions instructions;

	/**
	 * Holds the details panel and the typing screen; hidden means the typing screen is open, not
	 * that the entity is gone.
	 */
	class Instructions extends MinEntity implements KeyListener {
		public Instructions(InstanceList list, V2D pos) {
			super(list, pos);
			setDepth(100);
			Input.addKeyListener(this);
			// Toggles the typing cursor every 30 steps.
			repeatAlarm(() -> 30, () -> line = !line);
		}

		private boolean line = false;

		@Override
		public void destroy() {
			Input.removeKeyListener(this);
			super.destroy();
		}

		private final Sprite hideBg = new Sprite("hide", Compass.NORTHWEST);
		private final Sprite hideText = new Sprite("hideText",
				Compass.SOUTHWEST);
		public boolean hidden = false;
		private static final String AGREEMENT = "I have read the instructions.";
		private String toBeTyped;
		private String typed;

		/**
		 * Opens the typing screen: the music fades down, the entity moves to the cursor entity's
		 * depth, and typing restarts from empty.
		 */
		public void hide() {
			Audio.fadeMusic(0.5, 60);
			setDepth(-100);
			hidden = true;
			toBeTyped = new String(AGREEMENT);
			typed = "";
		}

		/**
		 * Leaves typed and toBeTyped as they are; the next hide resets them.
		 */
		public void unhide() {
			Audio.fadeMusic(1, 60);
			Audio.fadeMusicFrequency(1.0, 30);
			Sound.playPitched("goback");
			setDepth(100);
			hidden = false;
		}

		@Override
		public void step() {
			tabY = Calc.approachLin(tabY, pos.y(), 20);
			// Either mouse button closes the typing screen.
			if (hidden && (Input.checkFrameButton(1)
					|| Input.checkFrameButton(2)))
				unhide();

			super.step();
			// Details stay null until a world is selected; after that the panel follows the
			// sliding tabY.
			if (details != null)
				details.information.pos.set(pos.x(), tabY);
		}

		@Override
		public void render() {
			if (hidden) {
				hideBg.render(0, 0, 0, 18, 15.2f, 0);
				hideText.render(0, 90, 250, 1, 1, 0);
				hideText.render(1, 100, 300, 1, 1, 0);
				font.render(BogusCore.egl, "Click to return.", 10, 10, Compass.NORTHWEST);
				font.render(BogusCore.egl, toBeTyped, 85, 320, Compass.NORTHWEST);
				// White is used only for the typed text, then the shared blue is restored.
				font.setColor(ColorF.WHITE);
				font.render(BogusCore.egl, typed + (line ? "|" : ""), 85, 350,
						Compass.NORTHWEST);
				font.setColor(ColorF.BOGUSBLUE);
			}
			if (details != null) {
				MatrixStack mv = BogusCore.egl.modelviewMatrix();
				mv.push();
				// The inner push keeps the details panel's own transforms from affecting the title
				// translation that follows.
				mv.push();
				details.information.render(mv);
				mv.pop();
				mv.translated(pos.x(), tabY, 0);
				if (myName != null) {
					// The title sits 30 units above tabY, anchored at its bottom-left corner.
					mv.translated(0, -30, 0);
					new Sprite(myName, Compass.SOUTHWEST).render(0, 0, 0,
							myNameScale, myNameScale, 0);
				}
				mv.pop();
			}
		}

		@Override
		public void keyPressed(KeyEvent e) {
		}

		@Override
		public void keyReleased(KeyEvent e) {
		}

		/**
		 * Set once the sentence is complete; it blocks further keys, so charAt is never asked for
		 * an index past the sentence's end while the world change waits on its alarm.
		 */
		boolean FUK = false;

		@Override
		public void keyTyped(KeyEvent e) {
			if (FUK)
				return;
			// Both are null until the first hide, so keys typed before then are ignored.
			if (toBeTyped != null && typed != null) {
				char c = e.getKeyChar();
				// backspace removes a character, escape leaves
				if (c == 8) {
					if (typed.length() > 0)
						typed = typed.substring(0, typed.length() - 1);
					else
						unhide();
				} else if (c == 27)
					unhide();
				else if (c == toBeTyped.charAt(typed.length())) {
					// Forcing the cursor on keeps it visible right after a correct keystroke.
					line = true;
					typed += c;
					Sound.playPitched("key");
					if (typed.equals(toBeTyped)) {
						FUK = true;
						// The world change is deferred one step through an alarm instead of being
						// thrown from inside the key listener.
						alarm(1, () -> {
							gotoWorld(selected);
						});
					}
				} else
					Sound.playPitched("fuck you");

				// Pitch rises with progress: the sentence has 29 characters, so 10 typed gives 1 +
				// 10/29 ≈ 1.34 and the full sentence 2.0; a backspace lowers it again.
				Audio.fadeMusicFrequency(1.0f + (float) typed.length()
						/ toBeTyped.length(), 10);
			}
		}
	}

	@Override
	public void initImpl() {
		BogusCore.egl.setBlendMode(BlendMode.NORMAL_PRE);
		me = this;
		pause.destroy();
		pause = null;
		camera = getCamera2D();
		Global.addContentSprites(TextureLib.loadDir(
				Global.contentRelative("/icons"), Settings.settings.forcePOTS));
		instructions = new Instructions(list, new V2D(500, 200));
		// Before the first click this entity shows the title and a blinking prompt. The click
		// starts the pick music and spawns the buttons, and from then on it moves itself and the
		// title toward their goals while the ring grows to full size.
		MinEntity drummer = new MinEntity(list, new V2D(150, 350)) {
			private int mouseXPrev = -1;
			private int mouseYPrev = -1;
			private long inactiveFor;
			private final Sprite sprite = new Sprite("drummer", 0.31111111111111112f, 0.7375f);
			private final Sprite bg = new Sprite("bg", 0.25f, 0.75f);
			private final Sprite click = new Sprite("click");
			private final Sprite title = new Sprite("demoTitle");

			private final Sprite ring = new Sprite("ring");
			private float scale = 0.5f;
			private final V2D goal = new V2D(332, 243);
			private boolean beenClicked = false;
			private boolean showClick = false;
			private V2D titlePos = new V2D(612, 163);
			private V2D titlePosGoal = new V2D(60, 400);
			private float titleScale = 0.65f;
			private float titleScaleGoal = 0.4f;
			private final Bounce bounce = new Bounce(-4, 1, 120);
			{
				Audio.playMusic(0, 0, 1, "demoBegin.ogg");
				repeatAlarm(() -> 60, () -> showClick = !showClick);
			}

			@Override
			public void step() {
				// inactiveFor counts steps with an unmoved mouse; past 600 steps, ten seconds, a
				// blinking notice appears over the ring.
				if (Input.mouseX == mouseXPrev && Input.mouseY == mouseYPrev)
					inactiveFor += 1;
				else {
					inactiveFor = 0;
				}
				mouseXPrev = Input.mouseX;
				mouseYPrev = Input.mouseY;
				// frame cycles from 0 to 59, so the title's sine wobble completes one period per
				// 60 steps.
				frame = ++frame % 60;
				bounce.step();
				if (beenClicked) {
					ringScale = Calc.approachLin(ringScale, 1, 0.05f);
					pos.accelerateTowards(goal, 10);
					scale = Calc.approachLin(scale, 1.5f, 0.05f);
					titlePos.accelerateTowards(titlePosGoal, 10);
					titleScale = Calc.approachLin(titleScale, titleScaleGoal, 4);
				} else if (Input.checkFrameButton(1)) {
					beenClicked = true;
					Audio.playMusic(0, 30, 1, "demoPick.ogg");
					// buttons are laid out on a circle around the center
					float divisor = 6.28f / available.length;
					float at = 0;
					// With 14 worlds the step is 6.28/14, about 0.449 radians, at radius 200
					// around this point.
					final V2D center = new V2D(270, 243);
					for (World w : available) {
						new Button(list, new V2D(Calc.dirX(200, at), //
								Calc.dirY(200, at)).add(center), w);
						at += divisor;
					}
				}
				super.step();
			}

			private int frame = 0;
			private float ringScale = 0;

			@Override
			public void render() {
				MatrixStack mv = BogusCore.egl.modelviewMatrix();
				mv.push();
				mv.translated(pos.x(), pos.y(), 1);
				mv.scalef(scale, scale, 1);
				bg.render(0, 0, 0, 1.5f, 1.5f, 0);
				mv.translated(0, bounce.y, 0);
				sprite.render(0, 0, 0);
				sprite.render(1, 0, 0, 1, 1, (float) Calc.dir(pos.x(),
						pos.y(), Input.mouseX, Input.mouseY) + (float) Math.PI / 2);
				mv.pop();
				if (beenClicked) {
					ring.render(0, 270, 243, 1.64f * ringScale, 1.64f
							* ringScale, 0);
					if (showClick && inactiveFor > 600) {
						mv.push();
						mv.translated(270, 243, 0);
						mv.scalef(153.6f, 76.8f, 1);
						BogusCore.egl.enableTexture2D(TextureLib.tex("notice"), 0);
						BogusCore.egl.unitSquare.render();
						mv.pop();
					}
				}
				title.render(0, titlePos.x(), titlePos.y(), titleScale,
						titleScale,
						Calc.fastSin(frame / 30f * (float) Math.PI) * 0.025f);
				// Drawn from here, so the selected sign uses the drummer's depth and not the
				// button's own.
				if (b != null)
					b.backRender();
				if (!beenClicked && showClick)
					click.render(0, 600, 400);
			}
		};
		drummer.setDepth(120);
		// Draws the cursor sprite at the mouse with a small random rotation each frame.
		MinEntity mouse = new MinEntity(list, new V2D()) {
			private final Sprite sprite = new Sprite("mouse", 0.075f, 0.048780486f);
			private final float scale = 0.3f;

			@Override
			public void render() {
				sprite.render(0, Input.mouseX, Input
						.mouseY, scale, scale, (float) Calc
						.rangedRandom(0.04));
			}
		};
		mouse.setDepth(-100);
	}

	@Override
	public int getFps() {
		return 60;
	}

	/**
	 * Step-based timers above, such as 30, 60 and 600 steps, assume these 60 steps per second.
	 */
	@Override
	public int getSps() {
		return 60;
	}

	@Override
	public PauseManager getPauseManager() {
		return null;
	}
}
