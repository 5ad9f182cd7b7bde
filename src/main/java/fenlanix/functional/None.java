/*
 * Empty case of Option: both match overloads ignore the some handler, either returning the
 * supplier's value or running the Runnable.
 */
package fenlanix.functional;

import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

public class None<T> implements Option<T> {
    @Override
    public <Y> Y match(Function<? super T, ? extends Y> some, Supplier<? extends Y> none) {
        return none.get();
    }

    @Override
    public void match(Consumer<? super T> some, Runnable none) {
        none.run();
    }
}
