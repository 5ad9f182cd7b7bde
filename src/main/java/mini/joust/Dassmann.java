/*
 * Drives a monster that rises at a random spot near one side, stretches its arm upward, blasts the
 * terrain there, and holds the player or an enemy bird until it breaks free or loses its rider.
 * Its cycle runs on alarms: 0 appears, 1 starts the stretch, 2 releases, and 3 hides and schedules
 * the next appearance. `step` eases the head and arm and pins the grabbed bird, and `render` draws
 * the raised head and the arm.
 */
package mini.joust;

import audio.Audio;

import bogus.core.BogusCore;

import mini.owg.OwgEntity2D;

import owg.util.editor2d.entity.Ephemeral;
import owg.util.euclidian.Compass;
import owg.util.euclidian.V2D;
import owg.util.opengl.Tex;
import owg.util.opengl.TextureLib;

public class Dassmann extends OwgEntity2D implements Ephemeral
  {
  public static final BBox BBOX_GRABBER = new BBox(6, -12, 12);

  public final Joust joust = Joust.instance(Joust.class);

  private Tex arm;
  private int armImage;
  private double headRise;
  private double armRise;

  boolean active;
  boolean stretch;
  Bird grab;

  public Dassmann(V2D pos)
    {
    super(pos, -8);
    this.texture = TextureLib.tex("monsterHead");
    texture.setRepeating(BogusCore.egl, false, false);
    this.arm = TextureLib.tex("monsterArm");
    arm.setRepeating(BogusCore.egl, false, false);
    arm.origin.y = 8;
    armImage = 0;
    this.orientation = Compass.NORTHWEST;
    headRise = 0;
    armRise = -8;

    this.active = false;
    this.stretch = false;
    this.grab = null;
    // The first appearance comes after a random delay between 200 and just under 400.
    alarm[0] = (short)(200 + Math.random() * 200);
    }

  @SuppressWarnings("synthetic-access")
  @Override
  protected void alarmTriggered(int index)
    {
    if (index == 0)
      {
      active = true;
      // Spawns 8 to 136 pixels from the left edge, or is mirrored to the same distance from the
      // right edge half the time and faces the other way.
      pos.p[0] = 8 + Math.random() * 128;
      xScale = 1;
      if (Math.random() < 0.5)
        {
        pos.p[0] = joust.width() - pos.p[0];
        xScale = -1;
        }
      alarm[1] = 600;
      headRise = 0;
      }
    else if (index == 1)
      {
      Audio.play("monster", null, 0.5, null, 1);
      stretch = true;
      alarm[2] = 600;
      armRise = -8;
      armImage = 0;
      }
    else if (index == 2)
      release();
    else if (index == 3)
      {
      active = false;
      alarm[0] = (short)(450 + Math.random() * 450);
      }
    }

  private void release()
    {
    armImage = 0;
    alarm[2] = 0;
    Audio.play("ow", null, 0.5, null, 1);
    stretch = false;
    grab = null;
    alarm[3] = 120;
    }

  @SuppressWarnings("synthetic-access")
  @Override
  public void step()
    {
    if (active)
      {
      if (headRise < 28)
        headRise += 0.1;
      }
    else if (headRise > 0)
      headRise -= 0.1;

    if (stretch)
      {
      if (armRise < 64)
        {
        // The arm crosses 16 once per stretch while rising by 0.2. At that moment a 28 by 48
        // rectangle of terrain is filled, and an explosion follows only when `fillRect` returns
        // true. After the crossing the arm shoots up by 3 per tick to 64.
        if ((armRise < 16) && ((armRise + 0.5) >= 16))
          {
          Audio.play("-kopi av ow", null, 0.5, null, 1);
          Audio.stop("monster");
          if (joust.ter.fillRect((byte) 0, (int) pos.x() - 14, (int) pos.y() - 32, 28, 48))
            {
            new Explosion(pos.clone().add(0, -24), 32);
            Audio.play("destroy", null, 0.75, null, 0.975 + (0.05 * Math.random()));
            joust.ter.update();
            }
          }
        if (armRise > 16)
          armRise += 3;
        else
          armRise += 0.2;
        }
      if (grab == null)
        {
        if (armRise > 16)
          {
          // The player is tried first and enemies only if it is missed, so the player wins when
          // both overlap.
          Player p = joust.getIndividual(Player.class);
          if (p != null)
            testGrab(p);
          if (grab == null)
            {
            for (MetalHorse e : joust.getAllIndividuals(MetalHorse.class))
              {
              testGrab(e);
              if (grab != null)
                break;
              }
            }
          }
        }
      else if ((grab.isDestroyed()) || (!grab.rider))
        release();
      else
        {
        // Pins the bird to the arm tip and damps its speed. Each tick the bird is flapping takes 2
        // more off the release timer, so struggling shortens the hold.
        grab.pos.set(pos).add(0, -armRise);
        grab.speed.accelerate(-0.25);
        if (grab.flapTimer > 0)
          {
          if (alarm[2] > 2)
            {
            alarm[2] -= 2;
            armImage = 0;
            }
          }
        else
          armImage = 1;
        }
      }
    else if (armRise > -8)
      armRise -= 0.8;
    // An idle raised arm twitches between frames with a 1 in 30 chance per tick.
    if ((armRise > 0) && (grab == null) && (Math.random() < 1f / 30))
      armImage = 1 - armImage;
    super.step();
    }

  private void testGrab(Bird e)
    {
    // Only fully spawned birds with a rider can be grabbed.
    if ((e.spawning == 0) && e.rider && joust.collides(e.pos, Bird.BBOX, pos.clone().add(0, -armRise), BBOX_GRABBER))
      {
      Audio.play("take", null, 0.5, null, 0.975 + (0.05 * Math.random()));
      grab = e;
      armImage = 1;
      }
    }

  @Override
  public void render()
    {
    // The head is drawn raised by shifting the position, which is then restored so the grab point
    // and arm stay at the base.
    double tmpY = pos.p[1];
    pos.p[1] -= headRise;
    super.render();
    pos.y(tmpY);

    drawTexture(arm, armImage, pos.clone().add(0, -armRise), Compass.NORTH, 1, 1, angle);
    }
  }
