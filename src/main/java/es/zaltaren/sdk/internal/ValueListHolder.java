/*
 * Mutable pair of a remote configuration key and its list of values, with a getter for the list.
 */
package es.zaltaren.sdk.internal;

import java.util.List;

public final class ValueListHolder {
    public RemoteConfigurationKey configuration;
    public List<RemoteConfigurationValue> values;

    public final List<RemoteConfigurationValue> getValues() {
        return this.values;
  }

}
