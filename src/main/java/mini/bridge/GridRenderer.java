/*
 * Draws the level backdrop: a sky texture over an 864 by 486 area, multiplied in at 80% alpha and
 * scrolled sideways as the Bridge step count grows, then, while editing, two grid textures
 * inverted over the camera's view. Blend mode and colour are set back to NORMAL and WHITE after
 * each pass, so later renderers start from that state.
 */
package mini.bridge;

import bogus.core.BogusCore;

import mini.owg.OwgEntity2D;

import owg.util.editor2d.InstanceList;
import owg.util.euclidian.V2D;
import owg.util.opengl.BlendMode;
import owg.util.opengl.ColorF;
import owg.util.opengl.Tex;
import owg.util.opengl.TextureLib;

public class GridRenderer extends OwgEntity2D {

   private Bridge bridge;
   Tex texture2;
   public GridRenderer(InstanceList list, Bridge bridge) {
      super(list, new V2D(), 12, 0);
      this.bridge = bridge;
      this.texture = TextureLib.tex("bgrid");
      this.texture2 = TextureLib.tex("bgrid2");
   }

   @Override
   public void render() {
      BogusCore.egl.setBlendMode(BlendMode.MULTIPLY);
      BogusCore.egl.setColor(ColorF.WHITE.deriveAlpha(0.80f));
      BogusCore.egl.modelviewMatrix().push();
         BogusCore.egl.modelviewMatrix().scalef(864,486,1);
         BogusCore.egl.textureMatrix().push();
         // The texture x shifts by one full texture width every 9192 steps, e.g. step 4596 gives
         // 0.5; the 0.5 scale then shows half the texture's width across the quad.
         BogusCore.egl.textureMatrix().translatef(Bridge.instance().currentStep/9192f, 0, 0);
         BogusCore.egl.textureMatrix().scalef(0.5f, 1, 1);
         BogusCore.egl.enableTexture2D(TextureLib.tex("sky"),0);
         BogusCore.egl.nwSquare.render();
         BogusCore.egl.textureMatrix().pop();
      BogusCore.egl.modelviewMatrix().pop();
      BogusCore.egl.setColor(ColorF.WHITE);
      BogusCore.egl.setBlendMode(BlendMode.NORMAL);

      // The grid appears only while editing; testing and the win screen show the sky alone.
      if (bridge.bridgeEditor.action!= BridgeEditor.Action.TESTING &&
            bridge.bridgeEditor.action!= BridgeEditor.Action.WIN) {

         BogusCore.egl.setColor(0.33f, 0.33f, 0.33f, 1f);
         BogusCore.egl.setBlendMode(BlendMode.INVERT);

         BogusCore.egl.textureMatrix().push();
         BogusCore.egl.textureMatrix().translated(-bridge.camera.pos.x(), -bridge.camera.pos.y(), 0);
         // Scaling by camera size over texture size repeats the grid texture in proportion to the
         // camera's view.
         BogusCore.egl.textureMatrix().scaled(bridge.camera.size.x()/texture.width,
               bridge.camera.size.y()/texture.height, 1);
         BogusCore.egl.enableTexture2D(texture,0);
         BogusCore.egl.nwSquare.render(bridge.camera.pos, bridge.camera.size.x(), bridge.camera.size.y(), 1);
         // This scale stacks on the previous one, so bgrid2 repeats texture.width/32 times as
         // often as bgrid; a 256-pixel-wide bgrid gives 8 fine cells per coarse cell.
         BogusCore.egl.textureMatrix().scaled(texture.width/32.0, texture.height/32.0, 1);
         BogusCore.egl.enableTexture2D(texture2,0);
         BogusCore.egl.nwSquare.render(bridge.camera.pos, bridge.camera.size.x(), bridge.camera.size.y(), 1);
         BogusCore.egl.textureMatrix().pop();


         BogusCore.egl.setBlendMode(BlendMode.NORMAL);
         BogusCore.egl.setColor(ColorF.WHITE);
      }
   }
}
