/*
 * Base entity that adds a disposal hook run on destroy and lazily created end-step listeners
 * polled after each step. It also offers factories for tickers and alarms bound to this entity, an
 * optional name, and static helpers that read a position through a Reference.
 */
package fenlanix.entity;

import fenlanix.entity.alarm.Alarm;
import fenlanix.entity.alarm.Restartable;
import fenlanix.entity.alarm.Ticker;

import java.util.LinkedList;
import java.util.List;
import java.util.Random;
import java.util.function.Consumer;

import owg.util.editor2d.EntityBase;
import owg.util.editor2d.InstanceList;
import owg.util.editor2d.entity.Placeable2D;
import owg.util.editor2d.referencing.Reference;
import owg.util.euclidian.V2D;

public abstract class FenlanixEntity extends EntityBase {
    protected static final Random random = new Random();

    public FenlanixEntity(InstanceList list, int depth) {
        super(list, depth);
    }

    public FenlanixEntity(InstanceList list) {
        super(list);
    }
    
    @Override
    public void destroy() {
        super.destroy();
        // dispose runs after the base destruction and always receives true from this path;
        // subclasses release resources by overriding it.
        this.dispose(true);
    }

    public void dispose(boolean isGLThread) {
    }

    /**
     * Stays null until the first listener is added, and clearEndStepListeners sets it back to
     * null.
     */
    private transient List<EndStepListener> endStepListeners = null;

    public void addEndStepListener(EndStepListener s) {
        if (endStepListeners == null)
            endStepListeners = new LinkedList<EndStepListener>();
        endStepListeners.add(s);
    }

    public void removeEndStepListener(EndStepListener listener) {
        if (endStepListeners == null)
            return;
        endStepListeners.remove(listener);
    }

    public void clearEndStepListeners() {
        if (endStepListeners == null)
            return;
        for (EndStepListener listener : endStepListeners)
            listener.stopListening(true);
        endStepListeners = null;
    }

    @Override
    public void endStep() {
        if (endStepListeners == null)
            return;
        // Iterates a copy so listeners can be removed during the loop. It rechecks for null
        // because a listener's onEndStep may clear the whole list.
        for (EndStepListener listener : new LinkedList<EndStepListener>(endStepListeners)) {
            if (endStepListeners == null)
                break;
            if (!listener.isListening()) {
                // A listener that is no longer listening gets stopListening(false) and is removed
                // instead of being run.
                listener.stopListening(false);
                endStepListeners.remove(listener);
            } else
                listener.onEndStep();
        }
    }

    protected Ticker ticker() {
        return new Ticker(this);
    }

    protected Alarm alarm(Runnable event) {
        // Adapts the Runnable by ignoring the Restartable the alarm passes.
        return new Alarm(this, alarm -> event.run());
    }

    protected Alarm alarm(Consumer<Restartable> event) {
        return new Alarm(this, event);
    }


    private String name = null;

    public String getDefaultName() {
        // getName does not use this; it returns null until setName is called.
        return getClass().getSimpleName();
    }

    public String getName() {
        return this.name;
    }

    public void setName(String newName) {
        this.name = newName;
    }
    
    public static V2D getV2D(Reference<? extends Placeable2D> placeableReference) {
        Placeable2D placeable = placeableReference.get();
        // Builds a new V2D on each call from the referenced object's current coordinates.
        return new V2D(placeable.getX(), placeable.getY());
    }

    public static double getX(Reference<? extends Placeable2D> placeableReference) {
        Placeable2D placeable = placeableReference.get();
        return placeable.getX();
    }

    public static double getY(Reference<? extends Placeable2D> placeableReference) {
        Placeable2D placeable = placeableReference.get();
        return placeable.getY();
    }
}
