package fenlanix.functional;

import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

/**
 * The present Option. It always takes the some branch with its value and never calls none.
 */
public class Some<T> implements Option<T> {
    private final T value;

    public Some(T value) {
        this.value = value;
    }

    @Override
    public <Y> Y match(Function<? super T, ? extends Y> some, Supplier<? extends Y> none) {
        // value is passed as it is, null included. none is never touched, so it may be null.
        return some.apply(value);
    }

    @Override
    public void match(Consumer<? super T> some, Runnable none) {
        some.accept(value);
    }
}
