package es.zaltaren.sdk.internal;

import es.zaltaren.sdk.location.util.CoordinateConverter;

/**
 * Helper to keep {@link CoordinateConverter} related to a  {@link es.zaltaren.sdk.model.cartography.Building}.
 */
public class CoordinateConverterHolder {

    /**
     * Pairs a building identifier with its converter; neither field is final or checked for null.
     */
    public String identifier;
    public CoordinateConverter converter;

    public CoordinateConverterHolder(String buildingIdentifier, CoordinateConverter converter){
        this.identifier = buildingIdentifier;
        this.converter = converter;
    }
}
