/*
 * Runs a script's optional start, step and destroy functions as lifecycle hooks. The three
 * functions are resolved once, at construction. Any that are missing stay null and their hook does
 * nothing, and a function the script defines or rebinds later is not picked up by the hooks.
 */
package fenlanix.entity.py;

import org.python.core.Py;
import org.python.core.PyObject;

public class PythonScriptHost {
  private final PythonScript script;
  private final PyObject start;
  private final PyObject step;
  private final PyObject destroy;

  public PythonScriptHost(PythonScript script) {
    if (script == null)
      throw new IllegalArgumentException("PythonScript cannot be null!");
    this.script = script;
    start = getFunctionOrNull(script, "start");
    step = getFunctionOrNull(script, "step");
    destroy = getFunctionOrNull(script, "destroy");
  }

  protected void step() {
    if (step != null)
      call(step);
  }

  protected void start() {
    if (start != null)
      call(start);
  }

  protected void destroy() {
    if (destroy != null)
      call(destroy);
  }

  public PyObject getFunction(final String functionName) throws NoSuchMethodException {
    return script.getFunction(functionName);
  }

  protected PyObject callOrThrow(PyObject function, Object... args) {
    return script.call(function, Py.javas2pys(args));
  }

  /**
   * Any Throwable from the script is printed and turned into a null result, so a failing hook does
   * not stop the caller; callOrThrow lets the error through instead.
   */
  protected PyObject call(final PyObject function, final Object... args) {
    try {
      return callOrThrow(function, args);
    } catch (Throwable err) {
      System.err.println("Error in python script " + script + ": ");
      err.printStackTrace();
      return null;
    }
  }

  private static PyObject getFunctionOrNull(PythonScript script, final String functionName) {
    try {
      return script.getFunction(functionName);
    } catch (NoSuchMethodException e) {
      return null;
    }
  }
}
