/*
 * Implements SP.StringProcessor by returning every input string unchanged.
 */
package fenlanix.util;

import owg.util.editor2d.entity.SP;

public class PassThroughStringProcessor implements SP.StringProcessor {

    @Override
    public String modify(String string) {
        return string;
    }

}
