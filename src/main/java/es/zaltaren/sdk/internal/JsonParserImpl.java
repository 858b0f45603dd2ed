/*
 * Delegates to a new JsonListParser using CalibrationParser2 for elements; new parsers are built
 * on every call.
 */
package es.zaltaren.sdk.internal;

import org.json.JSONException;

public final class JsonParserImpl
    implements JsonParser {
    @Override
    public Object parse(final String input) throws JSONException {
        return new JsonListParser<>(new CalibrationParser2()).parse(input);
    }
}
