/*
 * Walks the indications in order and folds each run of consecutive CHANGE_FLOOR indications moving
 * in the same vertical direction into the run's last one, whose distance and distanceToNextLevel
 * become the run's sums and whose origin step index becomes the run's first. Other indications
 * pass through unchanged, and merged indications are modified in place rather than copied.
 */
package es.zaltaren.sdk.internal;

import es.zaltaren.sdk.model.directions.Indication;

import java.util.ArrayList;
import java.util.List;

/**
 * Given a list of indications, this class detects when there are indications that belongs to
 * different floor changes of the same origin floor and merge them.
 */
public class FloorChangeIndicationMerger implements IndicationTransformer {

    @Override
    public List<Indication> transform(List<Indication> input) {

        // Running sums and origin of the floor-change run being merged; reset after each run is
        // written out, with -1 meaning no origin yet.
        int accDistance = 0;
        int accDistanceToNextLevel = 0;

        ArrayList<Indication> result = new ArrayList<>();
        int stepIndexOrigin = -1;

        for(int i = 0; i < input.size(); i++) {
            /**
             * Sum 'distance' and 'distanceToNextLevel' from this node to the next node
             */

            Indication indication = input.get(i);

            if(i+1 >= input.size()) {
                // We have just one indication left, if it is a Floor change, merge with the previous indication
                if(indication.getIndicationType() == Indication.Action.CHANGE_FLOOR) {
                    indication.setDistanceToNextLevel(accDistanceToNextLevel + indication.getDistanceToNextLevel());
                    indication.setDistance((int) (accDistance + indication.getDistance()));
                    if(stepIndexOrigin==-1) {
                        stepIndexOrigin = indication.getStepIdxOrigin();
                    }
                    indication.setStepIdxOrigin(stepIndexOrigin);
                }
                result.add(indication);
            }else {
                Indication nextIndication = input.get(i+1);

                // Directions differ only when the signs are strictly opposite; a zero
                // distanceToNextLevel matches either direction.
                boolean sameDirection = !((indication.getDistanceToNextLevel() > 0 && nextIndication.getDistanceToNextLevel() < 0)
                        || (indication.getDistanceToNextLevel() < 0 && nextIndication.getDistanceToNextLevel() > 0));

                boolean sameFloorChangeBlock = indication.getIndicationType() == Indication.Action.CHANGE_FLOOR
                                    && nextIndication.getIndicationType()==Indication.Action.CHANGE_FLOOR
                                    && sameDirection;

                // Example: CHANGE_FLOOR(distance 5, level 1), CHANGE_FLOOR(distance 4, level 1),
                // then a turn: the first is only added to the sums (5, 1); the second, followed by
                // a non-floor-change, is emitted with distance 9, level 2 and the first one's
                // origin index.
                if(sameFloorChangeBlock){
                    accDistance += indication.getDistance();
                    accDistanceToNextLevel += indication.getDistanceToNextLevel();
                    if(stepIndexOrigin==-1) {
                        stepIndexOrigin = indication.getStepIdxOrigin();
                    }
                }else {
                    if(indication.getIndicationType() == Indication.Action.CHANGE_FLOOR) {
                        indication.setDistanceToNextLevel(accDistanceToNextLevel + indication.getDistanceToNextLevel());
                        indication.setDistance((int) (accDistance + indication.getDistance()));
                        if(stepIndexOrigin==-1) {
                            stepIndexOrigin = indication.getStepIdxOrigin();
                        }
                        indication.setStepIdxOrigin(stepIndexOrigin);
                        // Resetting here keeps the next run from inheriting this run's sums or
                        // origin.
                        stepIndexOrigin = -1;
                        accDistanceToNextLevel = 0;
                        accDistance = 0;
                    }
                   result.add(indication);
                }
            }

        }

        return result;

    }

}
