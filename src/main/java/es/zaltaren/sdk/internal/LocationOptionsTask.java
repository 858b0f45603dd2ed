/*
 * Runs on an AsyncTask background thread to apply a location request. It stops the sensor
 * controller, copies the request's options into LocationConfig's static fields, and then starts
 * the controller again. The same static fields are shared with whatever reads LocationConfig.
 */
package es.zaltaren.sdk.internal;

import android.content.Context;
import android.os.AsyncTask;

import es.zaltaren.sdk.location.LocationRequest;
import es.zaltaren.sdk.location.OutdoorLocationOptions;

public class LocationOptionsTask extends AsyncTask<Context, Void, Void> {

    public final LocationRequest request;
    public final SensorController listener;
    public final LocationConfig settings;

    public LocationOptionsTask(LocationRequest request,
                               SensorController listener,
                               ServiceAliveKeeper startBuilder,
                               LocationConfig settings) {
        this.request = request;
        this.listener = listener;
        this.settings = settings;
    }

    @Override
    public Void doInBackground(Context... params) {
        // The controller is stopped before any setting changes and restarted only after all of
        // them are written.
        this.listener.stop();
        // The location settings are held in static fields; the scanners read Wi-Fi as gpsEnabled
        // and BLE as outdoorEnabled.
        LocationConfig.gpsEnabled = request.useWifi();
        LocationConfig.outdoorEnabled = request.useBle();
        LocationConfig.autoEnableBle = request.autoEnableBleDuringPositioning();
        LocationConfig.motionMode = request.getMotionMode();
        request.useGps();
        request.getOutdoorLocationOptions();
        LocationConfig.compassEnabled = request.useCompass();
        LocationConfig.gyroEnabled = request.useGyro();
        LocationConfig.barometerEnabled = request.useBarometer();
        LocationConfig.ignoreWifiThrottling = request.isIgnoreWifiThrottling();

        OutdoorLocationOptions.BuildingDetector globalBuildingDetector = request.getOutdoorLocationOptions()
                .getBuildingDetector();
        // Global location is enabled only when the request asks for it and the outdoor building
        // detector uses Wi-Fi or BLE. For example, a request for global location whose detector
        // uses neither leaves it off.
        boolean useGlobalLocation = request.useGlobalLocation() && (globalBuildingDetector.useWifi() || globalBuildingDetector.useBle());

        LocationConfig.globalLocationEnabled = useGlobalLocation;

        this.listener.start();
        return null;
    }
}
