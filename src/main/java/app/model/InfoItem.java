/*
 * Holds one item with an id, title, description and icon URL, and converts it to and from JSON
 * text for Instabug's Cacheable storage. fromJsonArray turns each array entry back into a string
 * and runs fromJson on a fresh instance. toJsonArray goes the other way through toJson, then
 * reparses each string as an object. The constructor is private, so other classes get instances
 * from fromJsonArray.
 */
package app.model;

import com.instabug.library.internal.storage.cache.Cacheable;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InfoItem implements Serializable, Cacheable {

    private long id;

    private String title;

    private String description;

    private String iconUrl;

    private InfoItem(){

    }

    public static ArrayList<InfoItem> fromJsonArray (JSONArray infoItemJSONArray) throws JSONException {
        ArrayList<InfoItem> infoItemArrayList = new ArrayList<>();
        for (int i = 0; i < infoItemJSONArray.length(); i++) {
            JSONObject jsonObject = infoItemJSONArray.getJSONObject(i);
            InfoItem infoItem = new InfoItem();
            infoItem.fromJson(jsonObject.toString());
            infoItemArrayList.add(infoItem);
        }
        return infoItemArrayList;
    }

    public static JSONArray toJsonArray(ArrayList<InfoItem> infoItemArrayList) throws JSONException {
        JSONArray jsonArray = new JSONArray();
        // A null list gives an empty array rather than an exception.
        if(infoItemArrayList != null) {
            for (InfoItem infoItem : infoItemArrayList) {
                JSONObject jsonObject = new JSONObject(infoItem.toJson());
                jsonArray.put(jsonObject);
            }
        }
        return jsonArray;
    }

    private void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getDescription() {
        return description;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getIconUrl() {
        return iconUrl;
    }


    @Override
    public void fromJson(String json) throws JSONException {
        JSONObject obj = new JSONObject(json);

        // A missing id becomes -1, while a missing title or description leaves that field as it
        // was, which is null on a new item.
        if (obj.has("id")) {
            this.setId(obj.getLong("id"));
        } else {
            this.setId(-1);
        }

        if (obj.has("title")) {
            this.setTitle(obj.getString("title"));
        }
        if (obj.has("description")) {
            this.setDescription(obj.getString("description"));
        }

        // Without an icon_url key the URL falls back to the empty string, so after fromJson it is
        // not null.
        final String iconUrl = obj.optString("icon_url", "");

        setIconUrl(iconUrl);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public String toJson() throws JSONException {
        JSONObject json = new JSONObject();

        // JSONObject.put with a null value drops the key, so a null title or description yields no
        // key at all, and fromJson then leaves that field unset.
        json.put("id", getId());
        json.put("title", this.title);
        json.put("description", this.description);
        json.put("icon_url", this.iconUrl);

        return json.toString();
    }
}
