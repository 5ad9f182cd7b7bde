/*
 * Declares a value holding one of two types, consumed through match with one handler per side,
 * either mapping both sides to a common result or consuming them for side effects.
 */
package fenlanix.functional;

import java.util.function.Consumer;
import java.util.function.Function;

public interface Either<TLeft, TRight> {

    <T> T match(Function<? super TLeft, ? extends T> mapLeft, Function<? super TRight, ? extends T> mapRight);

    void match(Consumer<? super TLeft> consumeLeft, Consumer<? super TRight> consumeRight);
}
