/*
 * Displays a zoomable, tiled floor-plan image and draws a route, the user's location, a
 * destination marker, a level-change arrow and a point-of-interest popup on top of it, rotating
 * the drawing to follow the device heading. Callers feed state in through setLocation,
 * updateHeading, setRoute, showNavigationPoint and setPopupPointToDraw, which store values and
 * call invalidate. onDraw then moves mAnimatedRotation toward targetRotation a step per frame and
 * paints the overlays in view coordinates. Image switches go through changeImage, which throttles
 * requests, fills the orientation suffix into the file-name template, may ask the map version
 * manager to prepare a download, and then calls loadImage; onImageLoaded commits the new
 * orientation and clears loadingImage. Download progress arrives through the LoadListener
 * callbacks and is posted to a main-looper Handler that drives the progress dialog.
 */
package com.meldetro.dizinav.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import androidx.core.content.res.ResourcesCompat;

import app.ids.DrawableRes;
import app.ids.IdRes;
import app.ids.LayoutRes;
import app.ids.StringIds;
import ids.StyleRes;
import app.ids.StyleableRes;

import listeners.LocateMeListener;
import listeners.LongPressListener;
import listeners.MapLoadingListener;
import listeners.OrientationListener;
import listeners.SmoothDrawingListener;

import app.navigation.DebugLog;
import app.navigation.FileLookup;
import app.navigation.ListUtil;
import app.navigation.PointMath;

import app.network.LoadListener;

import app.config.AppConfig;

import com.meldetro.dizinav.app.MapActivity;
import com.meldetro.dizinav.content.Axis;
import com.meldetro.dizinav.content.CompassDirection;
import com.meldetro.dizinav.content.DrawingPoint;
import com.meldetro.dizinav.content.MapLocation;
import com.meldetro.dizinav.content.navigation.NavigationPoint;
import com.meldetro.dizinav.service.IndoorLocationService;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.ImageViewState;
import com.meldetro.dizinav.widget.subsampling.SubsamplingScaleImageView;

import settings.MapScales;
import settings.SdkConfig;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

/**
 * Custom view for displaying an indoor map, tracking orientation and location.
 * 
 * Extends {@link SubsamplingScaleImageView} for image rendering and supports:
 * - Zooming, panning, rotation
 * - Multi-floor support with dynamic image switching
 * - Overlay popups and tap detection
 * - Location and destination indicators
 */
