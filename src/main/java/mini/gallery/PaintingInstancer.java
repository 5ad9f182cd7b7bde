/*
 * Draws every Painting held by this instancer in instanced passes and lets the player select one
 * by looking at it. The inherited texture tex, bound to unit 1 in each pass, feeds per-instance
 * data to the shaders. shadows multiplies shadow quads onto the scene, renderAll draws the
 * painting surfaces and then the rest of the model, and normals writes normals plus selection IDs.
 * canBeMoused turns the looked-at selection ID into an instance index and caches the result in
 * prev and prevPainting, which mouseClicked and description read and removeInstance2 clears.
 */
package mini.gallery;

import bogus.core.BogusCore;

import owg.util.euclidian.V3D;
import owg.util.opengl.BlendMode;
import owg.util.opengl.ColorF;
import owg.util.opengl.EGL3;
import owg.util.opengl.TextureLib;

public class PaintingInstancer extends InstancerF<Painting> implements Interactable {
  private final Gallery g;
  
  public PaintingInstancer(EGL3 egl, int height, int width, Gallery g) {
    super(egl, width, height, 34836, 6408, 4, 4);
    
    this.g = g;
  }
  
  public void begin() {
    undirty();
  }
  
  public void shadows() {
    int count = count();
    
    // Every state change in this pass is undone by the popAttribs at its end.
    BogusCore.egl.pushAttribs(-1L);
    BogusCore.egl.disableTexture();
    BogusCore.egl.enableTexture2D(1, tex, width, height);
    BogusCore.egl.setColor(ColorF.WHITE);
    // With depth writes off and multiply blending, the shadows only darken what is already drawn
    // and leave the depth buffer unchanged.
    BogusCore.egl.setDepthMask(false);
    BogusCore.egl.setBlendMode(BlendMode.MULTIPLY);
    
    BogusCore.egl.useProgram(g.instancedDefault);
    g.artShadow.renderMaterialInstanced(0, count);
    
    BogusCore.egl.popAttribs();
  }
  
  @Override
  public void render() { }
  
  public void renderAll() {
    int count = count();
    // Vector from the applied camera position to the applied look-at point, not normalized here,
    // and uploaded to both painting programs.
    final float[] eyeDir = g.camera.getAppliedLookat().clone().sub(g.camera.getAppliedPos()).toFloat();
    
    BogusCore.egl.pushAttribs(-1L);
    
    BogusCore.egl.useProgram(g.painting);
    g.painting.enableUniform3fv("eyeDir", eyeDir, 0);
    
    BogusCore.egl.useProgram(g.instancedPainting);
    BogusCore.egl.enableTexture(35866, 0, g.paintingTexArray, 256, 256, g.paintings);
    BogusCore.egl.enableTexture2D(1, tex, width, height);
    BogusCore.egl.enableTexture2D(2, TextureLib.tex("oil"), 0);
    g.instancedPainting.enableUniform3fv("eyeDir", eyeDir, 0);
    // count - 1 is the highest instance index, so with no instances the shader receives -1.
    g.instancedPainting.enableUniform1i("count", count - 1);
    // The first pass draws material 1 with the painting texture array and the oil texture, with
    // material switching off; the second pass draws material 0 with the default instanced program
    // after those textures are unbound.
    g.art.useMaterials = false;
    g.art.renderMaterialInstanced(1, count);
    
    BogusCore.egl.disableTexture();
    BogusCore.egl.disableTexture(2);
    BogusCore.egl.useProgram(g.instancedDefault);
    g.instancedDefault.enableUniform1i("count", count - 1);
    g.art.useMaterials = true;
    g.art.renderMaterialInstanced(0, count);
    
    BogusCore.egl.popAttribs();
  }
  
  @Override
  public boolean affectsHUD() {
    return false;
  }
  
  @Override
  public void normals() {
    int count = count();
    
    BogusCore.egl.pushAttribs(-1L);
    
    BogusCore.egl.useProgram(g.instancedNormals);
    // Instance IDs are shifted by the selection ID size, the same amount canBeMoused subtracts to
    // get an instance index back.
    g.instancedNormals.enableUniform1i("offset", g.getSelectionIDsize());
    g.instancedNormals.enableUniform4fv("multiplier", Gallery.CMASK_NORMALS_AND_ID, 0);
    g.instancedNormals.enableUniform1i("count", count - 1);

    BogusCore.egl.disableTexture();
    BogusCore.egl.enableTexture2D(1, tex, width, height);
    g.artSingleMaterial.useMaterials = false;
    g.artSingleMaterial.renderMaterialInstanced(0, count);
    
    BogusCore.egl.popAttribs();
  }
  
  @Override
  public void mouseOver() { }
  
  @Override
  public void mouseLeave() { }
  
  @Override
  public void mouseClicked() {
    // Acts on the painting cached by the last canBeMoused call that found a painting that was not
    // falling.
    if(prevPainting != null) prevPainting.die(g, V3D.ZERO.p, g.player);
  }
  
  private int prev = -1;
  private Painting prevPainting;
  
  @Override
  public String description() {
    if(prevPainting != null) return "Remove " + prevPainting.texName + ".jpeg";
    return "";
  }
  
  boolean canBeMoused() {
    // Example: with a selection ID size of 5, a looked-at ID of 7 gives instance 2, and IDs below
    // 5 give a negative index, so nothing is selected.
    int lookat = g.lookatSelectionID - g.getSelectionIDsize();
    if(lookat >= 0) {
      Painting p = lookatPainting(lookat);
      if(p != null && !p.falling) {
        prevPainting = p;
        return true;
      }
      // Makes the next call look the instance up again instead of reusing the cache.
      prev = -1;
    }
    return false;
  }
  
  private Painting lookatPainting(final int now) {
    // Reuses the cached painting when the index has not changed, which skips getInstance.
    if(prev == now) return prevPainting;
    prev = now;
    
    return getInstance(now);
  }
  
  @Override
  protected void removeInstance2(Painting p) {
    // Drops the cache when its painting is removed, so the removed painting is no longer returned,
    // described or clicked.
    if(p == prevPainting) {
      prevPainting = null;
      prev = -1;
    }
  }
}
