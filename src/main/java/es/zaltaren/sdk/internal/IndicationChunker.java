/*
 * Merges consecutive route indications where possible, so fewer and longer steps are shown.
 */
package es.zaltaren.sdk.internal;

import es.zaltaren.sdk.model.directions.Indication;

import java.util.ArrayList;
import java.util.List;

public class IndicationChunker implements IndicationTransformer {

    @Override
    public List<Indication> transform(List<Indication> sourceIndications) {
        // A list of zero or one items is returned as the same instance, not a copy.
        if(sourceIndications.size() <= 1) return sourceIndications;

        List<Indication> transformedIndications = new ArrayList<>();
        transformedIndications.add(sourceIndications.get(0));
        for (int i = 1; i < sourceIndications.size(); i++) {
            // The comparison is against the last output item, not the previous input item, so
            // merges chain. For example, if A, B and C are all chunkable, A+B forms first and then
            // (A+B)+C.
            Indication indication = transformedIndications.get(transformedIndications.size()-1);
            Indication nextIndication = sourceIndications.get(i);
            if(indication.isChunckableWith(nextIndication)) {
                Indication chunked = indication.chunk(nextIndication);
                // If the merged indication is invalid, both the kept item and the next one stay as
                // separate entries.
                if (chunked.isValid()) {
                    transformedIndications.remove(transformedIndications.size()-1);
                    transformedIndications.add(chunked);
                }else{
                    transformedIndications.add(nextIndication);
                }
            } else {
                transformedIndications.add(nextIndication);
            }
        }
        return transformedIndications;
    }
}
