/*
 * Captures Map<String, DayState> as a runtime type so Gson can parse loadPlans' stored map.
 */
package com.lansanex.shuimiansleepbox.data.shell;

import com.google.gson.reflect.TypeToken;

import java.util.Map;

public final class PlansTypeToken extends TypeToken<Map<String, ? extends TonightPlanStore.DayState>> {
}
