/*
 * Summoned enemy that arrives with a sound, two ripples and a shove to nearby boguses, then leaks
 * stench puffs on a timer. Cone hits knock it away and stun it briefly, after which it steers back
 * toward its start point each step. endStep zeroes its speed when its feet would meet a solid. It
 * also kills it when no powered floor is under its feet, dispatching DIED; a dead one spins and
 * falls. From construction until destroy it is registered as both a target and a weight of 1.
 */
package mini.bossmulti;

import audio.Audio;

import bogus.core.BogusCore;

import fenlanix.entity.EntityStatePosD;
import fenlanix.entity.FenlanixEntityPosD;
import fenlanix.entity.alarm.Restartable;
import fenlanix.util.AsdEnvelope;
import fenlanix.util.EventDispatcher;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Set;

import mini.bossmulti.placeable.Bogus;
import mini.bossmulti.placeable.Floor;
import mini.sleuth.game.entities.CellEntity;

import owg.util.editor2d.InstanceList;
import owg.util.editor2d.entity.Ephemeral;
import owg.util.editor2d.entity.Placeable2D;
import owg.util.euclidian.V2D;
import owg.util.euclidian.V2F;
import owg.util.opengl.ObjModel;

import world.Global;

public class Borgus extends FenlanixEntityPosD<V2D, Borgus.State> implements Weighable, YZRenderable, TargetMoving, Placeable2D, Ephemeral {
    public enum Event {
        CONED, DIED
    }

    static class State extends EntityStatePosD<V2D> {
        /**
         * Per-step counters are kept in the state so render2 can interpolate them with prev.
         */
        public float enter, death;

        public State(final V2D pos) {
            super(pos);
        }
    }

    private final ObjModel model = ObjModel.get(BogusCore.egl, Global.contentRelative("borgus.obj"), null, null);
    private final IdenticalVertices[] verts = Bogus.getIdenticalVertices(model);
    public final V2D start;

    public final EventDispatcher<Borgus, Event> events = new EventDispatcher<>(this);

    public boolean dead = false;
    private final AsdEnvelope enter = new AsdEnvelope(0, new AsdEnvelope.ElasticFunction(AsdEnvelope.UnitFunction.INV_EXPONENTIAL, 6, 0.5f), 0.3f, 1, 0.1f, 1, new AsdEnvelope.ElasticFunction(AsdEnvelope.UnitFunction.INV_EXPONENTIAL, 3, 0.2f), 0.8f);

    public Borgus(final InstanceList list, V2D pos) {
        super(list, new State(pos));
        // Kept as its own clone so the home point stays fixed while state.pos moves.
        this.start = pos.clone();
        this.speed = new V2D();
        register();

        Audio.play("miracle", null, 1.0, null, 1.0);
        new Ripple(list, pos.asV2F(), 0.1f);
        new Ripple(list, pos.asV2F(), 0.075f);

        // Push nearby boguses away from the spawn point
        for (final Bogus bogus : Multiboss.instance(Multiboss.class).boguses) {
            final V2D diff = bogus.getRenderPos().asV2D().sub(pos);
            final double len = diff.len();
            // The push falls off linearly to zero at 256 units. A bogus 56 units away gets
            // (256-56)*0.06125 = 12.25 added to its speed, along the direction away from pos.
            bogus.speed.add(diff.normalize().multiply(Math.max(0, 256 - len) * 0.06125));
        }
        // The first puff comes after 8 steps; stench then restarts itself every 6 to 13 steps.
        alarm(this::stench).start(8);
    }

    private void stench(final Restartable alarm) {
        // Puffs appear at x -18..17 and y -73..-64 relative to the current position.
        new Stench(list, state.pos.asV2F().add(-18 + random.nextInt(36), -64 - random.nextInt(10)), 1, 0.025f + random.nextFloat() * 0.025f);
        alarm.restart(6 + random.nextInt(8));
    }

    private byte stunned = 0;

    @Override
    public void coned(final ConeProjectile cone) {
        // Freeze, cone removal and CONED happen even for a dead Borgus; only the knockback is
        // skipped.
        Multiboss.freeze = 2;
        cone.destroy();
        this.events.dispatch(Event.CONED);
        if (this.dead) {
            return;
        }
        this.speed.add(cone.speed.asV2D(), 0.9);
        final V2D diff = this.state.pos.clone().sub(cone.pos.asV2D()).normalize();
        this.speed.add(diff, 2.5);
        // The stun lasts four steps if the knockback leaves it moving against the cone's
        // horizontal direction, otherwise two.
        stunned = (byte) (Math.signum(speed.x()) != Math.signum(cone.speed.x()) ? 4 : 2);
    }

    @Override
    public void render2() {
        BogusCore.egl.modelviewMatrix().rotatef(3.1415927f, 0, 0, 1);
        if (this.dead) {
            final float death = CellEntity.lerp(prev.death, state.death, Multiboss.interp);
            BogusCore.egl.modelviewMatrix().rotatef(death * 3.1415927f * 2, 0, 0, 1);
        }
        final float scale = 10f * enter.value(CellEntity.lerp(prev.enter, state.enter, Multiboss.interp));
        BogusCore.egl.modelviewMatrix().scalef(scale, scale, 1);
        model.render();
    }

