/*
 * Drives the grid entity the player steers with the arrow keys. It picks items up with X, aims and
 * throws them, and presents them to neighbours with Z. Arrow presses arrive through the
 * KeyListener methods into an ordered key set; step() reads the newest held arrow, moves one cell
 * at a time, and runs a WALKING/THROWING state machine whose aim lives in throwTo and
 * throwArrowhead. Aiming goes through setThrowTo, spin, spinToTarget and
 * elligibleOrdinalTargetsForCell, and a finished throw or presentation ends in collided, whose
 * results swap entities in the world and in the grid. Walking far enough right opens a scoring
 * scene that loads the next map or ends the minigame, and holding R restarts the map.
 */
package mini.sleuth.game.entities.placeable;

import audio.Audio;
import audio.Clip;

import bogus.core.BogusCore;
import bogus.core.flow.WinMinigameException;
import bogus.userInput.Input;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import mini.ads.Dither;
import mini.sleuth.Action;
import mini.sleuth.ActionSet;
import mini.sleuth.Sleuth;
import mini.sleuth.SleuthHard;
import mini.sleuth.SleuthRoomSettings;
import mini.sleuth.game.CellOffset;
import mini.sleuth.game.Interactive;
import mini.sleuth.game.Named;
import mini.sleuth.game.entities.CellEntity;
import mini.sleuth.game.entities.Dialog;
import mini.sleuth.game.entities.HoldableCellEntity;
import mini.sleuth.game.entities.Scene;

import owg.util.Calc;
import owg.util.editor2d.entity.Disposable;
import owg.util.euclidian.Compass;
import owg.util.euclidian.MatrixStack;
import owg.util.euclidian.V2D;
import owg.util.opengl.ColorF;
import owg.util.opengl.Tex;
import owg.util.opengl.TextureLib;

import world.Global;

public class Borgus extends CellEntity implements Named, KeyListener, Disposable {
	private static enum State {
		WALKING, THROWING
	}

	/**
	 * Last committed facing; step() works on a local copy and writes it back only when a walk is
	 * taken or when the aim allows the turn.
	 */
	private CellOffset facing = CellOffset.EAST;
	/**
	 * When set and returning false, step() clears held arrows and skips all input handling; the
	 * first step that passes this check resets the field to null.
	 */
	private BooleanSupplier disabledWhenFalse;
	/**
	 * Length of one walk cycle in steps: the texture swaps and a footstep sounds every WALK_MAX /
	 * 2 = 12 steps.
	 */
	private static final byte WALK_MAX = 24;

	@Override
	public void dispose(boolean isGLThread) {
		// Detaching the listener stops arrow events from reaching keys; revive() attaches it
		// again.
		Input.removeKeyListener(this);
	}

	@Override
	public void destroy() {
		// Key input is detached before the entity leaves the Sleuth registry and the world.
		dispose(true);
		Sleuth.instance().unregisterIndividual(this);
		super.destroy();
	}

	@Override
	public void revive() {
		Input.addKeyListener(this);
		Sleuth.instance().registerIndividual(this);
		super.revive();
	}

	/**
	 * Position in the walk cycle, from 0 to WALK_MAX - 1; reset to 0 when Borgus rests with no
	 * walk requested.
	 */
	private byte walkstage = 0;
	/**
	 * Consecutive resting steps R has been held; reaching 30 restarts the map, and releasing R
	 * sets it back to 0.
	 */
	private short restarting = 0;
	/**
	 * Static actions handed to ActionSet each step to describe the current state: primary ones go
	 * with X, secondary ones with Z, cancel with C.
	 */
	private static final Action PICK_UP = new Action("Pick Up", Action.Type.PRESS);
	private static final Action SWAT = new Action("Swat", Action.Type.PRESS);
	private static final Action NEXT_TARGET = new Action("Next Target", Action.Type.PRESS);
	private static final Action THROW_CANCEL = new Action("Cancel", Action.Type.PRESS);
	private static final Action THROW_ADJUST = new Action("Adjust", Action.Type.PRESS);
	private static final Action THROW_BEGIN = new Action("Begin Throw", Action.Type.HOLD);
	private static final Action THROW_FINISH = new Action("Complete Throw", Action.Type.RELEASE);
	/**
	 * Rebuilt on each resting step from the previous set and the actions offered in the current
	 * state.
	 */
	public ActionSet actions = null;
	/**
	 * Held arrow keys in press order; a key already held keeps its place, so the last element is
	 * the most recently pressed arrow still down.
	 */
	private Set<Integer> keys = new LinkedHashSet<>();

	/**
	 * From construction Borgus is registered with Sleuth and listens for arrows; destroy() undoes
	 * both and revive() redoes them.
	 */
	public Borgus(V2D pos) {
		super(pos, true, true);
		Sleuth.instance().registerIndividual(this);
		Input.addKeyListener(this);
	}

	/**
	 * Installs the gate described on disabledWhenFalse; passing null leaves input enabled.
	 */
	public void setDisability(BooleanSupplier disability) {
		this.disabledWhenFalse = disability;
	}

	@Override
	protected boolean minimumDepthWhileMoving() {
		return false;
	}

