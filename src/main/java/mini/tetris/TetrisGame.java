/*
 * Runs one round of a falling-block puzzle on a 12 by 8 grid. The falling piece is rebuilt as a
 * full-board byte array by create, which returns null on any collision, and landed cells live in
 * permaBlocks. step reads keys for rotation with wall kicks, sideways moves, soft and hard drops,
 * and runs a countdown that forces the piece down; a piece that cannot descend is merged into
 * permaBlocks. After a landing, fall, eliminate and alarmTriggered alternate through two alarms,
 * settling loose cells and clearing matches until the matcher reports no outlines, and only then
 * does shiftC bring in the next piece from a three-entry queue. render draws the board into a
 * framebuffer and paints that texture over a darkened grid.
 */
package mini.tetris;

import audio.Audio;

import bogus.core.BogusCore;
import bogus.userInput.Input;

import java.awt.Point;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

import mini.owg.OwgEntity2D;

import owg.util.data.Pair;
import owg.util.euclidian.V2D;
import owg.util.opengl.BlendMode;
import owg.util.opengl.ColorF;
import owg.util.opengl.FramebufferObject;
import owg.util.opengl.TextureLib;

public class TetrisGame extends OwgEntity2D implements TetrisScreen {
	/**
	 * Score multiplier base: each full group of four cleared non-gold cells multiplies the worth
	 * of later cells by this, for at most BONGUS_MAX_EXPONENT groups; see incrementScore.
	 */
	public static final int BONGUS_BASE = 2;
	public static final int BONGUS_MAX_EXPONENT = 4;

	/**
	 * Board size in cells; every grid array is indexed [row][column], so it has h rows of w
	 * columns, each 32 pixels square.
	 */
	public static final int w = 12, h = 8;
	public static final int HOFF = -80, VOFF = 0;
	/**
	 * Frames a held key counts after its first action before it starts acting every frame; traced
	 * in step.
	 */
	private static final int KEY_REPEAT_TIME = 8;

	/**
	 * Frames between the one-row steps of loose cells settling under alarm 0.
	 */
	private static final short FALL_TIME = 4;

	final Tetris tetris;
	/**
	 * Whole-board image of the falling piece, or null while no piece is active; it is ORed with
	 * permaBlocks when drawn and when the piece lands.
	 */
	byte[][] floatingBlocks;
	byte[][] permaBlocks;

	/**
	 * Index into Shapes.dropShapes of the falling piece, or -1 between pieces; step ignores input
	 * and gravity while it is negative.
	 */
	private int cBlock;
	private ShapeCell cShape;
	private int cAngle;
	private int cX, cY; // cX is the integral horizontal position of the
						// falling block.
	// cY, on the other hand, is the vertical
	// number of tiles it's fallen.
	int width, height;
	// count all shape tiles in game
	private int totalCellCount = 0;
	/**
	 * Cells covered by ordinary overlays handed out so far; pushC compares it with 1.333 times
	 * totalCellCount, so only some pieces get an overlay.
	 */
	private int shapeCellCount = 0;
	private int previousGold = 0;
	// the number of destroyed blocks required for the next gold block.
	private int nextGold = 125;
	/**
	 * Offered and polled together with nextShapes, so the same position in both belongs to one
	 * piece; three entries are held between calls.
	 */
	private LinkedList<Integer> nextBlocks;
	private LinkedList<ShapeCell> nextShapes;
	// used to plot a graph at the end of the game
	private ArrayList<Pair<Long, Integer>> scoreVsDestroyed;

	/**
	 * countdown is the frames left before gravity moves the piece down a row; countup counts
	 * frames since the last reset.
	 */
	private int countdown, countup;
	private int newCounter = 0;

	/**
	 * Set to 1 by every eliminate and reduced by 1/30 per live frame, so it reaches 0 thirty
	 * frames later.
	 */
	private float dropF = 0;
	private int lastDestroyed;

	/**
	 * Key-repeat counters; the sign of the horizontal and turn counters records which direction is
	 * held.
	 */
	private int hrepeatTimer = 0;
	private int trepeatTimer = 0;
	private int drepeatTimer = 0;

	private SkinManager skinMan;

	private int destroyCount = 0;
	private long score = 0;