    @Override
    public void step() {
        // Growth stops once enter reaches 5, after about 67 steps of 0.075.
        if (this.state.enter < 5) this.state.enter += 0.075f;
        if (this.dead) {
            this.state.death += 0.1f;
            // Falls until y reaches 600, drifting 2 units per step away from start.x. At death 1.0
            // the drop is 1.2 + 1.44 = 2.64.
            if (this.state.pos.y() < 600) {
                final double gravity = state.death * 1.2;
                this.state.pos.add(this.state.pos.x() > start.x() ? 2 : -2, gravity + Math.pow(gravity, 2));
            }
            return;
        }
        if (state.pos.equals(start)) {
            return;
        }
        if (stunned > 0) {
            stunned--;
            return;
        }
        // Head back to the start along a wavy path
        final V2D diff = start.clone().sub(state.pos);
        final double len = diff.len();
        // Adds a vertical bias of |sin(0.05x)| * 3 * len toward start's y, so the path bends more
        // at some x values than at others.
        diff.add(0, Math.abs(Math.sin(state.pos.x() * 0.05)) * (state.pos.y() < start.y() ? 1 : -1) * len * 3);
        // Target speed is capped at 16, and the acceleration is sqrt(len) clamped to 0.5..8. At
        // len 4 it aims for speed 4 with acceleration 2.
        this.speed.accelerateTowards(diff.normalize().multiply(Math.min(16, len)), Math.max(Math.min(Math.sqrt(len), 8), 0.5));
    }

    @Override
    public void endStep() {
        final Multiboss m = Multiboss.instance(Multiboss.class);
        // Feet are tested at the position plus this step's speed; any overlap with a solid zeroes
        // the speed.
        final AABB2D feet = new AABB2D.OffsetAABB2D(this.state.pos.clone().add(this.speed), this.feet);
        m.solids.consumeLeaves(feet, q -> {
            for (final AABB2D a : q.set())
                if (a.hasUnion(feet)) {
                    this.speed.set(0, 0);
                    break;
                }
        });
        if (this.dead) {
            return;
        }
        // A single-element array lets the lambda set the flag.
        final boolean[] isFloored = new boolean[1];
        m.floors.consumeLeaves(feet, q -> {
            for (final Floor f : q.set()) {
                if (f.powered && feet.hasUnion(f)) {
                    isFloored[0] = true;
                    break;
                }
            }
        });
        // Because dead returns early above, DIED is dispatched at most once.
        if (!isFloored[0]) {
            this.dead = true;
            this.events.dispatch(Event.DIED);
        }
        if (!speed.isZero()) {
            moved();
        } else if (!step) {
            setStep(true);
        } else if ((traveled += speed.len()) > 16) {
            setStep(!step);
        }
        super.endStep();
    }

    /**
     * Resets traveled, then either restores the model's vertices (true) or deforms them using
     * verts (false).
     */
    private void setStep(final boolean step) {
        traveled = 0;
        this.step = step;
        if (step) {
            Bogus.restore(model, model.getVertices());
        } else {
            Bogus.fuckulate2(model, model.getVertices(), verts, new float[]{0.2f, 0.2f, 0});
        }
    }

    private double traveled = 0;
    private boolean step = true;

    /**
     * Builds a new wrapper around the live state.pos on each call, so each getter sees the current
     * position.
     */
    private AABB2D offsetHitbox() {
        return new AABB2D.OffsetAABB2D(this.state.pos, this.hitbox);
    }

    private AABB2D offsetFeet() {
        return new AABB2D.OffsetAABB2D(this.state.pos, this.feet);
    }

    /**
     * The hitbox is 32 wide and spans y from -48 to 16 around pos. The feet are a 20 by 20 square
     * centred on pos and are used for solids, floors and weighing.
     */
    private final AABB2D hitbox = new AABB2D.RectangleBB(-16, -48, 16, 16);
    private final AABB2D feet = new AABB2D.RectangleBB(-10, -10, 10, 10);

    @Override
    public void destroy() {
        unregister();
        super.destroy();
    }

    @Override
    public AABB2D getWeighableBB() {
        return offsetFeet();
    }

    @Override
    public short getWeight() {
        return 1;
    }

    @Override
    public void unregister() {
        TargetMoving.super.unregister();
        Weighable.super.unregister();
    }

    /**
     * Joins both the TargetMoving and Weighable systems. The constructor calls this, and destroy
     * undoes it before super.destroy.
     */
    @Override
    public void register() {
        TargetMoving.super.register();
        Weighable.super.register();
    }

    private final ArrayList<Quadtree<Set<Target>>> owners = new ArrayList<>();

    @Override
    public ArrayList<Quadtree<Set<Target>>> getOwners() {
        return this.owners;
    }

    private final Rectangle leafBounds = new Rectangle(Borgus.INVALID);

    @Override
    public Rectangle getLeafBounds() {
        return this.leafBounds;
    }

    @Override
    public V2F getRenderPos() {
        final V2F lerp = CellEntity.lerp(prev.pos, state.pos, Multiboss.interp).asV2F();
        return lerp;
    }

    @Override
    public double getMinX() {
        return offsetHitbox().getMinX();
    }

    @Override
    public double getMaxX() {
        return offsetHitbox().getMaxX();
    }

    @Override
    public double getMinY() {
        return offsetHitbox().getMinY();
    }

    @Override
    public double getMaxY() {
        return offsetHitbox().getMaxY();
    }

    /**
     * Ignores lerped and delegates to YZRenderable's render.
     */
    @Override
    public void renderLerped(final State lerped) {
        YZRenderable.super.render();
    }
}
