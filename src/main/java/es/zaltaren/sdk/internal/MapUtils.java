package es.zaltaren.sdk.internal;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Map helpers.
 */
public class MapUtils {

    /**
     * A copy of the map in its order; null gives an empty map.
     */
    public static <K, V> Map<K, V> toMap(Map<? extends K, ? extends V> map) {
        return map == null ? new LinkedHashMap<K, V>() : new LinkedHashMap<K, V>(map);
    }
}
