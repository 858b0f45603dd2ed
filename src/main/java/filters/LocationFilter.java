package filters;

import com.meldetro.dizinav.content.GeoLocation;

/** Decides for each indoor fix whether it is dropped (true) before it reaches the map. */
public interface LocationFilter {
    boolean apply(GeoLocation location);
}
