/*
 * Holds the shared timestamp format and two parsers over it that differ only in their result for
 * null, empty or unparseable input: NullableDateParser returns null and EpochDefaultDateParser
 * returns the Unix epoch.
 */
package es.zaltaren.sdk.internal;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;

public class DateFormats {
    /**
     * This single static instance is used by both parsers here and by BuildingInfoParser.
     */
    public static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZZZZ");

    public static final class NullableDateParser implements ResponseParser<Date> {

        @Override
        public Date parse(String response) {
            Date result = null;
            if (response != null && !response.isEmpty()) {
                try {
                    // A ParseException leaves result null; DateFormat.parse reads from the start
                    // of the string, so text after a valid date is ignored.
                    result = dateFormat.parse(response);
                } catch (ParseException e) {
                    // Unparseable date: keep the default result.
                }
            }
            return result;
        }

    }

    public static final class EpochDefaultDateParser implements ResponseParser<Date> {

        @Override
        public Date parse(String response) throws JSONException {
            Date result = new Date(0L); // Default result: Unix epoch
            if (response != null && !response.isEmpty()) {
                try {
                    result = dateFormat.parse(response);
                } catch (ParseException e) {
                    // Unparseable date: keep the default result.
                }
            }
            return result;
        }

    }
}
