package common.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Times sent to the server use the form yyyyMMddHHmmss.
 */
public class TimeUtil {
    private static final String FORMAT = "yyyyMMddHHmmss";

    /**
     * The week bit (bit 0 Sunday ... bit 6 Saturday) of tomorrow.
     */
    public static int getNextDayOfWeek() {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        return 1 << (calendar.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY);
    }

    /**
     * Start (00:00:00) and end (23:59:59) of the given day; month is 1-based.
     */
    public static String[] getTodayStartAndEndTime(int year, int month, int day) {
        String date = String.format(Locale.US, "%04d%02d%02d", year, month, day);
        return new String[]{date + "000000", date + "235959"};
    }

    public static String millisToFormatStr(long millis) {
        return new SimpleDateFormat(FORMAT, Locale.US).format(new Date(millis));
    }
}
