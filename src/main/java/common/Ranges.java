/*
 * Clamps a value into a closed range.
 */
package common;

public final class Ranges {
    public static int coerceIn(int value, int minimum, int maximum) {
        if (value < minimum) {
            return minimum;
        }
        return value > maximum ? maximum : value;
    }
}
