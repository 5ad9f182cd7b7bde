/*
 * Renders a set of placeable heightmaps into one square offscreen framebuffer and writes two PNGs
 * from it: the displacement textures first, then the terrain colour textures. Each heightmap's
 * translate-and-scale is applied to the corners of the unit square, and the combined corners give
 * a bounding rectangle. An orthographic projection maps that rectangle onto the framebuffer, so
 * every heightmap lands in the image whatever its world position. The same applyTransforms feeds
 * both the bounds and the drawing, so they always agree, and all drawing happens between the
 * context switcher's begin and end calls.
 */
package mini.track.dev;

import bogus.core.BogusCore;

import fenlanix.util.ColorComponents;
import fenlanix.util.opengl.FramebufferObjectBuilder;
import fenlanix.util.opengl.FramebufferObjectContextSwitcher;
import fenlanix.util.opengl.FramebufferObjectWriter;
import fenlanix.util.opengl.GlFormat;
import fenlanix.util.opengl.GlSizedInternalFormat;
import fenlanix.util.opengl.GlType;

import java.awt.geom.Rectangle2D;
import java.io.File;
import java.util.Collection;
import java.util.stream.Stream;

import mini.track.placeable.PlaceableHeightmap;

import owg.util.euclidian.MatrixStack;
import owg.util.euclidian.V2F;
import owg.util.opengl.ColorF;
import owg.util.opengl.FramebufferObject;

public final class HeightmapGluer
{
	public static void writeGluedHeightmapFiles( Collection<PlaceableHeightmap> heightmaps, File terrainFile, File displaceFile, int resolution )
	{
		// Each heightmap contributes four corners, so this array always holds four times as many
		// entries as the collection.
		V2F[] transformedCorners = heightmaps.stream().flatMap( m -> Stream.of( getTransformedCorners( m ) ) ).toArray( V2F[]::new );

		// With an empty collection no corner updates the seeds, so the rectangle keeps its huge
		// seed values and gets a negative width and height.
		Rectangle2D.Float bounds = getBounds( transformedCorners );

		System.out.println( "-----------------------" );
		System.out.println( "Center: " + bounds.getCenterX() + ", " + bounds.getCenterY() );
		// Prints half the extent, for example bounds spanning x from -3 to 5 give a centre of 1
		// and a scale of 4.
		System.out.println( "Scale: " + bounds.getWidth() / 2.0 + ", " + bounds.getHeight() / 2.0 );
		System.out.println( "-----------------------" );

		final FramebufferObject fbo = new FramebufferObjectBuilder( resolution, resolution )
			.addRenderTexture( textureBuilder -> textureBuilder
				.setFormat( GlFormat.RGBA )
				.setInternalFormat( GlSizedInternalFormat.RGBA8 )
				.setType( GlType.UNSIGNED_BYTE ) )
			.build( BogusCore.egl );

		FramebufferObjectContextSwitcher.begin( BogusCore.egl, fbo );
		// Maps the bounding rectangle exactly onto the framebuffer, so world units become pixels
		// scaled by resolution over the bounds size.
		BogusCore.egl.projectionMatrix().ortho( bounds.x, bounds.x + bounds.width, bounds.y, bounds.y + bounds.height, -1.0f, 1.0f );
		// Transparent black, so pixels no heightmap covers end up with alpha 0 in the written PNG.
		BogusCore.egl.clearColor( ColorF.BLACK.deriveAlpha( 0.0f ) );

		for( PlaceableHeightmap h : heightmaps )
		{
			drawDisplacement( h );
		}

		// The displacement image must be written before the terrain pass, because both passes draw
		// into the same framebuffer.
		FramebufferObjectWriter.writePng( displaceFile, fbo, ColorComponents.RGBA );

		// Set again so the terrain pass starts from the same transparent state as the displacement
		// pass.
		BogusCore.egl.clearColor( ColorF.BLACK.deriveAlpha( 0.0f ) );

		for( PlaceableHeightmap h : heightmaps )
		{
			drawTerrain( h );
		}

		FramebufferObjectWriter.writePng( terrainFile, fbo, ColorComponents.RGBA );

		// The context is ended before the framebuffer is disposed, so the framebuffer is no longer
		// bound when it is freed.
		FramebufferObjectContextSwitcher.end( BogusCore.egl );
		fbo.dispose( BogusCore.egl );
	}

