package filters;

import android.location.Location;

import com.meldetro.dizinav.content.GeoLocation;

import java.util.List;

/**
 * Drops the fixes of a dead zone, where the positioning repeats a place instead of following the
 * user: a fix on the level of the last kept one and within half a metre of it. Kept fixes are added
 * to the history list it is given.
 */
public class DeadzoneFilter implements LocationFilter {
    private static final float SAME_PLACE_METERS = 0.5f;
    private final List<GeoLocation> history;

    public DeadzoneFilter(List<GeoLocation> history) {
        this.history = history;
    }

    @Override
    public boolean apply(GeoLocation location) {
        if (!history.isEmpty()) {
            GeoLocation last = history.get(history.size() - 1);
            float[] distance = new float[1];
            Location.distanceBetween(last.latitude, last.longitude, location.latitude, location.longitude, distance);
            if (last.level == location.level && distance[0] < SAME_PLACE_METERS) {
                return true;
            }
        }
        history.add(location);
        return false;
    }
}
