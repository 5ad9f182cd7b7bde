/*
 * Hosts a Python script inside a placeable editor entity and forwards the entity's lifecycle to
 * it. start() resolves the script file from the base class settings and builds a PythonScript
 * whose namespace is configured first by those settings and then by this entity's inject(). It
 * wraps that script in a PythonScriptHost, and startScript(), step() and destroy() then forward to
 * the host, doing nothing while no host exists. call() and __getattr__ look up script functions by
 * name and give null instead of throwing, while the makeCallableWrapper overloads turn Java
 * functional interfaces into objects Python can call.
 */
package fenlanix.entity.py;

import bogus.core.BogusCore;

import fenlanix.entity.EntityStatePosD;
import fenlanix.entity.FenlanixEntityNamespaceInjector;
import fenlanix.entity.Touchable16;

import java.io.File;
import java.io.IOException;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Function;

import org.python.core.PyObject;

import owg.util.editor2d.Editor2D;
import owg.util.editor2d.InstanceList;
import owg.util.editor2d.entity.Startable2D;
import owg.util.euclidian.V2D;
import owg.util.opengl.ColorF;
import owg.util.opengl.TextureLib;

public class SimplePythonScriptPlaceable extends SimplePythonScriptPlaceableBase
        implements Startable2D, PythonNamespaceInjector, Touchable16 {

    /**
     * Null until start() succeeds, and every forwarding method checks it, so a script that failed
     * to build leaves the entity inert.
     */
    protected transient PythonScriptHost scriptHost;

    public SimplePythonScriptPlaceable(InstanceList instanceList, Editor2D editor2D, V2D pos) {
        this(instanceList, editor2D, pos, 0);
    }

    protected SimplePythonScriptPlaceable(InstanceList instanceList,
                                          Editor2D editor,
                                          V2D pos,
                                          int depth) {
        super(instanceList, editor, pos, depth);
    }

    /**
     * Builds nothing itself: the host comes from start(), and this is what
     * SimplePythonScriptPlaceableUtils.startScripts calls for each placed script entity.
     */
    protected void startScript() {
        if (scriptHost == null)
            return;

        scriptHost.start();
    }

    @Override
    public void start() {
        // Any exception while resolving, loading or wrapping the script is logged and the method
        // returns early, which leaves scriptHost unchanged and the entity visible.
        try {
            File scriptFile = computeScriptFile();
            PythonScript script = computePythonScript(scriptFile, settings, this);
            scriptHost = new PythonScriptHost(script);
        }
        catch (Exception e) {
            System.err.println("An unexpected error occurred while building the PythonScriptHost for " + this);
            e.printStackTrace();
            return;
        }

        // Reached only after a host was built, so the icon drawn by renderLerped is hidden only
        // for entities with a working script.
        setVisible(false);
    }

    @Override
    public void step() {
        if (scriptHost == null)
            return;

        scriptHost.step();
    }

    @Override
    public void destroy() {
        if (scriptHost != null)
            scriptHost.destroy();

        super.destroy();
    }

    public PyObject call(String functionName, Object... args) {
        if (scriptHost == null)
            return null;

        // tryGetFunction already logs a missing or failing lookup, so here an absent function just
        // gives null.
        PyObject function = tryGetFunction(scriptHost, functionName);
        if (function == null)
            return null;

        return scriptHost.call(function, args);
    }

    public PyObject callOrThrow(String functionName, Object... args)
            throws NoSuchMethodException {
        // Unlike call(), a missing function reaches the caller as NoSuchMethodException from
        // getFunction instead of as a null result.
        PyObject function = scriptHost.getFunction(functionName);
        return scriptHost.callOrThrow(function, args);
    }

    /**
     * If functionName is a valid function in the underlying PythonScriptHost, returns a new CallableWrapper that
     * invokes PythonScriptHost.call() on it. Otherwise null.
     * Note: This makes it possible to call any function in the underlying PythonScriptHost.
     * No need to instantiate a new CallableWrapper.
     */
    public Object __getattr__(String functionName) {
        PyObject function = tryGetFunction(scriptHost, functionName);
        if (function == null)
            return null;

        // The wrapper keeps the function looked up now but reads the scriptHost field each time it
        // is invoked.
        return new CallableWrapper() {
            @Override
            public Object __call__(Object... args) {
                return scriptHost.call(function, args);
            }
        };
    }

    @Override
    public void inject(PythonNamespace namespace) {
        FenlanixEntityNamespaceInjector.inject(this, namespace);
    }

    /**
     * Each overload returns a CallableWrapper whose __call__ casts the arguments to the
     * interface's type parameters without a check, so a wrongly typed argument fails with
     * ClassCastException only where func uses it.
     */
    protected static <T> CallableWrapper makeCallableWrapper(Consumer<T> func) {
        return new CallableWrapper() {
            @SuppressWarnings("unchecked")
            @Override
            public Object __call__(Object... args) {
                // A wrong count only prints a warning and the call still goes ahead: extra
                // arguments are ignored, and with zero arguments args[0] throws
                // ArrayIndexOutOfBoundsException.
                if (args.length != 1)
                    System.err.println("Warning: call to " + func + " made with " + args.length + " args. Expected 1 arg.");

                func.accept((T) args[0]);
                return null;
            }
        };
    }

    protected static <T1, T2> CallableWrapper makeCallableWrapper(BiConsumer<T1, T2> func) {
        return new CallableWrapper() {
            @SuppressWarnings("unchecked")
            @Override
            public Object __call__(Object... args) {
                // Same rule for two arguments: with only one argument args[1] throws, and with
                // three the third is dropped.
                if (args.length != 2)
                    System.err.println("Warning: call to " + func + " made with " + args.length + " args. Expected 2 args.");

                func.accept((T1) args[0], (T2) args[1]);
                return null;
            }
        };
    }

    protected static <T, R> CallableWrapper makeCallableWrapper(Function<T, R> func) {
        return new CallableWrapper() {
            @SuppressWarnings("unchecked")
            @Override
            public Object __call__(Object... args) {
                if (args.length != 1)
                    System.err.println("Warning: call to " + func + " made with " + args.length + " args. Expected 1 arg.");

                // Returns func's result to the Python caller, whereas the Consumer variants always
                // return null.
                return func.apply((T) args[0]);
            }
        };
    }

    protected static <T1, T2, R> CallableWrapper makeCallableWrapper(BiFunction<T1, T2, R> func) {
        return new CallableWrapper() {
            @SuppressWarnings("unchecked")
            @Override
            public Object __call__(Object... args) {
                if (args.length != 2)
                    System.err.println("Warning: call to " + func + " made with " + args.length + " args. Expected 2 args.");

                return func.apply((T1) args[0], (T2) args[1]);
            }
        };
    }

    protected static PythonScript computePythonScript(File script,
                                                      PythonSettings settings,
                                                      PythonNamespaceInjector injector
    ) throws IOException {
        // Settings configure the namespace before the injector runs, so the injector's additions
        // are made after the settings' entries.
        PythonNamespaceInjector configureInterpreter =
                (namespace) -> {
                    settings.configureNamespace(namespace);
                    injector.inject(namespace);
                };

        return PythonScriptFactory.makePythonScript(script, configureInterpreter);
    }

    /**
     * Returns null on any exception from the lookup, including one caused by a null scriptHost,
     * and logs NoSuchMethodException separately from other errors.
     */
    private static PyObject tryGetFunction(PythonScriptHost scriptHost, String functionName) {
        PyObject function;
        try {
            function = scriptHost.getFunction(functionName);
        }
        catch (NoSuchMethodException e) {
            System.err
                    .println("NoSuchMethodException occurred while getting the function " + functionName + " on " +
                            scriptHost + ": " + e);
            return null;
        }
        catch (Exception e) {
            System.err.println("An unexpected error occurred while getting the function " + functionName + " on " +
                    scriptHost + ": " + e);
            return null;
        }

        return function;
    }

    @Override
    public void renderLerped(EntityStatePosD<V2D> lerped) {
        // The push and the matching pop keep this translation and scale from affecting later
        // draws.
        BogusCore.egl.modelviewMatrix().push();
        BogusCore.egl.modelviewMatrix().translated(lerped.pos.p[0], lerped.pos.p[1], 0.0);
        // Scales the unit square by 8 in x and y around the interpolated position before the
        // Python icon is drawn.
        BogusCore.egl.modelviewMatrix().scalef(8.0f, 8.0f, 1.0f);

        BogusCore.egl.enableTexture2D(TextureLib.tex("iconPython"), 0);
        BogusCore.egl.setColor(ColorF.WHITE);
        BogusCore.egl.unitSquare.render();

        BogusCore.egl.modelviewMatrix().pop();
    }
}
