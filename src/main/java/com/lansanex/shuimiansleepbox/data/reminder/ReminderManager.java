/*
 * Turns the stored bedtime-reminder and wake settings into scheduled alarms and derived times.
 * Settings are written through SleepStore, and the matching schedule method then reads them back,
 * so every change goes save first, schedule second. The bedtime is either the stored hour and
 * minute or, when suggestions are on, a time derived by AlarmTimes.typicalTime from the start
 * times of the last seven days of records. The wake alarm comes from the stored wake window,
 * anchored on a reference time taken from the first record SleepStore returns or from eight hours
 * before the window end, with WakeCycles picking the trigger inside the window.
 */
package com.lansanex.shuimiansleepbox.data.reminder;

import android.content.Context;

import com.lansanex.shuimiansleepbox.data.sleep.SleepStore;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.collections.CollectionsKt;

import common.SleepRecord;
import common.DateKeys;
import common.AlarmTimes;
import common.WakeCycles;
import common.ReminderAlarms;
import common.Prefs;

public final class ReminderManager {
    /**
     * The single shared instance; it holds no fields, so all state lives in SleepStore and Prefs.
     */
    public static final ReminderManager INSTANCE = new ReminderManager();

    public final void saveReminderSettings(Context context, boolean enabled, int hour, int minute, boolean keepReminderOnWake) {
        // The order matters: scheduleBedtimeReminder reads the enabled flag and the time back from
        // SleepStore, so scheduling before saving would use the previous settings.
        SleepStore.INSTANCE.saveReminder(enabled, hour, minute, keepReminderOnWake);
        scheduleBedtimeReminder(context);
    }

    public final void saveStopSettings(Context context, boolean enabled, int hour, int minute) {
        // Saved before scheduling for the same reason as the bedtime settings, because
        // scheduleWakeAlarm reads isWakeEnabled and the wake window back from SleepStore.
        SleepStore.INSTANCE.saveWakeSettings(enabled, hour, minute);
        scheduleWakeAlarm(context);
    }

    public final Pair getSuggestedTime(Context context) {
        SleepStore store = SleepStore.INSTANCE;
        // The result is an (hour, minute) pair. The stored remind time is used when suggestions
        // are off, and also when they are on but getPlannedTime yields null, so callers always get
        // a time.
        if (store.isSuggestionEnabled()) {
            Pair plannedTime = getPlannedTime(context);
            return plannedTime == null ? TuplesKt.to(Integer.valueOf(store.getRemindHour()), Integer.valueOf(store.getRemindMinute())) : plannedTime;
        }
        return TuplesKt.to(Integer.valueOf(store.getRemindHour()), Integer.valueOf(store.getRemindMinute()));
    }

    public final String buildTipText(Context context) {
        // Returns null when no planned time can be derived, so callers must handle a missing tip.
        Pair plannedTime = getPlannedTime(context);
        if (plannedTime == null) {
            return null;
        }
        // The format pads to two digits, so a planned time of (22, 5) shows as 22:05.
        return String.format("按你近 7 晚的入睡时间，建议 %02d:%02d 熄灯", plannedTime.getFirst(), plannedTime.getSecond());
    }

    public final void scheduleBedtimeReminder(Context context) {
        // When reminders are off, any pending bedtime alarm is cancelled rather than left to fire
        // with old settings.
        if (!SleepStore.INSTANCE.isReminderEnabled()) {
            ReminderAlarms.INSTANCE.cancelBedtime(context);
            return;
        }
        Pair suggestedTime = getSuggestedTime(context);
        int hour = ((Number) suggestedTime.component1()).intValue();
        int minute = ((Number) suggestedTime.component2()).intValue();
        ReminderAlarms.scheduleBedtime$default(ReminderAlarms.INSTANCE, context, hour, minute, 0L, 8, null);
    }

