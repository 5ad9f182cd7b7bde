/*
 * Power pellet that registers itself as Pacman's single tracked pellet. Each step it checks
 * BogusMan's distance. On pickup it hides, starts alarm 0 at 450 steps, adds the Pellet key and
 * turns every ghost blue. alarmTriggered undoes all of this and turns the ghosts yellow. Drawing
 * is delegated to skin, chosen once: spinning 3D models in HD mode, or an animated sprite plus an
 * additive glow in 2D.
 */
package mini.pacman;

import audio.Audio;

import bogus.core.BogusCore;

import com.jogamp.opengl.GL3;

import mini.owg.OwgEntity2D;

import owg.util.editor2d.EntityBase;
import owg.util.editor2d.entity.Placeable2D;
import owg.util.euclidian.Compass;
import owg.util.euclidian.MatrixStack;
import owg.util.euclidian.V2D;
import owg.util.opengl.BlendMode;
import owg.util.opengl.ColorF;
import owg.util.opengl.GLRenderable;
import owg.util.opengl.ImmediateModeWrapper;
import owg.util.opengl.ObjModel;
import owg.util.opengl.TextureLib;

import world.Global;

public class Pellet extends OwgEntity2D implements Placeable2D {
  public Runnable skin;
  public final Pacman pacman;
  public boolean isCollected = false;

  public Pellet(V2D pos) {
    super(pos, 10, 1);
    this.pacman = Pacman.instance(Pacman.class);
    // Registration lets Pacman.getIndividual(Pellet.class) find this pellet for the HUD countdown
    // and lighting. destroy and revive keep the registration matched to liveness.
    pacman.registerIndividual(this);

    this.texture = TextureLib.tex("pellet");
    this.imageSpeed = 1;
    // Starts on a random animation frame.
    this.imageIndex = (int) (Math.random() * texture.length);
    this.orientation = Compass.NORTHWEST;
    xScale = 2;
    yScale = 2;

    if (pacman.threeDee) {
      skin = new Runnable() {
        ObjModel core =
            ObjModel.get(BogusCore.egl,
                Global.contentRelative("3d/powerpelletCore.obj"), null, null);
        ObjModel orbiter =
            ObjModel.get(BogusCore.egl,
                Global.contentRelative("3d/powerpelletOrbiter.obj"), null, null);

        @Override
        public void run() {
          // The core is drawn unrotated at scale 48. The first orbiter turns about Y once per 60
          // counts of sixtystage and about Z backwards once per 6. The second is tilted 60 degrees
          // about X and turns forward about Z once per 6, offset by 45 degrees.
          Pacman.renderModelInCell(null, core, 1, 48, 0, pos);
          Pacman.renderModelInCell(null, orbiter, 1, 48, 0, pos,
              Rotation.y((float) Math.PI * pacman.sixtystage / 30f),
              Rotation.z((float) Math.PI * -pacman.sixtystage / 3f));
          Pacman.renderModelInCell(null, orbiter, 1, 48, 0, pos, Rotation.x((float) Math.PI
              / 3),
              Rotation.z((float) Math.PI / 4 + (float) Math.PI * pacman.sixtystage / 3f));
        }
      };
    } else {

      skin = new Runnable() {
        public GLRenderable light;

        {
          ImmediateModeWrapper<GL3> im =
              BogusCore.egl.immediateMode();
          // Built once: a yellow centre vertex and 33 black rim vertices on the unit circle. i=32
          // repeats angle 0 to close the fan. Under additive blending the black rim adds nothing,
          // so the glow fades outward.
          this.light = im.glBegin(true, GL3.GL_TRIANGLE_FAN, 2, false, 3, 0);
          im.glColor3f(0.75f, 0.75f, 0);
          im.glVertex2d(0, 0);
          im.glColor3f(0, 0, 0);

          int a = 32;
          for (int i = 0; i <= a; i++) {
            double angle = 2 * Math.PI * (float) i / a;
            im.glVertex2d(Math.cos(angle), -Math.sin(angle));
          }
          im.glEnd();
        }

        @Override
        public void run() {
          BogusCore.egl.setColor(ColorF.WHITE);
          drawTexture(texture, imageIndex, pos, orientation, xScale, yScale, angle);

          BogusCore.egl.disableTexture();
          BogusCore.egl.setBlendMode(BlendMode.ADD);

          MatrixStack m = BogusCore.egl.modelviewMatrix();
          // Glow radius swings from 28 to 36 pixels, one cycle per 60 counts of sixtystage.
          double s = 32 + 4 * Math.sin(Math.PI * pacman.sixtystage / 30);
          m.push();
          m.translated(pos.x() + getWidth() / 2.0, pos.y() + getHeight() / 2.0, 0);
          m.scaled(s, s, 1);
          light.render();
          m.pop();

          // Restores normal blending so later entities are not drawn additively.
          BogusCore.egl.setBlendMode(BlendMode.NORMAL);
        }
      };
    }
  }

  @Override
  public void destroy() {
    super.destroy();
    pacman.unregisterIndividual(this);
  }

  @Override
  public void revive() {
    super.revive();
    pacman.registerIndividual(this);
  }

  @Override
  protected void alarmTriggered(int index) {
    switch (index) {
      case 0:
        // Alarm 0 ends the powered state: the pellet shows again and can be collected again.
        Audio.play("ghost", null, 0.75, null, 1);
        this.isCollected = false;
        this.setVisible(true);
        pacman.removeKey(Pellet.class);
        for (EntityBase e : pacman.getList().toArray()) {
          if (e instanceof Ghost)
            ((Ghost) e).yellow();
        }
        break;
    }
  }

  @Override
  public void step() {
    super.step();

    BogusMan bogusMan = pacman.getIndividual(BogusMan.class);
    // Pickup needs BogusMan within 16 px (half a cell) and an uncollected pellet, so touching it
    // again cannot restart a running timer.
    if (bogusMan != null && !isCollected && bogusMan.pos.distance(pos) < 16) {
      Audio.play("success2", null, 0.75, null, 1);
      isCollected = true;
      setVisible(false);
      // 30 * 15 = 450 steps of powered time.
      alarm[0] = 30 * 15;
      pacman.addKey(Pellet.class);
      for (EntityBase e : pacman.getList().toArray()) {
        if (e instanceof Ghost)
          ((Ghost) e).blue();
      }
    }

    // Runs after the pickup check in the same step, so the pickup step also ticks (450 % 30 == 0).
    // After that it ticks at each multiple of 30 while the alarm is positive, with pitch between
    // 0.9 and 1.1.
    if (alarm[0] > 0 && alarm[0] % 30 == 0) {
      Audio.play("tick", null, 1, null, 0.9 + Math.random() * 0.2);
    }
  }

  @Override
  public void render() {
    skin.run();
  }
}
