/*
 * Drives a positioning session and routes its traffic. Outgoing messages go to the log writer and
 * the SDK broadcaster, after a phone-in-hand feature flag is sent if that state changed. Incoming
 * responses are stamped with the session timestamp and logged. Positioning results are built into
 * Location objects that go to the in-phone provider and the last-location holder, then to either
 * the pedometer session or a local broadcast. startLocationUpdates requires initialized and opens
 * log, inertial and request files, device-state monitoring and fused location updates;
 * stopLocationUpdates stops the servers, fused updates, logging and monitoring.
 */
package es.zaltaren.sdk.internal;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.os.Build;

import com.google.protobuf.AbstractMessageLite;

import es.zaltaren.sdk.ZaltarenSdk;
import es.zaltaren.sdk.location.LocationRequest;
import es.zaltaren.sdk.location.LocationStatus;
import es.zaltaren.sdk.location.util.CoordinateConverter;
import es.zaltaren.sdk.model.cartography.Point;
import es.zaltaren.sdk.model.location.Angle;
import es.zaltaren.sdk.model.location.CartesianCoordinate;
import es.zaltaren.sdk.model.location.Coordinate;
import es.zaltaren.sdk.model.location.Location;
import es.zaltaren.sdk.v1.messages.Messages;
import es.zaltaren.sdk.v1.messages.Responses;
import es.zaltaren.sdk.v1.nat.PedometerSession;
import es.zaltaren.sdk.v1.provider.common.ServerBase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Timer;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Handles the messages and responses of the positioning servers and turns positioning responses into locations.
 */
public final class ServerDispatcher implements MessageSender2 {

    /**
     * startLocationUpdates always selects the PHONE entry as currentServer, so that entry must be
     * present before it runs.
     */
    public final EnumMap<ServerBase.ServerDescriptor, ServerBase> serverByDescriptor = new EnumMap<>(ServerBase.ServerDescriptor.class);

    /**
     * When true, INPHONE positioning responses are also dispatched to the SDK location provider.
     */
    public final boolean publishInPhone;
    public LocationMessageMapper sessionState;
    public NavigationRequest2 sessionManager;
    public Placeholder responseMapper;
    public SensorCoordinator statusMonitor;
    public LocalBroadcastManager broadcaster;
    public LocationRequest locationRequest;
    public LogUploader logWriter;
    public SensorListenerBase inertialRecorder;
    public PedometerSession deadReckoning;
    /**
     * Set true by the constructor and then from each location request; when true and a pedometer
     * session exists, locations go to that session instead of straight to the broadcast.
     */
    public boolean deadReckoningEnabled;
    public ServerBase currentServer;
    /**
     * startLocationUpdates throws IllegalStateException while this is false.
     */
    public boolean initialized = false;
    public final LocationForwarder fusedLocationManager;
    public final BaseRecord locationFileWriter;
    /**
     * Written into every response by sendResponse, and into the session file names, log writer and
     * status monitor when updates start.
     */
    public long sessionTimestamp = 0;
    public CoordinateConverter coordinateConverter;
    /**
     * Passed to the current server's resetState on each start.
     */
    public int updateIntervalMs = 1000;

    /**
     * Last location built from a positioning response; cleared when the user is reported out of
     * the building.
     */
    public Location lastLocation;

    @Override
    public void sendMessage(final Messages.ZaltarenMessage msg) {
        msg.getTimestamp();
        msg.getSubmessageCase();
        String messageStr = msg.toString().replace("\n", " ").replaceAll("\\s+", " ");
        // PING messages skip the feature-flag check, so only other messages can report a
        // phone-in-hand change.
        if (msg.getSubmessageCase() != Messages.ZaltarenMessage.SubmessageCase.PING) {
            SensorCoordinator monitor = this.statusMonitor;
            boolean phoneInHand = PositioningState.instance.started;
            // The flag is sent only on a change and the cached value is then updated, so repeated
            // messages with the same state send nothing.
            if (monitor.phoneInHand != phoneInHand) {
                monitor.sendFeatureFlag(Messages.Feature.Features.PHONE_IN_HAND, phoneInHand);
                monitor.phoneInHand = phoneInHand;
            }
        }

        ((MessageSender) logWriter).sendMessage(msg);
        SdkState.broadcaster.notifyMessageInfo(msg);
    }

