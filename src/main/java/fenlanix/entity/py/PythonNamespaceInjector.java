/*
 * Callback that fills a PythonNamespace with bindings before a script runs.
 */
package fenlanix.entity.py;

public interface PythonNamespaceInjector {
  void inject(PythonNamespace namespace);
}
