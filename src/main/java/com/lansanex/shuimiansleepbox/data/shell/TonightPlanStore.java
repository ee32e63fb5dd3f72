/*
 * Keeps a per-day checklist of the steps "phone", "sound" and "stop", plus a stop time, as a JSON
 * map in Prefs keyed by a yyyy-MM-dd date string. Every read parses the whole map from Prefs
 * again, and every change goes through updateToday, which loads the map, replaces today's DayState
 * with a transformed copy and writes the whole map back. When a step completes the night, or a
 * stop time is set, today's key is added to a separate completed-days set in Prefs, from which
 * countStreakDays counts back. Only saveCount is held in memory.
 */
package com.lansanex.shuimiansleepbox.data.shell;

import com.google.gson.Gson;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.collections.SetsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;

import common.Outcome;
import common.Outcomes;
import common.Prefs;
import common.StepDone;
import common.StopTimeSet;

public final class TonightPlanStore {
    public static final TonightPlanStore INSTANCE = new TonightPlanStore();
    /**
     * Counts savePlans calls in this process; it lives only in memory and restarts at zero.
     */
    public static int saveCount;
    public static final Gson gson = new Gson();
    /**
     * The only step names that count; markStepDone ignores anything else, and countCompletedSteps
     * only counts these.
     */
    public static final List<String> steps = CollectionsKt.listOf("phone", "sound", "stop");
    public static final int stepLimit = 8;

    // copy of the state with one more finished step
    public static DayState addDoneStep(String step, DayState state) {
        // Mask 61 keeps every field of the old state except doneSteps, which is replaced by the
        // old set plus the step.
        return DayState.copy$default(state, null, SetsKt.plus(state.getDoneSteps(), step), 0, 0, 0, null, 61, null);
    }

    // copy of the state with the stop step done and the stop time clamped to a clock time
    public static DayState applyStopTime(int hour, int minute, DayState state) {
        // Out-of-range input is clamped rather than rejected: hour 25 becomes 23 and minute -5
        // becomes 0. Mask 49 keeps date, relaxCount and sceneId and takes the new step set, hour
        // and minute.
        int clampedHour = RangesKt.coerceIn(hour, 0, 23);
        int clampedMinute = RangesKt.coerceIn(minute, 0, 59);
        return DayState.copy$default(state, null, SetsKt.plus(state.getDoneSteps(), "stop"), clampedHour, clampedMinute, 0, null, 49, null);
    }

    public final int getSaveCount() {
        return saveCount;
    }

    public final boolean isStepDone(String step) {
        // Reads today's state from Prefs afresh on every call.
        return getTodayState().getDoneSteps().contains(step);
    }

    public final void markStepDone(String step) {
        if (steps.contains(step)) {
            // The completion check runs after updateToday has saved, so it sees the step just
            // added.
            updateToday(new StepDone(step));
            if (isNightComplete()) {
                saveWeekCompleted(todayKey());
            }
        }
    }

    public final void saveStopTime(int hour, int minute) {
        updateToday(new StopTimeSet(hour, minute));
        // Today is added to the completed set whenever a stop time is saved, whether or not the
        // other steps are done.
        saveWeekCompleted(todayKey());
    }

    public final int getStopHour() {
        return getTodayState().getStopHour();
    }

    public final int getStopMinute() {
        return getTodayState().getStopMinute();
    }

    public final boolean isNightComplete() {
        // The threshold 3 equals the size of steps, so all three named steps must be done.
        return countCompletedSteps() >= 3;
    }

    public final int countCompletedSteps() {
        // The intersection with steps means stored names outside the three steps never raise the
        // count.
        return CollectionsKt.intersect(getTodayState().getDoneSteps(), CollectionsKt.toSet(steps)).size();
    }

