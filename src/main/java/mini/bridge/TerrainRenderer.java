/*
 * Draws terrain by tessellating each closed loop of TerrainPoints, followed through their next
 * links, into a polygon model. The models are cached until dirtyModels is called. Each render
 * writes the polygons into the stencil buffer as 1, then lets PaintedTerrain's render2 paint only
 * where the stencil equals 1. While the models are built, the terrain points are hidden; destroy
 * clears their cluster IDs and shows them again.
 */
package mini.bridge;

import bogus.core.BogusCore;

import com.jogamp.opengl.GL2;
import com.jogamp.opengl.glu.GLU;
import com.jogamp.opengl.glu.GLUtessellator;

import java.util.ArrayList;

import mini.owg.OwgMinigame;
import mini.sleuth.PaintedTerrain;

import owg.util.editor2d.InstanceList;
import owg.util.euclidian.MatrixStack;
import owg.util.euclidian.V3D;
import owg.util.opengl.ColorF;
import owg.util.opengl.FramebufferObject;
import owg.util.opengl.HPRFTessellator;
import owg.util.opengl.models.HPRF;
import owg.util.opengl.models.VertexF;

public class TerrainRenderer extends PaintedTerrain {
  ArrayList<HPRF> models = new ArrayList<>();
  public TerrainRenderer(InstanceList list) {
    super(list, new FramebufferObject(BogusCore.egl, 1024, 512, false, true), 864, 486, 64);
    this.setDepth(10);
  }
  @Override
  protected void render2(MatrixStack mv) {
    OwgMinigame g = OwgMinigame.instance();
    if (modelsDirty) {
      models.clear();
      TerrainPoint[] tpts = g.getAllIndividuals(TerrainPoint.class);
      // All IDs are cleared before any build, so build's visited check sees only points claimed
      // during this rebuild.
      for (int i = 0 ; i < tpts.length ; i++) {
        tpts[i].clusterID = -1;
      }
      for (int i = 0 ; i < tpts.length ; i++) {
        TerrainPoint e = tpts[i];
        e.setVisible(false);
        // The next model index is passed as the cluster ID. A start point already claimed by an
        // earlier loop returns null, so each loop is built only once.
        HPRF m = build(e, models.size());
        if (m != null) models.add(m);
      }
      modelsDirty = false;
    }
    // Write the terrain polygons into the stencil buffer, then paint only where it is set
    BogusCore.egl.setStencilTestEnabled(true);
    BogusCore.egl.setStencilMask(0xFF);
    BogusCore.egl.clearStencil(0);
    // The polygons always pass the stencil test and replace the stencil with 1, which marks the
    // area inside the terrain.
    BogusCore.egl.setStencilFunc(GL2.GL_ALWAYS, 1, 0xFF);
    BogusCore.egl.setStencilOp(GL2.GL_KEEP, GL2.GL_KEEP, GL2.GL_REPLACE);
    // No texture is bound, so the polygons only add coverage to the stencil.
    BogusCore.egl.disableTexture();
    for (int i = 0 ; i < models.size() ; i++) {
      HPRF m = models.get(i);
      m.render();
    }
    // From here on, drawing passes only where the stencil is 1, and the stencil is kept unchanged.
    BogusCore.egl.setStencilFunc(GL2.GL_EQUAL, 1, 0xFF);
    BogusCore.egl.setStencilOp(GL2.GL_KEEP, GL2.GL_KEEP, GL2.GL_KEEP);
    BogusCore.egl.setColor(color);
    super.render2(mv);
    BogusCore.egl.setStencilTestEnabled(false);
  }
  private boolean modelsDirty = true;
  public void dirtyModels() {
    modelsDirty = true;
  }
  private HPRF build(TerrainPoint p, int clusterIndex) {
    // A point already claimed by a model was built from an earlier start point.
    if (p.clusterID != -1) return null;
    V3D normal = new V3D(0.0, 0.0, 1.0);
    GLUtessellator tess = GLU.gluNewTess();
    HPRFTessellator tessCallback = new HPRFTessellator(BogusCore.egl);
    // Every outline lies in the z = 0 plane, so the tessellator gets a fixed +z normal.
    GLU.gluTessNormal(tess, normal.x(), normal.y(), normal.z());
    GLU.gluTessCallback( tess, GLU.GLU_TESS_VERTEX,    tessCallback );
    GLU.gluTessCallback( tess, GLU.GLU_TESS_BEGIN,     tessCallback );
    GLU.gluTessCallback( tess, GLU.GLU_TESS_ERROR,     tessCallback );
    GLU.gluTessCallback( tess, GLU.GLU_TESS_COMBINE,   tessCallback );
    GLU.gluTessCallback( tess, GLU.GLU_TESS_EDGE_FLAG, tessCallback );
    GLU.gluTessBeginPolygon(tess, null);
    GLU.gluTessBeginContour(tess);
    TerrainPoint next = p;
    // The loop walks the next links from p until it comes back to p, tagging each point with
    // clusterIndex and feeding its position and colour to the tessellator as one vertex.
    do {
      TerrainPoint current = next;
      assert current.clusterID == -1 : "Duplicate visit at " + current;
      current.clusterID = clusterIndex;
      float[] tmpF = new float[3];
      current.pos.toFloat(tmpF, 0);
      double[] tmpD = new double[3];
      current.pos.toDouble(tmpD, 0);
      VertexF data = new VertexF(tmpF, normal.toFloat(), current.color.getFloat(), tmpF, null);
      GLU.gluTessVertex(tess, tmpD, 0, data);
      next = current.next.getOppositeOwner();
      // An open chain produces no model.
      if (next == null) return null;
    } while (next != p);
    GLU.gluTessEndContour(tess);
    GLU.gluTessEndPolygon(tess);
    GLU.gluDeleteTess(tess);
    return tessCallback.endAndGetModel();
  }
  /**
   * Applied just before super.render2 paints; the default is white until setColor is called.
   */
  private ColorF color = ColorF.WHITE;

  public void setColor(ColorF color) {
    this.color = color;
  }
  @Override
  public void destroy() {
    OwgMinigame g = OwgMinigame.instance();
    TerrainPoint[] tpts = g.getAllIndividuals(TerrainPoint.class);
    for (TerrainPoint e : tpts) {
      e.clusterID = -1;
      e.setVisible(true);
    }
    super.destroy();
  }
}