    public final void markFired(Context context) {
        // Stores the current wall-clock time in Prefs under remind_last_fired_at. The context
        // argument plays no part.
        Prefs.INSTANCE.putLong("remind_last_fired_at", System.currentTimeMillis());
    }

    public final Pair getPlannedTime(Context context) {
        // Feeds bedtime minutes from the last 7 days into AlarmTimes.typicalTime; the result may
        // be null, which both getSuggestedTime and buildTipText check for.
        return AlarmTimes.INSTANCE.typicalTime(getBedtimeMinutes$default(this, context, 0, 2, null));
    }

    public static List getBedtimeMinutes$default(ReminderManager reminderManager, Context context, int days, int mask, Object obj) {
        // Bit 2 of the mask means the days argument was not given, so it becomes 7; the value
        // passed in its place is then ignored.
        if ((mask & 2) != 0) {
            days = 7;
        }
        return reminderManager.getBedtimeMinutes(context, days);
    }

    // minutes after midnight at which each record of the last days started
    public final List<Integer> getBedtimeMinutes(Context context, int days) {
        Calendar calendar = Calendar.getInstance();
        // The cutoff is days - 1 days ago so that today counts as one of the days: with days = 7,
        // records keyed from six days ago through today are kept. The filter compares the key
        // strings as text, so it depends on date keys sorting in date order.
        String fromKey = DateKeys.INSTANCE.keyDaysAgo(days - 1);
        Iterable records = SleepStore.INSTANCE.getRecords(context);
        ArrayList recent = new ArrayList();
        for (Object obj : records) {
            if (((SleepRecord) obj).getDateKey().compareTo(fromKey) >= 0) {
                recent.add(obj);
            }
        }
        // The list size is only a capacity hint and does not affect the result.
        ArrayList minutes = new ArrayList(CollectionsKt.collectionSizeOrDefault(recent, 10));
        Iterator it = recent.iterator();
        while (it.hasNext()) {
            SleepRecord sleepRecord = (SleepRecord) it.next();
            calendar.setTimeInMillis(sleepRecord.getStartedAt());
            // HOUR_OF_DAY and MINUTE are read in the device's default time
            // zone. A record started at 23:40 gives 1420, and one started at 00:15 gives 15.
            minutes.add(Integer.valueOf((calendar.get(Calendar.HOUR_OF_DAY) * 60) + calendar.get(Calendar.MINUTE)));
        }
        return minutes;
    }

    public final void scheduleWakeAlarm(Context context) {
        // Mirrors the bedtime logic: when wake is off, any pending wake alarm is cancelled.
        if (!SleepStore.INSTANCE.isWakeEnabled()) {
            ReminderAlarms.INSTANCE.cancelWake(context);
            return;
        }
        WakeInfo wakeInfo = computeWakeInfo(context);
        // A null result means the window is under 15 minutes; in that case any wake alarm already
        // scheduled is left as it is.
        if (wakeInfo == null) {
            return;
        }
        ReminderAlarms.INSTANCE.scheduleWake(context, wakeInfo.getTriggerAt());
    }

    public final WakeInfo getWakeInfoIfEnabled(Context context) {
        // Lets callers show wake details only while the wake feature is on; otherwise it returns
        // null.
        if (SleepStore.INSTANCE.isWakeEnabled()) {
            return computeWakeInfo(context);
        }
        return null;
    }

