/*
 * Receives the alarms that ReminderAlarms sets. The bedtime reminder's action records that it
 * fired; the wake alarm's action needs nothing more than the alarm clock itself.
 */
package com.lansanex.shuimiansleepbox.data.reminder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import kotlin.jvm.internal.Intrinsics;

import common.ReminderAlarms;

public final class ReminderReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intrinsics.areEqual(intent.getAction(), ReminderAlarms.ACTION_BEDTIME)) {
            ReminderManager.INSTANCE.markFired(context);
        }
    }
}
