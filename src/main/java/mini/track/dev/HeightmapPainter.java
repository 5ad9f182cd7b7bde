/*
 * Lets the user paint into a heightmap's colour or displacement texture with a brush texture while
 * mouse button 1 is held, and saves painted textures back over their PNG source sprites. Each step
 * it refreshes a brush snapshot from the track room settings. For every placeable heightmap it
 * then looks up, or lazily creates, a pair of paint states, and handles only the colour or only
 * the displacement one, as the drawOn setting chooses. A paint state wraps the target texture in a
 * framebuffer to stamp into and keeps the last drag position, so strokes are filled in between
 * frames. Painting is off whenever the createPaint setting is true.
 */
package mini.track.dev;

import bogus.core.BogusCore;
import bogus.userInput.Input;

import fenlanix.util.ColorComponents;
import fenlanix.util.opengl.FramebufferObjectWriter;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Objects;
import java.util.Optional;

import mini.track.Track;
import mini.track.TrackRoomSettings;
import mini.track.placeable.PlaceableHeightmap;

import owg.util.editor2d.EntityBase;
import owg.util.editor2d.InstanceList;
import owg.util.editor2d.entity.Disposable;
import owg.util.euclidian.MatrixStack;
import owg.util.euclidian.V2D;
import owg.util.opengl.BlendMode;
import owg.util.opengl.ColorF;
import owg.util.opengl.FramebufferObject;
import owg.util.opengl.Tex;
import owg.util.opengl.TextureLib;

import world.Global;

public class HeightmapPainter extends EntityBase implements Disposable
{
	public HeightmapPainter( InstanceList list, int startDepth )
	{
		super( list, startDepth );
	}

	@Override
	public void beginStep()
	{
	}

	/**
	 * Visits every heightmap, creating empty paint entries where none exist; save then skips any
	 * paint that has no framebuffer.
	 */
	public void save()
	{
		for( PlaceableHeightmap placeableHeightmap : Track.track().list().getInstances( PlaceableHeightmap.class ) )
		{
			final HeightmapPaint heightmapPaint = getHeighmapPaintOrNew( placeableHeightmap );
			trySave( heightmapPaint.colorPaint );
			trySave( heightmapPaint.displacePaint );
		}
	}

	/**
	 * Failures are logged for each paint in turn, so one bad file does not stop the remaining
	 * textures from being saved.
	 */
	private static void trySave( Paint colorPaint )
	{
		try
		{
			save( colorPaint );
		}
		catch( Exception e )
		{
			System.err.println( "An unexpected error occurred while overwriting " + colorPaint.tex );
			e.printStackTrace();
		}
	}

	/**
	 * Picks the sprite file whose name starts with the texture name, ignoring case, and prefers
	 * the shortest match: for a texture "grass" with files grass.png and grass_old.png it returns
	 * grass.png. A missing sprites directory makes listFiles return null, which requireNonNull
	 * turns into an exception.
	 */
	private static File findSourceFileOrThrow( Tex tex )
	{
		final File spritesDirectory = Global.contentRelative( "sprites" );

		final String lowerCaseTextureName = tex.name.toLowerCase();

		final Optional<File> optionalFile =
			Arrays.stream( Objects.requireNonNull( spritesDirectory.listFiles( ( dir, name ) -> name.toLowerCase().startsWith( lowerCaseTextureName ) ) ) )
				.min( Comparator.comparingInt( o -> o.getName().length() ) );

		if( optionalFile.isPresent() )
		{
			final File file = optionalFile.get();

			if( file.getName().toLowerCase().endsWith( ".png" ) )
				return file;

			throw new RuntimeException( "Only supports saving PNG, but got " + file );
		}

		throw new RuntimeException( "Failed to find a source file for Tex(" + tex + ")" );
	}

	/**
	 * A null framebuffer means this texture was never painted, so there is nothing to write. Only
	 * RGB is written, so alpha is dropped from the saved file.
	 */
	private static void save( Paint paint )
	{
		if( paint.fbo == null ) return;

		assert paint.tex.length == 1;

		final File sourceFile = findSourceFileOrThrow( paint.tex );
		FramebufferObjectWriter.writePng( sourceFile, paint.fbo, ColorComponents.RGB );
	}

	private final Brush brush = new Brush();

