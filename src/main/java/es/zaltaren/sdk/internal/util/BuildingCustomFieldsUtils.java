package es.zaltaren.sdk.internal.util;

import es.zaltaren.sdk.model.cartography.Building;
import es.zaltaren.sdk.model.cartography.Floor;
import es.zaltaren.sdk.model.location.BeaconFilter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Reads the positioning flags a building carries in its custom fields. A building without them
 * gets the defaults: Wi-Fi and BLE floor classifiers on, GPS off, no beacon filters, not movable.
 */
public final class BuildingCustomFieldsUtils {

    public static String field(Building building, String key) {
        Map<String, String> fields = building.getCustomFields();
        return fields == null ? null : fields.get(key);
    }

    public static boolean flag(Building building, String key, boolean defaultValue) {
        String value = field(building, key);
        return value == null ? defaultValue : Boolean.parseBoolean(value.trim());
    }

    /**
     * The floor GPS locations are placed on: the "gps_default_floor_id" field, else the first floor.
     */
    public static String getGpsDefaultFloorIdFromCustomFields(Building building, List<Floor> floors) {
        String value = field(building, "gps_default_floor_id");
        if (value != null) {
            return value.trim();
        }
        return floors.isEmpty() ? "0" : floors.get(0).getIdentifier();
    }

    public static boolean useWifiFloorClassifier(Building building) {
        return flag(building, "use_wifi_floor_classifier", true);
    }

    public static boolean useBleFloorClassifier(Building building) {
        return flag(building, "use_ble_floor_classifier", true);
    }

    public static boolean useGps(Building building) {
        return flag(building, "use_gps", false);
    }

    public static boolean isWifiVirtualMacSupportEnabled(Building building) {
        return flag(building, "wifi_virtual_mac_support", false);
    }

    public static boolean isPowerProximity(Building building) {
        return flag(building, "power_proximity", false);
    }

    public static boolean isMovable(Building building) {
        return flag(building, "movable", false);
    }

    /**
     * "beacon_filters" holds the proximity UUIDs to range, separated by commas.
     */
    public static List<BeaconFilter> getBeaconFiltersFromCustomFields(Building building) {
        List<BeaconFilter> filters = new ArrayList<>();
        String value = field(building, "beacon_filters");
        if (value != null) {
            for (String uuid : value.split(",")) {
                if (!uuid.trim().isEmpty()) {
                    filters.add(new BeaconFilter.Builder().uuid(uuid.trim()).build());
                }
            }
        }
        return filters;
    }
}
