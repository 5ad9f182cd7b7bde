package owg.util.opengl;

import java.util.Arrays;

import owg.util.Calc;
import owg.util.euclidian.MatrixStack;

/**
 * One joint of a BVH Armature. Each frame holds the joint's channels in the order position,
 * rotation (X, Y, Z degrees, applied as Rx*Ry*Rz) and scale. The posed state is currentPosition,
 * the head of the bone in armature space, and units, its row major 3x3 orientation.
 */
public class Bone
{
	public final Armature armature;
	public final String name;
	public final int index;
	private Bone parent;
	private Bone mirror;

	/** Offset of the head from the parent's head, and where the End Site lies, if any. */
	private float[] offset = new float[3];
	private float[] endSite = null;
	/** Head position in the rest pose, in armature space. */
	private float[] restPosition = null;

	private boolean posData = false, rotData = false, scaData = false;
	/**
	 * One row per frame, each holding getBlockSize() floats.
	 */
	private float[][] data = new float[0][];
	private int frameCounter = 0;

	/** Multiplies the positional channels and offset of this bone. */
	public float scale = 1;

	public final float[] currentPosition = new float[3];
	public final float[] units = new float[] {1, 0, 0, 0, 1, 0, 0, 0, 1};

	public Bone(Armature armature, Bone parent, String name, int index)
	{
		this.armature = armature;
		this.parent = parent;
		this.name = name;
		this.index = index;
	}

	/**
	 * A copy of another bone's data for a soft copied armature. The parent is linked afterwards.
	 */
	public Bone(Armature armature, Bone b)
	{
		this.armature = armature;
		this.name = b.name;
		this.index = b.index;
		// Arrays are cloned so the copy can change apart from b. Parent, mirror and the rest cache
		// are not copied.
		this.offset = b.offset.clone();
		this.endSite = b.endSite == null ? null : b.endSite.clone();
		this.posData = b.posData;
		this.rotData = b.rotData;
		this.scaData = b.scaData;
		this.data = new float[b.data.length][];
		for(int i = 0; i < data.length; i++)
			data[i] = b.data[i].clone();
		this.frameCounter = b.frameCounter;
		this.scale = b.scale;
		System.arraycopy(b.currentPosition, 0, currentPosition, 0, 3);
		System.arraycopy(b.units, 0, units, 0, 9);
	}

	public Bone getParent()
	{
		return parent;
	}

	public void setParent(Bone parent)
	{
		this.parent = parent;
		restPosition = null;
	}

	/**
	 * Finds the bone whose name has the other side's suffix, e.g. "Arm.L" for "Arm.R". A bone with
	 * no side is its own mirror.
	 */
	public void findMirror()
	{
		String other = null;
		if(name.endsWith(".L") || name.endsWith("_L"))
			other = name.substring(0, name.length() - 1) + "R";
		else if(name.endsWith(".R") || name.endsWith("_R"))
			other = name.substring(0, name.length() - 1) + "L";
		else if(name.contains(".L."))
			other = name.replace(".L.", ".R.");
		else if(name.contains(".R."))
			other = name.replace(".R.", ".L.");
		// Call once the armature holds every bone. "Arm_L" pairs with "Arm_R" and "Hand.L.001"
		// with "Hand.R.001"; with no partner the bone is its own mirror.
		Bone b = other == null ? null : armature.getBone(other);
		mirror = b == null ? this : b;
	}

	public void enableRotData()
	{
		rotData = true;
	}

	public void enablePosData()
	{
		posData = true;
	}

	public void enableScaData()
	{
		scaData = true;
	}

	public boolean hasPosData()
	{
		return posData;
	}

	public int getBlockSize()
	{
		// 0, 3, 6 or 9 floats per frame.
		return (posData ? 3 : 0) + (rotData ? 3 : 0) + (scaData ? 3 : 0);
	}

	public void setFrameNumber(int frames)
	{
		// Enable the channels first; the block size is fixed here, and frames added earlier are
		// discarded.
		data = new float[frames][getBlockSize()];
		frameCounter = 0;
	}

	public void setOffsetFromParent(float[] offset)
	{
		this.offset = offset;
		restPosition = null;
	}

	public void setEndSite(float[] endSite)
	{
		this.endSite = endSite;
	}

	/**
	 * Takes this bone's block from one frame line, starting at position, into the next frame.
	 */
	public void addData(float[] line, int position)
	{
		// Lines beyond the allocated frame count are dropped.
		if(frameCounter >= data.length)
			return;
		// line needs getBlockSize() values from position onward.
		System.arraycopy(line, position, data[frameCounter], 0, getBlockSize());
		frameCounter++;
	}

	private int rotIndex()
	{
		// Rotation follows position inside a block.
		return posData ? 3 : 0;
	}

	public void setPositionData(int frame, float x, float y, float z)
	{
		// Slots 0 to 2 are position only when posData is set.
		data[frame][0] = x;
		data[frame][1] = y;
		data[frame][2] = z;
	}

	public void setRotationData(int frame, float x, float y, float z)
	{
		int r = rotIndex();
		data[frame][r] = x;
		data[frame][r + 1] = y;
		data[frame][r + 2] = z;
	}

	public float getXRot(int frame)
	{
		return data[frame][rotIndex()];
	}

	public float getYRot(int frame)
	{
		return data[frame][rotIndex() + 1];
	}

	public float getZRot(int frame)
	{
		return data[frame][rotIndex() + 2];
	}

