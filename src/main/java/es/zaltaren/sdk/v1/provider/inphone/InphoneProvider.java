/*
 * Holds the single InphoneProvider, together with its shared InphoneContext and the control flags
 * that ModelProcessingTask reads and resets.
 */
package es.zaltaren.sdk.v1.provider.inphone;

import es.zaltaren.sdk.internal.LocalFileProvider;
import es.zaltaren.sdk.internal.MessageSender2;

public class InphoneProvider implements InphoneCallbacks {

    // singleton
    public static InphoneProvider instance = null;

    /**
     * Creates the instance on first call; every call, including later ones, replaces
     * context.config with the given file provider.
     */
    public static InphoneProvider getInstance(LocalFileProvider fileProvider) {
        if (instance == null) {
            instance = new InphoneProvider(new InphoneContext());
        }
        instance.context.config = fileProvider;
        return instance;
    }

    public String tag = InphoneProvider.class.getSimpleName();
    // control flags
    public boolean pending;
    public boolean running;
    // callbacks
    public InphoneCallback callbacks;
    // context
    public InphoneContext context;

    public InphoneProvider(InphoneContext context) {
        this.pending = false;
        this.running = false;
        this.context = context;
    }

    public void setSink(MessageSender2 sink) {
        context.sink = sink;
    }
}
