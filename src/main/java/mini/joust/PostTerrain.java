/*
 * Switches off the stencil test that Terrain.render turns on, but only when editing is disabled;
 * it draws nothing of its own.
 */
package mini.joust;

import bogus.core.BogusCore;

import mini.owg.OwgEntity2D;

import owg.util.euclidian.V2D;

public class PostTerrain extends OwgEntity2D {

	public final Joust joust=Joust.instance(Joust.class);

	public PostTerrain() {
		super(new V2D(), 8, 0);
	}

	@Override
	public void render() {
		if (!joust.editor.isEditingEnabled()) BogusCore.egl.setStencilTestEnabled(false);
	}
	
}
