/*
 * Starts the manifest's application class under Robolectric and checks that its onCreate schedules
 * one alarm for each stored time: the stop time saved in TonightPlanStore and the bedtime reminder
 * saved in SleepStore. Each alarm must fire at the next occurrence of its hour and minute.
 */
package com.lansanex.shuimiansleepbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlarmManager;
import android.content.Context;


import com.lansanex.shuimiansleepbox.data.shell.TonightPlanStore;
import com.lansanex.shuimiansleepbox.data.sleep.SleepStore;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlarmManager;

import common.AlarmTimes;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void startFromManifestSetsStoredAlarms() {
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(context instanceof SleepBoxApp);
        assertEquals("com.lansanex.shuimiansleepbox", context.getPackageName());

        TonightPlanStore.INSTANCE.saveStopTime(6, 45);
        SleepStore.INSTANCE.saveReminder(true, 21, 50, false);
        ShadowAlarmManager alarms = Shadows.shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        // Nothing is scheduled before onCreate, so both alarms found afterwards come from it.
        assertTrue(alarms.getScheduledAlarms().isEmpty());

        ((SleepBoxApp) context).onCreate();
        // The time is read after onCreate, and the expected triggers assume nextOccurrence gives
        // the same result for this slightly later instant.
        long now = System.currentTimeMillis();
        List<Long> triggers = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            triggers.add(alarm.getTriggerAtMs());
        }
        assertEquals(2, triggers.size());
        assertTrue(triggers.contains(AlarmTimes.INSTANCE.nextOccurrence(6, 45, now)));
        assertTrue(triggers.contains(AlarmTimes.INSTANCE.nextOccurrence(21, 50, now)));
    }
}
