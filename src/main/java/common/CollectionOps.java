/*
 * Copies and filters of collections; each returns a new collection and leaves its input as it is.
 */
package common;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class CollectionOps {
    // the elements of first, in its order, that other also holds
    public static <T> Set<T> intersect(Iterable<? extends T> first, Iterable<? extends T> other) {
        Set<T> out = toMutableSet(first);
        out.retainAll(toSet(other));
        return out;
    }

    public static <T> Set<T> toSet(Iterable<? extends T> items) {
        return toMutableSet(items);
    }

    public static <T> Set<T> toMutableSet(Iterable<? extends T> items) {
        Set<T> out = new LinkedHashSet<>();
        for (T item : items) {
            out.add(item);
        }
        return out;
    }

    // the last count elements in iteration order, or all of them when there are fewer
    public static <T> List<T> takeLast(Iterable<? extends T> items, int count) {
        List<T> out = new ArrayList<>();
        for (T item : items) {
            out.add(item);
        }
        return out.subList(Math.max(out.size() - count, 0), out.size());
    }

    public static <T> T firstOrNull(Iterable<? extends T> items) {
        Iterator<? extends T> it = items.iterator();
        return it.hasNext() ? it.next() : null;
    }
}