	@Override
	public void step() {
		super.step();
		// Dropping held arrows means walking resumes only after an arrow is pressed again once
		// input returns.
		if(disabledWhenFalse != null && disabledWhenFalse.getAsBoolean() == false) {
			keys.clear();
		} else {
			// The end-of-level and restart checks run only while visibleAtIsPos() holds.
			if(visibleAtIsPos()) {
				// Reaching x 864 or beyond ends the level: a scoring scene takes over and the rest
				// of this step, including input, is skipped.
				if(pos.x() >= 864) {
					Sleuth s = Sleuth.instance(Sleuth.class);
					SleuthRoomSettings settings = (SleuthRoomSettings)s.editor.getRoomSettings();
					// The scene plays a timed queue: the worm tally, the banked score, then either
					// the victory screens or the next map.
					new Scene(this) {
						// visibility fades the scene in and out; visibleScore is the displayed
						// score, climbing toward goalScore by approach per step.
						float visibility = 0, visibleScore;
						float goalScore;
						float approach;
						// rowVFX holds draw callbacks laid out in rows by render(); fx is a queue
						// of effects, each returning how many steps to wait before the next one;
						// over holds full-screen overlays drawn last.
						List<LinkedList<Runnable>> rowVFX = new ArrayList<>();
						Queue<Supplier<Integer>> fx = new LinkedList<>();
						List<Runnable> over = new LinkedList<>();
						boolean medaled = s.spawner.highscoreAwarded();
						// Steps to wait before the first queued effect runs.
						int timer = 30;
						boolean on;
						{
							goalScore = visibleScore = s.score;
							Audio.playMusic(0, 0, 0.8, "worm winner.ogg");
							// Draws text centred at the current origin, scaled by f.
							BiConsumer<Float, String> times = (f, text) -> {
								MatrixStack mv = BogusCore.egl.modelviewMatrix();
								mv.scalef(f, f, 1);
								s.font.render(BogusCore.egl, text, 0, 0,
										Compass.CENTER);
							};
							for(int i = 0; i < 2; i++)
								rowVFX.add(new LinkedList<Runnable>());
							{
								boolean once = false;
								int wormScore = 0;
								// Each love zone contributes the weight of a worm standing on it,
								// or the noWormCompletion setting if there is none; the first
								// value starts the total and every later one multiplies it.
								// Example: a 3g worm, an empty zone set to 2 and a 5g worm give 3,
								// then 6, then 30.
								for(LoveZone l : s.getLoveZones()) {
									CellEntity c = s.grid.get(l.cell);
									if(c instanceof Worm)
										s.shippedWorms.add((Worm)c);
									int scr = c instanceof Worm ? ((Worm)c).weight()
											: settings.noWormCompletion.get()
													.intValue();
									// From the second zone on, an X sign is queued before the
									// value appears.
									if(once) {
										fx.add(() -> {
											Audio.play("blip", null, 1, null, 1.0);
											rowVFX.get(0).add(() -> times
													.accept(4f, "X"));
											return 5;
										});
										wormScore *= scr;
									} else
										wormScore += scr;
									// Shows the zone's worm, or a mystery square for an empty
									// zone, with its weight below it.
									fx.add(() -> {
										Audio.play("count", null, 0.8, null, 1.0);
										rowVFX.get(0).add(() -> {
											MatrixStack mv = BogusCore.egl
													.modelviewMatrix();
											mv.push();
											if(c instanceof Worm) {
												mv.translatef(-16, -32, 0);
												((Worm)c).renderAsHoldable(BogusCore.egl
														.modelviewMatrix());
											} else {
												mv.scalef(64, 64, 1);
												mv.translatef(-0.5f, -1, 0);
												BogusCore.egl.enableTexture2D(
														TextureLib.tex("mystery"), 0);
												BogusCore.egl.nwSquare.render();
												BogusCore.egl.disableTexture();
											}
											mv.pop();
											mv.translatef(0, 16, 0);
											mv.scalef(1.5f, 1.5f, 1);
											s.font.render(BogusCore.egl,
													scr + "g", 0, 0,
													Compass.NORTH);
										});
										return 10;
									});
									once = true;
								}
								fx.add(() -> {
									Audio.play("blip", null, 1, null, 0.5);
									rowVFX.get(0).add(
											() -> times.accept(4f, "="));
									return 15;
								});
								// Effectively final copy of the total, for use in the lambdas
								// below.
								int ws = wormScore;
								fx.add(() -> {
									Audio.play("kiss3", null, 1.0, null, 1.0);
									rowVFX.get(0).add(() -> times
											.accept(3f, ws + "g"));
									return 30;
								});
								// A nextLevel of YOU_WIN selects the victory screens instead of
								// loading another map.
								String lvl = settings.nextLevel.get();
								boolean finalLevel = lvl.equals("YOU_WIN");
								// Banks the total and sets the counter speed so the displayed
								// score catches up in about 60 steps, at least 1g per step; for
								// example, a rise of 300g climbs 5g per step.
								fx.add(() -> {
									s.spawner.score.set(s.score += ws);
									approach = Math.max((s.score - visibleScore)
											/ 60.0f, 1);
									goalScore = s.score;
									return 120;
								});
								// The repeating wrap lets the texture matrix below tile and scroll
								// the hearts across the screen.
								Tex heart = TextureLib.tex("heart tiled");
								heart.setRepeating(BogusCore.egl, true, true);
								if(finalLevel) {
									fx.add(() -> {
										// Full-screen overlay that fades in over about 34 steps: a
										// blue fill, scrolling hearts, and a bobbing Borgus rising
										// 72 units into the lower right.
										over.add(new Runnable() {
											float vis = 0;
											int frame = 0;

											@Override
											public void run() {
												s.dither.enableUniform1f(
														"visibility",
														vis = Calc.approachLin(
																vis, 1, 0.03f));
												BogusCore.egl.setColor(Action.BLUE);
												MatrixStack mv = BogusCore.egl
														.modelviewMatrix();
												MatrixStack t = BogusCore.egl
														.textureMatrix();
												mv.push();
												mv.scalef(864, 486, 1);
												BogusCore.egl.nwSquare.render();
												mv.pop();
												BogusCore.egl.setColor(ColorF.WHITE);
												mv.push();
												mv.scalef(864, 486, 1);
												t.push();
												// The hearts drift diagonally one tile every 120
												// steps; repeating 13.5 by 7.59375 times over the
												// 864 by 486 square makes each tile 64 by 64 units.
												float i = s.currentStep / 120f;
												t.translatef(i, i, 0f);
												t.scalef(13.5f, 7.59375f, 1);
												BogusCore.egl.enableTexture2D(
														heart, 0);
												BogusCore.egl.nwSquare.render();
												t.pop();
												mv.pop();
												mv.push();
												mv.translatef(720, 486
														- 72
														* vis
														+ Calc.fastSin(
																(frame++)
																		* 0.05f)
														* 3, 0);
												mv.scalef(80, 80, 1);
												BogusCore.egl
														.enableTexture2D(TextureLib
																.tex("borgus"), 3);
												BogusCore.egl.unitSquare.render();
												mv.pop();
												BogusCore.egl.disableTexture();
											}
										});
										return 30;
									});
									// y walks down the screen, placing the crown and then each
									// word of the closing message below the previous one.
									float y = 96;
									{
										// yy freezes the current y for the lambda, since y keeps
										// changing.
										final float yy = y;
										over(() -> {
											BogusCore.egl.setColor(Action.PURPLE);
											s.font.setColor(Action.PURPLE);
											MatrixStack mv = BogusCore.egl
													.modelviewMatrix();
											mv.push();
											mv.translatef(432, yy, 0);
											mv.scalef(79.00885f, 64, 1);
											BogusCore.egl
													.enableTexture2D(TextureLib
															.tex("crown"), 0);
											BogusCore.egl.unitSquare.render();
											mv.pop();
										}, 30);
										final float m = 1.75f;
										y += 128;
										overText("KEEP", y, 2 * m, 15);
										y += 50;
										overText("CALM", y, 2 * m, 30);
										y += 40;
										overText("AND", y, m, 30);
										y += 50;
										overText("LOVE", y, 2 * m, 30);
										y += 50;
										// The music fades out just before the last line is queued.
										fx.add(() -> {
											Audio.stopMusic(30);
											return 0;
										});
										overText(
												s instanceof SleuthHard ? "BIG HD WORMS"
														: "BIG WORMS", y, 2 * m, 120);
									}
									// Ends the minigame after the whole message has shown; the
									// exception leaves through fx.remove().get() in step().
									fx.add(() -> {
										throw new WinMinigameException();
									});
								} else
									fx.add(() -> {
										s.level += 1;
										s.editor.gotoMap(Global.contentRelative(s.levelsDir
												+ "/" + lvl + ".dat"));
										on = false;
										return 0;
									});
							}
						}
						{
							// This runs after the block above, so the scene starts fading in; the
							// queued next-map effect later sets on back to false.
							on = true;
						}
						// medaled starts true when the highscore was already awarded;
						// startedMedaled keeps the medal sound from playing twice.
						boolean startedMedaled = medaled;

						// Queues a line of text centred at x 432 and height y; the following
						// effect waits timer steps.
						void overText(String text, float y, float scale, int timer) {
							over(() -> {
								BogusCore.egl.modelviewMatrix().push();
								BogusCore.egl.modelviewMatrix()
										.translatef(432, y, 0);
								BogusCore.egl.modelviewMatrix().scalef(
										scale, scale, 1);
								s.font.render(BogusCore.egl, text, 0,
										0, Compass.CENTER);
								BogusCore.egl.modelviewMatrix().pop();
							}, timer);
						}

						// Queues an overlay together with a random kiss sound; the wait before the
						// following effect is timer steps.
						void over(Runnable r, int timer) {
							fx.add(() -> {
								Audio.play("kiss" + (int)Calc.random(4), null,
										1.0, null, 1.0);
								over.add(r);
								return timer;
							});
						}

						// These fields are initialised after the initializer blocks above, so
						// those blocks must not read them; only step() and render() use them.
						short kiss = 0;
						final ColorF deco = new ColorF("#216BA8");
						final String text = "Medal at "
								+ s.spawner.getTargetScore() + "g";
						final float textWidth = s.font.getStringWidth(text);

						@Override
						public void step() {
							// While the displayed score is climbing, each step spawns a kiss
							// dialog and cycles the kiss sounds; crossing the medal target plays a
							// sound once and shows the medal.
							if(goalScore != visibleScore) {
								if((visibleScore = Calc.approachLin(visibleScore,
										goalScore, approach)) >= s.spawner
										.getTargetScore() && !startedMedaled) {
									startedMedaled = true;
									medaled = true;
									Audio.play("prayer", null, 0.5, null, 1.0);
								}
								new Dialog(
										new V2D(700 + Calc.rangedRandom(64), 352),
										996, () -> {
											BogusCore.egl.enableTexture2D(
													TextureLib.tex("kiss end"), 0);
											BogusCore.egl.modelviewMatrix().scalef(
													15.935999f, 12, 1);
											BogusCore.egl.unitSquare.render();
											BogusCore.egl.disableTexture();
										}, 1.01f);
								Audio.play("kiss" + (((++kiss) % 4)), null, 0.475,
										null, 1.0);
							}
							// Runs the next effect once its wait has elapsed; the returned value
							// becomes the new wait, and a return of 0 lets the following effect
							// run on the next step.
							if(fx.size() > 0)
								if(--timer <= 0) {
									timer = fx.remove().get();
								} else;
							// Visibility moves 0.05 per step toward 1 while on is true and toward
							// 0 afterwards; the scene destroys itself once fully faded out, about
							// 20 steps after on turns false.
							if((visibility = Calc.approachLin(visibility, on ? 1
									: 0, 0.05f)) == 0 && !on)
								destroy();
						}

						// Scales the geometry and the texture matrix together, so the texture
						// repeats once every 32 units.
						private void scale(MatrixStack mv, MatrixStack t, float x,
								float y) {
							mv.scalef(x, y, 1);
							t.scalef(x / 32.0f, y / 32.0f, 1);
						}

						@Override
						public void render() {
							MatrixStack mv = BogusCore.egl.modelviewMatrix();
							MatrixStack t = BogusCore.egl.textureMatrix();
							BogusCore.egl.useProgram(s.dither);
							s.dither.enableUniform1f("visibility", visibility);
							// Ties the dither pattern size to the ratio between the 864-unit-wide
							// view and the viewport width.
							s.dither.enableUniform1f(
									"scale",
									864 / (float)BogusCore.egl.getViewport().width
											* 0.5f);
							BogusCore.egl.enableTexture2D(TextureLib.tex("noise"), 0);
							BogusCore.egl.enableTexture2D(1,
									Dither.DITHER_TEXTURE, 16, 16);
							mv.push();
							{
								t.push();
								scale(mv, t, 864, 486);
								BogusCore.egl.setColor(Sleuth.FONT_COLOR);
								BogusCore.egl.nwSquare.render();
								t.pop();
							}
							mv.pop();
							s.dither.enableUniform1f("visibility",
									visibility * 0.5f);
							s.dither.enableUniform1f(
									"scale",
									864 / (float)BogusCore.egl.getViewport().width
											* 0.25f);
							BogusCore.egl.setColor(deco);
							mv.push();
							{
								// Two tilted stripes are drawn from opposite sides: the first
								// grows rightward, and the second, mirrored by the negative x
								// scale, grows leftward from x 992 as visibility rises.
								mv.translatef(-64, -64, 0);
								mv.rotatef(-0.025f, 0, 0, 1);
								t.push();
								scale(mv, t, 992, 288);
								mv.scalef(visibility, 1, 1);
								BogusCore.egl.nwSquare.render();
								t.pop();
							}
							mv.pop();
							mv.push();
							{
								mv.translatef(992, 360, 0);
								mv.rotatef(0.03f, 0, 0, 1);
								t.push();
								scale(mv, t, 992, 192);
								mv.scalef(-visibility, 1, 1);
								BogusCore.egl.nwSquare.render();
								t.pop();
							}
							mv.pop();
							BogusCore.egl.disableTexture();
							BogusCore.egl.setColor(ColorF.WHITE);
							s.font.setColor(ColorF.WHITE);
							s.font2.setColor(ColorF.WHITE);
							s.dither.enableUniform1f("visibility", visibility);
							mv.push();
							{
								mv.translatef(64, 128, 0);
								mv.scalef(1.25f, 1.25f, 1);
								// Each row callback draws in its own matrix frame; entries are 96
								// units apart and rows are 128 units apart.
								for(LinkedList<Runnable> ll : rowVFX) {
									for(Runnable r : ll) {
										mv.push();
										r.run();
										mv.pop();
										mv.translatef(96, 0, 0);
									}
									mv.translatef(0, 128, 0);
								}
							}
							mv.pop();
							// The score turns yellow once the counter reaches the medal target.
							if(visibleScore >= s.spawner.getTargetScore())
								s.font.setColor(ColorF.YELLOW);
							mv.push();
							{
								mv.translatef(832, 486, 0);
								mv.scalef(10, 10, 1);
								s.font.render(BogusCore.egl, (int)visibleScore
										+ "g", 0, 0, Compass.SOUTHEAST);
							}
							mv.pop();
							mv.push();
							{
								mv.translatef(32, 454, 0);
								mv.scalef(2, 2, 1);
								s.font.setColor(ColorF.YELLOW);
								s.font.render(BogusCore.egl, text, 0, 0,
										Compass.SOUTHWEST);
								// The medal icon sits 16 units to the right of the target text.
								if(medaled) {
									mv.translatef(textWidth + 16, 0, 0);
									mv.scalef(16, 32, 1);
									mv.translatef(0, -1, 0);
									BogusCore.egl.enableTexture2D(TextureLib.tex("medal"), 0);
									BogusCore.egl.nwSquare.render();
									BogusCore.egl.disableTexture();
								}
							}
							mv.pop();
							// Overlays are drawn after everything else, so the final screens cover
							// the tally.
							for(Runnable r : over)
								r.run();
							// Font and colour state are restored for the rest of the frame.
							s.font.setColor(Sleuth.FONT_COLOR);
							s.font2.setColor(Sleuth.FONT_COLOR);
							BogusCore.egl.setColor(ColorF.WHITE);
							BogusCore.egl.useDefaultProgram();
						}
					};
					return;
				}
				// holding R restarts the map
				if(Input.checkKey(KeyEvent.VK_R)) {
					// The restart scene itself only plays a fading kiss over about 30 steps; the
					// map restart happens in its initializer.
					if(++restarting >= 30) {
						new Scene(this) {
							float life = 1;
							final float angle;
							{
								Audio.play("kiss0", null, 1.0, null, 1.0);
								Sleuth s = Sleuth.instance(Sleuth.class);
								s.restartFlag = true;
								s.editor.restartMap();
								angle = (float)Calc.random(0.9);
							}

							@Override
							public void step() {
								life -= 0.034f;
								if(life <= 0)
									destroy();
							}

							@Override
							public void render() {
								Sleuth s = Sleuth.instance(Sleuth.class);
								BogusCore.egl.useProgram(s.dither);
								s.dither.enableUniform1f("visibility", life);
								s.dither.enableUniform1f(
										"scale",
										864
												/ (float)BogusCore.egl.getViewport().width
												* 0.5f);
								BogusCore.egl.enableTexture2D(TextureLib.tex("kiss end"), 0);
								BogusCore.egl.enableTexture2D(1,
										Dither.DITHER_TEXTURE, 16, 16);
								MatrixStack mv = BogusCore.egl.modelviewMatrix();
								mv.push();
								mv.translatef(432, 243, 0);
								mv.rotatef(angle, 0, 0, 1);
								mv.scalef(424.96f, 320, 1);
								BogusCore.egl.unitSquare.render();
								mv.pop();
								BogusCore.egl.disableTexture();
								BogusCore.egl.disableTexture(1);
								BogusCore.egl.useDefaultProgram();
							}
						};
					}
				} else {
					restarting = 0;
				}
			}
			// Reaching this point clears the gate, so a supplier stops disabling input once it has
			// returned true.
			disabledWhenFalse = null;
			boolean pressed = false;
			boolean right = false, up = false, left = false, down = false;
			// Only the newest held arrow counts, so at most one of right, left, up and down
			// becomes true. Example: holding RIGHT and then UP gives up; releasing UP gives right
			// again.
			Integer[] keyCodes = keys.toArray(new Integer[0]);
			int lastIndex = keyCodes.length - 1;
			if(keyCodes.length > 0 && !(right = keyCodes[lastIndex] == KeyEvent.VK_RIGHT)
					&& !(left = keyCodes[lastIndex] == KeyEvent.VK_LEFT)
					&& !(up = keyCodes[lastIndex] == KeyEvent.VK_UP))
				down = keyCodes[lastIndex] == KeyEvent.VK_DOWN;
			boolean walk = right | up | left | down;
			// Z pressed on this frame.
			boolean interactPressed = Input.checkFrameKey(KeyEvent.VK_Z);
			boolean justInteractFXed = false;
			// Z while walking starts the swing of the held item unless a swing is already under
			// way; justInteractFXed keeps the presentation below from starting a second one.
			if(state == State.WALKING && interactPressed && interactFX < 0.2f
					&& interactLife < 11) {
				interactFX();
				justInteractFXed = true;
			}
			// Turning, picking up, aiming and walking are decided only at rest; a move already in
			// progress continues below.
			if(visibleAtIsPos()) {
				Action secondary = null, primary = null, cancel = null, adjust = null;
				{
					// The local facing is the requested direction; the field changes only when a
					// walk or the aim accepts it.
					CellOffset facing = this.facing;
					if(right) {
						facing = CellOffset.EAST;
						// pressed marks a fresh press on this frame, which lets the aim move
						// before the drawn target has finished easing.
						if(Input.checkFrameKey(KeyEvent.VK_RIGHT))
							pressed = true;
					} else if(up) {
						facing = CellOffset.NORTH;
						if(Input.checkFrameKey(KeyEvent.VK_UP))
							pressed = true;
					} else if(left) {
						facing = CellOffset.WEST;
						if(Input.checkFrameKey(KeyEvent.VK_LEFT))
							pressed = true;
					} else if(down) {
						facing = CellOffset.SOUTH;
						if(Input.checkFrameKey(KeyEvent.VK_DOWN))
							pressed = true;
					}
					// noThrow blocks a throw until X is released, so the X press that picked
					// something up or cancelled does not start a throw.
					if(noThrow && !Input.checkKey(KeyEvent.VK_X))
						noThrow = false;
					// ce is the entity in the cell in front of the requested facing.
					CellEntity ce = Sleuth.instance(Sleuth.class).grid.get(new Point(
							cell.x + facing.cellOff.x, cell.y + facing.cellOff.y));
					{
						LookatEvent le = ce == null ? null
								: ce.lookat.getOppositeOwner();
						if(le != null)
							le.on();
					}
					if(holding == null) {
						if(ce != null && ce.isAvailable()
								&& ce.peekHoldable() != null) {
							primary = PICK_UP;
							// X picks the item up: it leaves the world, becomes holding, and the
							// swing starts fully out; walk is cancelled for this step.
							if(Input.checkFrameKey(KeyEvent.VK_X)) {
								Sleuth.clearNametags();
								HoldableCellEntity h = ce.removeHoldable();
								if(h != null) {
									if(!h.isDestroyed())
										h.destroy();
									setHolding(h);
									noThrow = true;
									interactFX = 1;
									interactLife = 0;
									walk = false;
								}
							}
						}
					} else if(state == State.WALKING) {
						// Holding an item while walking: keeping X down enters aim mode with the
						// target one cell ahead.
						secondary = SWAT;
						primary = THROW_BEGIN;
						if(!noThrow && Input.checkKey(KeyEvent.VK_X)) {
							Sleuth.clearNametags();
							// throwTo starts at Borgus, so if the cell ahead is out of range,
							// setThrowTo falls back to Borgus's own cell.
							throwTo.set(pos);
							setThrowTo(pos.clone().add(facing.off), true);
							// The drawn target snaps to the new target instead of easing toward
							// it.
							visibleThrowTo = throwTo.clone();
							state = State.THROWING;
						} else {
							// Z presents the item to the entity ahead when the item accepts it.
							if(interactPressed) {
								if(holding.acceptTarget(ce)) {
									Sleuth.clearNametags();
									if(holding != null)
										presentHolding(ce);
									if(!justInteractFXed)
										interactFX();
								} else;
							} else;
						}
					} else if(state == State.THROWING) {
						secondary = NEXT_TARGET;
						primary = THROW_FINISH;
						cancel = THROW_CANCEL;
						adjust = THROW_ADJUST;
						// C cancels the aim; noThrow keeps a still-held X from starting another
						// aim at once.
						if(Input.checkFrameKey(KeyEvent.VK_C)) {
							Sleuth.clearNametags();
							state = State.WALKING;
							noThrow = true;
							Audio.play("throw abort", null, 1.0, null, 1.0);
						} else if(Input.checkFrameKey(KeyEvent.VK_Z)) {
							Sleuth.clearNametags();
							if(!spin(true, true, true)) {
								// The loop stops when setThrowTo finds a target in a cell that is
								// free or the item does not affect the grid, when clamping leaves
								// throwTo unchanged at an edge, or when the cell is in quickStop.
								Sleuth s = Sleuth.instance(Sleuth.class);
								// step forward until a usable target cell is found
								for(V2D prev = throwTo.clone(); !(setThrowTo(
										throwTo.clone().add(facing.off), true)
										&& !(holding.everAffectsGrid && s.grid.get(getCellFor(throwTo)) != null))
										&& !prev.equals(throwTo)
										&& !s.quickStop.contains(getCellFor(throwTo));
										prev = throwTo
												.clone());
								visibleThrowTo = throwTo.clone();
							}
						} else if(!Input.checkKey(KeyEvent.VK_X)) {
							Sleuth.clearNametags();
							if(throwToIsAcceptable()) {
								CellEntity into = Sleuth.instance(Sleuth.class).grid
										.get(getCellFor(getThrowNext()));
								throwHolding(
										throwTo,
										into == null
												|| into.isAvailable()
												&& holding.acceptTarget(into) ? into
												: null);
								Audio.play("throw", null, 1.0, null, 1.0);
							} else
								Audio.play("throw abort", null, 1.0, null, 1.0);
							state = State.WALKING;
							// The throw can close the gate; if it does, the rest of this step is
							// skipped.
							if(disabledWhenFalse != null
									&& disabledWhenFalse.getAsBoolean() == false)
								return;
						}
					}
					if(walk)
						if(state == State.WALKING) {
							// Walking moves one cell, and only into an empty grid cell; the facing
							// turns even when the move is blocked.
							if(Sleuth.instance(Sleuth.class).grid.get(
									getCellFor(pos.clone().add(facing.off))) == null)
								pos.add(facing.off);
							this.facing = facing;
							Sleuth.clearNametags();
						} else if(state == State.THROWING && visibleAtIsPos()) {
							Sleuth.clearNametags();
							if((visibleThrowTo.equals(throwTo) && throwWait == 0)
									|| pressed) {
								V2D throwDiff = throwTo.clone().sub(pos);
								// Pressing along the line from Borgus to the target first tries
								// another accepted neighbour, turning clockwise when pressing away
								// from Borgus, and pauses 3 steps if one is found; otherwise the
								// target moves one cell that way.
								if(facing.off.x() == 0 && facing.off.x() == throwDiff
										.x()
										|| facing.off.y() == 0
										&& facing.off.y() == throwDiff.y()) {
									boolean forward = throwDiff.clone()
											.normalize().multiply(32)
											.equals(facing.off);
									if(spin(true, true, forward))
										throwWait = 3;
									else
										setThrowTo(
												throwTo.clone().add(facing.off),
												forward);
								} else {
									// Pressing across the line restarts the aim one cell from
									// Borgus in the new direction.
									visibleThrowTo.set(pos);
									setThrowTo(pos.clone().add(facing.off), true);
								}
								walk = false;
							}
							// The aim turns Borgus only when the target lies in the new facing
							// direction or on Borgus's own cell.
							if(this.facing != facing
									&& (throwTo.clone().sub(pos).normalize()
											.equals(facing.off.clone().normalize()) || throwTo
											.clone().sub(pos).equals(V2D.ZERO)))
								this.facing = facing;
						} else;
					else {
						// A resting step with no walk resets the cycle, and a footstep marks the
						// end of a move that was in progress on the last step.
						walkstage = 0;
						if(previousWalking)
							stepFX();
					}
					actions = new ActionSet(actions, secondary, primary, cancel,
							adjust);
				}
			}
			// While moving between cells or walking, the cycle advances; footsteps sound at stages
			// 0 and 12 while walking.
			if(!visibleAtIsPos() || walk) {
				walkstage = (byte)((walkstage + 1) % WALK_MAX);
				if(state == State.WALKING && walkstage % (WALK_MAX / 2) == 0)
					stepFX();
			}
			// The drawn target eases toward the real one by up to 11 units per step.
			visibleThrowTo.accelerateTowards(throwTo, 11.0);
			if(throwWait > 0)
				throwWait--;
			previousWalking = !visibleAtIsPos();
			if(interactLife > 0)
				interactLife--;
		}
		// The held item follows Borgus on every step, disabled ones included.
		if(holding != null)
			((HoldableCellEntity)holding).pos.set(pos);
	}

