/*
 * The shared read-only empty set.
 */
package common;

import java.util.Collections;
import java.util.Set;

public final class EmptySets {
    public static <T> Set<T> emptySet() {
        return Collections.emptySet();
    }
}
