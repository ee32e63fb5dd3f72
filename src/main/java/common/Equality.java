/*
 * Null-safe equality, as data classes compare their fields.
 */
package common;

public final class Equality {
    public static boolean areEqual(Object first, Object second) {
        return first == null ? second == null : first.equals(second);
    }
}