	/**
	 * The target is unacceptable when a grid-affecting item would land on an occupied cell, or
	 * when it is Borgus's own cell and the item does not accept Borgus.
	 */
	private boolean throwToIsAcceptable() {
		if(holding.everAffectsGrid && Sleuth.instance(Sleuth.class).grid.get(getCellFor(throwTo)) != null
				|| throwTo.equals(pos) && !holding.acceptTarget(this))
			return false;
		return true;
	}

	private int throwWait = 0;

	private static Point translate(Point translate, Point by) {
		return new Point(translate.x + by.x, translate.y + by.y);
	}

	/**
	 * Returns the neighbours of the target cell indexed by direction, keeping those the item
	 * accepts; scanning starts at throwing and turns clockwise, and can skip the first direction.
	 * If none is accepted, the throwing slot instead gets the last scanned non-accepted,
	 * non-Borgus neighbour on the throwing axis, or null.
	 */
	private static CellEntity[] elligibleOrdinalTargetsForCell(Sleuth s,
			HoldableCellEntity holding, Point throwTo, CellOffset throwing,
			boolean skipFirst) {
		CellOffset start = throwing;
		CellEntity[] result = new CellEntity[4];
		boolean anyAccepted = false;
		CellEntity nonNull = null;
		for(int i = 0; i < 4; i++, throwing = throwing.cw())
			if(skipFirst)
				skipFirst = false;
			else {
				CellEntity ce = s.grid.get(translate(throwTo, throwing.cellOff));
				if(ce != null)
					if(holding.acceptTarget(ce)) {
						result[throwing.asInt()] = ce;
						anyAccepted = true;
					} else if(ce != null && !(ce instanceof Borgus)
							&& !anyAccepted && throwing.parallelTo(start))
						nonNull = ce;
			}
		if(!anyAccepted && !skipFirst)
			result[start.asInt()] = nonNull;
		return result;
	}

