/*
 * Draws a plate showing a medal count into an offscreen 128x64 texture, which other code reads
 * through the public texture field; the entity itself is invisible. The text is drawn at
 * construction and again each time increaseCurrentHalfMedals advances the shown count. That method
 * runs on a Restartable timer and only advances while the drive screen shows. dispose frees the
 * framebuffer.
 */
package mini.track.fx;

import bogus.core.BogusCore;

import fenlanix.entity.FenlanixEntity;
import fenlanix.entity.alarm.Restartable;
import fenlanix.util.opengl.FramebufferObjectBuilder;
import fenlanix.util.opengl.FramebufferObjectContextSwitcher;
import fenlanix.util.opengl.GlFormat;
import fenlanix.util.opengl.GlSizedInternalFormat;
import fenlanix.util.opengl.GlTextureMagFilter;
import fenlanix.util.opengl.GlTextureMinFilter;
import fenlanix.util.opengl.GlTextureWrap;
import fenlanix.util.opengl.GlType;
import fenlanix.util.tex.Texture;

import mini.track.PlayState;
import mini.track.Track;

import owg.util.editor2d.InstanceList;
import owg.util.editor2d.entity.Disposable;
import owg.util.editor2d.entity.Ephemeral;
import owg.util.euclidian.Compass;
import owg.util.euclidian.MatrixStack;
import owg.util.opengl.ColorF;
import owg.util.opengl.FramebufferObject;
import owg.util.opengl.TextureLib;

import world.MedalCount;
import world.MedalRepository;

public class LicensePlate extends FenlanixEntity implements Disposable, Ephemeral
{
  /**
   * Count drawn on the plate; increaseCurrentHalfMedals raises its fields toward targetMedalCount.
   */
  private final MedalCount currentMedalCount;
  private final MedalCount targetMedalCount;

  /**
   * Delay handed to the Restartable between increments and while waiting for the drive screen.
   */
  private static final int STEPS_BETWEEN_INCREASE_HALF_MEDALS = 15;

  public final Texture texture;
  private final FramebufferObject framebufferObject;

  public LicensePlate( InstanceList list, MedalCount currentMedalCount, MedalCount targetMedalCount )
  {
    super( list );

    this.currentMedalCount = targetMedalCount;
    this.targetMedalCount = targetMedalCount;

    this.framebufferObject = new FramebufferObjectBuilder( 128, 64 )
        .addRenderTexture( t -> t
            .setFormat( GlFormat.RGB )
            .setInternalFormat( GlSizedInternalFormat.RGB8 )
            .setMagFilter( GlTextureMagFilter.LINEAR )
            .setMinFilter( GlTextureMinFilter.LINEAR )
            .setWrapS( GlTextureWrap.CLAMP_TO_EDGE )
            .setWrapT( GlTextureWrap.CLAMP_TO_EDGE )
            .setType( GlType.UNSIGNED_BYTE )
            .build( BogusCore.egl ) )
        .build( BogusCore.egl );

    this.texture = Texture.create( this.framebufferObject );

    this.renderToFbo();

    setVisible(false);
  }

  private void renderToFbo()
  {
    FramebufferObjectContextSwitcher.renderWithContext( BogusCore.egl, this.framebufferObject, (egl) ->
    {
      MatrixStack mvm = egl.modelviewMatrix();
      MatrixStack prj = egl.projectionMatrix();

      // Maps one unit to one texel of the 128x64 target, with y growing up from the bottom edge.
      prj.ortho( 0f, 128f, 0f, 64f, -1f, 1f );

      egl.clearColor( ColorF.WHITE );

      egl.enableTexture2D( TextureLib.tex( "license plate" ), 0 );

      mvm.push();
      {
        mvm.scalef( 128f, 64f, 1f );
        // Scaled to the full target so the background texture covers the whole plate.
        egl.nwSquare.render();
      }
      mvm.pop();

      egl.setColor( ColorF.BLACK );

      final int halfMedalsCount = MedalRepository.asHalfMedals( currentMedalCount );
      String licensePlateText = makeLicensePlateText( halfMedalsCount );

      // Moves the origin to the plate center so the centered text sits in the middle, offset by 5
      // on y in the render call.
      mvm.translatef( 64.0f, 32.0f, 0.0f );
      mvm.scalef( 1.1f, 1.1f, 1.0f );
      Track.track().licensePlate24Font.render( egl, licensePlateText, 0f, 5f, Compass.CENTER );
    } );
  }

  private static String makeLicensePlateText( int halfMedalsCount )
  {
    // Examples: 2 gives "1 MDL", 1 gives "½ MDLS", 0 gives "0 MDLS", 4 gives "2 MDLS" and 5 gives
    // "2½ MDLS".
    final int wholeMedalsCount = halfMedalsCount / 2;
    final int remainderHalfMedalsCount = halfMedalsCount % 2;

    if( wholeMedalsCount == 1 && remainderHalfMedalsCount == 0 )
      return "1 MDL";
    else if( wholeMedalsCount == 0 && remainderHalfMedalsCount == 1 )
      return "\u00BD MDLS";
    else
      return wholeMedalsCount + ( remainderHalfMedalsCount == 0 ? " MDLS" : "\u00BD MDLS" );
  }

  private void increaseCurrentHalfMedals(Restartable restartable)
  {
    // Outside driving the count stays put and the timer is re-armed, so the count resumes rising
    // when driving starts.
    if( Track.currentScreen() != PlayState.Screen.DRIVE )
    {
      restartable.restart( STEPS_BETWEEN_INCREASE_HALF_MEDALS );
      return;
    }

    // Advances one medal per call: large first, then medium, then small.
    if( currentMedalCount.largeMedalCount < targetMedalCount.largeMedalCount )
      currentMedalCount.largeMedalCount++;
    else if( currentMedalCount.mediumMedalCount < targetMedalCount.mediumMedalCount )
      currentMedalCount.mediumMedalCount++;
    else if( currentMedalCount.smallMedalCount < targetMedalCount.smallMedalCount )
      currentMedalCount.smallMedalCount++;
    else
      return;

    this.renderToFbo();

    restartable.restart( STEPS_BETWEEN_INCREASE_HALF_MEDALS );
  }

  @Override
  public void dispose( boolean isGLThread )
  {
    // The framebuffer is released only when called on the GL thread; other calls free nothing.
    if( isGLThread )
      this.framebufferObject.dispose( BogusCore.egl );
  }

  @Override
  public void beginStep()
  {
  }

  @Override
  public void step()
  {
  }

  @Override
  public void render()
  {
  }
}