	FramebufferObject fbo;
	private Hud hud;
	private int level;
	private long clock;
	private long timer;
	/** When true, gameOver is in play. */
	private boolean dead = false;

	/**
	 * Builds the 384 by 256 pixel board and its framebuffer, spawns a background entity tied to
	 * this game's dead flag, and starts the piece queue.
	 */
	public TetrisGame(Tetris t) {
		super(new V2D(160, 115));
		permanent = true;
		tetris = t;
		skinMan = new ChallengeSkinManager(t);
		scoreVsDestroyed = new ArrayList<>();
		scoreVsDestroyed.add(new Pair<Long, Integer>((long) 0, 0));

		nextBlocks = new LinkedList<>();
		nextShapes = new LinkedList<>();

		width = w * 32;
		height = h * 32;
		fbo = new FramebufferObject(BogusCore.egl, width, height, true, false);

		// Depth-10 helper entity: while the game is alive it steps the background of the current
		// skin and, when set, the previous one.
		new OwgEntity2D(pos.clone(), 10) {
			@Override
			public void step() {
				if (!TetrisGame.this.dead) {
					TetrisGame.this.tetris.getCurrentSkin().stepBackground(TetrisGame.this);
					if (TetrisGame.this.tetris.getPreviousSkin() != null)
						TetrisGame.this.tetris.getPreviousSkin().stepBackground(TetrisGame.this);
				}
			}

			@Override
			public void render() {
				TetrisGame.this.tetris.renderSkin.renderBackground(TetrisGame.this);
			}
		};
		hud = new Hud(this);
		clock = 0;
		timer = 0;

		permaBlocks = new byte[8][12];

		// v- Always make 3 exist.
		pushC();
		pushC();
		pushC();
		// v- Copy one of those 3 to current and get the queue filled again.
		shiftC();
	}

	/**
	 * Clears the falling piece; step then skips input and gravity until shiftC sets a new one.
	 */
	private void pauseC() {
		cBlock = -1;
		cShape = null;
		floatingBlocks = null;
	}

	/**
	 * Takes the head of both queues as the falling piece at angle 0 and row 0, tops the queues up,
	 * and ends the game if the new piece already collides; the queues must be non-empty, which the
	 * constructor's three pushes ensure.
	 */
	private void shiftC() {
		// get shape from next queue
		int nextBlock = nextBlocks.poll();
		ShapeCell nextShape = nextShapes.poll();
		// set current shape
		cBlock = nextBlock;
		cShape = nextShape;
		cAngle = 0;
		// Centres by the shape array's first dimension: a length of 3 gives (12 - 3) / 2 = 4.
		cX = (w - Shapes.dropShapes[cBlock].length) / 2;
		cY = 0;
		// initial fall delay, shrinking with level
		countdown = 1 + Math.max(0, 38 / (1 + level / 2) + 21 - level);
		countup = 0;
		// add shape to queue to fill it up again
		pushC();
		floatingBlocks = create(cBlock, cShape, cX, cY, cAngle);
		if (floatingBlocks == null) {
			die();
		}
	}

