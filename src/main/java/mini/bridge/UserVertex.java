/*
 * A joint the player places and can move or delete, which acts as a physics particle once the
 * simulation starts. Each step has three phases. beginStep pushes the joint along its attached
 * edges according to how far they are stretched. step keeps it out of the terrain segments.
 * endStep adds drag and downward pull, both different in water, and makes a splash when the joint
 * first crosses the water line. In the editor, drop merges the joint into an anchor or another
 * joint at the same position, and joints inside terrain are marked and then destroyed when the
 * simulation begins.
 */
package mini.bridge;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;

import owg.util.Calc;
import owg.util.DecimalFormat;
import owg.util.editor2d.InstanceList;
import owg.util.editor2d.entity.Ephemeral;
import owg.util.euclidian.V2D;
import owg.util.opengl.ColorF;

public class UserVertex extends BridgeVertex implements Ephemeral{

	/**
	 * Collision radius: it widens the terrain bounding-box test and is the distance the joint is
	 * kept from a segment.
	 */
	protected final double R =4.0; // radius
	private static final ColorF COL= ColorF.DKGRAY;
	private static final DecimalFormat FOUR=new DecimalFormat("0000");
	private final int uIndex;
	/**
	 * Y position as of the previous endStep, so a splash fires only on the step the joint passes
	 * down through the water line.
	 */
	private double prevY;
	public UserVertex(InstanceList list, V2D pos,int uIndex){
		super(list, pos, COL);
		this.uIndex=uIndex;
		generateMarkers();
		prevY=pos.y();
	}
	@Override public void beginStep(){
		if (simulating){
			for (BridgeEdge l:links){
				if (l.actualLength>0){
					BridgeVertex other=l.oppositeOf(this);
					double error=l.actualLength-l.origLength;
					
					// Example: an edge with rest length 10 stretched to 13 gives an error of 3,
					// which adds 1 to the speed along the unit vector toward the other end; a
					// compressed edge gives a negative error and pushes the joint away.
					speed.add(other.pos.clone().sub(pos).multiply(1/l.actualLength), error/3);
					// The error is squared, so stretch and compression both pull the speed toward
					// the neighbour's, and the pull grows quickly with the error.
					speed.accelerateTowards(other.speed, error*error*0.015);
				}
			}
		}
		super.beginStep();
	}

	@Override public void step(){
		if (simulating){
			for (TerrainPoint t1:Bridge.instance().getAllIndividuals(TerrainPoint.class)){
				FixedPoint t2=t1.getNext();
				// A cheap bounding-box test, widened by R on each side, runs before the exact
				// closest-point computation.
				if (t2!=null&&pos.p[0]>=Math.min(t1.pos.p[0], t2.pos.p[0])-R&&pos.p[0]<=Math.max(t1.pos.p[0], t2.pos.p[0])+R &&pos.p[1]>=Math.min(t1.pos.p[1], t2.pos.p[1])-R&&pos.p[1]<=Math.max(t1.pos.p[1], t2.pos.p[1])+R){
					V2D offset=pos.clone().sub(t1.pos);
					// The projection is clamped to [0, length], so pt is the nearest point on the
					// segment itself and not on the infinite line.
					double d=Calc.limit(offset.dot(t1.getDir()), 0, t1.getLength());
					V2D pt=t1.pos.clone().add(t1.getDir(), d);
					offset.set(pos).sub(pt); // offset from the closest point on the segment
					d=offset.len();
					// When d is 0 the joint lies exactly on the segment and no normal can be
					// formed, so it is skipped.
					if (d>0){
						offset.multiply(1/d);
						V2D normal=offset;
						double sdn=speed.dot(normal);
						// sdn is negative when the joint is moving toward the segment, so this
						// counts as a hit if the approach during this step would bring the joint
						// within R.
						if (d<=-sdn+R){
							// we hit
							speed.add(normal, -sdn);
							speed.accelerate(sdn*.15);
							// The joint is placed exactly R from the contact point along the
							// normal so that it does not sink into the terrain.
							pos.set(pt).add(normal, R);
						}
					}
				}
			}
		}
		super.step();
	}
	@Override public void endStep(){
		if (simulating){
			double waterY=Bridge.instance(Bridge.class).water.pos.y();
			if (pos.y()>=waterY&&prevY<waterY){
				Splash s=new Splash(list,pos.clone().y(waterY));
				speed.multiply(0.5);
				s.xScale*=2;
			}
			prevY=pos.y();
			// In water, drag is 20 times stronger and the downward pull is a third of the pull in
			// air (0.0436 / 3).
			if (pos.y()>=waterY){
				// in the water
				speed.accelerate(-speed.sqLen()*0.002);
				speed.p[1]+=0.014533333333333334;
			}else{
				speed.accelerate(-speed.sqLen()*0.0001);
				speed.p[1]+=0.0436;
			}
		}
		super.endStep();
	}

