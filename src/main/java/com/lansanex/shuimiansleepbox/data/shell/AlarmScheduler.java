/*
 * Schedules and cancels the stop alarm that delivers the stop action to StopBroadcastReceiver.
 * syncStopAlarm reads today's plan from TonightPlanStore and schedules the alarm at the saved stop
 * time only when the "stop" step is done; otherwise it cancels the alarm. Scheduling and
 * cancelling both rebuild an identical PendingIntent, with the same receiver, action and request
 * code. That is why cancel finds the alarm set earlier, and why a new schedule replaces the old
 * one instead of adding a second.
 */
package com.lansanex.shuimiansleepbox.data.shell;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import common.AlarmTimes;

public final class AlarmScheduler {
    public static final AlarmScheduler INSTANCE = new AlarmScheduler();

    public static void scheduleStopAlarm$default(AlarmScheduler alarmScheduler, Context context, int hour, int minute, long currentTime, int mask, Object obj) {
        // Bit 8 of the mask means currentTime was not given, so the current wall-clock time is
        // used instead.
        if ((mask & 8) != 0) {
            currentTime = System.currentTimeMillis();
        }
        alarmScheduler.scheduleStopAlarm(context, hour, minute, currentTime);
    }

    public final void scheduleStopAlarm(Context context, int hour, int minute, long currentTime) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        long triggerAt = AlarmTimes.INSTANCE.nextOccurrence(hour, minute, currentTime);
        PendingIntent buildStopIntent = buildStopIntent(context);
        if (buildStopIntent == null) {
            return;
        }
        try {
            // The same PendingIntent serves both as the alarm clock's show intent and as the
            // operation it fires.
            alarmManager.setAlarmClock(new AlarmManager.AlarmClockInfo(triggerAt, buildStopIntent), buildStopIntent);
        } catch (SecurityException unused) {
            // without permission for alarm clocks, fall back to an RTC wake-up alarm that also fires while idle
            alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAt, buildStopIntent);
        }
    }

    public final void cancelStopAlarm(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent buildStopIntent = buildStopIntent(context);
        if (buildStopIntent != null) {
            alarmManager.cancel(buildStopIntent);
        }
    }

    public final PendingIntent buildStopIntent(Context context) {
        // The intent has to be rebuilt exactly the same way on every call, because AlarmManager
        // matches alarms by an equivalent intent and request code.
        Intent intent = new Intent(context, StopBroadcastReceiver.class);
        intent.setAction("com.lansanex.shuimiansleepbox.action.STOP_BROADCAST");
        return PendingIntent.getBroadcast(context, 20261105, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public final void syncStopAlarm(Context context) {
        TonightPlanStore.DayState todayState = TonightPlanStore.INSTANCE.getTodayState();
        // With no saved state for today the default has no "stop" step, so the alarm is cancelled.
        if (!todayState.getDoneSteps().contains("stop")) {
            cancelStopAlarm(context);
        } else {
            scheduleStopAlarm$default(this, context, todayState.getStopHour(), todayState.getStopMinute(), 0L, 8, null);
        }
    }
}
