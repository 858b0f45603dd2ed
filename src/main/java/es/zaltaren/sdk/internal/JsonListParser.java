/*
 * Parses JSON array text into a list by passing each element's text to the item parser. Null or
 * empty input gives an empty list. Elements whose parse throws JSONException or returns null are
 * dropped, so an array of one good and one bad element yields a single item.
 */
package es.zaltaren.sdk.internal;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class JsonListParser<T> implements JsonParser<List<T>> {

    public ResponseParser<T> itemParser;

    public JsonListParser(ResponseParser<T> parser) {
        this.itemParser = parser;
    }

    @Override
    public List<T> parse(String jsonString) throws JSONException {

        if (jsonString == null || jsonString.isEmpty()) return new ArrayList<>();

        // Text that is not a JSON array throws here to the caller, unlike failures of single
        // items.
        JSONArray json = new JSONArray(jsonString);

        List<T> jsonList = new ArrayList<>(json.length());

        for (int i = 0; i < json.length(); i++) {
            String item;

            Object jsonObject = json.get(i);
            item = jsonObject.toString();

            try {
                T parsedItem = itemParser.parse(item);
                if (parsedItem != null)
                    jsonList.add(parsedItem);
            }catch (JSONException ignore){
                // Skip items that can't be parsed.
            }
        }
        return jsonList;
    }
}
