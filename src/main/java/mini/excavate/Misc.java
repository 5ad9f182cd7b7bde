/*
 * Loads shared render assets: one ObjModel for each frame of the dogg armature, each posed at
 * construction, plus a cube. dispose frees the cube through the GL context, while the frame models
 * are only dropped by reference.
 */
package mini.excavate;

import bogus.core.BogusCore;

import java.io.File;

import owg.util.opengl.Armature;
import owg.util.opengl.ObjModel;
import owg.util.opengl.PrimitiveFactory;
import owg.util.opengl.models.HPRF;

import world.Global;

public class Misc {

   ObjModel[] doggFrames;
   HPRF nwbCube;

   public Misc(){
      File f = Global.contentRelative("dogg.obj");
      Armature arm = Armature.get(Global.contentRelative("dogg.bvh"));
      doggFrames = new ObjModel[arm.frames];

      nwbCube = PrimitiveFactory.genCube(BogusCore.egl, false, 0,0,0, 1,1,1, 1, true, true, null, null, false, "nwbCube");

      for(int i = 0; i < doggFrames.length; ++i){
         doggFrames[i] = ObjModel.getUnusedInstance(BogusCore.egl, f, arm, null, true);
         // The armature is posed to frame i only after this frame's model is obtained, and
         // updateToArmature then copies that pose into the model.
         arm.computeFrame(i, 1, false);
         doggFrames[i].updateToArmature();
      }
   }

   public void dispose(){
      doggFrames = null;
      nwbCube.dispose(BogusCore.egl);
      nwbCube = null;
   }
}