    /**
     * Reads the pose from the positioning part, converts its x/y into server coordinates for the
     * point, and takes the level, the radius and the converged flags, which map to HIGH or LOW
     * quality. locationRequest and coordinateConverter must already be set.
     */
    public final Location buildLocation(Responses.Response r) {
        CoordinateConverter c = coordinateConverter;
        String buildingId = locationRequest.getBuildingIdentifier();
        Responses.Positioning positioning = r.getPositioning();

        // Send location in client coordinates and angle
        // location
        PoseMessage pose = positioning.getPose();
        CartesianCoordinate coordinate = new CartesianCoordinate(pose.getX(), pose.getY());
        Coordinate positionInServerCoordinates = c.toCoordinate(coordinate);
        Point point = new Point(buildingId, String.valueOf(positioning.getLevel()), positionInServerCoordinates, coordinate);

        // custom fields
        HashMap<String, String> customFields = new HashMap<>();
        // An area identifier of 0 is treated as absent and is not added.
        if (positioning.getAreaIdentifier() != 0)
            customFields.put("area_identifier", Integer.toString(positioning.getAreaIdentifier()));

        Location.Builder b = new Location.Builder(r.getTimestamp(),
                "ZALTAREN_PROVIDER",
                point,
                positioning.getRadius())
                .quality(
                        // Quality
                        positioning.getConverged() ? Location.Quality.HIGH : Location.Quality.LOW)
                .customFields(customFields)
                .deviceId(String.valueOf(ZaltarenSdk.getDeviceID()));

        // bearing
        // negative yaw -> positive yaw (compass bearing)
        float bearing = (float) Math.toDegrees(pose.getYaw());
        // Math.toDegrees keeps the sign, so a yaw of -pi/2 gives -90, which becomes 270 here.
        if (bearing < 0) {
            bearing += 360F;
        }

        Angle mapBearing = c.toAngle(Angle.fromRadians(pose.getYaw()));
        // Map bearing is rotated by 90 degrees
        mapBearing = Angle.fromDegrees(mapBearing.degrees() + 90d);
        b.cartesianBearing(Angle.fromDegrees(bearing),
                mapBearing,
                positioning.getYawConverged() ? Location.Quality.HIGH : Location.Quality.LOW);

        return b.build();
    }

    @Override
    public void sendResponse(Responses.Response response) {
        //update timestamp
        response = Responses.Response.newBuilder(response).setTimestampSession(sessionTimestamp).build();
        response.getProvider();
        response.getResponseSubmessageCase();
        response.getTimestamp();
        String responseStr = response.toString().replace("\n", " ").replaceAll("\\s+", " ");

        ((MessageSender) logWriter).sendResponse(response);

        switch (response.getResponseSubmessageCase()) {
            case POSITIONING:
                // A positioning response without a pose produces no location and leaves
                // lastLocation unchanged.
                if (!response.getPositioning().hasPose()) {
                    return;
                }
                Location l = buildLocation(response);
                this.lastLocation = l;
                // Only INPHONE responses reach the provider, and only when publishInPhone is set;
                // the dispatch runs under the provider's monitor.
                if (publishInPhone && response.getProvider() == LocationProviderType.INPHONE) {
                    LocationProvider p = SdkState.locationProvider;
                    synchronized (p) {
                        p.dispatch(new LocationHolder(l, l.getBuildingIdentifier(), null), new LocationContext(l));
                    }
                }

                LastLocationHolder.lastLocation = l;

                // With dead reckoning on, the pedometer session is started if it is not running
                // and receives a freshly built location in place of the broadcast.
                if (deadReckoningEnabled && deadReckoning != null) {
                    boolean running;
                    synchronized (deadReckoning) {
                        running = deadReckoning.running;
                    }
                    if (!running) {
                        deadReckoning.start();
                    }

                    Location.Builder builder = new Location.Builder(buildLocation(response));
                    deadReckoning.updateLocation(builder.build());
                } else {
                    broadcastLocation(l);
                }
                break;
            case OUTOFBUILDING:
                this.lastLocation = null;
                // Out of building clears lastLocation, stops the pedometer session when it is
                // used, and reports USER_NOT_IN_BUILDING; LastLocationHolder keeps its value.
                if (deadReckoningEnabled && deadReckoning != null) {
                    deadReckoning.stop();
                }
                SensorErrorBroadcaster.broadcastStatus(LocationStatus.USER_NOT_IN_BUILDING);
                break;
            // UNKNOWN and INVALID responses are reported as CALCULATING; other cases do nothing.
            case UNKNOWN:
            case INVALID:
                SensorErrorBroadcaster.broadcastStatus(LocationStatus.CALCULATING);
                break;
            default:
                response.getResponseSubmessageCase();
        }
    }

