/*
 * Formats millisecond timestamps as text using SimpleDateFormat with the US locale.
 */
package util.date;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * description: 时间格式化工具类
 *
 */
public abstract class DateFormatUtils {

    /**
     * Example: formatDate(0) yields "1970-01-01" in a UTC default zone; SimpleDateFormat uses the
     * default time zone.
     */
    public static String formatDate(long timestamp) {
        return formatMillis(timestamp,"yyyy-MM-dd");
    }

    public static String formatMillis(long millis, String pattern) {
        Date date = toDate(millis);
        return formatDateWithPattern(date, pattern);
    }

    /**
     * An invalid pattern or a null date throws inside the try, so the stack trace is printed and
     * an empty string is returned.
     */
    public static String formatDateWithPattern(Date date, String pattern) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.US);
            return sdf.format(date);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String formatCurrentDate() {
        return formatDate(System.currentTimeMillis());
    }

    public static Date toDate(long time) {
        return new Date(time);
    }

}
