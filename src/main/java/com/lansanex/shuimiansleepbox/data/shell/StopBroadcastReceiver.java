/*
 * Handles the broadcast fired by AlarmScheduler's stop alarm and stops the shell broadcast only
 * when the intent carries the stop action.
 */
package com.lansanex.shuimiansleepbox.data.shell;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.compose.runtime.internal.StabilityInferred;

import kotlin.jvm.internal.Intrinsics;

import common.ShellController;

@StabilityInferred(parameters = 0)
public final class StopBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // The action must match the string set in AlarmScheduler.buildStopIntent; if one is
        // changed without the other, the alarm does nothing.
        if (Intrinsics.areEqual(intent.getAction(), "com.lansanex.shuimiansleepbox.action.STOP_BROADCAST")) {
            ShellController.INSTANCE.stopBroadcast();
        }
    }
}