	/**
	 * Turns arrowhead[0] from its current direction until it points at a non-null slot and returns
	 * true there; atLeastOneSpin skips the starting direction. Coming back around to throwing
	 * returns false, so that slot is tested only when the arrowhead started there with no forced
	 * spin. The one-element array carries the final direction back to the caller.
	 */
	private static boolean spinToTarget(CellEntity[] elligible,
			CellOffset[] arrowhead, CellOffset throwing,
			boolean atLeastOneSpin, boolean clockwise) {
		do {
			if(atLeastOneSpin || elligible[arrowhead[0].asInt()] == null)
				atLeastOneSpin = false;
			else
				return true;
		} while((arrowhead[0] = clockwise ? arrowhead[0].cw() : arrowhead[0]
				.ccw()) != throwing);
		return false;
	}

	/**
	 * Spins throwArrowhead around the candidates of the target cell relative to facing, stores
	 * where it stopped, and blips on success.
	 */
	private boolean spin(boolean skipFirst, boolean atLeastOneSpin,
			boolean clockwise) {
		CellOffset[] arrowhead = new CellOffset[] { throwArrowhead };
		boolean result = spinToTarget(elligibleOrdinalTargetsForCell(
				Sleuth.instance(Sleuth.class), holding, getCellFor(throwTo),
				facing, skipFirst), arrowhead, facing, atLeastOneSpin,
				clockwise);
		throwArrowhead = arrowhead[0];
		if(result)
			blip();
		return result;
	}

