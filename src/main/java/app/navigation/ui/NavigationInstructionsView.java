/*
 * Drives the on-screen turn-by-turn guidance for a route: it finds its views in the hosting
 * MapActivity, turns a NavigationPath into an ordered list of NavigationPoints, fills a
 * RecyclerView with the points flagged for display, and updates the instruction text, turn icon,
 * distances and street name as position updates arrive. initialize() must run before showRoute(),
 * because route building and the list adapter read the title view that initialize() looks up.
 * showRoute() then calls showPoints(), which looks up the top bar views and sets up the list.
 * Button clicks are logged to analytics and forwarded to the ControlsListener, and routine
 * visibility changes go through null-checked show/hide helpers.
 */
package app.navigation.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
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

import app.config.AppConfig;

import com.meldetro.dizinav.app.MapActivity;
import com.meldetro.dizinav.content.PointOfInterest;
import com.meldetro.dizinav.content.navigation.NavigationPath;
import com.meldetro.dizinav.content.navigation.NavigationPoint;
import com.meldetro.dizinav.content.navigation.NavigationSoundPlayer;
import com.meldetro.dizinav.content.navigation.RoutingInstructions;

import model.TravelMode;

import adapter.RouteStepsAdapter;

import java.util.ArrayList;
import java.util.List;