	/**
	 * Head position in the rest pose: the sum of the offsets from the root down.
	 */
	public float[] getRestPosition()
	{
		if(restPosition == null)
		{
			// The parent's cached array is cloned so adding this offset leaves it intact.
			float[] p = parent == null ? new float[3] : parent.getRestPosition().clone();
			for(int i = 0; i < 3; i++)
				p[i] += offset[i] * scale;
			restPosition = p;
		}
		return restPosition;
	}

	/**
	 * Poses the bone for a frame. The parent must be posed first. interpolate blends from the
	 * current pose towards the frame's pose: 1 takes the frame's pose. With mirror, the other
	 * side's channels are used, reflected in the X axis. With local, the parent is ignored.
	 */
	public void compute(int frame, float interpolate, boolean mirror, boolean local)
	{
		Bone src = mirror ? this.mirror : this;
		// Frames past the data pose with zero channels.
		float[] d = src.data.length > frame ? src.data[frame] : new float[src.getBlockSize()];
		// A bone that is its own mirror is used unflipped.
		float flip = (mirror && src != this) ? -1 : 1;

		float[] local3 = new float[3];
		for(int i = 0; i < 3; i++)
			local3[i] = offset[i];
		if(src.posData)
		{
			local3[0] += flip * d[0];
			local3[1] += d[1];
			local3[2] += d[2];
		}
		for(int i = 0; i < 3; i++)
			local3[i] *= scale;

		float[] rot = new float[] {1, 0, 0, 0, 1, 0, 0, 0, 1};
		if(src.rotData)
		{
			int r = src.posData ? 3 : 0;
			// A reflection in X keeps the X rotation and turns the others around.
			Calc.matrixMultiply3OptFirst(rot, Calc.makeEulerMatrix(new float[] {1, 0, 0}, (float)Math.toRadians(d[r])));
			Calc.matrixMultiply3OptFirst(rot, Calc.makeEulerMatrix(new float[] {0, 1, 0}, (float)Math.toRadians(flip * d[r + 1])));
			Calc.matrixMultiply3OptFirst(rot, Calc.makeEulerMatrix(new float[] {0, 0, 1}, (float)Math.toRadians(flip * d[r + 2])));
		}
		if(src.scaData)
		{
			int s = (src.posData ? 3 : 0) + (src.rotData ? 3 : 0);
			// Scaling column col applies the scale in the bone's own axes before rotation.
			for(int row = 0; row < 3; row++)
				for(int col = 0; col < 3; col++)
					rot[row * 3 + col] *= d[s + col];
		}

		float[] targetPos, targetUnits;
		if(parent == null || local)
		{
			targetPos = local3;
			targetUnits = rot;
		}
		else
		{
			// Uses the parent's current pose, so the parent must be computed first in the same
			// frame.
			targetPos = mul(parent.units, local3);
			for(int i = 0; i < 3; i++)
				targetPos[i] += parent.currentPosition[i];
			targetUnits = parent.units.clone();
			Calc.matrixMultiply3OptFirst(targetUnits, rot);
		}

		// Entries blend linearly, so between 0 and 1 units is generally not a pure rotation.
		for(int i = 0; i < 3; i++)
			currentPosition[i] += (targetPos[i] - currentPosition[i]) * interpolate;
		for(int i = 0; i < 9; i++)
			units[i] += (targetUnits[i] - units[i]) * interpolate;
	}

	/**
	 * Row-major 3x3 matrix times a column vector.
	 */
	private static float[] mul(float[] m, float[] v)
	{
		return new float[] {
			m[0] * v[0] + m[1] * v[1] + m[2] * v[2],
			m[3] * v[0] + m[4] * v[1] + m[5] * v[2],
			m[6] * v[0] + m[7] * v[1] + m[8] * v[2]};
	}

	/**
	 * Where a point given in the rest pose lies in the current pose, if it moved with this bone.
	 */
	public float[] getPositionFor(float[] restPoint)
	{
		float[] rest = getRestPosition();
		// The rest orientation is taken as identity: the offset from the rest head is turned by
		// units and moved to the current head.
		float[] p = mul(units, new float[] {restPoint[0] - rest[0], restPoint[1] - rest[1], restPoint[2] - rest[2]});
		for(int i = 0; i < 3; i++)
			p[i] += currentPosition[i];
		return p;
	}

	/**
	 * The normal's direction in the current pose.
	 */
	public float[] getNormalFor(float[] restNormal)
	{
		return mul(units, restNormal);
	}

	/**
	 * Multiplies the modelview matrix so that drawing follows this bone. Points are taken relative
	 * to origin, or to the bone's rest position when origin is null. work, if given, is used as
	 * the 16 float scratch matrix.
	 */
	public void transformTo(EGL3 egl, float[] origin, float[] work)
	{
		// A supplied work array needs at least 16 entries.
		if(work == null)
			work = new float[16];
		Arrays.fill(work, 0);
		// Row major, as MatrixStack keeps its matrices.
		for(int row = 0; row < 3; row++)
		{
			for(int col = 0; col < 3; col++)
				work[row * 4 + col] = units[row * 3 + col];
			// The translation goes in the last column, as the row-major layout requires.
			work[row * 4 + 3] = currentPosition[row];
		}
		work[15] = 1;
		MatrixStack mv = egl.modelviewMatrix();
		mv.mult(work);
		float[] o = origin == null ? getRestPosition() : origin;
		// Translating after the multiply maps point o onto the bone's current head.
		mv.translatef(-o[0], -o[1], -o[2]);
	}

	@Override
	public String toString()
	{
		return "Bone " + name + " (" + (parent == null ? "root" : parent.name) + ")";
	}
}
