/*
 * Receives a load's start, percent progress, completion, and response text with a RotationMode.
 */
package app.network;

import com.meldetro.dizinav.widget.RotationMode;

public interface LoadListener {

    void onDataReady(String response, RotationMode rotationMode);

    void onStart();
    void onProgress(int percent);
    void onComplete();
}
