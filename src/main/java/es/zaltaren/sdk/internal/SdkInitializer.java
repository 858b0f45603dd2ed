package es.zaltaren.sdk.internal;

import android.content.Context;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Initializes the SDK components that require context at runtime.
 */
public class SdkInitializer {

    /**
     * @param context the context to initialize with.
     */
    public SdkInitializer(Context context) {
        // Initialize the local broadcast manager the SDK's broadcasters send through.
        LocalBroadcastManager.getInstance(context);
    }
}
