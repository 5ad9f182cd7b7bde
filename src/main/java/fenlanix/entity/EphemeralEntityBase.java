/*
 * Combines EntityBase with the Ephemeral interface, passing the instance list and start depth
 * straight through.
 */
package fenlanix.entity;

import owg.util.editor2d.EntityBase;
import owg.util.editor2d.InstanceList;
import owg.util.editor2d.entity.Ephemeral;

public abstract class EphemeralEntityBase extends EntityBase implements Ephemeral {

    public EphemeralEntityBase(InstanceList list, int startDepth) {
        super(list, startDepth);
    }

}
