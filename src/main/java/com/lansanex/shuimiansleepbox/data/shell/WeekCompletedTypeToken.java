/*
 * Captures Set<String> as a runtime type for Gson in loadWeekCompleted.
 */
package com.lansanex.shuimiansleepbox.data.shell;

import com.google.gson.reflect.TypeToken;

import java.util.Set;

public final class WeekCompletedTypeToken extends TypeToken<Set<? extends String>> {
}
