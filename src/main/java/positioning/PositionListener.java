package positioning;

import android.location.Location;

/** Receives the platform's location fixes. */
public interface PositionListener {
    void onLocationChanged(Location location);
}
