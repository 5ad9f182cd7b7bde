/*
 * An egg that falls and settles on terrain, then hatches into a worm and calls a MetalHorse to it.
 * When active, step applies gravity, friction and collision against the terrain, wraps x, and
 * destroys the egg when it drops 16 px past the lava line. Each step it is also collected if the
 * player's rider touches it. Alarm 0 steps the shell frame every 200 frames, and after the fourth
 * frame it hatches. Alarm 1 fires 30 frames later and spawns the MetalHorse. The egg registers
 * itself with the game on creation and unregisters on destroy.
 */
package mini.joust;

import audio.Audio;

import mini.owg.OwgEntity2D;

import owg.util.Calc;
import owg.util.editor2d.entity.Ephemeral;
import owg.util.euclidian.Compass;
import owg.util.euclidian.V2D;
import owg.util.euclidian.V2F;
import owg.util.opengl.TextureLib;

import world.graveyard.Graveyard;
import world.graveyard.Killable;

public class Egg extends OwgEntity2D implements Ephemeral {
    public static final BBox BBOX = new BBox(4, -12, 0);
    public final Joust joust;
    /**
     * Set false once speed reaches zero. From then on step skips all movement and the lava check,
     * but collection still runs.
     */
    public boolean active = true;
    public Egg(V2D pos, V2D startSpeed) {
        // The egg starts 6 px below the given position.
        super(pos.add(0, 6), 0, 2);
        joust = Joust.instance(Joust.class);
        speed.set(startSpeed);
        this.texture = TextureLib.tex("egg");
        imageSpeed = 0;
        if (Math.random() < .5) xScale = -1;
        orientation = Compass.SOUTH;
        alarm[0] = 200;
        joust.registerIndividual(this);
    }

    @Override
    protected void alarmTriggered(int index) {
        if (index == 0) {
            // The frame goes 0→1→2→3 at 200, 400 and 600 frames. The trigger at 800 frames finds
            // frame 3 and hatches.
            if (imageIndex < 3) {
                imageIndex++;
                alarm[0] = 200;
            } else {
                Audio.play("explode", null, 0.15, null, 1.475 + 0.05*Math.random());
                // Breaks the current shell frame into particles one layer above the egg, then
                // swaps to the animated worm texture.
                new Pixplosion(pos.clone(), V2D.ZERO, getDepth()-1,
                         this.texture, (int)imageIndex, xScale < 0, 
                         orientation, new V2F(2,2), new V2F(1,1));
                texture = TextureLib.tex("worm");
                imageSpeed = .0625f*1.333333333f;
                imageIndex = 0;
                alarm[1] = 30;
            }
        } else if (index == 1) {
            // The horse appears 16 px outside whichever side edge is nearer, 16 px above the egg.
            int niceX = (pos.x() < joust.width()/2 ? -16 : joust.width() + 16);
            int niceY = (int)(pos.y()-16);
            new MetalHorse(new V2D(niceX, niceY), this);
        }

    }//end alarmTriggered

    @Override
    public void step() {
        if (active) {
            int hsp = (int) Calc.signedCeil(speed.p[0]);
            int vsp = (int) Calc.signedCeil(speed.p[1]);
            // Gravity adds 0.1 each step while rising or while there is room one pixel below the
            // next vertical move.
            if (speed.p[1] < 0 || placeFree(0, vsp + 1))
                speed.p[1] += 0.1f;
            else {
                speed.p[0] = Calc.approachLin(speed.p[0], 0, 0.1);
                speed.p[1] = 0;
                // On landing, it snaps down by the largest step from vsp down to 1 that is free.
                // For example, vsp 3 blocked but 2 free moves it 2 px. vsp is then zeroed.
                while (vsp > 0) {
                    if (placeFree(0, vsp)) {
                        pos.p[1] += vsp;
                        vsp = 0;
                        break;
                    } else vsp --;
                }
            }
            // A blocked move stops horizontal speed. A hit while rising flips the vertical speed
            // downward at half strength.
            if (!placeFree(hsp, vsp))  {
                speed.p[0] = 0;
                if (vsp < 0) speed.p[1] = -(speed.p[1]*0.5);
            }
            if (speed.isZero()) active = false;
            pos.p[0] = Calc.cyclic(pos.p[0], joust.width());
            if (pos.p[1] >= joust.lava.pos.y() + 16) {
                if (joust.waves != null)
                    joust.waves.killed(this);
                Graveyard.incrementMassGrave(Killable.UBERWORM_RIDER);
                Audio.play("burner", null, 0.75, null, 0.975 + 0.05*Math.random());
                destroy();
            }
        }//end if active
        super.step();
        Player p = joust.getIndividual(Player.class);
        if (p != null && p.rider) {
            if (joust.collides(pos, BBOX, p.pos, Bird.BBOX)) {
                if (joust.waves != null)
                    joust.waves.killed(this);
                Graveyard.incrementMassGrave(Killable.UBERWORM_RIDER);
                Audio.play("egg", null, 0.75, null, 0.975 + 0.05*Math.random());
                // Collection counts as a kill for the wave and awards 75 points, shown 3 px above
                // the egg.
                new Pts(pos.clone().add(0, -3), 75);
                destroy();
            }
        }
    }

    public boolean placeFree(int xoff, int yoff) {
        int myX = (int) Math.round(pos.x()) + xoff;
        int myY = (int) Math.round(pos.y()) + yoff;
        return joust.ter.isFree(myX - BBOX.H, myY + BBOX.T, (BBOX.H*2), (BBOX.B - BBOX.T));
    }//end placeFree(xoff, yoff)

    @Override
    public void destroy() {
        joust.unregisterIndividual(this);
        super.destroy();
    }

    @Override
    public void render() {
        // Within 6 px of an edge, the egg is also drawn one playfield width away so it appears on
        // both sides.
        if (pos.x() < 6) {
            double tmp = pos.p[0];
            pos.p[0] += joust.width();
            super.render();
            pos.p[0] = tmp;
        } else if (pos.x() >= joust.width() - 6) {
            double tmp = pos.p[0];
            pos.p[0] -= joust.width();
            super.render();
            pos.p[0] = tmp;
        }
        super.render();
    }

}//end class Egg
