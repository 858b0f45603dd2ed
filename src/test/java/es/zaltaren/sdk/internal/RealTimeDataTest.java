/*
 * Feeds RealTimeDataMapper a GeoJSON FeatureCollection with two features and a building, then
 * checks each resulting Location. The first feature shows how ids, floors, local coordinates,
 * position and yaw are mapped. The second has no floor_id and must come out as an outdoor
 * location.
 */
package es.zaltaren.sdk.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import es.zaltaren.sdk.model.cartography.Building;
import es.zaltaren.sdk.model.location.CartesianCoordinate;
import es.zaltaren.sdk.model.location.Coordinate;
import es.zaltaren.sdk.model.location.Dimensions;
import es.zaltaren.sdk.model.location.Location;

/**
 * The realtime response, a GeoJSON FeatureCollection, becomes one Location per user.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RealTimeDataTest {

    @Test
    public void featuresBecomeUserLocations() throws Exception {
        // Only the first feature has a floor_id. The two timestamps are five seconds apart.
        String json = "{\"type\":\"FeatureCollection\",\"features\":["
                + "{\"id\":\"d1\",\"geometry\":{\"coordinates\":[40.001,-3.002]},\"properties\":{"
                + "\"time\":\"2024-01-01T10:00:00.000\",\"floor_id\":\"5\",\"yaw\":0.5,\"local_coordinates\":[12.5,7.0]}},"
                + "{\"id\":\"d2\",\"geometry\":{\"coordinates\":[40.1,-3.1]},\"properties\":{"
                + "\"time\":\"2024-01-01T10:00:05.000\",\"yaw\":0,\"local_coordinates\":[0,0]}}]}";
        Building building = ((Building.Builder) new Building.Builder().identifier("7"))
                .dimensions(new Dimensions(50, 50)).center(new Coordinate(40.0, -3.0)).build();

        List<Location> users = RealTimeDataMapper.toRealTimeData(building, new RealTimeJsonData(new JSONObject(json))).getLocations();

        assertEquals(2, users.size());
        Location first = users.get(0);
        assertEquals("d1", first.getDeviceId());
        assertEquals("5", first.getFloorIdentifier());
        // The Cartesian coordinate comes from local_coordinates as given, with no conversion.
        assertEquals(new CartesianCoordinate(12.5, 7.0), first.getCartesianCoordinate());
        // The first value in geometry.coordinates is read as the latitude.
        assertEquals(40.001, first.getCoordinate().getLatitude(), 1e-9);
        // yaw comes through unchanged as the bearing in radians.
        assertEquals(0.5, first.getBearing().radians(), 1e-9);
        assertTrue(first.getTime() > 0);
        assertTrue(users.get(1).isOutdoor());
        // Five seconds between the two timestamps becomes 5000, so times are kept in milliseconds.
        assertEquals(5000, users.get(1).getTime() - first.getTime());
    }
}
