/*
 * Walks a tree of placed line nodes to build a power line. operate puts a point from prev to this
 * node's position, then visits each child in next(), collecting children that are Powerable but
 * not PowerLine. The first child gets the same prev, while later children start a new segment at
 * this node.
 */
package mini.bossmulti;

import java.util.LinkedList;
import java.util.Set;

import mini.bossmulti.placeable.PowerLine;

import owg.util.editor2d.entity.Placeable2D;
import owg.util.euclidian.V2F;

public interface Lineable extends Placeable2D{
	
	LinkedList<Lineable> next();

	default void operate(V2F prev, PowerLine.LineGenerator line, Set<Powerable> powerables){
		operateImpl(prev, line);
		LinkedList<Lineable> ll = next();
		if(ll != null){
			boolean first = true;
			for(Lineable l : ll){
				//collect powerables reached by the line, except power lines themselves
				if(l instanceof Powerable && !(l instanceof PowerLine)){
					powerables.add((Powerable)l);
				}
				if(first){
					l.operate(prev, line, powerables);
					first = false;
				}else{
					//further branches start a new segment at this position
					l.operate(prev = line.put(null, new float[]{(float)getX(), (float)getY()}, 8f), line, powerables);
				}
			}
		}
	}

	default void operateImpl(V2F prev, PowerLine.LineGenerator line){
		line.put(prev, new float[]{(float)getX(), (float)getY()}, 8f);
	}

}
