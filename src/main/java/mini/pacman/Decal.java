/*
 * Draws a static, editor-placed image. Each editable Property routes its new value through a
 * callback that writes the entity field, so changes made in the editor apply at once. The shorter
 * constructors fill defaults and chain to the one taking an InstanceList. An optional link to an
 * AbstractDecalOffset moves the drawn position without changing pos. render applies color and
 * blend mode, then draws either at absolute size or by compass orientation.
 */
package mini.pacman;

import bogus.core.BogusCore;

import mini.loan.entity.AbstractDecalOffset;
import mini.owg.OwgEntity2D;

import owg.util.Calc;
import owg.util.data.Hidden;
import owg.util.data.property.Property;
import owg.util.editor2d.InstanceList;
import owg.util.editor2d.entity.Placeable2D;
import owg.util.editor2d.entity.Rotateable2D;
import owg.util.editor2d.entity.SP;
import owg.util.editor2d.entity.Scaleable2D;
import owg.util.editor2d.entity.SerializeAsConstructor;
import owg.util.editor2d.linking.Input;
import owg.util.editor2d.linking.LinkConstraints;
import owg.util.editor2d.linking.SingleLink;
import owg.util.euclidian.Compass;
import owg.util.euclidian.V2D;
import owg.util.opengl.BlendMode;
import owg.util.opengl.ColorF;
import owg.util.opengl.TextureLib;

public class Decal extends OwgEntity2D implements Placeable2D, Scaleable2D, Rotateable2D {
	/**
	 * Input link to an offset provider; self-references are refused, and when the link is empty
	 * the decal draws at pos.
	 */
	@Input
	public final SingleLink<Decal, AbstractDecalOffset> offset = new SingleLink<>(this, AbstractDecalOffset.class, LinkConstraints.noSelfReferences);

	public final Property<Integer> depthProperty;
	public final Property<Integer> imageIndexProperty;
	@SP.Filter(".*\\.(jpg|jpeg|gif|png|bmp)")
	@SP.FileList(fileTypes = SP.FileList.FileTypes.FILES, folder = "sprites", stringProcessor = TextureLib.TexNameStringProcessor.class, recursive = true)
	public final Property<String> textureProperty;
	public final Property<ColorF> colorProperty;
	public final Property<Boolean> absoluteSizeProperty;

	//region SerializeAsConstructor
	@Hidden
	public Decal(V2D pos) {
		// Defaults: the "rectangle" texture, frame 0, depth 0.
		this(pos, "rectangle", 0, 0);
	}
	@SerializeAsConstructor(V2D.class)
	public Decal(V2D pos, @SP.Filter(".*\\.(jpg|jpeg|gif|png|bmp)") @SP.FileList(fileTypes = SP.FileList.FileTypes.FILES, folder = "sprites", stringProcessor = TextureLib.TexNameStringProcessor.class, recursive = true) String texture, int imageIndex, int depth) {
		// Defaults to scale 2 on both axes, sized relative to the texture.
		this(pos, texture, imageIndex, depth, 2, 2, false);
	}
	@SerializeAsConstructor(V2D.class)
	public Decal(V2D pos, @SP.Filter(".*\\.(jpg|jpeg|gif|png|bmp)") @SP.FileList(fileTypes = SP.FileList.FileTypes.FILES, folder = "sprites", stringProcessor = TextureLib.TexNameStringProcessor.class, recursive = true) String texture, int imageIndex, int depth, float xScale, float yScale, boolean absoluteSize)  {
		this(getOwgList(), pos, texture, imageIndex, depth, xScale, yScale, absoluteSize);
	}
	@SerializeAsConstructor(V2D.class)
	public Decal(InstanceList list, V2D pos, @SP.Filter(".*\\.(jpg|jpeg|gif|png|bmp)") @SP.FileList(fileTypes = SP.FileList.FileTypes.FILES, folder = "sprites", stringProcessor = TextureLib.TexNameStringProcessor.class, recursive = true) String texture, int imageIndex, int depth, float xScale, float yScale, boolean absoluteSize) {
		super(list, pos, depth, 0);
		imageSpeed = 0;
		orientation = Compass.NORTHWEST;
		this.xScale = xScale;
		this.yScale = yScale;

		// Returns getDepth() so the property holds the depth actually applied.
		depthProperty = new Property<>((p, o, n) -> {
			setDepth(n);
			return getDepth();
		}, depth);
		imageIndexProperty = new Property<>((p, o, n) -> {
			if (this.texture != null) {
				// The clamp uses the last frame as the upper bound, as render asserts
				// imageIndex < texture.length.
				this.imageIndex = Calc.limit(n.intValue(), 0, this.texture.length - 1);
			} else {
				// Without a texture there is no frame count, so the value is stored unclamped.
				this.imageIndex = n.intValue();
			}
			// Returns the requested value, not the clamped one, so the request survives: n 7 on a
			// 4-frame texture draws frame 3, and after switching to an 8-frame texture the texture
			// callback gives frame 7.
			return n;
		}, imageIndex);
		// Declared after imageIndexProperty because this callback reads it to re-clamp the frame
		// for the new texture.
		textureProperty = new Property<>((p, o, n) -> {
			this.texture = TextureLib.tex(n);
			if (this.texture != null) {
				this.imageIndex = Calc.limit(this.imageIndexProperty.get().intValue(), 0, this.texture.length - 1);
			}
			return n;
		}, texture);
		colorProperty = new Property<>((p, o, n) -> {
			this.color = n;
			return n;
		}, ColorF.class, this.color);
		absoluteSizeProperty = new Property<>(absoluteSize);
	}
	//endregion

	private V2D pos() {
		if (offset.isEmpty()) {
			return pos;
		} else {
			return pos.clone().add(offset.getOppositeOwner().getOffsetFor(this));
		}
	}

	@Override
	public void render() {
		if (color != null) {
			BogusCore.egl.setColor(color);
		}
		// The previous blend mode is saved and restored only when this decal sets its own.
		BlendMode restore = null;
		if (bm != null) {
			restore = BogusCore.egl.getBlendMode();
			BogusCore.egl.setBlendMode(bm);
		}

		assert texture == null || (imageIndex >= 0 && imageIndex < texture.length) : this+" is rendering with invalid image index "+imageIndex+"/"+texture.length;
		// absoluteSize passes the orientation's dx/dy to the other drawTexture overload instead of
		// the Compass value.
		if (absoluteSizeProperty.get()) {
			drawTexture(texture, imageIndex, pos(), orientation.dx, orientation.dy, xScale, yScale, angle);
		} else {
			drawTexture(texture, imageIndex, pos(), orientation, xScale, yScale, angle);
		}

		if (restore != null) {
			BogusCore.egl.setBlendMode(restore);
		}
	}

	@Override
	public float getAngle() {
		return (float)angle;
	}
	@Override
	public void setAngle(float newAngle, boolean tentative) {
		this.angle = newAngle;
	}
	@Override
	public void setScale(float newXScale, float newYScale, boolean tentative) {
		xScale = newXScale;
		yScale = newYScale;
	}
	@Override
	public float getXScale() {
		return xScale;
	}
	@Override
	public float getYScale() {
		return yScale;
	}
}