	/**
	 * Alternates between the clip and its clone on each blip; BLIP is static, so the alternation
	 * is shared by all instances.
	 */
	private void blip() {
		(((BLIP = (byte)(BLIP == 0 ? 1 : 0)) == 0) ? blip : blip2).play();
	}

	/**
	 * Moves the target to t when t lies within x 32..800 and y 0..384; otherwise the target stays
	 * put. Example: from x 800, asking for 832 clamps to 800, which differs from t, so throwTo
	 * reverts. The arrowhead then resets to facing and searches for an accepted neighbour, and the
	 * result says whether one was found.
	 */
	private boolean setThrowTo(V2D t, boolean clockwise) {
		V2D prev = throwTo.clone();
		if(throwTo.set(Calc.limit(t.x(), 32, 800), Calc.limit(t.y(), 0, 384))
				.equals(t))
			blip();
		else
			throwTo.set(prev);
		throwArrowhead = facing;
		return spin(false, false, clockwise);
	}

	/**
	 * True when Borgus was between cells on the previous step; used to sound the final footstep.
	 */
	private boolean previousWalking = false;

	/**
	 * Alternates the two footstep sounds; STEP is static and shared.
	 */
	private void stepFX() {
		Audio.play((STEP = (byte)(STEP == 0 ? 1 : 0)) == 0 ? "step1" : "step2",
				null, 0.25, null, 0.8);
	}

