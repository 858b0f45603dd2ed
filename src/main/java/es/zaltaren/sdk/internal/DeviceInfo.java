/*
 * Captures device details at a given timestamp: sessionId comes from SdkState.getDashboardUrl(),
 * plus the device ID and the model name, which is sanitized, stripped of colons and upper-cased.
 */
package es.zaltaren.sdk.internal;

import android.os.Build;

import es.zaltaren.sdk.ZaltarenSdk;

public class DeviceInfo {
    public final long timestamp;
    public final String sessionId;
    public final String model;
    public final long   deviceId;

    public DeviceInfo(long currentTimestamp) {
        timestamp = currentTimestamp;
        sessionId = SdkState.getDashboardUrl();
        model     = NameSanitizer.sanitize(Build.MODEL).replace(":", "").toUpperCase();
        deviceId = ZaltarenSdk.getDeviceID();
    }
}
