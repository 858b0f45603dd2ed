package es.zaltaren.sdk.v1;

import java.util.Map;

import es.zaltaren.sdk.model.cartography.Circle;

/**
 * A proximity event of a building (legacy API). The one-letter fields keep the names their
 * parser fills.
 */
public abstract class ZaltarenEvent {

    private int id;
    /** Name. */
    public String b;
    /** Information text. */
    public String c;
    /** Conversion area, or null. */
    public ZaltarenConversionArea d;
    /** Area that triggers the event. */
    public Circle e;
    /** Circle where the event counts as converted, or null. */
    public Circle f;
    /** Custom fields. */
    public Map<String, String> h;

    public final int getId() {
        return id;
    }

    public final void setId(int id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return "ZaltarenEvent{id=" + id + ", name='" + b + "', trigger=" + e + '}';
    }
}
