/*
 * yyyy-MM-dd day keys, with the pattern and locale of TonightPlanStore.todayKey.
 */
package common;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public final class DateKeys {
    public static final DateKeys INSTANCE = new DateKeys();

    // the key of the day that lies days before today, in the default time zone
    public final String keyDaysAgo(int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_YEAR, -days);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(calendar.getTime());
    }
}
