/*
 * Contract for code that takes a list of indications and returns a transformed list.
 */
package es.zaltaren.sdk.internal;

import es.zaltaren.sdk.model.directions.Indication;

import java.util.List;

public interface IndicationTransformer
{
    List<Indication> transform(List<Indication> input);

}
