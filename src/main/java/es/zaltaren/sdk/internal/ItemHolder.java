/*
 * Mutable holder for a list of WifiSsid items, initially empty.
 */
package es.zaltaren.sdk.internal;

import java.util.ArrayList;
import java.util.List;

public class ItemHolder {
    public List<WifiSsid> items = new ArrayList<>();
}
