/*
 * Fetches a route between two GeoLocations from the routing server on the loader's background
 * thread and turns it into a NavigationPath for the given FloorPlanSet. loadInBackground builds a
 * new OkHttp client and Retrofit instance on every load. It then picks one of four Retrofit
 * interfaces from AppConfig: the Ext interface when the new API is off, and otherwise the venue id
 * and the localized-routing flag choose between the plain, venue and venue-plus-locale interfaces.
 * All four call the same byfloor endpoint, and the response is null-checked before
 * NavigationPathBuilder converts it. Network, HTTP and parsing failures end in a null result, not
 * an exception.
 */
package com.meldetro.dizinav.content.loader;

import android.content.Context;
import android.util.Log;

import androidx.annotation.Keep;
import androidx.loader.content.AsyncTaskLoader;

import app.config.AppConfig;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.meldetro.dizinav.content.GeoLocation;
import com.meldetro.dizinav.content.navigation.GeoNavigationPath;
import com.meldetro.dizinav.content.navigation.GeoNavigationPathExt;
import com.meldetro.dizinav.content.navigation.NavigationPath;
import com.meldetro.dizinav.content.navigation.NavigationPathBuilder;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import app.navigation.AnalyticsEvent;

import floorplan.FloorPlanSet;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Query;

public class NavigationPathLoader extends AsyncTaskLoader<NavigationPath> {
    private final FloorPlanSet floorPlanSet;
    private final GeoLocation start;
    private final GeoLocation end;
    /**
     * When true, the route may skip the accessibility restriction; every request sends the
     * negation of this flag as isAccessiblePath.
     */
    private final boolean skipAccessible;
    /**
     * Only the six-argument constructor sets this, and only the localized branch sends it; with
     * the five-argument constructor it stays null.
     */
    private String locale;

    /**
     * Leaves locale null, so on the localized-routing branch the request goes out without a locale
     * value.
     */
    public NavigationPathLoader(Context context, FloorPlanSet floorPlanSet, GeoLocation start, GeoLocation end, boolean isSkipAccessible) {
        super(context);
        this.floorPlanSet = floorPlanSet;
        this.start = start;
        this.end = end;
        this.skipAccessible = isSkipAccessible;
    }

    public NavigationPathLoader(Context context, FloorPlanSet floorPlanSet, GeoLocation start, GeoLocation end, boolean isSkipAccessible, String locale) {
        super(context);
        this.floorPlanSet = floorPlanSet;
        this.start = start;
        this.end = end;
        this.skipAccessible = isSkipAccessible;
        this.locale = locale;
    }

    /**
     * Runs on the loader's worker thread, which is why the blocking call.execute() calls below are
     * allowed; the returned value is what the loader framework delivers.
     */
    @Override
    public NavigationPath loadInBackground() {

        Log.d("NavigationPathLoader", "NET SERVICE START");

        // Read on every load, so a server URL changed in AppConfig applies to the next load.
        String baseUrl = AppConfig.getInstance().getServerUrl();
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        // BODY level writes the headers and full bodies of every request and response to the log.
        interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);

        // A stalled connect, read or write waits up to 60 seconds before throwing, which then
        // lands in the catch block below.
        OkHttpClient httpClient = new OkHttpClient.Builder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .addInterceptor(interceptor)
                .build();

        // Lenient mode lets Gson accept JSON that strict parsing would reject, such as unquoted
        // names.
        Gson gson = new GsonBuilder().setLenient().create();

        // The interface paths start with '/', so Retrofit resolves them against the host of
        // baseUrl and drops any path part that baseUrl carries.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(httpClient)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();

        // Stays null unless a branch reaches NavigationPathBuilder.
        NavigationPath data = null;

