/*
 * Shakes a fixed set of placeable models while alive. It remembers each model's z at construction,
 * lifts z each step depending on the track's fourstage value, scatters small explosions around the
 * models, and puts every z back when destroyed. It is invisible and acts only through step and
 * destroy.
 */
package mini.track.fx;

import java.util.HashMap;
import java.util.Map;

import mini.track.Track;
import mini.track.placeable.PlaceableModel;

import owg.util.Calc;
import owg.util.editor2d.EntityBase;
import owg.util.editor2d.entity.Ephemeral;
import owg.util.euclidian.V2F;

public class Earthquake extends EntityBase implements Ephemeral
{
  private final PlaceableModel[] models;

  /**
   * Heights captured in the constructor, which destroy writes back.
   */
  private final Map<PlaceableModel, Float> defaultZ = new HashMap<PlaceableModel, Float>();

  public Earthquake( PlaceableModel... models )
  {
    super( Track.track().list() );

    this.models = models;

    for( PlaceableModel model : models )
      this.defaultZ.put( model, model.z.get() );

    setVisible( false );
  }

  private float getDefaultZ( PlaceableModel placeableModel )
  {
    return defaultZ.getOrDefault( placeableModel, 0f );
  }

  @Override
  public void destroy()
  {
    super.destroy();

    for( PlaceableModel model : this.models )
      model.z.set( getDefaultZ( model ) );
  }

  @Override
  public void beginStep()
  {
  }

  @Override
  public void step()
  {
    for( PlaceableModel model : this.models )
    {
      // Recomputed from the stored height each step rather than added to, so the lift never builds
      // up: default plus 0.3 while fourstage is below 2, otherwise the default.
      model.z.set( getDefaultZ( model ) + ( Track.track().fourstage < 2 ? 0.3f : 0f ) );

      // About one step in five, per model, spawns an explosion.
      if( Math.random() > 0.8d )
      {
        final float visualRadius = model.getVisualRadius();
        new Explosion( list, model.pos.asV2F().add( V2F.unitRandom(), visualRadius ).asV3F().z( model.z.get() + Calc.random() * visualRadius ), visualRadius / 4f, 15 );
      }
    }
  }

  @Override
  public void endStep()
  {
  }

  @Override
  public void render()
  {
  }
}
