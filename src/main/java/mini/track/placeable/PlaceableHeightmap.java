/*
 * Draws a textured, displaced square mesh in the world and keeps it in sync with editor
 * properties. Each property change passes through parameterModification, which loads textures,
 * rebuilds the mesh or moves z and z-scale into pos and scale. render only draws once the mesh and
 * both textures exist. dispose releases the mesh only on the GL thread, and revive rebuilds it
 * when it is missing, so a disposed heightmap redraws after revival.
 */
package mini.track.placeable;

import bogus.core.BogusCore;

import fenlanix.entity.FenlanixEntity;
import fenlanix.util.opengl.GlTexParameter2d;
import fenlanix.util.opengl.GlTextureWrap;
import fenlanix.util.tex.Texture;

import mini.track.Track;

import owg.util.data.property.Property;
import owg.util.data.property.PropertyImmutable;
import owg.util.data.property.PropertyModifier;
import owg.util.editor2d.InstanceList;
import owg.util.editor2d.entity.Disposable;
import owg.util.editor2d.entity.Placeable2D;
import owg.util.editor2d.entity.SP;
import owg.util.editor2d.entity.Scaleable2D;
import owg.util.euclidian.MatrixStack;
import owg.util.euclidian.V2D;
import owg.util.euclidian.V3D;
import owg.util.euclidian.V3F;
import owg.util.opengl.PrimitiveFactory;
import owg.util.opengl.ShaderProgram;
import owg.util.opengl.TextureLib;
import owg.util.opengl.models.HPRF;

public class PlaceableHeightmap extends FenlanixEntity implements Placeable2D, Scaleable2D, PropertyModifier<Object>, Disposable {

	/**
	 * Built from the 2D placement position; x and y follow editor moves, and z follows the z
	 * property.
	 */
	private final V3D pos;

	@SP.Filter(".*\\.(jpg|jpeg|gif|png|bmp)")
	@SP.FileList(fileTypes = SP.FileList.FileTypes.FILES, folder = "sprites", stringProcessor = TextureLib.TexNameStringProcessor.class, recursive = true)
	public final Property<String> displacementTextureName, colorTextureName;

	/**
	 * Loaded from the matching name properties in parameterModification; render skips drawing
	 * while either one is null.
	 */
	public Texture displacementTexture, colorTexture;

	/**
	 * Number of subdivisions passed to the square mesh generator; values of zero or below are
	 * forced to 1 in parameterModification.
	 */
	public final Property<Integer> tesselationFactor = new Property<>(this, 16);

	public final Property<Double> z = new Property<>(this, 0.0);
	/**
	 * Copied into scale.z on change; x and y scale come from the editor through setScale.
	 */
	public final Property<Float> zScale = new Property<>(this, 0.0f);

	/**
	 * GPU mesh owned by this entity: it is disposed before each rebuild and in dispose, and
	 * recreated in revive when null.
	 */
	private HPRF tesselatedSquareModel;

	public PlaceableHeightmap(InstanceList instanceList, V2D pos, @SP.Filter(".*\\.(jpg|jpeg|gif|png|bmp)")
	@SP.FileList(fileTypes = SP.FileList.FileTypes.FILES, folder = "sprites",
			stringProcessor = TextureLib.TexNameStringProcessor.class, recursive = true) String displacementTextureName,
	                           @SP.Filter(".*\\.(jpg|jpeg|gif|png|bmp)")
	                           @SP.FileList(fileTypes = SP.FileList.FileTypes.FILES, folder = "sprites",
			                           stringProcessor = TextureLib.TexNameStringProcessor.class, recursive = true) String colorTextureName) {
		super(instanceList, Track.GROUND_DEPTH);
		this.pos = pos.asV3D();
		this.displacementTextureName = new Property<>(this, displacementTextureName);
		this.colorTextureName = new Property<>(this, colorTextureName);
	}

