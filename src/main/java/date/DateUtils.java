package date;

/** Date texts of the app. */
public class DateUtils {

    /** Names of the days of the week, Sunday first, in the app's language (set at start). */
    public static class DateConfig {
        public static String[] daysOfWeek;
    }
}
