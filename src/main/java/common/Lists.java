/*
 * Builds the fixed lists that the stores keep as constants.
 */
package common;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class Lists {
    // read-only list of the given items, in order
    @SafeVarargs
    public static <T> List<T> listOf(T... items) {
        return Collections.unmodifiableList(Arrays.asList(items));
    }
}
