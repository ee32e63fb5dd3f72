/*
 * Builds ValuePairs.
 */
package common;

public final class Tuples {
    public static <A, B> ValuePair<A, B> pairOf(A first, B second) {
        return new ValuePair<>(first, second);
    }
}
