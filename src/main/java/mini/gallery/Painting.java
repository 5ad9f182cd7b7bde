/*
 * A placed painting with a 16-float transform whose translation sits at mat[3], mat[7] and
 * mat[11], and whose slots 13–15 hold the next-step position used while it falls. The constructor
 * transforms the eight corners of a 2×2×PICTURE_DEPTH slab to get its axis-aligned bounds, and
 * links the painting to a parent painting it hangs on. add registers it with the instancer, the
 * octree, the saved state and the listeners. die collects a painting together with the paintings
 * hanging from it, unregisters each one, and moves it to g.falling, where step moves it each step
 * under gravity. putData packs the transform and texture index for instanced drawing.
 */
package mini.gallery;

import bogus.core.BogusCore;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Set;

import mini.sleuth.game.entities.CellEntity;

import owg.util.data.KryoInstance;
import owg.util.euclidian.MatrixStack;
import owg.util.euclidian.V3F;
import owg.util.opengl.ColorF;
import owg.util.opengl.TextureLib;

public class Painting implements InstanceableF, AABB3D {
	final String	texName;
	private final float[]	mat;
	private final float[]	spd;
	private final float	scale;
	private final float minX;
	private final float maxX;
	private final float minY;
	private final float maxY;
	private final float minZ;
	private final float maxZ;

	public Painting(String texName, float[] mat, float scale, Painting parent, float[] normal) {
		this.texName = texName;
		this.mat = mat;
		this.scale = scale;
		{
			// The corners run through (±1, ±1, 0 or PICTURE_DEPTH) in local space and are widened
			// into min/max pairs in the order x, y, z.
			float[] mm = null;
			V3F use = new V3F();
			for (int z = 0; z < 2; z++)
				for (int x = 0; x < 2; x++)
					for (int y = 0; y < 2; y++)
						mm = computeMinMax(use.set(1-x*2, 1-y*2, z*PICTURE_DEPTH), mm);
			for (int i = 0; i < 6; i++)
				mm[i] *= 1.0F;
			this.minX = mm[0];
			this.maxX = mm[1];
			this.minY = mm[2];
			this.maxY = mm[3];
			this.minZ = mm[4];
			this.maxZ = mm[5];
		}
		// The fall direction is unit length and leans toward the normal (the normal times 4 plus a
		// random unit vector, then normalized); remove later adds the impact speed to it.
		spd = new V3F(normal, 0).multiply(4F).add(V3F.unitRandom()).normalize().p;
		// The parent link is stored in the saved state map and in the parent's transient children
		// set; add with init set rebuilds the set from the map.
		if (parent != null) {
			Gallery.state().placedPaintingParents.put(this, parent);
			parent.children.add(this);
		}
		// Slots 13–15 start equal to the translation, so step and putData see no movement until
		// the painting falls.
		mat[13] = mat[3];
		mat[14] = mat[7];
		mat[15] = mat[11];
	}

	/**
	 * The offset is projected onto the X and Y columns divided by scale and onto the unscaled Z
	 * column; the point is inside when the first two projections are under scale in magnitude and
	 * the depth is under 0.2.
	 */
	boolean contains(V3F point) {
		V3F offset = getOriginVector().sub(point);
		return	Math.abs(offset.dot(mat[0]/scale, mat[4]/scale, mat[8]/scale)) < scale
			&&	Math.abs(offset.dot(mat[1]/scale, mat[5]/scale, mat[9]/scale)) < scale
			&&	Math.abs(offset.dot(mat[2], mat[6], mat[10])) < 0.2F;
	}

	/**
	 * The first call allocates the array from a single corner; later calls widen it in place.
	 */
	private float[]	computeMinMax(V3F use, float[] minmax) {
		getPosition(use, WORKING);
		if (minmax == null)
			return new float[] { use.x(), use.x(), use.y(), use.y(), use.z(), use.z() };
		minmax[0] = Math.min(minmax[0], use.x());
		minmax[1] = Math.max(minmax[1], use.x());
		minmax[2] = Math.min(minmax[2], use.y());
		minmax[3] = Math.max(minmax[3], use.y());
		minmax[4] = Math.min(minmax[4], use.z());
		minmax[5] = Math.max(minmax[5], use.z());
		return minmax;
	}

	transient boolean	falling = false;
	private final transient Set<Painting>	children = new HashSet<>();

	private static final float	PICTURE_DEPTH = 0.1F;

	@KryoInstance.K private Painting() {
		this.texName = null;

		this.mat = null;
		this.spd = null;
		this.scale = 420;
		this.minX = this.maxX = 0;
		this.minY = this.maxY = 0;
		this.minZ = this.maxZ = 0;
	}

	private static final double	SQUARE_ROOT_OF_THREE = Math.sqrt(3D);
	public void add(Gallery g, boolean init) {
		// If the instancer rejects the painting, nothing else registers it.
		if (!g.paintingInstancer.addInstance(this))
			return;
		g.paintingOctree.add(this, this);
		g.state.placedPaintings.add(this);
		if (init) {
			final Painting parent = g.state.placedPaintingParents.get(this);
			if (parent != null)
				parent.children.add(this);
		}
		// Half the diagonal of a cube of side scale; for example, scale 2 gives about 1.732.
		final float cubeRadius = (float)(SQUARE_ROOT_OF_THREE*scale/2);
		for (PaintingListener ppl : g.paintingListeners)
			ppl.paintingAddedAt(cubeRadius, this);
	}

	public float x() { return mat[3]; }
	public float y() { return mat[7]; }
	public float z() { return mat[11]; }

