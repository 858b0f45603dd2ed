package es.zaltaren.sdk.internal;

import android.os.HandlerThread;
import android.os.Looper;

import es.zaltaren.sdk.error.Error;
import es.zaltaren.sdk.internal.util.BuildingCustomFieldsUtils;
import es.zaltaren.sdk.location.LocationStatus;
import es.zaltaren.sdk.location.util.CoordinateConverter;
import es.zaltaren.sdk.model.cartography.Building;
import es.zaltaren.sdk.model.cartography.BuildingInfo;
import es.zaltaren.sdk.utils.Handler;
import es.zaltaren.sdk.v1.ZaltarenService;
import es.zaltaren.sdk.v1.provider.common.ServerBase;
import es.zaltaren.sdk.v1.provider.inphone.PhoneLocationProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * On success it wires positioning into the running service and starts it. On failure it broadcasts
 * the error and stops the service.
 */
public class BuildingInfoHandler2 implements Handler<BuildingInfo> {
    public final ZaltarenService service;

    public BuildingInfoHandler2(ZaltarenService service) {
        this.service = service;
    }

    @Override
    public void onSuccess(BuildingInfo buildingInfo) {
        synchronized (this) {
            if (!service.destroyed) {
                // Without an application context the service stops and no setup happens.
                if (service.getApplicationContext() == null) {
                    String TAG = ZaltarenService.EXTRA_BUILDING_MODEL;
                    service.stopSelf();
                } else if (ServiceAliveKeeper.isServiceRunning(service.getApplicationContext(), ZaltarenService.class)) {
                    ZaltarenService runningService = service;
                    synchronized (runningService) {
                        if (!runningService.destroyed) {
                            android.os.Handler batterySavingHandler = null;
                            // The battery-saving thread is created only when the saver is enabled,
                            // the only case in which the scheduler uses it.
                            if (runningService.locationRequest.useBatterySaver()) {
                                (runningService.batterySavingThread = new HandlerThread("BatterySavingHandlerThread")).start();
                                batterySavingHandler = new android.os.Handler(runningService.batterySavingThread.getLooper());
                            }
                            android.os.Handler mainHandler = new android.os.Handler(Looper.getMainLooper());
                            SensorController sensorController = runningService.sensorController;
                            TimeProvider timeProvider = TimeProvider.INSTANCE;
                            PositioningManager positioningManager = runningService.positioningManager;
                            Boolean useBatterySaver = runningService.locationRequest.useBatterySaver();
                            ActivityMonitor activityMonitor = runningService.activityMonitor;
                            DeviceStatusReporter deviceStateMonitor = runningService.deviceStateMonitor;
                            Building building = buildingInfo.getBuilding();
                            long sessionId = runningService.sessionId;
                            // A building counts as static when it is not marked movable.
                            boolean isStatic = !BuildingCustomFieldsUtils.isMovable(buildingInfo.getBuilding());
                            BatterySavingStrategy strategy;
                            if (useBatterySaver) {
                                BatterySavingScheduler scheduler = new BatterySavingScheduler(batterySavingHandler, mainHandler, timeProvider);
                                BatterySavingController controller = new BatterySavingController(sensorController,
                                        positioningManager, activityMonitor, deviceStateMonitor, building, sessionId, isStatic);
                                strategy = new EnabledBatterySaving(scheduler, controller);
                            } else {
                                strategy = new DisabledBatterySaving();
                            }
                            runningService.batterySavingStrategy = strategy;
                            SensorErrorBroadcaster.broadcastStatus(LocationStatus.STARTING_POSITIONING);
                            PositioningManager manager = runningService.positioningManager;
                            SensorDataSource sensorDataSource = runningService.sensorDataSource;
                            LocalBroadcastManager broadcastManager = runningService.broadcastManager;
                            long managerSessionId = runningService.sessionId;
                            // All manager fields are assigned under its lock, and initialized is
                            // set only after all of them.
                            synchronized (manager) {
                                manager.sessionId = managerSessionId;
                                // A single converter, built from the building dimensions, center
                                // and rotation, is shared by the manager and the positioning
                                // context.
                                CoordinateConverter converter = manager.coordinateConverter = new CoordinateConverter(
                                        buildingInfo.getBuilding().getDimensions(), buildingInfo.getBuilding().getCenter(),
                                        buildingInfo.getBuilding().getRotation());
                                manager.sensorDataSource = sensorDataSource;
                                manager.broadcastManager = broadcastManager;
                                PositioningContext positioningContext = manager.positioningContext;
                                positioningContext.sessionId = managerSessionId;
                                positioningContext.buildingInfo = buildingInfo;
                                positioningContext.coordinateConverter = converter;
                                MarkerInterface storage = StorageHolder.storage;
                                LocalFileProvider fileProvider = new LocalFileProvider(storage);
                                PhoneLocationProvider phoneProvider = new PhoneLocationProvider(sensorDataSource,
                                        manager.positioningContext, fileProvider, manager);
                                // put replaces any PHONE provider registered earlier.
                                manager.providers.put(ServerBase.ServerDescriptor.PHONE, phoneProvider);
                                manager.locationProcessor = new LocationProcessor(false, timeProvider,
                                        LocationProcessorConfig.DEFAULT, new LocationProcessorCallback());
                                manager.statusNotifier = new ServiceStatusNotifier(runningService, manager.callbacks);
                                manager.initialized = true;
                            }
                            // Rechecked so that a destroyed service never starts positioning or
                            // schedules the timeout.
                            if (!runningService.destroyed) {
                                manager.start(runningService.locationRequest, false);
                                // The timeout runnable fires 90000 ms, that is 90 s, after
                                // positioning starts.
                                runningService.handler.postDelayed(runningService.timeoutRunnable, 90000L);
                            }
                        }
                    }
                } else {
                    String TAG = ZaltarenService.EXTRA_BUILDING_MODEL;
                }
            }
        }
    }

    /**
     * Runs whatever the destroyed state is: it logs, converts and broadcasts the error, then stops
     * the service.
     */
    @Override
    public void onFailure(Error error) {
        String TAG = ZaltarenService.EXTRA_BUILDING_MODEL;
        String tag = "time_measurement";
        Logger.log("8005 - Failed to download buildingInfo", tag);

        Error e = ErrorFactory3.fromNetworkError(error);
        SensorErrorBroadcaster.broadcastError(e);
        service.stopSelf();
    }
}
