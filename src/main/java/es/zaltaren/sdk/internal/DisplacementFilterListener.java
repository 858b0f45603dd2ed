package es.zaltaren.sdk.internal;

import es.zaltaren.sdk.location.LocationListener;
import es.zaltaren.sdk.location.LocationRequest;
import es.zaltaren.sdk.location.LocationStatus;
import es.zaltaren.sdk.model.location.Location;

import java.lang.ref.WeakReference;

/** Listener that forwards locations only when the interval and the smallest displacement
 *  of the request allow it.
 *
 * */
public class DisplacementFilterListener implements LocationListener {
  /**
   * A weak reference, so this listener does not keep the owner alive. Stop and removeUpdates are
   * skipped once the owner is collected.
   */
  public final WeakReference<LocationManagerImpl> owner;
  public final float minDisplacement;
  public final int interval;
  public LocationListener listener;
  public Location lastLocation;
  public LocationRequest request;

  public DisplacementFilterListener(LocationRequest request, es.zaltaren.sdk.location.LocationListener listener, LocationManagerImpl owner) {
    this.listener = listener;
    this.owner = new WeakReference<LocationManagerImpl>(owner);
    this.request = request;
    this.minDisplacement = request.getSmallestDisplacement();
    this.interval = request.getInterval();
  }

  @Override
  public void onLocationChanged(Location location) {
    // An interval of exactly 1000 ms skips the time check. Example: with an interval of 5000, a
    // location 3 s after the last one is dropped.
    boolean validTime = (lastLocation == null || interval == 1000 || ((location.getTime() - lastLocation.getTime()) >= interval));
    // The location is filtered out when it is close to the last one and stays in the same place type and floor
    boolean sameArea = this.lastLocation != null && minDisplacement != 0f
            && !(location.getCoordinate().distanceTo(lastLocation.getCoordinate()) > minDisplacement)
            && !(location.isOutdoor() && lastLocation.isIndoor()) && !(location.isIndoor() && lastLocation.isOutdoor())
            && !(location.isIndoor() && !location.getFloorIdentifier().equals(lastLocation.getFloorIdentifier()));
    // The first location is always forwarded.
    if (this.lastLocation == null || (validTime && !sameArea)) {

      this.listener.onLocationChanged(location);
      // Only forwarded locations update this, so time and distance are measured from the last
      // delivered location.
      this.lastLocation = location;
    }
  }

  @Override
  public void onStatusChanged(LocationStatus status) {
    this.listener.onStatusChanged(status);
    // Stop the owner once the location status is STOPPED.
    if (status.equals(LocationStatus.STOPPED) && owner != null && owner.get() != null) {
      owner.get().stop();
    }
  }

  @Override
  public void onError(es.zaltaren.sdk.error.Error error) {
    this.listener.onError(error);
    if (owner != null && owner.get() != null) {
      // Any error stops updates after the listener has been told.
      owner.get().removeUpdates(null);
    }
  }
}
