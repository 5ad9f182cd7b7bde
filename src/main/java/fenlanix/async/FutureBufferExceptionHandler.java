/*
 * Receives failures from a future buffer, either while waiting for a future's result or while
 * disposing an item.
 */
package fenlanix.async;

import java.util.concurrent.Future;

public interface FutureBufferExceptionHandler<T>
{
    void onFutureGetException(Future<? extends T> future, Exception exception);

    void onItemDestroyException(T item, Exception exception);
}