public class NavigationInstructionsView
        implements NavigationView, View.OnClickListener, NavigationView.ItemClickListener {
    private RelativeLayout bottomMenu;
    private RelativeLayout expandButton;
    private RelativeLayout instructionPanel;
    private TextView titleText;
    private TextView distanceText;
    private RelativeLayout cancelButton;
    private RelativeLayout reloadButton;
    private RelativeLayout navigationBar;
    private ImageView soundButton;
    private ImageView navTypeButton;
    /**
     * Receives recenter, recalculate, sound and instruction-selection requests; it is null-checked
     * in onClick but called directly in onItemClick.
     */
    private final NavigationView.ControlsListener callback;
    /**
     * Used both as a Context and, by cast, as the MapActivity whose views are looked up, so it
     * must be that activity.
     */
    private final Context context;
    private Bitmap arrowBitmap;
    private TextView instructionText;
    private TextView stepDistanceText;
    private ImageView turnIcon;
    private RecyclerView pointList;
    private RelativeLayout streetPanel;
    private TextView streetText;
    private RelativeLayout detailPanel;
    /**
     * Full ordered route from buildRoutePoints, including points hidden from the list; onItemClick
     * indexes into it.
     */
    private List<NavigationPoint> points;
    /**
     * Route length in path units, set by showRoute; setDistanceLeft subtracts from it.
     */
    private double totalDistance;
    /**
     * Subset of points whose isShowInList is true, in route order; this is what the adapter
     * displays.
     */
    private List<NavigationPoint> visiblePoints;
    private String destinationName;

    /**
     * Only stores its arguments; no views are looked up until initialize() and showPoints() run.
     */
    public NavigationInstructionsView(Context context, NavigationView.ControlsListener navigationListener) {
        this.context = context;
        callback = navigationListener;
    }

    /**
     * Despite the name, this makes the instruction panel visible; showDestination calls it after
     * setting the title.
     */
    private void cancelInstructionPanel() {
        instructionPanel.setVisibility(View.VISIBLE);
    }

    private void navigationBarOnClickListener() {
        navigationBar.setOnClickListener(this);
    }

    private void menuButtonsOnClickListener() {
        cancelButton.setOnClickListener(this);
        expandButton.setOnClickListener(this);
        reloadButton.setOnClickListener(this);
        navTypeButton.setOnClickListener(this);
        soundButton.setOnClickListener(this);
    }

    /**
     * Converts density-independent pixels using the display metrics, truncating the result; at a
     * density of 2.0, 277 dp becomes 554 px.
     */
    private int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }

    /**
     * Chooses a drawable per instruction code and theme and decodes a fresh bitmap on each call.
     * Escalator codes reuse the stair icons, FOLLOW_ROUTE_WITH_METERS reuses the follow icon,
     * GO_STRAIGHT_WITH_METERS reuses the straight icon, and NONE or any unlisted code falls back
     * to the follow icon. If the theme is neither LIGHT nor DARK, the case breaks and the method
     * returns null. A null result reaches turnIcon.setImageBitmap in setInstruction.
     */
    public static Bitmap getTurnBitmap(RoutingInstructions.InstructionCode type,
                                       RoutingInstructions.DisplayTheme displayTheme, Context context) {
        switch (type) {
            case FOLLOW_THE_ROUTE: {
                if (displayTheme == RoutingInstructions.DisplayTheme.LIGHT) {
                    return BitmapFactory.decodeResource(context.getResources(), DrawableRes.followLight);
                } else if (displayTheme == RoutingInstructions.DisplayTheme.DARK) {
                    return BitmapFactory.decodeResource(context.getResources(), DrawableRes.followDark);
                }
            }
            break;
            case ESCALATOR_DOWN_TO_FLOOR: {
                if (displayTheme == RoutingInstructions.DisplayTheme.LIGHT) {
                    return BitmapFactory.decodeResource(context.getResources(), DrawableRes.stairsDownLight);
                } else if (displayTheme == RoutingInstructions.DisplayTheme.DARK) {
                    return BitmapFactory.decodeResource(context.getResources(), DrawableRes.stairsDownDark);
                }
            }
            break;
            case ESCALATOR_UP_TO_FLOOR: {
                if (displayTheme == RoutingInstructions.DisplayTheme.LIGHT) {
                    return BitmapFactory.decodeResource(context.getResources(), DrawableRes.stairsUpLight);
                } else if (displayTheme == RoutingInstructions.DisplayTheme.DARK) {
                    return BitmapFactory.decodeResource(context.getResources(), DrawableRes.stairsUpDark);
                }
            }
            break;
            case STAIRS_UP_TO_FLOOR: {
                if (displayTheme == RoutingInstructions.DisplayTheme.LIGHT) {
                    return BitmapFactory.decodeResource(context.getResources(), DrawableRes.stairsUpLight);
                } else if (displayTheme == RoutingInstructions.DisplayTheme.DARK) {
                    return BitmapFactory.decodeResource(context.getResources(), DrawableRes.stairsUpDark);
                }
            }
            break;
            case STAIRS_DOWN_TO_FLOOR: {
                if (displayTheme == RoutingInstructions.DisplayTheme.LIGHT) {
                    return BitmapFactory.decodeResource(context.getResources(), DrawableRes.stairsDownLight);
                } else if (displayTheme == RoutingInstructions.DisplayTheme.DARK) {
                    return BitmapFactory.decodeResource(context.getResources(), DrawableRes.stairsDownDark);
                }
            }
            break;
            case FOLLOW_ROUTE_WITH_METERS: {
                if (displayTheme == RoutingInstructions.DisplayTheme.LIGHT) {
                    return BitmapFactory.decodeResource(context.getResources(), DrawableRes.followLight);
                } else if (displayTheme == RoutingInstructions.DisplayTheme.DARK) {
                    return BitmapFactory.decodeResource(context.getResources(), DrawableRes.followDark);
                }
            }
            break;
            case GO_STRAIGHT_WITH_METERS: {
                if (displayTheme == RoutingInstructions.DisplayTheme.LIGHT) {
                    return BitmapFactory.decodeResource(context.getResources(), DrawableRes.straightLight);
                } else if (displayTheme == RoutingInstructions.DisplayTheme.DARK) {
                    return BitmapFactory.decodeResource(context.getResources(), DrawableRes.straightDark);
                }
            }
            break;
            case ENTER_BUILDING_WITH_NAME: {
                if (displayTheme == RoutingInstructions.DisplayTheme.LIGHT) {
                    return BitmapFactory.decodeResource(context.getResources(), DrawableRes.enterLight);
                } else if (displayTheme == RoutingInstructions.DisplayTheme.DARK) {
                    return BitmapFactory.decodeResource(context.getResources(), DrawableRes.enterDark);
                }
            }
            break;
            case EXIT_BUILDING_WITH_NAME: {
                if (displayTheme == RoutingInstructions.DisplayTheme.LIGHT) {
                    return BitmapFactory.decodeResource(context.getResources(), DrawableRes.exitLight);
                } else if (displayTheme == RoutingInstructions.DisplayTheme.DARK) {
                    return BitmapFactory.decodeResource(context.getResources(), DrawableRes.exitDark);
                }
            }
            break;
            case PREPARE_TO_ARRIVE: {
                if (displayTheme == RoutingInstructions.DisplayTheme.LIGHT) {
                    return BitmapFactory.decodeResource(context.getResources(), DrawableRes.arriveLight);
                } else if (displayTheme == RoutingInstructions.DisplayTheme.DARK) {
                    return BitmapFactory.decodeResource(context.getResources(), DrawableRes.arriveDark);
                }
            }
            break;
            case ELEVATORS_UP_TO_FLOOR: {
                if (displayTheme == RoutingInstructions.DisplayTheme.LIGHT) {
                    return BitmapFactory.decodeResource(context.getResources(), DrawableRes.elevatorUpLight);
                } else if (displayTheme == RoutingInstructions.DisplayTheme.DARK) {
                    return BitmapFactory.decodeResource(context.getResources(), DrawableRes.elevatorUpDark);
                }
            }
            break;
            case ELEVATORS_DOWN_TO_FLOOR: {
                if (displayTheme == RoutingInstructions.DisplayTheme.LIGHT) {
                    return BitmapFactory.decodeResource(context.getResources(), DrawableRes.elevatorDownLight);
                } else if (displayTheme == RoutingInstructions.DisplayTheme.DARK) {
                    return BitmapFactory.decodeResource(context.getResources(), DrawableRes.elevatorDownDark);
                }
            }
            break;
            case TURN_LEFT: {
                if (displayTheme == RoutingInstructions.DisplayTheme.LIGHT) {
                    return BitmapFactory.decodeResource(context.getResources(), DrawableRes.turnLeftLight);
                } else if (displayTheme == RoutingInstructions.DisplayTheme.DARK) {
                    return BitmapFactory.decodeResource(context.getResources(), DrawableRes.turnLeftDark);
                }
            }
            break;
            case TURN_RIGHT: {
                if (displayTheme == RoutingInstructions.DisplayTheme.LIGHT) {
                    return BitmapFactory.decodeResource(context.getResources(), DrawableRes.turnRightLight);
                } else if (displayTheme == RoutingInstructions.DisplayTheme.DARK) {
                    return BitmapFactory.decodeResource(context.getResources(), DrawableRes.turnRightDark);
                }
            }
            break;
            case GO_STRAIGHT: {
                if (displayTheme == RoutingInstructions.DisplayTheme.LIGHT) {
                    return BitmapFactory.decodeResource(context.getResources(), DrawableRes.straightLight);
                } else if (displayTheme == RoutingInstructions.DisplayTheme.DARK) {
                    return BitmapFactory.decodeResource(context.getResources(), DrawableRes.straightDark);
                }
            }
            break;
            case NONE:
            default: {
                if (displayTheme == RoutingInstructions.DisplayTheme.LIGHT) {
                    return BitmapFactory.decodeResource(context.getResources(), DrawableRes.followLight);
                } else if (displayTheme == RoutingInstructions.DisplayTheme.DARK) {
                    return BitmapFactory.decodeResource(context.getResources(), DrawableRes.followDark);
                }
            }
            break;
        }
        return null;
    }

    /**
     * Flattens the per-floor point lists into one route-ordered list, or returns null when the
     * path has no floors. The floor lists are copied first, so the removals below leave
     * path.pointsOfFloors untouched. When titleText is given, a synthetic start point carrying
     * that text is prepended. The result can be empty rather than null, for example when there is
     * no title and the source floor has no points.
     */
    private List<NavigationPoint> buildRoutePoints(NavigationPath path, String titleText) {
        if (path.pointsOfFloors == null || path.pointsOfFloors.size() == 0) {
            return null;
        }
        List<NavigationPoint> points = new ArrayList<>();
        SparseArray<List<NavigationPoint>> copy = new SparseArray<>();

        int level;
        for (int i = 0; i < path.pointsOfFloors.size(); i++) {
            level = path.pointsOfFloors.keyAt(i);
            copy.put(level, new ArrayList<NavigationPoint>());
            copy.get(level).addAll(path.pointsOfFloors.get(level));
        }

        if (titleText != null) {
            //add a first instruction
            NavigationPoint startPoint = new NavigationPoint(path.source.id,
                    path.source.location, path.source.level,
                    new RoutingInstructions(0L, path.source.level, path.source.level,
                            0.0, 0.0, titleText, 0),
                    titleText, path.source.name2, path.source.skipConnectToNext, path.source.nextLevel,
                    path.source.distanceCovered, path.source.isShowInList, path.destination.buildingId);
            // The first InstructionsType and InstructionCode constants are forced onto the
            // synthetic start point, replacing whatever the RoutingInstructions constructor set.
            if (startPoint.instructions != null) {
                startPoint.instructions.instructionsType = RoutingInstructions.InstructionsType.values()[0];
                startPoint.instructions.instructionCode = RoutingInstructions.InstructionCode.values()[0];
                points.add(startPoint);
            }
        }

        // walk the floors in route order, following level changes
        level = path.source.level;
        // Starting on the source floor, points are taken from the front of the floor list until
        // one has skipConnectToNext; that point is appended too, and the walk jumps to its
        // nextLevel. Example: floor 0 holds [a, b(skip to 2)] and floor 2 holds [c, d], which
        // gives a, b, c, d. Floors never reached through nextLevel are left out. The walk stops
        // when the current floor is missing or already emptied.
        while (copy.get(level) != null && copy.get(level).size() > 0) {
            NavigationPoint p = copy.get(level).get(0);
            // If the floor empties inside this loop, p is the last point removed and is not a
            // connector, so the level stays the same and the outer loop then ends on the empty
            // floor.
            while (!p.skipConnectToNext && copy.get(level).size() > 0) {
                copy.get(level).remove(p);
                points.add(p);
                if (copy.get(level).size() == 0)
                    break;
                p = copy.get(level).get(0);
            }

            // The connector is only removed and added when the list still holds it; when the inner
            // loop emptied the floor, p was already added.
            if (copy.get(level) == null || !(copy.get(level).size() > 0)) {
            } else {
                copy.get(level).remove(p);
                points.add(p);
            }

            if (p.skipConnectToNext) {
                level = p.nextLevel;
            }
        }

        // Replaces the last point with a copy whose display name is the title view's current text,
        // so setTitle or showDestination must run before this for the destination name to show.
        if (points.size() > 0) {
            NavigationPoint lastPoint = points.get(points.size() - 1);
            NavigationPoint finalPoint = new NavigationPoint(lastPoint.id,
                    lastPoint.location, lastPoint.level, lastPoint.instructions,
                    (String) this.titleText.getText(), lastPoint.name2,
                    lastPoint.skipConnectToNext, lastPoint.nextLevel, lastPoint.distanceCovered,
                    lastPoint.isShowInList, path.destination.buildingId);

            points.add(finalPoint);
            points.remove(lastPoint);

        }

        return points;

    }

    /**
     * Keeps the original order; the points keep their full-list index, which was assigned earlier
     * in showPoints.
     */
    private List<NavigationPoint> filterVisiblePoints(List<NavigationPoint> allPoints) {
        List<NavigationPoint> filteredPoints = new ArrayList<>();
        for (NavigationPoint point : allPoints) {
            if (point.isShowInList) {
                filteredPoints.add(point);
            }
        }

        return filteredPoints;

    }

    /**
     * Looks up the top bar and list views; called from showPoints, so these fields stay null until
     * a route is shown, and the null checks in the show/hide helpers cover that.
     */
    private void findTopNavigationViews() {
        navigationBar = ((MapActivity) context).findViewById(IdRes.idNavigationBar);
        instructionText = ((MapActivity) context).findViewById(IdRes.idInstructionText);
        stepDistanceText = ((MapActivity) context).findViewById(IdRes.idStepDistance);
        turnIcon = ((MapActivity) context).findViewById(IdRes.idTurnIcon);
        detailPanel = ((MapActivity) context).findViewById(IdRes.idDetailPanel);
        pointList = ((MapActivity) context).findViewById(IdRes.idPointList);
        streetPanel = ((MapActivity) context).findViewById(IdRes.idStreetPanel);
        streetText = ((MapActivity) context).findViewById(IdRes.idStreetText);
    }

    /**
     * Looks up the menu and title views and sets the sound icon to match the player's current
     * enabled state, so the icon is correct before any click.
     */
    private void findAllViews() {
        instructionPanel = ((MapActivity) context).findViewById(IdRes.idInstructionPanel);
        expandButton = ((MapActivity) context).findViewById(IdRes.idExpandButton);
        titleText = ((MapActivity) context).findViewById(IdRes.idTitleText);
        distanceText = ((MapActivity) context).findViewById(IdRes.idDistanceText);
        cancelButton = ((MapActivity) context).findViewById(IdRes.idCancelButton);
        bottomMenu = ((MapActivity) context).findViewById(IdRes.idBottomMenu);
        reloadButton = ((MapActivity) context).findViewById(IdRes.idReloadButton);
        navTypeButton = ((MapActivity) context).findViewById(IdRes.idNavTypeButton);
        soundButton = ((MapActivity) context).findViewById(IdRes.idSoundButton);
        if (NavigationSoundPlayer.getInstance(context).isEnabled()) {
            if (soundButton != null) soundButton.setImageResource(DrawableRes.soundOnRes);
        } else {
            if (soundButton != null) soundButton.setImageResource(DrawableRes.soundOffRes);
        }
    }

    /**
     * Whatever listener is passed here receives onRecalculateRequested when the arrival panel is
     * tapped.
     */
    private static void callCallback(NavigationView.ControlsListener callback, View view) {
        if (callback != null)
            callback.onRecalculateRequested();
    }

    /**
     * Writes each point's position in the full list into its index field, overwriting any earlier
     * value.
     */
    private void addIndexToInstructions(List<NavigationPoint> flatPoints) {
        for (int i = 0; i < flatPoints.size(); i++) {
            flatPoints.get(i).index = i;
        }
    }

    public void showNavigationBar() {
        if (navigationBar != null && navigationBar.getVisibility() != View.VISIBLE) {
            navigationBar.setVisibility(View.VISIBLE);
        }
    }

    public void showPointList() {
        if (pointList != null && pointList.getVisibility() != View.VISIBLE) {
            pointList.setVisibility(View.VISIBLE);
        }
    }

    public void setTitle(String title) {
        titleText.setText(title);
    }

    /**
     * Shows the remaining distance as totalDistance minus the given value, truncated toward zero;
     * with a total of 120.7 and 20.2 passed, "100" is shown. showRoute passes 0 so the full length
     * appears first.
     */
    public void setDistanceLeft(double distance) {
        int distanceLeft = Double.valueOf(totalDistance - distance).intValue();
        distanceText.setText(String.valueOf(distanceLeft));

    }

    /**
     * Any value whose int cast is 0 (between -1 and 1) clears the text. Otherwise the whole part
     * is formatted into the template, each space in the template becomes a line break, and the
     * number is drawn at twice the size; 37.9 shows as "37".
     */
    public void setStepDistance(double distance) {
        if ((int) (distance) == 0) {
            stepDistanceText.setText("");
        } else {
            String distanceText = Long.valueOf((long) distance).toString();
            String template = "בעוד %sמ".replace(" ", "\n");
            String value = String.format(template, distanceText);
            // The number always appears in the formatted text, since %s is replaced by it, so the
            // plain-text branch is only a fallback.
            if (value.contains(distanceText)) {
                SpannableString text = new SpannableString(value);
                text.setSpan(new RelativeSizeSpan(2f), value.indexOf(distanceText), value.indexOf(distanceText) + distanceText.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                stepDistanceText.setText(text);
            } else {
                stepDistanceText.setText(value);
            }
        }
    }

    /**
     * An empty or null name hides the street panel. A real name is shown only while the arrival
     * detail panel is not visible, so the arrival screen is not covered by street text.
     */
    public void setStreetName(String streetName) {
        if (streetName == null || streetName.isEmpty()) {
            if (streetPanel != null && streetText != null) {
                if (streetPanel.getVisibility() == View.VISIBLE) {
                    streetPanel.setVisibility(View.GONE);
                }
            }
        } else {
            if (streetPanel != null && streetText != null && detailPanel != null) {
                if (detailPanel.getVisibility() != View.VISIBLE) {
                    streetPanel.setVisibility(View.VISIBLE);
                    streetText.setText(String.format("%s %s", context.getString(StringIds.streetNamePrefix), streetName));
                }
            }
        }
    }

    /**
     * A null instruction is replaced by the default instruction string; the bitmap is applied as
     * given, even when it is null.
     */
    public void setInstruction(String instruction, Bitmap bitmap) {
        if (instructionText != null) {
            instructionText.setText(instruction == null ? context.getResources().getString(StringIds.defaultInstruction) : instruction);
        }
        if (turnIcon != null) {
            turnIcon.setImageBitmap(bitmap);
        }
    }

    /**
     * Hides only the street panel; showArrivalPanel also calls it for that effect.
     */
    @Override
    public void onPause() {
        if (streetPanel != null) {
            streetPanel.setVisibility(View.GONE);
        }
    }

    @Override
    public void showDestination(PointOfInterest buildingInformation) {
        setTitle(buildingInformation.getName());
        cancelInstructionPanel();
    }

    @Override
    public void setDestinationImage(Bitmap bitmap) {
        arrowBitmap = bitmap;
    }

    @Override
    public void hideArrivalPanel() {
        if (detailPanel != null) {
            detailPanel.setVisibility(View.GONE);
        }
    }

    /**
     * Looks up the tapped position in the full route list and hands that point to the listener.
     */
    @Override
    public void onItemClick(int position) {
        AppConfig.analytics.logEvent("NavigationInstructions");
        callback.onInstructionSelected(points.get(position));
    }

    @Override
    public void hideListToggle() {
        if (navigationBar != null && navigationBar.getVisibility() == View.VISIBLE) {
            navigationBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void showInstructionPanel() {
        if (instructionPanel != null && instructionPanel.getVisibility() != View.VISIBLE) {
            instructionPanel.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showInstructions(int routeIndex, RoutingInstructions instructions, String streetName, int angle, TravelMode travelMode, double distanceToNextStep, double currentStepDistance) {

        if (instructions != null && instructions.instructionCode != null) {
            RoutingInstructions.InstructionCode instructionCode = instructions.instructionCode;
            double shownStepDistance = currentStepDistance;
            // far from the next step: show a generic instruction instead
            if ((instructionCode == RoutingInstructions.InstructionCode.TURN_RIGHT || instructionCode == RoutingInstructions.InstructionCode.TURN_LEFT)
                    && distanceToNextStep > AppConfig.getConfig().getTurnThreshold()
                    || distanceToNextStep > AppConfig.getConfig().getStepThreshold() * 2) {
                instructions = new RoutingInstructions(instructions.id,
                        instructions.startFloor,
                        instructions.endFloor,
                        instructions.turnAngle,
                        instructions.distance,
                        context.getResources().getString(StringIds.defaultInstruction),
                        RoutingInstructions.InstructionCode.NONE.ordinal(), true);
                shownStepDistance = 0;
            }

            setInstruction(instructions.instructionsText, getTurnBitmap(instructions.instructionCode,
                    RoutingInstructions.DisplayTheme.LIGHT, context));
            // A generic NONE instruction also hides the street name.
            setStreetName(instructions.instructionCode == RoutingInstructions.InstructionCode.NONE ? null : streetName);
            setDistanceLeft(instructions.distance);
            setStepDistance(shownStepDistance);


            // Sound plays in two cases. The first is a non-turn code with the raw
            // currentStepDistance under 10 and the next step within the step threshold. The second
            // is walking mode, under 1 unit from the next step, past route index 7, with
            // currentStepDistance under 7. Either case also needs a sound and isPlaySound() to be
            // true. The check uses currentStepDistance, not the zeroed value shown on screen.
            if (instructions.soundInstr != null && instructions.isPlaySound()) {
                if (instructions.instructionCode != null &&
                        instructions.instructionCode != RoutingInstructions.InstructionCode.TURN_LEFT &&
                        instructions.instructionCode != RoutingInstructions.InstructionCode.TURN_RIGHT &&
                        currentStepDistance < 10 && distanceToNextStep < AppConfig.getConfig().getStepThreshold() ||
                        travelMode == TravelMode.WALKING && distanceToNextStep < 1 && routeIndex > 7 && currentStepDistance < 7) {

                    NavigationSoundPlayer.getInstance(context).playRouteSound(instructions.soundInstr);
                }
            }
        }
    }

    @Override
    public void hideInstructionPanel() {
        if (instructionPanel != null && instructionPanel.getVisibility() != View.GONE) {
            instructionPanel.setVisibility(View.GONE);
        }
    }

    @Override
    public void hideRouteList() {
        if (pointList != null && pointList.getVisibility() == View.VISIBLE) {
            pointList.setVisibility(View.GONE);
        }
    }

    /**
     * Runs only when the detail panel is not yet visible, so repeated calls neither re-hide the
     * list nor replace the click handler.
     */
    @Override
    public void showArrivalPanel(NavigationView.ControlsListener closeCallback) {
        if (detailPanel != null && detailPanel.getVisibility() != View.VISIBLE) {
            hideRouteList();
            onPause();
            detailPanel.setVisibility(View.VISIBLE);
            detailPanel.setOnClickListener(view -> callCallback(closeCallback, view));
        }
    }

    /**
     * Must run before showRoute: buildRoutePoints and setupRecycler read titleText, and onClick
     * uses bottomMenu, both found here.
     */
    @Override
    public void initialize() {
        findAllViews();
        menuButtonsOnClickListener();
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void showRoute(NavigationPath navigationPath, String titleText) {
        this.totalDistance = navigationPath.totalDistance;
        this.destinationName = navigationPath.destination.name;
        List<NavigationPoint> points = buildRoutePoints(navigationPath, titleText);
        if (points != null) {
            showPoints(points);
            setDistanceLeft(0);
        } else {
            Toast.makeText(context, "Cannot get the Route Instructions", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == IdRes.idCancelButton) {
            AppConfig.analytics.logEvent("BottomMenuCancel");
            ((MapActivity) context).onBackPressed();
        } else if (v.getId() == IdRes.idExpandButton) {
            AppConfig.analytics.logEvent("BottomMenuExpand");
            // Expand toggles the bottom menu between VISIBLE and GONE, while reload always closes
            // it after asking for a recalculation.
            bottomMenu.setVisibility(bottomMenu.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        } else if (v.getId() == IdRes.idReloadButton) {
            AppConfig.analytics.logEvent("TopMenuReload");
            if (callback != null)
                callback.onRecalculateRequested();
            bottomMenu.setVisibility(View.GONE);
        } else if (v.getId() == IdRes.idNavTypeButton) {
            AppConfig.analytics.logEvent("TopMenuNavigationType");
            if (callback != null)
                callback.onRecenterRequested();
        } else if (v.getId() == IdRes.idSoundButton) {
            AppConfig.analytics.logEvent("TopMenuSound");
            // The icon shows the new state, but the player itself is not toggled here; the
            // listener's sound callbacks must change it, or the next click will read the old
            // state.
            if (NavigationSoundPlayer.getInstance(context).isEnabled()) {
                //switch off sound
                if (soundButton != null) soundButton.setImageResource(DrawableRes.soundOffRes);
                //fire callback
                if (callback != null)
                    callback.onSoundOffRequested();
            } else {
                if (soundButton != null) soundButton.setImageResource(DrawableRes.soundOnRes);
                //fire callback
                if (callback != null)
                    callback.onSoundOnRequested();
            }
        }
        // A separate if rather than an else-if; the bar's id matches none of the ids above, so
        // only this branch runs for it. Each tap toggles the route list.
        if (v.getId() == IdRes.idNavigationBar) {
            AppConfig.analytics.logEvent("NavigationBarReload");
            if (pointList != null && pointList.getVisibility() != View.VISIBLE) {
                showPointList();
            } else {
                hideRouteList();
            }
        }
    }

    /**
     * Binds the top bar and shows it even for an empty list. The first point's instruction is
     * shown right away. With a single point it stops before indexing, and the list is never set
     * up.
     */
    public void showPoints(List<NavigationPoint> points) {
        this.points = points;
        findTopNavigationViews();
        navigationBarOnClickListener();
        showNavigationBar();

        if (this.points == null || this.points.size() == 0) {
            return;
        }
        if (this.points.get(0) != null && this.points.get(0).instructions != null) {
            setInstruction(this.points.get(0).instructions.instructionsText, getTurnBitmap(this.points.get(0).instructions.instructionCode,
                    RoutingInstructions.DisplayTheme.LIGHT, context));
        }
        if (this.points.size() == 1) {
            return;
        }

        addIndexToInstructions(points);
        this.visiblePoints = filterVisiblePoints(this.points);

        setupRecycler();
    }

    /**
     * Uses a fixed-size vertical list over visiblePoints, with this view as the click listener and
     * the title text passed to the adapter. Above 4 visible points, the height is capped at 277 dp
     * so the list scrolls; with 4 or fewer, the layout's own height is kept.
     */
    public void setupRecycler() {
        pointList.setHasFixedSize(true);

        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        pointList.setLayoutManager(layoutManager);

        RouteStepsAdapter adapter = new RouteStepsAdapter(context, visiblePoints, this, 0, (String) titleText.getText());
        pointList.setAdapter(adapter);

        if (visiblePoints.size() > 4) {
            ViewGroup.LayoutParams oldParams = pointList.getLayoutParams();
            oldParams.height = dpToPx(277);
            pointList.setLayoutParams(oldParams);
        }
    }

}
