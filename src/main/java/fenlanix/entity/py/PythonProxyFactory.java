/*
 * Builds JDK dynamic proxies that implement a Java interface by calling a Python script's
 * functions. Each interface method call looks up the script function of the same name at call time
 * and converts the Java arguments to Python. The result is converted back to the method's return
 * type, with None becoming null.
 */
package fenlanix.entity.py;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.python.core.Py;
import org.python.core.PyNone;
import org.python.core.PyObject;

public final class PythonProxyFactory {
  public static <T> T makePythonProxy(PythonScript pythonScript, Class<T> type) {
    // type must be an interface, because Proxy.newProxyInstance rejects classes.
    final Object proxyObject = Proxy.newProxyInstance(PythonProxyFactory.class.getClassLoader(), new Class[] { type }, new PythonInvocationHandler(pythonScript));
    return type.cast(proxyObject);
  }

  private PythonProxyFactory() {
  }

  // Invokes the requested python function with the requested arguments on the given PythonScript
  private static class PythonInvocationHandler implements InvocationHandler {
    private final PythonScript pythonScript;

    PythonInvocationHandler(PythonScript pythonScript) {
      this.pythonScript = pythonScript;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
      // equals, hashCode and toString arrive declared by Object and are answered here.
      if (method.getDeclaringClass() == Object.class) {
        if ("equals".equals(method.getName()))
          return proxy == args[0];
        if ("hashCode".equals(method.getName()))
          return System.identityHashCode(proxy);
        return "PythonProxy@" + Integer.toHexString(System.identityHashCode(proxy));
      }
      // A missing function raises the checked NoSuchMethodException, which reaches callers of an
      // interface method that does not declare it as an UndeclaredThrowableException.
      final PyObject function = pythonScript.getFunction(method.getName());
      final PyObject result = (args == null)
          ? pythonScript.call(function)
          : pythonScript.call(function, Py.javas2pys(args));

      if (result instanceof PyNone)
        return null;
      return Py.tojava(result, method.getReturnType());
    }
  }
}