	// creates a new current shape and pushes it into queue
	private void pushC() {
		// get random next drop shape index
		int nextBlock = (int) (Shapes.dropShapes.length * Math.random());
		// check non 0 points of that shape's array
		ArrayList<Point> nonzeroes = new ArrayList<>();
		// Every nonzero cell of the chosen shape is a candidate overlay anchor and adds to
		// totalCellCount, even when no overlay is attached.
		for (int j = 0; j < Shapes.dropShapes[nextBlock].length; j++) {
			for (int i = 0; i < Shapes.dropShapes[nextBlock][0].length; i++) {
				if (Shapes.dropShapes[nextBlock][j][i] != 0) {
					nonzeroes.add(new Point(i, j));
					totalCellCount++;
				}
			}
		}
		ShapeCell nextShape;
		// add a shape while shape cells lag behind the total cell count:
		if (totalCellCount * 1.333 > shapeCellCount) {// random shape position
			int ptIndex = (int) (Math.random() * nonzeroes.size());
			Point nextBlockShapeLocation = nonzeroes.get(ptIndex);
			int nextBlockShapeIndex;
			int nextBlockShapeRotation;
			// count destroyed to check for gold frequency
			if (destroyCount <= nextGold) {
				// random shape index
				nextBlockShapeIndex = (int) (Math.random() * Shapes.targetShapes.length);
				// random shape rotation index
				nextBlockShapeRotation = (int) (Math.random() * 4);
				// Only ordinary overlays add their cell count to shapeCellCount; a gold overlay
				// leaves it unchanged.
				for (int j = 0; j < Shapes.targetShapes[nextBlockShapeIndex].length; j++) {
					for (int i = 0; i < Shapes.targetShapes[nextBlockShapeIndex][0].length; i++) {
						if (Shapes.targetShapes[nextBlockShapeIndex][j][i] != 0) {
							shapeCellCount++;
						}
					}
				}
			} else {
				// gold block!!!
				nextBlockShapeIndex = 31;
				nextBlockShapeRotation = 0;
				// Gold is chosen once destroyCount exceeds nextGold, and the mark then moves 125
				// further: at 126 destroyed cells the next mark becomes 250.
				previousGold = nextGold;
				nextGold += 125;
			}
			// create shape
			nextShape = new ShapeCell(nextBlockShapeLocation, nextBlockShapeIndex, nextBlockShapeRotation);
		} else {
			nextShape = null;
		}
		// add shape to queue
		nextBlocks.offer(nextBlock);
		nextShapes.offer(nextShape);
	}

	/**
	 * @param cX
	 *            Target cX.
	 * @param cY
	 *            Target cY.
	 * @param cAngle
	 *            Target rotation.
	 * @return The compound two-dimensional byte array.
	 */
	private byte[][] create(int cBlock, ShapeCell cShape, int cX, int cY, int cAngle) {
		// store the colors of floating object
		byte[][] blocks = new byte[8][12];
		// With no piece (cBlock below 0) an empty board is returned rather than null.
		if (cBlock >= 0) {
			// store drawn shape
			byte[][] block = Shapes.dropShapes[cBlock];
			// vertical offset for this rotation
			int yOff = getYOffset(cBlock, cAngle);
			// stores the maximum length of shape (width or height)
			int size = Math.max(block.length, block[0].length);
			// Loops over a square as wide as the shape's longer side so every rotation fits;
			// Shapes.transform supplies the rotated cell value.
			for (int j = 0; j < size; j++) {
				for (int i = 0; i < size; i++) {
					// transform block
					int x = cX + i, y = cY + j + yOff;
					byte r = Shapes.transform(block, cShape, i, j, cAngle);
					// Empty cells of the bounding square may hang off the board; only a filled
					// cell outside it fails.
					if (x < 0 || y < 0 || x >= w || y >= h) {
						if (r != 0) {
							return null;// collides with wall
						}
						continue;
					}
					if (permaBlocks[y][x] != 0 && r != 0) {// both r and
															// permanent are
															// occupied
						return null;// Collision occurred. Illegal move.
					}
					blocks[y][x] = r;
				}
			}
			return blocks;
		}
		return blocks;
	}

	private int getYOffset(int cBlock, int cAngle) {
		return 0;
	}

