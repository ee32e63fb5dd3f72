/*
 * The updateToday transform that marks one checklist step done.
 */
package common;

import com.lansanex.shuimiansleepbox.data.shell.TonightPlanStore;

import kotlin.jvm.functions.Function1;

public final class StepDone implements Function1<TonightPlanStore.DayState, TonightPlanStore.DayState> {
    /**
     * Fixed at construction, so each call marks this same step.
     */
    public final String step;

    public StepDone(String step) {
        this.step = step;
    }

    @Override
    public TonightPlanStore.DayState invoke(TonightPlanStore.DayState state) {
        // The new day state is whatever addDoneStep returns for this step and the current state.
        return TonightPlanStore.addDoneStep(this.step, state);
    }
}
