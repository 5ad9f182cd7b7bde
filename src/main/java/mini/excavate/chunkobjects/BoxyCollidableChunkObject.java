/*
 * Gives chunk objects a solid axis-aligned box for physics. The local box is moved into world
 * coordinates once at construction. Each query clamps the subject's x and y into the box footprint
 * and hands that nearest point, at the box bottom, to the subject together with the box height.
 */
package mini.excavate.chunkobjects;

import com.jogamp.math.geom.AABBox;

import mini.excavate.Chunk;
import mini.excavate.Excavate;
import mini.excavate.PhysicsObject;
import mini.excavate.Point3;

import owg.util.Calc;
import owg.util.euclidian.V3D;

public abstract class BoxyCollidableChunkObject extends ChunkObject implements CollidableChunkObject {
	/**
	 * World-space box; e.g. BOX (0,0,0)-(1,1,0.5) at chunk origin 32,32 and offset (3,4,10)
	 * becomes (35,36,10)-(36,37,10.5).
	 */
	private AABBox absoluteBox;
	
	public BoxyCollidableChunkObject(int cls_id, Chunk ch, Point3 offset, AABBox localBox) {
		super(cls_id, ch, offset);
		this.absoluteBox = new AABBox(
				ch.getWorldX() + offset.x + localBox.getMinX(), ch.getWorldY() + offset.y + localBox.getMinY(), offset.z + localBox.getMinZ(),
				ch.getWorldX() + offset.x + localBox.getMaxX(), ch.getWorldY() + offset.y + localBox.getMaxY(), offset.z + localBox.getMaxZ()
				);
	}

	@Override
	public void testCollision(PhysicsObject subject, byte passIndex) {
		// One slot shared by both limit calls, whose content is passed on to collisionPoint.
		byte[] clamps = new byte[1];
		double x = Calc.limit(subject.pos.x(), absoluteBox.getMinX(), absoluteBox.getMaxX(),clamps,(byte)0);
		double y = Calc.limit(subject.pos.y(), absoluteBox.getMinY(), absoluteBox.getMaxY(),clamps,(byte)0);
		// Depth is the box's z extent, so the subject gets the bottom point and the height above
		// it.
		subject.collisionPoint(Excavate.CUBES[this.getClassID()].impl,new V3D(x,y, absoluteBox.getMinZ()),absoluteBox.getDepth(),clamps[0],passIndex);
	}

	@Override
	public boolean intersects(PhysicsObject subject) {
		double x = Calc.limit(subject.pos.x(), absoluteBox.getMinX(), absoluteBox.getMaxX());
		double y = Calc.limit(subject.pos.y(), absoluteBox.getMinY(), absoluteBox.getMaxY());
		return subject.intersects(new V3D(x,y, absoluteBox.getMinZ()),absoluteBox.getDepth());
	}

	@Override
	public boolean isOnGround(PhysicsObject subject) {
		double x = Calc.limit(subject.pos.x(), absoluteBox.getMinX(), absoluteBox.getMaxX());
		double y = Calc.limit(subject.pos.y(), absoluteBox.getMinY(), absoluteBox.getMaxY());
		return subject.isOnGround(new V3D(x,y, absoluteBox.getMinZ()),absoluteBox.getDepth());
	}

}
