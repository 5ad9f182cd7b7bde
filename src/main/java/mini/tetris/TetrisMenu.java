/*
 * Draws and runs the Tetris title menu: a full-screen grid of random cells, redrawn one column per
 * beat, behind a stencilled title, three option buttons and a high score. step() advances a frame
 * counter that times the column scanner, the glow fade and the delayed option launch. render()
 * draws the grid layer, while an inner entity calls renderForeground() for the title, buttons and
 * score. Key presses move the selection or start a countdown in exec. When the countdown ends, the
 * chosen Runnable swaps the screen or leaves the minigame.
 */
package mini.tetris;

import audio.Audio;

import bogus.core.BogusCore;
import bogus.core.flow.ReturnToMapException;
import bogus.userInput.Input;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.HashSet;

import mini.owg.OwgEntity2D;

import owg.util.Calc;
import owg.util.euclidian.Compass;
import owg.util.euclidian.V2D;
import owg.util.opengl.BlendMode;
import owg.util.opengl.ColorF;
import owg.util.opengl.GLFont;
import owg.util.opengl.TextureLib;

import world.World;

/** Tetris main menu */
public class TetrisMenu extends OwgEntity2D implements TetrisScreen, KeyListener {

	/**
	 * Menu entry holding its label text, the texture name of its icon, and the action run when the
	 * selection countdown finishes.
	 */
	class Option {
		String name;
		String icon;
		Runnable action;

		public Option(String name, String icon, Runnable action) {
			this.name = name;
			this.icon = icon;
			this.action = action;
		}
	}

	/**
	 * 864 * 32 / 1024 is exactly 27, so the grid has 27 columns of 32 px. The height gives
	 * ceil(15.1875) = 16 rows, which is 512 px and taller than the 486 px screen.
	 */
	private final static int GRID_WIDTH = (int) Math.ceil(864 * 32 / 1024.0);
	private final static int GRID_HEIGHT = (int) Math.ceil(486 * 32 / 1024.0);
	Tetris tetris;
	SkinManager skinMan;
	Option[] options;

	/**
	 * Cell bytes as produced by rand(): values with the high bit set hold a shape rotation and
	 * index, and the others hold a skin color index.
	 */
	byte[][] grid;
	/**
	 * Column last regenerated. It starts at -1, so the first beat scans column 0.
	 */
	int scanner;
	/**
	 * Per-column highlight strength, set to 1 when a column is scanned and decayed to 0 over 30
	 * steps.
	 */
	float[] glow;
	long time;
	int selectedOption = 0;
	/**
	 * Selection countdown: 0 while idle, 1 on selection, then incremented each step. It also
	 * drives the button blink and halts the scanner.
	 */
	byte exec = 0;

	public TetrisMenu(Tetris t) {
		// Centers the 512 px grid vertically: (486 - 512) / 2 = -13, so it overhangs the screen by
		// 13 px at the top and bottom.
		super(new V2D(0, (486 - TetrisMenu.GRID_HEIGHT * 32) / 2));
		tetris = t;
		final DummySkin sk = new DummySkin(t);
		sk.clearColor = ColorF.BLACK;
		skinMan = new FixedSkinManager(sk);
		glow = new float[GRID_WIDTH];
		grid = new byte[GRID_HEIGHT][GRID_WIDTH];

		for (int j = 0; j < grid.length; j++)
			for (int i = 0; i < grid[j].length; i++)
				grid[j][i] = rand();

		// Passing the full width and a null outline set clears any matching patterns in the
		// starting grid without spawning indicators.
		PatternMatcher.eliminate(grid, GRID_WIDTH, GRID_HEIGHT, null);
		scanner = -1;
		options = new Option[] {
				new Option("New Game", "iconNewGame", () -> newGame()),
				new Option("Tutorial", "iconTutorial", () -> tutorial()),
				new Option("Quit Game", "iconQuit", () -> quit())
		};
		// A separate entity at depth -1000 whose render draws this menu's foreground, so the title
		// and buttons are drawn apart from the grid layer.
		new OwgEntity2D(new V2D(), -1000) {
			@Override
			public void render() {
				renderForeground();
			}
		};
		final String[] seq = { "pikaIntro.ogg", "pikaLoop.ogg" };
		Input.addKeyListener(this);

		// If the loop is already playing, volume and frequency are only faded back to 1.0 over 30
		// steps instead of restarting the music. This undoes a fade such as the one tutorial()
		// applies.
		if (!Audio.isMusicPlaying(seq))
			Audio.playMusic(1, 0, 1.0, seq);
		else {
			Audio.fadeMusic(1.0, 30);
			Audio.fadeMusicFrequency(1.0, 30);
		}
	}

