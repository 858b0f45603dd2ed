package listeners;

/** Told when the "locate me" button should show or hide. */
public interface LocateMeListener {
    void onLocateMeVisibilityChanged(boolean isVisible);
}
