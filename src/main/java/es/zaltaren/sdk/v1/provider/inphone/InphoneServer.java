package es.zaltaren.sdk.v1.provider.inphone;

import android.net.wifi.ScanResult;

import es.zaltaren.sdk.internal.BatchEvent;
import es.zaltaren.sdk.internal.BeaconIdConverter;
import es.zaltaren.sdk.internal.LocalFileProvider;
import es.zaltaren.sdk.internal.LocationMessageMapper;
import es.zaltaren.sdk.internal.MessageSender2;
import es.zaltaren.sdk.internal.NavigationRequest2;
import es.zaltaren.sdk.internal.PositioningState;
import es.zaltaren.sdk.internal.WifiScanBatch;
import es.zaltaren.sdk.v1.messages.Messages;
import es.zaltaren.sdk.v1.provider.common.ServerBase;

import org.altbeacon.beacon.Beacon;

/**
 * The positioning server on the phone: each start loads the building's model into the native
 * core (ModelProcessingTask), whose thread then sends the newest Wi-Fi and BLE scans of the shared
 * sensor state to the core once per update interval. The core answers through its sink.
 */
public class InphoneServer extends ServerBase implements Runnable {
    public static final String TAG = InphoneServer.class.getSimpleName();

    /**
     * What ModelProcessingTask holds while the model loads, to reach the server that asked.
     */
    public class Callback implements InphoneCallbacks.InphoneCallback {
        public final InphoneServer server = InphoneServer.this;
    }

    public final InphoneProvider provider;
    public Thread thread;
    public int updateIntervalMs = 1000;
    public long lastWifiTimestamp;
    public long lastBleTimestamp;

    public InphoneServer(NavigationRequest2 model, LocationMessageMapper store, MessageSender2 sink,
                         LocalFileProvider fileProvider) {
        super(model, store, sink);
        this.provider = InphoneProvider.getInstance(fileProvider);
    }

    public static void setRunning(InphoneServer server, boolean running) {
        server.running = running;
    }

    public static void setActive(InphoneServer server, boolean active) {
        server.active = active;
    }

    /**
     * Logs the message through the sink and hands it to the native core.
     */
    public void send(Messages.ZaltarenMessage message) {
        sink.sendMessage(message);
        provider.context.core.sendProtobufMessage(message.toByteArray());
    }

    /**
     * A new session: the model is loaded on its own thread; the core's answers go to the sink.
     */
    @Override
    public void resetState(int updateIntervalMs) {
        super.resetState(updateIntervalMs);
        this.updateIntervalMs = updateIntervalMs;
        lastWifiTimestamp = 0;
        lastBleTimestamp = 0;
        synchronized (provider) {
            provider.setSink(sink);
            provider.callbacks = new Callback();
            provider.running = false;
            provider.pending = true;
        }
        new Thread(new ModelProcessingTask(provider, config), TAG).start();
    }

    /**
     * A model still loading is stopped by the task as soon as it is loaded (provider.running).
     */
    @Override
    public void stop() {
        super.stop();
        active = false;
        synchronized (provider) {
            if (provider.pending) {
                provider.running = true;
            } else {
                provider.context.core.stop();
            }
        }
        if (thread != null) {
            thread.interrupt();
            thread = null;
        }
    }

    @Override
    public void run() {
        while (running) {
            try {
                Thread.sleep(updateIntervalMs);
            } catch (InterruptedException e) {
                return;
            }
            if (active && !paused) {
                Messages.SensorEventSet set = newScans();
                if (set != null) {
                    send(store.newZaltarenMessageBuilder().setSet(set).build());
                }
            }
        }
    }

    /**
     * The scans published since the last call, or null when there are none. RSSI goes as its
     * magnitude; a BSSID as the number its twelve hex digits make.
     */
    public Messages.SensorEventSet newScans() {
        PositioningState state = PositioningState.getInstance();
        WifiScanBatch wifi;
        BatchEvent ble;
        synchronized (state) {
            wifi = state.wifiScans;
            ble = state.bleScans;
        }
        Messages.SensorEventSet.Builder set = Messages.SensorEventSet.newBuilder();
        boolean any = false;
        if (wifi != null && wifi.timestamp > lastWifiTimestamp && !wifi.scanResults.isEmpty()) {
            lastWifiTimestamp = wifi.timestamp;
            Messages.SignalReadings.Builder readings = Messages.SignalReadings.newBuilder();
            for (ScanResult result : wifi.scanResults) {
                if (result.BSSID != null) {
                    readings.addReadings(Messages.Signal.newBuilder()
                            .setMac(Long.parseLong(result.BSSID.replace(":", ""), 16))
                            .setRssi(Math.abs(result.level)));
                }
            }
            set.setWifi(readings);
            any = true;
        }
        if (ble != null && ble.timestamp > lastBleTimestamp && !ble.entries.isEmpty()) {
            lastBleTimestamp = ble.timestamp;
            Messages.SignalReadings.Builder readings = Messages.SignalReadings.newBuilder();
            for (Beacon beacon : ble.entries) {
                readings.addReadings(Messages.Signal.newBuilder()
                        .setMac(BeaconIdConverter.toId(beacon))
                        .setRssi(Math.abs(beacon.getRssi())));
            }
            set.setBle(readings);
            any = true;
        }
        return any ? set.build() : null;
    }
}
