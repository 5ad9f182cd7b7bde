/*
 * A car or bus that drives through the world. Every INV_SPD steps it checks the row ahead and
 * moves one cell if a 2 by 2 space there is air; otherwise it explodes, records a dead driver and
 * removes itself. A missing chunk also removes it, and an unsynced chunk makes it wait.
 */
package mini.excavate;

import bogus.core.BogusCore;

import java.io.File;

import mini.excavate.cubes.Cube;

import owg.util.editor2d.EntityBase;
import owg.util.euclidian.MatrixStack;
import owg.util.euclidian.V3D;
import owg.util.opengl.ObjModel;

import world.Global;
import world.graveyard.Graveyard;
import world.graveyard.Killable;

public class Car extends EntityBase {
  
  /**
   * The number of steps per move, so with 3 it moves when time is 3, 6, 9 and so on.
   */
  public final long INV_SPD = 3L;
  
  public final ObjModel model;
  public final int direction;
  public final int type;
  public final int img;
  public final V3D pos;
  public long time;
  
  private Excavate ex;
  
  public Car(Excavate ex, V3D pos, int type, int direction) {
    super(ex.list, -1);
    this.ex = ex;
    this.pos = pos;
    this.type = type;
    this.direction = direction;
    
    File f;
    if(type == 4)
      f = Global.contentRelative("busB.obj");
    else if(type == 5)
      f = Global.contentRelative("busF.obj");
    else
      f = Global.contentRelative("car.obj");
    // Types 4 and above all use sub-image 4.
    img = Math.min(type, 4);
    
    model = ObjModel.get(BogusCore.egl, f, null, null);
    time = 0;
    
  }
  
  @Override
  public void beginStep() {}
  
  @Override
  public void step() {
    time++;
    if(time % INV_SPD == 0) {
      int fy = (int)pos.y();
      // For directions 0 and 1 the checked row is two below pos.y; for other directions it is one
      // above.
      if(direction < 2)
        fy -= 2;
      else
        fy++;
      Chunk ch = ex.grid.getChunk(pos.x(), fy);
      if(ch == null)
        destroy();
      else if(ch.isLoadedAndSynced())
        try {
          // It needs air in the cell left of pos.x and in the cell at pos.x, on the car's level
          // and on the level above.
          if(ch.get((int)pos.x() - ch.getWorldX() - 1, fy - ch.getWorldY(), (int)pos.z()) == Cube.AIR
              .ordinal()
              && ch.get((int)pos.x() - ch.getWorldX(), fy - ch.getWorldY(), (int)pos.z()) == Cube.AIR
                  .ordinal()
              && ch.get((int)pos.x() - ch.getWorldX() - 1, fy - ch.getWorldY(), (int)pos.z() + 1) == Cube.AIR
                  .ordinal()
              && ch.get((int)pos.x() - ch.getWorldX(), fy - ch.getWorldY(), (int)pos.z() + 1) == Cube.AIR
                  .ordinal())
            pos
                .add(Excavate.DIRECTIONS[direction].ndx, Excavate.DIRECTIONS[direction].ndy, 0);
          else {
            new Explosion(ex, list, pos.clone().add(0, 0, 1));
            Graveyard.incrementMassGrave(Killable.AUTOMOBILIST);
            destroy();
          }
          // Paving runs in the same step even after a crash, filling air under both columns with
          // stone.
          if(ch.get((int)pos.x() - ch.getWorldX() - 1, fy - ch.getWorldY(), (int)pos.z() - 1) == Cube.AIR
              .ordinal())
            ch.set((int)pos.x() - ch.getWorldX() - 1, fy - ch.getWorldY(), (int)pos.z() - 1,
                Cube.STONE.ordinal(), null);
          if(ch.get((int)pos.x() - ch.getWorldX(), fy - ch.getWorldY(), (int)pos.z() - 1) == Cube.AIR
              .ordinal())
            ch.set((int)pos.x() - ch.getWorldX(), fy - ch.getWorldY(), (int)pos.z() - 1,
                Cube.STONE.ordinal(), null);
        } catch(PlacementException e) {
          System.out.println(this + " could not place asphalt: " + e.getMessage());
        }
    }
  }
  
  @Override
  public void endStep() {}
  
  @Override
  public void render() {
    MatrixStack mv = BogusCore.egl.modelviewMatrix();
    mv.push();
    mv.translated(pos.x(), pos.y(), pos.z());
    // Rotates by π/2 for each direction step about -z, so direction 1 leaves the model unrotated.
    mv.rotatef((float)(Math.PI / 2) * (direction - 1), 0, 0, -1);
    BogusCore.egl.swapCullFace();
    // The sub-image is set on the material just before each draw, so the draw uses this car's
    // image.
    model.getMaterialForFace(0).diffuseTexSubImage = img;
    model.render();
    BogusCore.egl.swapCullFace();
    mv.pop();
  }
  
}
