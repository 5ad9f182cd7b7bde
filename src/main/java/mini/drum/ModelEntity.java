/*
 * An entity that renders an ObjModel at pos and moves it by spd each step. Its transform
 * (translate, rotate about x, y and z, then scale) is built lazily into cache. The cache is
 * cleared by setScale, setAngle and any step with nonzero spd, so changes to pos made elsewhere
 * appear only after it is cleared. Rendering multiplies this transform onto the modelview inside a
 * push/pop and can switch off culling or use the default shader for this model only.
 */
package mini.drum;

import bogus.core.BogusCore;

import owg.util.editor2d.EntityBase;
import owg.util.editor2d.InstanceList;
import owg.util.euclidian.MatrixStack;
import owg.util.euclidian.V3D;
import owg.util.euclidian.V3F;
import owg.util.opengl.ObjModel;
import owg.util.opengl.ShaderProgram;

import world.Global;

public class ModelEntity extends EntityBase
{
  public V3D pos;
  /**
   * Cloned so each entity gets its own vector rather than sharing the ZERO constant.
   */
  public V3D spd = V3D.ZERO.clone();
  
  protected V3F scale = new V3F(1,1,1);
  protected V3F angle = V3F.ZERO.clone();
  
  protected final ObjModel model;
  
  protected boolean cullBackface = true;
  protected boolean useDefaultShader = false;
  
  /**
   * Null means the transform must be rebuilt on the next getTransform().
   */
  protected MatrixStack cache;
  
  public ModelEntity(ObjModel model,InstanceList list,V3D pos)
  {
    super(list);
    this.model = model;
    this.pos = pos;
  }
  public ModelEntity(String model,InstanceList list,V3D pos)
  { this(ObjModel.get(BogusCore.egl,Global.contentRelative(model),null,null),list,pos); }
  
  public void setCullBackface(boolean cullBackface)
  { this.cullBackface = cullBackface; }
  public void setUseDefaultShader(boolean useDefaultShader)
  { this.useDefaultShader = useDefaultShader; }
  
  public void setScale(V3F newScale)
  { scale = newScale; cache = null; }
  public void setAngle(V3F newAngle)
  { angle = newAngle; cache = null; }

  @Override
  public void beginStep() { }

  @Override
  public void step()
  {
    pos = pos.add(spd);
    if(!spd.isZero())
      cache = null;
  }

  @Override
  public void endStep() { }
  
  public ObjModel getModel()
  {
    return model; 
  }
  
  public MatrixStack getTransform()
  {
    if(cache == null)
    {
      // Calls run translate, rotations, then scale, so the model is scaled first, then rotated
      // about z, y and x, and then moved to pos.
      cache = new MatrixStack(1,getClass().getName() + "Cache");
      cache.translated(pos.x(),pos.y(),pos.z());
      cache.rotatef(angle.x(),1,0,0);
      cache.rotatef(angle.y(),0,1,0);
      cache.rotatef(angle.z(),0,0,1);
      cache.scalef(scale.x(),scale.y(),scale.z());
    }
    return cache;
  }

  @Override
  public void render()
  {
    boolean toggleCulling = !cullBackface;
    // The current program is saved so it can be restored after the default shader is used.
    ShaderProgram p = BogusCore.egl.getCurrentProgram();
    BogusCore.egl.modelviewMatrix().push();
    
    BogusCore.egl.modelviewMatrix().mult(getTransform().getArray());
    
    // Culling is switched off only around this model's draw and switched back on after it.
    if(toggleCulling)
      BogusCore.egl.setCullFaceEnabled(false);
    if(useDefaultShader)
      BogusCore.egl.useDefaultProgram();
    
    model.render();
    
    if(useDefaultShader)
      BogusCore.egl.useProgram(p);
    if(toggleCulling)
      BogusCore.egl.setCullFaceEnabled(true);
    BogusCore.egl.modelviewMatrix().pop();
  }
  
  
}
