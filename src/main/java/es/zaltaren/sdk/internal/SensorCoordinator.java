/*
 * Reports device and sensor state as feature messages to a LogUploader. Each feature, whether a
 * boolean flag or a string value, is wrapped in a Status and then in a ZaltarenMessage envelope.
 * The envelope carries the current time, the device id and the session timestamp before
 * output.send. The constructor creates a DeviceStatusReporter with this object as its listener,
 * and stopListening resets the session and stops that reporter.
 */
package es.zaltaren.sdk.internal;

import android.content.Context;

import es.zaltaren.sdk.ZaltarenSdk;
import es.zaltaren.sdk.location.LocationStatus;
import es.zaltaren.sdk.v1.messages.Messages;

public class SensorCoordinator implements DeviceStatusReporter.StatusListener {
    public interface Callback {
        boolean AskForBleUse();
    }
    
    /**
     * Stamped on every outgoing message. It is 0 after stopListening and until it is assigned
     * again.
     */
    public long timestampSession;

    public boolean bleEnabled = false;
    /**
     * The phone-in-hand state last sent as a feature.
     */
    public boolean phoneInHand = false;
    public final LogUploader output;
    public Callback listener;
    public DeviceStatusReporter monitor;

    
    public SensorCoordinator(Context context, LogUploader output) {
        this.output = output;
        this.monitor = new DeviceStatusReporter(context, this);
    }

    /**
     * Sends the flag on every call, even if the value is unchanged. The disabled-by-user status is
     * broadcast only when BLE is turned off and the callback exists and returns true.
     */
    public void setBleEnabled(boolean bleEnabled) {
        this.bleEnabled = bleEnabled;
        sendFeatureFlag(Messages.Feature.Features.BLE_SENSOR_ENABLED, bleEnabled);
        if (!bleEnabled) {
            if (listener != null && listener.AskForBleUse()) {
                SensorErrorBroadcaster.broadcastStatus(LocationStatus.BLE_SENSOR_DISABLED_BY_USER);
            }
        }
    }

    public void sendProvider(LocationMode st) {
        // The value is the mode name with an "ANDROID_" prefix. For example, a mode named GPS
        // becomes "ANDROID_GPS".
        sendFeature(Messages.Feature.Features.ACTIVE_LOCATION_PROVIDER, "ANDROID_" + st.name());
    }

    public void stopListening() {
        // The session is cleared before the monitor stops. Any message sent after this carries
        // session 0.
        this.timestampSession = 0L;
        monitor.stop();
    }

    /**
     *  Grouped writing
     */
    public final void sendFeature(Messages.Feature.Features Feature, String msg) {
        Messages.Feature.Builder msgBuilder = Messages.Feature.newBuilder()
                .setFeature(Feature).setSValue(msg);
        sendFeatureStatus(Messages.Status.newBuilder().setFeature(msgBuilder));
    }

    
    public final void sendFeatureStatus(Messages.Status.Builder msg) {
        // Uses wall-clock time at send time, not a sensor timestamp. Every feature message goes
        // through this method.
        Messages.ZaltarenMessage status = Messages.ZaltarenMessage.newBuilder()
                .setTimestamp(System.currentTimeMillis())
                .setMac(ZaltarenSdk.getDeviceID())
                .setStatus(msg)
                .setTimestampSession(this.timestampSession)
                .build();

        output.send(status);
    }

    public final void sendFeatureFlag(Messages.Feature.Features Feature, boolean value) {
        // Boolean features use setActive, while string features use setSValue in sendFeature.
        Messages.Feature.Builder msgBuilder = Messages.Feature.newBuilder()
                .setFeature(Feature).setActive(value);

        sendFeatureStatus(msgBuilder);
    }

    /**
     * Overload for a bare Feature builder. It wraps the feature in a Status so the same envelope
     * path is used.
     */
    public final void sendFeatureStatus(Messages.Feature.Builder msg) {
        sendFeatureStatus(Messages.Status.newBuilder().setFeature(msg));
    }
}
