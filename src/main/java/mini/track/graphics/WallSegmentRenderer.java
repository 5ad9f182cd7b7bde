/*
 * Draws every registered wall segment as vertical textured quads from a vertex buffer, a
 * texture-coordinate buffer and an index buffer on the GPU. Callers register segments with add,
 * update and remove, and each of these only marks the geometry outdated. The next render call
 * rebuilds all three buffers from the whole segment set, then binds them to the current shader and
 * draws them. Each link from a segment to the segment returned by the link's getOwner becomes one
 * quad, textured from that type's band in a shared atlas built once per renderer.
 */
package mini.track.graphics;

import bogus.core.BogusCore;

import com.jogamp.common.nio.Buffers;
import com.jogamp.opengl.GL;
import com.jogamp.opengl.GL3;

import fenlanix.util.ColorComponents;
import fenlanix.util.opengl.GlTexParameter2d;
import fenlanix.util.opengl.GlTextureWrap;

import java.io.File;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;

import mini.track.placeable.WallSegment;

import owg.util.editor2d.EntityBase;
import owg.util.editor2d.InstanceList;
import owg.util.editor2d.entity.Disposable;
import owg.util.editor2d.linking.Link;
import owg.util.euclidian.V2F;
import owg.util.euclidian.V3F;
import owg.util.opengl.BlendMode;
import owg.util.opengl.ShaderProgram;

import world.Global;

public class WallSegmentRenderer extends EntityBase implements Disposable {

	/**
	 * GL buffer names are created by glGenBuffers in the constructor, so construction needs a
	 * current GL context; dispose deletes them.
	 */
	private final int vertexVboHandle;
	private final int texCoordVboHandle;
	private final int indexVboHandle;
	private final TexAtlas<WallSegment.Type> wallTextures;

	public WallSegmentRenderer(InstanceList list, int startDepth) {
		super(list, startDepth);

		final GL gl = BogusCore.egl.getGL();

		final IntBuffer handleBuffer = Buffers.newDirectIntBuffer(3);
		gl.glGenBuffers(3, handleBuffer);

		// The three names are read in generation order and assigned as vertex, texture-coordinate
		// and index buffer.
		vertexVboHandle = handleBuffer.get();
		texCoordVboHandle = handleBuffer.get();
		indexVboHandle = handleBuffer.get();

		wallTextures = makeWallTextures();
	}

	private static TexAtlas<WallSegment.Type> makeWallTextures() {
		final File wallsDirectory = Global.contentRelative("walls");

		final TexColumnBuilder<WallSegment.Type> texColumnBuilder = new TexColumnBuilder<>("Wall texture atlas", 128,
				TexColumnBuilder.ColumnHeightHint.NEXT_POWER_OF_TWO, ColorComponents.RGBA);

		for (final WallSegment.Type type : WallSegment.Type.values()) {
			// INVISIBLE has no image, and generateVertexData skips segments of that type, so the
			// atlas is never asked for its region.
			if (type == WallSegment.Type.INVISIBLE)
				continue;

			texColumnBuilder.addImage(type, new File(wallsDirectory, type + ".png"));
		}

		return texColumnBuilder.build();
	}

	/**
	 * A HashSet, so adding the same segment twice keeps one copy, and remove marks the geometry
	 * outdated only when the segment was present.
	 */
	private final Collection<WallSegment> wallSegments = new HashSet<>();

	public void add(final WallSegment wallSegment) {
		wallSegments.add(wallSegment);
		invalidateVbo();
	}

	public void update(final WallSegment wallSegment) {
		// The argument is not used: any change rebuilds every segment at the next render.
		invalidateVbo();
	}

	public void remove(final WallSegment wallSegment) {
		if (wallSegments.remove(wallSegment))
			invalidateVbo();
	}

	@Override
	public void beginStep() {
	}

	@Override
	public void step() {
	}

	@Override
	public void render() {
		// Saves the GL state that the following calls change; popAttribs restores it after
		// drawing.
		BogusCore.egl.pushAttribs(1106L);

		BogusCore.egl.setBlendMode(BlendMode.REPLACE);
		BogusCore.egl.setAlphaTestEnabled(true);
		BogusCore.egl.setAlphaTestThreshold(0.3f);

		BogusCore.egl.enableTexture2D(wallTextures.getTex(), 0);
		// Vertical texture coordinates span only this type's band of the atlas, so clamping T
		// keeps edge samples from wrapping to the far side of the atlas.
		GlTexParameter2d.applyWrapT(BogusCore.egl, GlTextureWrap.CLAMP_TO_EDGE);

		// Culling is off, so each quad shows from both sides whatever its winding.
		BogusCore.egl.setCullFaceEnabled(false);

		renderTriangles();
		BogusCore.egl.popAttribs();
	}

