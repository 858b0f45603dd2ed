/*
 * Computes an indoor route between two points of one building and delivers it, or an error,
 * through a Handler posted on SdkState.mainHandler. requestDirections checks its arguments and
 * then fetches the building info asynchronously. The fetch callback runs DirectionsCalculator on
 * the building, turns the route steps into indications using a floor-level map, and assembles a
 * Route. Apart from the exceptions for null arguments, each failure becomes an error with a
 * route-domain code and is posted to the same handler.
 */
package es.zaltaren.sdk.internal;

import es.zaltaren.sdk.configuration.network.NetworkOptions;
import es.zaltaren.sdk.configuration.network.NetworkOptionsImpl;
import es.zaltaren.sdk.directions.DirectionsManager;
import es.zaltaren.sdk.directions.DirectionsRequest;
import es.zaltaren.sdk.model.cartography.Floor;
import es.zaltaren.sdk.model.cartography.Point;
import es.zaltaren.sdk.model.directions.Indication;
import es.zaltaren.sdk.model.directions.Route;
import es.zaltaren.sdk.model.directions.RouteSegment;
import es.zaltaren.sdk.model.location.Angle;
import es.zaltaren.sdk.utils.Handler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import androidx.collection.ArrayMap;

/**
 * Basic {@link DirectionsManager}
 */
public class DefaultDirectionsManager implements DirectionsManager {

    public static final int DEFAULT_CODE = 0;
    /**
     * Supplies the building, its floors and the calculator mode for each request.
     */
    public final BuildingFetcher buildingsProvider;

    public DefaultDirectionsManager(BuildingFetcher buildingsProvider) {
        this.buildingsProvider = buildingsProvider;
    }

