/*
 * Keeps a list of short-lived explosion particles, advancing them each step and drawing each with
 * the burst model through the exp shader. Particles come from add and vanish when their lifetime
 * ends, or all at once when a DIED gameplay event arrives. The entity itself is permanent.
 */
package mini.bossmulti;

import bogus.core.BogusCore;

import fenlanix.Fenlanix;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

import mini.sleuth.game.entities.CellEntity;

import owg.util.editor2d.EntityBase;
import owg.util.editor2d.InstanceList;
import owg.util.opengl.ObjModel;
import owg.util.opengl.ShaderProgram;

import world.Global;

public class Burst extends EntityBase implements GameplayEvent.GameplayEventListener {

    private final ObjModel model = ObjModel.get(BogusCore.egl, Global.contentRelative("burst.obj"), null, null);
    private final ShaderProgram program;

    public Burst(final InstanceList list, final int depth) {
        super(list, depth);
        register();
        program = Fenlanix.loadProgram(Global.fileRelative("/res/shaders/exp.vert"), null);
    }

    @Override
    public void step() {
        // Removing through the iterator drops particles whose step reports them finished without
        // breaking the loop.
        for (final Iterator<Particle> it = particles.iterator(); it.hasNext(); ) {
            if (it.next().step()) {
                it.remove();
            }
        }
    }

    @Override
    public void render() {
        // Attributes are pushed and restored around the shader use. Each particle's transform sits
        // in its own matrix push/pop so the transforms do not accumulate.
        BogusCore.egl.pushAttribs(8L);
        BogusCore.egl.useProgram(program);
        for (final Particle p : particles) {
            BogusCore.egl.modelviewMatrix().push();
            p.enable();
            model.render();
            BogusCore.egl.modelviewMatrix().pop();
        }
        BogusCore.egl.popAttribs();
    }

    private List<Particle> particles = new LinkedList<>();

    public void add(final float x, final float y) {
        // The third value is the uniform scale that enable applies.
        particles.add(new Particle(new float[]{x, y, 16}));
    }

    public void clear() {
        particles.clear();
    }

    Random r = new Random();

    class Particle {
        final float[] t;
        byte life = 10;
        float lin, exp, linPrev, expPrev, linSpd, expSpd, zRot;

        Particle(final float[] t) {
            this.lin = 0.8f + r.nextFloat() * 0.4f;
            this.exp = 1f + r.nextFloat() * 1.4f;
            this.linSpd = 0.05f + r.nextFloat() * 0.3f;
            // expSpd lies in 0.995..1.195, so exp usually grows in the first phase and shrinks
            // afterwards.
            this.expSpd = 0.995f + r.nextFloat() * 0.2f;
            this.zRot = r.nextFloat() * 3.1415927f * 2;
            this.t = t;
        }

        boolean step() {
            // Previous values are saved before updating so enable can interpolate between them.
            linPrev = lin;
            expPrev = exp;
            lin += linSpd;
            // Grow for most of the lifetime, then shrink back
            if (life > 3) {
                exp *= expSpd;
            } else {
                exp /= expSpd;
            }
            // life counts down from 10 to 0, and the particle is removed on the step that sees 0,
            // so it lives 11 steps. exp is multiplied on the first 7 of them and divided on the
            // last 4.
            if (life-- <= 0) {
                return true;
            }
            return false;
        }

        void enable() {
            BogusCore.egl.modelviewMatrix().translatef(t[0], t[1], 0);
            BogusCore.egl.modelviewMatrix().rotatef(zRot, 0, 0, 1);
            BogusCore.egl.modelviewMatrix().scalef(t[2], t[2], 1);
            program.enableUniform1f("scale_linear", CellEntity.lerp(linPrev, lin, Multiboss.interp));
            program.enableUniform1f("scale_exp", CellEntity.lerp(expPrev, exp, Multiboss.interp));
        }
    }

    @Override
    public boolean isPermanent() {
        return true;
    }

    @Override
    public void beginStep() {

    }

    @Override
    public void endStep() {

    }

    @Override
    public void onGameplayEvent(final GameplayEvent e) {
        if (e == GameplayEvent.DIED) {
            clear();
        }
    }
}
