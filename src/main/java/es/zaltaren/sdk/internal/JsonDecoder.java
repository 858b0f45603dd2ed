/*
 * Parses JSON text as a list whose elements are each read by CartesianMapParser; JSONException
 * propagates to the caller.
 */
package es.zaltaren.sdk.internal;

import org.json.JSONException;

public final class JsonDecoder implements ResponseParser {
    @Override public Object parse(String json) throws JSONException {
        return new JsonListParser<>(new CartesianMapParser()).parse(json);
    }
}
