/*
 * Placeable that forwards function calls to every Python script linked to it.
 */
package fenlanix.entity.py;

import org.python.core.PyObject;

import owg.util.editor2d.entity.Placeable2D;
import owg.util.editor2d.linking.Link;

public interface LinkedPythonInvoker extends Placeable2D, PythonInvoker {
  Link<? extends LinkedPythonInvoker, ? extends PythonScriptPlaceable> getScripts();

  /**
   * Calls func on each linked script in link order and returns only the last result; with no links
   * it returns null.
   */
  default PyObject call(String func, Object... args) {
    PyObject result = null;
    for (Link<?, ?> link : getScripts()) {
      result = ((PythonScriptPlaceable) link.getOwner()).call(func, args);
    }
    return result;
  }
}
