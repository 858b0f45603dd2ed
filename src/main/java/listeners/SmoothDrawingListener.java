package listeners;

import com.meldetro.dizinav.content.MapLocation;

/** Decides whether the map animates from one location to the next instead of jumping. */
public interface SmoothDrawingListener {
    boolean isNearby(MapLocation location, MapLocation previousLocation);
}
