/*
 * Venue-specific configuration contract. Its abstract getters cover addresses, floors, map
 * geometry, navigation behaviour and feature switches. The default methods either derive a value
 * from an abstract one or return a fixed value. The derived defaults build on the API base URL,
 * the default floor id, the map image size, the indoor-only flag, the primary color and the float
 * line widths, so changing one of those abstract values also changes every default built on it. A
 * venue overrides a default only where the fixed or derived value doesn't fit.
 */
package settings;

import android.app.Notification;
import android.content.Context;
import android.graphics.PointF;

import com.google.android.gms.maps.model.LatLng;
import com.meldetro.dizinav.app.MapActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.navigation.SurveyConfig;
import app.navigation.ui.NavigationView;
import geo.GeoPoint;

/**
 * Configuration values read through AppConfig.getConfig(). ScreenUtils divides the screen
 * height by three of them, so those must be nonzero.
 */
public interface SdkConfig {

    String getVenueKey();

    boolean isTestVenue();

    String getApiBaseUrl();

    boolean isSimulationEnabled();

    boolean isBleEnabled(Context context);

    List<String> getFloorIds();

    int getLocationSmoothingWindow();

    String getStagingBaseUrl();

    String getDestinationMessage(Context context, String key);

    int getLevelOffset();

    boolean isLoggingEnabled();

    String getStagingApiUrl();

    String getDefaultFloorId();

    long getRerouteDelay();

    double getNorthOffset();

    boolean isCompassModeEnabled();

    long getFloorChangeDelay();

    HashMap<String, LatLng> getPresetLocations();

    boolean isParkingEnabled();

    int getMaxHistoryItems();

    float getMaxAccuracy();

    String getStagingServerUrl();

    long getMaxRetries();

    int getPrimaryColor();

    long getLocationUpdateInterval();

    int getEntranceFloor();

    int getMinSearchLength();

    boolean isOfflineModeEnabled();

    boolean isSearchEnabled();

    String getMapImageFileFormat();

    int getNavigationZoom();

    boolean isPoiDetailsEnabled();

    boolean isShareEnabled();

    boolean isNavigationEnabled();

    CharSequence getVenueName(Context context);

    LatLng getVenueLatLng();

    float getDefaultZoom();

    int getDefaultFloorIndex();

    int getMapPaddingRight();

    float getInactiveFloorAlpha();

    /**
     * ScreenUtils divides the screen height by this value when the location source is "gps".
     */
    int getExtendedRange();

    boolean isVoiceSearchEnabled();

    boolean isMapRotationEnabled();

    /**
     * ScreenUtils uses this as the height divisor when the location source is anything other than
     * "gps".
     */
    int getBaseRange();

    String getSenionMapId();

    String getLanguageCode();

    int getLocationTimeout();

    SurveyConfig getSurveyConfig();

    boolean isAnalyticsEnabled();

    int getMapPaddingTop();

    int getCameraAnimationDuration();

    boolean isLocateButtonEnabled();

    boolean isArrivalAlertEnabled();

    Map<Integer, Integer> getFloorIdentityMap();

    boolean isFloorPickerEnabled();

    /**
     * ScreenUtils.getHeightRatio divides the screen height by this value.
     */
    int getRerouteDistance();

    Map<Integer, Integer> getLevelIdentityMap();

    String getNavigationBeginMessage(Context context);

    boolean isRecalculationEnabled();

    float getRouteLineWidth();

    int getMapPaddingBottom();

    double getMaxWalkingDistance();

    int getFloorChangeThreshold();

    double getArrivalDistance();

    int getMapPaddingLeft();

    PointF getMapImageSize();

    int getInitialCategoryIndex();

    boolean isHistoryEnabled();

    int getLocateUserIconRes();

    boolean isDebugMode();

    double getSnapDistance();

    NavigationView createNavigationView(Context context, MapActivity activity);

    float getAnimationSpeed();

    boolean isCategoriesEnabled();

    int getMarkerRotation();

    float getMapScale();

    boolean isHeadingUpEnabled();

    String getPoiDetailsActivityClassName();

    Notification buildNotification();

    int getMapBearing();

    String getSearchActivityClassName();

    boolean isRouteAnimationEnabled();

    float getMarkerAlpha();

    void loadPois(Context context, Object data);

    boolean isIndoorOnly();

    float getPathStrokeWidth();

