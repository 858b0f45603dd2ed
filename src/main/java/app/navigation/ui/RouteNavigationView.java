/*
 * Runs the navigation screen inside MapActivity: it looks up the screen's views by id through the
 * context, builds an ordered list of route points from a per-floor path, fills a RecyclerView with
 * the steps, updates the current instruction text, icon and remaining distance, and sends taps to
 * a ControlsListener. initialize must come first, since it binds the instruction panel and
 * attaches the button listeners; showRoute then binds the route views, the list toggle and the
 * list. showRoute stores totalDistance and destinationName, which setRemainingDistance and
 * setupRouteList read later, and showInstructions updates the panel for each step and may play a
 * sound.
 */
package app.navigation.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ids.DrawableRes;
import app.ids.IdRes;
import app.ids.StringIds;

import com.meldetro.dizinav.app.MapActivity;
import com.meldetro.dizinav.content.navigation.NavigationPath;
import com.meldetro.dizinav.content.navigation.NavigationPoint;
import com.meldetro.dizinav.content.navigation.RoutingInstructions;
import com.meldetro.dizinav.content.navigation.NavigationSoundPlayer;
import com.meldetro.dizinav.content.PointOfInterest;

import model.TravelMode;

import adapter.RouteStepsAdapter;

import java.util.ArrayList;
import java.util.List;

public class RouteNavigationView implements NavigationView, View.OnClickListener, NavigationView.ItemClickListener {

    /**
     * Cast to MapActivity for every view lookup and for back handling, so it must be that
     * activity.
     */
    private final Context context;
    private final NavigationView.ControlsListener listener;

    private RecyclerView routeRecyclerView;
    /**
     * Route length stored by showRoute; setRemainingDistance subtracts a step distance from it.
     */
    private double totalDistance;
    /**
     * Destination name stored by showRoute and handed to the steps adapter.
     */
    private String destinationName;
    private RelativeLayout instructionPanel;
    private RelativeLayout detailsToggle;
    private TextView destinationText;
    private TextView remainingDistanceText;
    private RelativeLayout backButtonLayout;
    private RelativeLayout detailsPanel;
    private RelativeLayout closeButtonLayout;
    private RelativeLayout listToggleLayout;
    private ImageView recenterButton;
    /**
     * Sound toggle; its icon follows the sound player's enabled flag.
     */
    private ImageView modeToggleButton;
    private Bitmap currentBitmap;

    private TextView arrivalText;
    private ImageView arrivalImage;
    private RelativeLayout arrivalPanel;

    /**
     * Full ordered list from buildRouteInstructions, start point first and end point last;
     * onItemClick indexes into it.
     */
    private List<NavigationPoint> instructions;
    /**
     * Middle entries of instructions whose isShowInList is set; this is the list the steps adapter
     * receives.
     */
    private List<NavigationPoint> visibleInstructions;

