/*
 * Set arithmetic that leaves its inputs untouched.
 */
package common;

import java.util.LinkedHashSet;
import java.util.Set;

public final class SetOperations {
    // a new set holding the old elements, in their order, and then the element
    public static <T> Set<T> plus(Set<? extends T> set, T element) {
        Set<T> out = new LinkedHashSet<>(set);
        out.add(element);
        return out;
    }
}
