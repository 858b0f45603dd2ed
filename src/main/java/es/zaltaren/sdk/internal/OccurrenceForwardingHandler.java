/*
 * Relays another handler's outcome to a delegate, swapping the success value for the occurrence
 * given at construction, while failures pass through unchanged.
 */
package es.zaltaren.sdk.internal;

import es.zaltaren.sdk.error.Error;
import es.zaltaren.sdk.model.geofencing.EventOccurrence;
import es.zaltaren.sdk.utils.Handler;

public class OccurrenceForwardingHandler implements Handler<EventOccurrence> {

    public final Handler delegate;
    public final EventOccurrence occurrence;

    public OccurrenceForwardingHandler(BuildingFetcher buildingFetcher, Handler handler, EventOccurrence occurrence) {
        this.delegate = handler;
        this.occurrence = occurrence;
    }

    @Override
    public void onSuccess(EventOccurrence event) {
        // The event argument is ignored, so the delegate receives the stored occurrence.
        delegate.onSuccess(occurrence);
    }

    @Override
    public void onFailure(Error error) {
        delegate.onFailure(error);
    }
}