	private void tutorial() {
		Audio.fadeMusic(0.5, 30);
		Audio.fadeMusicFrequency(0.95f, 30);
		// The tutorial keeps the music playing at half volume and 0.95 frequency, where newGame()
		// stops it.
		tetris.destroyAll(this);
		tetris.setScreen(new TetrisTutorial(tetris));
	}

	private void newGame() {
		Audio.stopMusic(30);
		tetris.destroyAll(this);
		System.gc();
		tetris.setScreen(new TetrisGame(tetris));
		BogusCore.resetAnimatorTiming();
	}

	private void quit() {
		Audio.stopMusic(0);
		tetris.destroyAll(this);
		// The exception leaves step() through action.run(), so the rest of that step, including
		// time += 1, does not run.
		throw new ReturnToMapException();
	}

	public void destroy() {
		super.destroy();
		// Unregisters the key listener; without this, the menu would keep receiving key events
		// after it is destroyed.
		Input.removeKeyListener(this);
	}

	private byte rand() {
		// 30% of cells are shapes. 0x80 | rotation << 5 | index puts the rotation (0-3) in bits
		// 5-6 and the index in the low bits; the two stay apart while the index is below 32.
		boolean shape = Math.random() < 0.3;
		byte val;
		if (shape) {
			int rotation = (int) (Math.random() * 4);
			int index = (int) (Math.random() * Shapes.targetShapes.length);
			val = (byte) (0x80 | rotation << 5 | index);
		} else {
			// Other cells get a color from 1 to length - 1. With 5 colors, random * 5 - 1 lies in
			// [-1, 4); truncation toward zero gives 0 to 3, and adding 1 gives 1 to 4.
			val = (byte) (1 + (byte) (int) (Math.random() * skinMan.currSkin().colors.length - 1.0));
		}
		return val;
	}

	public void step() {
		for (int i = 0; i < glow.length; i++)
			glow[i] = Math.max(glow[i] - 1 / 30.0f, 0);
		super.step();
		// A beat happens when time * 230 / 1800 increases between the previous step and this one.
		// For example, time 7 gives 0 and time 8 gives 1, so a beat falls roughly every 7.8 steps.
		final long beatNo = time * 115 * 2 / 1800;
		final long pBeatNo = (time - 1) * 115 * 2 / 1800;

		// Beats are skipped during the selection countdown, which freezes the grid.
		if (beatNo > pBeatNo && exec == 0) {
			scanner++;
			if (scanner >= GRID_WIDTH)
				scanner = 0;
			glow[scanner] = 1.0f;
			for (int j = 0; j < GRID_HEIGHT; j++)
				grid[j][scanner] = rand();

			final HashSet<Outline> outlines = new HashSet<Outline>();
			// Only columns 0 to scanner are searched. Each outline found gets an OutlineIndicator
			// attached to this menu.
			PatternMatcher.eliminate(grid, scanner + 1, GRID_HEIGHT, outlines);
			for (Outline o : outlines)
				new OutlineIndicator(this, o);
		}

		if (exec > 0) {
			exec++;
			// Once exec passes 20, about 20 steps after the key press, the selected action runs.
			if (exec > 20)
				options[selectedOption].action.run();
		}

		time += 1;
	}

	/**
	 * True while the selection countdown is running.
	 */
	public boolean isStopped() {
		if (exec > 0)
			return true;
		return false;
	}

