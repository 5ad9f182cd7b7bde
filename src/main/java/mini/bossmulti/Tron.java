/*
 * Runs a grid minigame where the player keeps moving and leaves a trail of mines. The constructor
 * walls the border with mines, scatters random mines, picks a start cell and builds one quad per
 * cell. input turns arrow keys into a queued direction. Each step moves the player a fifth of a
 * cell; on reaching a cell it lays a mine, moves and ends the game on a mine. updateGrid keeps the
 * quad texture coordinates in step with field, and render draws the field and a wobbling drummer.
 */
package mini.bossmulti;

import audio.Audio;

import bogus.core.BogusCore;
import bogus.userInput.Input;

import java.util.Random;
import java.util.Set;

import mini.sleuth.game.entities.CellEntity;

import owg.util.Calc;
import owg.util.euclidian.V2F;
import owg.util.opengl.ObjModel;
import owg.util.opengl.TextureLib;
import owg.util.opengl.models.HPRF;
import owg.util.opengl.models.VertexF;

import world.Global;

public class Tron implements Miniminigame {
	private static final byte EMPTY = 0;
	private static final byte MINE = 1;
	/**
	 * Field size in cells, stored as bytes, so the constructor's w and h must fit in a byte.
	 */
	private final byte width, height;
	private final float xscale, yscale;
	private final byte[][] field;
	private byte x, y;
	/**
	 * speed is the direction being travelled, null before the first key and after a crash; next is
	 * the direction queued by input.
	 */
	private Tron.Speed speed, next;
	private float interp;
	final KeyStackListener movement;
	private final HPRF grid;

	private static enum Speed {
		RIGHT((byte) 1, (byte) 0), UP((byte) 0, (byte) -1), LEFT((byte) -1, (byte) 0), DOWN((byte) 0, (byte) 1);

		final byte hspeed, vspeed;

		private Speed(byte h, byte v) {
			hspeed = h;
			vspeed = v;
		}

		/**
		 * Gives the player position in cell units: the cell shifted by interp along speed, e.g.
		 * x=3, RIGHT, interp 0.4 gives 3.4.
		 */
		private static V2F interp(Tron t) {
			if (t.speed == null)
				return new V2F(t.x, t.y);
			else
				return new V2F(t.x + t.speed.hspeed * t.interp, t.y + t.speed.vspeed * t.interp);
		}
	}

