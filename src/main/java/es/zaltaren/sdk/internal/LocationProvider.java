package es.zaltaren.sdk.internal;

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
     * A location computed on the phone; published like any other.
     */
    public void publish(LocationHolder holder, LocationContext context) {
        dispatch(holder, context);
    }
}
