/*
 * The app's start: hands Prefs the app's context, then sets the stop, bedtime and wake alarms
 * again from what is stored.
 */
package com.lansanex.shuimiansleepbox;

import android.app.Application;

import com.lansanex.shuimiansleepbox.data.reminder.ReminderManager;
import com.lansanex.shuimiansleepbox.data.shell.AlarmScheduler;

import common.Prefs;

public final class SleepBoxApp extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        Prefs.INSTANCE.init(this);
        AlarmScheduler.INSTANCE.syncStopAlarm(this);
        ReminderManager.INSTANCE.scheduleBedtimeReminder(this);
        ReminderManager.INSTANCE.scheduleWakeAlarm(this);
    }
}
