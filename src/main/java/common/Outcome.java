/*
 * The value of a block that may have thrown: of returns a plain value as it is, and a Failure made
 * by Outcomes.failure stands for the thrown error, which isFailure tells apart.
 */
package common;

public final class Outcome {
    public static Object of(Object value) {
        return value;
    }

    public static boolean isFailure(Object value) {
        return value instanceof Failure;
    }

    public static final class Failure {
        public final Throwable exception;

        Failure(Throwable exception) {
            this.exception = exception;
        }
    }
}