	@Override
	public void render() {
		// Nothing is drawn until the mesh and both textures have been created by property changes
		// or revive.
		if (tesselatedSquareModel == null || displacementTexture == null || colorTexture == null) return;

		final MatrixStack mvm = BogusCore.egl.modelviewMatrix();
		BogusCore.egl.pushAttribs(8L);
		mvm.push();

		mvm.translated(pos.x(), pos.y(), pos.z());
		mvm.scalef(scale.x(), scale.y(), scale.z());
		// This shift comes after the scale, so it lowers the mesh by half of scale.z; with zScale
		// 4 the mesh drops 2 units below pos.z.
		mvm.translatef(0.0f, 0.0f, -0.5f);

		final ShaderProgram heightmapProgram = Track.track().heightmapProgram;
		BogusCore.egl.useProgram(heightmapProgram);
		heightmapProgram.enableUniform1f("max_displacement", 1.0f);
		heightmapProgram.enableUniform1f("depth", 32.0f);
		// The color texture goes on unit 0 and the displacement texture on unit 1; both are
		// unbound afterwards so later draws do not sample them.
		colorTexture.bind2d(BogusCore.egl, 0);
		displacementTexture.bind2d(BogusCore.egl, 1);
		tesselatedSquareModel.render();
		colorTexture.unbind2d(BogusCore.egl, 0);
		displacementTexture.unbind2d(BogusCore.egl, 1);

		// The matrix pop and attribute pop mirror the pushes at the top, in reverse order.
		mvm.pop();
		BogusCore.egl.popAttribs();
	}

	@Override
	public Object parameterModification(final PropertyImmutable<?> param, final Object oldValue, final Object newValue) {
		// Returns the clamped value instead of the requested one: a request of 0 prints "Forcing
		// 1" and returns 1. The old mesh is disposed before the new one is made so its GPU data is
		// released.
		if (param == tesselationFactor) {
			Integer newValueAsInteger = (Integer) newValue;
			if (newValueAsInteger <= 0) {
				System.err.println("Tesselation factor must be >= 1. Got: " + newValueAsInteger + ". Forcing " + (newValueAsInteger = 1) + ".");
			}
			if (tesselatedSquareModel != null) tesselatedSquareModel.dispose(BogusCore.egl);
			tesselatedSquareModel = getTesselatedSquareModel(newValueAsInteger);
			return newValueAsInteger;
		} else if (param == displacementTextureName) {
			final String newValueAsString = (String) newValue;
			// Each name change loads a new texture and sets its wrap mode to clamp-to-edge.
			displacementTexture = Texture.create(newValueAsString, 0);
			clampToEdge(displacementTexture);
		} else if (param == colorTextureName) {
			final String newValueAsString = (String) newValue;
			colorTexture = Texture.create(newValueAsString, 0);
			clampToEdge(colorTexture);
		} else if (param == z) {
			final Double newValueAsDouble = (Double) newValue;
			pos.z(newValueAsDouble);
		} else if (param == zScale) {
			final Float newValueAsFloat = (Float) newValue;
			scale.z(newValueAsFloat);
		}
		// Every branch except the tesselation one returns the value unchanged.
		return newValue;
	}

	private HPRF getTesselatedSquareModel(int tesselationFactor) {
		// The name gets a random suffix from 0 to 1023, so models built for different heightmaps
		// or rebuilds usually get different names.
		return PrimitiveFactory.genSquareTesselated(BogusCore.egl, tesselationFactor, 1, 1, getName() + " tesselated square model " + random.nextInt(1024));
	}

	/**
	 * Binds the texture to unit 0 first, because the wrap settings apply to whichever texture is
	 * bound at that moment, then unbinds it.
	 */
	private static void clampToEdge(Texture texture) {
		texture.bind2d(BogusCore.egl, 0);
		GlTexParameter2d.applyWrapS(BogusCore.egl, GlTextureWrap.CLAMP_TO_EDGE);
		GlTexParameter2d.applyWrapT(BogusCore.egl, GlTextureWrap.CLAMP_TO_EDGE);
		texture.unbind2d(BogusCore.egl, 0);
	}

	@Override
	public void dispose(boolean inGLThread) {
		// Off the GL thread the mesh is kept, because releasing GPU data needs the GL context.
		if (inGLThread && tesselatedSquareModel != null) {
			tesselatedSquareModel.dispose(BogusCore.egl);
			tesselatedSquareModel = null;
		}
	}

	@Override
	public void revive() {
		super.revive();

		if (tesselatedSquareModel == null) {
			tesselatedSquareModel = getTesselatedSquareModel(tesselationFactor.get());
		}
	}

	@Override
	public void beginStep() {

	}

	@Override
	public void step() {

	}

	@Override
	public void setLocation(double x, double y, boolean inProgress) {
		pos.x(x);
		pos.y(y);
	}

	@Override
	public double getX() {
		return pos.x();
	}

	@Override
	public double getY() {
		return pos.y();
	}

	@Override
	public void setScale(float xi, float yi, boolean inProgress) {
		scale.x(xi);
		scale.y(yi);
	}

	/**
	 * Half-size factors read by render; z starts at 1 until zScale changes it.
	 */
	private final V3F scale = new V3F(1f, 1f, 1f);

	@Override
	public float getXScale() {
		return scale.x();
	}

	@Override
	public float getYScale() {
		return scale.y();
	}

}
