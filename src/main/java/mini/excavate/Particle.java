/*
 * Base for camera-facing sprite particles. Each step moves the particle by its speed and rebuilds
 * a billboard matrix pointing toward the player's eye. render then draws a unit square through
 * that matrix using the particle's texture frame, color, blend mode and optional spin angle.
 * Subclasses set these fields.
 */
package mini.excavate;

import bogus.core.BogusCore;

import owg.util.editor2d.EntityBase;
import owg.util.euclidian.MatrixStack;
import owg.util.euclidian.V3F;
import owg.util.opengl.BlendMode;
import owg.util.opengl.ColorF;
import owg.util.opengl.Tex;

public abstract class Particle extends EntityBase{

   public final Excavate ex;
   BlendMode bm = BlendMode.NORMAL_PRE;
   ColorF col = ColorF.WHITE;
   Tex tex = null;
   float img = 0;
   V3F pos;
   V3F speed;
   float xSize, ySize, angle;

   float[] mat;

   public Particle(Excavate ex, V3F pos){
      super(ex.list, -10);
      this.ex = ex;
      this.pos = pos;
      this.speed = new V3F();
      xSize = 1;
      ySize = 1;
      angle = 0;
      // mat is filled by step, so render should follow at least one step.
      mat = new float[16];
   }

   @Override
   public void beginStep(){
   }
   @Override
   public void step(){
      pos.add(speed);
      // Billboard matrix: the quad faces the player's eye
      V3F yyy = V3F.NEG_Z;
      V3F zzz = ex.player.getEyePos().asV3F().sub(pos).normalize();
      // The side axis is the cross of the fixed -Z axis with the direction to the eye.
      V3F xxx = yyy.createCross(zzz).normalize();
      // yyy is rebuilt from two orthogonal unit vectors, so it is already unit length and needs no
      // normalize.
      yyy = zzz.createCross(xxx);
      xxx.multiply(xSize/2);
      yyy.multiply(ySize/2);
      // The matrix is written row by row: the scaled side, up and view axes fill columns 0 to 2,
      // and the position fills column 3.
      mat[0] = xxx.p[0]; mat[1] = yyy.p[0]; mat[2] = zzz.p[0]; mat[3] = pos.p[0];
      mat[4] = xxx.p[1]; mat[5] = yyy.p[1]; mat[6] = zzz.p[1]; mat[7] = pos.p[1];
      mat[8] = xxx.p[2]; mat[9] = yyy.p[2]; mat[10] = zzz.p[2]; mat[11] = pos.p[2];
      mat[12] = 0;      mat[13] = 0;      mat[14] = 0;      mat[15] = 1;
   }
   @Override
   public void endStep(){
   }

   @Override
   public void render(){
      BogusCore.egl.setColor(col);
      BogusCore.egl.enableTexture2D(tex, (int) img);
      BogusCore.egl.setBlendMode(bm);
      MatrixStack mv = BogusCore.egl.modelviewMatrix();
      mv.push();
      mv.mult(mat);
      // The extra spin turns the quad about its facing axis and is skipped when the angle is zero.
      if(angle != 0)
         mv.rotatef(angle, 0,0,-1);
      BogusCore.egl.unitSquare.render();
      mv.pop();
   }
}
