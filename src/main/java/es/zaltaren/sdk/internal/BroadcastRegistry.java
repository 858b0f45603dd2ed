package es.zaltaren.sdk.internal;

import android.content.Context;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * The context and local broadcast manager the outdoor location controller talks through.
 */
public class BroadcastRegistry {
    public Context context;
    public LocalBroadcastManager broadcastManager;

    public void init() {
        if (broadcastManager == null) {
            broadcastManager = LocalBroadcastManager.getInstance(context);
        }
    }
}
