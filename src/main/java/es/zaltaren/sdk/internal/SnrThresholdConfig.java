/*
 * Holds the SNR threshold and weights. fromOptions returns the fixed default with threshold 28
 * unless the options ask to override the server value; in that case the options' average SNR
 * threshold is used. Both paths share DEFAULT_WEIGHTS, and the distance argument is never stored.
 */
package es.zaltaren.sdk.internal;

import es.zaltaren.sdk.location.OutdoorLocationOptions;

public class SnrThresholdConfig {

    public static final float[][] DEFAULT_WEIGHTS = { {0.8f, 0.2f}, {0.2f, 0.8f} };
    public static final SnrThresholdConfig DEFAULT_CONFIG = new SnrThresholdConfig(
            28,
            DEFAULT_WEIGHTS,
            200.0f
    );

    public final float snrThreshold;
    public float[][] weights;

    public SnrThresholdConfig(float snrThreshold, float[][] weights, float distance){
        this.snrThreshold = snrThreshold;
        this.weights = weights;
    }

    public static SnrThresholdConfig fromOptions(OutdoorLocationOptions outdoorLocationOptions){
        if (!outdoorLocationOptions.overrideSnrServervalue()) {
            return DEFAULT_CONFIG;
        } else {
            return new SnrThresholdConfig(
                    outdoorLocationOptions.getAverageSnrThreshold(),
                    DEFAULT_WEIGHTS,
                    -1.0f
            );
        }
    }
}