    public ServerDispatcher(LocationMessageMapper state,
                            LogUploader messageLogger,
                            BaseRecord fileWriter,
                            LocationForwarder fusedLocationManager,
                            Placeholder responseMapper,
                            boolean publishInPhone) {
        // Dead reckoning starts enabled and stays so until a location request sets it.
        this.deadReckoningEnabled = true;
        this.sessionState = state;
        this.logWriter = messageLogger;
        this.responseMapper = responseMapper;
        this.locationFileWriter = fileWriter;
        this.fusedLocationManager = fusedLocationManager;
        this.publishInPhone = publishInPhone;
    }

    /**
     * Sends a location rebuilt from l under the ZALTAREN_POSE action; broadcaster must be set
     * before any broadcast.
     */
    public void broadcastLocation(Location l) {
        Intent intent = new Intent("ZALTAREN_POSE");
        intent.putExtra("es.zaltaren.sdk.v1.provider.ZALTAREN_LOCATION", new Location.Builder(l).build());
        broadcaster.sendBroadcast(intent);
    }

    /**
     * Requires initialized. When isChangingBuilding is true, the log, inertial and request files
     * are left as they are, and only the server, monitor and fused-location setup run again.
     */
    public synchronized void startLocationUpdates(LocationRequest request, boolean isChangingBuilding) {
        if (!this.initialized) {
            throw new IllegalStateException("ServerDispatcher is not initialized. You must call initialize() first");
        }
        this.locationRequest = request;
        deadReckoningEnabled = request.useDeadReckoning();
        // One pedometer session is created and then reused across starts.
        if (deadReckoningEnabled) {
            if (deadReckoning == null) {
                deadReckoning = new PedometerSession(this);
            }
            deadReckoning.start();
        }

        // Cleanup previous session:
        sessionState.bufferedMessages = new ArrayList<>();
        sessionState.bufferedResponses = new ArrayList<>();
        sessionState.locationRequest = request;

        currentServer = serverByDescriptor.get(ServerBase.ServerDescriptor.PHONE);

        if (!isChangingBuilding) {
            String zaltarenUser = "";
            Date zaltarenSessionDate = null;
            // Without a session source, the user name is empty and the session date is null.
            if (sessionManager.source != null) {
                zaltarenUser = sessionManager.source.name;
                zaltarenSessionDate = sessionManager.source.getDate();
            }

            MessageSender messageLogger = (MessageSender) this.logWriter;
            long timestamp = this.sessionTimestamp;
            synchronized (messageLogger) {
                messageLogger.locationRequest = request;
                LocationRequest.RealtimeUpdateInterval realtimeUpdateInterval = request.getRealtimeUpdateInterval();
                LocationRequest.RealtimeUpdateInterval batterySaver = LocationRequest.RealtimeUpdateInterval.BATTERY_SAVER;
                // The battery-saver setting flushes at its own interval; any other setting flushes
                // every 900000 ms, that is, 15 minutes.
                if (realtimeUpdateInterval == batterySaver) {
                    messageLogger.flushIntervalMs = batterySaver.getInterval();
                } else {
                    messageLogger.flushIntervalMs = 900000;
                }
                messageLogger.sessionTimestamp = timestamp;
                messageLogger.userName = zaltarenUser;
                messageLogger.sessionDate = zaltarenSessionDate;
                messageLogger.fileIndex = 1;
                // Files left over from a previous session are uploaded when they belong together
                File[] files = messageLogger.directory.listFiles();
                // Only exactly two leftover files are considered. They are uploaded as one pair
                // when their names share the prefix left after removing _loc.proto.sim or
                // .proto.sim, as with X_loc.proto.sim and X.proto.sim.
                if (files.length == 2) {
                    File first = files[0];
                    File second = files[1];
                    String prefix = first.getName().replace("_loc.proto.sim", "").replace(".proto.sim", "");
                    if (prefix.equals(second.getName().replace("_loc.proto.sim", "").replace(".proto.sim", ""))) {
                        messageLogger.uploadFiles(new File[]{first, second}, prefix);
                    }
                }
                // The queue is processed before the logger is marked running and new files are
                // opened; the first flush is scheduled one interval later.
                LogUploader.processQueue(messageLogger.uploadQueue);
                messageLogger.running = true;
                messageLogger.openFiles();
                messageLogger.handler.postDelayed(messageLogger.flushTask, messageLogger.flushIntervalMs);
            }

            InertialSensorRecorder recorder = (InertialSensorRecorder) this.inertialRecorder;
            // When enabled, inertial recording names its file from the session timestamp, the
            // start time and the formatted date, then registers the recorder as a listener on the
            // sensor hub.
            if (recorder.enabled) {
                long currentTimeMillis = System.currentTimeMillis();
                InertialFileWriter inertialWriter = recorder.fileWriter;
                synchronized (inertialWriter) {
                    inertialWriter.startTime = currentTimeMillis;
                    File inertialDirectory = FileUtils2.getInternalDir(SdkState.context, "inertial");
                    String inertialFileName = String.format(Locale.getDefault(), "Inertial_%d_%d_%s",
                            sessionTimestamp, currentTimeMillis,
                            DateFormats.dateFormat.format(new Date(currentTimeMillis)));
                    inertialWriter.file = new File(inertialDirectory, inertialFileName);
                    inertialWriter.recording = true;
                }
                PositioningState hub = recorder.sensorHub;
                synchronized (hub) {
                    hub.listeners.add(recorder);
                }
            }

            LocationSessionUploader requestWriter = (LocationSessionUploader) this.locationFileWriter;
            AbstractMessageLite header = LocationRequestFactory.buildLocationRequest(requestWriter.context, request,
                    sessionTimestamp, zaltarenUser, zaltarenSessionDate);
            // The request header is written length-delimited to a file named from the device ID
            // and session timestamp, and the next session upload is then triggered; a write
            // failure skips that trigger.
            File requestFile = new File(requestWriter.sessionDir, requestWriter.deviceId + "_" + String.valueOf(sessionTimestamp));
            try (FileOutputStream output = new FileOutputStream(requestFile)) {
                header.writeDelimitedTo(output);
                requestWriter.uploadNextSession();
            } catch (IOException e) {
            }
        }

        SensorCoordinator monitor = this.statusMonitor;
        monitor.timestampSession = this.sessionTimestamp;
        DeviceStatusReporter stateMonitor = monitor.monitor;
        // Device-status monitoring starts only once, when a listener is set. Battery-level reports
        // are scheduled after 10 s and then every 60 s, and a receiver is registered for screen,
        // network, radio, airplane, scan, location, power-save and idle changes.
        if (stateMonitor.listener != null && !stateMonitor.started) {
            DeviceStatusReporter.BatteryLevelTask reportTask = stateMonitor.new BatteryLevelTask();
            (stateMonitor.timer = new Timer()).scheduleAtFixedRate(reportTask, 10000, 60000);
            synchronized (stateMonitor) {
                stateMonitor.networkState = NetworkInfo.State.UNKNOWN;
                IntentFilter filter = new IntentFilter();
                filter.addAction("android.intent.action.SCREEN_ON");
                filter.addAction("android.intent.action.SCREEN_OFF");
                filter.addAction("android.net.wifi.STATE_CHANGE");
                filter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
                filter.addAction("android.bluetooth.adapter.action.STATE_CHANGED");
                filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
                filter.addAction("android.intent.action.AIRPLANE_MODE");
                filter.addAction("android.net.wifi.SCAN_RESULTS");
                int sdkInt = Build.VERSION.SDK_INT;
                String locationAction;
                // API 19 and later register MODE_CHANGED instead of PROVIDERS_CHANGED; power-save
                // needs API 21 and device-idle needs API 23.
                if (sdkInt >= 19) {
                    locationAction = "android.location.MODE_CHANGED";
                } else {
                    locationAction = "android.location.PROVIDERS_CHANGED";
                }
                filter.addAction(locationAction);
                if (sdkInt >= 21) {
                    filter.addAction("android.os.action.POWER_SAVE_MODE_CHANGED");
                }
                if (sdkInt >= 23) {
                    filter.addAction("android.os.action.DEVICE_IDLE_MODE_CHANGED");
                }
                DeviceStateReceiver receiver = new DeviceStateReceiver(stateMonitor, locationAction);
                stateMonitor.receiver = receiver;
                stateMonitor.context.registerReceiver(receiver, filter);
            }
            synchronized (stateMonitor) {
                SdkState.mainHandler.post(new StateRefreshTask(stateMonitor));
            }
            stateMonitor.started = true;
        }

        Location lastKnownLocation = SdkState.cacheManager.getLastLocation();

        // When caching is requested and the last held location is indoor, the server is given the
        // cache manager's last location, if any, to start from.
        if (request.useLocationsCache()) {
            Location cachedLocation = LastLocationHolder.lastLocation;
            if (cachedLocation != null ? cachedLocation.isIndoor() : false) {
                ServerBase server = currentServer;
                if (lastKnownLocation != null) {
                    server.useCachedLocation = true;
                    server.cachedLocation = lastKnownLocation;
                }
            }
        }

        currentServer.resetState(updateIntervalMs);

        LocationForwarder forwarder = this.fusedLocationManager;
        com.google.android.gms.location.LocationRequest fusedRequest = new com.google.android.gms.location.LocationRequest()
                .setInterval(50000L).setFastestInterval(5000L).setPriority(102);
        forwarder.client.requestLocationUpdates(fusedRequest, forwarder.callback, null).addOnFailureListener(new NoOpFailureListener(forwarder));
        // Replaces the status monitor's callback so that BLE use follows this request.
        this.statusMonitor.listener = new SensorCoordinator.Callback() {
            public boolean AskForBleUse() {
                return request.useBle();
            }
        };
    }

