/*
 * Receives the outcome of a building information download for the positioning service. On success
 * it builds the battery-saving strategy, wires the building's coordinate converter, session data
 * and a phone-side server into the service's location engine, and marks the engine initialized. It
 * then starts location updates and schedules the battery saver task. On failure it broadcasts the
 * mapped error and stops the service. The service's destroyed flag is checked again at each stage,
 * so a service torn down while the download was running is not configured.
 */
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
import es.zaltaren.sdk.v1.provider.inphone.InphoneServer;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class BuildingInfoHandler2 implements Handler<BuildingInfo> {
    public final ZaltarenService service;

    public BuildingInfoHandler2(ZaltarenService service) {
        this.service = service;
    }

    @Override
    public void onSuccess(BuildingInfo buildingInfo) {
        // Locking on the handler serializes this callback with other code that synchronizes on
        // this instance. The destroyed check inside the lock skips all setup once the service is
        // gone.
        synchronized (this) {
            if (!service.destroyed) {
                // Without an application context the running check below cannot be made, so the
                // service stops itself instead of configuring positioning.
                if (service.getApplicationContext() == null) {
                    String TAG = ZaltarenService.EXTRA_BUILDING_MODEL;
                    service.stopSelf();
                } else if (ServiceAliveKeeper.isServiceRunning(service.getApplicationContext(), ZaltarenService.class)) {
                    ZaltarenService runningService = service;
                    // The inner lock is on the service object, and destroyed is read again under
                    // it because the flag may have changed before this lock was acquired.
                    synchronized (runningService) {
                        if (!runningService.destroyed) {
                            android.os.Handler batterySavingHandler = null;
                            // A dedicated handler thread is started only in battery saver mode.
                            // Its looper backs the handler given to the stability tracker, and the
                            // thread is stored on the service.
                            if (runningService.locationRequest.useBatterySaver()) {
                                (runningService.handlerThread = new HandlerThread("BatterySavingHandlerThread")).start();
                                batterySavingHandler = new android.os.Handler(runningService.handlerThread.getLooper());
                            }
                            android.os.Handler mainHandler = new android.os.Handler(Looper.getMainLooper());
                            SensorController sensorController = runningService.coreManager;
                            PositioningState sensorState = PositioningState.getInstance();
                            ServerDispatcher positioningManager = runningService.locationEngine;
                            Boolean useBatterySaver = runningService.locationRequest.useBatterySaver();
                            LogUploader activityMonitor = runningService.storage;
                            BatterySaverMessageFactory deviceStateMonitor = runningService.eventBuffer;
                            Building building = buildingInfo.getBuilding();
                            long sessionId = runningService.sessionId;
                            boolean isStatic = !BuildingCustomFieldsUtils.isMovable(buildingInfo.getBuilding());
                            ScanController strategy;
                            // In battery saver mode a stability tracker paired with a movement
                            // tracker forms the strategy; otherwise a no-op strategy is stored.
                            // batterySavingHandler is therefore null only on the path that does
                            // not read it.
                            if (useBatterySaver) {
                                MotionStabilityTracker scheduler = new MotionStabilityTracker(batterySavingHandler, mainHandler, sensorState);
                                MovementTracker controller = new MovementTracker(sensorController,
                                        positioningManager, activityMonitor, deviceStateMonitor, building, sessionId, isStatic);
                                strategy = new PositioningController(scheduler, controller);
                            } else {
                                strategy = new NoOpPositioner();
                            }
                            runningService.batterySaver = strategy;
                            SensorErrorBroadcaster.broadcastStatus(LocationStatus.STARTING_POSITIONING);
                            ServerDispatcher manager = runningService.locationEngine;
                            Placeholder sensorDataSource = runningService.sensorBuffer;
                            LocalBroadcastManager broadcastManager = runningService.broadcastManager;
                            long managerSessionId = runningService.sessionId;
                            // All engine fields are assigned under the engine's own monitor and
                            // initialized is set last, so code that checks that flag under the
                            // same lock sees a fully wired engine.
                            synchronized (manager) {
                                manager.sessionTimestamp = managerSessionId;
                                // The converter is built from the building dimensions, center
                                // and rotation.
                                CoordinateConverter converter = manager.coordinateConverter = new CoordinateConverter(
                                        buildingInfo.getBuilding().getDimensions(), buildingInfo.getBuilding().getCenter(),
                                        buildingInfo.getBuilding().getRotation());
                                manager.sessionState.buildingInfo = buildingInfo;
                                manager.sessionState.coordinateConverter = converter;
                                manager.responseMapper = sensorDataSource;
                                manager.broadcaster = broadcastManager;
                                MarkerInterface storage = SdkState.storage.storage;
                                LocalFileProvider fileProvider = new LocalFileProvider(storage);
                                InphoneServer phoneProvider = new InphoneServer(manager.sessionManager,
                                        manager.sessionState, manager, fileProvider);
                                // The phone server shares the engine's session manager and session
                                // state, and reads files through the cache-backed file provider.
                                manager.serverByDescriptor.put(ServerBase.ServerDescriptor.PHONE, phoneProvider);
                                manager.statusMonitor = new SensorCoordinator(runningService, manager.logWriter);
                                manager.initialized = true;
                            }
                            // Destroyed is checked once more after the engine lock is released. If
                            // it is set, updates are not started and no battery saver task is
                            // posted.
                            if (!runningService.destroyed) {
                                manager.startLocationUpdates(runningService.locationRequest, false);
                                // The battery saver task runs 90000 ms, that is 90 seconds, after
                                // updates start.
                                runningService.handler.postDelayed(runningService.batterySaverTask, 90000L);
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
     * Logs the download failure under the time_measurement tag and converts the network error into
     * the SDK error broadcast to listeners. It then stops the service, so positioning does not
     * start without building information.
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
