package es.zaltaren.sdk.model.location.groundtruth;

/**
 * A running positioning that accepts ground-truth marks (the bound positioning service).
 */
public interface GroundTruth {

    /**
     * @return whether positioning is running and took the mark
     */
    boolean send(GroundTruthEvent event);
}