    int getNoFloorValue();

    boolean isMockLocationEnabled();

    float getMaxLocationAccuracy();

    String getPoiIdKey();

    String getChooseSourcePoiAction();

    int getMinZoom();

    GeoPoint getVenueLocation();

    String getFontFileName();

    // region values a venue may leave as they are

    default String getSchemaBaseUrl() {
        // Schema requests default to the API base URL; a venue that serves its schema elsewhere
        // overrides this.
        return getApiBaseUrl();
    }

    /** The floor that GPS fixes are shown on: the campus map. */
    default int getGpsFloor() {
        // The default floor id must be a decimal integer string. An id such as "B1" makes parseInt
        // throw NumberFormatException, so such venues override this.
        return Integer.parseInt(getDefaultFloorId());
    }

    default PointF getInitialMapCenter() {
        PointF size = getMapImageSize();
        // This is the center of the map image: a 2048 by 1024 image gives (1024, 512).
        return new PointF(size.x / 2, size.y / 2);
    }

    default boolean isGpsEnabled() {
        // GPS is the inverse of the indoor-only flag, while indoor stays on unless overridden.
        return !isIndoorOnly();
    }

    default boolean isIndoorEnabled() {
        return true;
    }

    default int getLocationStrokeColor() {
        return getPrimaryColor();
    }

    default int getLocationFillColor() {
        // & binds tighter than |, so the primary color's RGB bits are kept and its alpha is
        // replaced by 0x40 (64 of 255, about 25% opacity). For example, 0xFF336699 becomes
        // 0x40336699.
        return getPrimaryColor() & 0x00ffffff | 0x40000000;
    }

    default int getLocationStrokeWidth() {
        // Math.round on a float returns an int and rounds halves up: 2.5 gives 3, and 2.4 gives 2.
        return Math.round(getPathStrokeWidth());
    }

    default int getRouteWidth() {
        // The route line width is rounded to an int in the same way.
        return Math.round(getRouteLineWidth());
    }

    /** Zooming out to this scale or below snaps the map back to its default scale; 0: never. */
    default float getMinAutoScale() {
        return 0f;
    }

    /** -1: the map keeps its own threshold. */
    default int getHeadingDirectionThreshold() {
        return -1;
    }

    default float getSnapThresholdFactor() {
        return 1.5f;
    }

    /** Meters from the route that count as a deviation. */
    default long getDeviationDistance() {
        return 10L;
    }

    default long getDeviationTime() {
        return 5000L;
    }

    default long getDeviationCooldown() {
        return 30000L;
    }

    default int getMaxSkippedUpdates() {
        return 3;
    }

    default float getSpeedThreshold() {
        return 10f;
    }

    default long getPopupNotificationInterval() {
        return 60000L;
    }

    /** Meters to the next turn beyond which a turn is announced as "go straight". */
    default int getTurnThreshold() {
        return 15;
    }

    default int getStepThreshold() {
        return 10;
    }

    default int getArrowInterval() {
        return 5;
    }

    default int getArrowSize() {
        return 20;
    }

    default double getDefaultHeading() {
        return 0.0;
    }

    /**
     * The boolean defaults from here down are constants and depend on no abstract value.
     */
    default boolean isDeviationPromptEnabled() {
        return true;
    }

    default boolean isDownloadEnabled() {
        return true;
    }

    default boolean isExitWithoutConfirm() {
        return false;
    }

    default boolean isExtendedSoundsEnabled() {
        return false;
    }

    default boolean isPermissionCheckEnabled() {
        return true;
    }

    default boolean isRightAngleRotation() {
        return false;
    }

    default boolean isSnapToRouteEnabled() {
        return true;
    }

    default boolean isRouteSnappingEnabled() {
        return true;
    }

    default boolean isZoomControlsEnabled() {
        return false;
    }

    default boolean isDestinationFloorFixed() {
        return false;
    }

    default boolean isFloorAnchorEnabled() {
        return true;
    }

    default boolean isInstructionLookupEnabled() {
        return true;
    }

    default boolean isNavigationModeSelectable() {
        return true;
    }

    default boolean isRemoteRoutingEnabled() {
        return true;
    }

    default boolean isShowingInstructionsWhenFast() {
        return false;
    }

    /** Re-reads values that can change while the app runs; this contract's values are fixed. */
    default void refresh() {
    }

    // endregion
}