	/**
	 * Each frame with an active piece handles rotate, move and drop input, forces a gravity step
	 * when countdown runs out, and lands the piece when it can no longer descend.
	 */
	@Override
	public void step() {
		super.step();
		// set turning
		if (cBlock >= 0) {
			int turning = 0;
			if (Input.checkKey(KeyEvent.VK_Z)) {
				turning--;
			}
			if (Input.checkKey(KeyEvent.VK_X)) {
				turning++;
			}
			// A first press acts at once and sets the counter to plus or minus 1; while held it
			// only counts up to 8 on frames 2 to 8, then acts every frame from frame 9. Reversing
			// direction resets it so the new direction acts immediately.
			if (turning != 0) {
				// Only reset timer if it reverses.
				if (trepeatTimer * turning < 0) {
					trepeatTimer = 0;
				}
				if (trepeatTimer == 0) {
					trepeatTimer = turning;
				} else {
					if (Math.abs(trepeatTimer) < KEY_REPEAT_TIME) {
						trepeatTimer += turning;
						turning = 0;
					}
				}
			} else {
				trepeatTimer = 0;
			}
			// set rotation
			if (turning != 0) {
				// Wall kicks: the new angle is tried in place, then one column left and right, and
				// for shapes longer than 3 in either dimension two columns left and right; if all
				// collide, angle, column and grid are restored.
				int pAngle = cAngle, pX = cX;
				cAngle += turning;
				if (cAngle >= 4) {
					cAngle = 0;
				}
				if (cAngle < 0) {
					cAngle = 3;
				}
				// create returns a new array each call, so the old one is kept to roll back to.
				byte[][] pBlocks = floatingBlocks;
				floatingBlocks = create(cBlock, cShape, cX, cY, cAngle);
				boolean win = false;
				if (floatingBlocks != null) {
					win = true;
				}
				if (!win) {
					cX = pX - 1;
					floatingBlocks = create(cBlock, cShape, cX, cY, cAngle);
					if (floatingBlocks != null) {
						win = true;
					}
				}
				if (!win) {
					cX = pX + 1;
					floatingBlocks = create(cBlock, cShape, cX, cY, cAngle);
					if (floatingBlocks != null) {
						win = true;
					}
				}
				if (Shapes.dropShapes[cBlock].length > 3 || Shapes.dropShapes[cBlock][0].length > 3) {
					if (!win) {
						cX = pX - 2;
						floatingBlocks = create(cBlock, cShape, cX, cY, cAngle);
						if (floatingBlocks != null) {
							win = true;
						}
					}
					if (!win) {
						cX = pX + 2;
						floatingBlocks = create(cBlock, cShape, cX, cY, cAngle);
						if (floatingBlocks != null) {
							win = true;
						}
					}
				}
				if (!win) {
					cX = pX;
					floatingBlocks = pBlocks;
					cAngle = pAngle;
				}
				if (win) {
					Audio.play("rotate", null, 1, null, 1);
				}
			}

			int horizontal = 0;
			if (Input.checkKey(KeyEvent.VK_LEFT)) {
				horizontal--;
			}
			if (Input.checkKey(KeyEvent.VK_RIGHT)) {
				horizontal++;
			}
			if (horizontal != 0) {
				if (hrepeatTimer * horizontal < 0) {
					hrepeatTimer = 0;
				}
				if (hrepeatTimer == 0) {
					hrepeatTimer = horizontal;
				} else {
					if (Math.abs(hrepeatTimer) < KEY_REPEAT_TIME) {
						hrepeatTimer += horizontal;
						horizontal = 0;
					}
				}
			} else {
				hrepeatTimer = 0;
			}
			if (horizontal != 0) {
				int pX = cX;
				cX += horizontal;
				byte[][] pBlocks = floatingBlocks;
				floatingBlocks = create(cBlock, cShape, cX, cY, cAngle);
				if (floatingBlocks == null) {
					floatingBlocks = pBlocks;
					cX = pX;
				} else {
					Audio.play("move", null, 1, null, 1);
				}
			}

			// drop 1 is a soft drop with the same repeat timing, minus direction; drop 2, from a
			// single C press, sends the piece to the bottom.
			byte drop = 0;
			if (Input.checkKey(KeyEvent.VK_DOWN)) {
				if (drepeatTimer == 0) {
					drepeatTimer = 1;
					drop = 1;
				} else {
					if (drepeatTimer < KEY_REPEAT_TIME) {
						drepeatTimer++;
					} else {
						drop = 1;
					}
				}
			} else {
				drepeatTimer = 0;
			}
			if (Input.checkFrameKey(KeyEvent.VK_C)) {
				drop = 2;
			}

			// For each row from cY down, at most one spark is made, at the first cell in the
			// piece's columns whose value with the 0x60 bits cleared equals the tested constant.
			if (tetris.fourstage == 0) {// sparks on a falling gold block
				if (cShape != null && cShape.shapeIndex == 31 && floatingBlocks != null) {
					// Bounding width after rotation: at odd angles rows and columns swap, so the
					// array's row count is used.
					int cW = cAngle % 2 == 1 ? Shapes.dropShapes[cBlock].length : Shapes.dropShapes[cBlock][0].length;
					for (int j = cY; j < h; j++) {
						for (int i = cX; i < Math.min(cX + cW, w); i++) {
							if ((floatingBlocks[j][i] & ~0x60) == -97) {
								new Spark(new V2D(i + Math.random(), j).multiply(32).add(pos));
								break;
							}
						}
					}
				}
			}

			if (countdown <= 0 || drop > 0) {
				int cW = cAngle % 2 == 1 ? Shapes.dropShapes[cBlock].length : Shapes.dropShapes[cBlock][0].length;
				int dim = Math.max(Shapes.dropShapes[cBlock].length, Shapes.dropShapes[cBlock][0].length);
				byte[][] pBlocks = floatingBlocks;
				if (drop == 2) {// Send to bottom.
					Audio.play("drop", null, 1, null, 1);
					floatingBlocks = null;
					// Each column of the piece drops on its own onto the highest permanent cell
					// below cY, so the piece can split over uneven ground.
					for (int i = cX; i < Math.min(cX + cW, w); i++) {
						int lowBlock = -1;
						// lowBlock becomes the lowest filled row of the piece in this column, or
						// stays -1 if the column is empty.
						for (int j = cY + dim - 1; j >= cY; j--) {
							if (j < pBlocks.length && pBlocks[j][i] != 0) {
								lowBlock = j;
								break;
							}
						}
						// Keep in mind that these two snippets of code
						// scan from opposite directions in the blocks.
						int floorY = h - 1;
						for (int j = cY + 1; j < 8; j++) {
							if (permaBlocks[j][i] != 0) {
								floorY = j - 1;
								break;
							}
						}
						// Copies the piece's column from lowBlock up to cY, gaps included, into
						// permaBlocks upward from floorY.
						for (; floorY >= 0; floorY--) {
							if (lowBlock >= cY) {
								permaBlocks[floorY][i] = pBlocks[lowBlock--][i];
							} else {
								break;
							}
						}

						// Walks both indices back down to the topmost filled piece cell and the
						// row it landed on, giving the indicator's start and end; col is zeroed
						// when any bit outside the low seven is set, which includes every negative
						// byte.
						int col = 0;
						for (; lowBlock < h; lowBlock++, floorY++) {
							if (lowBlock >= cY && (col = pBlocks[lowBlock][i]) != 0) {
								break;
							}
						}
						if ((col & ~0x7f) != 0) {
							col = 0;
						}
						if (floorY > lowBlock) {
							new DropIndicator(tetris, pos, 1, col, i, lowBlock, floorY);
						}
					}
					// A hard drop goes straight to eliminate without running fall first.
					pauseC();
					eliminate();
				} else {
					// Force down normal step.
					cY++;
					floatingBlocks = create(cBlock, cShape, cX, cY, cAngle);
					if (floatingBlocks == null) {
						Audio.play("land", null, 1, null, 1);
						// Lands the piece by ORing its last legal grid into permaBlocks, then
						// either schedules settling of loose cells or goes straight to matching.
						for (int j = 0; j < h; j++) {
							for (int i = 0; i < w; i++) {
								permaBlocks[j][i] |= pBlocks[j][i];
							}
						}
						pauseC();
						if (fall()) {
							alarm[0] = FALL_TIME;
						} else {
							eliminate();
						}
					} else {
						// 37 frames at level 0, 10 at level 3; a soft drop also resets this.
						countdown = 1 + 36 / (1 + level);
						countup = 0;
					}
				}
			}
			// These run only while a piece is active, whereas timer and dropF below also advance
			// between pieces, until death.
			countup++;
			countdown--;

			clock++;
			newCounter++;
		}

		if (!dead) {
			dropF = Math.max(0, dropF - 1f / 30);
			timer++;
		}

	}

