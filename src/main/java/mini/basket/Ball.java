/*
 * A player-launched ball with hand-rolled physics. endStep applies air friction, tracks rest,
 * applies gravity and resolves collisions against FixedPoint segments and the line y = 0, then
 * decays spin. Once the ball has stayed nearly still long enough, step lets the arrow keys aim and
 * charge a launch. Touching the registered Bogus destroys both and spawns a Medsplosion.
 */
package mini.basket;

import audio.Audio;

import bogus.userInput.Input;

import java.awt.event.KeyEvent;

import mini.bridge.FixedPoint;
import mini.owg.OwgEntity2D;

import owg.util.Calc;
import owg.util.editor2d.entity.Ephemeral;
import owg.util.euclidian.V2D;
import owg.util.opengl.Tex;
import owg.util.opengl.TextureLib;

public class Ball extends OwgEntity2D implements Ephemeral {

    /**
     * Still frames needed before control unlocks. Above this value ctrl counts launch charge
     * instead.
     */
    static final int CTRL_THRESHOLD = 10;

    double radius = 15;
    double weight = 1;

    /**
     * Strongest inward normal speed among this frame's contacts. endStep resets it to the lowest
     * double so the first contact always wins.
     */
    double nForce = -Double.MAX_VALUE;
    /**
     * The six most recent positions, newest first, used to detect that the ball has settled.
     */
    V2D[] lastPos;
    V2D refSpeed = V2D.ZERO.clone();
    V2D normal = V2D.NEG_Y.clone();

    double bounciness = 0.75;
    double debounciness = 0.25;

    double friction = 0.2;
    double airFriction = 0.02;
    double gravity = 0.15;

    double despinniness = 0.001;
    double spin = 0;

    boolean gnd = false;

    /**
     * Below CTRL_THRESHOLD it counts consecutive still frames. From CTRL_THRESHOLD up to four
     * times it, it counts charge while Up is held.
     */
    int ctrl = 0;
    double launchAngle = (float) (Math.PI / 4.0);

    public Ball(V2D pos) {
        super(pos);

        lastPos = new V2D[]{
                pos.clone(),
                pos.clone(),
                pos.clone(),
                pos.clone(),
                pos.clone(),
                pos.clone()
        };

        xScale = 0.5f;
        yScale = xScale;

        texture = TextureLib.tex("ball");

        Audio.loop("ballsound", null, 0, null, 1);
    }

    @Override
    public void destroy() {
        super.destroy();
        Audio.stop("ballsound");
    }

    @Override
    public void step() {
        super.step();

        // The last argument is the square root of speed over 6, so speed 6 gives 1 and speed 24
        // gives 2.
        Audio.update("ballsound", null, 1, null, Math.pow(speed.len() / 6, 0.5));

        // control stuff
        if (ctrl >= CTRL_THRESHOLD) {
            if (Input.checkKey(KeyEvent.VK_LEFT))
                launchAngle = (launchAngle + (float) (Math.PI / 90)) % (float) (2 * Math.PI);
            if (Input.checkKey(KeyEvent.VK_RIGHT))
                launchAngle = (launchAngle - (float) (Math.PI / 90)) % (float) (2 * Math.PI);

            if (Input.checkKey(KeyEvent.VK_UP)) {
                // Charge caps at 4 × 10 = 40.
                ctrl = ctrl < CTRL_THRESHOLD * 4 ? ctrl + 1 : ctrl;
            } else if (ctrl > CTRL_THRESHOLD) {
                speed.set((ctrl - CTRL_THRESHOLD) / 2.0, 0).rotate(launchAngle);
                ctrl = 0;
            }

            if (Input.checkFrameKey(KeyEvent.VK_DOWN)) {
                Audio.play("turn", null, 0.33, null, 0.9 + Math.random() * 0.2);
                // Adds π, which points the arrow the opposite way.
                launchAngle = (launchAngle + (float) Math.PI) % (float) (2 * Math.PI);
            }
        }

        // ball reached Bogus
        Bogus bog = Basket.instance().getIndividual(Bogus.class);
        // Circle overlap test using both radii.
        if (bog != null && bog.pos.distance(pos) < radius + bog.radius) {
            bog.destroy();
            destroy();

            new Medsplosion(bog.pos.clone());
        }
    }