	private void updateBrush()
	{
		// Radius is clamped to at least 0.5 and step to at least 0.025, which keeps the stamp
		// spacing in handle above zero so its loop makes progress.
		brush.radius = Math.max( Track.track().getTrackRoomSettings().brushRadius.get().floatValue(), 0.5f );
		brush.step = Math.max( Track.track().getTrackRoomSettings().brushStep.get().floatValue(), 0.025f );
		brush.color = Track.track().getTrackRoomSettings().brushColor.get();
		brush.tex = getBrushTex();
		brush.drawOn = Track.track().getTrackRoomSettings().brushDrawOn.get();
	}

	@Override
	public void step()
	{
		if( !isEnabled() )
			return;

		updateBrush();

		for( PlaceableHeightmap placeableHeightmap : Track.track().list().getInstances( PlaceableHeightmap.class ) )
		{
			final HeightmapPaint paint = getHeighmapPaintOrNew( placeableHeightmap );

			if( brush.drawOn == TrackRoomSettings.DrawOn.COLOR )
			{
				handle( placeableHeightmap, placeableHeightmap.colorTextureName.get(), paint.colorPaint, brush );
			}
			else
			{
				handle( placeableHeightmap, placeableHeightmap.displacementTextureName.get(), paint.displacePaint, brush );
			}
		}
	}

	private boolean isEnabled()
	{
		return !Track.track().editor.settings.createPaint.get();
	}

	private static Tex getBrushTex()
	{
		String brushTextureName = Track.track().getTrackRoomSettings().brushTextureName.get();

		// Falls back to the "iconPython" texture when the setting is unset or names no loaded
		// texture.
		if( brushTextureName == null || !TextureLib.texExists( brushTextureName ) )
			brushTextureName = "iconPython";

		return TextureLib.tex( brushTextureName );
	}

	private HeightmapPaint getHeighmapPaintOrNew( PlaceableHeightmap placeableHeightmap )
	{
		HeightmapPaint paint = placeableHeightmapPaintMap.get( placeableHeightmap );

		if( paint == null )
		{
			paint = new HeightmapPaint();
			placeableHeightmapPaintMap.put( placeableHeightmap, paint );
		}

		return paint;
	}

	/**
	 * Keyed by heightmap instance; entries are only added here and are released through dispose.
	 */
	private final HashMap<PlaceableHeightmap, HeightmapPaint> placeableHeightmapPaintMap = new HashMap<>();

	/**
	 * Converts the mouse position into texel coordinates of the target texture and stamps the
	 * brush along the segment from the previous drag position.
	 */
	private static void handle( PlaceableHeightmap heightmap, String texName, Paint paint, Brush brush )
	{
		if( !TextureLib.texExists( texName ) )
			return;

		final Tex handleTexture = TextureLib.tex( texName );

		// Releasing the button clears the drag position, so the next press starts a new stroke
		// instead of joining the old one.
		if( !Input.checkButton( 1 ) )
		{
			paint.dragPos = null;
			return;
		}

		final int w = handleTexture.width;
		final int h = handleTexture.height;

		V2D p = Track.track().camera.normalizedWinToWorld( Input.normalizedMouseX, Input.normalizedMouseY );
		// Shifts the heightmap's left and bottom edge, at position minus scale, to 0. For example
		// with X 10, xScale 5 and width 256, a mouse at world x 10 gives 5, and multiplying by mx
		// = 256/5/2 = 25.6 gives texel 128, the centre.
		p.add( -heightmap.getX() + heightmap.getXScale(), -heightmap.getY() + heightmap.getYScale() );

		float mx = w / heightmap.getXScale() / 2.0f;
		float my = h / heightmap.getYScale() / 2.0f;

		p.multiply( mx, my );

		// Nothing is painted on the first frame of a press, which only records the position; after
		// that a segment is painted if either of its ends falls inside the texture.
		final boolean shouldPaint =
			paint.dragPos != null &&
				(p.x() >= 0.0 && p.y() >= 0.0 && p.x() < w && p.y() < h || paint.dragPos.x() >= 0.0 && paint.dragPos.y() >= 0.0 &&
				 paint.dragPos.x() < w && paint.dragPos.y() < h);

		if( shouldPaint )
		{
			// Both matrix stacks are saved and reset, so the modelview ortho below maps texel
			// coordinates straight onto the framebuffer.
			final MatrixStack mv = BogusCore.egl.modelviewMatrix();
			mv.push();
			mv.identity();

			final MatrixStack pj = BogusCore.egl.projectionMatrix();
			pj.push();
			pj.identity();

			// Rewraps the framebuffer only if the texture's handle has changed since the last
			// call.
			paint.updateFbo( handleTexture );
			BogusCore.egl.pushAttribs( -1L );
			BogusCore.egl.resetAttribs( -1L );
			BogusCore.egl.enableFramebuffer( paint.fbo );
			BogusCore.egl.setViewport( 0, 0, w, h );

			mv.ortho( 0, w, 0, h, -1, 1 );
			BogusCore.egl.setBlendMode( BlendMode.NORMAL );
			BogusCore.egl.setColor( brush.color );
			BogusCore.egl.enableTexture2D( brush.tex, 0 );

			// Stamps repeatedly and moves dragPos toward p in steps of radius times step, until it
			// lies within that distance; for example a radius of 4 and a step of 0.25 put a stamp
			// every 1 texel. The leftover gap is carried into the next frame.
			while( paint.dragPos.distance( p ) > brush.radius * brush.step )
			{
				BogusCore.egl.unitSquare.render( paint.dragPos, brush.radius * mx, brush.radius * my, 1.0 );
				paint.dragPos.accelerateTowards( p, brush.radius * brush.step );
			}

			BogusCore.egl.popAttribs();
			mv.pop();

			pj.pop();
		}

		// Only set when empty, so during a stroke dragPos keeps following the mouse through the
		// loop above.
		if( paint.dragPos == null )
			paint.dragPos = p;
	}