public class IndoorMapView extends SubsamplingScaleImageView implements
		SubsamplingScaleImageView.OnImageEventListener,  TouchTracker.Listener, LoadListener {

	private final int screenWidth;
	private final int screenHeight;
	/**
	 * Read once, when the class loads, from the shared configuration.
	 */
	private static final float minScale = AppConfig.getConfig().getMapScale();
	/**
	 * onDraw stops stepping the rotation once the remaining angle is no larger than this many
	 * degrees.
	 */
	private static final float rotationThreshold = AppConfig.getConfig().getAnimationSpeed();
	private static final String TAG = IndoorMapView.class.getSimpleName();
	/**
	 * Stays 0 until onReady, or a caller of setDefaultScale, assigns it from MapScales.
	 */
	private float defaultScale = 0.0F;
	private Bitmap destinationMarker;
	private Bitmap forwardArrow; // Shown at the route end when the next level is higher
	private Bitmap backArrow;    // Shown at the route end when the next level is lower
	private Bitmap activeArrow;  // Current active arrow bitmap
	/**
	 * Created in applyXMLAttrs and reused on every frame that draws the level arrow.
	 */
	private Matrix arrowMatrix;
	private Matrix markerMatrix;
	private float activeArrowX;  // Arrow X position on the view
	private float activeArrowY;  // Arrow Y position on the view
	private int activeArrowFloor; // Floor the arrow leads to
	private RelativeLayout popupLayout;
	private int popupWidth;
	/**
	 * Scale at the last frame that had a loaded image; drawRoute reprojects the route when the
	 * current scale differs from it.
	 */
	private float lastScale;
	private boolean autoScrollEnabled;
	private long lastDrawTime;
	/**
	 * Set by MapStateListener on any centre change and cleared when drawRoute reprojects, so a pan
	 * forces the route back into view coordinates.
	 */
	private boolean centerChanged;
	private long lastRotationTime;
	private float lastHeading;
	/**
	 * Signed number of degrees added to mAnimatedRotation on each animation frame; getRotationStep
	 * picks its sign so the rotation takes the shorter arc.
	 */
	private float rotationStep;
	protected boolean rotating;
	private GestureDetector gestureDetector;
	/**
	 * Computed at the end of changeImage and read in onImageLoaded to decide whether to scroll
	 * back to the location after the new plan appears.
	 */
	private boolean pendingFloorChange;
	private RotationMode lastDownloadType;
	private long lastLocationTime;
	/**
	 * targetRotation rounded to the nearest multiple of 90 when right-angle rotation is on;
	 * drawRoute also counter-rotates the level arrow by it.
	 */
	private float snapHeading;
	private boolean headingMatched;
	/**
	 * Smoothed view position of the location dot; drawLocation treats 0 as "not placed yet" and
	 * jumps straight to the real point.
	 */
	private float displayedX;
	private float displayedY;
	private float popupX;
	private float popupY;
	private float popupWidthPx;
	private float popupHeightPx;
	private boolean followLocation;

	private NavigationPoint popupPoint;
	private boolean useScrolling;
	private boolean locationVisible;
	/**
	 * Milliseconds, filled from seconds by setHeadingDirectionThreshold; used to throttle
	 * heading-driven image changes.
	 */
	private int headingThreshold;
	private MapLocation location;
	private boolean orientationChanging;
	private boolean animating;

	private Bitmap locationIcon;
	protected UpdateType updateType;
	private MapLoadingListener loadingListener;
	private LongPressListener longPressListener;
	private boolean routeMode;
	private LocateMeListener locateMeListener;
	public CompassDirection imageOrientation;
	private SmoothDrawingListener smoothDrawingListener;
	private Paint circleStrokePaint;
	private OrientationListener orientationListener;
	private Paint circleFillPaint;
	private boolean showPopup = false;
	private Paint routePaint;
	private Paint highlightPaint;
	private boolean destinationPending = false;
	/**
	 * Holds the most recently constructed view; getInstance returns it and changeImage reads
	 * progressCancelable through it.
	 */
	private static IndoorMapView instance;

	//Multi-Floor
	private List<String> fileNames;
	private NavigationPoint navigationTarget = null;
	private String currentFileName;
	/**
	 * changeImage returns false without loading when the formatted name equals this value.
	 */
	private String lastLoadedFileName; // to avoid redundant reloads

	private boolean skipScroll = false;
	protected int visibleLevel;
	private RotationMode pendingDownloadType;
	private boolean loadingImage = false;
	private boolean ignoreImageLoaded;
	private boolean showLocation = true;
	private List<DrawingPoint> routePoints = null;
	/**
	 * View-space copy of routePoints, rebuilt by drawRoute whenever the scale, centre or
	 * orientation changes.
	 */
	private List<DrawingPoint> projectedRoute = null;
	private PopupTapListener popupTapListener = null;
	private final Path routePath = new Path(); // Preallocated route path
	protected boolean orientationHandled = false;
	protected boolean drawReady = true;
	private boolean firstLocation = true;

	private PointF pendingCenter = null; // Center point for restoring pan after orientation change
	private long lastOrientationChangeTime = 0;
	/**
	 * Shared by updateHeading and changeImage, so one throttle window covers both heading-driven
	 * and other image requests.
	 */
	private long lastImageRequestTime = 0;
	/**
	 * -1 in both heading fields means no heading has arrived yet; updateHeading uses that to apply
	 * the very first heading unconditionally.
	 */
	private double previousHeading = -1;
	private double currentHeading = -1;

	// Message identifiers for handler to show/dismiss progress dialog
	private final int MSG_SHOW_PROGRESS = 0;
	private final int MSG_UPDATE_PROGRESS = 1;
	private final int MSG_DISMISS_PROGRESS = 2;
	private final long downloadTimeoutMs = 5000L;

	private final int MSG_FAILED = 3;
	private ProgressDialog progressDialog = null;
	/**
	 * When true the progress dialog stays cancelable, and changeImage returns false before loading
	 * anything.
	 */
	public boolean progressCancelable;
	private final SdkConfig config;
	private CompassDirection previousOrientation = null;
	/**
	 * Start at Float.MIN_VALUE and are overwritten with the translation of every frame drawn with
	 * a loaded image.
	 */
	private float lastTranslationX = Float.MIN_VALUE;
	private float lastTranslationY = Float.MIN_VALUE;
	private final Context context;
    private final Matrix locationMatrix = new Matrix();
	/**
	 * Half the width and height of the location icon; drawLocation uses them both to centre the
	 * icon on the dot and as the pivot of its rotation.
	 */
	private int iconCenterX = 0;
	private int iconCenterY = 0;
	/**
	 * Last view point computed by drawLocation; onDraw puts an empty point here on the first
	 * frame.
	 */
	private PointF locationPoint = null;
	private Axis locationSource = Axis.NONE;
    private final TouchTracker touchTracker;
    private final List<AsyncTask> runningTasks = new ArrayList<>();
	private boolean failedMessageShown = false;

	// 0.0001F marks that no heading has been applied to the map yet
	protected float targetRotation = 0.0001F;
	/**
	 * Centre of the view, refreshed in onDraw and used as the pivot of each canvas rotation in
	 * onDraw and drawLocation.
	 */
	protected final PointF rotationCenter = new PointF();
	/**
	 * Route end points as recorded by drawRoute, plus the plus-or-minus 2 pixel offsets it derives
	 * from the route's overall direction.
	 */
	private float routeStartX = 0.0F;
	private float routeStartY = 0.0F;
	private float routeEndX = 0.0F;
	private float routeEndY = 0.0F;
	private float arrowOffsetX = 0.0F;
	private float arrowOffsetY = 0.0F;
	/**
	 * Bound to the main looper, so dialog messages posted from download callbacks on other threads
	 * are handled on the UI thread.
	 */
	public final Handler handler;
	private Matrix popupMatrix;
	private Matrix destinationMatrix;
	/**
	 * Orientation of the plan currently shown; for SOUTH the image is the plan turned 180 degrees,
	 * so every coordinate conversion mirrors x and y against the image size.
	 */
	public CompassDirection currentOrientation;

	/**
	 * Constructor
	 */
	public IndoorMapView(Context context, AttributeSet attr) { // REQUIRED to support XML inflation
		super(context, attr);
		// Messages reach handleDialogMessage only when the context is an Activity that is not
		// finishing; for any other context they are dropped.
		handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message message) {
				if (IndoorMapView.this.getContext() instanceof Activity
						&& !((Activity) IndoorMapView.this.getContext()).isFinishing()) {
					IndoorMapView.this.handleDialogMessage(message);
				}
			}
		};
		// Each new view replaces the static instance, so getInstance always returns the view that
		// was constructed last.
		instance = this;
		this.context = context;
		popupMatrix = new Matrix();
		destinationMatrix = new Matrix();
		this.config = AppConfig.getConfig();
		this.touchTracker = new TouchTracker(this);
		// Starts with the orientation matching the configured default heading, before any image or
		// heading has arrived.
		currentOrientation = CompassDirection.fromHeading(config.getDefaultHeading());
		// Must run before the first draw: it creates the paints, bitmaps and matrices that onDraw
		// and drawRoute use without null checks.
		applyXMLAttrs(context.obtainStyledAttributes(attr, StyleableRes.indoorMapView));
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		this.screenWidth = metrics.widthPixels;
		this.screenHeight = metrics.heightPixels;
		// MapStateListener turns off auto-scroll on some centre changes and flags the route for
		// reprojection.
		setOnStateChangedListener(new MapStateListener());
	}

	/**
	 * Checks whether the location lies in the central area of the view.
	 */
	private boolean isInCenterArea(MapLocation mapLocation) {
		// Central box spans 33% to 66% of the width and 45% to 82% of the height; on a 1080x1920
		// view that is x in (356.4, 712.8) and y in (864, 1574.4), with edges excluded.
		PointF point = sourceToViewRotated(mapLocation.position);
		float top = getHeight() * 0.45F;
		float left = getWidth() * 0.33F;
		float right = getWidth() * 0.66F;
		float bottom = getHeight() * 0.82F;
		return point.x > left && point.x < right && point.y < bottom && point.y > top;
	}

	/**
	 * Checks whether the location is inside the view bounds and remembers the result.
	 */
	private boolean isLocationOnScreen(MapLocation mapLocation) {
		boolean onScreen = false;
		// Cleared before the null check, so a null location leaves locationVisible false.
		locationVisible = false;
		if (mapLocation == null) {
			return false;
		}
		PointF point = sourceToViewRotated(mapLocation.position);
		// Strict comparisons, so a point lying exactly on an edge counts as off screen.
		if (point.x > 0.0F && point.x < getWidth() && point.y > 0.0F && point.y < getHeight()) {
			onScreen = true;
		}
		locationVisible = onScreen;
		return onScreen;
	}

	private static void cancelDialog(DialogInterface dialog, int which) {
		dialog.cancel();
	}

	/**
	 * Centres the view a quarter of the view height (in source units) ahead of the location along
	 * the rotated vertical axis, which leaves the dot in the lower half of the screen. Only NORTH
	 * and SOUTH start an animation. Whatever the orientation, auto-scroll is turned back on and
	 * the locate-me button is hidden.
	 */
	private void scrollToLocation(float scale) {
		if (location != null) {
			if (currentOrientation == CompassDirection.SOUTH) {
				double radians = mAnimatedRotation * Math.PI / 180.0;
				double cos = Math.cos(radians);
				double sin = Math.sin(radians);
				// Source-unit offset; for example a 1600 px tall view at scale 2 gives 1600 / 2 /
				// 4 = 200 source units.
				float offset = getHeight() / getScale() / 4.0F;
				PointF position = location.position;
				// The product simplifies to offset * sin, so at rotation 0 only y moves: +200
				// here, and animateToLocation then mirrors the point for SOUTH.
				float x = position.x + (float) (-offset * -sin);
				float y = position.y + (float) (offset * cos);
				animateToLocation(new PointF(x, y), scale, 250L);
			}
			if (currentOrientation == CompassDirection.NORTH) {
				double radians = mAnimatedRotation * Math.PI / 180.0;
				double cos = Math.cos(radians);
				double sin = Math.sin(radians);
				float offset = getHeight() / getScale() / 4.0F;
				PointF position = location.position;
				// For NORTH the offset is subtracted, so at rotation 0 the centre sits 200 units
				// above the location.
				float x = position.x - (float) (-offset * -sin);
				float y = position.y - (float) (offset * cos);
				animateToLocation(new PointF(x, y), scale, 250L);
			}
		}
		autoScrollEnabled = true;
		notifyLocateMeVisibility(false);
	}

	/**
	 * Loads the image either from the bundled assets or from the downloaded files.
	 */
	private void loadImage(String fileName, ImageViewState state, RotationMode type) {
		// Takes the text between the first and the last underscore, so "abc_12_x" gives "12"; a
		// name with fewer than two underscores makes the begin index pass the end and substring
		// throws.
		String mapId = fileName.substring(fileName.indexOf('_') + 1, fileName.lastIndexOf('_'));
		List<String> assetMapIds = AppConfig.getInstance().getBundledLevels();
		// The configuration is refreshed before isDownloadEnabled is read below.
		AppConfig.getConfig().refresh();
		try {
			// Because && binds tighter than ||, the file path is used when the level is not
			// bundled and downloads are enabled, or when the name is not among the root assets;
			// otherwise the bundled asset is loaded.
			if (!assetMapIds.contains(mapId) && AppConfig.getConfig().isDownloadEnabled()
					|| !Arrays.asList(getContext().getResources().getAssets().list("")).contains(fileName)) {
				// Tries the downloaded file first, then the fallback location.
				File file = FileLookup.getFile(fileName, getContext());
				if (!FileLookup.isValid(file)) {
					file = FileLookup.getFallbackFile(fileName, getContext());
					if (!FileLookup.isValid(file)) {
						// With neither file valid, loadingImage is cleared so onDraw resumes
						// drawing overlays; no onImageLoaded call will follow.
						DebugLog.error(TAG, "File " + file.getAbsolutePath() + " does not exist!");
						loadingImage = false;
						return;
					}
				}
				setImage(ImageSource.uri(file.getAbsolutePath()), state);
			} else {
				setImage(ImageSource.asset(fileName), state);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void handleDialogMessage(Message message) {
		// Every code but MSG_SHOW_PROGRESS relies on an earlier MSG_SHOW_PROGRESS having created the
		// dialog.
		switch (message.what) {
			case MSG_SHOW_PROGRESS:
				// The dialog is built once and reused; each show resets the progress to 0.
				if (progressDialog == null) {
					progressDialog = new ProgressDialog(new ContextThemeWrapper(context, android.R.style.Theme_Holo_Light_Dialog));
					progressDialog.setTitle(getContext().getString(StringIds.downloadingMapsTitle));
					progressDialog.setMessage(getContext().getString(StringIds.downloadingMapsMessage));
					progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				}
				progressDialog.setProgress(0);
				// Cancelability is only ever switched off here, so a dialog first shown while
				// progressCancelable was false stays non-cancelable.
				if (!progressCancelable) {
					progressDialog.setCancelable(false);
				}
				progressDialog.show();
				break;
			case MSG_UPDATE_PROGRESS:
				progressDialog.setProgress(message.arg1);
				break;
			case MSG_DISMISS_PROGRESS:
				progressDialog.cancel();
				break;
			// The failure alert appears at most once while the failed-maps flag stays set, and the
			// loading listener is always told loading finished with NONE. That listener must have
			// been set, since it is called without a null check.
			case MSG_FAILED:
				progressDialog.cancel();
				if (!isMessageFailedMapsShown()) {
					AlertDialog.Builder builder = new AlertDialog.Builder(context, StyleRes.alertDialog);
					builder.setMessage(getContext().getString(StringIds.failedMapsMessage));
					builder.setCancelable(false);
					builder.setPositiveButton(getContext().getString(StringIds.ok), (dialog, which) -> cancelDialog(dialog, which));
					builder.create().show();
					setMessageFailedMapsShown(true);
				}
				loadingListener.onLoadFinish(RotationMode.NONE);
				break;
			default:
				break;
		}
	}

	/**
	 * Converts a source point to view coordinates, taking the map rotation into account.
	 */
	private PointF sourceToViewRotated(PointF point) {
		// For SOUTH the source point is mirrored first, because the displayed image is the plan
		// turned half a turn.
		PointF result = new PointF();
		if (currentOrientation == CompassDirection.SOUTH) {
			sourceToViewCoordWithRotation(getSWidth() - point.x, getSHeight() - point.y, result);
		} else {
			sourceToViewCoordWithRotation(point.x, point.y, result);
		}
		return result;
	}

	/**
	 * Mirrors the current centre into the opposite image's coordinates, so a point at (x, y) on
	 * one image becomes (width - x, height - y) on the other; null when the view has no centre
	 * yet.
	 */
	private PointF getCenterTransposed() {
		PointF center = getCenter();
		if (center == null) {
			return null;
		}
		return new PointF(getSWidth() - center.x, getSHeight() - center.y);
	}

	private float getEstimatedRadius() {
		// The accuracy threshold is doubled when the location source is "gps"; a threshold of 5
		// gives a radius of 10 source units, which drawLocation then multiplies by the scale.
		int factor = AppConfig.getNavigationController().getLocationSource().equals("gps") ? 2 : 1;
		return AppConfig.getNavigationController().getAccuracyThreshold() * factor;
	}

	/**
	 * Returns the singleton instance of the IndoorMapView.
	 */
	public static synchronized IndoorMapView getInstance() {
		return instance;
	}

	/**
	 * Absolute difference between source size and screen size, so a source narrower than the
	 * screen still gives a positive number.
	 */
	private int getMaxHorizontal() {
		return Math.abs(getSWidth() - screenWidth);
	}

	private int getMaxVertical() {
		return Math.abs(getSHeight() - screenHeight);
	}

	private int getNextFloorNr() {
		String fileName = this.currentFileName;
		// Parses the characters from index 4 up to the next underscore, so "abcd12_n" gives 12; a
		// name without an underscore after index 4 makes substring throw.
		String floor = "" + fileName.substring(4, fileName.indexOf('_', 4));
		int floorNr;
		try {
			floorNr = Integer.parseInt(floor);
		} catch (NumberFormatException e) {
			DebugLog.errorFormat(TAG, "cannot parse floor number from image file name %s", this.currentFileName, e);
			// -1 is returned when that text is not an integer.
			floorNr = -1;
		}
		return floorNr;
	}

	private Paint getPathArrowPaint() {
		Paint paint = new Paint();
		paint.setDither(true);
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		paint.setColor(AppConfig.getConfig().getPrimaryColor());
		return paint;
	}

	private void notifyLocateMeVisibility(boolean visible) {
		LocateMeListener listener = this.locateMeListener;
		if (listener != null) {
			listener.onLocateMeVisibilityChanged(visible);
		}
	}

	/**
	 * Checks whether the device heading lies within 90 degrees of the route heading.
	 */
	private boolean isHeadingAlongRoute(double deviceHeading, double routeHeading) {
		// Both headings must be non-zero, and the device heading must lie strictly inside (route -
		// 90, route + 90) with no wrap at 360: route 100 accepts 150, but route 10 rejects 350.
		boolean along = false;
		if (deviceHeading != 0.0 && routeHeading != 0.0) {
			Log.d(TAG, String.format("device heading is %s", Double.valueOf(deviceHeading)));
			Log.d(TAG, String.format("route heading is %s", Double.valueOf(routeHeading)));
			if (deviceHeading < routeHeading + 90.0 && deviceHeading > routeHeading - 90.0) {
				along = true;
			}
		}
		return along;
	}

	private void drawRoute(Canvas canvas, float translationX, float translationY) {
		// The route is reprojected when the path is empty, the scale has changed, the centre
		// moved, or the orientation changed since the last frame.
		if (routePath.isEmpty() || lastScale != getScale() || centerChanged || !currentOrientation.equals(previousOrientation)) {
			projectedRoute = projectRoute(routePoints);
			centerChanged = false;
		}
		List<Path> arrows = new ArrayList<>();
		if (ListUtil.isNotEmpty(projectedRoute)) {
			Path path = routePath;
			List<DrawingPoint> points = projectedRoute;
			path.reset();
			PointF first = points.get(0).point;
			float prevX = first.x - translationX;
			float prevY = first.x - translationY;
			path.moveTo(first.x - translationX, first.y - translationY);
			// A point flagged skipConnectToNext makes the following point start a new subpath with
			// moveTo, leaving a gap in the line.
			boolean gap = false;
			int sinceLastArrow = 0;
			for (int i = 0; i < points.size(); i++) {
				DrawingPoint point = points.get(i);
				float x = point.point.x - translationX;
				float y = point.point.y - translationY;
				if (gap) {
					path.moveTo(x, y);
					gap = false;
				} else {
					gap = point.skipConnectToNext;
					path.lineTo(x, y);
					// The | evaluates both sides; an arrow goes on the first segment and then
					// whenever more than the configured interval of segments has passed. Its tip
					// is the segment midpoint, so prev (0,0) and current (100,40) put the tip at
					// (50,20).
					if (sinceLastArrow > config.getArrowInterval() | i == 1) {
						arrows.add(createArrowPath(prevX, prevY, x - (x - prevX) / 2.0F, y - (y - prevY) / 2.0F));
						sinceLastArrow = 0;
					} else {
						sinceLastArrow++;
					}
				}
				// The previous point is updated even after a moveTo, so the next arrow is measured
				// from the start of the new subpath.
				prevY = y;
				prevX = x;
			}
			if (projectedRoute.size() > 1) {
				PointF start = projectedRoute.get(0).point;
				PointF end = projectedRoute.get(projectedRoute.size() - 1).point;
				// The stored ends are updated only when both the start and the end differ from the
				// recorded ones.
				if (!start.equals(routeStartX, routeStartY) && !end.equals(routeEndX, routeEndY)) {
					routeStartX = start.x;
					routeStartY = start.y;
					routeEndX = end.x;
					routeEndY = end.y;
					// Example: start (300,100) and end (100,200) take this branch; since start y
					// is less than end y, offsetY becomes -2, and offsetX becomes 2.
					if (routeStartX > routeEndX && routeStartY != routeEndY) {
						arrowOffsetY = routeStartY < routeEndY ? -2.0F : 2.0F;
						arrowOffsetX = 2.0F;
					} else if (routeStartX < routeEndX && routeStartY != routeEndY) {
						arrowOffsetY = routeStartY < routeEndY ? -2.0F : 2.0F;
						arrowOffsetX = -2.0F;
					} else if (routeStartX == routeEndX && routeStartY != routeEndY) {
						arrowOffsetY = routeStartY < routeEndY ? -2.0F : 2.0F;
					} else if (routeStartY == routeEndY && routeStartX != routeEndX) {
						arrowOffsetX = routeStartX > routeEndX ? 2.0F : -2.0F;
					}
				}
			}
		}
		canvas.drawPath(routePath, routePaint);
		Paint arrowPaint = getPathArrowPaint();
		for (Path arrow : arrows) {
			canvas.drawPath(arrow, arrowPaint);
		}
		// projectedRoute is not empty here: onDraw calls drawRoute only for a non-empty
		// routePoints, and projectRoute keeps the list's length.
		DrawingPoint last = projectedRoute.get(projectedRoute.size() - 1);
		// In route mode with a target, the destination marker sits with its bottom on the last
		// point and is shifted left by a third of its width; clearing activeArrow stops
		// onTouchEvent from hit-testing a stale arrow.
		if (routeMode && navigationTarget != null) {
			markerMatrix.reset();
			markerMatrix.preTranslate(last.point.x - translationX - destinationMarker.getWidth() / 3,
					last.point.y - translationY - destinationMarker.getHeight());
			canvas.drawBitmap(destinationMarker, markerMatrix, null);
			activeArrow = null;
		} else {
			// Otherwise, when the last point leads to another level, the up bitmap is used for a
			// higher next level and the down bitmap for a lower one, centred on the point.
			if (last.level != last.nextLevel && last.changeFloorImageCanBeDisplayed) {
				Bitmap bitmap;
				if (last.level < last.nextLevel) {
					bitmap = forwardArrow;
				} else {
					bitmap = backArrow;
				}
				activeArrow = bitmap;
				// The position and target floor are kept so that onTouchEvent can hit-test a tap
				// against the arrow's bounds.
				activeArrowX = last.point.x - translationX - bitmap.getWidth() / 2;
				activeArrowY = last.point.y - translationY - activeArrow.getHeight() / 2;
				activeArrowFloor = last.nextLevel;
				// The bitmap turns about its own centre by the negative snapped heading, then
				// moves to its stored position.
				arrowMatrix.setRotate(-snapHeading, activeArrow.getWidth() / 2, activeArrow.getHeight() / 2);
				arrowMatrix.postTranslate(activeArrowX, activeArrowY);
				canvas.drawBitmap(activeArrow, arrowMatrix, null);
			}
		}
	}

	/**
	 * Both overrides only log or delegate to the default gesture handling.
	 */
	private void setGestureDetector(Context context) {
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent event, MotionEvent event1, float velocityX, float velocityY) {
				return super.onFling(event, event1, velocityX, velocityY);
			}

			@Override
			public boolean onScroll(MotionEvent event, MotionEvent event1, float distanceX, float distanceY) {
				DebugLog.debug(IndoorMapView.TAG, "dfd");
				return super.onScroll(event, event1, distanceX, distanceY);
			}
		});
	}

	private void drawLocation(Canvas canvas) {
		// The canvas is rotated only once a heading has been applied; the matching restore runs at
		// each exit path.
		if (targetRotation != 0.0001F) {
			canvas.save();
			canvas.rotate(this.mAnimatedRotation, rotationCenter.x, rotationCenter.y);
		}
		PointF point = toViewCoord(location.position);
		// The conversion can come back null; the save above is restored before returning so save
		// and restore stay balanced.
		if (point == null) {
			DebugLog.warn(TAG, "point is null, location is " + location.position);
			FirebaseCrashlytics.getInstance().log(TAG + " point is null, location is " + location.position);
			if (targetRotation != 0.0001F) {
				canvas.restore();
			}
			return;
		}
		locationPoint = point;
		float x = point.x;
		float y = point.y;
		// Converts the source-unit accuracy radius into view pixels with the current scale.
		float radius = getEstimatedRadius() * getScale();
		float currentX = displayedX;
		if (currentX != 0.0F) {
			float currentY = displayedY;
			if (currentY != 0.0F && followLocation && !animating) {
				// Move the displayed position a step towards the new location
				float stepX = (x - currentX) / 30.0F;
				float stepY = (y - currentY) / 30.0F;
				if (stepX > 0.0F) {
					displayedX = Math.min(x, currentX + stepX);
				} else {
					displayedX = Math.max(x, currentX + stepX);
				}
				if (stepY > 0.0F) {
					displayedY = Math.min(y, displayedY + stepY);
				} else {
					displayedY = Math.max(y, displayedY + stepY);
				}
			} else {
				// Without smoothing, or while an animation runs, the dot jumps straight to the new
				// point.
				displayedX = x;
				displayedY = y;
			}
		} else {
			displayedX = x;
			displayedY = y;
		}
		canvas.drawCircle(displayedX, displayedY, radius, circleFillPaint);
		canvas.drawCircle(displayedX, displayedY, radius, circleStrokePaint);
		PointMath.normalizeAngle(currentOrientation.adjustHeading(currentHeading));
		locationMatrix.reset();
		locationMatrix.postTranslate(displayedX - iconCenterX, displayedY - iconCenterY);
		float rotation = targetRotation;
		// Brings a negative rotation into 0 to 360 before the icon is turned the opposite way
		// about its own centre.
		float iconRotation = rotation < 0.0F ? rotation + 360.0F : rotation;
		locationMatrix.preRotate(-iconRotation, iconCenterX, iconCenterY);
		canvas.drawBitmap(locationIcon, locationMatrix, null);
		if (targetRotation != 0.0001F) {
			canvas.restore();
		}
		// Within 0.1 px the dot counts as arrived; until then another frame is requested so the
		// smoothing keeps moving.
		boolean arrived = Math.abs(displayedX - x) < 0.1F && Math.abs(displayedY - y) < 0.1F;
		if (followLocation && !arrived && !animating) {
			invalidate();
		}
	}

	private float getRotationStep(float from, float to) {
		// Works on the shorter arc. Example: from 350 to 10 the gap of 340 becomes 20 and is
		// marked wrapped, and the result is +0.5, so the angle climbs past 360.
		float difference = Math.abs(to - from);
		boolean wrapped;
		if (difference > 180.0F) {
			difference = 360.0F - difference;
			wrapped = true;
		} else {
			wrapped = false;
		}
		// A fortieth of the arc, but never less than 0.5 degrees: 80 degrees gives 2, and 10
		// degrees gives 0.5.
		float step = difference / 40.0F;
		if (step > 0.0F && step < 0.5F) {
			step = 0.5F;
		}
		if (step < 0.0F && step > -0.5F) {
			step = -0.5F;
		}
		DebugLog.debug(TAG, "rotation step is " + step);
		// The step is negative when moving down without wrapping or up with wrapping: 90 to 10
		// gives -2, and 10 to 90 gives +2.
		return (to > from) == wrapped ? step * -1.0F : step;
	}

	/**
	 * Builds a filled arrowhead whose tip is at (toX, toY), with two wing points at the same
	 * distance on either side of the reversed segment direction, sized from the configured arrow
	 * size times the default scale.
	 */
	private Path createArrowPath(float fromX, float fromY, float toX, float toY) {
		Path path = new Path();
		double dx = toX - fromX;
		double dy = toY - fromY;
		double angle = Math.atan2(dy, dx);
		Math.sqrt(dx * dx + dy * dy);
		double size = Math.abs((double) config.getArrowSize() * getDefaultScale() / Math.cos(100.0));
		double backAngle = angle + Math.PI;
		double leftAngle = backAngle + 100.0;
		double rightAngle = backAngle - 100.0;
		double tipX = toX;
		float leftX = (float) (Math.cos(leftAngle) * size + tipX);
		double tipY = toY;
		float leftY = (float) (Math.sin(leftAngle) * size + tipY);
		float rightX = (float) (tipX + Math.cos(rightAngle) * size);
		float rightY = (float) (tipY + Math.sin(rightAngle) * size);
		path.moveTo(leftX, leftY);
		path.lineTo(toX, toY);
		path.lineTo(rightX, rightY);
		// The fourth vertex is a weighted mean, three parts tip to one part each wing, which pulls
		// the base inward and gives the arrow a notched back.
		path.lineTo((toX * 3.0F + leftX + rightX) / 5.0F, (toY * 3.0F + leftY + rightY) / 5.0F);
		path.lineTo(leftX, leftY);
		path.close();
		return path;
	}

	private void inflatePopupLayout() {
		// Inflated into a fresh RelativeLayout that createPopupBitmap measures and renders;
		// onReady calls this only when point-of-interest details are enabled.
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService("layout_inflater");
		RelativeLayout layout = popupLayout = new RelativeLayout(getContext());
		inflater.inflate(LayoutRes.mapPopup, layout, true);
	}

	public boolean isShowOnMapActive() {
		return showPopup;
	}

	public boolean isLocationVisible() {
		// True only if the last on-screen check succeeded and location drawing is switched on.
		return locationVisible && showLocation;
	}

	public boolean isAutoScroll() {
		return autoScrollEnabled;
	}

	public boolean isMessageFailedMapsShown() {
		return failedMessageShown;
	}

	public void animateTo(float x, float y, float scale) {
		// The requested centre is (x * scale, y * scale): x 100, y 50 at scale 2 gives (200, 100).
		// The animation lasts 2000 ms and cannot be interrupted.
		SubsamplingScaleImageView.AnimationBuilder animation = animateScaleAndCenter(scale, new PointF(x * scale, y * scale));
		if (animation != null) {
			animation.withDuration(2000L).withEasing(1).withInterruptible(false).start();
		}
	}

	public void animateToWithDuration(float x, float y, float scale, long duration) {
		SubsamplingScaleImageView.AnimationBuilder animation = animateScaleAndCenter(scale, new PointF(x * scale, y * scale));
		if (animation != null) {
			animation.withDuration(duration).withEasing(1).withInterruptible(false).start();
		}
	}

	public void animateToLocation(PointF point, float scale, long duration) {
		// For SOUTH the point is mirrored into the turned image's coordinates before the view is
		// centred on it.
		PointF center = new PointF(point.x, point.y);
		if (currentOrientation == CompassDirection.SOUTH) {
			center.x = getSWidth() - point.x;
			center.y = getSHeight() - point.y;
		}
		SubsamplingScaleImageView.AnimationBuilder animation = animateScaleAndCenter(scale, center);
		if (animation != null) {
			animation.withDuration(duration).withEasing(1).withInterruptible(false).withOnAnimationEventListener(new SubsamplingScaleImageView.OnAnimationEventListener() {
				@Override
				public void onComplete() {
					IndoorMapView.this.animating = false;
				}

				@Override
				public void onInterruptedByNewAnim() {}

				@Override
				public void onInterruptedByUser() {}
			}).start();
		}
		// animating is cleared by onComplete; an interrupted animation leaves it set until
		// setLocation releases it 2500 ms after this timestamp.
		animating = true;
		lastLocationTime = System.currentTimeMillis();
	}

	public void showNavigationPoint(NavigationPoint point, boolean pending, boolean useDefaultScale) {
		// Without a pending floor change, skipScroll keeps setLocation from pulling the view back
		// to the user; with one, the target is kept so onImageLoaded can re-centre on it once the
		// new plan loads.
		skipScroll = !pending;
		animateToLocation(point.location, useDefaultScale ? getDefaultScale() : getScale(), 250L);
		this.destinationPending = pending;
		if (pending) {
			this.navigationTarget = point;
		} else {
			this.navigationTarget = null;
		}
		invalidate();
	}

	public void updateHeading(double heading, double routeHeading, boolean snapToRoute) {
		// Headings are ignored until a location has been set.
		if (location == null) {
			return;
		}
		previousHeading = currentHeading;
		headingMatched = false;
		// When snapping is requested and the device points within 90 degrees of the route, the
		// route heading replaces the device heading.
		if (snapToRoute && isHeadingAlongRoute(heading, PointMath.normalizeAngle(routeHeading))) {
			headingMatched = true;
			heading = routeHeading;
		}
		currentHeading = heading;
		// A repeated identical heading stops here, with no redraw and no orientation check.
		if (heading == previousHeading) {
			return;
		}
		// The | evaluates both sides; the target is set for the very first heading or once a
		// rotation is already active.
		if (previousHeading == -1.0 | targetRotation != 0.0001F) {
			targetRotation = (float) -currentOrientation.adjustHeading(heading);
		}
		if (!drawReady) {
			drawReady = true;
		}
		long now = System.currentTimeMillis();
		boolean sameOrientation;
		// Orientation matching uses CompassDirection.isFacing when special headings are enabled,
		// and otherwise an exact comparison of compass directions.
		if (IndoorLocationService.useSpecialHeadings) {
			sameOrientation = CompassDirection.isFacing(currentOrientation, heading);
		} else {
			CompassDirection direction = CompassDirection.fromHeading(heading);
			sameOrientation = currentOrientation.equals(direction);
		}
		if (!sameOrientation) {
			// A needed orientation swap is dropped when an image request happened less than
			// headingThreshold ms ago or an image is still loading; the next heading retries it.
			if (now - lastImageRequestTime < headingThreshold || loadingImage) {
				Log.d(TAG,
						"image update request was filtered due to direction threshold " + headingThreshold + " time passed "
						+ (now - lastImageRequestTime));
				return;
			}
			DebugLog.debug(TAG, "orientation changed, Updating");
			orientationChanging = true;
			orientationHandled = false;
			drawReady = false;
			lastOrientationChangeTime = now;
			// The current centre is stored in source coordinates, once per pending swap.
			if (pendingCenter == null) {
				PointF center = toSourceCoord(getCenter());
				pendingCenter = new PointF(center.x, center.y);
			}
			// If changeImage refuses, the flags are reset so onDraw does not add the 180-degree
			// flip for an image that never arrives.
			if (!changeImage(currentFileName, RotationMode.DIRECTION_AUTOCHANGE)) {
				DebugLog.debug(TAG, "image change canceled");
				orientationChanging = false;
				orientationHandled = true;
				return;
			}
		}
		invalidate();
	}

	public final boolean changeImage(String fileName, RotationMode type) {
		// Requests are throttled per type: heading-driven ones use headingThreshold and others
		// 5000 ms. A FLOOR_AUTOCHANGE 3000 ms after the last request is dropped. MANUAL requests
		// skip the check and do not update the timestamp.
		long now = System.currentTimeMillis();
		RotationMode directionChange = RotationMode.DIRECTION_AUTOCHANGE;
		long threshold;
		if (type == directionChange) {
			threshold = headingThreshold;
		} else {
			threshold = 5000L;
		}
		if (type != RotationMode.MANUAL) {
			if (now - lastImageRequestTime < threshold) {
				Log.d(TAG,
						"image update request was filtered due to threshold " + threshold + " time passed "
						+ (now - lastImageRequestTime));
				return false;
			}
			lastImageRequestTime = now;
		}
		if (fileName == null) {
			// The null check comes after throttling, so a throttled null name returns false rather
			// than throwing.
			throw new IllegalArgumentException("No image available.");
		}
		// The name is stored as a format template whose %s receives the orientation suffix.
		this.currentFileName = fileName;
		imageOrientation = currentOrientation;
		if (type == directionChange) {
			// Heading-driven changes take the orientation from the current heading; other changes
			// keep the displayed orientation.
			imageOrientation = CompassDirection.fromHeading(currentHeading);
		}
		String nextFileName = String.format(this.currentFileName, imageOrientation.getFileNameSuffix());
		if (nextFileName.equals(lastLoadedFileName)) {
			return false;
		}
		DebugLog.debugFormat(TAG, "next image file name is %s", nextFileName);
		if (AppConfig.getConfig().isDownloadEnabled()) {
			try {
				// When preparation returns false, the orientation chosen above is reverted and
				// nothing loads now.
				if (!AppConfig.getMapVersionManager().prepareMap(nextFileName, type)) {
					DebugLog.debugFormat(TAG, "map downloader returned null for file %s", nextFileName);
					imageOrientation = currentOrientation;
					return false;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}
		if (getInstance().progressCancelable) {
			return false;
		}
		DebugLog.debug(TAG, "requests loading image: " + nextFileName);
		lastLoadedFileName = nextFileName;
		MapLoadingListener listener = this.loadingListener;
		if (listener != null) {
			listener.onLoadStart(type);
		}
		// loadingImage stays true until onImageLoaded, or until loadImage finds no valid file.
		// Until then onDraw skips all overlays and setLocation does not auto-scroll.
		loadingImage = true;
		firstLocation = true;
		if (type == directionChange) {
			// For heading-driven changes the scale and the mirrored centre carry over, so the same
			// spot stays in view on the turned image.
			if (getCenterTransposed() != null) {
				loadImage(nextFileName, new ImageViewState(getScale(), getCenterTransposed(), getOrientation()), type);
			} else {
				loadImage(nextFileName, getState(), type);
			}
		} else {
			loadImage(nextFileName, getState(), type);
		}
		// && binds tighter than ||: a heading change needs the location visible, and a floor
		// change also needs a non-null location.
		pendingFloorChange = type == directionChange && isLocationVisible()
				|| type == RotationMode.FLOOR_AUTOCHANGE && location != null && isLocationVisible();
		this.pendingDownloadType = type;
		return true;
	}

	public final boolean changeImageForLevel(String fileName, RotationMode type, int level) {
		// The level is stored even when changeImage filters the request.
		this.visibleLevel = level;
		return changeImage(fileName, type);
	}

	public void setLocation(MapLocation newLocation, boolean forced) {
		DebugLog.debugFormat(TAG, "setting location in mapview %s", newLocation);
		locationSource = newLocation.axis;
		MapLocation previous = location;
		if (previous != null) {
			SmoothDrawingListener listener = this.smoothDrawingListener;
			if (listener != null) {
				// Smooth movement is used only for unforced updates that the listener deems nearby
				// and that are not the first location on the map; this is evaluated only when a
				// previous location and a listener exist.
				followLocation = !forced && listener.isNearby(previous, newLocation) && !firstLocation;
				if (firstLocation) {
					firstLocation = false;
				}
			}
		}
		location = newLocation;
		boolean onScreen = isLocationOnScreen(newLocation);
		// Releases an animation flag that an interruption never cleared, 2500 ms after the
		// animation began.
		if (animating && System.currentTimeMillis() - lastLocationTime > 2500L) {
			animating = false;
		}
		MapLocation current = location;
		// Auto-scroll recentres only when the dot is visible but outside the central box, and no
		// forced update, skip flag, animation, popup, unfinished setup or image load is in the
		// way.
		if (current != null && autoScrollEnabled && !forced && !isInCenterArea(current) && onScreen && !skipScroll
				&& !animating && !showPopup && isReady() && !loadingImage) {
			DebugLog.debugFormat(TAG, "scrolling to position is setlocation %s", newLocation);
			scrollToLocation(getDefaultScale());
		} else if (!onScreen) {
			// An off-screen dot is followed at the current scale when auto-scroll is on; otherwise
			// the locate-me button is offered instead.
			if (autoScrollEnabled) {
				scrollToLocation(getScale());
			} else {
				notifyLocateMeVisibility(true);
			}
		}
		// The & evaluates both sides; when zoomed out to the configured minimum auto scale or
		// below, the view snaps back to the default scale around the current centre.
		if (!loadingImage & getScale() <= AppConfig.getConfig().getMinAutoScale()) {
			setScaleAndCenter(getDefaultScale(), getCenter());
		}
		invalidate();
	}

	public void setRoute(List<DrawingPoint> points, boolean routeMode, NavigationPoint target, PopupTapListener listener) {
		// A list of zero or one point counts as no route; a null list stays null.
		if (points != null && points.size() <= 1) {
			routePoints = null;
		} else {
			routePoints = points;
		}
		this.routeMode = routeMode;
		if (routeMode) {
			// The destination is replaced only in route mode, so a non-route call keeps any
			// earlier target.
			this.navigationTarget = target;
		}
		// Clearing the path and the projection forces drawRoute to reproject on the next frame.
		routePath.reset();
		projectedRoute = null;
		this.popupTapListener = listener;
		invalidate();
	}

	public final PointF toViewCoord(PointF point) {
		// For SOUTH the source point is mirrored against the image size before conversion.
		if (currentOrientation == CompassDirection.SOUTH) {
			return sourceToViewCoord(getSWidth() - point.x, getSHeight() - point.y);
		}
		return sourceToViewCoord(point);
	}

	public boolean toggleScrolling() {
		// The XOR assignment flips the flag and returns its new value.
		return useScrolling ^= true;
	}

	public final PointF toSourceCoord(PointF point) {
		// For SOUTH the view point is mirrored against the view size before conversion.
		if (currentOrientation == CompassDirection.SOUTH) {
			return viewToSourceCoord(getWidth() - point.x, getHeight() - point.y);
		}
		return viewToSourceCoord(point);
	}

	@Override
	public void onComplete() {
		handler.sendEmptyMessage(MSG_DISMISS_PROGRESS);
	}

	@Override
	public void onDataReady(String fileName, RotationMode type) {
		DebugLog.debug(TAG, "Download of " + fileName + " finished. Starting bitmap init task");
		handler.sendEmptyMessage(MSG_DISMISS_PROGRESS);
		// A plan downloaded for a floor the map has left since is stored, not shown.
		if (currentFileName == null || fileName.startsWith(currentFileName.substring(0, currentFileName.lastIndexOf('_') + 1))) {
			changeImage(fileName, type);
		}
	}

	@Override
	public void onProgress(int progress) {
		// The percentage travels in arg1 to the main-thread handler.
		Message message = new Message();
		message.what = MSG_UPDATE_PROGRESS;
		message.arg1 = progress;
		handler.sendMessage(message);
	}

	public float getContentHeight() {
		return getSHeight() * getScale();
	}

	public float getContentWidth() {
		return getSWidth() * getScale();
	}

	public float getDefaultScale() {
		return defaultScale;
	}

	public RotationMode getLastDownloadImageType() {
		return lastDownloadType;
	}

	protected float getOriginalContentHeight() {
		return getSHeight();
	}

	protected float getOriginalContentWidth() {
		return getSWidth();
	}

	public int getVisibleLevel() {
		return visibleLevel;
	}

	/**
	 * Converts the route points to view coordinates.
	 */
	public List<DrawingPoint> projectRoute(List<DrawingPoint> points) {
		// Copies every field and converts only the position to view coordinates; the list must not
		// be null.
		List<DrawingPoint> projected = new ArrayList<>(points.size());
		for (DrawingPoint point : points) {
			projected.add(new DrawingPoint(toViewCoord(point.point), point.skipConnectToNext, point.distanceCovered, point.level, point.nextLevel, point.changeFloorImageCanBeDisplayed));
		}
		return projected;
	}

	public void setShowLocation(boolean showLocation) {
		this.showLocation = showLocation;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.save();
		if (locationPoint == null) {
			locationPoint = new PointF();
		}
		// A new rotation target is taken at most every 200 ms, never during an orientation swap or
		// before the first heading after a load, and not while a popup is shown at zero rotation.
		if (targetRotation != 0.0001F && System.currentTimeMillis() - lastRotationTime > 200L && !orientationChanging && drawReady
				&& (!showPopup || this.mAnimatedRotation != 0.0F)) {
			DebugLog.debug(TAG, " Rotating, previous heading is " + lastHeading + " next is " + targetRotation);
			if (showPopup) {
				// A visible popup forces the target to 0 so its text stays upright.
				targetRotation = 0.0F;
			}
			if (targetRotation < 0.0F) {
				targetRotation = targetRotation + 360.0F;
			}
			if (AppConfig.getConfig().isRightAngleRotation()) {
				// Snaps to the nearest right angle: 130 / 90 = 1.44 rounds to 1, giving 90.
				float snapped = this.snapHeading = Math.round(targetRotation / 90.0F) * 90;
				rotationStep = getRotationStep(this.mAnimatedRotation, snapped);
			} else {
				rotationStep = getRotationStep(this.mAnimatedRotation, targetRotation);
			}
			DebugLog.debug(TAG, "animation step is " + rotationStep);
			DebugLog.debug(TAG, " changing n rotation from " + lastHeading + " to is " + targetRotation);
			lastHeading = targetRotation;
			lastRotationTime = System.currentTimeMillis();
		}
		if (targetRotation != 0.0001F) {
			rotationCenter.x = getWidth() / 2.0F;
			rotationCenter.y = getHeight() / 2.0F;
			// Once per swap the animated angle gains 180 degrees, because the new image is the
			// plan turned half a turn; 270 becomes 450 and wraps to 90.
			if (!orientationHandled && orientationChanging) {
				orientationHandled = true;
				this.mAnimatedRotation += 180.0F;
				DebugLog.debug(TAG, "switched angle by 180");
				if (this.mAnimatedRotation > 360.0F) {
					this.mAnimatedRotation = this.mAnimatedRotation - 360.0F;
				}
				lastHeading = this.mAnimatedRotation;
				DebugLog.debug(TAG, "mRotation is " + targetRotation + " , mAnimatedRotation " + this.mAnimatedRotation
						+ " ,mIsOrientationChanging " + orientationChanging);
			}
			canvas.save();
			canvas.rotate(this.mAnimatedRotation, rotationCenter.x, rotationCenter.y);
		}
		// The tiles are drawn under the current rotation.
		super.onDraw(canvas);
		if (targetRotation != 0.0001F) {
			canvas.restore();
		}
		float remaining = Math.abs(this.mAnimatedRotation - (AppConfig.getConfig().isRightAngleRotation() ? this.snapHeading : lastHeading));
		// One step is taken per frame, each requesting another frame, until the remaining angle is
		// within the threshold or smaller than a step; the angle is kept within 0 to 360.
		if (remaining > rotationThreshold && rotationStep != 0.0F && remaining > Math.abs(rotationStep) && !orientationChanging && drawReady
				&& (!showPopup || this.mAnimatedRotation != 0.0F)) {
			rotating = true;
			this.mAnimatedRotation = this.mAnimatedRotation + rotationStep;
			if (this.mAnimatedRotation < 0.0F) {
				this.mAnimatedRotation = this.mAnimatedRotation + 360.0F;
			}
			if (this.mAnimatedRotation > 360.0F) {
				this.mAnimatedRotation = this.mAnimatedRotation % 360.0F;
			}
			updateType = UpdateType.RotationUpdate;
			invalidate();
		} else {
			rotating = false;
		}
		// While an image loads, no overlays are drawn.
		if (loadingImage) {
			return;
		}
		if (isImageLoaded()) {
			getContentWidth();
			getContentHeight();
			float scale = getScale();
			float translationX = getTranslationX();
			float translationY = getTranslationY();
			if (targetRotation != 0.0001F) {
				canvas.save();
				canvas.rotate(this.mAnimatedRotation, rotationCenter.x, rotationCenter.y);
			}
			// The route is drawn only once a heading has been applied.
			if (ListUtil.isNotEmpty(routePoints) && targetRotation != 0.0001F) {
				drawRoute(canvas, translationX, translationY);
			}
			canvas.restore();
			if (location != null && showLocation) {
				drawLocation(canvas);
			}
			NavigationPoint target = this.navigationTarget;
			if (target != null && destinationMatrix != null) {
				PointF targetLocation = target.location;
				// The destination marker is drawn only on the level it belongs to.
				if (targetLocation != null && visibleLevel == target.level) {
					PointF point = toViewCoord(targetLocation);
					if (point != null) {
						destinationMatrix.reset();
						destinationMatrix.preTranslate(point.x - translationX - destinationMarker.getWidth() / 3,
								point.y - translationY - destinationMarker.getHeight());
					}
					canvas.drawBitmap(destinationMarker, destinationMatrix, null);
				}
			}
			NavigationPoint popup = popupPoint;
			if (popup != null && popup.location != null && showPopup && visibleLevel == popup.levelClickedOn) {
				Bitmap bitmap = createPopupBitmap(popup);
				NavigationPoint currentTarget = this.navigationTarget;
				popupMatrix.reset();
				// A popup for the current target sits three marker heights above it and is turned
				// by the negative target rotation; any other popup is shifted left by the
				// container width and lifted by one and a half bitmap heights.
				if (currentTarget != null && currentTarget.id == popupPoint.id && visibleLevel == currentTarget.level) {
					PointF point = toViewCoord(currentTarget.location);
					popupX = point.x - translationX - bitmap.getWidth() / 2;
					float y = popupY = point.y - translationY - destinationMarker.getHeight() * 3;
					popupMatrix.preTranslate(popupX, y);
					popupMatrix.preRotate(-targetRotation);
				} else {
					PointF point = toViewCoord(popupPoint.location);
					popupX = point.x - translationX - popupWidth;
					float y = popupY = point.y - translationY - bitmap.getHeight() * 3 / 2;
					popupMatrix.preTranslate(popupX, y);
				}
				canvas.drawBitmap(bitmap, popupMatrix, null);
				// The drawn popup's size is kept alongside its position.
				popupHeightPx = bitmap.getScaledHeight(canvas);
				popupWidthPx = bitmap.getScaledWidth(canvas);
			}
			// These values are compared on the next frame to decide whether the route must be
			// reprojected.
			previousOrientation = currentOrientation;
			lastScale = scale;
			lastTranslationX = translationX;
			lastTranslationY = translationY;
		}
		lastDrawTime = System.currentTimeMillis();
	}

	@Override
	public void onImageLoaded() {
		DebugLog.debug(TAG, "Done loading image.");
		if (!ignoreImageLoaded) {
			// The orientation chosen in changeImage becomes current only now; drawReady stays
			// false until the next heading update sets it again.
			currentOrientation = imageOrientation;
			drawReady = false;
			// A destination requested during the floor change is centred now at the current scale.
			if (destinationPending && navigationTarget != null) {
				DebugLog.debug(TAG, "destination exists after changed image");
				animateToLocation(navigationTarget.location, getScale(), 250L);
				destinationPending = false;
				skipScroll = false;
			} else if (MapActivity.initialScrollDone && pendingFloorChange) {
				scrollToLocation(getScale());
			} else if (location != null && !MapActivity.initialScrollDone) {
				scrollToLocation(getDefaultScale());
				if (!MapActivity.initialScrollDone) {
					MapActivity.initialScrollDone = true;
				} else {
					this.pendingCenter = null;
				}
			}
		}
		MapLoadingListener listener = this.loadingListener;
		if (listener != null) {
			listener.onLoadFinish(pendingDownloadType);
		}
		// Cleared after the listener is notified, so overlays and auto-scroll resume from the next
		// frame on.
		loadingImage = false;
		orientationChanging = false;
	}

	@Override
	public void onReady() {
		// The popup layout exists only when details are enabled, which createPopupBitmap relies
		// on.
		if (AppConfig.getConfig().isPoiDetailsEnabled()) {
			inflatePopupLayout();
		}
		setDefaultScale(MapScales.getDefaultScale(getContext().getApplicationContext()));
		setMaxScale(MapScales.getMaxScale(getContext().getApplicationContext()));
		setPanEnabled(true);
	}

	@Override
	public void onStart() {
		// Download start is forwarded to the main-thread handler, which shows the progress dialog.
		handler.sendEmptyMessage(MSG_SHOW_PROGRESS);
	}

	@Override
	@SuppressLint("ClickableViewAccessibility")
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		// A press inside the level arrow's stored bounds reports the arrow's floor; the event
		// still goes to the superclass so panning and zooming keep working.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			float x = event.getX();
			float y = event.getY();
			Bitmap arrow = activeArrow;
			if (arrow != null && x > activeArrowX && x < activeArrowX + arrow.getWidth()
					&& y > activeArrowY && y < activeArrowY + activeArrow.getHeight()) {
				PopupTapListener listener = this.popupTapListener;
				if (listener != null) {
					listener.onLevelArrowClicked(activeArrowFloor);
				}
			}
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Renders the popup layout for the given point into a bitmap.
	 */
	public Bitmap createPopupBitmap(NavigationPoint point) {
		TextView nameView = (TextView) popupLayout.findViewById(IdRes.popupName);
		TextView subtitleView = (TextView) popupLayout.findViewById(IdRes.popupSubtitle);
		TextView detailsView = (TextView) popupLayout.findViewById(IdRes.popupDetails);
		ImageView iconView = (ImageView) popupLayout.findViewById(IdRes.popupIcon);
		TextView emptyView = (TextView) popupLayout.findViewById(IdRes.popupEmptyText);
		LinearLayout container = (LinearLayout) popupLayout.findViewById(IdRes.popupContainer);
		// A point with id 0 and no name shows the empty-state text and hides every other field.
		if (point.id == 0L && point.name == null) {
			emptyView.setVisibility(View.VISIBLE);
			nameView.setVisibility(View.GONE);
			subtitleView.setVisibility(View.GONE);
			detailsView.setVisibility(View.GONE);
			iconView.setVisibility(View.GONE);
		} else {
			emptyView.setVisibility(View.GONE);
			nameView.setVisibility(View.VISIBLE);
			subtitleView.setVisibility(View.VISIBLE);
			detailsView.setVisibility(View.VISIBLE);
			iconView.setVisibility(View.VISIBLE);
			nameView.setText(point.name);
			subtitleView.setText(point.name2);
		}
		popupLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// Unspecified measure specs let the layout take its natural size, which then sets the
		// bitmap's size.
		popupLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		RelativeLayout layout = popupLayout;
		layout.layout(0, 0, layout.getMeasuredWidth(), popupLayout.getMeasuredHeight());
		Bitmap bitmap = Bitmap.createBitmap(popupLayout.getMeasuredWidth(), popupLayout.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		popupLayout.draw(canvas);
		// onDraw uses this container width to shift a non-target popup left of its point.
		popupWidth = container.getWidth();
		return bitmap;
	}

	public void dismissProgressDialog() {
		ProgressDialog dialog = progressDialog;
		if (dialog != null && dialog.isShowing()) {
			progressDialog.cancel();
		}
	}

	public void setDefaultScale(float defaultScale) {
		this.defaultScale = defaultScale;
	}

	public void setHeadingDirectionThreshold(int seconds) {
		// Converts seconds to milliseconds: 3 becomes 3000.
		headingThreshold = seconds * 1000;
	}

	public void setIsShowOnMapActive(boolean showPopup) {
		this.showPopup = showPopup;
	}

	public void setLastDownloadImageType(RotationMode type) {
		lastDownloadType = type;
	}

	public void setOnLocateMeButtonVisibilityChangeListener(LocateMeListener listener) {
		this.locateMeListener = listener;
	}

	public void setOnLongPressListener(LongPressListener listener) {
		this.longPressListener = listener;
	}

	public void setOnMapLoadingListener(MapLoadingListener listener) {
		this.loadingListener = listener;
	}

	public void setOnMapOrientationChangedListener(OrientationListener listener) {
		this.orientationListener = listener;
	}

	public void setPopupPointToDraw(NavigationPoint point) {
		// Does nothing when details are disabled; a null point hides the popup but keeps the
		// previous point.
		if (!AppConfig.getConfig().isPoiDetailsEnabled()) {
			return;
		}
		if (point == null) {
			showPopup = false;
		} else {
			showPopup = true;
			popupPoint = point;
		}
		invalidate();
	}

	public void setSmoothDrawingListener(SmoothDrawingListener listener) {
		this.smoothDrawingListener = listener;
	}

	public void setAutoScroll(boolean autoScroll) {
		autoScrollEnabled = autoScroll;
	}

	public void setFirstLocationForNewMap(boolean firstLocation) {
		this.firstLocation = firstLocation;
	}

	public void setMessageFailedMapsShown(boolean shown) {
		this.failedMessageShown = shown;
	}

	public final void forceScrollToPosition(ZoomType type) {
		DebugLog.debugFormat(TAG, "forceScrollToPosition with type %s", type);
		if (location != null) {
			if (type == ZoomType.CURRENT_ZOOM) {
				scrollToLocation(getScale());
			}
			if (type == ZoomType.DEFAULT_ZOOM) {
				scrollToLocation(getDefaultScale());
			}
		}
	}

	/**
	 * Sets up the paints and bitmaps used for drawing; recycles the given attributes.
	 */
	public void applyXMLAttrs(TypedArray array) {
		// Every value comes from AppConfig rather than from the typed array, which is still
		// recycled in the finally block.
		try {
			int strokeWidth = AppConfig.getConfig().getLocationStrokeWidth();
			int strokeColor = AppConfig.getConfig().getLocationStrokeColor();
			int fillColor = AppConfig.getConfig().getLocationFillColor();
			int routeColor = AppConfig.getConfig().getPrimaryColor();
			int routeWidth = AppConfig.getConfig().getRouteWidth();
			circleStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			circleStrokePaint.setStyle(Paint.Style.STROKE);
			circleStrokePaint.setStrokeWidth(strokeWidth);
			circleStrokePaint.setColor(strokeColor);
			circleFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			circleFillPaint.setStyle(Paint.Style.FILL);
			circleFillPaint.setColor(fillColor);
			Drawable icon = ContextCompat.getDrawable(getContext(), DrawableRes.locationIcon);
			Objects.requireNonNull(icon);
			// Each drawable must be a BitmapDrawable, or the cast fails.
			locationIcon = ((BitmapDrawable) icon).getBitmap();
			iconCenterX = locationIcon.getWidth() / 2;
			iconCenterY = locationIcon.getHeight() / 2;
			Drawable marker = ResourcesCompat.getDrawable(context.getResources(), DrawableRes.destinationMarker, null);
			Objects.requireNonNull(marker);
			destinationMarker = ((BitmapDrawable) marker).getBitmap();
			Drawable forward = ResourcesCompat.getDrawable(context.getResources(), DrawableRes.levelUpArrow, null);
			Objects.requireNonNull(forward);
			forwardArrow = ((BitmapDrawable) forward).getBitmap();
			Drawable back = ResourcesCompat.getDrawable(context.getResources(), DrawableRes.levelDownArrow, null);
			Objects.requireNonNull(back);
			backArrow = ((BitmapDrawable) back).getBitmap();
			markerMatrix = new Matrix();
			arrowMatrix = new Matrix();
			fileNames = new ArrayList<>();
			routePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			routePaint.setDither(true);
			routePaint.setStyle(Paint.Style.STROKE);
			routePaint.setStrokeJoin(Paint.Join.MITER);
			routePaint.setStrokeCap(Paint.Cap.ROUND);
			routePaint.setStrokeWidth(routeWidth);
			routePaint.setColor(routeColor);
			routePaint.setShadowLayer(6.0F, 0.0F, 0.0F, Color.BLACK);
			// A copy of the route paint, twice as wide and white.
			highlightPaint = new Paint(routePaint);
			highlightPaint.setStrokeWidth(routeWidth * 2);
			highlightPaint.setColor(Color.parseColor("#ffffff"));
		} finally {
			array.recycle();
		}
	}

	public boolean isDefaultScale() {
		// Tolerance is 0.1: with a default of 2.0, a scale of 2.05 counts as default.
		return Math.abs(getScale() - getDefaultScale()) < 0.1;
	}

	@Override
	public void onImageLoadError(Exception e) {}

	@Override
	public void onPreviewLoadError(Exception e) {}

	@Override
	public void onPreviewReleased() {}

	@Override
	public void onTileLoadError(Exception e) {}

	public interface PopupTapListener {
		void onLevelArrowClicked(int level);
	}

	public class MapStateListener implements SubsamplingScaleImageView.OnStateChangedListener {
		@Override
		public void onCenterChanged(PointF newCenter, int origin) {
			// For origin value 2, auto-scroll stops and the locate-me button is offered; any
			// centre change marks the route for reprojection.
			if (origin == 2) {
				IndoorMapView.this.autoScrollEnabled = false;
				IndoorMapView.this.notifyLocateMeVisibility(true);
			}
			IndoorMapView.this.centerChanged = true;
		}

		@Override
		public void onScaleChanged(float newScale, int origin) {
			if (IndoorMapView.this.locateMeListener != null) {
				// The locate-me button is shown whenever the scale is away from the default.
				IndoorMapView.this.locateMeListener.onLocateMeVisibilityChanged(!IndoorMapView.this.isDefaultScale());
			}
		}
	}

	/**
	 * Selects the scale passed to scrollToLocation in forceScrollToPosition.
	 */
	public enum ZoomType {
		DEFAULT_ZOOM,
		CURRENT_ZOOM
	}

	protected enum UpdateType {
		HeadingUpdate,
		RotationUpdate,
		LocationUpdate
	}

}
