/*
 * Clock-time arithmetic for the alarms, in the device's default time zone.
 */
package common;

import java.util.Calendar;
import java.util.List;

import kotlin.Pair;
import kotlin.TuplesKt;

public final class AlarmTimes {
    public static final AlarmTimes INSTANCE = new AlarmTimes();

    // the first instant after now whose clock time is hour:minute
    public final long nextOccurrence(int hour, int minute, long now) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(now);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        if (calendar.getTimeInMillis() <= now) {
            calendar.add(Calendar.DAY_OF_YEAR, 1);
        }
        return calendar.getTimeInMillis();
    }

    // The mean bedtime as (hour, minute), or null without any. Minutes before noon count as the
    // same night's late hours, so 23:40 and 00:15 lie 35 minutes apart and average to 23:57.
    public final Pair<Integer, Integer> typicalTime(List<Integer> minutes) {
        if (minutes.isEmpty()) {
            return null;
        }
        long sum = 0;
        for (int minute : minutes) {
            sum += minute < 720 ? minute + 1440 : minute;
        }
        int mean = (int) (Math.round((double) sum / minutes.size()) % 1440);
        return TuplesKt.to(mean / 60, mean % 60);
    }
}