	private final Clip blip = Audio.getClip("adjust blip");
	private final Clip blip2 = blip.clone();
	private static byte BLIP = 0;
	private static byte STEP = 0;
	/**
	 * Set after a pick-up or a cancel, and cleared once X is released.
	 */
	private boolean noThrow = false;
	private State state = State.WALKING;
	/**
	 * Direction of the arrowhead from the target cell; getThrowNext() uses it to find the entity
	 * that will be hit.
	 */
	private CellOffset throwArrowhead;
	/**
	 * Target position in world units, where one cell is 32; visibleThrowTo is the eased copy that
	 * is drawn and that gates arrow moves.
	 */
	private V2D throwTo = new V2D();
	private V2D visibleThrowTo = new V2D();
	private static final float SCALE_RECTANGLE = 1.05f;

	/**
	 * The area of the target cell while aiming, 33 units square from throwTo; null otherwise.
	 */
	public Rectangle getThrowToAsRectangle() {
		return throwTo == null || state != State.THROWING ? null
				: new Rectangle((int)throwTo.x(), (int)throwTo.y(), 33, 33);
	}

	private HoldableCellEntity holding;

	public HoldableCellEntity getHolding() {
		return holding;
	}

	public void setHolding(HoldableCellEntity h) {
		// The assertion requires one of the old and new items to be null, so callers clear holding
		// before swapping.
		assert holding == null || h == null;
		holding = h;
		if(h != null) {
			Audio.play("pick up", null, 1.0, null, 1.0);
			h.pickedUpEvent();
		}
	}

	/**
	 * Acceleration drops by 0.1 per unit of held weight and never goes below 1. Example: a weight
	 * of 20 gives 3, and 50 or more gives 1.
	 */
	@Override
	protected float getAccelerationSpeed() {
		if(holding == null)
			return 5;
		return Math.max(1, 5 - holding.weight() * 0.1f);
	}

	/**
	 * The cell beyond the arrowhead, or the target itself when aiming at Borgus's own cell.
	 */
	private V2D getThrowNext() {
		return throwTo.equals(pos) ? throwTo : throwTo.clone().add(
				throwArrowhead.off);
	}

