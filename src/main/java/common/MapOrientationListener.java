/*
 * Keeps a reference to the map fragment passed at construction, for use as that fragment's
 * orientation listener.
 */
package common;

import com.meldetro.dizinav.app.MapFragment;

import listeners.OrientationListener;

/** The map fragment's orientation listener. */
public class MapOrientationListener implements OrientationListener {
    private final MapFragment fragment;

    public MapOrientationListener(MapFragment fragment) {
        this.fragment = fragment;
    }
}
