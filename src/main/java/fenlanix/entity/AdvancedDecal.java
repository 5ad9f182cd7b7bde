/*
 * Decal that draws its texture on the shared square mesh, leaving placement, rotation, scale,
 * origin, color and blending to AdvancedDecalBase.
 */
package fenlanix.entity;

import bogus.core.BogusCore;

import owg.util.editor2d.InstanceList;
import owg.util.editor2d.entity.SP;
import owg.util.euclidian.V2D;
import owg.util.opengl.TextureLib;

public class AdvancedDecal extends AdvancedDecalBase<AdvancedDecalBase.State> {
	public AdvancedDecal(InstanceList list, V2D pos, 
			@SP.Filter(".*\\.(jpg|jpeg|gif|png|bmp)") @SP.FileList(fileTypes = SP.FileList.FileTypes.FILES, folder = "sprites", stringProcessor = TextureLib.TexNameStringProcessor.class, recursive = true) String texture,
			int depth) {
		// The V2D position is converted to V2F for the starting state.
		super(list, new AdvancedDecalBase.State(pos.asV2F()), texture, depth);
	}

	@Override
	protected void renderMesh(AdvancedDecalBase.State lerped) {
		BogusCore.egl.nwSquare.render();
	}
}