	@Override
	public void endStep()
	{
	}

	@Override
	public void render()
	{
		updateBrush();
		V2D p = Track.track().camera.normalizedWinToWorld( Input.normalizedMouseX, Input.normalizedMouseY );

		// Saves attribute state with this mask before depth testing is turned off; popAttribs
		// restores it.
		BogusCore.egl.pushAttribs( 2306L );
		BogusCore.egl.setDepthTestEnabled( false );
		BogusCore.egl.setColor( brush.color );
		BogusCore.egl.enableTexture2D( brush.tex, 0 );
		// Preview drawn in world units at the mouse position, unlike the texel-space stamps drawn
		// in handle.
		BogusCore.egl.unitSquare.render( p, brush.radius, brush.radius, 1.0 );
		BogusCore.egl.popAttribs();
	}

	@Override
	public boolean isVisible()
	{
		return isEnabled();
	}

	@Override
	public void destroy()
	{
		super.destroy();
		// Frees the paint framebuffers right away, passing true for being on the GL thread.
		dispose( true );
	}

	@Override
	public void dispose( boolean isGLThread )
	{
		for( HeightmapPaint paint : placeableHeightmapPaintMap.values() )
			paint.dispose( isGLThread );
	}

	/**
	 * Snapshot of the brush settings, refreshed by updateBrush in both step and render.
	 */
	private static class Brush
	{
		public float radius;
		public float step;
		public Tex tex;
		public ColorF color;
		public TrackRoomSettings.DrawOn drawOn;
	}

	/**
	 * Holds one paint state for the colour texture and one for the displacement texture of a
	 * single heightmap.
	 */
	private static class HeightmapPaint implements Disposable
	{
		public final Paint colorPaint;
		public final Paint displacePaint;

		@SuppressWarnings( "WeakerAccess" )
		public HeightmapPaint()
		{
			this.colorPaint = new Paint();
			this.displacePaint = new Paint();
		}

		@Override
		public void dispose( boolean isGLThread )
		{
			colorPaint.dispose( isGLThread );
			displacePaint.dispose( isGLThread );
		}
	}

	private static class Paint implements Disposable
	{
		/**
		 * Null between strokes; otherwise the texel position the last stamp reached.
		 */
		@SuppressWarnings( "NullableProblems" )
		public V2D dragPos;

		public FramebufferObject fbo;

		/**
		 * Remembered so save can find the source file of the texture this framebuffer writes into.
		 */
		public Tex tex;

		private Integer fboTextureHandle;

		public void updateFbo( Tex tex )
		{
			final int textureHandle = tex.tex( BogusCore.egl, 0 );

			if( Objects.equals( fboTextureHandle, textureHandle ) )
				return;

			dispose( true );

			this.tex = tex;
			// The framebuffer renders into the existing texture handle at the texture's size, with
			// no second attachment.
			fbo = new FramebufferObject( BogusCore.egl, new int[]{ textureHandle }, null, tex.width, tex.height );
			fboTextureHandle = textureHandle;
		}

		@Override
		public void dispose( boolean isGLThread )
		{
			// Returns at once when there is no framebuffer, so repeated calls do nothing further.
			if( fbo == null )
				return;

			fbo.disposeFBO( BogusCore.egl );
			fbo = null;
		}
	}
}
