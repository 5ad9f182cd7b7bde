/*
 * Anchor is an editor-placed point with a 3D position whose height is edited through the z
 * property. It draws as a textured cube in the editor and hides itself when the level starts.
 * Moving it changes only x and y, so the height set through z survives a move.
 */
package mini.track.placeable;

import bogus.core.BogusCore;

import fenlanix.entity.FenlanixEntity;

import owg.util.data.property.Property;
import owg.util.editor2d.InstanceList;
import owg.util.editor2d.entity.Placeable2D;
import owg.util.editor2d.entity.Startable2D;
import owg.util.euclidian.V2D;
import owg.util.euclidian.V3D;
import owg.util.opengl.ColorF;
import owg.util.opengl.TextureLib;

public class Anchor extends FenlanixEntity implements
	Placeable2D,
	Startable2D
{
	public final V3D pos;
	public final Property<Double> z;
	
	public Anchor( final InstanceList list, final V2D pos ) {
		super( list );
		
		this.pos = pos.asV3D();
		// A null new value is rejected by keeping the old one. Any other value is first written
		// into pos.z, so pos stays in step with the property, which starts at 0.
		z = new Property<>(
			(param, oldValue, newValue) -> {
				if( newValue == null )
					return oldValue;
				
				this.pos.z( newValue );
				
				return newValue;
			},
			0D
		);
	}
	
	@Override
	public void beginStep() {
	}

	@Override
	public void step() {
	}

	@Override
	public void setLocation( final double x, final double y, final boolean tentative ) {
		pos.x( x );
		pos.y( y );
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
	public void render() {
		BogusCore.egl.enableTexture2D( TextureLib.tex( "anchor" ), 0 );
		BogusCore.egl.setColor( ColorF.WHITE );
		BogusCore.egl.unitCube.render( pos, 2 );
	}

	@Override
	public void start() {
		setVisible( false );
	}
}
