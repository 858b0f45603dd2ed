package es.zaltaren.sdk.internal;

import android.content.Context;

/**
 * Initializes the SDK components that require context at runtime.
 */
public class SdkInitializer {

    /**
     * @param context the context to initialize with.
     */
    public SdkInitializer(Context context) {
        // Initialize the BroadcastSender.
        BroadcastSender.Companion.initialize(context);
    }
}
