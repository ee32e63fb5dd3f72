/*
 * The stored reminder and wake settings and the sleep records, all kept in Prefs. The wake window
 * is given in minutes of the day and ends at the saved wake time; it starts 30 minutes earlier,
 * but never before midnight. Records are a Gson JSON list, read back newest first.
 */
package com.lansanex.shuimiansleepbox.data.sleep;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import common.Prefs;
import common.SleepRecord;

public final class SleepStore {
    public static final SleepStore INSTANCE = new SleepStore();
    public static final Gson gson = new Gson();

    public final void saveReminder(boolean enabled, int hour, int minute, boolean keepReminderOnWake) {
        Prefs prefs = Prefs.INSTANCE;
        prefs.putBoolean("remind_enabled", enabled);
        prefs.putInt("remind_hour", hour);
        prefs.putInt("remind_minute", minute);
        prefs.putBoolean("remind_keep_on_wake", keepReminderOnWake);
    }

    public final void saveWakeSettings(boolean enabled, int hour, int minute) {
        Prefs prefs = Prefs.INSTANCE;
        prefs.putBoolean("wake_enabled", enabled);
        prefs.putInt("wake_hour", hour);
        prefs.putInt("wake_minute", minute);
    }

    public final boolean isReminderEnabled() {
        return Prefs.INSTANCE.getBoolean("remind_enabled", false);
    }

    public final int getRemindHour() {
        return Prefs.INSTANCE.getInt("remind_hour", 22);
    }

    public final int getRemindMinute() {
        return Prefs.INSTANCE.getInt("remind_minute", 30);
    }

    public final boolean isSuggestionEnabled() {
        return Prefs.INSTANCE.getBoolean("remind_suggest_enabled", false);
    }

    public final boolean isWakeEnabled() {
        return Prefs.INSTANCE.getBoolean("wake_enabled", false);
    }

    public final int getWakeWindowStart() {
        return Math.max(getWakeWindowEnd() - 30, 0);
    }

    public final int getWakeWindowEnd() {
        return (Prefs.INSTANCE.getInt("wake_hour", 7) * 60) + Prefs.INSTANCE.getInt("wake_minute", 0);
    }

    public final List<SleepRecord> getRecords(Context context) {
        String json = Prefs.getString$default(Prefs.INSTANCE, "xinyue_sleep_records_v1", null, 2, null);
        List<SleepRecord> records = json == null ? null : gson.fromJson(json, TypeToken.getParameterized(List.class, SleepRecord.class).getType());
        List<SleepRecord> sorted = records == null ? new ArrayList<>() : new ArrayList<>(records);
        sorted.sort(Comparator.comparingLong(SleepRecord::getStartedAt).reversed());
        return sorted;
    }
}
