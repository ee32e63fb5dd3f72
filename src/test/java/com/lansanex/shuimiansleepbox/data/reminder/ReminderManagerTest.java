/*
 * Drives ReminderManager against Robolectric's shadow AlarmManager and the shared Prefs store. It
 * covers scheduling and cancelling the bedtime reminder, a bedtime suggested from stored sleep
 * records, the wake alarm placed on whole sleep cycles before the stop time, and the receiver that
 * records a fired reminder. Sleep records are written as Gson JSON straight under the key the
 * manager reads.
 */
package com.lansanex.shuimiansleepbox.data.reminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlarmManager;
import android.content.Context;

import com.google.gson.Gson;

import java.util.Arrays;
import java.util.Calendar;

import kotlin.TuplesKt;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import common.AlarmTimes;
import common.DateKeys;
import common.Prefs;
import common.SleepRecord;

@RunWith(RobolectricTestRunner.class)
public class ReminderManagerTest {
    private final ReminderManager manager = ReminderManager.INSTANCE;
    private Context context;
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        alarms = Shadows.shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
    }

    // a record of the night daysAgo days back, started at hour:minute (after midnight: the next day)
    private static SleepRecord record(int daysAgo, int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        // Hours before noon move one day forward. For example, record(1, 0, 20) lands today at
        // 00:20 and record(2, 23, 40) lands two days back at 23:40, while the date key still uses
        // daysAgo.
        calendar.add(Calendar.DAY_OF_YEAR, -daysAgo + (hour < 12 ? 1 : 0));
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        // Seconds and milliseconds keep the current clock's values, and only the hour and minute
        // are set.
        return new SleepRecord(DateKeys.INSTANCE.keyDaysAgo(daysAgo), calendar.getTimeInMillis());
    }

    @Test
    public void bedtimeReminderAtStoredTimeAndCancelledWhenOff() {
        manager.saveReminderSettings(context, true, 22, 30, false);
        assertEquals(AlarmTimes.INSTANCE.nextOccurrence(22, 30, System.currentTimeMillis()), alarms.peekNextScheduledAlarm().getTriggerAtMs());
        // Suggestions are not switched on here, so no tip text is expected.
        assertNull(manager.buildTipText(context));

        manager.saveReminderSettings(context, false, 22, 30, false);
        assertNull(alarms.peekNextScheduledAlarm());
    }

    @Test
    public void suggestionTakesTheTypicalBedtimeOfTheLastSevenDays() {
        // The 23:40 and 00:20 records lie within the last seven days, 20 minutes either side of
        // midnight, while the record from nine days back falls outside that window.
        Prefs.INSTANCE.putString("xinyue_sleep_records_v1", new Gson().toJson(Arrays.asList(
                record(2, 23, 40), record(1, 0, 20), record(9, 20, 0))));
        Prefs.INSTANCE.putBoolean("remind_suggest_enabled", true);

        assertEquals(TuplesKt.to(0, 0), manager.getPlannedTime(context));
        assertTrue(manager.buildTipText(context).contains("00:00"));
        // With suggestions on, saving 22:30 still schedules the reminder at the suggested 00:00.
        manager.saveReminderSettings(context, true, 22, 30, false);
        assertEquals(AlarmTimes.INSTANCE.nextOccurrence(0, 0, System.currentTimeMillis()), alarms.peekNextScheduledAlarm().getTriggerAtMs());
    }

    @Test
    public void wakeAlarmAtTheLastWholeCycleInTheWindow() {
        manager.saveStopSettings(context, true, 7, 0);
        ReminderManager.WakeInfo info = manager.getWakeInfoIfEnabled(context);
        // The wake window ends at the next 07:00, and every expected trigger is measured back from
        // it.
        long windowEnd = AlarmTimes.INSTANCE.nextOccurrence(7, 0, System.currentTimeMillis());
        // no record: the reference is 8 hours before 07:00, and 5 cycles end at 06:30
        assertEquals(windowEnd - 30 * 60000L, info.getTriggerAt());
        // Five cycles spanning 23:00 to 06:30 make 450 minutes, which is 90 minutes per cycle.
        assertEquals(5, info.getCycles());
        assertEquals(info.getTriggerAt(), alarms.peekNextScheduledAlarm().getTriggerAtMs());

        // the newest record, started at 23:10 the evening before, is the reference: 5 cycles end at 06:40
        long startedAt = windowEnd - (7 * 60 + 50) * 60000L;
        Prefs.INSTANCE.putString("xinyue_sleep_records_v1", new Gson().toJson(Arrays.asList(
                new SleepRecord("old", startedAt - 3 * 86400000L), new SleepRecord("recent", startedAt))));
        assertEquals(windowEnd - 20 * 60000L, manager.computeWakeInfo(context).getTriggerAt());

        // A stop time of 00:10 is expected to give no wake info.
        manager.saveStopSettings(context, true, 0, 10);
        assertNull(manager.getWakeInfoIfEnabled(context));
        manager.saveStopSettings(context, false, 7, 0);
        assertNull(manager.getWakeInfoIfEnabled(context));
        // Turning the stop setting off also cancels the scheduled wake alarm.
        assertNull(alarms.peekNextScheduledAlarm());
    }

    @Test
    public void firedBedtimeAlarmIsRecorded() throws Exception {
        manager.saveReminderSettings(context, true, 22, 30, false);
        // Sending the PendingIntent fires the reminder at once, and idling the main looper
        // delivers the broadcast so its receiver can write remind_last_fired_at.
        alarms.peekNextScheduledAlarm().operation.send();
        ShadowLooper.idleMainLooper();
        assertTrue(context.getSharedPreferences(Prefs.FILE_NAME, 0).contains("remind_last_fired_at"));
    }
}
