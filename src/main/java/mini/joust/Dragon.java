/*
 * A dragon that flies in from one side, stops, then fires itself at the player as a fireball. Its
 * stages are driven by alarms. Alarm 4 makes it solid and wrapping, alarm 2 stops it, alarm 3
 * launches it, and alarm 5 detonates it. Alarms 0 and 1 alternate the laugh frame and sound until
 * the dragon stops. step wraps its x position, kills the player's rider on contact and explodes
 * the dragon when a solid dragon overlaps terrain. explode carves a hole in the terrain and spawns
 * an Explosion.
 */
package mini.joust;

import audio.Audio;

import mini.owg.OwgEntity2D;

import owg.util.Calc;
import owg.util.editor2d.entity.Ephemeral;
import owg.util.euclidian.Compass;
import owg.util.euclidian.V2D;
import owg.util.opengl.TextureLib;

import world.graveyard.Graveyard;
import world.graveyard.Killable;

public class Dragon extends OwgEntity2D implements Ephemeral {
    public static final BBox BBOX = new BBox(28, -12, 12);
    public final Joust joust;
    /**
     * +1 when spawned left of centre, -1 otherwise. This is the flight direction, and it also
     * decides which side is probed for free space.
     */
    private byte dirBias;
    private byte mode = 0; //0 intangible, 1 enraged, 2 preparing, 3 fireball
    public Dragon(V2D pos) {
        super(pos, -8);
        joust = Joust.instance(Joust.class);
        dirBias = (byte)(pos.x() < joust.width()/2 ? 1 : -1);
        texture = TextureLib.tex("borgus");
        texture.origin.x = 4;
        texture.origin.y = 4;
        orientation = Compass.CENTER;
        imageSpeed = 0; //change manually
        imageIndex = 0;
        // Raises the spawn point one pixel at a time until the box 32 px ahead is clear. It gives
        // up below y = 17 and logs an error.
        while (!placeFree(dirBias * 32, 0)) {
            pos.p[1] -= 1;
            if (pos.y() < 17) {
                System.err.println("ERROR: No place free for "+this+" at "+pos);
                break;
            }
        }
        speed.p[0] = dirBias*1;
        alarm[0] = 60;
        // At one pixel per frame this is the distance to travel. For example, a width of 320 stops
        // the dragon 192 frames later.
        alarm[2] = (short)((joust.width()/2+32)/Math.abs(speed.p[0]));
        // After 64 px of travel the dragon turns solid (mode 1). From then on, terrain overlap in
        // step makes it explode.
        alarm[4] = (short)(64/Math.abs(speed.p[0]));
    }//end constructor

    @Override
    protected void alarmTriggered(int index) {
        if (index == 0) {
            // The laugh runs only before the dragon stops. In modes 2 and 3 the alarm chain ends
            // here.
            if (mode < 2) {
                imageIndex = 1f;
                if (Math.random() < .5) {
                    Audio.play("dragon1", null, 0.75, null, 0.975 + 0.05*Math.random());
                    alarm[1] = 6;
                } else {
                    Audio.play("dragon2", null, 0.25, null, 0.975 + 0.05*Math.random());
                    alarm[1] = 12;
                }
            }
        }//0: evil laugh
        else if (index == 1) {
            if (imageIndex == 1f) imageIndex = 0;
            // Picks the next laugh 1 to 29 frames later, so alarms 0 and 1 keep alternating while
            // mode stays below 2.
            if (mode < 2) alarm[0] = (short)(1+(Math.random()*29.));
        }//1: return to start flapping
        else if (index == 2) {
            speed.p[0] = 0;
            mode = 2;
            alarm[3] = 120;
        }//2: centered
        else if (index == 3) {
            mode = 3;
            Audio.play("dragon3", null, 0.33, null, 0.975 + 0.05*Math.random());
            imageIndex = 2f;
            Player p = joust.getIndividual(Player.class);
            // It aims at the player only if a rider is present and not spawning. Otherwise it
            // picks a random direction. Either way the speed is then scaled to 2.
            if (p != null && p.spawning == 0 && p.rider) {
                speed.set(p.pos).sub(pos).normalize();
            } else {
                speed.set(V2D.fastRandom());
            }
            speed.multiply(2);
            // A fireball that hits nothing still explodes after 300 frames.
            alarm[5] = 300;
        }//3: fireball it
        else if (index == 4) {
            mode = 1;
        }//4: become solid and wrap around
        else if (index == 5) {
            explode();
        }//5: boom

    }//end alarmTriggered()

    @Override
    public void step() {
        super.step();
        if (!isDestroyed()) {
            if (mode > 0)
                pos.p[0] = Calc.cyclic(pos.p[0], joust.width());
            Player p = joust.getIndividual(Player.class);
            // Contact kills the rider only when the player has no invulnerability and is not
            // spawning.
            if (p != null && p.invulnerability == 0 && p.spawning == 0
                    && p.rider && joust.collides(pos, BBOX, p.pos, Bird.BBOX)) {
                p.killRider();
            }
            if (mode > 0 && !placeFree(0, 0)) {
                explode();
            }
        }
    }

    private void explode() {
        Audio.play("destroy", null, 0.75, null, 0.975 + 0.05*Math.random());
        // Clears a 48-px circle in the terrain, centred 8 px above the dragon. update() is then
        // called on the terrain after the change.
        joust.ter.fillCircle((byte)0, (int) Math.round(pos.x()), (int) Math.round(pos.y() - 8), 48);
        joust.ter.update();
        new Explosion(pos.clone(), 48f);
        destroy();
        Graveyard.incrementMassGrave(Killable.BORGUS);
    }

    public boolean placeFree(int xoff, int yoff) {
        int myX = (int) Math.round(pos.x()) + xoff;
        int myY = (int) Math.round(pos.y()) + yoff;
        // Anything above the top edge counts as blocked.
        if (myY < 0) return false;
        // Tests the box from x - H to x + H and from y + T to y + B, offset by (xoff, yoff).
        return joust.ter.isFree(myX - BBOX.H, myY + BBOX.T, (BBOX.H*2), (BBOX.B - BBOX.T));
    }//end placeFree(xoff, yoff)

    @Override
    public void render() {
        // Once wrapping, within 32 px of an edge it is drawn a second time one playfield width
        // away. The real position is restored straight after.
        if (mode > 0) {
            if (pos.x() < 32) {
                double tmp = pos.p[0];
                pos.p[0] += joust.width();
                super.render();
                pos.p[0] = tmp;
            } else if (pos.x() >= joust.width() - 32) {
                double tmp = pos.p[0];
                pos.p[0] -= joust.width();
                super.render();
                pos.p[0] = tmp;
            }
        }
        super.render();
    }

}//end class Dragon
