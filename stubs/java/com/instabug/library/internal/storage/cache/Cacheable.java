// Stand-in for the bug-report/survey SDK's Cacheable (com.instabug.library:instabug is not served here).
package com.instabug.library.internal.storage.cache;

import org.json.JSONException;

public interface Cacheable {
    String toJson() throws JSONException;

    void fromJson(String json) throws JSONException;
}