	Tron(final int w, final int h, final int mines, final Set<Integer> keyQueue) {
		width = (byte) w;
		height = (byte) h;
		xscale = 1 / (float) w;
		yscale = 1 / (float) h;
		field = new byte[width][height];
		for (byte x = 0; x < width; x++)
			for (byte y = 0; y < height; y++)
				field[x][y] = (x == 0 || y == 0 || x == width - 1 || y == height - 1) ? MINE : EMPTY;
		Random r = new Random();
		// The last free cell picked becomes the starting position instead of a mine
		for (byte m = 0; m <= mines; m++) {
			int x = r.nextInt(w);
			int y = r.nextInt(h);
			// In total mines+1 free cells are drawn, so there must be at least that many interior
			// cells or this retry loop never ends.
			while (field[x][y] == MINE) {
				x = r.nextInt(w);
				y = r.nextInt(h);
			}
			if (m == mines) {
				this.x = (byte) x;
				this.y = (byte) y;
			} else
				field[x][y] = MINE;
		}
		grid = BogusCore.egl.genModel("Grid", true, false, 4, 2, false, 0, 2, 0);
		// These texture coordinates are dummies; updateGrid overwrites them right after end.
		float[] placeholder = new float[2];
		// Cells go row by row, four vertices each in the order (x,y), (x,y+1), (x+1,y), (x+1,y+1);
		// updateGrid walks the vertex data in this same order.
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++) {
				grid.addVertex(new VertexF(new float[] { x, y }, null, null, placeholder, null));
				grid.addVertex(new VertexF(new float[] { x, y + 1 }, null, null, placeholder, null));
				grid.addVertex(new VertexF(new float[] { x + 1, y }, null, null, placeholder, null));
				grid.addVertex(new VertexF(new float[] { x + 1, y + 1 }, null, null, placeholder, null));
				grid.quad(false);
			}
		grid.end(BogusCore.egl);
		updateGrid();
		// Key codes 39, 38, 37 and 40 are the right, up, left and down arrow keys, which input
		// maps to Speed values.
		Input.addKeyListener(movement = new KeyStackListener(39, 38, 37, 40));
	}

	private void updateGrid() {
		float[] vData = grid.getVData();
		for (int i = 0, y = 0; y < height; y++)
			for (int x = 0; x < width; x++) {
				// Empty cells pin all four corners to one texture point, so the quad shows a
				// single flat texel; mines span the right half of the texture.
				float tx0 = 1 / 4f, ty0 = 1 / 2f, tx1 = 1 / 4f, ty1 = 1 / 2f;
				if (field[x][y] == MINE) {
					tx0 = 1 / 2f;
					ty0 = 0;
					tx1 = 1;
					ty1 = 1;
				}
				vData[i + grid.getTexCoordPointer()] = tx0;
				vData[i + grid.getTexCoordPointer() + 1] = ty0;
				i += grid.getVStride();
				vData[i + grid.getTexCoordPointer()] = tx0;
				vData[i + grid.getTexCoordPointer() + 1] = ty1;
				i += grid.getVStride();
				vData[i + grid.getTexCoordPointer()] = tx1;
				vData[i + grid.getTexCoordPointer() + 1] = ty0;
				i += grid.getVStride();
				vData[i + grid.getTexCoordPointer()] = tx1;
				vData[i + grid.getTexCoordPointer() + 1] = ty1;
				i += grid.getVStride();
			}
		grid.requestVUpdate();
	}

	private int dropped = 0;

	@Override
	public void step(Minimanager man) throws GameOverException {
		if (speed != null) {
			// This takes five steps per cell.
			interp += 0.2f;
			if (interp >= 1)
				Audio.play("beep1", null, 0.6, null,
						1 + (float) dropped++ / ((width * height) - 2 * (width + height - 2)));
			if (interp >= 1) {
				// The cell is marked before moving, so the trail becomes a wall.
				field[x][y] = MINE;
				updateGrid();
				// Clamping only guards the array bounds; the border mines stop the player first.
				x = (byte) Math.min(Math.max(x + speed.hspeed, 0), width - 1);
				y = (byte) Math.min(Math.max(y + speed.vspeed, 0), height - 1);
				// A queued turn only takes effect on arrival in a cell.
				speed = next;
				interp = 0;
				if (field[x][y] == MINE) {
					// With speed cleared, Speed.interp returns the crash cell itself.
					speed = null;
					throw new GameOverException(0);
				}
			}
		}
	}

	private final ObjModel drummer = ObjModel.get(BogusCore.egl, Global.contentRelative("drummer.obj"), null, null);
	private V2F prevPos;

	@Override
	public void render(float interp, boolean stepEnabled) {
		BogusCore.egl.enableTexture2D(TextureLib.tex("tron background"), 0);
		BogusCore.egl.textureMatrix().push();
		// This repeats the background once per cell.
		BogusCore.egl.textureMatrix().scalef(width, height, 1);
		BogusCore.egl.nwSquare.render();
		BogusCore.egl.textureMatrix().pop();
		// From here drawing is in cell units, with the whole field filling the unit square.
		BogusCore.egl.modelviewMatrix().scalef(xscale, yscale, 1);
		BogusCore.egl.enableTexture2D(TextureLib.tex("field"), 0);
		grid.render();
		V2F pos = Speed.interp(this);
		// There is no previous position on the first frame, so it starts from the current one.
		if (prevPos == null)
			prevPos = pos.clone();
		final V2F lerp = CellEntity.lerp(prevPos, pos, interp);
		prevPos.set(pos);
		BogusCore.egl.modelviewMatrix().translatef(lerp.x(), lerp.y(), 0);
		BogusCore.egl.modelviewMatrix().translatef(0.5f, 0.5f, 0);
		// The wobble swings 0.2 radians either side of a half turn, one full sine period every 30
		// of Multiboss's steps.
		BogusCore.egl.modelviewMatrix().rotatef(
				Calc.fastSin((((int) (Multiboss.instance().currentStep % 30) + interp) / 15f) * 3.1415927f) * .2f
						+ 3.1415927f, 0, 0, 1);
		BogusCore.egl.modelviewMatrix().scalef(.5f, .5f, 1);
		// 256 = GL_DEPTH_BUFFER_BIT
		BogusCore.egl.pushAttribs(256L);
		BogusCore.egl.clearDepth(Float.MAX_VALUE);
		// 515 = GL_LEQUAL
		BogusCore.egl.setDepthFunc(515);
		BogusCore.egl.setDepthTestEnabled(true);
		BogusCore.egl.setDepthMask(true);
		drummer.render();
		BogusCore.egl.popAttribs();
	}

	@Override
	public void dispose(boolean isGLThread) {
		// The grid's GL resources are freed only when this is called on the GL thread.
		if (isGLThread)
			grid.dispose(BogusCore.egl);
	}

	@Override
	public void input(boolean stepEnabled) {
		// Only the top key of the listener's stack counts.
		final Integer k = movement.getTop();
		if (k != null) {
			if (k == 39)
				next = Speed.RIGHT;
			else if (k == 38)
				next = Speed.UP;
			else if (k == 37)
				next = Speed.LEFT;
			else if (k == 40)
				next = Speed.DOWN;
		}
		// The first key press starts movement at once; later turns wait for step.
		if (speed == null && next != null)
			speed = next;
	}
}
