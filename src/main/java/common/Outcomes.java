/*
 * Wraps a thrown error as the failure value that Outcome.isFailure recognises.
 */
package common;

public final class Outcomes {
    public static Object failure(Throwable error) {
        return new Outcome.Failure(error);
    }
}