	public V3F getOriginVector() { return new V3F(mat[3], mat[7], mat[11]); }
	public V3F getXVector() { return new V3F(mat[0], mat[4], mat[8]); }
	public V3F getYVector() { return new V3F(mat[1], mat[5], mat[9]); }
	public V3F getZVector() { return new V3F(mat[2], mat[6], mat[10]); }

	private void remove(Gallery g, double[] speed, Object source) {
		// The falling flag makes removal run once, even when build lists a painting more than
		// once.
		if (falling)
			return;
		falling = true;
		Painting parent = Gallery.state().placedPaintingParents.remove(this);
		if (parent != null)
			parent.children.remove(this);
		g.paintingOctree.remove(this, this);
		g.state.placedPaintings.remove(this);
		for (PaintingListener ppl : g.paintingListeners)
			ppl.paintingRemoved(this, source);
		Explosion.explode(g, getOriginVector(), speed, scale*0.8F);
		// speed must have at least three entries; they are added to the fall velocity.
		for (int i = 0; i < 3; i++)
			spd[i] += speed[i];
		g.falling.add(this);
	}

	public void die(Gallery g, double[] speed, Object source) {
		Queue<Painting> toProcess = new LinkedList<>();
		toProcess.add(this);
		die(g, speed, toProcess, source);
	}

	/**
	 * Removes the queued paintings together with the paintings attached to them.
	 */
	static void die(Gallery g, double[] speed, Queue<Painting> toProcess, Object source) {
		if (toProcess.size() <= 0)
			return;
		List<Painting>	built = new LinkedList<>();
		while (!toProcess.isEmpty())
			build(toProcess.remove(), built, toProcess);
		for (Painting p : built)
			p.remove(g, speed, source);
	}

	/**
	 * Adds the current painting and its direct children, and queues the grandchildren. For a chain
	 * A→B→C, build(A) yields [A, B] and queues C, and build(C) then appends C.
	 */
	private static void build(Painting current, List<Painting> built, Queue<Painting> toProcess) {
		built.add(current);
		built.addAll(current.children);
		for (Painting p : current.children)
			toProcess.addAll(p.children);
	}

	private static final MatrixStack	WORKING = new MatrixStack(1, "blah");
	/**
	 * Transforms vec in place by mat, using the shared WORKING stack.
	 */
	private V3F getPosition(V3F vec, MatrixStack matr) {
		matr.identity();
		matr.mult(mat);
		matr.transform(vec.p);
		return vec;
	}

	/**
	 * Draws material 0 with the default program in white, then material 1 with the painting
	 * shader, the painting texture array and the oil texture, tinted by color, with the texture
	 * matrix moved by subimage along z only for that draw.
	 */
	static void render(Gallery g, int subimage, ColorF color) {
		BogusCore.egl.useDefaultProgram();
		BogusCore.egl.setColor(ColorF.WHITE);
		g.art.useMaterials = true;
		g.art.renderMaterial(0);
		BogusCore.egl.useProgram(g.painting);
		BogusCore.egl.enableTexture(35866, 0, g.paintingTexArray, 256, 256, g.paintings);
		BogusCore.egl.enableTexture2D(2, TextureLib.tex("oil"), 0);
		BogusCore.egl.textureMatrix().push();
		BogusCore.egl.textureMatrix().translatef(0, 0, subimage);
		g.art.useMaterials = false;
		BogusCore.egl.setColor(color);
		g.art.renderMaterial(1);
		BogusCore.egl.textureMatrix().pop();
	}

	@Override
	public void putData(float[] buf, int o, int len) {
		// Sixteen floats are written: the X, Y and Z axis columns, each followed by an extra value
		// (texture index, mat[13], mat[14]), then the position at 12–14 and mat[15] at 15.
		buf[o	] = mat[0];
		buf[o+1] = mat[4];
		buf[o+2] = mat[ 8];
		buf[o+3] = Gallery.instance(Gallery.class).textureNameIndices.get(texName);
		buf[o+4] = mat[1];
		buf[o+5] = mat[5];
		buf[o+6] = mat[ 9];
		buf[o+7] = mat[13];
		buf[o+8] = mat[2];
		buf[o+9] = mat[6];
		buf[o+10] = mat[ 10];
		buf[o+11] = mat[14];
		buf[o+15] = mat[15];
		// While falling, the drawn position is blended between the current step and the next by
		// Gallery.interp.
		if (falling) {
			buf[o+12] = CellEntity.lerp(mat[3], mat[13], Gallery.interp);
			buf[o+13] = CellEntity.lerp(mat[7], mat[14], Gallery.interp);
			buf[o+14] = CellEntity.lerp(mat[11], mat[15], Gallery.interp);
		} else {
			buf[o+12] = mat[3];
			buf[o+13] = mat[7];
			buf[o+14] = mat[11];
		}
	}

	/**
	 * The next position becomes the current one, the next moves by spd, and the vertical speed
	 * drops by 0.1 per step; the painting is done once its next z is below -300.
	 */
	boolean step() { // true when this painting is to be disposed
		mat[3] = mat[13];
		mat[7] = mat[14];
		mat[11] = mat[15];
		mat[13] += spd[0];
		mat[14] += spd[1];
		mat[15] += spd[2];
		spd[2] -= 0.1F;
		return mat[11+4] < -300F;
	}

	@Override
	public double getMinX() {
		return minX;
	}

	@Override
	public double getMaxX() {
		return maxX;
	}

	@Override
	public double getMinY() {
		return minY;
	}

	@Override
	public double getMaxY() {
		return maxY;
	}

	@Override
	public double getMinZ() {
		return minZ;
	}

	@Override
	public double getMaxZ() {
		return maxZ;
	}

	transient int	index;
	@Override
	public void setIndex(int index) {
		this.index = index;
	}
}