    public RouteNavigationView(Context context, NavigationView.ControlsListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void initialize() {
        // Views are bound before listeners are attached, because bindClickListeners calls
        // setOnClickListener on the bound fields without null checks.
        bindInstructionViews();
        bindClickListeners();
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void showDestination(PointOfInterest destination) {
        // Needs initialize to have run, since both the text view and the panel are used without
        // null checks.
        setDestinationText(destination.getName());
        makeInstructionPanelVisible();
    }

    @Override
    public void setDestinationImage(Bitmap bitmap) {
        currentBitmap = bitmap;
    }

    @Override
    public void showInstructionPanel() {
        // Null until initialize binds the panel; the visibility test skips a redundant
        // setVisibility call when the panel is already shown.
        if (instructionPanel != null && instructionPanel.getVisibility() != View.VISIBLE) {
            instructionPanel.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideInstructionPanel() {
        if (instructionPanel != null && instructionPanel.getVisibility() != View.GONE) {
            instructionPanel.setVisibility(View.GONE);
        }
    }

    @Override
    public void showArrivalPanel(final ControlsListener listener) {
        // The listener argument, not the field, receives the arrival tap; the click handler is
        // attached only when the panel changes from hidden to visible.
        if (arrivalPanel != null && arrivalPanel.getVisibility() != View.VISIBLE) {
            arrivalPanel.setVisibility(View.VISIBLE);
            // A tap on the arrival panel asks that listener for a route recalculation.
            arrivalPanel.setOnClickListener(v -> notifyArrivalClick(listener, v));
        }
    }

    @Override
    public void hideArrivalPanel() {
        if (arrivalPanel != null && arrivalPanel.getVisibility() != View.GONE) {
            arrivalPanel.setVisibility(View.GONE);
        }
    }

    /**
     * Called from showInstructionList once a route is displayed.
     */
    public void showListToggle() {
        if (listToggleLayout != null && listToggleLayout.getVisibility() != View.VISIBLE) {
            listToggleLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideListToggle() {
        // Only a VISIBLE toggle is hidden, so an INVISIBLE one stays INVISIBLE rather than
        // becoming GONE.
        if (listToggleLayout != null && listToggleLayout.getVisibility() == View.VISIBLE) {
            listToggleLayout.setVisibility(View.GONE);
        }
    }

    public void showRouteList() {
        if (routeRecyclerView != null && routeRecyclerView.getVisibility() != View.VISIBLE) {
            routeRecyclerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideRouteList() {
        // routeRecyclerView stays null until showRoute binds the route views, so calls before that
        // do nothing.
        if (routeRecyclerView != null && routeRecyclerView.getVisibility() == View.VISIBLE) {
            routeRecyclerView.setVisibility(View.GONE);
        }
    }

    @Override
    public void showRoute(NavigationPath route, String userLocationCode) {
        // Both values are stored before the list is built, because setupRouteList and the
        // setRemainingDistance call below read them.
        totalDistance = route.totalDistance;
        destinationName = route.destination.name;
        List<NavigationPoint> routeInstructions = buildRouteInstructions(route, userLocationCode);
        // buildRouteInstructions returns null only when the route has no per-floor points.
        if (routeInstructions != null) {
            showInstructionList(routeInstructions);
            // A distance of zero shows the whole route length, e.g. totalDistance 152.7 shows 152.
            setRemainingDistance(0);
        } else {
            Toast.makeText(context, "Cannot get the Route Instructions", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void showInstructions(int step, RoutingInstructions instructions, String nextStreet, int totalSteps,
                                 TravelMode currentTravelMode, double remainingDistanceMeters, double distanceToNextMeters) {
        if (instructions != null) {
            RoutingInstructions.InstructionCode instructionCode = instructions.instructionCode;
            // Left and right turns are not shown, nor is a null code, unless the walking override
            // below applies.
            boolean shouldShowTurn = instructionCode != null
                    && instructionCode != RoutingInstructions.InstructionCode.TURN_LEFT
                    && instructionCode != RoutingInstructions.InstructionCode.TURN_RIGHT;

            // Special condition for walking mode
            if (currentTravelMode == TravelMode.WALKING && remainingDistanceMeters < 1.0 && step > 7) {
                // E.g. walking with 0.4 m remaining at step 8 shows even a TURN_LEFT instruction;
                // at step 7, or with 1.0 m remaining, the override does not apply.
                shouldShowTurn = true;
            }

            if (shouldShowTurn) {
                // A null code, which can only get here through the walking override, leaves the
                // icon empty.
                setInstructionText(
                        instructions.instructionsText,
                        instructionCode != null
                                ? getManeuverIcon(instructionCode, RoutingInstructions.DisplayTheme.LIGHT, context)
                                : null
                );
                setNextStreet(nextStreet);
                // Shows totalDistance minus this step's distance, e.g. 200 and 35.6 give 164.
                setRemainingDistance(instructions.distance);
                // Sound plays only when the step carries sound data and isPlaySound returns true.
                if (instructions.soundInstr != null && instructions.isPlaySound()) {
                    NavigationSoundPlayer.getInstance(context).playRouteSound(instructions.soundInstr);
                }
            }
        }
    }

    @Override
    public void onItemClick(int position) {
        // The position is used as an index into the full instructions list.
        listener.onInstructionSelected(instructions.get(position));
    }

    public void showInstructionList(List<NavigationPoint> instructions) {
        this.instructions = instructions;
        // Route views are looked up here rather than in initialize, so every route display repeats
        // the lookup.
        bindRouteViews();
        setupListToggle();
        showListToggle();
        // An empty or null list stops after the toggle is shown, leaving the instruction text and
        // the list untouched.
        if (this.instructions == null || this.instructions.size() == 0) {
            return;
        }
        // The first entry becomes the current instruction; its code must not be null, since
        // getManeuverIcon switches on it.
        if (this.instructions.get(0) != null && this.instructions.get(0).instructions != null) {
            setInstructionText(
                    this.instructions.get(0).instructions.instructionsText,
                    getManeuverIcon(
                            this.instructions.get(0).instructions.instructionCode,
                            RoutingInstructions.DisplayTheme.LIGHT,
                            context
                    )
            );
        }
        // With one entry there are no middle steps to list.
        if (this.instructions.size() == 1) {
            return;
        }
        // Indices run over the full list, so the start point is 0 even though it is not listed.
        updateInstructionIndices(this.instructions);
        // Drops the first and last entries; for 5 entries this keeps positions 1 to 3, and for 2
        // entries it is empty. subList is a view, so the filter below copies the kept points into
        // a new list.
        List<NavigationPoint> stepsToDisplay = this.instructions.subList(1, this.instructions.size() - 1);
        this.visibleInstructions = filterVisibleInstructions(stepsToDisplay);
        setupRouteList();
    }

    public void setupRouteList() {
        // Requires showInstructionList to have bound routeRecyclerView and set
        // visibleInstructions.
        routeRecyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        routeRecyclerView.setLayoutManager(layoutManager);
        // This view is passed to the adapter and implements ItemClickListener, whose positions
        // onItemClick resolves.
        RouteStepsAdapter adapter = new RouteStepsAdapter(
                context, visibleInstructions, this, 0, destinationName
        );
        routeRecyclerView.setAdapter(adapter);
        // More than four steps caps the list at 277 dp so it scrolls; four or fewer keep the
        // layout's own height.
        if (visibleInstructions.size() > 4) {
            ViewGroup.LayoutParams layoutParams = routeRecyclerView.getLayoutParams();
            layoutParams.height = dpToPx(277);
            routeRecyclerView.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void onClick(View view) {
        // Buttons are told apart by view id; the list toggle is checked in a separate if after the
        // chain.
        int id = view.getId();
        // Back hands off to the activity's onBackPressed.
        if (id == IdRes.back_button) {
            ((com.meldetro.dizinav.app.MapActivity) context).onBackPressed();
        } else if (id == IdRes.details_toggle) {
            // Flips the details panel between shown and gone.
            detailsPanel.setVisibility(detailsPanel.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        } else if (id == IdRes.close_button) {
            if (listener != null) {
                // Close asks for a recalculation and hides the details panel whether or not a
                // listener exists.
                listener.onRecalculateRequested();
            }
            detailsPanel.setVisibility(View.GONE);
        } else if (id == IdRes.recenter_button) {
            if (listener != null) {
                listener.onRecenterRequested();
            }
        } else if (id == IdRes.mode_toggle_button) {
            // The branch is chosen by the sound player's enabled flag, which this class never
            // changes. When enabled, a tap shows the off icon and asks for the sound off.
            if (NavigationSoundPlayer.getInstance(context).isEnabled()) {
                if (modeToggleButton != null) {
                    modeToggleButton.setImageResource(DrawableRes.ic_mode_toggle_off);
                }
                if (listener != null) {
                    listener.onSoundOffRequested();
                }
            } else {
                if (modeToggleButton != null) {
                    modeToggleButton.setImageResource(DrawableRes.ic_mode_toggle_on);
                }
                if (listener != null) {
                    listener.onSoundOnRequested();
                }
            }
        }
        if (id == IdRes.list_toggle) {
            // A null list falls to hideRouteList, which then does nothing.
            if (routeRecyclerView != null && routeRecyclerView.getVisibility() != View.VISIBLE) {
                showRouteList();
            } else {
                hideRouteList();
            }
        }
    }

    private void bindInstructionViews() {
        instructionPanel = (RelativeLayout) ((MapActivity) context).findViewById(IdRes.instruction_panel);
        detailsToggle = (RelativeLayout) ((MapActivity) context).findViewById(IdRes.details_toggle);
        destinationText = (TextView) ((MapActivity) context).findViewById(IdRes.destination_text);
        remainingDistanceText = (TextView) ((MapActivity) context).findViewById(IdRes.remaining_distance_text);
        backButtonLayout = (RelativeLayout) ((MapActivity) context).findViewById(IdRes.back_button);
        detailsPanel = (RelativeLayout) ((MapActivity) context).findViewById(IdRes.details_panel);
        closeButtonLayout = (RelativeLayout) ((MapActivity) context).findViewById(IdRes.close_button);
        recenterButton = (ImageView) ((MapActivity) context).findViewById(IdRes.recenter_button);
        modeToggleButton = (ImageView) ((MapActivity) context).findViewById(IdRes.mode_toggle_button);
        // The toggle icon starts in step with the sound player, so the first tap in onClick
        // switches it to the other icon.
        if (NavigationSoundPlayer.getInstance(context).isEnabled()) {
            if (modeToggleButton != null) {
                modeToggleButton.setImageResource(DrawableRes.ic_mode_toggle_on);
            }
        } else {
            if (modeToggleButton != null) {
                modeToggleButton.setImageResource(DrawableRes.ic_mode_toggle_off);
            }
        }
    }

    private void bindRouteViews() {
        // These views belong to the route display and are bound only from showInstructionList.
        listToggleLayout = (RelativeLayout) ((MapActivity) context).findViewById(IdRes.list_toggle);
        arrivalText = (TextView) ((MapActivity) context).findViewById(IdRes.arrival_text);
        arrivalImage = (ImageView) ((MapActivity) context).findViewById(IdRes.arrival_image);
        arrivalPanel = (RelativeLayout) ((MapActivity) context).findViewById(IdRes.arrival_panel);
        routeRecyclerView = (RecyclerView) ((MapActivity) context).findViewById(IdRes.route_list);
    }

    private void bindClickListeners() {
        // All five views must exist in the layout, as none is null-checked; the list toggle and
        // arrival panel get listeners elsewhere.
        backButtonLayout.setOnClickListener(this);
        detailsToggle.setOnClickListener(this);
        closeButtonLayout.setOnClickListener(this);
        recenterButton.setOnClickListener(this);
        modeToggleButton.setOnClickListener(this);
    }

    private int dpToPx(int dp) {
        Resources resources = context.getResources();
        // Scales by screen density and truncates, e.g. 277 dp at density 2.0 is 554 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics());
    }

    private void makeInstructionPanelVisible() {
        // Unlike showInstructionPanel, this has no null or state check.
        instructionPanel.setVisibility(View.VISIBLE);
    }

    private void setupListToggle() {
        if (listToggleLayout != null) {
            listToggleLayout.setOnClickListener(this);
        }
    }

    /**
     * The tapped view is not used; only the captured listener matters.
     */
    private static void notifyArrivalClick(ControlsListener listener, View v) {
        if (listener != null) {
            listener.onRecalculateRequested();
        }
    }

    private List<NavigationPoint> buildRouteInstructions(NavigationPath route, String userLocationCode) {
        // No per-floor points yields null, which showRoute reports with a toast.
        if (route.pointsOfFloors == null || route.pointsOfFloors.size() == 0) {
            return null;
        }
        List<NavigationPoint> processedPoints = new ArrayList<>();
        SparseArray<List<NavigationPoint>> groupedByLevel = new SparseArray<>();
        // Each floor's list is copied, so the removals below leave the route's own lists
        // unchanged.
        for (int i = 0; i < route.pointsOfFloors.size(); i++) {
            int level = route.pointsOfFloors.keyAt(i);
            groupedByLevel.put(level, new ArrayList<>());
            groupedByLevel.get(level).addAll(route.pointsOfFloors.get(level));
        }
        // With a location code, a start point built from route.source goes first, its instruction
        // type and code set to the first enum constants.
        if (userLocationCode != null) {
            // The location code goes into the new RoutingInstructions and into the fifth
            // constructor slot, the one endPoint later fills with the destination text.
            NavigationPoint userLocationPoint = new NavigationPoint(
                    route.source.id,
                    route.source.location,
                    route.source.level,
                    new RoutingInstructions(0L, route.source.level, route.source.level, 0.0, 0.0, userLocationCode, 0),
                    userLocationCode,
                    route.source.name2,
                    route.source.skipConnectToNext,
                    route.source.nextLevel,
                    route.source.distanceCovered,
                    route.source.isShowInList,
                    route.destination.buildingId
            );
            if (userLocationPoint.instructions != null) {
                userLocationPoint.instructions.instructionsType = RoutingInstructions.InstructionsType.values()[0];
                userLocationPoint.instructions.instructionCode = RoutingInstructions.InstructionCode.values()[0];
                processedPoints.add(userLocationPoint);
            }
        }
        // Walks floors from the source level: on each floor points are taken in list order up to
        // one with skipConnectToNext, which is also taken and whose nextLevel picks the next
        // floor.
        int level = route.source.level;
        // Each pass removes at least one point, so the loop ends; it stops on a floor whose list
        // is missing or empty, so floors never reached are left out.
        while (groupedByLevel.get(level) != null && groupedByLevel.get(level).size() > 0) {
            NavigationPoint point = groupedByLevel.get(level).get(0);
            // E.g. floor 0 holding A, B, C with C connecting to floor 2 holding D, E yields A, B,
            // C, D, E.
            while (!point.skipConnectToNext && groupedByLevel.get(level).size() > 0) {
                groupedByLevel.get(level).remove(point);
                processedPoints.add(point);
                if (groupedByLevel.get(level).size() == 0) {
                    break;
                }
                point = groupedByLevel.get(level).get(0);
            }
            // Takes the connector point that stopped the inner loop; skipped when that loop
            // emptied the floor.
            if (groupedByLevel.get(level) != null && groupedByLevel.get(level).size() > 0) {
                groupedByLevel.get(level).remove(point);
                processedPoints.add(point);
            }
            // A floor that ends without a connector leaves level unchanged, so the next pass finds
            // it empty and stops.
            if (point.skipConnectToNext) {
                level = point.nextLevel;
            }
        }
        // The last point is replaced by a copy named with destinationText's current text and
        // carrying the destination's building id; destinationText must already be bound by
        // initialize.
        if (processedPoints.size() > 0) {
            NavigationPoint lastPoint = processedPoints.get(processedPoints.size() - 1);
            NavigationPoint endPoint = new NavigationPoint(
                    lastPoint.id,
                    lastPoint.location,
                    lastPoint.level,
                    lastPoint.instructions,
                    (String) destinationText.getText(),
                    lastPoint.name2,
                    lastPoint.skipConnectToNext,
                    lastPoint.nextLevel,
                    lastPoint.distanceCovered,
                    lastPoint.isShowInList,
                    route.destination.buildingId
            );
            // The copy is appended before the original is removed, so it ends up in the last slot.
            processedPoints.add(endPoint);
            processedPoints.remove(lastPoint);
        }
        return processedPoints;
    }

    private void updateInstructionIndices(List<NavigationPoint> instructions) {
        for (int i = 0; i < instructions.size(); i++) {
            // Stores each point's position in the full list on the point itself.
            instructions.get(i).index = i;
        }
    }

    public void setDestinationText(String destinationText) {
        this.destinationText.setText(destinationText);
    }

    public void setRemainingDistance(double distance) {
        // Truncates toward zero, e.g. 200 - 35.6 = 164.4 shows 164; a distance beyond the total
        // shows a negative number.
        int remainingMeters = Double.valueOf(totalDistance - distance).intValue();
        remainingDistanceText.setText(String.valueOf(remainingMeters));
    }

    public void setInstructionText(String instruction, Bitmap icon) {
        // arrivalText and arrivalImage are bound by bindRouteViews, so before any route is shown
        // this does nothing.
        if (arrivalText != null) {
            if (instruction == null) {
                // A null instruction falls back to a string resource.
                instruction = context.getResources().getString(StringIds.no_instruction_text);
            }
            arrivalText.setText(instruction);
        }
        if (arrivalImage != null) {
            // A null icon clears the image.
            arrivalImage.setImageBitmap(icon);
        }
    }

    public void setNextStreet(String street) {

    }

    private List<NavigationPoint> filterVisibleInstructions(List<NavigationPoint> instructions) {
        List<NavigationPoint> visibleList = new ArrayList<>();
        for (NavigationPoint point : instructions) {
            // Keeps list order; points with isShowInList unset are dropped.
            if (point.isShowInList) {
                visibleList.add(point);
            }
        }
        return visibleList;
    }

    /**
     * Returns the icon bitmap for a specific instruction code and theme.
     *
     * @param code specific instruction code
     * @param arg  desired icon theme (DARK or LIGHT)
     */
    public static Bitmap getManeuverIcon(RoutingInstructions.InstructionCode code, RoutingInstructions.DisplayTheme arg, Context context) {
        // A null code throws NullPointerException at the switch; each call decodes a new bitmap
        // from resources.
        switch (code) {
            case GO_STRAIGHT:
                if (arg == RoutingInstructions.DisplayTheme.LIGHT)
                    return BitmapFactory.decodeResource(context.getResources(), DrawableRes.ic_go_straight_light);
                else if (arg == RoutingInstructions.DisplayTheme.DARK)
                    return BitmapFactory.decodeResource(context.getResources(), DrawableRes.ic_go_straight_dark);
                break;
            case TURN_LEFT:
                if (arg == RoutingInstructions.DisplayTheme.LIGHT)
                    return BitmapFactory.decodeResource(context.getResources(), DrawableRes.ic_turn_left_light);
                else if (arg == RoutingInstructions.DisplayTheme.DARK)
                    return BitmapFactory.decodeResource(context.getResources(), DrawableRes.ic_turn_left_dark);
                break;
            case TURN_RIGHT:
                if (arg == RoutingInstructions.DisplayTheme.LIGHT)
                    return BitmapFactory.decodeResource(context.getResources(), DrawableRes.ic_turn_right_light);
                else if (arg == RoutingInstructions.DisplayTheme.DARK)
                    return BitmapFactory.decodeResource(context.getResources(), DrawableRes.ic_turn_right_dark);
                break;
            case PREPARE_TO_ARRIVE:
                if (arg == RoutingInstructions.DisplayTheme.LIGHT)
                    return BitmapFactory.decodeResource(context.getResources(), DrawableRes.ic_prepare_to_arrive_light);
                else if (arg == RoutingInstructions.DisplayTheme.DARK)
                    return BitmapFactory.decodeResource(context.getResources(), DrawableRes.ic_prepare_to_arrive_dark);
                break;
            case ELEVATORS_UP_TO_FLOOR:
                if (arg == RoutingInstructions.DisplayTheme.LIGHT)
                    return BitmapFactory.decodeResource(context.getResources(), DrawableRes.ic_elevator_up_light);
                else if (arg == RoutingInstructions.DisplayTheme.DARK)
                    return BitmapFactory.decodeResource(context.getResources(), DrawableRes.ic_elevator_up_dark);
                break;
            case ELEVATORS_DOWN_TO_FLOOR:
                if (arg == RoutingInstructions.DisplayTheme.LIGHT)
                    return BitmapFactory.decodeResource(context.getResources(), DrawableRes.ic_elevator_down_light);
                else if (arg == RoutingInstructions.DisplayTheme.DARK)
                    return BitmapFactory.decodeResource(context.getResources(), DrawableRes.ic_elevator_down_dark);
                break;
            case STAIRS_UP_TO_FLOOR:
                if (arg == RoutingInstructions.DisplayTheme.LIGHT)
                    return BitmapFactory.decodeResource(context.getResources(), DrawableRes.ic_stairs_up_light);
                else if (arg == RoutingInstructions.DisplayTheme.DARK)
                    return BitmapFactory.decodeResource(context.getResources(), DrawableRes.ic_stairs_up_dark);
                break;
            case STAIRS_DOWN_TO_FLOOR:
                if (arg == RoutingInstructions.DisplayTheme.LIGHT)
                    return BitmapFactory.decodeResource(context.getResources(), DrawableRes.ic_stairs_down_light);
                else if (arg == RoutingInstructions.DisplayTheme.DARK)
                    return BitmapFactory.decodeResource(context.getResources(), DrawableRes.ic_stairs_down_dark);
                break;
            // Escalators reuse the stair icons.
            case ESCALATOR_UP_TO_FLOOR:
                if (arg == RoutingInstructions.DisplayTheme.LIGHT)
                    return BitmapFactory.decodeResource(context.getResources(), DrawableRes.ic_stairs_up_light);
                else if (arg == RoutingInstructions.DisplayTheme.DARK)
                    return BitmapFactory.decodeResource(context.getResources(), DrawableRes.ic_stairs_up_dark);
                break;
            case ESCALATOR_DOWN_TO_FLOOR:
                if (arg == RoutingInstructions.DisplayTheme.LIGHT)
                    return BitmapFactory.decodeResource(context.getResources(), DrawableRes.ic_stairs_down_light);
                else if (arg == RoutingInstructions.DisplayTheme.DARK)
                    return BitmapFactory.decodeResource(context.getResources(), DrawableRes.ic_stairs_down_dark);
                break;
            case ENTER_BUILDING_WITH_NAME:
                if (arg == RoutingInstructions.DisplayTheme.LIGHT)
                    return BitmapFactory.decodeResource(context.getResources(), DrawableRes.ic_enter_building_light);
                else if (arg == RoutingInstructions.DisplayTheme.DARK)
                    return BitmapFactory.decodeResource(context.getResources(), DrawableRes.ic_enter_building_dark);
                break;
            case EXIT_BUILDING_WITH_NAME:
                if (arg == RoutingInstructions.DisplayTheme.LIGHT)
                    return BitmapFactory.decodeResource(context.getResources(), DrawableRes.ic_exit_building_light);
                else if (arg == RoutingInstructions.DisplayTheme.DARK)
                    return BitmapFactory.decodeResource(context.getResources(), DrawableRes.ic_exit_building_dark);
                break;
            case FOLLOW_THE_ROUTE:
                if (arg == RoutingInstructions.DisplayTheme.LIGHT)
                    return BitmapFactory.decodeResource(context.getResources(), DrawableRes.ic_follow_route_light);
                else if (arg == RoutingInstructions.DisplayTheme.DARK)
                    return BitmapFactory.decodeResource(context.getResources(), DrawableRes.ic_follow_route_dark);
                break;
            // Maps to the same icons as GO_STRAIGHT.
            case GO_STRAIGHT_WITH_METERS:
                if (arg == RoutingInstructions.DisplayTheme.LIGHT)
                    return BitmapFactory.decodeResource(context.getResources(), DrawableRes.ic_go_straight_light);
                else if (arg == RoutingInstructions.DisplayTheme.DARK)
                    return BitmapFactory.decodeResource(context.getResources(), DrawableRes.ic_go_straight_dark);
                break;
            case FOLLOW_ROUTE_WITH_METERS:
                if (arg == RoutingInstructions.DisplayTheme.LIGHT)
                    return BitmapFactory.decodeResource(context.getResources(), DrawableRes.ic_follow_route_light);
                else if (arg == RoutingInstructions.DisplayTheme.DARK)
                    return BitmapFactory.decodeResource(context.getResources(), DrawableRes.ic_follow_route_dark);
                break;
            // Codes not listed above get the follow-route icons.
            default:
                if (arg == RoutingInstructions.DisplayTheme.LIGHT)
                    return BitmapFactory.decodeResource(context.getResources(), DrawableRes.ic_follow_route_light);
                else if (arg == RoutingInstructions.DisplayTheme.DARK)
                    return BitmapFactory.decodeResource(context.getResources(), DrawableRes.ic_follow_route_dark);
                break;
        }
        // Reached only when the theme is neither LIGHT nor DARK, such as null.
        return null;
    }

}
