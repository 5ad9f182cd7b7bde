/*
 * Animated explosion sprite: a camera-facing textured square that steps through frames of the
 * explosion texture as its frame countdown runs out, then removes itself.
 */
package mini.track.fx;

import bogus.core.BogusCore;

import mini.track.graphics.Billboard;

import owg.util.editor2d.EntityBase;
import owg.util.editor2d.InstanceList;
import owg.util.editor2d.entity.Ephemeral;
import owg.util.euclidian.MatrixStack;
import owg.util.euclidian.V3F;
import owg.util.opengl.BlendMode;
import owg.util.opengl.ColorF;
import owg.util.opengl.Tex;
import owg.util.opengl.TextureLib;

public class Explosion extends EntityBase implements Ephemeral
{
  public final V3F pos;
  public final float scale;
  public final int framesToLive;

  public int remainingLifeFrames;

  public Explosion( InstanceList list, V3F pos, float scale, int framesToLive )
  {
    super( list );

    this.pos = pos;
    this.scale = scale;
    this.framesToLive = framesToLive;

    this.remainingLifeFrames = framesToLive;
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
  public void endStep()
  {
    // Counts down once per endStep; with framesToLive 30 the entity is destroyed on the 30th call.
    remainingLifeFrames--;

    if( remainingLifeFrames <= 0 )
    {
      destroy();
    }
  }

  @Override
  public void render()
  {
    BogusCore.egl.pushAttribs( 3136L );

    BogusCore.egl.setBlendMode( BlendMode.REPLACE );
    BogusCore.egl.setAlphaTestEnabled( true );
    // Replace blending plus a near-zero alpha threshold drops transparent texels instead of
    // blending them.
    BogusCore.egl.setAlphaTestThreshold( 0.01f );

    MatrixStack mvm = BogusCore.egl.modelviewMatrix();

    mvm.push();
    {
      mvm.translatef( pos.x(), pos.y(), pos.z() );

      BogusCore.egl.setCullFaceEnabled( false );

      Billboard.apply( mvm );

      {
        final Tex explosion = TextureLib.tex( "explosion" );
        // X is stretched by the texture's width-to-height ratio, so the sprite keeps the image's
        // aspect with a height equal to scale.
        mvm.scalef(  explosion.width * scale / explosion.height,
                 scale,
                 1f );

        BogusCore.egl.textureMatrix().push();
        BogusCore.egl.textureMatrix().scalef( explosion.xMult,
                                          explosion.yMult,
                                          1f );

        BogusCore.egl.setColor( ColorF.WHITE );
        BogusCore.egl.enableTexture2D( explosion, getFrame( ( (float) this.remainingLifeFrames / this.framesToLive ) ) );

        BogusCore.egl.unitSquare.render();
      }
    }
    mvm.pop();

    // Balances the texture-matrix push made inside the block above.
    BogusCore.egl.textureMatrix().pop();
    BogusCore.egl.popAttribs();
  }

  private static int getFrame( float lifeRemainingUnit )
  {
    lifeRemainingUnit = 1 - lifeRemainingUnit;
    // The elapsed fraction maps to frame (elapsed*17 + 8) mod 17. The first frame is 8, halfway
    // gives 16, just past that wraps to 0, and 0.967 gives 24 mod 17 = 7.
    return (int) ( ( lifeRemainingUnit * 17 ) + 8 ) % 17;
  }
}
