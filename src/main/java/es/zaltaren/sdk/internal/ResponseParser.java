package es.zaltaren.sdk.internal;

import org.json.JSONException;

/**
 * The implementations shown return null or a default for null or empty input instead of throwing.
 */
public interface ResponseParser<T> {

    /**
     * Converts a JSON {@code String} to POJO.
     * @param response Server response in a {@code String} format
     * @return Parsed POJO
     * @throws JSONException if the {@code String} does not represent a valid {@code JSONObject}
     */
    T parse(String response) throws JSONException;

}
