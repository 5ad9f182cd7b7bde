/*
 * Wall tile sized to one 32x32 cell. It keeps itself in Pacman's grid through construction, moves,
 * destroy and revive. It draws its sprite scaled to 32 px in 2D, or a wall model at scale 64 in
 * 3D.
 */
package mini.pacman;

import bogus.core.BogusCore;

import mini.owg.Grid;
import mini.owg.OwgEntity2D;

import owg.util.editor2d.entity.Placeable2D;
import owg.util.editor2d.entity.Touchable2D;
import owg.util.euclidian.Compass;
import owg.util.euclidian.V2D;
import owg.util.opengl.ObjModel;
import owg.util.opengl.TextureLib;

import world.Global;

public class Wall extends OwgEntity2D implements Placeable2D, Touchable2D {
  private Grid<Wall> grid;
  ObjModel model;

  public Wall(V2D pos) {
    super(pos, 0, 0);
    this.texture = TextureLib.tex("wall");
    this.orientation = Compass.NORTHWEST;
    // Scales any texture to exactly 32 px: a 16-px texture gets scale 2.
    this.xScale = 32f / this.texture.width;
    this.yScale = 32f / this.texture.height;
    Pacman pacman = Pacman.instance(Pacman.class);
    this.grid = pacman.grid;
    // Needs Pacman.init2 to have run, since grid is created there.
    this.grid.add(this);

    if (pacman.threeDee) {
      model =
          ObjModel.get(BogusCore.egl, Global.contentRelative("3d/wall.obj"), null,
              null);
      model.setMtlSetup(pacman.mtlSetup);
    } else {
      model = null;
    }
  }

  @Override
  public void setLocation(double x, double y, boolean tentative) {
    // Removed before the move and re-added after, so the grid entry follows the new position.
    grid.remove(this);
    super.setLocation(x, y, tentative);
    grid.add(this);
  }

  @Override
  public void destroy() {
    super.destroy();
    grid.remove(this);
  }

  @Override
  public void revive() {
    super.revive();
    grid.add(this);
  }

  @Override
  public void render() {
    if (model == null)
      super.render();
    else {
      Pacman.renderModelInCell(null, model, 1, 32 * 2, 0, pos);
    }
  }
}
