/*
 * Helpers that map or filter a source into a collection supplied by the caller and return that
 * same collection, so results can be appended to an existing one.
 */
package fenlanix.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.function.Function;
import java.util.function.Predicate;

public class CollectionUtils {

    public static <TSource, TDest, TResultCollection extends Collection<TDest>> TResultCollection map(Collection<TSource> source, TResultCollection dest, Function<TSource, TDest> map) {
        for (TSource x : source)
            dest.add(map.apply(x));
        return dest;
    }

    public static <T, TResultCollection extends Collection<T>> TResultCollection filter(Iterable<T> source, TResultCollection dest, Predicate<T> filter) {
        for (T entity : source)
            if (filter.test(entity))
                dest.add(entity);
        return dest;
    }

    public static <TSource, TDest, TResultCollection extends Collection<TDest>> TResultCollection filterByType(Iterable<TSource> source, TResultCollection dest, Class<TDest> type) {
        final Collection<TSource> intermediate = new ArrayList<>();
        // Filtering first means the cast in the map step never fails; null elements are dropped
        // because isInstance returns false for null.
        filter(source, intermediate, entity -> type.isInstance(entity));
        return map(intermediate, dest, entity -> type.cast(entity));
    }

}
