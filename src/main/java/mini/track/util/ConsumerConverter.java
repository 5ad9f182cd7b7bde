/*
 * Adapts either a Java Consumer or a Jython PyObject callable to a Consumer. A PyObject is wrapped
 * so that each argument goes through Py.java2py before the call. Any other value, including null,
 * throws IllegalArgumentException.
 */
package mini.track.util;

import java.util.function.Consumer;

import org.python.core.Py;
import org.python.core.PyObject;

public final class ConsumerConverter {

	@SuppressWarnings("unchecked")
	public static <T> Consumer<T> convert(final Object consumerVariant) {
		if (consumerVariant instanceof Consumer) {
			return (Consumer<T>)consumerVariant;
		}
		
		if (consumerVariant instanceof PyObject) {
			PyObject pyObject = (PyObject) consumerVariant;
			return t -> pyObject.__call__(Py.java2py(t));
		}
		
		throw new IllegalArgumentException();
	}
	
	private ConsumerConverter() { }
	
}
