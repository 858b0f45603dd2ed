package es.zaltaren.sdk.communication;

import es.zaltaren.sdk.configuration.network.NetworkOptions;
import es.zaltaren.sdk.configuration.network.NetworkOptionsImpl;

/**
 * A {@link CommunicationConfig} holding its network options; the default one leaves every option
 * unset.
 */
public class CommunicationConfigImpl implements CommunicationConfig {

    private final NetworkOptions networkOptions;

    public CommunicationConfigImpl() {
        this(new NetworkOptionsImpl.Builder().build());
    }

    public CommunicationConfigImpl(NetworkOptions networkOptions) {
        this.networkOptions = networkOptions;
    }

    @Override
    public NetworkOptions getNetworkOptions() {
        return networkOptions;
    }
}