        // Any exception from here on, whether an IO failure in execute() or an error thrown by a
        // builder, is caught below and turns into a null result.
        try {
            // Example of the branch choice with the new API on: venue id 2 uses RoutingService
            // with no venueid parameter; venue id 5 uses the locale interface if localized routing
            // is on and RoutingServiceNewApi if it is off.
            if (AppConfig.getInstance().isNewApiEnabled()){

                Log.d("NavigationPathLoader", "NET SERVICE A0");

                if (AppConfig.getInstance().getVenueId() <= 2) {
                    RoutingService navigationService = retrofit.create(RoutingService.class);
                    // isAccessiblePath is the inverse of skipAccessible, so skipAccessible=false
                    // sends isAccessiblePath=true.
                    Call<GeoNavigationPath> call = navigationService.getNavigationPath(start.longitude, start.latitude, start.level,
                            end.longitude, end.latitude, end.level, !skipAccessible);
                    // Synchronous call that blocks this thread until a response arrives or a
                    // timeout fires.
                    Response<GeoNavigationPath> navigationPathResponse = call.execute();

                    Log.d("NavigationPathLoader", "NET SERVICE A1: " + navigationPathResponse);

                    // Retrofit gives a null body for non-2xx responses, so an HTTP error also ends
                    // in the null return below.
                    GeoNavigationPath geoNavigationPath = navigationPathResponse.body();

                    Log.d("NavigationPathLoader", "NET SERVICE A2: " + geoNavigationPath);

                    // The builder needs the source, the destination and the per-floor map; if any
                    // of them is null the load returns null, before analytics is logged.
                    if (geoNavigationPath == null || geoNavigationPath.source == null || geoNavigationPath.destination == null || geoNavigationPath.pointsOfFloors == null) {
                        return null;
                    }
                    // The configured route log format is used as the format string; the URL
                    // template, base URL, path and coordinates are passed to it as arguments.
                    AppConfig.analytics.logDetail(AnalyticsEvent.NAV_API_REQUEST.toString(), String.format(AppConfig.getInstance().getRouteLogFormat(),
                                "%s%s?lat1=%s&lon1=%s&level1=%d&lat2=%s&lon2=%s&level2=%d", baseUrl, "/api/routing/byfloor", start.latitude, start.longitude,
                                start.level, end.latitude, end.longitude, end.level));

                    Log.d("NavigationPathLoader", "NET SERVICE A3");

                    // Converts the server route onto the floor plans; this becomes the loader's
                    // result.
                    data = NavigationPathBuilder.createPath(floorPlanSet, geoNavigationPath);
                    Log.d("NavigationPathLoader", "NET SERVICE A4: " + data);
                } else {

                    Log.d("NavigationPathLoader", "NET SERVICE BB0");

                    // Localized routing also sends venueid, locale and isForWidget.
                    if (AppConfig.getInstance().isLocalizedRouting()){

                        Log.d("NavigationPathLoader", "NET SERVICE B0");

                        // This URL is only logged; Retrofit builds the real request from the query
                        // parameters below.
                        String url = baseUrl + "/api/routing/byfloor" + "?lat1=" + start.latitude + "&lon1=" + start.longitude + "&level1=" + start.level +
                                "&lat2=" + end.latitude + "&lon2=" + end.longitude + "&level2=" + end.level + "&venueid=" + AppConfig.getInstance().getVenueId() + "&locale=" + locale;

                        Log.d("NavigationPathLoader", "Route Instructions request: " + url);

                        RoutingServiceNewApiWithLocale navigationService = retrofit.create(RoutingServiceNewApiWithLocale.class);
                        // isForWidget is always false from this loader; this branch logs no
                        // analytics event.
                        Call<GeoNavigationPath> call = navigationService.getNavigationPathNewApiWithLocale(start.longitude, start.latitude, start.level,
                                end.longitude, end.latitude, end.level, AppConfig.getInstance().getVenueId(), this.locale,!skipAccessible, false);
                        Response<GeoNavigationPath> navigationPathResponse = call.execute();

                        Log.d("NavigationPathLoader", "NET SERVICE B1: " + navigationPathResponse);

                        GeoNavigationPath geoNavigationPath = navigationPathResponse.body();

                        Log.d("NavigationPathLoader", "NET SERVICE B2: " + geoNavigationPath);

                        if (geoNavigationPath == null || geoNavigationPath.source == null || geoNavigationPath.destination == null || geoNavigationPath.pointsOfFloors == null) {
                            return null;
                        }

                        Log.d("NavigationPathLoader", "NET SERVICE B3");

                        data = NavigationPathBuilder.createPath(floorPlanSet, geoNavigationPath);

                        Log.d("NavigationPathLoader", "NET SERVICE B4: " + data);

                    } else {

                        Log.d("NavigationPathLoader", "NET SERVICE C0");

                        // Same request as the localized branch but without locale and isForWidget;
                        // the venue id is read from AppConfig at call time.
                        RoutingServiceNewApi navigationService = retrofit.create(RoutingServiceNewApi.class);
                        Call<GeoNavigationPath> call = navigationService.getNavigationPathNewApi(start.longitude, start.latitude, start.level,
                                end.longitude, end.latitude, end.level, AppConfig.getInstance().getVenueId(),!skipAccessible);
                        Response<GeoNavigationPath> navigationPathResponse = call.execute();

                        Log.d("NavigationPathLoader", "NET SERVICE C1: " + navigationPathResponse);

                        GeoNavigationPath geoNavigationPath = navigationPathResponse.body();

                        Log.d("NavigationPathLoader", "NET SERVICE C2: " + geoNavigationPath);

                        if (geoNavigationPath == null || geoNavigationPath.source == null || geoNavigationPath.destination == null || geoNavigationPath.pointsOfFloors == null) {
                            return null;
                        }

                        Log.d("NavigationPathLoader", "NET SERVICE C3");

                        AppConfig.analytics.logDetail(AnalyticsEvent.NAV_API_REQUEST.toString(), String.format(AppConfig.getInstance().getRouteLogFormat(),
                                "%s%s?lat1=%s&lon1=%s&level1=%d&lat2=%s&lon2=%s&level2=%d", baseUrl, "/api/routing/byfloor", start.latitude, start.longitude,
                                start.level, end.latitude, end.longitude, end.level));

                        data = NavigationPathBuilder.createPath(floorPlanSet, geoNavigationPath);
                        Log.d("NavigationPathLoader", "NET SERVICE C4: " + data);

                    }

                }

            } else {
                // With the new API off, the Ext response shape is requested, whose points carry
                // RoutingInstructions objects; createPathExt converts it.
                Log.d("NavigationPathLoader", "NET SERVICE D0");

                RoutingServiceExt navigationService = retrofit.create(RoutingServiceExt.class);
                Call<GeoNavigationPathExt> call = navigationService.getNavigationPathExt(start.longitude, start.latitude, start.level,
                        end.longitude, end.latitude, end.level,!skipAccessible);
                Response<GeoNavigationPathExt> navigationPathResponse = call.execute();

                Log.d("NavigationPathLoader", "NET SERVICE D1: " + navigationPathResponse);

                GeoNavigationPathExt geoNavigationPathExt = navigationPathResponse.body();

                Log.d("NavigationPathLoader", "NET SERVICE D2: " + geoNavigationPathExt);

                // The same completeness check as the other branches, applied to the Ext shape.
                if (geoNavigationPathExt == null || geoNavigationPathExt.source == null || geoNavigationPathExt.destination == null || geoNavigationPathExt.pointsOfFloors == null) {
                    return null;
                }

                Log.d("NavigationPathLoader", "NET SERVICE D3");

                AppConfig.analytics.logDetail(AnalyticsEvent.NAV_API_REQUEST.toString(), String.format(AppConfig.getInstance().getRouteLogFormat(),
                        "%s%s?lat1=%s&lon1=%s&level1=%d&lat2=%s&lon2=%s&level2=%d", baseUrl, "/api/routing/byfloor", start.latitude, start.longitude,
                        start.level, end.latitude, end.longitude, end.level));

                data = NavigationPathBuilder.createPathExt(floorPlanSet, geoNavigationPathExt);

                Log.d("NavigationPathLoader", "NET SERVICE D4: " + data);
            }

        } catch (Exception ex) {
            // The failure is only logged; the caller gets the same null as for an incomplete
            // route.
            Log.e("NavigationPathLoader", "NET SERVICE: " + ex.toString());
            return null;
        }

