/*
 * Loads a navigation model into the native core, then either tears the session down or configures
 * and starts InphoneServer. From the model directory's floorInfo.txt it collects floor ids and
 * sorts them numerically. It builds one resource path per floor into model.tags, then calls
 * core.load with the title, the tags and a mode char. If provider.running is already set, the core
 * is stopped and the callbacks are cleared. Otherwise a Config message is built from building
 * custom fields and the location request and sent to the server. The server thread is started if
 * it is not running, and the server is marked active.
 */
package es.zaltaren.sdk.v1.provider.inphone;

import android.os.Build;

import es.zaltaren.sdk.internal.Logger;
import es.zaltaren.sdk.internal.LocationConfig;
import es.zaltaren.sdk.internal.LocationMessageMapper;
import es.zaltaren.sdk.internal.ModelReader;
import es.zaltaren.sdk.internal.NavigationRequest2;
import es.zaltaren.sdk.internal.SyncRecord;
import es.zaltaren.sdk.internal.util.BuildingCustomFieldsUtils;
import es.zaltaren.sdk.location.LocationRequest;
import es.zaltaren.sdk.v1.messages.Messages;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Scanner;

public class ModelProcessingTask implements Runnable {

    public final InphoneProvider provider;
    public final NavigationRequest2 model;

    public ModelProcessingTask(InphoneProvider provider, NavigationRequest2 model) {
        this.provider = provider;
        this.model = model;
    }

    @Override
    public void run() {
        String tag = provider.tag;
        InphoneContext context = provider.context;

        // The mode constant with ordinal 1 gives '1'; every other constant gives '0'.
        char mode = model.mode.ordinal() == 1 ? '1' : '0';
        SyncRecord modelData = model.source;
        // With no source, model.tags is left as it is and passed unchanged to load.
        if (modelData != null) {
            ModelReader reader = new ModelReader(modelData, context.config);
            String absolutePath = reader.directory.getAbsolutePath();
            ArrayList<String> floorIds = new ArrayList<>();
            File file = new File(reader.directory, "floorInfo.txt");
            if (file.exists()) {
                try {
                    Scanner scanner = new Scanner(file).useDelimiter("\\n");
                    while (scanner.hasNext()) {
                        String[] parts = scanner.nextLine().split(":");
                        for (String part : parts) {
                            String value = part;
                        }
                        // A line with two fields starts with a floor id.
                        if (parts.length == 2) {
                            // Only lines with exactly two colon-separated fields count: "3:name"
                            // adds "3", while "a:b:c" and "x" are skipped.
                            floorIds.add(parts[0]);
                        }
                    }
                    scanner.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
            String[] resources = new String[floorIds.size()];
            ArrayList<Integer> numericIds = new ArrayList<>();
            for (String floorId : floorIds) {
                // A non-numeric id throws NumberFormatException and ends run before load is
                // called.
                numericIds.add(Integer.valueOf(floorId));
            }
            // Sorts numerically, so "10" follows "2" instead of coming before it as in string
            // order; converting back also drops leading zeros, so "03" becomes "3".
            Collections.sort(numericIds);
            ArrayList<String> sortedIds = new ArrayList<>();
            for (Integer id : numericIds) {
                sortedIds.add(String.valueOf(id));
            }
            for (int i = 0; i < sortedIds.size(); i++) {
                // For example, id 2 yields "<directory>/2".
                resources[i] = absolutePath + "/" + sortedIds.get(i);
            }
            // An empty or missing floor file gives an empty array.
            model.tags = resources;
        }
        context.core.load(model.title, model.tags, mode);

        provider.pending = false;

        // Runs after load; if running is already true, the core is stopped instead of the server
        // being configured.
        if (provider.running) {
            provider.context.core.stop();
            provider.callbacks = null;
            provider.running = false;
        } else {
            // The cast requires callbacks to be an InphoneServer.Callback; if callbacks is null,
            // reading callback.server throws NullPointerException.
            InphoneServer.Callback callback = ((InphoneServer.Callback) provider.callbacks);
            InphoneServer server = callback.server;
            LocationMessageMapper store = server.store;
            LocationRequest.MotionMode motionMode = server.motionMode;
            // Flags Android API level 28 or newer.
            boolean hasWifiScanLimitations = Build.VERSION.SDK_INT >= 28;
            boolean useBarometer = LocationConfig.barometerEnabled;
            // Integer.parseInt throws NumberFormatException if the custom field is not numeric.
            int gpsDefaultFloorId = Integer.parseInt(BuildingCustomFieldsUtils.getGpsDefaultFloorIdFromCustomFields(
                    store.buildingInfo.getBuilding(), new ArrayList<>(store.buildingInfo.getFloors())));
            boolean useWifiFloorClassifier = BuildingCustomFieldsUtils.useWifiFloorClassifier(store.buildingInfo.getBuilding());
            boolean useBleFloorClassifier = BuildingCustomFieldsUtils.useBleFloorClassifier(store.buildingInfo.getBuilding());
            boolean useGps = BuildingCustomFieldsUtils.useGps(store.buildingInfo.getBuilding());
            Messages.Config.MotionMode configMode;
            // BY_FOOT and any other mode not listed fall back to WALK; a null motionMode throws
            // NullPointerException.
            switch (motionMode) {
                case BY_CAR:
                    configMode = Messages.Config.MotionMode.DRIVE;
                    break;
                case RADIOMAX:
                    configMode = Messages.Config.MotionMode.RADIOMAX;
                    break;
                case BY_FOOT_VISUAL_ODOMETRY:
                    configMode = Messages.Config.MotionMode.WALK_VISUAL_ODOMETRY;
                    break;
                case VEHICLE_VISUAL_ODOMETRY:
                    configMode = Messages.Config.MotionMode.VEHICLE_VISUAL_ODOMETRY;
                    break;
                default:
                    configMode = Messages.Config.MotionMode.WALK;
                    break;
            }
            LocationRequest bleRequest = store.locationRequest;
            // With no location request, BLE and Wi-Fi default to true; otherwise the Boolean
            // values are unboxed.
            boolean useBle = bleRequest == null ? true : bleRequest.useBle().booleanValue();
            LocationRequest wifiRequest = store.locationRequest;
            boolean useWifi = wifiRequest == null ? true : wifiRequest.useWifi().booleanValue();
            server.send(store.newZaltarenMessageBuilder()
                    .setConfig(Messages.Config.newBuilder().setMotionMode(configMode)
                            .setHasWifiScanLimitations(hasWifiScanLimitations)
                            .setGpsDefaultFloorId(gpsDefaultFloorId)
                            .setUseWifiFloorClassifier(useWifiFloorClassifier)
                            .setUseBleFloorClassifier(useBleFloorClassifier)
                            .setUseBarometer(useBarometer).setUseBLE(useBle).setUseWifi(useWifi)
                            .setUseGps(useGps)).build());

            // A new thread is created and started only when the server is not running, and the
            // running flag is set before the thread starts.
            if (!callback.server.running) {
                callback.server.thread = new Thread(callback.server);
                InphoneServer.setRunning(callback.server, true);
                callback.server.thread.start();
                String serverTag = InphoneServer.TAG;
            }

            // Set whether or not a thread was just started.
            InphoneServer.setActive(callback.server, true);
        }

        // Logged on both branches.
        Logger.log(
                "Finish processing model - " + model.subtitle,
                "time_measurement"
        );
    }
}
