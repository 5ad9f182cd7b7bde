/*
 * Creates a new Python type with the given name that subclasses object and has an empty class
 * dictionary; its constructor ignores its arguments and returns a plain instance of the requested
 * subtype.
 */
package fenlanix.entity.py;

import org.python.core.PyNewWrapper;
import org.python.core.PyObject;
import org.python.core.PyStringMap;
import org.python.core.PyTuple;
import org.python.core.PyType;

public final class PythonScriptUtils {
  public static PyObject makeSimpleNamespaceType(String typeName) {
    final PyNewWrapper newImpl = new PyNewWrapper() {
      private static final long serialVersionUID = 136748767899L;

      public PyObject new_impl(boolean init, PyType subtype, PyObject[] args, String[] keywords) {
        return new PyObject(subtype);
      }
    };

    return PyType.newType(newImpl, PyType.TYPE, typeName, new PyTuple(new PyObject[] { PyObject.TYPE }), new PyStringMap());
  }

  private PythonScriptUtils() {
  }
}
