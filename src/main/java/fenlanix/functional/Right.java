package fenlanix.functional;

import java.util.function.Consumer;
import java.util.function.Function;

/**
 * The right case of an Either. It always takes the right branch and never calls the left one.
 */
public class Right<TLeft, TRight> implements Either<TLeft, TRight> {
    private final TRight value;

    public Right(TRight value) {
        this.value = value;
    }

    @Override
    public <T> T match(Function<? super TLeft, ? extends T> mapLeft, Function<? super TRight, ? extends T> mapRight) {
        // value is passed as it is, null included. mapLeft is never touched, so it may be null.
        return mapRight.apply(value);
    }

    @Override
    public void match(Consumer<? super TLeft> consumeLeft, Consumer<? super TRight> consumeRight) {
        consumeRight.accept(value);
    }
}
