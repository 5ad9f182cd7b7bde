/*
 * Moving targets record the leaves they joined and a leaf-aligned rectangle. moved registers the
 * target when the rectangle is INVALID, and re-registers it when the box reaches outside the
 * rectangle. unregister empties every recorded leaf.
 */
package mini.bossmulti;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Set;

public interface TargetMoving extends Target{
	static final Rectangle INVALID=new Rectangle(-1,-1,-1,-1);
	ArrayList<Quadtree<Set<Target>>> getOwners();
	Rectangle getLeafBounds();
	default void moved() {
		Rectangle bounds=getLeafBounds();
		if(bounds.equals(INVALID)) register();
		else if((getMinX()<bounds.x)||(getMinY()<bounds.y)//
				||(getMaxX()>bounds.getMaxX())||(getMaxY()>bounds.getMaxY())) {
			unregister();
			register();
		}
	}
	@Override default void register() {
		Multiboss mb=Multiboss.instance(Multiboss.class);
		ArrayList<Quadtree<Set<Target>>> list=getOwners();
		// Only leaves that did not already hold the target are recorded. The rectangle rounds the
		// box inward to the leaf grid. With origin 0 and leaf width 16, x from 5 to 40 gives 16
		// and 32, so the rectangle has x 16 and width 16.
		mb.targets.consumeLeaves(this, q->{if(q.set().add(this)) list.add(q);});
		double minX=Math.ceil((getMinX()-mb.targets.origin.p[0])/mb.targetsLeafWidth)*mb.targetsLeafWidth+mb.targets.origin.p[0];
		double minY=Math.ceil((getMinY()-mb.targets.origin.p[1])/mb.targetsLeafHeight)*mb.targetsLeafHeight+mb.targets.origin.p[1];
		double maxX=Math.floor((getMaxX()-mb.targets.origin.p[0])/mb.targetsLeafWidth)*mb.targetsLeafWidth+mb.targets.origin.p[0];
		double maxY=Math.floor((getMaxY()-mb.targets.origin.p[1])/mb.targetsLeafHeight)*mb.targetsLeafHeight+mb.targets.origin.p[1];
		getLeafBounds().setBounds((int)minX, (int)minY, (int)(maxX-minX), (int)(maxY-minY));
	}
	@Override default void unregister() {
		ArrayList<Quadtree<Set<Target>>> list=getOwners();
		for(Quadtree<Set<Target>> qt:list) qt.set().remove(this);
		list.clear();
		getLeafBounds().setBounds(INVALID);
	}
}