    /**
     * Returns false only when validation fails, after posting a 3031 error. True means the
     * building fetch was started and the result will arrive later through the callback.
     */
    @Override
    public boolean requestDirections(final DirectionsRequest request, final Handler<Route> callback) throws IllegalArgumentException {
        long tinit = System.currentTimeMillis();
        // A null callback or request throws immediately instead of being reported through the
        // handler.
        if (callback == null) {
            throw new IllegalArgumentException("callback was null");
        }
        if (request == null) {
            throw new IllegalArgumentException("request was null");
        }
        try {
            // Validation failures are reported asynchronously like the other routing errors,
            // carrying the exception message as the error message.
            validateRequest(request);
        } catch (IllegalArgumentException exception) {
            AuthError.Builder errorBuilder = new AuthError.Builder();
            errorBuilder.code = 3031;
            errorBuilder.message = exception.getMessage();
            errorBuilder.domain = es.zaltaren.sdk.error.Error.Domain.ROUTE;
            AuthError error = new AuthError(errorBuilder);
            SdkState.mainHandler.post(new FailureNotifier(this, callback, error));
            return false;
        }

        // A one-element array lets the anonymous handler record the legacy choice, since captured
        // locals must be effectively final.
        final boolean userUsedLegacyRequest[] = new boolean[]{false};
        // Only the origin's building is fetched; validateRequest has already required the
        // destination to be in that building.
        final String buildingKey = request.getFrom().getBuildingIdentifier();

        // Image preloading is turned off for this building fetch.
        NetworkOptions networkOptions = new NetworkOptionsImpl.Builder()
                .setPreloadImages(false)
                .build();
        NetworkOptionsData.Builder fetchOptionsBuilder = new NetworkOptionsData.Builder();
        buildingsProvider.fetchBuildingInfoCallback(buildingKey, new NetworkOptionsData(fetchOptionsBuilder).applyOptions(networkOptions), new Handler<ExtendedBuildingInfo>() {
            @Override
            public void onSuccess(final ExtendedBuildingInfo buildingInfo) {
                final DirectionsRequest ourRequest;
                // Requests that choose the shortest route or carry valid modifiers are calculated
                // as given. Any other request is converted with legacyRequest and flagged.
                if (request.getAccessibilityMode() == DirectionsRequest.AccessibilityMode.CHOOSE_SHORTEST
                        || request.containsValidModifiers()) {
                    ourRequest = request;
                } else {
                    DirectionsRequest legacyRequest = request.legacyRequest();
                    ourRequest = legacyRequest;
                    userUsedLegacyRequest[0] = true;
                }
                DirectionsCalculator calculator = DirectionsCalculator.create(buildingInfo.getBuilding(), buildingInfo.mode);

                HashMap<String, Object> directionsCalculatorResult;
                // Each calculator failure maps to its own error and returns without building a
                // route. No graph between the points gives 3051, unmet restrictions give the
                // no-route error, and any other DirectionsException gives 3041.
                try {
                    directionsCalculatorResult = calculator.calculate(ourRequest);
                } catch (DirectionsCalculator.NoGraphException exception) {
                    AuthError.Builder errorBuilder = new AuthError.Builder();
                    errorBuilder.code = 3051;
                    errorBuilder.message = "There is no graph created in Dashboard between two points ";
                    errorBuilder.domain = es.zaltaren.sdk.error.Error.Domain.ROUTE;
                    AuthError error = new AuthError(errorBuilder);
                    SdkState.mainHandler.post(new FailureNotifier(DefaultDirectionsManager.this, callback, error));
                    return;
                } catch (DirectionsCalculator.RestrictionsUnsatisfiedException exception) {
                    SdkState.mainHandler.post(new FailureNotifier(DefaultDirectionsManager.this, callback, NoRouteErrorFactory.noRouteError()));
                    return;
                } catch (DirectionsCalculator.DirectionsException exception) {
                    AuthError.Builder errorBuilder = new AuthError.Builder();
                    errorBuilder.code = 3041;
                    errorBuilder.message = "There is no graph created in Dashboard";
                    errorBuilder.domain = es.zaltaren.sdk.error.Error.Domain.ROUTE;
                    AuthError error = new AuthError(errorBuilder);
                    SdkState.mainHandler.post(new FailureNotifier(DefaultDirectionsManager.this, callback, error));
                    return;
                }
                List<RouteSegment> navigationCurves = new ArrayList<>();
                // The calculator result is read by the keys "restrictions" and "steps" and cast to
                // raw lists.
                List restrictions = (List) directionsCalculatorResult.get("restrictions");
                List routeSteps = (List) directionsCalculatorResult.get("steps");
                // A legacy request whose route needed any restriction is reported as having no
                // route instead of returning the restricted path.
                if (userUsedLegacyRequest[0] && !restrictions.isEmpty()) {
                    SdkState.mainHandler.post(new FailureNotifier(DefaultDirectionsManager.this, callback, NoRouteErrorFactory.noRouteError()));
                    return;
                }
                long startIndication = System.currentTimeMillis();
                IndicationBuilder indicationBuilder = new IndicationBuilder();
                List<Indication> indications = new ArrayList<>();

                // Without floor data no indications are produced, but the route is still built and
                // delivered.
                if (buildingInfo.getFloors() == null) {
                    indications = Collections.<Indication>emptyList();
                } else {
                    // Here we build a map with key:floor identifier and level as value
                    // this is used on the IndicationBuilder
                    Map<String, Integer> levelByIdentifierBuilder = new ArrayMap<>(buildingInfo.getFloors().size());
                    // Maps each floor identifier to its level; for example, a floor "A" at level 2
                    // gives "A"→2. IndicationBuilder receives this map together with the steps and
                    // the user's starting bearing.
                    for (Floor floor : buildingInfo.getFloors()) {
                        levelByIdentifierBuilder.put(floor.getIdentifier(), floor.getLevel());
                    }
                    Angle userBearing = request.getBearingFrom();
                    indications = indicationBuilder.buildIndications(routeSteps, levelByIdentifierBuilder, userBearing);
                }

                for (Indication indication : indications) {
                }
                long endIndication = System.currentTimeMillis();

                Route.Builder routeBuilder = new Route.Builder();
                // The route keeps the caller's original request even when the legacy variant was
                // the one calculated.
                Route route = routeBuilder
                        .request(request)
                        .steps(routeSteps)
                        .indications(indications)
                        .building(buildingInfo.getBuilding())
                        .buildingFloors(buildingInfo.getFloors())
                        .restrictions(restrictions)
                        .build();

                // The route is posted to the main handler like the failures, so the callback runs
                // on that handler's thread.
                SdkState.mainHandler.post(new RouteDeliveryTask(DefaultDirectionsManager.this, callback, route));
                long totalCalculation = System.currentTimeMillis();
            }

            @Override
            public void onFailure(es.zaltaren.sdk.error.Error error) {
                // A failed building fetch becomes code 3011, with the underlying error attached
                // under "INTERNAL_ERROR" in the extras.
                AuthError.Builder errorBuilder = new AuthError.Builder();
                errorBuilder.code = 3011;
                errorBuilder.message = "Building information couldn't be obtained.";
                errorBuilder.domain = es.zaltaren.sdk.error.Error.Domain.ROUTE;
                errorBuilder.extras.putParcelable("INTERNAL_ERROR", error);
                AuthError error1 = new AuthError(errorBuilder);
                SdkState.mainHandler.post(new FailureNotifier(DefaultDirectionsManager.this, callback, error1));
                return;
            }
        });
        return true;
    }

    /**
     * A null request passes silently here; requestDirections has already rejected null before
     * calling this.
     */
    public void validateRequest(DirectionsRequest request) throws IllegalArgumentException {
        if (request == null) {
            return;
        }
        Point from = request.getFrom();
        Point to = request.getTo();
        // The checks run in order, so the first problem found supplies the message: missing
        // endpoints first, then outdoor points, then different buildings.
        if (from == null) {
            throw new IllegalArgumentException("request.getFrom() was null");
        }
        if (to == null) {
            throw new IllegalArgumentException("request.getTo() was null");
        }
        if (from.isOutdoor()) {
            throw new IllegalArgumentException("request.getFrom() was not indoor");
        }
        if (to.isOutdoor()) {
            throw new IllegalArgumentException("request.getTo() was not indoor");
        }
        // Only one building's data is fetched per request, so both points must share its
        // identifier.
        if (!from.getBuildingIdentifier().equals(to.getBuildingIdentifier())) {
            throw new IllegalArgumentException("request.getFrom() and request.getTo() are in different buildings. Routing between different buildings is not supported yet");
        }
    }
}
