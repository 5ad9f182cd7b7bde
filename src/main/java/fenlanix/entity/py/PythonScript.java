/*
 * Pairs a name with an interpreter that has run a script, and calls that script's top-level
 * functions; the name is used only in messages.
 */
package fenlanix.entity.py;

import org.python.core.PyObject;
import org.python.util.PythonInterpreter;

public class PythonScript {
  private final String name;
  private final PythonInterpreter interpreter;

  public PythonScript(String name, PythonInterpreter interpreter) {
    if (interpreter == null) {
      throw new IllegalArgumentException("PythonInterpreter cannot be null!");
    }
    this.name = name;
    this.interpreter = interpreter;
  }

  /**
   * Looks the name up in the interpreter's globals on every call, so functions the script rebinds
   * are seen; absent or non-callable names throw.
   */
  public PyObject getFunction(String functionName) throws NoSuchMethodException {
    final PyObject pyFunction = interpreter.get(functionName);
    if (pyFunction == null || !pyFunction.isCallable()) {
      throw new NoSuchMethodException("No such method " + functionName + " on script " + name + "!");
    }
    return pyFunction;
  }

  public PyObject call(final PyObject function, final PyObject... pyArgs) {
    return function.__call__(pyArgs);
  }

  @Override
  public String toString() {
    return "PythonScript(" + name + ")";
  }
}
