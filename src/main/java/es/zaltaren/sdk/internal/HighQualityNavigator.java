/*
 * Navigator that waits for a high-quality location. Until one arrives it only repeats the last
 * known progress. On the first one, it hands the session over to a FilteredNavigationManager.
 */
package es.zaltaren.sdk.internal;

import es.zaltaren.sdk.model.location.Location;
import es.zaltaren.sdk.model.navigation.NavigationProgress;
import es.zaltaren.sdk.navigation.NavigationListener;
import es.zaltaren.sdk.navigation.NavigationRequest;

public class HighQualityNavigator extends BaseNavigator {

  public HighQualityNavigator(NavigationRequest request) {
    super(request);
  }

  @Override
  public void navigate(final NavigationSession session, Location location, NavigationListener listener) {
    boolean isHighQuality =
        location.getQuality() == Location.Quality.HIGH;

    if (isHighQuality){
      // The new navigator takes over the current progress and replaces this one as the session's
      // navigator.
      BaseNavigator navigator = new FilteredNavigationManager(request);
      navigator.progress = progress;
      session.navigator = navigator;
      // It is driven with the session's forwardingListener, not the listener passed in here.
      navigator.navigate(session, location, session.forwardingListener);
      return;
    }

    NavigationProgress progress = this.progress;
    // When there is no progress yet, a lower-quality location produces no callback at all.
    if (progress != null) {
      listener.onProgress(progress);
    }
  }
}
