package common;

import android.view.View;

import floorplan.FloorPlanSet;

/** A control laid over the map: attached once the building is known, refreshed on changes. */
public interface MapReadyListener {
    void attach(View root, FloorPlanSet floorPlans);

    void refresh();

    void setPadding(int left, int top, int right, int bottom);
}
