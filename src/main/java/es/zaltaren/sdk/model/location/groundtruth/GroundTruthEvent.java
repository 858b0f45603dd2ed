package es.zaltaren.sdk.model.location.groundtruth;

/**
 * The user's true position at a moment, marked by hand to check or train positioning.
 */
public class GroundTruthEvent {
}