    public final WakeInfo computeWakeInfo(Context context) {
        long currentTimeMillis = System.currentTimeMillis();
        SleepStore sleepStore = SleepStore.INSTANCE;
        int windowStart = sleepStore.getWakeWindowStart();
        int windowEnd = sleepStore.getWakeWindowEnd();
        // a wake window shorter than 15 minutes yields no wake time
        if (windowEnd - windowStart < 15) {
            return null;
        }
        WakeCycles wakeCycles = WakeCycles.INSTANCE;
        // The returned pair is used as the window's start and end instants in epoch milliseconds,
        // since the end is compared against record start times in resolveReferenceTime.
        Pair window = wakeCycles.windowFor(windowStart, windowEnd, currentTimeMillis);
        long startAt = ((Number) window.component1()).longValue();
        long endAt = ((Number) window.component2()).longValue();
        // The reference is measured against the window end, so a record counts as long as it
        // started up to 36 hours before that end.
        long referenceTime = resolveReferenceTime(context, endAt);
        long triggerAt = wakeCycles.pickTrigger(referenceTime, startAt, endAt);
        // The cycle count covers the span from the reference time to the chosen trigger.
        return new WakeInfo(triggerAt, wakeCycles.cyclesBetween(referenceTime, triggerAt));
    }

    public final long resolveReferenceTime(Context context, long fallbackMillis) {
        // Example: window end 07:00 and a record that started at 23:30 the evening before. The
        // elapsed time is 7.5 hours, so the record counts, and alignToTimeOfDay returns 23:30 of
        // that evening. With no record, the result would be 23:00 of that evening.
        SleepRecord sleepRecord = CollectionsKt.firstOrNull(SleepStore.INSTANCE.getRecords(context));
        if (sleepRecord != null) {
            // A record that starts at or after the window end gives elapsed ≤ 0 and is ignored.
            long elapsed = fallbackMillis - sleepRecord.getStartedAt();
            // only a record from at most 36 hours before counts
            if (1 <= elapsed && elapsed < 129600001) {
                long alignToTimeOfDay = alignToTimeOfDay(sleepRecord.getStartedAt(), fallbackMillis);
                if (alignToTimeOfDay < fallbackMillis) {
                    return alignToTimeOfDay;
                }
            }
        }
        // otherwise eight hours before
        return fallbackMillis - 28800000;
    }

    // the time of day of stopTime on the latest day that lies before reference
    public final long alignToTimeOfDay(long stopTime, long reference) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(stopTime);
        Calendar calendar2 = Calendar.getInstance();
        calendar2.setTimeInMillis(reference);
        // Only the hour and minute of stopTime are copied; SECOND and MILLISECOND are
        // zeroed, so the result lands on a whole minute.
        calendar2.set(Calendar.HOUR_OF_DAY, calendar.get(Calendar.HOUR_OF_DAY));
        calendar2.set(Calendar.MINUTE, calendar.get(Calendar.MINUTE));
        calendar2.set(Calendar.SECOND, 0);
        calendar2.set(Calendar.MILLISECOND, 0);
        // A result equal to or after the reference moves back one DAY_OF_YEAR, so it is
        // strictly earlier. For example, stop 23:30 with reference 07:00 gives 23:30 yesterday,
        // while a reference of 23:45 keeps 23:30 today.
        if (calendar2.getTimeInMillis() >= reference) {
            calendar2.add(Calendar.DAY_OF_YEAR, -1);
        }
        return calendar2.getTimeInMillis();
    }

    /**
     * An immutable pair of the wake trigger instant and the number of cycles before it, compared
     * by value.
     */
    public static final class WakeInfo {
        public final int cycles;
        public final long triggerAt;

        public WakeInfo(long triggerAt, int cycles) {
            this.triggerAt = triggerAt;
            this.cycles = cycles;
        }

        public final int getCycles() {
            return this.cycles;
        }

        public final long getTriggerAt() {
            return this.triggerAt;
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof WakeInfo)) {
                return false;
            }
            WakeInfo wakeInfo = (WakeInfo) other;
            return this.triggerAt == wakeInfo.triggerAt && this.cycles == wakeInfo.cycles;
        }

        @Override
        public int hashCode() {
            // Combines both fields, so two WakeInfo objects that are equal share a hash.
            return (Long.hashCode(this.triggerAt) * 31) + Integer.hashCode(this.cycles);
        }

        @Override
        public String toString() {
            return "WakeInfo(triggerAt=" + this.triggerAt + ", cycles=" + this.cycles + ")";
        }
    }
}
