/*
 * Floor picker overlay: a label shows the current floor, and a toggle button opens a panel holding
 * a reversed RecyclerView of floors. Opening the panel calls setupRecycler, which builds the list
 * if needed, scrolls to the current floor and binds a FloorListAdapter with this control as its
 * listener. Picking a row closes the panel and asks the fragment to switch floor if the floor
 * differs; refresh redraws the label and closes the panel. bindViews must run before bindListeners
 * and setupRecycler, which use the view fields without null checks.
 */
package com.meldetro.dizinav.app;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapter.FloorListAdapter;

import app.ids.DrawableRes;
import app.ids.IdRes;

import app.config.AppConfig;

import java.util.ArrayList;
import java.util.List;

public class FloorPickerControl extends AbstractMapControl {
    private RelativeLayout floorPanel;
    private RecyclerView floorList;
    private ImageView toggleButton;
    private RelativeLayout container;
    private TextView floorLabel;

    FloorPickerControl(MapFragment fragment) {
        super(fragment);
    }

    /**
     * Copies into a new list, so later changes to the caller's list don't reach the picker.
     */
    private void setFloors(List<Integer> newData) {
        floors = new ArrayList<Integer>();
        floors.addAll(newData);
    }

    private void updateToggleIcon(boolean expanded) {
        if (toggleButton != null) {
            int toggleImage = expanded ? DrawableRes.floorToggleExpanded : DrawableRes.floorToggleCollapsed;
            toggleButton.setImageDrawable(ContextCompat.getDrawable(fragment.getActivity(), toggleImage));
        }
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        if (container != null) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)this.container.getLayoutParams();
            params.setMargins(dpToPx(left), dpToPx(top), dpToPx(right), dpToPx(bottom));
            this.container.setLayoutParams(params);
        }
    }

    @Override
    public void refresh() {
        int floor = fragment.getCurrentFloor();
        if (floorLabel != null) {
            // Floor 99 is shown as G, and every other floor as its number; setupRecycler uses the
            // same rule.
            floorLabel.setText(floor == 99 ? "G" : String.valueOf(floor));
            this.floorLabel.setVisibility(View.VISIBLE);
            if (floorPanel != null) {
                floorPanel.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onLevelArrowClicked(int position) {
        // The floor is the one the row at that position shows.
        int newFloorValue = floors.get(position);

        // The panel closes and the toggle icon resets to collapsed whether or not the floor
        // changes.
        if (floorPanel != null) {
            floorPanel.setVisibility(View.GONE);
        }
        if (fragment != null) {
            int currentFloor = fragment.getCurrentFloor();
            // Picking the floor already shown skips setFloorAndUpdate.
            if (currentFloor != newFloorValue) {
                fragment.setFloorAndUpdate(newFloorValue);
            }
        }
        this.updateToggleIcon(false);
    }

    @Override
    public int getVisibility() {
        // Reports GONE before bindViews, so onClick treats the panel as closed.
        return (floorPanel != null) ? floorPanel.getVisibility() : View.GONE;
    }
    @Override
    int getButtonId() {
        return IdRes.floorToggleButton;
    }

    @Override
    public void setupRecycler() {
        if (floors == null) {
            // floors array is not set yet, re-build the list
            setFloors(buildFloorList());
        }

        floorList.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(fragment.getActivity());
        // Reverse layout puts position 0 at the bottom, with later positions stacked above it.
        linearLayoutManager.setReverseLayout(true);
        floorList.setLayoutManager(linearLayoutManager);

        linearLayoutManager = (LinearLayoutManager) floorList.getLayoutManager();
        if (linearLayoutManager != null) {
            int index = getIndexForFloor(fragment.getCurrentFloor());
            // Scrolls the current floor's row into view, offset by 28 dp from the layout's start
            // edge.
            linearLayoutManager.scrollToPositionWithOffset(index, dpToPx(28));
        }

        // The adapter is created anew on each open and receives this control as its listener and
        // the current floor.
        FloorListAdapter floorListAdapter = new FloorListAdapter(fragment.getActivity(), floors, this, fragment.getCurrentFloor());
        floorList.setAdapter(floorListAdapter);


        int floor = fragment.getCurrentFloor();

        if (floor == 99)
            floorLabel.setText("G");
        else
            floorLabel.setText(String.valueOf(floor));

        floorLabel.setVisibility(View.VISIBLE);
    }

    @Override
    public void bindViews(View view){
        container = (RelativeLayout)view.findViewById( IdRes.floorPickerContainer);

        // the container holds all the controls; the panel holds the expandable floor list
        container.setVisibility(View.VISIBLE);

        floorList = (RecyclerView) view.findViewById( IdRes.floorList);
        toggleButton = (ImageView) view.findViewById(IdRes.floorToggleButton);
        floorLabel = (TextView) view.findViewById( IdRes.floorLabel);
        floorPanel = (RelativeLayout) view.findViewById( IdRes.floorPanel);
    }
    @Override
    public void bindListeners() {
        // The control handles its own click; AbstractMapControl.onClick matches the view id
        // against getButtonId.
        toggleButton.setOnClickListener(this);
    }


    @Override
    public void toggleVisibility() {
        // Flips the panel and keeps the toggle icon in step. Nothing happens before bindViews.
        if (this.floorPanel != null) {
            if (floorPanel.getVisibility() == View.VISIBLE) {
                floorPanel.setVisibility(View.GONE);
                this.updateToggleIcon(false);
            } else {
                floorPanel.setVisibility(View.VISIBLE);
                this.updateToggleIcon(true);
            }
        }
    }

}
