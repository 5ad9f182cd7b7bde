/*
 * Creates a PythonScript from a file or from a source string, each in its own new interpreter. The
 * injector fills the namespace before the code executes, so top-level script code can already use
 * the injected names. The file variant names the script by its file name without the directory.
 */
package fenlanix.entity.py;

import java.io.File;

import org.python.util.PythonInterpreter;

public final class PythonScriptFactory {
  public static PythonScript makePythonScript(final File script, PythonNamespaceInjector pythonNamespaceInjector) {
    final PythonInterpreter interpreter = makePythonInterpreter(pythonNamespaceInjector);
    interpreter.execfile(script.getAbsolutePath());
    return new PythonScript(script.getName(), interpreter);
  }

  public static PythonScript makePythonScript(final String name, final String sourceCode, PythonNamespaceInjector pythonNamespaceInjector) {
    final PythonInterpreter interpreter = makePythonInterpreter(pythonNamespaceInjector);
    interpreter.exec(sourceCode);
    return new PythonScript(name, interpreter);
  }

  private static PythonInterpreter makePythonInterpreter(PythonNamespaceInjector pythonNamespaceInjector) {
    final PythonInterpreter interpreter = new PythonInterpreter();
    pythonNamespaceInjector.inject(interpreter::set);
    return interpreter;
  }
}
