package fenlanix.functional;

import java.util.function.Consumer;
import java.util.function.Function;

/**
 * The left case of an Either. It always takes the left branch and never calls the right one.
 */
public class Left<TLeft, TRight> implements Either<TLeft, TRight> {
    private final TLeft value;

    public Left(TLeft value) {
        this.value = value;
    }

    @Override
    public <T> T match(Function<? super TLeft, ? extends T> mapLeft, Function<? super TRight, ? extends T> mapRight) {
        // value is passed as it is, null included. mapRight is never touched, so it may be null.
        return mapLeft.apply(value);
    }

    @Override
    public void match(Consumer<? super TLeft> consumeLeft, Consumer<? super TRight> consumeRight) {
        consumeLeft.accept(value);
    }
}
