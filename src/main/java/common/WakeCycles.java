/*
 * Places the wake alarm inside its window at the end of a whole sleep cycle of 90 minutes.
 */
package common;

import kotlin.Pair;
import kotlin.TuplesKt;

public final class WakeCycles {
    public static final WakeCycles INSTANCE = new WakeCycles();
    public static final long CYCLE_MILLIS = 90 * 60 * 1000L;

    // The next window whose end, endMinute of the day, lies after now, as (start, end) in epoch
    // milliseconds; the start lies endMinute - startMinute minutes before the end.
    public final Pair<Long, Long> windowFor(int startMinute, int endMinute, long now) {
        long end = AlarmTimes.INSTANCE.nextOccurrence(endMinute / 60, endMinute % 60, now);
        return TuplesKt.to(end - (endMinute - startMinute) * 60000L, end);
    }

    // the latest end of a whole cycle counted from reference that lies in [start, end], else end
    public final long pickTrigger(long reference, long start, long end) {
        int cycles = cyclesBetween(reference, end);
        long latest = reference + cycles * CYCLE_MILLIS;
        return cycles > 0 && latest >= start ? latest : end;
    }

    public final int cyclesBetween(long reference, long trigger) {
        return (int) ((trigger - reference) / CYCLE_MILLIS);
    }
}
