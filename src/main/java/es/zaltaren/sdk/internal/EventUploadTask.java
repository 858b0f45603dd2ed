/*
 * Wraps one upload of an event occurrence with its action as a Runnable, so it can be queued on an
 * executor.
 */
package es.zaltaren.sdk.internal;

import es.zaltaren.sdk.model.geofencing.EventAction;
import es.zaltaren.sdk.model.geofencing.EventOccurrence;
import es.zaltaren.sdk.utils.Handler;

public class EventUploadTask implements Runnable {

    public final CommunicationManagerImpl service;
    public final EventOccurrence occurrence;
    public final EventAction action;
    public final Handler handler;

    public EventUploadTask(CommunicationManagerImpl service, EventOccurrence occurrence, EventAction action, Handler handler) {
        this.service = service;
        this.occurrence = occurrence;
        this.action = action;
        this.handler = handler;
    }

    @Override
    public void run() {
        // Runs on whichever thread runs this task. Success or failure reaches the handler through
        // the repository, not through this method.
        service.repository.uploadEventAction(occurrence, action, handler);
    }
}