    public final Map<String, DayState> loadPlans() {
        Object obj;
        try {
            // Gson returns null for a null input string, which becomes an empty map. PlansTypeToken
            // carries the full Map<String, DayState> type for parsing.
            Object fromJson = gson.fromJson(Prefs.getString$default(Prefs.INSTANCE, "xinyue_tonight_plan_v1", null, 2, null), new PlansTypeToken().getType());
            obj = Outcome.of(fromJson == null ? MapsKt.emptyMap() : (Map) fromJson);
        } catch (Throwable error) {
            obj = Outcome.of(Outcomes.failure(error));
        }
        // Any parse error also ends in an empty map, so callers never see an exception from
        // corrupt data.
        if (Outcome.isFailure(obj)) {
            obj = MapsKt.emptyMap();
        }
        // Returns a mutable copy so that updateToday can put today's entry into it.
        return MapsKt.toMutableMap((Map) obj);
    }

    public final void savePlans(Map<String, DayState> map) {
        Prefs prefs = Prefs.INSTANCE;
        // The whole map is written back each time, including every earlier day's entry.
        String json = gson.toJson(map);
        prefs.putString("xinyue_tonight_plan_v1", json);
        saveCount++;
    }

    public final Set<String> loadWeekCompleted() {
        Object obj;
        try {
            Object fromJson = gson.fromJson(Prefs.getString$default(Prefs.INSTANCE, "xinyue_tonight_week_complete_v1", null, 2, null), new WeekCompletedTypeToken().getType());
            // Same fallback as loadPlans: a missing value or a parse error gives an empty set, and
            // a mutable copy is returned.
            obj = Outcome.of(fromJson == null ? SetsKt.emptySet() : (Set) fromJson);
        } catch (Throwable error) {
            obj = Outcome.of(Outcomes.failure(error));
        }
        if (Outcome.isFailure(obj)) {
            obj = SetsKt.emptySet();
        }
        return CollectionsKt.toMutableSet((Iterable) obj);
    }

    public final void saveWeekCompleted(String dateKey) {
        Set<String> completed = loadWeekCompleted();
        // Adding a date that is already present changes nothing, since it goes into a set.
        completed.add(dateKey);
        Prefs prefs = Prefs.INSTANCE;
        // At most 120 entries are written: the last ones in the set's iteration order, so the
        // newest date stays.
        List kept = CollectionsKt.takeLast(CollectionsKt.toList(completed), 120);
        String json = gson.toJson(kept);
        prefs.putString("xinyue_tonight_week_complete_v1", json);
    }

    // number of completed days in a row, counting back from today
    public final int countStreakDays() throws ParseException {
        Set<String> completed = loadWeekCompleted();
        String todayKey = todayKey();
        // Uses the same pattern and locale as todayKey, so parsed and formatted keys match the
        // stored ones.
        DateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        int i = 0;
        // If today is not in the set, the result is 0. With today, yesterday and three days ago
        // present, it stops at the missing day before yesterday and returns 2.
        while (completed.contains(todayKey)) {
            i++;
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(simpleDateFormat.parse(todayKey));
            // Subtracting one DAY_OF_YEAR lets Calendar roll across month and year ends, so
            // 2024-03-01 steps back to 2024-02-29.
            calendar.add(Calendar.DAY_OF_YEAR, -1);
            todayKey = simpleDateFormat.format(calendar.getTime());
        }
        return i;
    }

    public final String todayKey() {
        // Formats in the device's default time zone, so the day boundary follows local midnight.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
    }

    public final DayState getTodayState() {
        DayState dayState = loadPlans().get(todayKey());
        // The default state is not saved. Mask 62 gives an empty step set, stopHour 23, stopMinute
        // 0, relaxCount 0 and a null sceneId.
        return dayState == null ? new DayState(todayKey(), null, 0, 0, 0, null, 62, null) : dayState;
    }

    public final void updateToday(Function1<? super DayState, DayState> transform) {
        Map<String, DayState> plans = loadPlans();
        String todayKey = todayKey();
        // With no entry for today, the transform receives the same default state as getTodayState.
        DayState dayState = plans.get(todayKey());
        if (dayState == null) {
            dayState = new DayState(todayKey(), null, 0, 0, 0, null, 62, null);
        }
        plans.put(todayKey, transform.invoke(dayState));
        savePlans(plans);
    }

