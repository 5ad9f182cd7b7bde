/*
 * Lays out six couples in a two-row grid, watches them until each one reports complete, then locks
 * them against mouse use and tells Worms.me.borgus the matching is done. Couples are drawn through
 * this container rather than on their own, and destroying it destroys each couple first.
 */
package mini.worms;

import fenlanix.deprecated.Entity;

import java.util.ArrayList;

public class CoupleContainer extends Entity {
	
	private final ArrayList<Couple> couples;
	private boolean completed = false;
	
	public CoupleContainer() {
		
		super(0, 0);
		setDepth(-1);
		
		ArrayList<Couple> c = new ArrayList<Couple>();
		
		int x = 10;
		int y = 10;
		int startx = x;
		
		// Three couples per row: x runs 10, 226, 442, and at i = 3 it resets to 10 while y moves
		// from 10 to 281.
		for (int i = 0; i < 6; i++) {
			
			if (i != 0 && (i % 3) == 0) {
				x = startx;
				y += 271;
			}
			
			c.add(new Couple(x, y));
			
			x += 216;
			
		}
		
		// The list is reversed, so iteration starts with the last couple built, the one at (442,
		// 281).
		couples = reverse(c);
		
	}
	
	@Override
	public void destroy() {
		
		for (Couple c : couples) {
			c.destroy();
		}
		
		super.destroy();
		
	}
	
	private ArrayList<Couple> reverse(ArrayList<Couple> in) {
		
		ArrayList<Couple> out = new ArrayList<Couple>();
		
		for (int i = in.size() - 1; i >= 0; i--) {
			out.add(in.get(i));
		}
		
		return out;
		
	}
	
	private boolean complete() {
		
		for (Couple c : couples) {
			if (!c.isComplete()) return false;
		}
		
		return true;
		
	}
	
	@Override
	public void step() {
		// The completed flag lets the hand-off to borgus happen once; after that the scan is
		// skipped.
		if (!completed && complete()) {
			for (Couple c : couples) {
				c.setMousable(false);
				c.setRenderInfo(false);
			}
			completed = true;
			Worms.me.borgus.complete();
			return;
		}
	}
	
	@Override
	public void render() {
		
		ArrayList<Couple> later = new ArrayList<Couple>();
		
		// Couples being dragged are drawn last so they appear on top
		for (Couple c : couples) {
			
			// Couples held with either mouse button are put off to a second pass, so they draw
			// over the others.
			if (c.leftMouse || c.rightMouse) {
				later.add(c);
				continue;
			}
			
			c.renderWorms();
			
		}
		
		for (Couple c : later) c.renderWorms();
		
	}

}
