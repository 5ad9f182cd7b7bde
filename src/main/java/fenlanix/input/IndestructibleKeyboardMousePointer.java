/*
 * KeyboardMousePointer whose destroy() does nothing, so ordinary destruction leaves it alive, and
 * only reallyDestroy() runs the inherited destroy.
 */
package fenlanix.input;

import owg.util.editor2d.InstanceList;

public class IndestructibleKeyboardMousePointer extends KeyboardMousePointer {

    public IndestructibleKeyboardMousePointer(InstanceList instanceList) {
        super(instanceList);
    }

    @Override
    public void destroy() {
    }

    public void reallyDestroy() {
        super.destroy();
    }
}
