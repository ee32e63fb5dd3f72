/*
 * Marks the synthetic constructors that take a defaults mask; it is always passed as null.
 */
package common;

public final class ConstructorMarker {
    private ConstructorMarker() {
    }
}
