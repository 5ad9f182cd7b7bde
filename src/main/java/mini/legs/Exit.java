package mini.legs;

import fenlanix.deprecated.Entity;
import fenlanix.deprecated.Sound;

import owg.util.Calc;
import owg.util.data.property.Property;
import owg.util.euclidian.V2D;
import owg.util.opengl.ColorF;

import world.Global;

/**
 * Tag 5 door to the next level. Borgus calls collided() when both feet stand on it; if it is open
 * the transition to the level named by the level property starts, once.
 */
public class Exit extends Entity {

    private final Property<String> level = new Property<>("level");
    private final Property<Open> open = new Property<>((v, f, t) -> t, Open.class, Open.ALWAYS_OPEN);
    /**
     * Set on first use, so later collisions while both feet still stand on the exit start no
     * second transition.
     */
    private boolean used = false;

    public Exit(V2D pos) {
        super(pos);
        setDepth(4);
        setTag(Legs.NEXT_LEVEL);
        sprite = Legs.me.EXIT;
        mask = Legs.me.EXITMASK;
    }

    public void collided() {
        if (used || !open.get().isOpen())
            return;
        used = true;
        Sound.playPitched("exit", 0.01);
        // For example, level "ice" loads "levels/ice.dat" relative to the content directory.
        new Transition(Global.contentRelative("levels/" + level.get() + ".dat"));
    }

    @Override
    public void step() {
    }

    @Override
    public void render() {
        boolean isOpen = open.get().isOpen();
        // A closed exit is drawn gray and takes no collisions.
        sprite.render(0, x, y, xscale, yscale, 0, isOpen ? ColorF.WHITE : ColorF.GRAY);
        // An open exit has an arrow bobbing above it.
        if (isOpen && !used)
            Legs.me.EXITARROW.render(0, x, y - sprite.texture.height - 24 + Calc.fastSin(Legs.me.a / 9.55f) * 8, 1, 1, 0, ColorF.WHITE);
    }
}
