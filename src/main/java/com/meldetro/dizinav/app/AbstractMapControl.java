/*
 * Base for map overlay controls that share a floor list built from a FloorPlanSet. attach stores
 * the plans, lets the subclass bind its views and listeners, then fills two static lookups between
 * list position and floor number and derives the floor list from them. A click on the subclass's
 * button toggles its visibility and, when the result is visible, rebuilds its list through
 * setupRecycler. The lookups are static, so all instances share whichever maps were filled first.
 */
package com.meldetro.dizinav.app;

import android.view.View;

import com.meldetro.dizinav.widget.IndoorMapView;

import common.MapReadyListener;

import floorplan.FloorPlan;
import floorplan.FloorPlanSet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class AbstractMapControl implements MapReadyListener, IndoorMapView.PopupTapListener, View.OnClickListener {
    private static Map<Integer, Integer> indexToFloor;
    private static Map<Integer, Integer> floorToIndex;
    private FloorPlanSet floorPlans;
    final MapFragment fragment;
    List<Integer> floors;

    AbstractMapControl(MapFragment fragment) { this.fragment = fragment; }

    abstract int getVisibility();
    abstract int getButtonId();
    abstract void setupRecycler();
    abstract void bindViews(View view);
    abstract void bindListeners();
    abstract void toggleVisibility();


    /**
     * Returns 0 when the position has no entry.
     */
    public static int getFloor(int floorPos) {
        Object value = indexToFloor.get(floorPos);
        if (value != null) {
            return (Integer)value;
        } else {
            return 0;
        }
    }


    // builds the list position <-> floor number lookups once
    private void loadFloorMaps() {
        // A non-empty map from an earlier attach is kept as it is. When floorPlans is null the
        // maps stay empty, so the next call tries again.
        if (indexToFloor == null || indexToFloor.isEmpty()) {
            indexToFloor = new HashMap();
            floorToIndex = new HashMap();
            int posIndex = 0;

            if (floorPlans == null) {
                return;
            }

            // Position follows the order of getPlans; for example, plans for floors 1, 2 and 3
            // give position 0 to floor 1, 1 to 2 and 2 to 3.
            for (FloorPlan plan : floorPlans.getPlans()) {
                //  Assuming that floor names are numbers.
                int floor = Integer.parseInt(plan.getFloor().getId());
                indexToFloor.put(posIndex, floor);
                floorToIndex.put(floor, posIndex);
                ++posIndex;
            }
        }
    }

    @Override
    public void attach(View v, FloorPlanSet data) {
        floorPlans = data;
        bindViews(v);
        bindListeners();
        loadFloorMaps();
        // loadFloorMaps runs after the views and listeners are bound. buildFloorList calls it
        // again, which does nothing once the maps are filled.
        floors = buildFloorList();
    }

//   Converting  dpToPx()  "dp" value,  into an actual screen instance pixel value, which is what android expects
    int dpToPx(int dp) {
        float xdpi = fragment.getActivity().getResources().getDisplayMetrics().densityDpi;
        // 160 dpi is the Android baseline density. With densityDpi 320, 28 dp gives 56 px.
        float dse = 160;

        return Math.round(dp * (xdpi / dse));
    }
    

    List<Integer> buildFloorList() {
        loadFloorMaps();
        // Returns a new list on each call, so changes to it don't reach the maps.
        List<Integer> floors = new ArrayList<Integer>(indexToFloor.values());
        return floors;
    }

    /**
     * Returns 0 for an unknown floor or an empty map, the same value as the position of the first
     * plan.
     */
    int getIndexForFloor(int floor) {
        int index = 0;
        if (floorToIndex != null && !floorToIndex.isEmpty() && floorToIndex.containsKey(floor)) {
            Object value = floorToIndex.get(floor);
            if (value != null) {
                index = (Integer) value;
            }
        }
        return index;
    }

    @Override
    public void onClick(View v) {
        // setupRecycler runs only when a toggle leaves the control visible, so the list is rebuilt
        // on each open and not on close.
        if (v.getId() == getButtonId()) {
            toggleVisibility();
            if (getVisibility() == View.VISIBLE) {
                setupRecycler();
            }
        }
    }


}
