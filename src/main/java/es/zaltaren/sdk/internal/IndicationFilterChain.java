/*
 * Composite transformer that runs a list of indication transformers in order, each receiving the
 * previous one's output. The default chain chunks indications first and then merges floor-change
 * indications. With an empty filter list, the input list is returned as is.
 */
package es.zaltaren.sdk.internal;

import es.zaltaren.sdk.model.directions.Indication;

import java.util.Arrays;
import java.util.List;

public class IndicationFilterChain implements IndicationTransformer {
    public final List<IndicationTransformer> filters;

    public IndicationFilterChain(List<IndicationTransformer> filters) {
        this.filters = filters;
    }

    public static IndicationFilterChain createDefault() {
        return new IndicationFilterChain(Arrays.asList(
                new IndicationChunker(),
                new FloorChangeIndicationMerger()
        ));
    }

    @Override
    public List<Indication> transform(List<Indication> indicationList) {
        List<Indication> result = indicationList;
        for (IndicationTransformer transformer : filters) {
            result = transformer.transform(result);
        }
        return result;
    }
}