    /**
     * An immutable snapshot of one day's plan. Gson reads and writes it by field name, so renaming
     * a field changes the stored JSON.
     */
    public static final class DayState {
        public final String date;
        public final Set<String> doneSteps;
        public final int relaxCount;
        public final String sceneId;
        public final int stopHour;
        public final int stopMinute;

        public DayState(String date, Set<String> doneSteps, int stopHour, int stopMinute, int relaxCount, String sceneId) {
            this.date = date;
            this.doneSteps = doneSteps;
            this.stopHour = stopHour;
            this.stopMinute = stopMinute;
            this.relaxCount = relaxCount;
            this.sceneId = sceneId;
        }

        public DayState(String date, Set doneSteps, int stopHour, int stopMinute, int relaxCount, String sceneId, int mask, DefaultConstructorMarker marker) {
            // Each set mask bit takes a default. Bit 1 is never checked, so the date must always
            // be given.
            this(date, (mask & 2) != 0 ? SetsKt.emptySet() : doneSteps, (mask & 4) != 0 ? 23 : stopHour, (mask & 8) != 0 ? 0 : stopMinute, (mask & 16) != 0 ? 0 : relaxCount, (mask & 32) != 0 ? null : sceneId);
        }

        public static DayState copy$default(DayState dayState, String date, Set doneSteps, int stopHour, int stopMinute, int relaxCount, String sceneId, int mask, Object obj) {
            // Each set bit in the mask keeps the existing field value instead of the argument
            // passed in its place.
            if ((mask & 1) != 0) {
                date = dayState.date;
            }
            if ((mask & 2) != 0) {
                doneSteps = dayState.doneSteps;
            }
            if ((mask & 4) != 0) {
                stopHour = dayState.stopHour;
            }
            if ((mask & 8) != 0) {
                stopMinute = dayState.stopMinute;
            }
            if ((mask & 16) != 0) {
                relaxCount = dayState.relaxCount;
            }
            if ((mask & 32) != 0) {
                sceneId = dayState.sceneId;
            }
            return dayState.copy(date, doneSteps, stopHour, stopMinute, relaxCount, sceneId);
        }

        public final DayState copy(String date, Set<String> doneSteps, int stopHour, int stopMinute, int relaxCount, String sceneId) {
            return new DayState(date, doneSteps, stopHour, stopMinute, relaxCount, sceneId);
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof DayState)) {
                return false;
            }
            DayState dayState = (DayState) other;
            return Intrinsics.areEqual(this.date, dayState.date) && Intrinsics.areEqual(this.doneSteps, dayState.doneSteps) && this.stopHour == dayState.stopHour && this.stopMinute == dayState.stopMinute && this.relaxCount == dayState.relaxCount && Intrinsics.areEqual(this.sceneId, dayState.sceneId);
        }

        @Override
        public int hashCode() {
            // Every field takes part, and a null sceneId counts as 0, which matches equals.
            return ((((((((((this.date.hashCode() * 31) + this.doneSteps.hashCode()) * 31) + Integer.hashCode(this.stopHour)) * 31) + Integer.hashCode(this.stopMinute)) * 31) + Integer.hashCode(this.relaxCount)) * 31) + ((this.sceneId == null ? 0 : this.sceneId.hashCode())));
        }

        @Override
        public String toString() {
            return "DayState(date=" + this.date + ", doneSteps=" + this.doneSteps + ", stopHour=" + this.stopHour + ", stopMinute=" + this.stopMinute + ", relaxCount=" + this.relaxCount + ", sceneId=" + this.sceneId + ")";
        }

        public final Set<String> getDoneSteps() {
            return this.doneSteps;
        }

        public final int getStopHour() {
            return this.stopHour;
        }

        public final int getStopMinute() {
            return this.stopMinute;
        }
    }
}
