/*
 * Keeps one finished item plus at most one pending future. get polls without blocking, and once
 * the future is done its result replaces the previous item, which goes to the waste consumer
 * first. set waits for any pending future, with or without a timeout, passes that result to the
 * waste consumer, and then stores the new future. The keyed set variants do nothing when the key
 * equals the last one stored. Exceptions from futures and from the waste consumer go to the
 * handler instead of propagating.
 */
package fenlanix.async;

import java.util.Objects;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.Consumer;
import java.util.function.Supplier;

public class FutureBufferImpl<T> implements FutureBuffer<T>
{
    private final Consumer<T> wasteConsumer;
    private final FutureBufferExceptionHandler<? super T> futureBufferExceptionHandler;

    private Future<T> itemFuture;
    private Object itemFutureKey;
    private boolean hasMemoizedItem;
    private T memoizedItem;

    public FutureBufferImpl(Consumer<T> wasteConsumer, FutureBufferExceptionHandler<? super T> futureBufferExceptionHandler)
    {
        this.wasteConsumer = wasteConsumer;
        this.futureBufferExceptionHandler = futureBufferExceptionHandler;
    }

    @Override
    public T get()
    {
        // Never blocks: until the first future completes this returns null, and while a newer
        // future is pending it returns the previous item.
        if (itemFuture == null || !itemFuture.isDone())
            return memoizedItem;

        try
        {
            // isDone was true, so get returns at once with the result or throws.
            T item = itemFuture.get();

            // A previously obtained item is replaced, so it has to be destroyed first
            if (hasMemoizedItem)
                destroyMemoizedItem();

            setMemoizedItem(item);
            itemFuture = null;
        }

        catch (Exception exception)
        {
            // itemFuture is not cleared here, so the old item stays and each later get calls the
            // failed future again and reports again, until set or destroy replaces it.
            futureBufferExceptionHandler.onFutureGetException(itemFuture, exception);
        }

        return memoizedItem;
    }



    @Override
    public void set(Future<T> itemFuture)
    {
        // Waits without limit for the pending future before replacing it.
        tryDestroyItemFuture((future) -> future.get());
        this.itemFuture = itemFuture;
    }

    @Override
    public void set(Future<T> itemFuture, long timeoutMs)
    {
        // If the wait times out, the handler gets the TimeoutException, the waste consumer gets
        // null, and the old future is dropped without being cancelled.
        tryDestroyItemFuture((future) -> future.get(timeoutMs, TimeUnit.MILLISECONDS));
        this.itemFuture = itemFuture;
    }

    @Override
    public void set(Object itemFutureKey, Supplier<Future<T>> itemFutureSupplier)
    {
        // Keys are compared with equals and the stored key starts as null, so a null key is
        // ignored until a non-null key has been stored.
        if (Objects.equals(this.itemFutureKey, itemFutureKey))
            return;

        set(itemFutureSupplier.get());
        this.itemFutureKey = itemFutureKey;
    }

    @Override
    public void set(Object itemFutureKey, Supplier<Future<T>> itemFutureSupplier, long timeoutMs)
    {
        if (Objects.equals(this.itemFutureKey, itemFutureKey))
            return;

        set(itemFutureSupplier.get(), timeoutMs);
        this.itemFutureKey = itemFutureKey;
    }

    @Override
    public void destroy()
    {
        destroyImpl((future) -> future.get());
    }

    @Override
    public void destroy(long timeoutMs)
    {
        destroyImpl((future) -> future.get(timeoutMs, TimeUnit.MILLISECONDS));
    }

    /**
     * Disposes of the finished item first, then waits for and disposes of any pending result.
     */
    private void destroyImpl(FutureResultGetter<T, T> futureResultGetter)
    {
        // Also clean up the memoized item when everything is being destroyed
        if (hasMemoizedItem)
            destroyMemoizedItem();

        tryDestroyItemFuture(futureResultGetter);
    }

    private void tryDestroyItemFuture(FutureResultGetter<T, T> futureResultGetter)
    {
        if (itemFuture == null)
            return;

        T item = null;

        try
        {
            item = futureResultGetter.apply(itemFuture);
        }

        catch (Exception exception)
        {
            futureBufferExceptionHandler.onFutureGetException(itemFuture, exception);
        }

        // If getting the result failed, the waste consumer receives null
        destroyItem(item);

        // Cleared even after a failure, so the same future is never waited on twice.
        itemFuture = null;
    }

    private void destroyItem(T item)
    {
        try
        {
            wasteConsumer.accept(item);
        }

        catch (Exception exception)
        {
            futureBufferExceptionHandler.onItemDestroyException(item, exception);
        }
    }

    private void destroyMemoizedItem()
    {
        // These asserts only run when assertions are enabled with -ea.
        assert (hasMemoizedItem);

        destroyItem(memoizedItem);
        memoizedItem = null;
        hasMemoizedItem = false;
    }

    private void setMemoizedItem(T item)
    {
        assert (!hasMemoizedItem);

        memoizedItem = item;
        hasMemoizedItem = true;
    }

    /**
     * Lets callers choose between an untimed and a timed Future.get; both type arguments are T in
     * this class.
     */
    private interface FutureResultGetter<TFutureResult, TResult>
    {
        TResult apply(Future<TFutureResult> future) throws InterruptedException, TimeoutException, ExecutionException;
    }
}
