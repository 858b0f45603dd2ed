package com.meldetro.dizinav.content;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.PointF;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import floorplan.FloorPlan;
import floorplan.FloorPlanSet;

@RunWith(RobolectricTestRunner.class)
// Only the projection: the app's Application class needs the whole build.
@Config(application = Application.class)
public class MapProjectionTest {
    // One metre of latitude in degrees, with the projection's earth radius.
    private static final double METER = 180 / (Math.PI * 6367444.6571225);

    @Test
    public void metresFromTheCentreBecomeScaledPixelsFromTheOrigin() {
        // Ground floor: centre (32, 34) at pixel (500, 300), north up, 10 px per metre.
        FloorPlanSet building = new FloorPlanSet(Arrays.asList(
                new FloorPlan(0, "ground", 32.0, 34.0, 0, 10, 500, 300)));

        PointF north = MapProjection.project(34.0, 32.0 + 10 * METER, 0, building);
        assertEquals(500f, north.x, 0.01f);
        assertEquals(200f, north.y, 0.01f);

        // A floor without a plan of its own is drawn on the default (ground) plan.
        PointF east = MapProjection.project(34.0 + 10 * METER / Math.cos(Math.toRadians(32)), 32.0, 3, building);
        assertEquals(600f, east.x, 0.01f);
        assertEquals(300f, east.y, 0.01f);
    }
}
