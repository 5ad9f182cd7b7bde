/*
 * Places the mirrored scene.obj model and draws it with fog and alpha testing.
 */
package title.mainmenu;

import bogus.core.BogusCore;

import fenlanix.deprecated.HMinigame;

import mini.drum.ModelEntity;

import owg.util.euclidian.V3D;
import owg.util.euclidian.V3F;

public class Scene extends ModelEntity {

  public Scene() {
    super("scene.obj", HMinigame.me.getList(), new V3D(0, 0, 0));
    // An x scale of -1 mirrors the model, which reverses triangle winding; back-face culling is
    // turned off next so the faces still draw.
    setScale(new V3F(-1, 1, 1));
    setAngle(new V3F(0, 0, 0));
    setCullBackface(false);
  }

  @Override
  public void render() {
    BogusCore.egl.setFogEnabled(true);
    BogusCore.egl.setAlphaTestEnabled(true);
    BogusCore.egl.setAlphaTestThreshold(0.5f);
    super.render();
    // Only alpha testing is reset after drawing; fog stays enabled.
    BogusCore.egl.setAlphaTestEnabled(false);
  }

}
