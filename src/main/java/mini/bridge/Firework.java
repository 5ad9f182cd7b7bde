/*
 * A short-lived projectile launched upward with a random sideways drift; after a random delay it
 * spawns an enlarged, slowed, randomly tinted Explosion at its position and destroys itself. It
 * registers with the Bridge instance when built and unregisters in destroy, so it stays in that
 * registry only while it lives.
 */
package mini.bridge;

import audio.Audio;

import bogus.core.BogusCore;

import mini.owg.OwgEntity2D;

import owg.util.Calc;
import owg.util.editor2d.InstanceList;
import owg.util.editor2d.entity.Ephemeral;
import owg.util.euclidian.MatrixStack;
import owg.util.euclidian.V2D;
import owg.util.opengl.ColorF;

public class Firework extends OwgEntity2D implements Ephemeral {
   public Firework(InstanceList list, V2D pos) {
      super(list, pos, 11, 1);
      Bridge.instance().registerIndividual(this);
      Audio.play("fireworks", null, 0.75f, null,
            0.9+Math.random()*0.2);

      // Horizontal speed is uniform in (-4, 4]; vertical starts at -10 and step adds 0.11 to it
      // each step.
      speed.p[0] = 4-Math.random()*8;
      speed.p[1] = -10;
      // Fuse of 50 to 69 steps, handled by alarmTriggered.
      alarm[0] = (short)(50+Math.random()*20);
   }

   @Override
   public void step() {
      super.step();
      // Sideways jitter of up to 0.25 either way per step.
      speed.p[0] += 0.25 - 0.5*Math.random();
      speed.p[1] += 0.11;
   }

   @Override
   protected void alarmTriggered(int id) {
      if (id==0) {
         Explosion e = new Explosion(list, pos.clone());
         // ORing with 0x408080 keeps those bits set whatever the random value, so each channel is
         // at least as bright as in 0x408080.
         e.color = new ColorF(0x408080 | (int)(Math.random()*0xFFFFFF), false);
         e.imageSpeed /= 1.5;
         e.xScale *= 1.5f;
         e.yScale *= 1.5f;
         destroy();
      }
   }

   @Override
   public void render() {
      MatrixStack mv = BogusCore.egl.modelviewMatrix();
      BogusCore.egl.disableTexture();
      BogusCore.egl.setColor(new ColorF(0x40616A, false));
      mv.push();
      mv.translated(pos.x(), pos.y(), 0);
      //align with the direction of travel
        mv.rotated(Calc.dir(0,0, speed.x(), speed.y()), 0,0,-1);
        // Scaling after the rotation stretches the unit square to 8 by 3 along the rotated axes.
        mv.scaled(8,3,0);
      BogusCore.egl.unitSquare.render();
      mv.pop();
   }

    @Override
    public void destroy() {
        super.destroy();
        Bridge.instance().unregisterIndividual(this);
    }
}
