/*
 * Posts one geofencing event occurrence to the server when run. The phone id goes in a JSON body
 * and the event id is the endpoint argument. The parsed reply or an error goes to the given
 * handler.
 */
package es.zaltaren.sdk.internal;

import es.zaltaren.sdk.model.geofencing.EventOccurrence;
import es.zaltaren.sdk.utils.Handler;

import org.json.JSONException;
import org.json.JSONObject;

public class OccurrenceUploader implements Runnable {

    public final EventOccurrence occurrence;

    public final Handler handler;

    public final CommunicationManagerImpl parent;

    public OccurrenceUploader(CommunicationManagerImpl parent, EventOccurrence eventOccurrence, Handler handler) {
        super();
        this.parent = parent;
        this.occurrence = eventOccurrence;
        this.handler = handler;
    }

    @Override
    public void run() {
        BuildingFetcher repository = this.parent.repository;
        EventOccurrence occurrence = this.occurrence;
        Handler handler = this.handler;
        try {
            JSONObject occurrenceJson = new JSONObject();
            occurrenceJson.put("encoded_macaddr", occurrence.getPhoneId());
            // The body has the shape {"occurrence": {"encoded_macaddr": phoneId}}, and the event
            // id is passed as a single string argument for the endpoint.
            String body = new JSONObject().put("occurrence", occurrenceJson).toString();
            new RequestHandler<>(repository.client, ApiEndpoints.EVENT_OCCURRENCES, new EventOccurrenceImpl.EventOccurrenceParser())
                    .post(body, new String[]{String.valueOf(occurrence.getEventId())}, handler);
        } catch (JSONException e) {
            occurrence.getEventId();
            // A failure while building the JSON reaches the caller through the handler's onFailure
            // rather than as a thrown exception.
            handler.onFailure(ErrorFactory.unreadableJsonError(e));
        }
    }

}
