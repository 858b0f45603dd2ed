/*
 * Holds a mutable list of MacLayoutMessage entries that callers fill and deduplicate.
 */
package es.zaltaren.sdk.internal;

import java.util.ArrayList;
import java.util.List;

public class KnownNetworkList {
    public List<MacLayoutMessage> knownNetworks = new ArrayList<>();
}
