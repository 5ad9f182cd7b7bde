/*
 * KeyboardMousePointer that also carries the Ephemeral marker interface; its behaviour is
 * otherwise inherited unchanged.
 */
package fenlanix.input;

import owg.util.editor2d.InstanceList;
import owg.util.editor2d.entity.Ephemeral;

public class EphemeralKeyboardMousePointer extends KeyboardMousePointer implements Ephemeral {
    public EphemeralKeyboardMousePointer(InstanceList instanceList) {
        super(instanceList);
    }
}