	void gameOver() {
		returnToMenu();
	}

	private void returnToMenu() {
		tetris.destroyAll(this);
		tetris.setScreen(new TetrisMenu(tetris));
	}

	@Override
	public void destroy() {
		super.destroy();
		dispose();
	}

	/**
	 * fbo is nulled after release so a second call does nothing.
	 */
	@Override
	public void dispose() {
		if (fbo != null) {
			fbo.dispose(BogusCore.egl);
		}
		fbo = null;
	}

	/**
	 * Clears matches found by PatternMatcher, scores them and updates the graph and level, then
	 * brings the next piece if there are no outlines, or otherwise starts a 4-frame pause through
	 * alarm 1, whose settling can lead back here for chains.
	 */
	private void eliminate() {
		HashSet<Outline> outlines = new HashSet<>();
		PatternMatcher.PResult result = PatternMatcher.eliminate(permaBlocks, w, h, outlines);

		incrementScore(result);

		int destroyed = result.destroyedPoints.size();
		destroyCount += destroyed;
		lastDestroyed = destroyed;
		dropF = 1;
		newCounter = 0;

		if (destroyed > 0) {
			scoreVsDestroyed.add(new Pair<>(score, destroyCount));
		}

		for (Outline o : outlines) {
			new OutlineIndicator(this, o);
		}
		if (outlines.isEmpty()) {
			shiftC();
		} else {
			Audio.play("destroy", null, 1, null, 1);
			alarm[1] = 4;
		}

		// One level per 125 destroyed cells, so 260 gives level 2; the loop body runs at most once
		// per call, so jumping several levels plays one announcement.
		int l = (int) destroyCount / 125;
		while (l > level) {
			tetris.announcer.playLater(Audio.getClip("SPEEDUP"), -1, false);
			level = l;
		}
	}

