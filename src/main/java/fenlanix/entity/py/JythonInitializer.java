/*
 * Performs one-time global Jython setup: it initializes the Python system state with the JVM
 * properties and this class's class loader, runs a trivial script in a throwaway interpreter, and
 * registers PyObjectPropertyOwnerAdapter so that @PropertyOwner objects are converted through it.
 * A static flag turns repeated calls into no-ops.
 */
package fenlanix.entity.py;

import org.python.core.Py;
import org.python.core.PySystemState;
import org.python.util.PythonInterpreter;

public class JythonInitializer {
  private static boolean initializedJython = false;

  public static void initializeJython() {
    if (initializedJython) {
      System.out.println("Jython is already initialized... Skipping.");
      return;
    }

    new JythonInitializer().initializeJythonImpl();
    // Set only after a successful run, so if initialization throws, a later call tries again.
    initializedJython = true;
  }

  private void initializeJythonImpl() {
    System.out.print("Initializing Python interpreter... ");
    final long startTime = System.currentTimeMillis();
    PySystemState.initialize(System.getProperties(), null, null, getClass().getClassLoader());
    final PythonInterpreter interpreter = new PythonInterpreter();
    interpreter.exec("print \"Hello World ~\"\n");
    Py.getAdapter().addPreClass(new PyObjectPropertyOwnerAdapter());

    System.out.println("Done: " + (System.currentTimeMillis() - startTime) + " ms");
  }

  private JythonInitializer() {
  }
}
