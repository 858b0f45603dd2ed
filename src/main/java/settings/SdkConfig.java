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

/**
 * Configuration values read through AppConfig.getSdkConfig(). ScreenUtils divides the screen
 * height by three of them, so those must be nonzero.
 */
public interface SdkConfig {

    String getUserIdentifier();

    boolean isAutoRefresh();

    String getEndpointUrl();

    boolean isReady();

    boolean isNetworkAvailable(Context context);

    List<String> getTagList();

    int getFrameRate();

    String getAccountType();

    String getLocalizedString(Context context, String key);

    int getLogLevel();

    boolean isEnabledFlag();

    String getRegionCode();

    String getAppVersionName();

    long getTimeoutMillis();

    double getRatio();

    boolean isPremium();

    long getLastSyncTime();

    HashMap<String, LatLng> getLocationMap();

    boolean isRunning();

    int getMinimumVersion();

    float getScaleLimit();

    String getHostName();

    long getCacheExpiry();

    int getTextColor();

    long getUpdateInterval();

    int getSampleCount();

    int getMaxItems();

    boolean isFirstLaunch();

    boolean isMuted();

    String getBuildFlavor();

    int getPageSize();

    boolean isTrackingEnabled();

    boolean isCompressed();

    boolean isHidden();

    CharSequence getTitle(Context context);

    LatLng getCenterLatLng();

    float getZoomLevel();

    int getRetryLimit();

    int getNotificationCount();

    float getFontSize();

    /**
     * Screen-height divisor used when the location provider is "gps". For example, 1920 px with 4
     * gives 480f.
     */
    int getGpsRatioValue();

    boolean isSynced();

    boolean isPaused();

    /**
     * Screen-height divisor used for every location provider other than "gps".
     */
    int getDefaultRatio();

    String getAppToken();

    String getLanguageCode();

    int getRowCount();

    SurveyConfig getSurveyConfig();

    boolean isActive();

    int getMaxWidth();

    int getColumnCount();

    boolean isLoggedIn();

    boolean isSecure();

    Map<Integer, Integer> getCategoryColors();

    boolean isSurveyEnabled();

    /**
     * Divisor behind getHeightRatio. For example, 1920 px with 10 gives 192f; 0 gives Infinity.
     */
    int getHeightDivider();

    Map<Integer, Integer> getColorMap();

    String getDeviceId(Context context);

    boolean isOfflineAllowed();

    float getPaddingFactor();

    int getWindowSize();

    double getScaleFactor();

    int getBatchSize();

    double getThresholdValue();

    int getMaxHeight();

    PointF getOriginPoint();

    int getPriority();

    boolean isOptedOut();

    int getIconResId();

    boolean isDebugEnabled();

    double getWeight();

    NavigationView createMapSession(Context context, MapActivity activity);

    float getAnimationSpeed();

    boolean isVisible();

    int getRetryCount();

    float getDensityScale();

    boolean isDarkMode();

    String getLabel();

    Notification buildNotification();

    int getRetryDelay();

    String getCountry();

    boolean isVibrationEnabled();

    float getOpacity();

    void setCustomData(Context context, Object data);

    boolean isFeatureFlagOn();

    float getBorderWidth();

    int getPrimaryColorIndex();

    boolean isCrashReportingEnabled();

    float getScreenDensity();

    String getSubtitle();

    String getLocaleTag();

    int getLayoutId();
}
