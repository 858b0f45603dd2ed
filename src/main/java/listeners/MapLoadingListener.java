package listeners;

import com.meldetro.dizinav.widget.RotationMode;

/** Told when the map starts and ends loading a floor image. */
public interface MapLoadingListener {
    void onLoadStart(RotationMode type);

    void onLoadFinish(RotationMode type);
}
