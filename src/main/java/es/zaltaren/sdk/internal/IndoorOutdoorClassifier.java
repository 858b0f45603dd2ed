/*
 * Decides indoor versus outdoor with a two-state Markov filter whose probabilities persist across
 * calls. Each classify call turns the latest sample set into one observation, predicts through the
 * fixed transition matrix, weights by the emission likelihoods and renormalizes. It then
 * broadcasts the label with the point count and average.
 */
package es.zaltaren.sdk.internal;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class IndoorOutdoorClassifier implements Environment2 {


    /**
     * Shared by all instances: each step keeps the state with 0.99 and switches with 0.01.
     */
    public static float[][] transitionMatrix;
    /**
     * Index 0 is indoor and index 1 outdoor, as the final check reads them; both start at 0.5.
     */
    public float[] stateProbabilities;
    /**
     * Rows are states and columns observations; each state emits its matching observation with
     * 0.8.
     */
    public float[][] emissionMatrix;
    public float averageSignal;
    public int pointCount;
    public SnrThresholdConfig thresholds;

    static {
        transitionMatrix = new float[][]{{0.99F, 0.01F}, {0.01F, 0.99F}};
    }

    public IndoorOutdoorClassifier() {
        this.stateProbabilities = new float[]{0.5F, 0.5F};
        this.pointCount = 0;
        this.averageSignal = 0.0F;
        this.thresholds = SnrThresholdConfig.DEFAULT_CONFIG;
        this.emissionMatrix = new float[][]{{0.8F, 0.2F}, {0.2F, 0.8F}};
    }

    public Environment2.EnvironmentType classify(List<TimestampedList> samples) {
        int observation = 0;
        float averageHeading = 0.0F;
        ArrayList referenceSamples;
        ArrayList samplesList;
        float[] statePrediction2;
        float[] scaledEmission;
        float[] normalizedTransition;
        float[] emissionPrediction2;

        int stateIndex;

        if (!samples.isEmpty()) {
            // Only the most recent sample set is evaluated
            samplesList = new ArrayList();
            samplesList.addAll(samples.get(samples.size() - 1).items);

            referenceSamples = new ArrayList();
            Iterator sampleIterator = samplesList.iterator();

            while (sampleIterator.hasNext()) {
                SensorSample2 feature = (SensorSample2) sampleIterator.next();
                // Samples whose heading is exactly zero are left out of both the count and the
                // average.
                if (feature.heading != 0.0) {
                    referenceSamples.add(feature);
                }
            }

            // Five or more nonzero samples are needed; otherwise the observation stays 0 and the
            // reported average and count reset to zero.
            if (referenceSamples.size() > 4) {
                if (!referenceSamples.isEmpty()) {
                    sampleIterator = referenceSamples.iterator();

                    while (sampleIterator.hasNext()) {
                        SensorSample2 sample = (SensorSample2) sampleIterator.next();
                        averageHeading += sample.heading;
                    }

                    averageHeading /= (float) referenceSamples.size();
                }

                this.pointCount = referenceSamples.size();
                this.averageSignal = averageHeading;
                // Observation 1, the outdoor evidence, needs an average strictly above the
                // threshold.
                if (averageHeading > this.thresholds.snrThreshold) {
                    observation = 1;
                }
            } else {
                this.averageSignal = 0.0F;
                this.pointCount = 0;
            }
        } else {
            this.averageSignal = 0.0F;
            this.pointCount = 0;
        }

        statePrediction2 = new float[2];
        stateIndex = observation;
        statePrediction2[0] = this.stateProbabilities[0] * transitionMatrix[0][0] + this.stateProbabilities[1] * transitionMatrix[1][0];
        statePrediction2[1] = this.stateProbabilities[0] * transitionMatrix[0][1] + this.stateProbabilities[1] * transitionMatrix[1][1];
        emissionPrediction2 = new float[2];
        emissionPrediction2[0] = this.emissionMatrix[0][stateIndex];
        emissionPrediction2[1] = this.emissionMatrix[1][stateIndex];
        // The 0.05 added to both likelihoods keeps either from being zero; for example,
        // observation 1 gives 0.25 and 0.85, which normalize to 0.227 and 0.773.
        emissionPrediction2[0] += 0.05F;
        emissionPrediction2[1] += 0.05F;
        normalizedTransition = this.normalize(emissionPrediction2);
        // scaledEmission aliases stateProbabilities, so the products overwrite that array and are
        // then normalized in place.
        scaledEmission = this.stateProbabilities;
        this.stateProbabilities[0] = statePrediction2[0] * normalizedTransition[0];
        this.stateProbabilities[1] = statePrediction2[1] * normalizedTransition[1];
        this.stateProbabilities = this.normalize(scaledEmission);
        // Example: from 0.5/0.5 with observation 1, the prediction stays 0.5/0.5 and the posterior
        // becomes 0.227/0.773, so OUTDOOR; exactly 0.5 yields INDOOR.
        if (this.stateProbabilities[1] > 0.5) {
            SdkState.broadcaster.notifyIndoorOutdoorInfo("OUTDOOR", this.pointCount, this.averageSignal);
            return Environment2.EnvironmentType.OUTDOOR;
        }
        SdkState.broadcaster.notifyIndoorOutdoorInfo("INDOOR", this.pointCount, this.averageSignal);
        return Environment2.EnvironmentType.INDOOR;

    }

    /**
     * Divides each entry by the total in place and returns the same array; a zero total gives NaN
     * or infinities.
     */
    public final float[] normalize(float[] scaledEmission) {
        float sum = 0.0F;

        int i;
        for(i = 0; i < scaledEmission.length; ++i) {
            sum += scaledEmission[i];
        }

        for(i = 0; i < scaledEmission.length; ++i) {
            scaledEmission[i] /= sum;
        }

        return scaledEmission;
    }

}
