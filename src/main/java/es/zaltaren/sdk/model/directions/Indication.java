package es.zaltaren.sdk.model.directions;

/**
 * A turn-by-turn instruction: what to do at the start of a step (its origin), how far it goes
 * (up to its destination step) and, for floor changes, how many levels and to which one.
 */
public class Indication {

    /**
     * What the user has to do.
     */
    public enum Action {
        GO_AHEAD, TURN_LEFT, TURN_RIGHT, SHARP_LEFT, SHARP_RIGHT, U_TURN, CHANGE_FLOOR, CALCULATING, INVALID, END
    }

    /** Turns under this angle (radians) count as going ahead. */
    public static final double STRAIGHT_ANGLE = Math.toRadians(30);
    /** Turns over this angle (radians) are sharp. */
    public static final double SHARP_ANGLE = Math.toRadians(120);
    /** Turns over this angle (radians) are U-turns. */
    public static final double U_TURN_ANGLE = Math.toRadians(165);

    public static final Indication CALCULATING = new Indication(Action.CALCULATING);
    public static final Indication EMPTY = new Indication(Action.INVALID);
    public static final Indication END = new Indication(Action.END);

    private final Action indicationType;
    /** Signed turn in radians, positive to the left. */
    private final double orientation;
    private double distance;
    private int distanceToNextLevel;
    private final Integer nextLevel;
    private int stepIdxOrigin;
    private int stepIdxDestination;

    private Indication(Action action) {
        indicationType = action;
        orientation = 0;
        nextLevel = null;
        stepIdxOrigin = -1;
        stepIdxDestination = -1;
    }

    /**
     * @param stepIdx             step where the instruction applies
     * @param orientation         signed turn from the previous step, in radians, positive to the left
     * @param distance            metres the instruction covers
     * @param distanceToNextLevel levels to go up (positive) or down; 0 when the floor stays
     * @param nextLevel           level reached by a floor change
     */
    public Indication(int stepIdx, double orientation, double distance, int distanceToNextLevel, int nextLevel) {
        this.stepIdxOrigin = stepIdx;
        this.stepIdxDestination = stepIdx;
        this.orientation = orientation;
        this.distance = distance;
        this.distanceToNextLevel = distanceToNextLevel;
        this.nextLevel = nextLevel;
        this.indicationType = distanceToNextLevel != 0 ? Action.CHANGE_FLOOR : actionOf(orientation);
    }

    private Indication(Indication first, Indication last, double distance) {
        indicationType = first.indicationType;
        orientation = first.orientation;
        nextLevel = first.nextLevel;
        distanceToNextLevel = first.distanceToNextLevel;
        stepIdxOrigin = first.stepIdxOrigin;
        stepIdxDestination = last.stepIdxDestination;
        this.distance = distance;
    }

    private static Action actionOf(double orientation) {
        double turn = Math.abs(orientation);
        if (turn < STRAIGHT_ANGLE) {
            return Action.GO_AHEAD;
        } else if (turn > U_TURN_ANGLE) {
            return Action.U_TURN;
        } else if (turn > SHARP_ANGLE) {
            return orientation > 0 ? Action.SHARP_LEFT : Action.SHARP_RIGHT;
        }
        return orientation > 0 ? Action.TURN_LEFT : Action.TURN_RIGHT;
    }

    public final Action getIndicationType() {
        return indicationType;
    }

    public final double getDistance() {
        return distance;
    }

    public final void setDistance(double distance) {
        this.distance = distance;
    }

    public final int getDistanceToNextLevel() {
        return distanceToNextLevel;
    }

    public final void setDistanceToNextLevel(int distanceToNextLevel) {
        this.distanceToNextLevel = distanceToNextLevel;
    }

    public final Integer getNextLevel() {
        return nextLevel;
    }

    public final int getStepIdxOrigin() {
        return stepIdxOrigin;
    }

    public final void setStepIdxOrigin(int stepIdxOrigin) {
        this.stepIdxOrigin = stepIdxOrigin;
    }

    public final int getStepIdxDestination() {
        return stepIdxDestination;
    }

    /**
     * A following step that goes straight ahead on the same floor continues this instruction.
     */
    public final boolean isChunckableWith(Indication next) {
        return next.indicationType == Action.GO_AHEAD && indicationType != Action.CHANGE_FLOOR
                && next.stepIdxOrigin == stepIdxDestination + 1;
    }

    /**
     * This instruction extended over the next one: same action, summed distance.
     */
    public final Indication chunk(Indication next) {
        return new Indication(this, next, distance + next.distance);
    }

    /**
     * Whether it is a real instruction on real steps.
     */
    public final boolean isValid() {
        return indicationType != Action.INVALID && stepIdxOrigin >= 0 && stepIdxDestination >= stepIdxOrigin
                && distance >= 0;
    }

    @Override
    public String toString() {
        return "Indication{type=" + indicationType + ", orientation=" + orientation + ", distance=" + distance
                + ", distanceToNextLevel=" + distanceToNextLevel + ", nextLevel=" + nextLevel
                + ", stepIdxOrigin=" + stepIdxOrigin + ", stepIdxDestination=" + stepIdxDestination + '}';
    }
}