	/**
	 * Collects the entities to label. There are none during a swing. While aiming, it takes the
	 * held item and the accepted entity beyond the arrowhead. While walking, it takes the named,
	 * available entity ahead, plus the held item when it is Named.
	 */
	public Set<CellEntity> getNamedCellEntity() {
		Set<CellEntity> named = new LinkedHashSet<>();
		if(interactFX != 0)
			return named;
		boolean ifNext = false;
		V2D v = null;
		if(state == State.THROWING) {
			if(throwToIsAcceptable())
				v = getThrowNext();
			named.add(holding);
		} else if(state == State.WALKING) {
			v = pos.clone().add(facing.off);
			ifNext = true;
		}
		CellEntity c = v == null ? null : Sleuth.instance(Sleuth.class).grid
				.get(getCellFor(v));
		if(state == State.THROWING && !holding.acceptTarget(c))
			c = null;
		if(c instanceof Named && c.isAvailable()) {
			if(ifNext && holding instanceof Named)
				named.add(holding);
			named.add(c);
		}
		return named;
	}

	private int throwFX = 0;
	private final Tex throwTex = TextureLib.tex("throw");

	/**
	 * Draws the aim arrow from Borgus's centre toward throwTo in 32-unit segments, with the last
	 * segment as the head turned toward the arrowhead. Head frame 2 marks a blocked cell, 1 an
	 * accepted target and 3 anything else, and the body uses frame 4 when blocked. Example: a
	 * difference of 96,0 gives body segments at 32 and 64 and the head at 96.
	 */
	public void renderThrow(MatrixStack mv) {
		if(state == State.THROWING) {
			Sleuth s = Sleuth.instance(Sleuth.class);
			V2D throwDiff = throwTo.clone().sub(pos);
			V2D throwParts = new V2D();
			double angle = Calc
					.dir(0, 0, throwDiff.x(), throwDiff.y());
			mv.push();
			mv.translated(pos.x() + 16, pos.y() + 16, 0);
			int arrowHead = (holding.everAffectsGrid && s.grid.get(getCellFor(throwTo)) != null) ? 2
					: holding.acceptTarget(s.grid.get(getCellFor(getThrowNext()))) ? 1
							: 3;
			// On Borgus's own cell the head uses frame 3 when the item accepts Borgus and frame 2
			// otherwise.
			if(throwDiff.isZero()) {
				// throwing onto the own cell
				if(holding.acceptTarget(this))
					arrowHead = 3;
				else
					arrowHead = 2;
			}
			int arrowBody = arrowHead == 2 ? 4 : 0;
			boolean once = true;
			// Runs at least once, so a zero difference still draws the head at Borgus's centre.
			while(once || !throwDiff.isZero()) {
				once = false;
				if(!throwDiff.isZero()) {
					throwParts.add(throwDiff.clone().normalize()
							.multiply(32));
					throwDiff.accelerateTowards(V2D.ZERO, 32);
				}
				boolean head = throwDiff.equals(V2D.ZERO), headFX = head
						&& arrowHead == 1;
				BogusCore.egl.enableTexture2D(throwTex, head ? arrowHead
						: arrowBody);
				mv.push();
				mv.translated(throwParts.x(), throwParts.y(), 0);
				if(head)
					mv.rotated(Calc.dir(0, 0, throwArrowhead.off.x(),
							throwArrowhead.off.y()), 0, 0, -1);
				else
					mv.rotated(angle, 0, 0, -1);
				// The head of an accepted target pulses with a 60-step period: width stays within
				// 0.8..1 and height within 0.8..1.2, with the height lagging by 8 steps.
				mv.scalef(
						32
								* (headFX ? Math.min(
										1,
										Math.max(.8f, 1 + Calc.fastSin(3.1415927f
												* throwFX / 30) * 0.25f))
										: 1),
						32
								* (headFX ? Math.min(
										1.2f,
										Math.max(.8f, 1 + Calc.fastSin(3.1415927f
												* (throwFX + 8) / 30) * 0.25f))
										: 1), 1);
				mv.translatef(-0.5f, -0.5f, 0);
				BogusCore.egl.nwSquare.render();
				mv.pop();
			}
			mv.pop();
			BogusCore.egl.disableTexture();
			throwFX++;
		} else
			throwFX = 0;
	}

	/**
	 * Starts the swing only while holding an item; interactLife counts 15 steps during which
	 * render2 pushes interactFX toward 1.
	 */
	private void interactFX() {
		if(holding != null) {
			Audio.play("throw abort", null, 1.0, null, 1.0);
			interactFX = 0;
			interactLife = 15;
		}
	}

	private float interactFX = 0;
	private byte interactLife = 0;

	/**
	 * Draws the held item above Borgus. Facing east or west, it swings on a 16-unit arc as
	 * interactFX goes from 0 to 1; facing south or north, it drops 16 or 8 units.
	 */
	private void renderHolding(MatrixStack mv) {
		if(holding != null) {
			mv.push();
			mv.translatef(Sleuth.getShadowStage() ? 8 : 0, -25.6f, 0);
			if(facing == CellOffset.EAST) {
				float d = (1 - interactFX) * 3.1415927f / 2;
				mv.translatef(
						Calc.fastDirX(16, d),
						Calc.fastDirY(16, d) + 16,
						0);
			} else if(facing == CellOffset.WEST) {
				float d = (1 + interactFX) * 3.1415927f / 2;
				mv.translatef(
						Calc.fastDirX(16, d),
						Calc.fastDirY(16, d) + 16,
						0);
			} else
				mv.translatef(0, interactFX
						* (facing == CellOffset.SOUTH ? 16 : 8), 0);
			holding.renderAsHoldable(mv);
			mv.pop();
		}
	}

	@Override
	protected int getDepthOffset() {
		return -1;
	}

	private int wobbleTime = 0;

	@Override
	protected void render2(MatrixStack mv) {
		Sleuth s = Sleuth.instance(Sleuth.class);
		boolean north = facing == CellOffset.NORTH;
		// interactFX moves 0.08 per step, so a swing takes about 13 steps each way.
		interactFX = Calc.approachLin(interactFX, interactLife > 0 ? 1 : 0,
				0.08f);
		// Facing north, the item is drawn first, behind Borgus; otherwise it is drawn after, in
		// front.
		if(north)
			renderHolding(mv);
		// render the walking guy with a funny matrix
		float prog = s.getSpawnProg();
		// The wobble shader runs while spawn progress is positive, and during the shadow stage
		// only if Sleuth allows it; time, stretch and amplitude all grow with progress.
		final boolean wobbled = (prog > 0) && (!Sleuth.getShadowStage() || s.canShadowWobble());
		if(prog > 0)
			wobbleTime += 2;
		else
			wobbleTime = 0;
		if(wobbled) {
			BogusCore.egl.useProgram(s.wobble);
			s.wobble.enableUniform1f("time",
					wobbleTime * (0.1f + (prog / 4f)));
			s.wobble.enableUniform1f("yScale", 2 + prog * 2);
			s.wobble.enableUniform1f("sinScale", prog / 8);
		}
		mv.push();
		// The first half of the walk cycle uses the standing texture and the second half the
		// walking one; the frame index follows facing: south 0, east 1, north 2, west 3.
		renderTexture(
				mv,
				TextureLib.tex((walkstage / (WALK_MAX / 2)) == 0 ? "borgus"
						: "borgus walk"),
				north ? 2 : facing == CellOffset.SOUTH ? 0 : facing == CellOffset.EAST ? 1 : 3);
		mv.pop();
		if(wobbled)
			BogusCore.egl.useDefaultProgram();
		if(!north)
			renderHolding(mv);
		// While walking with an item and no named entity ahead, a bubble beside Borgus shows the
		// item's weight.
		if(holding != null && Sleuth.getShadowStage() == false && state == State.WALKING
				&& !(s.grid.get(getCellFor(pos.clone().add(facing.off))) instanceof Named)) {
			mv.translatef(32, 8, 0);
			mv.push();
			BogusCore.egl.enableTexture2D(TextureLib.tex("circle"), 0);
			mv.scalef(4, 4, 1);
			BogusCore.egl.unitSquare.render();
			mv.pop();
			mv.translatef(8, -12, 0);
			s.textbox(mv, s.font2, 0, holding.weight() + "g");
		}
	}