	protected void renderForeground() {
		final V2D place = new V2D();

		BogusCore.egl.setBlendMode(BlendMode.REVERSE_MULTIPLY);
		BogusCore.egl.setColor(ColorF.WHITE.deriveAlpha(0.667f));

		place.set(432, 48);
		drawTexture(TextureLib.tex("title"), 0, place, Compass.NORTH, 0.5, 0.5, 0);

		// Mark the title's shape in the stencil buffer
		BogusCore.egl.clearStencil(0);
		BogusCore.egl.setStencilTestEnabled(true);
		BogusCore.egl.setStencilFunc(519, 1, 127); // GL_ALWAYS
		BogusCore.egl.setStencilOp(7680, 7680, 7681); // GL_KEEP, GL_KEEP, GL_REPLACE

		// With color alpha 0.33 and a threshold of about 0.2475, only texels whose own alpha is
		// above about 0.75 pass. The stencil therefore marks only the title's solid parts.
		BogusCore.egl.setAlphaTestEnabled(true);
		float titleAlpha = 0.33f;
		BogusCore.egl.setAlphaTestThreshold(0.75f * titleAlpha);
		BogusCore.egl.setBlendMode(BlendMode.NORMAL_PRE);
		BogusCore.egl.setColor(0, 0, 0, titleAlpha);
		drawTexture(TextureLib.tex("title"), 0, place, Compass.NORTH, 0.5, 0.5, 0);
		BogusCore.egl.setAlphaTestEnabled(false);

		// Only draw the gradients inside the title's shape
		BogusCore.egl.setStencilFunc(514, 1, 127); // GL_EQUAL
		BogusCore.egl.setStencilOp(7680, 7680, 7680); // GL_KEEP

		BogusCore.egl.setBlendMode(BlendMode.ADD);
		// angle completes a full turn every 300 steps, smoothed by frame interpolation. The first
		// gradient slides up by 0 to 78 px with it.
		double angle = 2 * Math.PI * (time % 300 + tetris.getInterp()) / 300;
		place.p[1] -= 78 * (1 + Math.sin(angle)) / 2;
		BogusCore.egl.setColor(ColorF.WHITE.deriveAlpha(0.5f));
		drawTexture(TextureLib.tex("gradi1"), 0, place, Compass.NORTH, 3, 1.5, 0);

		// The red gradient spins twice as fast. Green and blue share the point (64, 64) and turn
		// in opposite directions, a quarter turn apart.
		place.set(800, 64);
		BogusCore.egl.setColor(ColorF.RED.deriveAlpha(0.75f));
		drawTexture(TextureLib.tex("gradi1"), 0, place, orientation, 6, 6, angle * 2);
		place.set(64, 64);
		BogusCore.egl.setColor(ColorF.GREEN.deriveAlpha(0.75f));
		drawTexture(TextureLib.tex("gradi1"), 0, place, orientation, 6, 6, angle + Math.PI / 2);
		BogusCore.egl.setColor(ColorF.BLUE.deriveAlpha(0.75f));
		drawTexture(TextureLib.tex("gradi1"), 0, place, orientation, 6, 6, -angle);

		BogusCore.egl.setStencilTestEnabled(false);
		BogusCore.egl.setBlendMode(BlendMode.NORMAL_PRE);

		// With 3 options spaced 200 px apart, the first center is (864 - 400) / 2 = 232. The
		// centers are therefore 232, 432 and 632, around the middle of the 864 px screen.
		int x = (864 - (options.length - 1) * 200) / 2;
		int y = 390;

		for (int i = 0; i < options.length; i++) {
			// Blinks the chosen button during the countdown: exec 1-2 lit, 3-4 dark, 5-6 lit, 7-8
			// dark, 9-10 lit, and dark from 11 on.
			final boolean selected = (selectedOption == i && (exec == 0 || (((exec - 1) % 4 < 2 && exec - 1 < 12))));
			final ColorF col = selected ? ColorF.WHITE : ColorF.DKGRAY;
			BogusCore.egl.setColor(col);
			place.set(x, y);
			drawTexture(TextureLib.tex("menuButton"), 0, place, orientation, 1, 1, 0);
			String str = options[i].name;
			place.p[0] += -76;
			drawTexture(TextureLib.tex(options[i].icon), 0, place, Compass.CENTER, 2, 2, 0);
			tetris.beeb.setColor(col);
			tetris.beeb.render(BogusCore.egl, str, x - 55, y, Compass.WEST);
			x += 200;
		}

		final int score = (int) World.TETRIS.store().getCounter("HIGHSCORE");
		if (score > 0) {
			String str = "Highscore: " + score;
			// Places the backdrop's left edge one text width left of x = 832. Several coordinates
			// here are written as doubled values.
			place.set(832f - tetris.tomThumb.getStringWidth(str), 257 * 2);
			BogusCore.egl.setColor(ColorF.WHITE);
			drawTexture(TextureLib.tex("hud"), 0, place, Compass.SOUTHWEST, 1, 1, 0);
			place.p[0] += 6;
			place.p[1] = 242 * 2;
			BogusCore.egl.setColor(col(-2));
			drawTexture(TextureLib.tex("trophy"), 0, place, Compass.SOUTHWEST, 2, 2, 0);
			// Each character gets col(charPos). Higher positions reach the flash phase sooner, so
			// the yellow flash runs from the last character to the first, one step apart. The
			// trophy, at offset -2, lights two steps after the first character.
			tetris.tomThumb.setColorProducer(new GLFont.ColorProducer() {
				@Override
				public ColorF getColor(CharSequence str, int lineNumber, int charPos) {
					return col(charPos);
				}
			});
			tetris.tomThumb.render(BogusCore.egl, str, 430 * 2, 242 * 2, Compass.SOUTHEAST);
		}
	}

