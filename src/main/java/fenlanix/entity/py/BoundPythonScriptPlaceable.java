/*
 * Script-backed editor entity that exposes its Python script as a Java object of a bound interface
 * type. On first request it runs the script file in a new interpreter whose namespace is filled by
 * configureInterpreter. It then wraps the script in a proxy that forwards interface calls to
 * same-named Python functions, and any failure yields a fallback proxy from BadProxyFactory
 * instead.
 */
package fenlanix.entity.py;

import fenlanix.entity.FenlanixEntityNamespaceInjector;
import fenlanix.util.BadProxyFactory;

import java.io.File;
import java.util.function.Function;

import owg.util.editor2d.Editor2D;
import owg.util.editor2d.InstanceList;
import owg.util.euclidian.V2D;

public abstract class BoundPythonScriptPlaceable<T> extends SimplePythonScriptPlaceableBase {
  private final Class<? extends T> type;

  protected BoundPythonScriptPlaceable(InstanceList list, Editor2D editor, V2D pos, int depth, Class<? extends T> type) {
    super(list, editor, pos, depth);
    this.type = type;
  }

  /**
   * Created on first use and cached; a fallback proxy produced after a failure is cached too, so
   * the script is not tried again.
   */
  protected T getImplementation() {
    if (implementation != null)
      return implementation;
    return implementation = makeImplementation();
  }

  private T makeImplementation() {
    final File scriptFile = computeScriptFile();
    return makeImplementation(injector -> PythonScriptFactory.makePythonScript(scriptFile, configureInterpreter));
  }

  /**
   * The function is handed configureInterpreter as its injector, so any script source a subclass
   * supplies gets the same namespace setup, proxy wrapping and failure fallback.
   */
  protected T makeImplementation(Function<PythonNamespaceInjector, PythonScript> function) {
    try {
      PythonScript pythonScript = function.apply(configureInterpreter);
      return PythonProxyFactory.makePythonProxy(pythonScript, type);
    } catch (Exception e) {
      System.err.println("Error occurred while creating proxy for " + type + " using script " + computeScriptFile() + ":");
      e.printStackTrace();
      System.out.println("Using a bad proxy for " + type);
      return makeBadImplementation();
    }
  }

  protected T makeBadImplementation() {
    return BadProxyFactory.makeBadProxy(type);
  }

  /**
   * Room settings fill the namespace first, then names for this particular entity are injected.
   */
  protected final PythonNamespaceInjector configureInterpreter = namespace -> {
    settings.configureNamespace(namespace);
    FenlanixEntityNamespaceInjector.inject(this, namespace);
  };

  private T implementation;
}