	/**
	 * Computes the axis-aligned box of all points, for example corners (8,1) and (12,7) give x 8,
	 * y 1, width 4, height 6.
	 */
	private static Rectangle2D.Float getBounds( V2F[] vectors )
	{
		// Seeded with the integer extremes converted to float, so the first real point always
		// replaces them.
		float minX = Integer.MAX_VALUE;
		float minY = Integer.MAX_VALUE;
		float maxX = -Integer.MAX_VALUE;
		float maxY = -Integer.MAX_VALUE;

		for( V2F v : vectors )
		{
			minX = Math.min( minX, v.x() );
			maxX = Math.max( maxX, v.x() );
			minY = Math.min( minY, v.y() );
			maxY = Math.max( maxY, v.y() );
		}

		return new Rectangle2D.Float( minX, minY, maxX - minX, maxY - minY );
	}

	/**
	 * Shared across calls and reset to identity at the start of each use, so no transform carries
	 * over from the previous heightmap.
	 */
	private static final MatrixStack workMatrix = new MatrixStack( 1, "Work matrix" );

	private static V2F[] getTransformedCorners( PlaceableHeightmap placeableHeightmap )
	{
		workMatrix.identity();
		applyTransforms( placeableHeightmap, workMatrix );

		// Corners of the unit square from -1 to 1; for a heightmap at (10,4) with scale (2,3),
		// corner (-1,-1) becomes (8,1).
		V2F[] result = new V2F[] { new V2F( -1, -1 ), new V2F( 1, -1 ), new V2F( -1, 1 ), new V2F( 1, 1 ) };
		// The corners are transformed in place through their point field, so the returned array
		// holds world coordinates.
		for( V2F v : result ) workMatrix.transform( v.p );
		return result;
	}

	/**
	 * Binds the colour texture to unit 0 for the draw, then unbinds it so the next heightmap
	 * starts clean.
	 */
	private static void drawTerrain( PlaceableHeightmap placeableHeightmap )
	{
		placeableHeightmap.colorTexture.bind2d( BogusCore.egl, 0 );
		drawTriangles( placeableHeightmap );
		placeableHeightmap.colorTexture.unbind2d( BogusCore.egl, 0 );
	}

	private static void drawDisplacement( PlaceableHeightmap placeableHeightmap )
	{
		placeableHeightmap.displacementTexture.bind2d( BogusCore.egl, 0 );
		drawTriangles( placeableHeightmap );
		placeableHeightmap.displacementTexture.unbind2d( BogusCore.egl, 0 );
	}

	/**
	 * Push and pop keep the modelview unchanged, so each heightmap's transform applies only to its
	 * own quad.
	 */
	private static void drawTriangles( PlaceableHeightmap placeableHeightmap )
	{
		MatrixStack mvm = BogusCore.egl.modelviewMatrix();
		mvm.push();

		applyTransforms( placeableHeightmap, mvm );
		BogusCore.egl.unitSquare.render();

		mvm.pop();
	}

	/**
	 * Translation is applied before scaling, so the scale acts in local space and the quad spans
	 * the position plus or minus the scale on each axis.
	 */
	private static void applyTransforms( PlaceableHeightmap placeableHeightmap, MatrixStack matrix )
	{
		matrix.translated( placeableHeightmap.getX(), placeableHeightmap.getY(), 0.0 );
		matrix.scalef( placeableHeightmap.getXScale(), placeableHeightmap.getYScale(), 1.0f );
	}

	private HeightmapGluer()
	{
	}
}
