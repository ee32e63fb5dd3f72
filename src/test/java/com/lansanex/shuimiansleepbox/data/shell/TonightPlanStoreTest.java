/*
 * Covers TonightPlanStore's tonight checklist and its log of completed days, both kept as JSON in
 * Prefs. A night counts as complete only once the stop step is done, and stop times are clamped.
 * The streak counts back from today, the log keeps 120 day keys, and unreadable JSON reads as
 * empty.
 */
package com.lansanex.shuimiansleepbox.data.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import common.DateKeys;
import common.Prefs;

@RunWith(RobolectricTestRunner.class)
public class TonightPlanStoreTest {
    private final TonightPlanStore store = TonightPlanStore.INSTANCE;

    @Test
    public void checklistCompletesTheNightWithAllThreeSteps() {
        store.markStepDone("phone");
        store.markStepDone("sound");
        store.markStepDone("reading");
        assertTrue(store.isStepDone("phone"));
        // "reading" is not one of the steps, since it stays undone and the count is 2, so phone,
        // sound and stop make up the three.
        assertFalse(store.isStepDone("reading"));
        assertEquals(2, store.countCompletedSteps());
        assertFalse(store.isNightComplete());
        assertFalse(store.loadWeekCompleted().contains(store.todayKey()));

        store.markStepDone("stop");
        assertTrue(store.isNightComplete());
        assertTrue(store.loadWeekCompleted().contains(store.todayKey()));
    }

    @Test
    public void stopTimeIsClampedAndCompletesToday() {
        // The hour 25 is clamped to 23 and the minute -5 to 0. Saving a stop time also marks the
        // stop step done and logs today as complete.
        store.saveStopTime(25, -5);
        assertEquals(23, store.getStopHour());
        assertEquals(0, store.getStopMinute());
        assertTrue(store.isStepDone("stop"));
        assertTrue(store.loadWeekCompleted().contains(store.todayKey()));
    }

    @Test
    public void streakCountsDaysInARowBackFromToday() throws Exception {
        assertEquals(0, store.countStreakDays());
        store.saveWeekCompleted(DateKeys.INSTANCE.keyDaysAgo(1));
        // Yesterday alone gives 0 because the streak starts from today. Adding today makes 2, and
        // day 3 does not count because day 2 is missing.
        assertEquals(0, store.countStreakDays());
        store.saveWeekCompleted(DateKeys.INSTANCE.keyDaysAgo(0));
        store.saveWeekCompleted(DateKeys.INSTANCE.keyDaysAgo(3));
        assertEquals(2, store.countStreakDays());
    }

    @Test
    public void todayIsKeptOnceOneHundredTwentyDaysAreStored() throws Exception {
        // Days 120 back to 1 are stored oldest first, then today. A size of 120 with a streak of
        // 120 means today and days 1 to 119 are kept and day 120 is dropped.
        for (int days = 120; days >= 1; days--) {
            store.saveWeekCompleted(DateKeys.INSTANCE.keyDaysAgo(days));
        }
        store.saveWeekCompleted(store.todayKey());
        assertEquals(120, store.loadWeekCompleted().size());
        assertEquals(120, store.countStreakDays());
    }

    @Test
    public void corruptStoredJsonReadsAsEmpty() {
        store.saveStopTime(21, 0);
        // Both stored keys are corrupted. Reads then fall back to empty collections and to a stop
        // hour of 23, and a new step can still be marked on the fresh plan.
        Prefs.INSTANCE.putString("xinyue_tonight_plan_v1", "{not json");
        Prefs.INSTANCE.putString("xinyue_tonight_week_complete_v1", "[");
        assertTrue(store.loadPlans().isEmpty());
        assertTrue(store.loadWeekCompleted().isEmpty());
        assertEquals(23, store.getStopHour());
        store.markStepDone("phone");
        assertTrue(store.isStepDone("phone"));
    }
}