	/**
	 * Scores only non-gold cells, taking groups of four while more than four remain. With 10
	 * cells: 4 at 1, 4 at 2, then 2 at 4, totalling 20, and combo 2 announces POWER2; 8 cells give
	 * 4 + 4 * 2 = 12. bongus holds per-multiplier counts for the HUD.
	 */
	private void incrementScore(PatternMatcher.PResult result) {
		int bongus[] = new int[5];
		int nChain = result.nonGoldPoints.size();
		if (nChain > 0) {
			double incr = 0;
			double exp = 1;
			int combo = 0;
			// every full group of 4 doubles the worth of the following cells
			while (nChain > 4 && combo < BONGUS_MAX_EXPONENT) {
				bongus[combo] += 4;
				incr += 4 * exp;
				nChain -= 4;
				exp *= BONGUS_BASE;
				combo++;
			}
			bongus[combo] += nChain;
			incr += nChain * exp;
			score += incr;

			if (combo > 0) {
				tetris.announcer.playLater(Audio.getClip("POWER" + combo), -1, true);
				tetris.announcer.playLater(Audio.getClip("BONGUS"), -1, false);
			}
			hud.showScore(bongus);
		}
	}

	/**
	 * Alarm 0 repeats settling every FALL_TIME frames and matches once nothing moves; alarm 1, set
	 * after a clear, settles too but brings the next piece directly when nothing falls.
	 */
	@Override
	protected void alarmTriggered(int index) {
		if (index == 0) {
			if (fall()) {
				alarm[0] = FALL_TIME;
			} else {
				eliminate();
			}
		} else if (index == 1) {
			// fall
			if (fall()) {
				alarm[0] = FALL_TIME;
			} else {
				shiftC();
			}
		}
	}

	/** Returns true if any block fell one step. */
	private boolean fall() {
		// Columns are scanned bottom up, so a stack over a gap moves down one row per call: cells
		// at rows 0 and 1 over an empty row 2 end at rows 1 and 2.
		boolean any = false;
		for (int i = 0; i < w; i++) {
			for (int j = h - 1; j > 0; j--) {
				if (permaBlocks[j][i] == 0 && permaBlocks[j - 1][i] != 0) {
					permaBlocks[j][i] = permaBlocks[j - 1][i];
					permaBlocks[j - 1][i] = 0;
					any = true;
				}
			}
		}
		return any;
	}

	/**
	 * Records the score as highscore, freezes the game so canPause and isStopped report it, and
	 * shows the game-over view with the score graph.
	 */
	private void die() {
		TetrisSpawner.highscore.set(getScore());
		dead = true;
		pauseC();
		new GameOver(this, getScore(), scoreVsDestroyed);
	}