    /**
     * Returns early when there is no running current server, so the teardown below only runs for
     * an active session. Log and inertial teardown is skipped when isKeepingFiles is true, while
     * the pedometer and status-monitor stops always run.
     */
    public synchronized void stopLocationUpdates(boolean isKeepingFiles) {
        Iterator i = serverByDescriptor.values().iterator();
        while (i.hasNext()) {
            ServerBase s = (ServerBase) i.next();
            s.start();
        }
        if (currentServer == null || !currentServer.isRunning()) {
            return;
        }
        fusedLocationManager.client.removeLocationUpdates(fusedLocationManager.callback);
        Iterator j = serverByDescriptor.values().iterator();
        while (j.hasNext()) {
            ServerBase s = (ServerBase) j.next();
            s.stop();
        }

        if (!isKeepingFiles) {
            MessageSender messageLogger = (MessageSender) this.logWriter;
            synchronized (messageLogger) {
                if (messageLogger.running) {
                    // The pending flush is cancelled before the outputs are closed, and the file
                    // pair is queued for upload under the name for the current file index.
                    messageLogger.handler.removeCallbacks(messageLogger.flushTask);
                    synchronized (messageLogger) {
                        if (messageLogger.running) {
                            try {
                                messageLogger.messageOutput.close();
                                messageLogger.responseOutput.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    messageLogger.uploadFiles(new File[]{messageLogger.messageFile, messageLogger.responseFile},
                            messageLogger.sessionName(messageLogger.fileIndex));
                    messageLogger.running = false;
                    LogUploader.processQueue(messageLogger.uploadQueue);
                }
            }

            InertialSensorRecorder recorder = (InertialSensorRecorder) this.inertialRecorder;
            // The recorder is removed from the hub's listeners before its stream is closed and
            // recording is cleared.
            synchronized (recorder) {
                if (recorder.enabled) {
                    PositioningState hub = recorder.sensorHub;
                    synchronized (hub) {
                        hub.listeners.remove(recorder);
                    }
                    InertialFileWriter inertialWriter = recorder.fileWriter;
                    synchronized (inertialWriter) {
                        inertialWriter.closeStream(inertialWriter.outputStream);
                        inertialWriter.recording = false;
                    }
                }
            }
        }

        // The pedometer session is stopped only if the last request enabled dead reckoning.
        if (deadReckoningEnabled && deadReckoning != null) {
            deadReckoning.stop();
        }
        statusMonitor.stopListening();
    }
}
