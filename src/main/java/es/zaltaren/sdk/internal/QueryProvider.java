/*
 * Storage contract for remote configuration. It inserts one key or several values and looks up the
 * stored values for a key.
 */
package es.zaltaren.sdk.internal;

public interface QueryProvider {
    void insert(RemoteConfigurationKey entity);

    void insert(RemoteConfigurationValue... entity);

    ValueListHolder query(String key);
}
