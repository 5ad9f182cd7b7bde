/*
 * A toggle that flips its powered state when hit by a cone projectile and sends that state to
 * every linked powerable. It can keep its state between levels through string keys stored on the
 * minigame instance: one key marks that the switch has been seen, another records that it is on.
 * start has to run first, because it builds the powerable list from the links, sends the initial
 * state and registers the switch.
 */
package mini.bossmulti.placeable;

import audio.Audio;

import bogus.core.BogusCore;

import fenlanix.util.EventDispatcher;

import java.util.List;

import mini.bossmulti.ConeProjectile;
import mini.bossmulti.Multiboss;
import mini.bossmulti.PowerSource;
import mini.bossmulti.Powerable;
import mini.bossmulti.Target;
import mini.bossmulti.YZRenderable;
import mini.owg.OwgMinigame;

import owg.util.data.property.Property;
import owg.util.editor2d.EntityBase;
import owg.util.editor2d.InstanceList;
import owg.util.editor2d.entity.Placeable2D;
import owg.util.editor2d.entity.Scaleable2D;
import owg.util.editor2d.entity.Startable2D;
import owg.util.editor2d.linking.LinkConstraints;
import owg.util.editor2d.linking.LinkSet;
import owg.util.editor2d.linking.Output;
import owg.util.euclidian.V2D;
import owg.util.euclidian.V2F;

public class Switch extends EntityBase implements Placeable2D, Scaleable2D, Startable2D, Target, PowerSource, YZRenderable {

    @Output
    public final LinkSet<Switch, Powerable> powerables = new LinkSet<>(this, Powerable.class, LinkConstraints.noSelfReferences);
    public final Property<Boolean> rememberPoweredBetweenLevels = new Property<>(false);
    public final Property<Boolean> startPowered;
    public final Property<Boolean> toggleableFromOn = new Property<>(true);

    private V2D pos;

    public Switch(InstanceList list, V2D pos, boolean startPowered) {
        super(list, 100);
        this.pos = pos;
        // The listener copies later changes of startPowered into powered without dispatching, so
        // the sprite changes but the powerables do not.
        this.startPowered = new Property<>((p, o, n) -> powered = n, startPowered);
    }

    private float scale = 32f;

    /**
     * The hit box is offset from pos: x runs from scale/4 to 3*scale/4 and y from -scale/2 to
     * scale/8; for scale 32 at the origin that is x 8..24, y -16..4.
     */
    @Override
    public double getMinX() {
        return pos.p[0] + scale * (1f / 4f);
    }

    @Override
    public double getMaxX() {
        return pos.p[0] + scale * 0.75;
    }

    @Override
    public double getMinY() {
        return pos.p[1] - scale * (1f / 2f);
    }

    @Override
    public double getMaxY() {
        return pos.p[1] + scale * (1f / 8f);
    }

    private boolean powered = false;

    @Override
    public void coned(ConeProjectile cone) {
        // With toggleableFromOn false, a switch that is on stays on, but one that is off can still
        // be turned on.
        if (!powered || toggleableFromOn.get()) {
            // The assignment inside the call flips the field first, then sends the new value.
            dispatchPower(powered = !powered);

            Audio.play(powered ? "switch on" : "switch off", null, 1d, null, 1d);
        }

        // The freeze and the cone's destruction happen even when the toggle is refused, so a hit
        // always uses up the cone.
        Multiboss.freeze = 1;
        cone.destroy();
    }

    @Override
    public void setLocation(double x, double y, boolean tentative) {
        pos.set((float) x, (float) y);
    }

    @Override
    public double getX() {
        return pos.p[0];
    }

    @Override
    public double getY() {
        return pos.p[1];
    }

    @Override
    public String getDefaultName() {
        return "Switch";
    }

    /**
     * The name is part of the persistence keys; until setName runs it is null, and string
     * concatenation then puts "null" in the key.
     */
    private String name;

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String newName) {
        name = newName;
    }

    @Override
    public V2F getRenderPos() {
        return pos.asV2F();
    }

    @Override
    public void render2() {
        // Scales to the switch size and shifts half a unit right, which matches the outlet at x +
        // scale/2.
        BogusCore.egl.modelviewMatrix().scalef(scale, scale, 1f);
        BogusCore.egl.modelviewMatrix().translatef(0.5f, 0f, 0f);
        Multiboss m = Multiboss.instance(Multiboss.class);
        (powered ? m.switchOn : m.switchOff).render();
    }

    @Override
    public void setScale(float newXScale, float newYScale, boolean tentative) {
        // Only the x scale is kept, and both getters return it, so the switch stays uniformly
        // scaled.
        scale = newXScale;
    }

    @Override
    public float getXScale() {
        return scale;
    }

    @Override
    public float getYScale() {
        return scale;
    }

    private boolean initialized = false;

    List<Powerable> powerableList;

    @Override
    public void start() {
        // powerableList stays null until this runs, and getPowerables returns it.
        powerableList = PowerSource.makePowerableList(powerables);

        boolean start = startPowered.get();
        // The stored state has to be read before the first dispatch, because that dispatch
        // rewrites the powered key from startPowered.
        boolean computed = computeInitialPowered();

        powered = start;
        dispatchPower(start);

        // When the stored state differs, a second dispatch corrects it; for example start true and
        // stored false sends true as the initial dispatch, then false as a normal one.
        if (start != computed) {
            powered = computed;
            dispatchPower(computed);
        }

        register();
    }

    private void dispatchPower(boolean powered) {
        // initialized becomes true on the first call, so only that dispatch is marked as initial.
        boolean init = !initialized;
        if (init) initialized = true;

        // With persistence on, every dispatch rewrites the powered key, the start dispatches
        // included.
        if (rememberPoweredBetweenLevels.get()) {
            OwgMinigame m = Multiboss.instance();

            Object key = computePoweredKey();
            if (powered)
                m.addKey(key);
            else
                m.removeKey(key);
        }

        dispatchPower(powered, init);
    }

    /**
     * Returns the stored state when the seen key exists, where a missing powered key means off;
     * otherwise it records the seen key and falls back to startPowered.
     */
    private boolean computeInitialPowered() {
        boolean start = startPowered.get();

        if (!rememberPoweredBetweenLevels.get())
            return start;

        OwgMinigame m = Multiboss.instance();

        Object seenKey = computeSeenKey();
        if (m.hasKey(seenKey)) {
            return m.hasKey(computePoweredKey());
        }
        m.addKey(seenKey);

        return start;
    }

    private Object computeSeenKey() {
        // The keys combine the name with pos as a string, so moving or renaming a switch loses its
        // stored state, and two switches with the same name and position share keys.
        return "seen_" + name + pos;
    }

    private Object computePoweredKey() {
        return "powereed_" + name + pos;
    }

    @Override
    public void destroy() {
        super.destroy();
        // Pairs with the register call in start.
        unregister();
    }

    @Override
    public Iterable<Powerable> getPowerables() {
        return powerableList;
    }

    @Override
    public V2F getPowerOutletPos() {
        // The outlet is at the horizontal middle of the drawn sprite, level with pos.
        return new V2F((float) pos.x() + scale / 2f, (float) pos.y());
    }

    @Override
    public void beginStep() {
    }

    @Override
    public void step() {
    }

    @Override
    public void endStep() {
    }

    @Override
    public void render() {
        YZRenderable.super.render();
    }

    public final EventDispatcher<PowerSource, Event> events = new EventDispatcher<>(this);

    @Override
    public EventDispatcher<PowerSource, Event> getEventDispatcher() {
        return events;
    }
}
