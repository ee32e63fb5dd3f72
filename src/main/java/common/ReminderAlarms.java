/*
 * Schedules and cancels the bedtime reminder and the wake alarm the way AlarmScheduler does the
 * stop alarm: an alarm clock whose PendingIntent is rebuilt identically for cancel, delivered to
 * ReminderReceiver with the alarm's action.
 */
package common;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.lansanex.shuimiansleepbox.data.reminder.ReminderReceiver;

public final class ReminderAlarms {
    public static final ReminderAlarms INSTANCE = new ReminderAlarms();
    public static final String ACTION_BEDTIME = "com.lansanex.shuimiansleepbox.action.BEDTIME_REMINDER";
    public static final String ACTION_WAKE = "com.lansanex.shuimiansleepbox.action.WAKE_ALARM";

    public static void scheduleBedtime$default(ReminderAlarms reminderAlarms, Context context, int hour, int minute, long now, int mask, Object obj) {
        // Bit 8 of the mask means now was not given, so the current wall-clock time is used.
        if ((mask & 8) != 0) {
            now = System.currentTimeMillis();
        }
        reminderAlarms.scheduleBedtime(context, hour, minute, now);
    }

    public final void scheduleBedtime(Context context, int hour, int minute, long now) {
        setAlarm(context, AlarmTimes.INSTANCE.nextOccurrence(hour, minute, now), buildIntent(context, ACTION_BEDTIME, 20261106));
    }

    public final void cancelBedtime(Context context) {
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(buildIntent(context, ACTION_BEDTIME, 20261106));
    }

    public final void scheduleWake(Context context, long triggerAt) {
        setAlarm(context, triggerAt, buildIntent(context, ACTION_WAKE, 20261107));
    }

    public final void cancelWake(Context context) {
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(buildIntent(context, ACTION_WAKE, 20261107));
    }

    private void setAlarm(Context context, long triggerAt, PendingIntent operation) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        try {
            alarmManager.setAlarmClock(new AlarmManager.AlarmClockInfo(triggerAt, operation), operation);
        } catch (SecurityException unused) {
            // without permission for alarm clocks, an RTC wake-up alarm that also fires while idle
            alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAt, operation);
        }
    }

    private PendingIntent buildIntent(Context context, String action, int requestCode) {
        Intent intent = new Intent(context, ReminderReceiver.class);
        intent.setAction(action);
        return PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
