/*
 * Drives the periodic upload of stored realtime positions. scheduleNextUpdate posts a
 * self-rescheduling task on handler every realtimeUpdateInterval, and each tick calls sendIfIdle.
 * When the uploader is enabled and idle, sendIfIdle sets inFlight and runs a PositionQueryTask on
 * the executor. uploadPositions posts a batch; on success it deletes the uploaded rows from
 * database on the executor and starts a new PositionQueryTask from the last sample's timestamp,
 * chaining batches. An empty batch or a failure clears inFlight, and that flag, guarded by this
 * object's monitor, keeps to one chain at a time. BLE scan batches are collected in pendingEvents,
 * and the other listener events are ignored.
 */
package es.zaltaren.sdk.internal;

import android.location.Location;
import android.os.Handler;

import es.zaltaren.sdk.location.LocationRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import org.json.JSONException;

public class RealtimeLocationUploader implements PositioningState.PositioningListener {
    public static final int INITIAL_STATE = 0;

    public String lastSessionId;
    public long lastTimestamp;
    public LocationRequest.RealtimeUpdateInterval realtimeUpdateInterval;

    public BuildingFetcher service;
    public final Executor executor;
    /**
     * new Handler() binds to the looper of the constructing thread, so the object must be created
     * on a thread with a Looper; scheduled ticks run on that thread.
     */
    public Handler handler = new Handler();
    public RecordDao database;
    public boolean enabled = true;
    public boolean inFlight = false;
    public Runnable periodicTask;
    public int state = 2;
    public List<Long> pendingTimestamps = new ArrayList<>();
    public List<BatchEvent> pendingEvents = new ArrayList<>();

    public RealtimeLocationUploader(BuildingFetcher service, Executor executor) {
        this.service = service;
        this.executor = executor;
    }

    /**
     * realtimeUpdateInterval must be set before this is called. Any earlier periodic task is
     * removed before a new one is posted, so only one tick chain exists. With an interval of 10000
     * ms, the first send attempt comes 10 s after this call and then every 10 s.
     */
    public final synchronized void scheduleNextUpdate() {
        final Handler handler = this.handler;
        final Runnable task = this.periodicTask;
        if (task != null) {
            handler.removeCallbacks(task);
        }

        this.periodicTask = new Runnable() {
            @Override
            public void run() {
                // The next tick is queued before sending, so the cadence holds whether or not this
                // tick starts an upload.
                RealtimeLocationUploader.this.handler.postDelayed(RealtimeLocationUploader.this.periodicTask, realtimeUpdateInterval.getInterval());
                RealtimeLocationUploader.this.sendIfIdle();
            }
        };

        handler.postDelayed(this.periodicTask, realtimeUpdateInterval.getInterval());
    }

    public final void sendIfIdle() {
        synchronized (this) {
            // A tick that finds an upload in flight, or the uploader disabled, does nothing; the
            // next tick tries again.
            if (enabled && !inFlight) {
                inFlight = true;

                synchronized (this) {
                    // A fresh chain starts from timestamp 0, while later queries in the chain
                    // start from the last uploaded sample.
                    executor.execute(new PositionQueryTask(this, 0L));
                }
            }
        }
    }

    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onGyroscopeChanged(SensorReading sample) {

    }

    @Override
    public void onQuaternionChanged(OrientationSample sample) {

    }

    @Override
    public void onStepsChanged(SensorSample sample) {

    }

    @Override
    public synchronized void onBleScansChanged(BatchEvent event) {
        // The newest batch is inserted first, at index 0.
        pendingEvents.add(0, event);
    }

    @Override
    public void onAccelerationChanged(SensorSample sample) {

    }

    @Override
    public void onOrientationChanged(DeviceOrientation sample) {

    }

    @Override
    public void onRotationVectorChanged(SensorReading2 sample) {

    }

    @Override
    public void onPressureChanged(PressureSample sample) {

    }

    @Override
    public void onWifiScansChanged(WifiScanBatch scans) {

    }

    /**
     * Called with a batch and the timestamp it was queried from. An empty batch ends the chain by
     * clearing inFlight, which lets the next tick start a new one.
     */
    public synchronized void uploadPositions(final List<RealtimeHolder> holders, final long afterTimestamp) {
        if (holders.isEmpty()) {
            inFlight = false;
            return;
        }

        BuildingFetcher services = service;

        es.zaltaren.sdk.utils.Handler handler = new es.zaltaren.sdk.utils.Handler<Object>() {
            @Override
            public void onSuccess(Object o) {
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        // Without a database nothing can be removed, so the chain stops here and
                        // inFlight is cleared.
                        if (RealtimeLocationUploader.this.database == null) {
                            synchronized (RealtimeLocationUploader.this) {
                                inFlight = false;
                            }
                            return;
                        }

                        ArrayList<RealtimePosition> uploadedSamples = new ArrayList<>();
                        ArrayList<String> uploadedSampleIds = new ArrayList<>();
                        for (RealtimeHolder holder : holders) {
                            RealtimePosition realtimePosition = holder.getRealtimePosition();
                            uploadedSamples.add(realtimePosition);
                            uploadedSampleIds.add(realtimePosition.positionId);
                        }

                        // Uploaded rows are removed, both by object and by id, before the next
                        // query is started.
                        RealtimeLocationUploader.this.database.delete(uploadedSamples);
                        RealtimeLocationUploader.this.database.removeByIds(uploadedSampleIds);
                        // The last holder's timestamp seeds the next query. For example, a batch
                        // ending with a sample at 1500 leads to a PositionQueryTask starting at
                        // 1500, and inFlight stays set while the chain continues.
                        RealtimeHolder lastHolder = holders.get(holders.size() - 1);
                        long lastSampleTimestamp = lastHolder.getRealtimePosition().timestamp;

                        synchronized (RealtimeLocationUploader.this) {
                            executor.execute(new PositionQueryTask(RealtimeLocationUploader.this, lastSampleTimestamp));
                        }
                    }
                });
            }

            @Override
            public void onFailure(es.zaltaren.sdk.error.Error error) {
                synchronized (RealtimeLocationUploader.this) {
                    RealtimeLocationUploader.this.inFlight = false;
                }
            }
        };

        // The body holds the batch, afterTimestamp and the realtime volatile-data option, and the
        // query string lists the batch's building ids. A JSON error goes through the same failure
        // path, which clears inFlight.
        try {
            new RequestHandler<>(services.client, ApiEndpoints.REALTIME_POSITIONS, null)
                    .post(new RealtimeRequestBody(afterTimestamp, SdkState.options.realtimeVolatileData()).toJson(holders),
                            new String[]{BuildingIdsQuery.buildQuery(holders)}, handler);
        } catch (JSONException e) {
            handler.onFailure(ErrorFactory.unreadableJsonError(e));
        }
    }
}