	/**
	 * Always rebuilds stale geometry before drawing; indexBuffer is first assigned in that
	 * rebuild.
	 */
	public void renderTriangles() {
		validateVbo();
		renderVbo();
	}

	@Override
	public void endStep() {
	}

	@Override
	public void dispose(final boolean isGLThread) {
		// The atlas is disposed in every case, but the buffers are deleted only on the GL thread.
		wallTextures.dispose(isGLThread);

		if (isGLThread) {
			BogusCore.egl.getGL().glDeleteBuffers(3,
					new int[] { vertexVboHandle, texCoordVboHandle, indexVboHandle }, 0);
		}
	}

	private void renderVbo() {
		bindVbo();

		// The count is the index total, six per quad; the last argument is an offset into the
		// bound element buffer.
		BogusCore.egl.getGL().glDrawElements(GL.GL_TRIANGLES, indexBuffer.array().length,
				GL.GL_UNSIGNED_INT, 0L);

		unbindVbo();
	}

	private void bindVbo() {
		final GL3 gl3 = BogusCore.egl.getGL();
		final ShaderProgram shader = BogusCore.egl.getCurrentProgram();
		shader.enableUniforms(2);

		gl3.glBindBuffer(GL.GL_ARRAY_BUFFER, vertexVboHandle);
		// Each attribute reads from the array buffer bound just before it, so each bind must
		// precede its attribute call: three floats per position, two per texture coordinate.
		shader.enableVertexAttrib(0, 3, 0);

		gl3.glBindBuffer(GL.GL_ARRAY_BUFFER, texCoordVboHandle);
		shader.enableTexcoordAttrib(0, 0, 2, 0);

		gl3.glBindBuffer(GL.GL_ELEMENT_ARRAY_BUFFER, indexVboHandle);
	}

	private void unbindVbo() {
		BogusCore.egl.getCurrentProgram().disableAttribs();
	}

	/**
	 * Starts true so the first render builds the buffers.
	 */
	private boolean vboOutdated = true;

	private void invalidateVbo() {
		vboOutdated = true;
	}

	private void validateVbo() {
		if (!vboOutdated)
			return;

		// Geometry is rebuilt from scratch; with no visible segments every list is empty and zero
		// indices are drawn.
		final ArrayList<Float> vertices = new ArrayList<>();
		final ArrayList<Float> texCoords = new ArrayList<>();
		final ArrayList<Integer> elementIndices = new ArrayList<>();

		for (final WallSegment wallSegment : wallSegments)
			generateVertexData(vertices, texCoords, elementIndices, wallTextures, wallSegment);

		updateVertexData(vertices);
		updateTexCoordData(texCoords);
		updateIndexData(elementIndices);

		vboOutdated = false;
	}

	private void updateVertexData(final ArrayList<Float> vertexData) {
		final float[] vertices = asFloatArray(vertexData);
		vertexBuffer = updateFloatBuffer(vertexVboHandle, vertexBuffer, vertices);
	}

	private void updateTexCoordData(final ArrayList<Float> texCoordData) {
		final float[] texCoords = asFloatArray(texCoordData);
		texCoordBuffer = updateFloatBuffer(texCoordVboHandle, texCoordBuffer, texCoords);
	}

	private void updateIndexData(final ArrayList<Integer> indexData) {
		final int[] indices = asIntArray(indexData);
		indexBuffer = updateIntBuffer(indexVboHandle, indexBuffer, indices);
	}

	/**
	 * Static scratch values shared by every renderer and overwritten for each segment and link.
	 */
	private static final V3F tempVector0 = new V3F();
	private static final V3F tempVector1 = new V3F();

	private static final V2F topLeft = new V2F();
	private static final V2F bottomRight = new V2F();

