/*
 * Mud clump that rises slowly and grows then shrinks in height along an envelope over its life. It
 * destroys itself when life reaches 1. A per-instance seed varies its rise speed, lifetime and
 * size.
 */
package mini.track.fx;

import bogus.core.BogusCore;

import fenlanix.util.AsdEnvelope;

import mini.track.Track;

import owg.util.Calc;
import owg.util.editor2d.EntityBase;
import owg.util.editor2d.InstanceList;
import owg.util.editor2d.entity.Ephemeral;
import owg.util.euclidian.MatrixStack;
import owg.util.euclidian.V3F;

public class MudSplash extends EntityBase implements Ephemeral
{
  private final float seed;
  private float life = 0f;
  private final V3F pos;
  private final float angle;

  public MudSplash( InstanceList list, V3F pos, float angle )
  {
    super( list );
    this.pos = pos;
    this.angle = angle;

    // Derived from the entity id, so splashes differ without a random generator; the absolute
    // value keeps it non-negative.
    this.seed = StrictMath.abs( Calc.fastSin( this.id ) );
  }

  @Override
  public void beginStep()
  {
  }

  @Override
  public void step()
  {
    this.pos.add( 0f, 0f, .01f + seed * 0.01f );
    // The per-step gain is between 0.09 and 0.12 for a seed within 0..1. Seed 0 ends on step 12
    // and seed 1 on step 9.
    this.life += .09f + seed * .03f;

    if( life >= 1f )
      destroy();
  }

  @Override
  public void endStep()
  {
  }

  @Override
  public void render()
  {
    MatrixStack mvm = BogusCore.egl.modelviewMatrix();
    mvm.push();
    {
      mvm.translatef( pos.x(), pos.y(), pos.z() );
      mvm.rotatef( -angle, 0f, 0f, 1f );

      // Width and depth use only the seed-based size; the envelope scales height alone.
      final float b = 0.3f + this.seed * 0.3f;
      float s = scaleEnvelope.value( this.life );
      mvm.scalef( b, b, b * s );

      Track.track().mudSplashModel.render();
    }
    mvm.pop();
  }

  private static final AsdEnvelope scaleEnvelope = new AsdEnvelope(0f,
                                                                 AsdEnvelope.UnitFunction.INV_EXPONENTIAL,
                                                                 0.1f,
                                                                 1.0f,
                                                                 0.4f,
                                                                 0.0f,
                                                                 AsdEnvelope.UnitFunction.INV_EXPONENTIAL,
                                                                 0.5f );
}
