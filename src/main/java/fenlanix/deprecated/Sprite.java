/*
 * Draws one frame of a texture as a transformed quad around a movable origin. Every constructor
 * ends in the (Tex, oX, oY) form, looking names up through TextureLib and taking Compass.CENTER as
 * the default origin. The short render overloads fill in unit scale, zero angle and no color, then
 * call the full one, which builds the transform around the shared square mesh and pops both matrix
 * stacks it pushed.
 */
package fenlanix.deprecated;

import bogus.core.BogusCore;

import owg.util.euclidian.Compass;
import owg.util.opengl.ColorF;
import owg.util.opengl.Tex;
import owg.util.opengl.TextureLib;

public class Sprite {
	public final Tex texture;
	public final short length;
	
	/**
	 * Origin as a fraction of the drawn size, applied after scaling, so 0.5,0.5 puts the texture's
	 * middle at the render position.
	 */
	public float oX = 0.5f;
	public float oY = 0.5f;
	
	public Sprite( String name ) {
		this( TextureLib.tex( name ) );
	}
	
	public Sprite( String name, Compass origin ) {
		this( TextureLib.tex( name ), origin );
	}
	
	public Sprite( String name, float oX, float oY ) {
		this( TextureLib.tex( name ), oX, oY );
	}
	
	public Sprite( Tex t ) {
		this( t, Compass.CENTER );
	}
	
	public Sprite( Tex t, Compass origin ) {
		this( t, origin.dx, origin.dy );
	}
	
	public Sprite( Tex t, float oX, float oY ) {
		if ( t == null )
			System.err.println( "Warning: Creating Sprite for non-existing texture" );
		
		texture = t;
		texture.setRepeating( BogusCore.egl, false, false );
		length = t.length;
		
		setOrigin( oX, oY );
	}
	
	public void setOrigin( Sprite s ) {
		setOrigin(s.oX, s.oY);
	}

	public void setOrigin( Compass c ) {
		setOrigin(c.dx, c.dy);
	}
	
	public void setOrigin( float oX, float oY ) {
		this.oX = oX;
		this.oY = oY;
	}

	public void render(double imageSingle, double x, double y) {
		this.render(imageSingle, x, y, 1, 1, 0, null);
	}

	public void render(double imageSingle, double x, double y, ColorF color) {
		this.render(imageSingle, x, y, 1, 1, 0, color);
	}

	public void render(double imageSingle, double x, double y, float xscale, float yscale, float angle) {
		this.render(imageSingle, x, y, xscale, yscale, angle, null);
	}

	public void render(double imageSingle, double x, double y, float xscale, float yscale, float angle, ColorF color) {
		// Apply color
		if ( color != null )
			BogusCore.egl.setColor( color );
		
		// The texture matrix is pushed and popped only when a multiplier differs from 1.
		final boolean scale = ( texture.xMult != 1 ) || ( texture.yMult != 1 );
		
		// The frame index is truncated, so 2.9 draws frame 2.
		BogusCore.egl.enableTexture2D( this.texture, (int)imageSingle );

		BogusCore.egl.modelviewMatrix().push();
		// The steps apply to the mesh in reverse order: origin shift, scale to pixel size,
		// rotation by the negated angle, then move to x,y, so the local point equal to the origin
		// lands on (x,y).
		BogusCore.egl.modelviewMatrix().translatef( (float)x, (float)y, 0 );
		BogusCore.egl.modelviewMatrix().rotatef( -angle, 0, 0, 1 );
		BogusCore.egl.modelviewMatrix().scalef( xscale * this.texture.width, yscale * this.texture.height, 1 );
		BogusCore.egl.modelviewMatrix().translatef( -this.oX, -this.oY, 0);

		// Scale the texture as needed
		if ( scale ) {
			BogusCore.egl.textureMatrix().push();
			BogusCore.egl.textureMatrix().scalef( this.texture.xMult, this.texture.yMult, 1 );
		}

		// Do the render
		BogusCore.egl.nwSquare.render();

		// Restore the texture matrix if needed
		if ( scale )
			BogusCore.egl.textureMatrix().pop();

		BogusCore.egl.modelviewMatrix().pop();
	}
}
