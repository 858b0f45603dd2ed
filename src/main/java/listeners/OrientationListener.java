package listeners;

/** Registered with the map for changes of its orientation. */
public interface OrientationListener {
}