	private static void generateVertexData(final ArrayList<Float> vertices, final ArrayList<Float> texCoords,
			final ArrayList<Integer> elementIndices, final TexAtlas<WallSegment.Type> wallTextures,
			final WallSegment wallSegment) {
		final WallSegment.Type type = wallSegment.type.get();
		if (type == WallSegment.Type.INVISIBLE)
			return;

		final V3F wallSegmentPos = tempVector0.set(
				(float) wallSegment.pos.x(), (float) wallSegment.pos.y(), (float) wallSegment.pos.z());

		topLeft.set(wallTextures.getTopLeft(type));
		bottomRight.set(wallTextures.getBottomRight(type));

		for (final Link<? extends WallSegment, ? super WallSegment> link : (wallSegment.nextWallSegments)) {
			// Each vertex is three floats, so this is the index of the quad's first vertex: after
			// two quads there are 24 floats, giving 8.
			final int index = vertices.size() / 3;

			final WallSegment otherWallSegment = link.getOwner();
			final V3F otherWallSegmentPos = tempVector1.set((float) otherWallSegment.pos.x(),
					(float) otherWallSegment.pos.y(),
					(float) otherWallSegment.pos.z());

			// The texture repeats once per type width along the wall, at least once: distance 10
			// with width 4 gives 2.5, which rounds to 3, and distance 1 gives 0.25, which rounds
			// to 0 and is raised to 1.
			final float tileFactor = Math.max(1f, Math.round(
					wallSegment.pos.distance(otherWallSegment.pos) / type.width));

			// U runs from 0 to tileFactor across the quad, ignoring the atlas's horizontal bounds,
			// while V runs over this type's band from top to bottom.
			add(texCoords, 0f, topLeft.y(), tileFactor, topLeft.y(), 0f, bottomRight.y(), tileFactor,
					bottomRight.y());

			// Vertices in order: this segment's top, the other segment's top, this segment's base,
			// the other segment's base; z is the height axis.
			add(vertices,

					wallSegmentPos.x(), wallSegmentPos.y(), wallSegmentPos.z() + type.height,
					otherWallSegmentPos.x(), otherWallSegmentPos.y(), otherWallSegmentPos.z() + type.height,

					wallSegmentPos.x(), wallSegmentPos.y(), wallSegmentPos.z(),
					otherWallSegmentPos.x(), otherWallSegmentPos.y(), otherWallSegmentPos.z()

			);

			// Two triangles (0,1,2) and (2,1,3) cover the quad.
			add(elementIndices, index,
					index + 1, index + 2,
					index + 2, index + 1, index + 3);
		}
	}

	/**
	 * Adds item1 first, then each of items in order.
	 */
	private static <T> void add(final Collection<? super T> collection, final T item1, final T... items) {
		collection.add(item1);

		for (int i = 0; i < items.length; i++)
			collection.add(items[i]);
	}

	private static float[] asFloatArray(final ArrayList<Float> floatArrayList) {
		if (floatArrayList == null)
			return null;

		final float[] array = new float[floatArrayList.size()];

		for (int i = 0; i < array.length; i++)
			array[i] = floatArrayList.get(i);

		return array;
	}

	private static int[] asIntArray(final ArrayList<Integer> integerArrayList) {
		if (integerArrayList == null)
			return null;

		final int[] array = new int[integerArrayList.size()];
		for (int i = 0; i < array.length; i++)
			array[i] = integerArrayList.get(i);
		return array;
	}

	private static FloatBuffer updateFloatBuffer(final int floatVboHandle,
			final FloatBuffer previousBuffer, final float[] newBufferContents) {

		boolean subData = false;

		final FloatBuffer newBuffer;
		// A new array of a different length reallocates the GPU buffer with glBufferData; the same
		// length copies into the existing array and overwrites it with glBufferSubData.
		if (previousBuffer == null || previousBuffer.array().length != newBufferContents.length)
			newBuffer = FloatBuffer.wrap(newBufferContents);
		else {
			subData = true;

			newBuffer = previousBuffer;
			System.arraycopy(newBufferContents, 0, newBuffer.array(), 0, newBufferContents.length);
		}

		final GL gl = BogusCore.egl.getGL();

		gl.glBindBuffer(GL.GL_ARRAY_BUFFER, floatVboHandle);

		if (subData)
			gl.glBufferSubData(GL.GL_ARRAY_BUFFER, 0L, newBufferContents.length * 4, newBuffer);
		else
			gl.glBufferData(GL.GL_ARRAY_BUFFER, newBufferContents.length * 4, newBuffer, GL.GL_STATIC_DRAW);

		return newBuffer;
	}

	private static IntBuffer updateIntBuffer(final int intVboHandle,
			final IntBuffer previousBuffer, final int[] newBufferContents) {

		boolean subData = false;

		final IntBuffer newBuffer;
		// The same size rule as updateFloatBuffer, applied to the element buffer.
		if (previousBuffer == null || previousBuffer.array().length != newBufferContents.length)
			newBuffer = IntBuffer.wrap(newBufferContents);
		else {
			subData = true;

			newBuffer = previousBuffer;
			System.arraycopy(newBufferContents, 0, newBuffer.array(), 0, newBufferContents.length);
		}

		final GL gl = BogusCore.egl.getGL();

		gl.glBindBuffer(GL.GL_ELEMENT_ARRAY_BUFFER, intVboHandle);

		if (subData)
			gl.glBufferSubData(GL.GL_ELEMENT_ARRAY_BUFFER, 0L, newBufferContents.length * 4, newBuffer);
		else
			gl.glBufferData(GL.GL_ELEMENT_ARRAY_BUFFER, newBufferContents.length * 4, newBuffer, GL.GL_STATIC_DRAW);

		return newBuffer;
	}

	private FloatBuffer vertexBuffer;
	private FloatBuffer texCoordBuffer;
	private IntBuffer indexBuffer;

}
