/*
 * Declares the contract for the turn-by-turn navigation screen: lifecycle hooks, destination and
 * panel visibility, route display and per-step instruction updates, plus callback interfaces
 * through which the screen reports taps back to its owner.
 */
package app.navigation.ui;

import android.graphics.Bitmap;

import com.meldetro.dizinav.content.navigation.NavigationPath;
import com.meldetro.dizinav.content.navigation.NavigationPoint;
import com.meldetro.dizinav.content.navigation.RoutingInstructions;
import com.meldetro.dizinav.content.PointOfInterest;

import model.TravelMode;

public interface NavigationView {
    /**
     * Taps the screen passes back; RouteNavigationView calls these from its buttons, its arrival
     * panel and its step list.
     */
    interface ControlsListener {
        void onInstructionSelected(NavigationPoint instruction);

        void onSoundOnRequested();

        void onSoundOffRequested();

        void onRecalculateRequested();

        void onRecenterRequested();
    }

    void initialize();

    void onResume();

    void onPause();

    void onDestroy();

    void showDestination(PointOfInterest destination);

    void setDestinationImage(Bitmap bitmap);

    void showInstructionPanel();

    void hideInstructionPanel();

    void showArrivalPanel(ControlsListener listener);

    void hideArrivalPanel();

    void hideListToggle();

    void hideRouteList();

    void showRoute(NavigationPath route, String userLocationCode);

    void showInstructions(int step, RoutingInstructions instructions, String nextStreet, int totalSteps,
                          TravelMode currentTravelMode, double remainingDistanceMeters, double distanceToNextMeters);

    /**
     * Reports a tapped row by its adapter position.
     */
    interface ItemClickListener {
        void onItemClick(int position);
    }
}
