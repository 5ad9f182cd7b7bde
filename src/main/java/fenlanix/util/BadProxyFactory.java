/*
 * Creates a dynamic proxy for an interface type. Each call to the proxy prints a warning that
 * names the method, its arguments and the type, then returns null.
 */
package fenlanix.util;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;

public final class BadProxyFactory {

	public static <T> T makeBadProxy(Class<T> type) {
        final Object proxyObject = Proxy.newProxyInstance(BadProxyFactory.class.getClassLoader(),
                new Class[] { type }, new BadInvocationHandler(type));
        return type.cast(proxyObject);
	}

	
	private BadProxyFactory() {}
	
	private static class BadInvocationHandler implements InvocationHandler {
		private final Class<?> type;
		
		private BadInvocationHandler(Class<?> type) {
			this.type = type;
		}

		@Override
		public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
			System.out.println("Warning: calling " + method + "(" + Arrays.toString(args) + ") on bad proxy for " + type);
			// For a method with a primitive return type, a null result makes the proxy call throw
			// NullPointerException, so only void and reference-returning methods complete
			// normally.
			return null;
		}
		
	}
	
	
	
}
