/*
 * Records one sighting of an event on a device: the event id, the device id, a server id once the
 * event is stored, and the click and conversion times. Each time stays null until it is set or
 * stamped, and the is-methods only report whether it is set.
 */
package es.zaltaren.sdk.model.geofencing;

import java.util.Date;

/**
 * One time this device saw an event, and when the user clicked and converted it.
 */
public class EventOccurrence {

    private int id;
    private int eventId;
    public long encodedMacAddress;
    private Date whenClicked;
    private Date whenConverted;

    /**
     * Leaves both ids at 0 and both times null.
     */
    protected EventOccurrence() {
    }

    public EventOccurrence(int eventId, long phoneId) {
        this.eventId = eventId;
        this.encodedMacAddress = phoneId;
    }

    /** Server identifier; 0 until the server has stored it. */
    public final int getId() {
        return id;
    }

    public final void setId(int id) {
        this.id = id;
    }

    public final boolean hasId() {
        // Any id that is not above 0, including the default of 0, counts as not yet stored.
        return id > 0;
    }

    public final int getEventId() {
        return eventId;
    }

    public final void setEventId(int eventId) {
        this.eventId = eventId;
    }

    /** The device identifier it was seen on. */
    public final long getPhoneId() {
        return encodedMacAddress;
    }

    public final Date getWhenClicked() {
        return whenClicked;
    }

    public final void setWhenClicked(Date whenClicked) {
        this.whenClicked = whenClicked;
    }

    public final void setWhenConverted(Date whenConverted) {
        this.whenConverted = whenConverted;
    }

    public final boolean isClicked() {
        return whenClicked != null;
    }

    public final void clickedNow() {
        // Stamps the current time; calling it again overwrites the earlier time.
        whenClicked = new Date();
    }

    public final boolean isConverted() {
        return whenConverted != null;
    }

    public final void convertedNow() {
        whenConverted = new Date();
    }

    @Override
    public String toString() {
        return "EventOccurrence{id=" + id + ", eventId=" + eventId + ", whenClicked=" + whenClicked
                + ", whenConverted=" + whenConverted + '}';
    }
}