	private ColorF col(int offset) {
		// A negative time + offset gives a negative remainder, which is clamped to phase 0.
		int phase = (int) Math.max(0, (getTime() + offset) % 240);
		ColorF base = ColorF.GRAY;
		// For phases 100-124 the gray is mixed toward light yellow by (1 - cos(2 pi f)) / 2. The
		// mix rises from 0 to 1 at phase 112.5 and falls back to 0.
		if (phase >= 100 && phase < 125) {
			float fraction = (phase - 100) / 25f;
			float mix = (1 - Calc.fastCos(fraction * (float) Math.PI * 2)) / 2;
			return base.deriveMix(ColorF.LTYELLOW, mix);
		}
		return base;
	}

	@Override
	public void render() {
		BogusCore.egl.setBlendMode(BlendMode.NORMAL_PRE);
		final V2D place = new V2D();
		BogusCore.egl.setColor(ColorF.BOGUSBLUE);
		drawTexture(TextureLib.tex("butts"), 0, place, Compass.NORTHWEST, 2, 2, 0);

		for (int j = 0; j < GRID_HEIGHT; j++) {
			// Cell centers sit at (index + 0.5) * 32 from pos, so the top row starts 13 px above
			// the screen.
			place.y(pos.y() + (j + 0.5) * 32);
			for (int i = 0; i < GRID_WIDTH; i++) {
				place.x(pos.x() + (i + 0.5) * 32);
				Shapes.drawCell(tetris, grid[j][i], place, 1);
			}
		}

		// Darkens the whole 864 by 486 screen by a third, over the grid.
		BogusCore.egl.setColor(0, 0, 0, 0.333f);
		BogusCore.egl.modelviewMatrix().push();
		BogusCore.egl.modelviewMatrix().scalef(864, 486, 0);
		BogusCore.egl.nwSquare.render();
		BogusCore.egl.modelviewMatrix().pop();

		BogusCore.egl.setBlendMode(BlendMode.ADD);
		BogusCore.egl.disableTexture();
		// Each glowing column is added as a blue bar spanning the full grid height, with its alpha
		// taken from glow.
		for (int i = 0; i < GRID_WIDTH; i++)
			if (glow[i] > 0) {
				BogusCore.egl.setColor(ColorF.BOGUSBLUE.deriveAlpha(glow[i]));
				place.set(pos).add(i * 32, 0);
				BogusCore.egl.nwSquare.render(place, 32, 32 * GRID_HEIGHT, 1);
			}
		BogusCore.egl.setBlendMode(BlendMode.NORMAL_PRE);
	}

	@Override
	public boolean canPause() {
		return false;
	}

	@Override
	public SkinManager getSkinManager() {
		return skinMan;
	}

	@Override
	public long getTime() {
		return time;
	}

	@Override
	public V2D position() {
		return pos;
	}

	@Override
	public Tetris tetris() {
		return tetris;
	}

	@Override
	public void keyTyped(KeyEvent e) {
	}

	@Override
	public void keyPressed(KeyEvent e) {
		// Keys are ignored once the countdown starts, so the selection stays fixed until its
		// action runs.
		if (exec > 0)
			return;

		if (e.getKeyCode() == KeyEvent.VK_LEFT) {
			// Adding options.length before the modulo keeps the index non-negative: from 0, (0 - 1
			// + 3) % 3 = 2.
			selectedOption = (selectedOption - 1 + options.length) % options.length;
			Audio.play("menuMove", null, 1, null, 1);
		} else if (e.getKeyCode() == KeyEvent.VK_RIGHT) {
			selectedOption = (selectedOption + 1) % options.length;
			Audio.play("menuMove", null, 1, null, 1);
		} else if (e.getKeyCode() == KeyEvent.VK_ENTER || e.getKeyCode() == KeyEvent.VK_SPACE
				|| e.getKeyCode() == KeyEvent.VK_Z || e.getKeyCode() == KeyEvent.VK_X || e.getKeyCode() == KeyEvent.VK_C) {
			Audio.play("menuSelect", null, 1, null, 1);
			exec = 1;
		} else if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
			// Escape jumps to the last option, Quit Game in this list, and starts its countdown.
			selectedOption = options.length - 1;
			Audio.play("menuSelect", null, 1, null, 1);
			exec = 1;
		}
	}

	@Override
	public void keyReleased(KeyEvent e) {
	}
}
