/*
 * Holder of the PendingIntent flags; the schedulers pass FLAG_IMMUTABLE | FLAG_UPDATE_CURRENT as
 * the number 201326592.
 */
package common;

public final class PendingIntentFlags {
    public static final PendingIntentFlags INSTANCE = new PendingIntentFlags();
}
