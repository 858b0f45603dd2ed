package es.zaltaren.sdk.v1;

import es.zaltaren.sdk.model.cartography.Poi;

/**
 * Legacy name of a {@link Poi}.
 */
public class ZaltarenPOI extends Poi {

    public ZaltarenPOI(Poi.Builder builder) {
        super(builder);
    }
}
