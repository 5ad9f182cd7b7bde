/*
 * Buckets placeable objects into a fixed grid of equal cells, at most one object per cell, keyed
 * by the cell that holds the object's current position. add and remove find the cell from getX and
 * getY, while isFree checks the up to four cells around a point. Cells outside the grid read as
 * empty. The iterator walks the occupied cells row by row over the live array.
 */
package mini.owg;

import java.lang.reflect.Array;
import java.util.Iterator;

import owg.util.editor2d.entity.Placeable2D;

public class Grid<T extends Placeable2D> implements Iterable<T> {
	public final int gridWidth, gridHeight, cellWidth, cellHeight;

	public final T[][] theGrid;

	public Grid(int worldWidth, int worldHeight, int cellWidth, int cellHeight) {
		// Integer division drops any remainder, so with a world width of 100 and cells of 32 there
		// are 3 columns covering 0 to 95, and an object at x 97 lands in column 3 and is rejected
		// as out of bounds.
		gridWidth = worldWidth / cellWidth;
		gridHeight = worldHeight / cellHeight;
		this.cellWidth = cellWidth;
		this.cellHeight = cellHeight;
		@SuppressWarnings("unchecked")
		T[][] g = (T[][]) Array.newInstance(Placeable2D.class, gridHeight, gridWidth);
		theGrid = g;
	}

	public void add(T w) {
		// The cast truncates toward zero, so an x of -10 with cells of 32 gives (int)(-0.31) = 0
		// and is stored in column 0 instead of being rejected.
		int x = (int) (w.getX() / cellWidth), y = (int) (w.getY() / cellHeight);
		if (x < 0 || y < 0 || x >= gridWidth || y >= gridHeight) {
			System.err.println("Warning: Add out of grid bounds(" + x + "/" + gridWidth + ", " + y + "/" + gridHeight + ", " + w + ")");
			return;
		}
		// Any object already in the cell is replaced without a warning.
		theGrid[y][x] = w;
	}

	public void remove(T w) {
		int x = (int) (w.getX() / cellWidth), y = (int) (w.getY() / cellHeight);
		if (x < 0 || y < 0 || x >= gridWidth || y >= gridHeight) {
			System.err.println("Warning: Remove out of grid bounds(" + x + "/" + gridWidth + ", " + y + "/" + gridHeight + ", " + w + ")");
			return;
		}
		// The cell is cleared only if it still holds this exact object, and the cell comes from
		// the current position, so an object moved after add must be removed before it moves.
		if (theGrid[y][x] == w) theGrid[y][x] = null;
	}

	public boolean isFree(double x, double y) {
		x = Math.round(x);
		y = Math.round(y);
		// floor and ceil pick the cells a cell-sized box at (x, y) overlaps: with cells of 32, x =
		// 40 checks columns 1 and 2, while x = 64 gives 2 for both and checks one column.
		int x0 = (int) Math.floor(x / cellWidth), y0 = (int) Math.floor(y / cellHeight),
				x1 = (int) Math.ceil(x / cellWidth), y1 = (int) Math.ceil(y / cellHeight);
		// grid() returns null outside the grid, so points beyond the edges count as free.
		if (grid(x0, y0) == null && grid(x1, y0) == null && grid(x0, y1) == null && grid(x1, y1) == null) return true;
		return false;
	}

	public T grid(int x, int y) {
		if (x < 0 || y < 0 || x >= gridWidth || y >= gridHeight) return null;
		return theGrid[y][x];
	}

	@Override
	public Iterator<T> iterator() {
		return new Iterator<T>() {
			// The cursor stays on the cell of the element last handed out, which is why
			// computeNext is told to skip one cell.
			int x = 0, y = 0;

			{
				// Finds the first occupied cell up front, so hasNext is correct before any next
				// call.
				computeNext(false);
			}

			T next;

			// skip steps past the cell of the element that was just returned
			private void computeNext(boolean skip) {
				next = null;
				// x restarts at 0 on each new row. Once the rows run out, next stays null, so
				// next() then returns null instead of throwing.
				for (; y < gridHeight; ++y, x = 0) for (; x < gridWidth; ++x) {
					if (skip) {
						skip = false;
						continue;
					}
					if (theGrid[y][x] == null) continue;
					next = theGrid[y][x];
					return;
				}
			}

			@Override
			public boolean hasNext() {
				if (next != null) return true;
				return false;
			}

			@Override
			public T next() {
				T n = next;
				computeNext(true);
				return n;
			}
		};
	}

}
