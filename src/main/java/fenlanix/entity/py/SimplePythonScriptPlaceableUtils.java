/*
 * Starts the scripts of the SimplePythonScriptPlaceable entities among a list of placed world
 * objects and skips every other kind of placeable; the class only holds this static helper.
 */
package fenlanix.entity.py;

import owg.util.data.Pair;
import owg.util.editor2d.ConstructorParams;
import owg.util.editor2d.entity.Placeable2D;

public class SimplePythonScriptPlaceableUtils {

    public static void startScripts(Iterable<Pair<Placeable2D, ConstructorParams>> worldObjectsIterable) {
        for (Pair<Placeable2D, ConstructorParams> worldObject : worldObjectsIterable) {
            Placeable2D placeable2d = worldObject.a;
            // startScript() does nothing for entities whose host was never built.
            if (placeable2d instanceof SimplePythonScriptPlaceable) {
                ((SimplePythonScriptPlaceable) placeable2d).startScript();
            }
        }
    }

    private SimplePythonScriptPlaceableUtils() {
    }
}