	@Override
	public void render() {
		BogusCore.egl.enableTexture2D(TextureLib.tex("bkGrid"), 0);
		BogusCore.egl.setBlendMode(BlendMode.NORMAL_PRE);
		BogusCore.egl.setColor(ColorF.WHITE);
		BogusCore.egl.textureMatrix().push();
		BogusCore.egl.textureMatrix().scalef(12, 8, 1);
		BogusCore.egl.setColor(0, 0, 0, .5f);
		BogusCore.egl.nwSquare.render(pos, width, height, 1);
		BogusCore.egl.textureMatrix().pop();

		// Next-piece preview at its spawn column; alpha is newCounter / 120, capped at 0.25, so it
		// fades in over 30 frames after each eliminate.
		int nextBlock = nextBlocks.peek();
		ShapeCell nextShape = nextShapes.peek();
		int nX = (w - Shapes.dropShapes[nextBlock].length) / 2;
		int nY = getYOffset(nextBlock, 0);

		float a = Math.min(.25f, newCounter / 120f);
		Shapes.drawBlock(tetris, (int) (pos.x() + nX * 32), (int) (pos.y() + nY * 32), nextBlock, nextShape, a);

		BogusCore.egl.pushAttribs(37);
		// Cells are drawn into the framebuffer through a projection of the board's own pixel
		// rectangle, each cell the OR of falling and permanent values.
		BogusCore.egl.enableFramebuffer(fbo);
		BogusCore.egl.setViewport(0, 0, width, height);
		BogusCore.egl.setScissorEnabled(false);
		BogusCore.egl.projectionMatrix().push();
		BogusCore.egl.projectionMatrix().ortho((float) pos.x(), (float) pos.x() + width, (float) pos.y(),
				(float) pos.y() + height, -1, 1);
		BogusCore.egl.clearScreen(ColorF.ZERO);

		V2D place = new V2D();
		for (int cy = 0; cy < h; cy++) {
			place.y(pos.y() + (cy + .5) * 32);
			for (int cx = 0; cx < w; cx++) {
				place.x(pos.x() + (cx + .5) * 32);
				int m;
				if (floatingBlocks != null) {
					m = floatingBlocks[cy][cx] | permaBlocks[cy][cx];
				} else {
					m = permaBlocks[cy][cx];
				}
				Shapes.drawCell(tetris, m, place, 1);
			}
		}

		BogusCore.egl.popAttribs();
		BogusCore.egl.projectionMatrix().pop();

		BogusCore.egl.setColor(ColorF.WHITE);
		// The texture may be larger than the board, so texture coordinates are scaled to sample
		// only its width by height corner.
		BogusCore.egl.enableTexture2D(fbo.getRenderTexture(), fbo.getTextureWidth(), fbo.getTextureHeight());
		BogusCore.egl.textureMatrix().push();
		BogusCore.egl.textureMatrix().scalef((float) width / fbo.getTextureWidth(),
				(float) height / fbo.getTextureHeight(), 1);
		BogusCore.egl.nwSquare.render(pos.clone(), width, height, 1);
		BogusCore.egl.textureMatrix().pop();
	}

	@Override
	public boolean canPause() {
		return !dead;
	}

	@Override
	public SkinManager getSkinManager() {
		return skinMan;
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
	public boolean isStopped() {
		return dead;
	}

	public long getScore() {
		return score;
	}

	public long getTotalDestroyed() {
		return destroyCount;
	}

	public int getLevel() {
		return level;
	}

	public long getNextGoldCtr() {
		return nextGold;
	}

	public long getPreviousGoldCtr() {
		return previousGold;
	}

	/**
	 * Read-only views of the live queues, so they change as pieces are shifted.
	 */
	public List<ShapeCell> getNextShapes() {
		return Collections.unmodifiableList(nextShapes);
	}

	public List<Integer> getNextBlocks() {
		return Collections.unmodifiableList(nextBlocks);
	}

	public int getCountdown() {
		return countdown;
	}

	public int getCountup() {
		return countup;
	}

	public float getDropF() {
		return dropF;
	}

	public int getLastDestroyed() {
		return lastDestroyed;
	}

	public int getNewCounter() {
		return newCounter;
	}

	/**
	 * Counts frames until death, including gaps between pieces, while getClock counts only frames
	 * with an active piece.
	 */
	@Override
	public long getTime() {
		return timer;
	}

	public float getClock() {
		return clock;
	}
}
