/*
 * Owns a fixed set of models plus ephemeral ones added later. destroy() destroys every model,
 * nulls the fixed slots and empties the ephemeral list.
 */
package mini.drum;

import java.util.ArrayList;

public class ModelCollection
{
  private final ModelEntity[] models;
  private ArrayList<ModelEntity> ephemeralModels = new ArrayList<>();
  
  public ModelCollection(ModelEntity... models)
  {
    this.models = models;
  }
  
  public void destroy()
  {
    for(int i=0;i<models.length;i++)
    {
      models[i].destroy();
      models[i] = null;
    }
    for(ModelEntity m: ephemeralModels)
      m.destroy();
    ephemeralModels.clear();
  }
  
  public void addEphemeral(ModelEntity m)
  {
    ephemeralModels.add(m);
  }
  
  public void removeEphemeral(ModelEntity m)
  {
    ephemeralModels.remove(m);
  }
}
