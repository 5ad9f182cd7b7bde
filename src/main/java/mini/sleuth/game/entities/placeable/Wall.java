/*
 * Places a fixed, non-moveable cell entity that draws one sprite chosen by name. The public
 * constructors all funnel into the private one, defaulting the texture to "brick" and grid effects
 * to true. The textureProperty callback turns each new name into a texture through TextureLib and
 * caches it in tex, which render2 draws.
 */
package mini.sleuth.game.entities.placeable;

import mini.sleuth.game.entities.CellEntity;

import owg.util.data.property.Property;
import owg.util.editor2d.entity.SP;
import owg.util.euclidian.MatrixStack;
import owg.util.euclidian.V2D;
import owg.util.opengl.Tex;
import owg.util.opengl.TextureLib;

public class Wall extends CellEntity {

	private Tex tex;

	public Wall(V2D pos) {
		this(pos, true);
	}

	public Wall(V2D pos,
	        @SP.Filter(".*\\.(jpg|jpeg|gif|png|bmp)") @SP.FileList(fileTypes = SP.FileList.FileTypes.FILES, folder = "normal/sprites", stringProcessor = TextureLib.TexNameStringProcessor.class) String texture) {
		this(pos, texture, true);
	}

	public Wall(V2D pos, boolean affectsGrid) {
		this(pos, "brick", affectsGrid);
	}

	/**
	 * The super call is made with affectsGrid and true; the texture name is only resolved when it
	 * passes through the property callback.
	 */
	private Wall(V2D pos, String texture, boolean affectsGrid) {
		super(pos, affectsGrid, true);
		textureProperty = new Property<>((p, o, n) -> {
			tex = TextureLib.tex(n);
			return n;
		}, texture);
	}

	@Override
	protected void render2(MatrixStack mv) {
		renderTexture(mv, tex, 0);
	}

	@SP.Filter(".*\\.(jpg|jpeg|gif|png|bmp)")
	@SP.FileList(fileTypes = SP.FileList.FileTypes.FILES, folder = "normal/sprites", stringProcessor = TextureLib.TexNameStringProcessor.class)
	public final Property<String> textureProperty;

	@Override
	public boolean isMoveable() {
		return false;
	}

}
