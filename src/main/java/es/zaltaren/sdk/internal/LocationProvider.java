package es.zaltaren.sdk.internal;

import android.content.Context;

import es.zaltaren.sdk.location.LocationRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands each location, with what was found around it, to the realtime uploader, which stores it
 * as a realtime position on its executor.
 */
public class LocationProvider {
    public final RealtimeLocationUploader uploader;

    public LocationProvider(RealtimeLocationUploader uploader) {
        this.uploader = uploader;
    }

    public void dispatch(LocationHolder holder, LocationContext context) {
        if (uploader.enabled) {
            uploader.executor.execute(new RealtimePositionUpdater(uploader, holder, context));
        }
    }

    /**
     * Starts the periodic realtime upload at the request's interval.
     */
    public synchronized void schedulePositionUpdates(LocationRequest.RealtimeUpdateInterval interval, long startTime,
                                                     Context context) {
        uploader.lastTimestamp = startTime;
        uploader.enabled = true;
        setUpdateInterval(interval);
    }

    public synchronized void setUpdateInterval(LocationRequest.RealtimeUpdateInterval interval) {
        uploader.realtimeUpdateInterval = interval;
        uploader.scheduleNextUpdate();
    }

    public synchronized void stopPositionUpdates() {
        uploader.enabled = false;
        if (uploader.periodicTask != null) {
            uploader.handler.removeCallbacks(uploader.periodicTask);
        }
    }

    /**
     * The devices whose positions are uploaded along with this one's, by numeric id.
     */
    public synchronized void updateDevicesToFollow(List<String> deviceIds) {
        List<Long> ids = new ArrayList<>();
        for (String id : deviceIds) {
            ids.add(Long.parseLong(id));
        }
        synchronized (uploader) {
            uploader.pendingTimestamps = ids;
        }
    }
}
