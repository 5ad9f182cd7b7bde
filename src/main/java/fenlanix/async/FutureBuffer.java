/*
 * Holds one item that arrives through a Future. set hands in a new pending future, get returns the
 * latest available item, and destroy releases whatever is held.
 */
package fenlanix.async;

import java.util.concurrent.Future;
import java.util.function.Supplier;

public interface FutureBuffer<T>
{
    void set(Future<T> itemFuture);

    void set(Future<T> itemFuture, long timeoutMs);

    void set(Object itemFutureKey, Supplier<Future<T>> itemFutureSupplier);

    void set(Object itemFutureKey, Supplier<Future<T>> itemFutureSupplier, long timeoutMs);

    T get();

    void destroy();

    void destroy(long timeoutMs);
}
