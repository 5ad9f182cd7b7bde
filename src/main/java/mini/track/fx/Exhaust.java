/*
 * Short-lived exhaust puff that drifts by a fixed velocity each step and draws the track's exhaust
 * model at a size read from an envelope over its normalized life. It destroys itself once life
 * reaches 1.
 */
package mini.track.fx;

import bogus.core.BogusCore;

import fenlanix.util.AsdEnvelope;

import mini.track.Track;

import owg.util.editor2d.EntityBase;
import owg.util.editor2d.InstanceList;
import owg.util.editor2d.entity.Ephemeral;
import owg.util.euclidian.MatrixStack;
import owg.util.euclidian.V3F;

public class Exhaust extends EntityBase implements Ephemeral
{
  /**
   * Life gained per step; the puff ends when life reaches 1, so 0.05 gives about 20 steps.
   */
  private final float deltaLife;
  private float life;
  private final V3F position;
  private final V3F speed;

  public Exhaust( InstanceList list, float deltaLife, V3F position, V3F speed )
  {
    super( list );

    this.deltaLife = deltaLife;
    // Kept by reference, so step moves the passed-in vector itself.
    this.position = position;
    this.speed = speed;
  }

  @Override
  public void beginStep()
  {
  }

  @Override
  public void step()
  {
    this.position.add( this.speed );

    if( ( this.life += this.deltaLife ) >= 1f )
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
      mvm.translatef( position.x(), position.y(), position.z() );

      // Life runs from 0 toward 1 and goes to the envelope unchanged; the result is then scaled by
      // 0.75.
      final float scale = scaleEnvelope.value( this.life ) * 0.75f;
      mvm.scalef( scale, scale, scale );

      Track.track().exhaustModel.render();
    }
    mvm.pop();
  }

  /**
   * Shared by every puff; maps normalized life to a size factor.
   */
  private static final AsdEnvelope scaleEnvelope = new AsdEnvelope(0f,
                                                                 AsdEnvelope.UnitFunction.INV_EXPONENTIAL,
                                                                 0.1f,
                                                                 1.0f,
                                                                 0.4f,
                                                                 0.0f,
                                                                 AsdEnvelope.UnitFunction.INV_EXPONENTIAL,
                                                                 0.5f );
}