    @Override
    public void endStep() {
        speed.accelerate(-airFriction);

        // Stillness is counted only while control is locked, so charge values are never
        // overwritten. The check runs before lastPos shifts, so it compares against earlier
        // frames: any of the six within 0.1 counts as still.
        if (ctrl < CTRL_THRESHOLD) {
            double minDist = Double.MAX_VALUE;
            for (int i = 0; i < lastPos.length; i++)
                minDist = Math.min(minDist, lastPos[i].distance(pos));
            if (minDist < 0.1)
                ctrl += 1;
            else
                ctrl = 0;
        }

        for (int i = lastPos.length - 1; i > 0; i--)
            lastPos[i].set(lastPos[i - 1]);
        lastPos[0].set(pos);

        speed.add(0, gravity);

        nForce = -Double.MAX_VALUE;
        gnd = false;

        // The first pass uses segment interiors only and looks ahead by speed. Then the y = 0 line
        // is tested. The second pass includes segment endpoints without look-ahead, so corners are
        // caught after faces.
        gnd |= testTerrainCollisions(false);

        if (pos.y() < radius)
            collisionPt(new V2D(pos.x(), 0), false);

        gnd |= testTerrainCollisions(true);

        super.endStep();

        // Spin moves toward zero by despinniness per frame and is clamped so it never changes
        // sign.
        if (spin > 0)
            spin = Math.max(spin - despinniness, 0);
        else if (spin < 0)
            spin = Math.min(spin + despinniness, 0);
        angle += spin;
    }

    /**
     * Each FixedPoint with a next point forms a segment. A bounding box grown by radius rejects
     * distant segments cheaply. The ball's offset is projected onto the segment and clamped to [0,
     * length]. A nonzero clampFlag means the nearest point is an endpoint, which is only used when
     * verts is true.
     */
    protected boolean testTerrainCollisions(boolean verts) {
        boolean hit = false;
        for (FixedPoint first : Basket.instance().getAllIndividuals(FixedPoint.class)) {
            FixedPoint second = first.getNext();

            if (second == null ||
                pos.p[0] < Math.min(first.pos.p[0], second.pos.p[0]) - radius ||
                pos.p[0] > Math.max(first.pos.p[0], second.pos.p[0]) + radius ||
                pos.p[1] < Math.min(first.pos.p[1], second.pos.p[1]) - radius ||
                pos.p[1] > Math.max(first.pos.p[1], second.pos.p[1]) + radius)
                continue;

            V2D offset = pos.clone().sub(first.pos);
            byte[] clampFlag = new byte[1];
            double along = Calc.limit(offset.dot(first.getDir()), 0, first.getLength(), clampFlag, (byte) 0);
            if (clampFlag[0] == 0 || verts) {
                V2D pt = first.pos.clone().add(first.getDir(), along);
                if (collisionPt(pt, !verts))
                    hit = true;
            }
        }
        return hit;
    }

    /**
     * d is the unit normal from the contact point to the ball, and pSpeed is the speed along it
     * (negative means approaching). With testWithSpeed, reach grows by the approach speed: radius
     * 15 and pSpeed −4 collide at distance 19. The call returns true on any contact, even while
     * separating.
     */
    private boolean collisionPt(V2D pt, boolean testWithSpeed) {
        V2D d = pos.clone().sub(pt);
        double dist = d.len();
        if (dist > 0) {
            d.multiply(1.0 / dist);
            double pSpeed = speed.dot(d);
            if (dist <= radius + (testWithSpeed ? -pSpeed : 0)) {
                if (pSpeed < 0) {
                    // Removes the inward normal component. Spin then averages toward the
                    // tangential rolling rate, and friction pulls tangential speed toward spin ×
                    // radius, scaled by impact speed.
                    speed.add(d, -pSpeed);

                    V2D tanSpeed = d.clone().perpendicular();
                    spin = (spin + (2 * speed.dot(tanSpeed) / radius)) / 3.0;
                    V2D fTarget = tanSpeed.clone().multiply(spin * radius);
                    speed.accelerateTowards(fTarget, -pSpeed * friction);

                    // Bounce: pSpeed −4 gives 4 × 0.75 − 0.25 = 2.75. Impacts slower than 1/3 give
                    // 0, so resting contacts do not jitter.
                    double bLaunch = Math.max(0, -pSpeed * bounciness - debounciness);
                    Audio.play("boink2", null, bLaunch / 3.0, null, 0.95 + Math.random() * 0.1);
                    speed.add(d, bLaunch);
                }
                // Pushes the ball out to exactly radius from the contact point along the normal.
                pos.set(pt).add(d, radius);
                if (-pSpeed > nForce) {
                    refSpeed.set(V2D.ZERO);
                    normal.set(d);
                    nForce = -pSpeed;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public void render() {
        super.render();

        if (ctrl >= CTRL_THRESHOLD) {
            Tex arrow = TextureLib.tex("arrow");
            // The arrow's offset grows with ctrl, so it moves outward while charging.
            drawTexture(arrow, 0, pos, -8 - ctrl, -8 - ctrl, 32, 32, launchAngle + (float) (Math.PI / 4));
        }
    }

}
