/*
 * Play services failure listener that ignores the exception; the constructor does not keep its
 * LocationForwarder argument.
 */
package es.zaltaren.sdk.internal;

import com.google.android.gms.tasks.OnFailureListener;

public class NoOpFailureListener implements OnFailureListener {

    public NoOpFailureListener(LocationForwarder locationForwarder) {
        // No-op.
    }

    @Override
    public void onFailure(Exception e) {
        // No-op.
    }
}
