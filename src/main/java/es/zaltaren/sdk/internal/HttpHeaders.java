/*
 * Builds a fresh header map on each call. The User-Agent is made of SdkState.dashboardUrl, the SDK
 * version, the Android release and the device manufacturer and model, and X-SDK-VERSION carries
 * the version alone.
 */
package es.zaltaren.sdk.internal;

import android.os.Build;

import java.util.HashMap;
import java.util.Map;

public class HttpHeaders {
    public static Map<String,String> getHeaders() {
        final Map<String,String> headers = new HashMap<>();
        headers.put("User-Agent",
                String.format("%s Nimbus SDK/%s (Android %s; %s %s)",
                        SdkState.dashboardUrl,
                        "2.72.0",
                        Build.VERSION.RELEASE,
                        Build.MANUFACTURER,
                        Build.MODEL));
        headers.put("X-SDK-VERSION", "2.72.0");
        return headers;
    }
}
