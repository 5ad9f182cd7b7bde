/*
 * Medal is a collectible that hovers above its position, bobs, and turns to face the camera. While
 * the pointer is over it, each step refreshes the HUD's yelpNotice. A click plays a sound, awards
 * the fiveStars achievement, destroys the medal and shows a banner notification. Its mesh is built
 * from the "jank medal" texture when the object is created, and destroy2 frees it on the GL
 * thread.
 */
package mini.gallery;

import audio.Audio;

import bogus.core.BogusCore;

import fenlanix.tmgc.TexToMesh;

import owg.util.Calc;
import owg.util.editor2d.InstanceList;
import owg.util.editor2d.entity.Disposable;
import owg.util.euclidian.V3D;
import owg.util.euclidian.V3F;
import owg.util.opengl.TextureLib;
import owg.util.opengl.models.HPRF;

public class Medal
extends InteractiveEntity
implements Disposable {
  
  final HPRF model = TexToMesh.genTexMesh(BogusCore.egl,
    TextureLib.tex("jank medal"),0,false,-1,-1,1,1);
  
  public Medal(InstanceList list, V3F pos) {
    super(list, pos);
  }
  
  @Override
  public void mouseOver() {
    moused = true;
  }
  private boolean moused = false;
  
  @Override
  public void mouseLeave() {
    moused = false;
  }
  
  @Override
  public void mouseClicked() {
    Audio.play("hallelujah",null,1f,null,1);
    GallerySpawner.fiveStars.award();
    destroy();
    HUD hud = Gallery.instance(Gallery.class).hud;
    // The banner scrolls the selection texture diagonally by 1/120 per tick, smoothed by the frame
    // interpolation. It then pops the current matrix and pushes a copy of the one beneath, so the
    // "peopleLoveUs" image is placed at 432,163 with none of the strip's transform.
    hud.setNotification(time120->{
      BogusCore.egl.textureMatrix().push();
      float xy = (time120+BogusCore.getInterp())/120f;
      BogusCore.egl.textureMatrix().translatef(xy,xy,0f);
      BogusCore.egl.textureMatrix().scalef(16f,5f,1f);
      BogusCore.egl.enableTexture2D(TextureLib.tex("selection"),0);
      BogusCore.egl.nwSquare.render();
      BogusCore.egl.textureMatrix().pop();
      BogusCore.egl.modelviewMatrix().pop();
      BogusCore.egl.modelviewMatrix().push();
      BogusCore.egl.modelviewMatrix().translatef(432f,163f,0f);
      BogusCore.egl.modelviewMatrix().scalef(228.2f,114.1f,1f);
      BogusCore.egl.enableTexture2D(TextureLib.tex("peopleLoveUs"),0);
      BogusCore.egl.unitSquare.render();
      BogusCore.egl.modelviewMatrix().pop();
      return 1;
    });
  }
  
  @Override
  public String description() {
    return "Collect Medal";
  }
  
  @Override
  public void landedOn(Cylinder cylinder) {
  }
  
  @Override
  public float radius() {
    return 2f;
  }
  
  @Override
  public void step() {
    // The value 30 is written again on every step while hovered, so it stays topped up until the
    // pointer leaves.
    if(moused)
      Gallery.instance(Gallery.class).hud.yelpNotice = 30;
  }
  
  @Override
  public void render() {
    // After destroy the model has been disposed, so nothing is drawn.
    if(!isDestroyed()) {
      Gallery g = Gallery.instance(Gallery.class);
      BogusCore.egl.enableTexture2D(TextureLib.tex("jank medal"),0);
      BogusCore.egl.modelviewMatrix().push();
      // The medal floats 4 above pos and bobs by ±0.2. The sine argument (currentStep%100 +
      // interp)/50*π completes one full cycle every 100 steps.
      BogusCore.egl.modelviewMatrix().translatef(pos.x(),pos.y(),
        pos.z()+4+Calc.fastSin(((int)(g.currentStep%100)
          +BogusCore.getInterp())/50f*3.1415927f)*0.2f);
      BogusCore.egl.modelviewMatrix().scalef(1.5f,1.5f,1.5f);
      // This local pos shadows the field and holds the camera position. The medal's own position
      // is read through this.pos.
      V3D pos = g.camera.getAppliedPos();
      double dir = Calc.dir(this.pos.x(),this.pos.y(),
        pos.x(),pos.y());
      // The yaw comes from the horizontal direction from the medal to the camera, so the flat mesh
      // turns toward the viewer.
      BogusCore.egl.modelviewMatrix().rotated(dir+1.5707963705062866,0,0,-1);
      BogusCore.egl.modelviewMatrix().rotatef(-1.5707964f,1f,0f,0f);
      model.render();
      BogusCore.egl.modelviewMatrix().pop();
    }
  }
  
  @Override
  public void dispose(boolean isGLThread) {
    // GL resources are freed only on the GL thread; on other threads this does nothing.
    if(isGLThread) {
      model.dispose(BogusCore.egl);
    }
  }
  
  @Override
  protected void destroy2() {
    dispose(true);
  }
  
  @Override
  public boolean isSurface() {
    return false;
  }
  
}
