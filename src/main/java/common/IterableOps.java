/*
 * Size hints for iterables.
 */
package common;

import java.util.Collection;

public final class IterableOps {
    // the size of a collection, or defaultSize for any other iterable
    public static int sizeOrDefault(Iterable<?> items, int defaultSize) {
        return items instanceof Collection ? ((Collection<?>) items).size() : defaultSize;
    }
}
