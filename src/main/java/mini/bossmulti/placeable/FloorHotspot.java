/*
 * Floor variant that, while powered, marks itself pressed and adds the FloorHotspot key to
 * Multiboss whenever any bogus's feet overlap it.
 */
package mini.bossmulti.placeable;

import bogus.core.BogusCore;

import mini.bossmulti.Multiboss;

import owg.util.editor2d.InstanceList;
import owg.util.euclidian.V2D;
import owg.util.opengl.TextureLib;

public class FloorHotspot extends Floor {

	public FloorHotspot ( InstanceList list, V2D pos ) {
		super( list, pos );
	}

	public FloorHotspot ( InstanceList list, V2D pos, boolean on ) {
		super( list, pos, on );
	}

	@Override
	public void endStep () {
		pressed = false;
		if ( powered ) for ( Bogus b : Multiboss.instance( Multiboss.class ).boguses ) {
			if ( b.feet.hasUnion( this ) ) {
				pressed = true;
				Multiboss.instance().addKey( FloorHotspot.class );
				break;
			}
		}
	}

	boolean pressed = false;

	@Override
	public void render () {

		// Frame 0 is used only when the floor is fully raised and the key is held; otherwise the
		// frame is subimage plus one.
		BogusCore.egl.enableTexture2D( TextureLib.tex( "floor wifi" ),
				( subimage == 0 && Multiboss.instance().hasKey( FloorHotspot.class ) ? 0 : 1 ) + subimage );

		renderSurface();

	}

}