	@Override
	public boolean isMoveable() {
		return true;
	}

	@Override
	public String name() {
		return "Borgus";
	}

	private final ColorF color = new ColorF("#20C6B0");

	@Override
	public ColorF nametagColor() {
		return color;
	}

	/**
	 * The nametag offsets are -7 or -23 for the held item and 16 or 0 for Borgus, depending on
	 * whether Borgus faces north.
	 */
	public float heldNametagOffset() {
		return facing == CellOffset.NORTH ? -7 : -23;
	}

	@Override
	public float nametagOffset() {
		return heldNametagOffset() + 23;
	}

	/**
	 * Describes one collision: a is the item and b the entity it meets, and isSwat is true when
	 * the item is presented beside Borgus and false for a throw. collided reads replacements for
	 * either side from the states the event methods return.
	 */
	public class CollisionState {
		public HoldableCellEntity a = null;
		public CellEntity b = null;
		public boolean isSwat = false;

		public CollisionState() {
		}

		public CollisionState(HoldableCellEntity a, CellEntity b,
				boolean isNeighbor) {
			this.a = a;
			this.b = b;
			this.isSwat = isNeighbor;
		}
	}

	/**
	 * Presents the held item to t; if the collision yields another item, Borgus holds that one,
	 * and a changed target is swapped in the world and grid.
	 */
	public void presentHolding(CellEntity t) {
		collided(new CollisionState(holding, t, true), (prev, now) -> {
			if(prev != now) {
				// Clearing holding first satisfies the assertion in setHolding.
				holding = null;
				setHolding(now);
			}
		}, (prev, now) -> removeAndReplaceIfNE(prev, now));
	}

	/**
	 * Launches the held item: its drawn position snaps to Borgus and its real position becomes
	 * landing, so it travels there. Once it arrives, collided resolves the hit against t and swaps
	 * both sides into the world and grid.
	 */
	public void throwHolding(V2D landing, CellEntity t) {
		CellEntity c = holding;
		c.pos.set(pos);
		c.forceVisibleToPos();
		c.pos.set(landing);
		HoldableCellEntity wasHolding = holding;
		c.revive();
		CollisionState state = new CollisionState(wasHolding, t, false);
		// The item is told of the throw before holding is cleared.
		holding.throwBeginEvent(state);
		holding = null;
		c.onReached = () -> {
			collided(state, (prev, now) -> removeAndReplaceIfNE(prev, now),
					(prev, now) -> removeAndReplaceIfNE(prev, now));
		};
	}

	/**
	 * Swaps prev for now: prev leaves the instance list, and now takes prev's position, rejoins
	 * the world if destroyed, and replaces prev in the grid. prev's grid slot is cleared instead
	 * when now is null or does not affect the grid. Identical arguments change nothing.
	 */
	private static void removeAndReplaceIfNE(CellEntity prev, CellEntity now) {
		if(prev != now) {
			if(prev != null)
				prev.removeFromInstanceList();
			if(now != null) {
				if(prev != null)
					prev.applyPositionTo(now);
				if(now.isDestroyed())
					now.addToInstanceList();
			}
			Sleuth.instance(Sleuth.class).grid.replaceInverse(
					prev,
					now == null ? null : now.affectsGrid() ? now : null);
		} else; // it is already replaced
	}

	/**
	 * Resolves a collision; with a non-Interactive target, only the item's event runs. Otherwise
	 * the side with higher precedence reacts first, and ties go to the target. If its result still
	 * has a usable partner, the replacements so far are applied and the other side reacts. The
	 * final calls apply only the changes made since the last application, measured from hPre and
	 * tPre.
	 */
	private static void collided(CollisionState state,
			BiConsumer<HoldableCellEntity, HoldableCellEntity> holdableResult,
			BiConsumer<CellEntity, CellEntity> interactiveResult) {
		HoldableCellEntity hPre = state.a;
		CellEntity tPre = state.b;
		if(state.b instanceof Interactive == false)
			state.a.throwCollisionEvent(state);
		else if(state.a.precedence() > state.b.precedence()) {
			state = state.a.throwCollisionEvent(state);
			if(state.b instanceof Interactive) {
				holdableResult.accept(hPre, state.a);
				interactiveResult.accept(tPre, state.b);
				hPre = state.a;
				tPre = state.b;
				((Interactive)state.b).presentedCollisionEvent(state);
			} else
				;
		} else {
			state = ((Interactive)state.b).presentedCollisionEvent(state);
			if(state.a != null) {
				holdableResult.accept(hPre, state.a);
				interactiveResult.accept(tPre, state.b);
				hPre = state.a;
				tPre = state.b;
				state.a.throwCollisionEvent(state);
			} else
				;
		}
		holdableResult.accept(hPre, state.a);
		interactiveResult.accept(tPre, state.b);
	}

	/**
	 * Only the four arrows are tracked in keys; other keys are read through Input.
	 */
	private static boolean acceptKey(int code) {
		switch(code) {
		case KeyEvent.VK_LEFT:
		case KeyEvent.VK_RIGHT:
		case KeyEvent.VK_UP:
		case KeyEvent.VK_DOWN:
			return true;
		default:
			return false;
		}
	}

	@Override
	public void keyPressed(KeyEvent e) {
		int k = e.getKeyCode();
		if(acceptKey(k))
			keys.add(k);
	}

	@Override
	public void keyReleased(KeyEvent e) {
		int k = e.getKeyCode();
		// k is boxed, so remove finds the Integer that keyPressed added.
		if(acceptKey(k))
			keys.remove(k);
	}

	@Override
	public void keyTyped(KeyEvent e) {
	}
}
