/*
 * One night's sleep as SleepStore keeps it: the yyyy-MM-dd key of its day and its start in epoch
 * milliseconds. Gson reads and writes it by field name.
 */
package common;

public final class SleepRecord {
    public final String dateKey;
    public final long startedAt;

    public SleepRecord(String dateKey, long startedAt) {
        this.dateKey = dateKey;
        this.startedAt = startedAt;
    }

    public final String getDateKey() {
        return this.dateKey;
    }

    public final long getStartedAt() {
        return this.startedAt;
    }
}
