/*
 * Parses a response string as a JSON list of POI categories, using JsonListParser with
 * PoiCategoryJsonParser.
 */
package es.zaltaren.sdk.internal;

import org.json.JSONException;

public final class ListJsonParser implements ResponseParser {
  @Override
  public Object parse(String response) throws JSONException {
    JsonListParser<?> parser = new JsonListParser<>(new PoiCategoryJsonParser());
    return parser.parse(response);
  }
}
