package core;

import common.PoiDetailsListener;

/** The map screen's part in the map's events. */
public interface MapEventListener extends PoiDetailsListener {
    void onNavigationReset();
}
