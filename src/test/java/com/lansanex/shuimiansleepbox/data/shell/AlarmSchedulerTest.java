/*
 * Checks AlarmScheduler's stop alarm. It is set for the next 06:30 once that stop time is saved
 * and cancelled when the stored plan becomes an empty JSON object. Firing it stops and clears the
 * sound held in ShellController, while a broadcast with another action leaves the sound playing.
 */
package com.lansanex.shuimiansleepbox.data.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import common.AlarmTimes;
import common.Prefs;
import common.ShellController;

@RunWith(RobolectricTestRunner.class)
public class AlarmSchedulerTest {
    private Context context;
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        alarms = Shadows.shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
    }

    @Test
    public void stopAlarmFollowsTheStopStep() {
        TonightPlanStore.INSTANCE.saveStopTime(6, 30);
        AlarmScheduler.INSTANCE.syncStopAlarm(context);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmTimes.INSTANCE.nextOccurrence(6, 30, System.currentTimeMillis()), alarm.getTriggerAtMs());

        // Overwriting the plan with "{}" drops the saved stop time, so the next sync must remove
        // the alarm.
        Prefs.INSTANCE.putString("xinyue_tonight_plan_v1", "{}");
        AlarmScheduler.INSTANCE.syncStopAlarm(context);
        assertNull(alarms.peekNextScheduledAlarm());
    }

    @Test
    public void stopAlarmStopsThePlayingSound() throws Exception {
        // Gives the shadow player a 600000 ms duration for this source so it can be prepared and
        // started.
        DataSource source = DataSource.toDataSource("night-rain.mp3");
        ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(600000, 0));
        MediaPlayer player = new MediaPlayer();
        player.setDataSource("night-rain.mp3");
        player.prepare();
        player.start();
        // The player goes into the shared field that the stop receiver reads.
        ShellController.INSTANCE.player = player;

        // The receiver gets an action other than the alarm's, which must not touch playback.
        context.sendBroadcast(new Intent(context, StopBroadcastReceiver.class).setAction("com.lansanex.shuimiansleepbox.action.OTHER"));
        ShadowLooper.idleMainLooper();
        assertTrue(player.isPlaying());

        TonightPlanStore.INSTANCE.saveStopTime(23, 0);
        AlarmScheduler.INSTANCE.syncStopAlarm(context);
        // The alarm is fired by sending its PendingIntent directly, so the 23:00 time is never
        // waited for.
        alarms.peekNextScheduledAlarm().operation.send();
        ShadowLooper.idleMainLooper();
        assertFalse(player.isPlaying());
        assertNull(ShellController.INSTANCE.player);
    }
}
