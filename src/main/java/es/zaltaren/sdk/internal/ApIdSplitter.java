package es.zaltaren.sdk.internal;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits the comma-separated access point ids of a model entry.
 */
public final class ApIdSplitter {
    public static final ApIdSplitter INSTANCE = new ApIdSplitter();

    /**
     * The ids in order, trimmed, without blank entries: "1, 2,,3" gives [1, 2, 3]; null gives an
     * empty list. The ids are not checked.
     */
    public List<String> split(String aps) {
        ArrayList<String> ids = new ArrayList<>();
        if (aps == null) {
            return ids;
        }
        for (String id : aps.split(",")) {
            if (!id.trim().isEmpty()) {
                ids.add(id.trim());
            }
        }
        return ids;
    }
}
