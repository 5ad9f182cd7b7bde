/*
 * Editor-placeable textured decal whose settings are properties, with subclasses supplying only
 * the mesh. Property callbacks keep the loaded tex and the clamped imageIndex in step with the
 * texture and subimage values. Rendering reads the interpolated state, builds the modelview
 * transform, scales the texture matrix when the texture has multipliers, then sets color and
 * texture and optionally swaps the blend mode around renderMesh.
 */
package fenlanix.entity;

import bogus.core.BogusCore;

import owg.util.Calc;
import owg.util.data.property.Property;
import owg.util.editor2d.AsButton;
import owg.util.editor2d.InstanceList;
import owg.util.editor2d.entity.Placeable2D;
import owg.util.editor2d.entity.Rotateable2D;
import owg.util.editor2d.entity.SP;
import owg.util.editor2d.entity.Scaleable2D;
import owg.util.euclidian.MatrixStack;
import owg.util.euclidian.V2F;
import owg.util.opengl.BlendMode;
import owg.util.opengl.ColorF;
import owg.util.opengl.Tex;
import owg.util.opengl.TextureLib;

abstract public class AdvancedDecalBase<T extends AdvancedDecalBase.State> extends FenlanixEntityPosF<V2F, T> implements Placeable2D, Scaleable2D, Rotateable2D {
	// Properties
	@SP.Filter(".*\\.(jpg|jpeg|gif|png|bmp)")
	@SP.FileList(
			fileTypes = SP.FileList.FileTypes.FILES, 
			folder = "sprites",
			stringProcessor = TextureLib.TexNameStringProcessor.class,
			recursive = true
	)
	public final Property<String> texture;
	
	public Tex tex;
	public int imageIndex;
	
	/**
	 * Clamps the frame to 0..tex.length-1 when a texture is loaded, e.g. 7 with length 4 gives
	 * imageIndex 3; with no texture the raw value is kept and the texture callback clamps it
	 * later.
	 */
	public final Property<Integer> subimage = new Property<>((p, o, n) -> {
		if (tex != null)
			this.imageIndex = Calc.limit(n, 0, tex.length - 1);
		else
			this.imageIndex = n;
		
		return n;
	}, 0);
	
	public final Property<Integer> depth;
	public final Property<V2F> orientation = new Property<>(new V2F(0.5f, 0.5f));
	public final Property<ColorF> color = new Property<>(ColorF.WHITE);
	public final Property<Boolean> applyBlendMode = new Property<>(false);
	public final Property<BlendMode> blendMode = new Property<>(BlendMode.NORMAL);

	protected AdvancedDecalBase(InstanceList list, T state, String texture, int depth) {
		super(list, depth, state);

		// Built in the constructor, after the field initializers have run, so the callback can
		// read subimage when it reloads tex.
		this.texture = new Property<>((p, o, n) -> {
			this.tex = TextureLib.tex(n);
			if (tex != null)
				this.imageIndex = Calc.limit(subimage.get(), 0, tex.length - 1);
			return n;
		}, texture);

		this.depth = new Property<>((p, o, n) -> { setDepth(n); return getDepth(); }, depth);
		
		setScaleToTextureDimensions();
	}
	
	@AsButton
	public void setScaleToTextureDimensions() {
		// Scale becomes texture size times its multipliers, e.g. width 100 with xMult 0.5 gives
		// 50; with no texture only a warning is printed and scale stays as it was.
		if (tex != null) {
			if (tex.xMult == 1 && tex.yMult == 1)
				setScale(tex.width, tex.height);
			else
				setScale(tex.width * tex.xMult, tex.height * tex.yMult);
		}
		else
			System.err.println("Warning: Attempting to reset scale when tex is null!");
		
	}
	
	@AsButton
	public void setScaleToUnit() {
		setScale(1, 1);
	}
	
	public static class State extends EntityStatePosF<V2F> {
		public V2F scale = new V2F();
		public float angle;
		
		public State(V2F pos) {
			super(pos);
		}
	}

	@Override
	public void renderLerped(T lerped) {
		MatrixStack mvm = BogusCore.egl.modelviewMatrix();
		
		if (tex == null)
			return;
		
		mvm.push();
		{
			// Steps apply to the mesh in reverse order: origin shift, scale, rotation by the
			// negated angle, then move to pos, so the local point equal to orientation lands on
			// pos.
			mvm.translatef(lerped.pos.x(), lerped.pos.y(), 0);
			mvm.rotatef(-lerped.angle, 0, 0, 1);
			mvm.scalef(lerped.scale.x(), lerped.scale.y(), 1);
			V2F orientation = this.orientation.get();
			mvm.translatef(-orientation.x(), -orientation.y(), 0);
			
			if (tex.xMult == 1 && tex.yMult == 1)
				renderWithBlendMode(lerped);
			else {
				MatrixStack txm = BogusCore.egl.textureMatrix();
				txm.push();
				{
					txm.scalef(tex.xMult, tex.yMult, 1);
					renderWithBlendMode(lerped);
				}
				txm.pop();
			}
		}
		mvm.pop();
	}
	
	abstract protected void renderMesh(T lerped);
	
	protected void renderWithBlendMode(T lerped) {
		BogusCore.egl.setColor(color.get());
		BogusCore.egl.enableTexture2D(tex, imageIndex);
		
		// The old blend mode is read before switching and set back after the mesh is drawn, so
		// later draws are unaffected.
		if (applyBlendMode.get()) {
			BlendMode pushed = BogusCore.egl.getBlendMode();
			BogusCore.egl.setBlendMode(blendMode.get());
			renderMesh(lerped);
			BogusCore.egl.setBlendMode(pushed);
		}
		else
			renderMesh(lerped);
	}

	@Override
	public void step() {
	}

	@Override
	public float getAngle() {
		return state.angle;
	}

	@Override
	public void setAngle(float newAngle, boolean tentative) {
		// Writes both prev and state so the two snapshots agree after an editor change.
		prev.angle = newAngle;
		state.angle = newAngle;
	}

	@Override
	public void setScale(float newXScale, float newYScale, boolean tentative) {
		prev.scale.set(newXScale, newYScale);
		state.scale.set(newXScale, newYScale);
	}

	@Override
	public float getXScale() {
		return state.scale.x();
	}

	@Override
	public float getYScale() {
		return state.scale.y();
	}
}
