package common;

import com.meldetro.dizinav.content.PoiSummary;

/** Shows the details of a POI tapped on the map. */
public interface PoiDetailsListener {
    void showPoiDetails(PoiSummary poi);
}
