/*
 * Turns the opaque pixels of one texture frame into a mesh of axis-aligned quads. Alpha bytes are
 * copied into a column-major grid, listRectangles covers its nonzero cells with rectangles, and
 * genTexMesh emits one quad per rectangle, with positions mapped into the given box and texture
 * coordinates scaled to 0 to 1.
 */
package fenlanix.tmgc;

import com.jogamp.opengl.GL;

import java.awt.Rectangle;
import java.util.LinkedList;
import java.util.List;

import owg.util.opengl.EGL;
import owg.util.opengl.Tex;
import owg.util.opengl.models.HPRF;
import owg.util.opengl.models.VertexF;

public class TexToMesh {

	public static <GLT extends GL> HPRF genTexMesh(EGL<GLT> glUtil, Tex tex, int subimage, boolean verbose, float x1,
			float y1, float x2, float y2) {

		HPRF mesh = glUtil.genModel("Tex mesh", false, false, 4, 2, false, 0, 2, 0);
		List<Rectangle> rects = listRectangles(tex, subimage, tex.getBytesPerPixel());

		if (verbose) {
			System.out.println("Generated " + rects.size() + " quads for " + tex + "[" + subimage + "]");
		}

		// Positions map pixel 0 to x1 and the texture's width to x2; e.g. width 64 with x1 -1 and
		// x2 1 puts pixel 32 at 0.
		float xmult = x2 - x1;
		float ymult = y2 - y1;

		for (Rectangle r : rects) {

			TexToMesh.add(mesh, r.x, r.y + r.height, tex, x1, y1, xmult, ymult);
			TexToMesh.add(mesh, r.x, r.y, tex, x1, y1, xmult, ymult);
			TexToMesh.add(mesh, r.x + r.width, r.y + r.height, tex, x1, y1, xmult, ymult);
			TexToMesh.add(mesh, r.x + r.width, r.y, tex, x1, y1, xmult, ymult);
			mesh.quad(false);

		}

		mesh.end(glUtil);
		return mesh;
	}

	static void add(HPRF mesh, float x, float y, Tex tex, float xoff, float yoff, float xmult, float ymult) {
		x /= (float) tex.width;
		y /= (float) tex.height;
		mesh.addVertex(new VertexF(new float[] { xoff + x * xmult, yoff + y * ymult }, null, null, new float[] {
				x, y }, null));
	}

	/**
	 * alpha is the pixel stride in bytes, and the last byte of each pixel is read as its alpha;
	 * with 4 bytes, pixel (1,0) reads byte 7.
	 */
	public static List<Rectangle> listRectangles(Tex tex, int subimage, int alpha) {
		byte[][] grid = new byte[tex.width][tex.height];

		for (int j = 0; j < tex.height; j++)
			for (int i = 0; i < tex.width; i++) {
				grid[i][j] = tex.data[subimage][(i + j * tex.width) * alpha + alpha - 1];
			}

		return listRectangles(tex.width, tex.height, grid);
	}

	public static List<Rectangle> listRectangles(final int w, final int h, final byte[][] object) {
		// Each set cell holds the count of set cells running unbroken above it in its column,
		// empty cells hold -1, and distSouth counts downward; set rows 2 to 4 give 0,1,2 north and
		// 2,1,0 south.
		final int[][] distNorth = new int[w][h];
		for (int col = 0; col < w; col++) {
			distNorth[col][0] = object[col][0] == 0 ? -1 : 0;
		}

		for (int row = 1; row < h; row++) {
			for (int col = 0; col < w; col++) {
				if (object[col][row] == 0) {
					distNorth[col][row] = -1;
				} else {
					distNorth[col][row] = distNorth[col][row - 1] + 1;
				}
			}
		}

		final int distSouth[][] = new int[w][h];
		for (int col = 0; col < w; col++) {
			distSouth[col][h - 1] = object[col][h - 1] == 0 ? -1 : 0;
		}

		for (int row = h - 2; row >= 0; row--) {
			for (int col = 0; col < w; col++) {
				if (object[col][row] == 0) {
					distSouth[col][row] = -1;
				} else {
					distSouth[col][row] = distSouth[col][row + 1] + 1;
				}
			}
		}

		List<Rectangle> res = new LinkedList<Rectangle>();
		for (int col = w - 1; col >= 0; col--) {
			int maxS = h;
			loop: for (int row = h - 1; row >= 0; row--) {
				maxS++;
				// Rectangles start only at the left end of a horizontal run, and maxS counts rows
				// since this column's last start cell, so a rectangle is kept only when its reach
				// S is below that.
				if (object[col][row] == 0 || (col != 0 && object[col - 1][row] != 0)) {
					continue loop;
				}
				int N = distNorth[col][row];
				int S = distSouth[col][row];
				int width = 1;

				while ((col + width < w) && object[col + width][row] != 0) {
					int nextN = distNorth[col + width][row];
					int nextS = distSouth[col + width][row];
					// A shorter run in the next column emits the rectangle so far and narrows the
					// height; height N+S+1 at row-N spans the run, so N 1 and S 1 at row 3 covers
					// rows 2 to 4.
					if (nextN < N || nextS < S) {
						if (S < maxS) res.add(new Rectangle(col, row - N, width, N + S + 1));
						if (nextN < N) N = nextN;
						if (nextS < S) S = nextS;
					}
					width++;
				}

				if (S < maxS) res.add(new Rectangle(col, row - N, width, N + S + 1));
				maxS = 0;
			}
		}
		return res;
	}

}
