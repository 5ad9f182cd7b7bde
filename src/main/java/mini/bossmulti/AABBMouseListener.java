/*
 * Routes mouse hover and click events to on-screen boxes. AABBMouser polls the mouse each step,
 * tracks the one listener under the cursor and calls its enter, leave, press and release hooks.
 * PlaceableButton adds editor properties and an enabled flag. ScriptableButton forwards each hook
 * to a linked Python function, with the button as its argument.
 */
package mini.bossmulti;

import bogus.userInput.Input;

import fenlanix.entity.FenlanixEntityPosD;
import fenlanix.entity.py.LinkedPythonInvoker;
import fenlanix.entity.py.PythonMethodSignature;

import java.util.function.Supplier;

import org.python.core.Py;
import org.python.core.PyObject;

import owg.util.data.property.Property;
import owg.util.editor2d.EntityBase;
import owg.util.editor2d.InstanceList;
import owg.util.editor2d.entity.Placeable2D;
import owg.util.euclidian.V2D;
import owg.util.opengl.GLFont;

public interface AABBMouseListener extends AABB2D {

    void onMouseEnter();

    void onMouseLeave();

    void onMousePress();

    void onMouseRelease();

    void setEnabled(boolean enabled);

    boolean isEnabled();

    public static abstract class PlaceableButton<T extends Supplier<GLFont>>
            extends FenlanixEntityPosD.FenlanixEntityVXD<V2D>
            implements AABBMouseListener, Placeable2D {
        public final Property<T> font;
        public final Property<String> text = new Property<String>("Button");
        public final Property<Integer> depth;
        public final Property<Boolean> startEnabled = new Property<Boolean>(true);
        private transient boolean enabled;

        protected PlaceableButton(final InstanceList list, final V2D pos, final int depth, final Class<T> type, final T font) {
            super(list, pos);
            // Changing depth through the property also calls setDepth, so the entity's draw depth
            // follows the property; the callback hands back the new value unchanged.
            this.depth = new Property<Integer>((p, o, n) -> {
                setDepth(n);
                return n;
            }, depth);
            this.font = new Property<T>(type, font);
            // enabled is read from startEnabled only once, here, so later edits to startEnabled do
            // not change the live flag.
            this.enabled = this.startEnabled.get();
        }
        @Override
        public void setEnabled(final boolean enabled) {
            this.enabled = enabled;
        }

        public boolean isEnabled() {
            return this.enabled;
        }

        public static abstract class ScriptableButton<T extends Supplier<GLFont>> extends PlaceableButton<T> implements LinkedPythonInvoker {

            protected ScriptableButton(final InstanceList list, final V2D pos, final int depth, final Class<T> type, final T font) {
                super(list, pos, depth, type, font);
            }

            /**
             * This field initializer runs after the superclass constructor, so pyThis is not yet
             * set while that constructor runs.
             */
            protected final transient PyObject pyThis = Py.java2py(this);

            // Index into REQUIRED: 0 enter, 1 leave, 2 press, 3 release
            private void onMouseEvent(final int requiredIndex) {
                call(REQUIRED[requiredIndex].function, pyThis);
            }

            @Override
            public void onMouseEnter() {
                onMouseEvent(0);
            }

            @Override
            public void onMouseLeave() {
                onMouseEvent(1);
            }

            @Override
            public void onMousePress() {
                onMouseEvent(2);
            }

            @Override
            public void onMouseRelease() {
                onMouseEvent(3);
            }

            /**
             * The order of the names fixes the indices that onMouseEvent uses; reordering them
             * would fire the wrong Python function.
             */
            protected static final PythonMethodSignature[] REQUIRED = PythonMethodSignature.makeDefArray(
                    "(button)",
                    "on_mouse_enter",
                    "on_mouse_leave",
                    "on_mouse_press",
                    "on_mouse_release");

            @Override
            public PythonMethodSignature[] getRequiredSignatures() {
                return REQUIRED;
            }
        }
    }

    public static class AABBMouser<T extends AABBMouseListener> extends EntityBase {

        private final InstanceList search;
        private final Class<T> type;
        public final double[] posPrev;
        public final double[] pos;
        public final double[] diff = {0.0, 0.0};

        /**
         * pos starts as a copy of posPrev, so the first step's diff is the mouse movement since
         * construction.
         */
        public AABBMouser(final Class<T> type, final InstanceList list) {
            super(list);
            this.type = type;
            this.search = list;
            this.posPrev = computePos();
            this.pos = new double[2];
            System.arraycopy(this.posPrev, 0, this.pos, 0, 2);
        }

        @Override
        public void beginStep() {

        }

        private boolean held = false;
        private T entered;

        protected double[] computePos() {
            return new double[]{Input.mouseX, Input.mouseY};
        }

        @Override
        public void step() {
            // The current position shifts to previous before the mouse is read. For example, pos
            // (7,5) followed by a mouse at (10,5) gives diff (3,0).
            System.arraycopy(this.pos, 0, this.posPrev, 0, 2);
            System.arraycopy(computePos(), 0, this.pos, 0, 2);
            this.diff[0] = pos[0] - posPrev[0];
            this.diff[1] = pos[1] - posPrev[1];

            // Uses the listener entered on the previous step, so press and release reach it only
            // if it is still enabled and under the cursor now.
            final boolean targetUnderMouse = entered != null && entered.contains(this.pos[0], this.pos[1]) && entered.isEnabled();

            // held is set on any new press, even over nothing, and cleared on any release. A
            // release can therefore reach a listener that never got the press.
            if (held) {
                if (!Input.checkButton(1)) {
                    if (targetUnderMouse) entered.onMouseRelease();
                    held = false;
                }
            } else if (Input.checkFrameButton(1)) {
                if (targetUnderMouse) entered.onMousePress();
                held = true;
            }

            // Topmost enabled listener under the cursor
            T found = null;
            // The first enabled match in the iteration order of search wins, and the loop stops
            // there.
            for (final EntityBase e : search) {
                if (!type.isInstance(e))
                    continue;
                final T p = type.cast(e);
                if (p.isEnabled() && p.contains(this.pos[0], this.pos[1])) {
                    found = p;
                    break;
                }
            }
            // Leave fires on the old listener before enter fires on the new one. A null on either
            // side skips that call, and an unchanged listener gets neither call.
            if (found != entered) {
                if (entered != null) {
                    entered.onMouseLeave();
                }
                entered = found;
                if (entered != null) {
                    entered.onMouseEnter();
                }
            }
        }

        @Override
        public void render() {

        }

        @Override
        public void endStep() {

        }

    }
}
