/*
 * Optional value consumed by matching: each match overload takes a handler for a present value and
 * one for absence, either as mappings to a result or as side effects.
 */
package fenlanix.functional;

import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

public interface Option<T> {

    <Y> Y match(Function<? super T, ? extends Y> some,
                Supplier<? extends Y> none);

    void match(Consumer<? super T> some,
               Runnable none);

}
