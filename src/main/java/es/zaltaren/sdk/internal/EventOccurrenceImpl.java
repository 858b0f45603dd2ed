/*
 * Builds an EventOccurrence from a JSON object string through the nested parser. Missing numeric
 * fields fall back to zero. Each of the two timestamps becomes null when its key is absent, JSON
 * null, empty, or not parseable by the shared date format.
 */
package es.zaltaren.sdk.internal;

import es.zaltaren.sdk.model.geofencing.EventOccurrence;

import java.text.ParseException;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class EventOccurrenceImpl extends EventOccurrence {

    public static final class EventOccurrenceParser implements ResponseParser {
        @Override
        public Object parse(String pJSON) throws JSONException {
            // Malformed input throws JSONException out of parse before any occurrence is built.
            JSONObject occurrenceJSON = new JSONObject(pJSON);
            EventOccurrence eventOcurrence = new EventOccurrenceImpl();
            eventOcurrence.setId(occurrenceJSON.optInt("id"));
            eventOcurrence.setEventId(occurrenceJSON.optInt("event_id"));

            String whenClickedStr = "";
            // isNull is also true for a missing key, so an absent clicked_at and an explicit null
            // both leave the empty string and give a null date.
            if(!occurrenceJSON.isNull("clicked_at")){
                whenClickedStr = occurrenceJSON.optString("clicked_at","");
            }
            Date whenClicked = null;
            if (whenClickedStr != null && !whenClickedStr.isEmpty()) {
                try {
                    // A malformed timestamp is swallowed and leaves the date null, so callers
                    // cannot tell it from an absent one.
                    whenClicked = DateFormats.dateFormat.parse(whenClickedStr);
                } catch (ParseException ignored) {
                }
            }
            eventOcurrence.setWhenClicked(whenClicked);

            String whenConvertedStr = "";
            if(!occurrenceJSON.isNull("converted_at")){
                whenConvertedStr = occurrenceJSON.optString("converted_at","");
            }
            Date whenConverted = null;
            if (whenConvertedStr != null && !whenConvertedStr.isEmpty()) {
                try {
                    whenConverted = DateFormats.dateFormat.parse(whenConvertedStr);
                } catch (ParseException ignored) {
                }
            }
            eventOcurrence.setWhenConverted(whenConverted);

            eventOcurrence.encodedMacAddress = occurrenceJSON.optLong("encoded_macaddr");
            return eventOcurrence;
        }
    }
}
