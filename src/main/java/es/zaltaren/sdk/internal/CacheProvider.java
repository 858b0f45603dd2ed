package es.zaltaren.sdk.internal;

import es.zaltaren.sdk.communication.CommunicationConfig;
import es.zaltaren.sdk.configuration.network.NetworkOptions;

/**
 * The network options of one call, taken from its CommunicationConfig, turned into the settings
 * the repository requests run with; unset options keep the defaults.
 */
public class CacheProvider {

    public NetworkOptions options;

    public CacheProvider() {
    }

    public CacheProvider(CommunicationConfig configuration) {
        this.options = configuration == null ? null : configuration.getNetworkOptions();
    }

    public NetworkOptionsData buildSettings() {
        return new NetworkOptionsData(new NetworkOptionsData.Builder()).applyOptions(options);
    }
}