	@Override public boolean isMovable(){
		return true;
	}

	@Override public boolean isDestructible(){
		return true;
	}

	@Override public void move(V2D newPos){
		// Coordinates are rounded to whole units so that drop can match other vertices by exact
		// equality.
		pos.p[0]=Math.round(newPos.p[0]);
		pos.p[1]=Math.round(newPos.p[1]);
		for (BridgeEdge e:links){
			e.moved(this);
		}
		generateMarkers();
	}
	/**
	 * Returns the vertex that survives: the anchor or joint found at the same spot, into which
	 * this one is merged, or this joint when nothing is there. Anchors are checked first.
	 */
	@Override public BridgeVertex drop(){
		for (AnchorVertex v:Bridge.instance().getAllIndividuals(AnchorVertex.class)){
			if (v.pos.equals(pos)){
				merge(v);
				return v;
			}
		}
		for (UserVertex v:Bridge.instance().getAllIndividuals(UserVertex.class)){
			if (v!=this&&v.pos.equals(pos)){
				merge(v);
				return v;
			}
		}
		generateMarkers();
		return this;
	}

	/**
	 * Hands this joint's edges over to v and then destroys this joint. Edges between this joint
	 * and v are queued for destruction, as are edges that would duplicate one v already has; all
	 * other edges are reassigned to v.
	 */
	private void merge(BridgeVertex v){
		Queue<BridgeEdge> toBeDestroyed=new LinkedList<BridgeEdge>();
		for (BridgeEdge e:links){
			if (e.connects(v))
				toBeDestroyed.offer(e);
			else{
				boolean keep=true;
				for (BridgeEdge e2:v.links){
					BridgeVertex ev1;
					BridgeVertex ev2;
					// Both branches set ev1 to v; ev2 is the far end of e.
					if (e.v1==this){
						ev1=v;
						ev2=e.v2;
					}else{
						ev1=v;
						ev2=e.v1;
					}
					if ((ev1==e2.v1&&ev2==e2.v2)||(ev1==e2.v2&&ev2==e2.v1)){
						toBeDestroyed.offer(e);
						keep=false;
					}
				}
				if (keep)
					e.reassign(this,v);
			}
		}
		// Queued edges are destroyed only after the loop over links has finished.
		BridgeEdge e;
		while ((e=toBeDestroyed.poll())!=null)
			e.destroy(this);
		links.clear();
		destroy();
	}
	@Override public void remove(BridgeEdge bridgeEdge){
		super.remove(bridgeEdge);
		// A joint with no edges left is destroyed.
		if (links.isEmpty())
			destroy();
	}

	@Override public String toString(){
		// Example: a uIndex of 7 gives "Joint_0007".
		return new StringBuilder("Joint_").append(FOUR.format(uIndex)).toString();
	}
	

	@Override public void beginSimulation(){
		super.beginSimulation();
		if (!markers.isEmpty())
			destroy(); // joints with markers are removed when the simulation starts.
	}

	@Override public void generateMarkers(){
		// Markers are rebuilt from scratch, and STUCK is the only marker added here.
		markers.clear();
		if (Bridge.instance(Bridge.class).isInsideTerrain(pos.p[0],pos.p[1]))
			markers.add(Marker.STUCK);
	}

}
