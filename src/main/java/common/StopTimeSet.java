/*
 * The updateToday transform that sets tonight's stop time and marks the stop step done.
 */
package common;

import com.lansanex.shuimiansleepbox.data.shell.TonightPlanStore;

import kotlin.jvm.functions.Function1;

public final class StopTimeSet implements Function1<TonightPlanStore.DayState, TonightPlanStore.DayState> {
    public final int hour;
    public final int minute;

    public StopTimeSet(int hour, int minute) {
        this.hour = hour;
        this.minute = minute;
    }

    @Override
    public TonightPlanStore.DayState invoke(TonightPlanStore.DayState state) {
        return TonightPlanStore.applyStopTime(this.hour, this.minute, state);
    }
}