        Log.d("NavigationPathLoader", "NET SERVICE NAV PATH: " + data);

        return data;
    }

    // the route is loaded when the loader manager starts the loader
    @Override
    protected void onStartLoading() {
        // The loader keeps no result, so each start runs loadInBackground again and sends a new
        // request.
        forceLoad();
    }

    @Override
    protected void onReset() {
        super.onReset();
        // Cancels a load still in progress; AsyncTaskLoader then passes its result to onCanceled
        // instead of delivering it.
        cancelLoad();
    }

    @Keep
    public interface RoutingServiceExt {
        @GET("/api/routing/byfloor")
        Call<GeoNavigationPathExt> getNavigationPathExt(
                @Query("lon1") double lon1,
                @Query("lat1") double lat1,
                @Query("level1") int level1,
                @Query("lon2") double lon2,
                @Query("lat2") double lat2,
                @Query("level2") int level2,
                @Query("isAccessiblePath") boolean isAccessiblePath);
    }

    @Keep
    public interface RoutingService {
        @GET("/api/routing/byfloor")
        Call<GeoNavigationPath> getNavigationPath(
                @Query("lon1") double lon1,
                @Query("lat1") double lat1,
                @Query("level1") int level1,
                @Query("lon2") double lon2,
                @Query("lat2") double lat2,
                @Query("level2") int level2,
                @Query("isAccessiblePath") boolean isAccessiblePath);
    }

    /**
     * Adds venueid to the base query set.
     */
    @Keep
    public interface RoutingServiceNewApi {
        @GET("/api/routing/byfloor")
        Call<GeoNavigationPath> getNavigationPathNewApi(
                @Query("lon1") double lon1,
                @Query("lat1") double lat1,
                @Query("level1") int level1,
                @Query("lon2") double lon2,
                @Query("lat2") double lat2,
                @Query("level2") int level2,
                @Query("venueid") int venueId,
                @Query("isAccessiblePath") boolean isAccessiblePath);
    }

    /**
     * Adds venueid, locale and isForWidget; Retrofit leaves a null locale out of the query string.
     */
    @Keep
    public interface RoutingServiceNewApiWithLocale {
        @GET("/api/routing/byfloor")
        Call<GeoNavigationPath> getNavigationPathNewApiWithLocale(
                @Query("lon1") double lon1,
                @Query("lat1") double lat1,
                @Query("level1") int level1,
                @Query("lon2") double lon2,
                @Query("lat2") double lat2,
                @Query("level2") int level2,
                @Query("venueid") int venueId,
                @Query("locale") String locale,
                @Query("isAccessiblePath") boolean isAccessiblePath,
                @Query("isForWidget") boolean isForWidget);
    }


}
