package es.zaltaren.sdk.v1.provider.inphone;

import es.zaltaren.sdk.internal.LocalFileProvider;
import es.zaltaren.sdk.internal.MessageSender2;

/**
 * Shared state between {@link InphoneProvider} and {@link NativeCore}.
 */
public class InphoneContext {

    /**
     * Created with the context, so each InphoneContext loads the native server library.
     */
    public NativeCore core = new NativeCore(this);

    // local recorded data
    public LocalFileProvider config;

    // messages sink
    public MessageSender2 sink;
}
