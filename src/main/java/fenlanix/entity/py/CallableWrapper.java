/*
 * Adapts one-argument Java functions and consumers to a variadic __call__ form.
 */
package fenlanix.entity.py;

import java.util.function.Consumer;
import java.util.function.Function;

public interface CallableWrapper {
  Object __call__(Object... args);

  static CallableWrapper create(Function function) {
    // Only args[0] is used; extra arguments are ignored and an empty call throws
    // ArrayIndexOutOfBoundsException.
    return args -> function.apply(args[0]);
  }

  static CallableWrapper create(Consumer consumer) {
    return args -> {
      consumer.accept(args[0]);
      return null;
    };
  }
}
