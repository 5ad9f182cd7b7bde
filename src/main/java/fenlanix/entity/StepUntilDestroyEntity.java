/*
 * Invisible, ephemeral entity that calls its supplier once per step and destroys itself the first
 * time the supplier returns true. This lets a task run step after step until it reports that it
 * has finished.
 */
package fenlanix.entity;

import java.util.function.Supplier;

import owg.util.editor2d.EntityBase;
import owg.util.editor2d.InstanceList;
import owg.util.editor2d.entity.Ephemeral;

public class StepUntilDestroyEntity extends EntityBase implements Ephemeral
{
    private final Supplier<Boolean> stepSupplier;

    public StepUntilDestroyEntity(InstanceList list, Supplier<Boolean> stepSupplier)
    {
        super(list);
        this.stepSupplier = stepSupplier;

        setVisible(false);
    }

    public void beginStep()
    {
    }

    public void step()
    {
        if (stepSupplier.get())
            destroy();
    }

    public void endStep()
    {
    }

    public void render()
    {
    }
}
