package es.zaltaren.sdk.internal;

import es.zaltaren.sdk.model.location.Location;
import es.zaltaren.sdk.navigation.NavigationListener;
import es.zaltaren.sdk.navigation.NavigationRequest;

/**
 * Navigation middleware allowing filtering out certain locations.
 */
public class FilteredNavigationManager extends RouteNavigator {
  /**
   * Creates a new instance of the manager of navigation events.
   *
   * @param request Navigation request.
   */
  public FilteredNavigationManager(NavigationRequest request) {
    super(request);
  }

  @Override
  public void navigate(NavigationSession session, Location newLocation, NavigationListener navListener) {
    // With ignoreLowQualityLocations set, every location whose quality is not HIGH is dropped, and
    // the listener gets no call for it.
    if (request.ignoreLowQualityLocations() && newLocation.getQuality() != Location.Quality.HIGH) {
      return;
    }
    super.navigate(session, newLocation, navListener);
  }
}
