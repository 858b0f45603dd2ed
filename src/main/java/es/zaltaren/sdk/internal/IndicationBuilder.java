package es.zaltaren.sdk.internal;

import es.zaltaren.sdk.model.directions.Indication;
import es.zaltaren.sdk.model.directions.RouteStep;
import es.zaltaren.sdk.model.location.Angle;
import es.zaltaren.sdk.model.location.CartesianCoordinate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Encapsulates logic to create a list of indications from a route steps list.
 *
 */
public class IndicationBuilder {

    /**
     * An indication factory to create indications.
     */
    public final IndicationFactory indicationFactory;

    /**
     * Indication filters.
     */
    public final IndicationFilterChain postProcessors;

    public IndicationBuilder() {
        this.indicationFactory = new IndicationFactory();
        this.postProcessors = IndicationFilterChain.createDefault();
    }

    /**
     * @param steps        A list of steps.
     * @param floorIndexes the floor indexes for the route: get the floor level from floor identifier.
     * @param orientation  The orientation of the first step of the route. If null, a zero angle
     *                     is used for the first step.
     * @return A list of indications.
     */
    public List<Indication> buildIndications(
        List<RouteStep> steps,
        Map<String, Integer> floorIndexes,
        Angle orientation
    ) {
        // No steps gives an immutable empty list.
        if (steps.isEmpty()) {
            return Collections.emptyList();
        }
        //An indication depends on the current step (current route) and the next step (next route)
        IndicationFactory factory = this.indicationFactory;
        List<Indication> indications = new ArrayList<>();

        // Angle between the orientation and the direction of the first step.
        double firstAngle;
        if (orientation != null) {
            // Signed angle from the heading to the first step, in (-π, π]: the step vector rotated
            // by -heading. Example: heading 0 and a step from (0,0) to (0,1) give atan2(1, 0) =
            // π/2.
            double heading = orientation.radiansMinusPiPi();
            CartesianCoordinate from = steps.get(0).getFrom().getCartesianCoordinate();
            CartesianCoordinate to = steps.get(0).getTo().getCartesianCoordinate();
            double cos = Math.cos(heading);
            double sin = Math.sin(heading);
            double dx = to.getX() - from.getX();
            double dy = to.getY() - from.getY();
            firstAngle = Math.atan2(cos * dy - sin * dx, cos * dx + sin * dy);
        } else {
            firstAngle = 0.0;
        }
        // One indication per step, in step order, before filtering.
        indications.add(factory.createIndication(firstAngle, steps.get(0), floorIndexes));

        // Angle between each step and the previous one; zero after a floor change.
        for (int i = 1; i < steps.size(); i++) {
            RouteStep previous = steps.get(i - 1);
            RouteStep current = steps.get(i);
            double angle;
            // The step right after a floor change gets angle 0, since directions on different
            // floors are not compared.
            if (previous.hasFloorChange()) {
                angle = 0.0;
            } else {
                CartesianCoordinate previousFrom = previous.getFrom().getCartesianCoordinate();
                CartesianCoordinate previousTo = previous.getTo().getCartesianCoordinate();
                CartesianCoordinate currentFrom = current.getFrom().getCartesianCoordinate();
                CartesianCoordinate currentTo = current.getTo().getCartesianCoordinate();
                double x1 = previousTo.getX() - previousFrom.getX();
                double y1 = previousTo.getY() - previousFrom.getY();
                double x2 = currentTo.getX() - currentFrom.getX();
                double y2 = currentTo.getY() - currentFrom.getY();
                // Signed turn from the previous direction to the current one: (1,0) then (0,1)
                // gives π/2, and (1,0) then (0,-1) gives -π/2.
                angle = Math.atan2(x1 * y2 - y1 * x2, x1 * x2 + y1 * y2);
            }
            indications.add(factory.createIndication(angle, steps.get(i), floorIndexes));
        }

        // Filters run in chain order, each on the previous output, and may change the list.
        for (IndicationTransformer filter : postProcessors.filters) {
            indications = filter.transform(indications);
        }
        return indications;
    }
}
