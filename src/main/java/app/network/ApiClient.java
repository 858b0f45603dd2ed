/*
 * Builds server URLs for venue, POI, routing, settings and update-time requests, and sends each as
 * a GET through one shared asynchronous HTTP client. Calls come in two styles. Observable methods
 * go through toObservable into requestWithCallback, whose handler feeds the subscriber on the main
 * thread, while ResponseCallback methods use sendRequest or their own handler. Each fetch and
 * search method adjusts retry or timeout settings on the shared client just before sending. URLs
 * come from the static baseUrl or from AppConfig's server choice, so setBaseUrl and the AppConfig
 * flags must be set before fetching.
 */
package app.network;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import app.config.AppConfig;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.client.methods.HttpUriRequest;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.protocol.BasicHttpContext;
import cz.msebera.android.httpclient.protocol.HttpContext;

import app.navigation.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

import settings.AppPreferences;

import rx.Observable;
import rx.Subscriber;

public class ApiClient {
  private static final String TAG = "e";
  /**
   * One client is shared by every call, so retry and timeout settings stay on it and apply to all
   * later requests. Requests run at once on its threads, so each gets an HttpContext of its own
   * (its connection and route are kept there) over the client's shared one.
   */
  protected static final AsyncHttpClient client = new AsyncHttpClient() {
    @Override
    protected AsyncHttpRequest newAsyncHttpRequest(DefaultHttpClient httpClient, HttpContext httpContext, HttpUriRequest uriRequest,
                                                   String contentType, ResponseHandlerInterface responseHandler, Context context) {
      return super.newAsyncHttpRequest(httpClient, new BasicHttpContext(httpContext), uriRequest, contentType, responseHandler, context);
    }
  };
  private static String baseUrl;

  public static Observable<String> fetchBeaconInfo(int venueId) {
    Log.d(TAG, "getBeaconInfoData");
    final String url = getBaseUrl() + "/api/pois/beacons?venueID=" + venueId;
    client.setMaxRetriesAndTimeout(3, 15);

    // Nothing is requested here; the returned Observable sends the GET each time it is subscribed.
    return toObservable(url);
  }

  public static Observable<String> fetchGpsClosestPoints(int venueId, int buildingId) {
    Log.d(TAG, "getGpsClosestPointsData");
    final String url = getBaseUrl() + "/api/routing/outdoorpaths?venueid=" + venueId + "&buildingid=" + buildingId;
    client.setMaxRetriesAndTimeout(3, 15);

    return toObservable(url);
  }

  public static Observable<String> fetchUpdateTimes(int venueId) {
    final String url = getBaseUrl() + "api/getupdatetimelist?venueId=" + venueId;
    client.setMaxRetriesAndTimeout(3, 15);

    return toObservable(url);
  }

  public static Observable<String> fetchUrl(String url) {
    // The URL is used as given, with neither baseUrl nor the server setting applied.
    client.setMaxRetriesAndTimeout(3, 15);
    return toObservable(url);
  }

  /**
   * Set by setBaseUrl before fetching; if unset, string concatenation puts the text "null" at the
   * start of the URL. The server setting applies as it stands at the call.
   */
  protected static String getBaseUrl() {
    return AppConfig.serverAddress(baseUrl);
  }

  /**
   * Unlike getBaseUrl, this ignores baseUrl and picks the alternate or main server URL from
   * AppConfig by its flag, read at each call.
   */
  protected static String getServerUrl() {
    if (AppConfig.useAlternateServer) {
      return AppConfig.getInstance().getAlternateServerUrl();
    } else {
      return AppConfig.getInstance().getServerUrl();
    }
  }

  public static void fetchPoiItems(final ResponseCallback callback) {
    Log.d(TAG, "getPoiItemsList");
    final String url = getBaseUrl() + "/api/pois/slim";
    // Thirty seconds, in milliseconds, for the full POI list; this call leaves the retry count as
    // it was.
    client.setTimeout(30 * 1000);

    sendRequest(url, callback);
  }

  public static void fetchPoiItemsForVenue(final ResponseCallback callback, int venueId, boolean withCoamas) {
    Log.d(TAG, "getPoiItemsList");
    // Example: venueId 7 gives <server>/api/pois?venueID=7, or <server>/api/pois/full?venueID=7
    // when withCoamas is true.
    String url = getServerUrl() + "/api/pois?venueID=" + venueId;
    if (withCoamas) {
      url = getServerUrl() + "/api/pois/full?venueID=" + venueId;
    }
    client.setTimeout(30 * 1000);

    sendRequest(url, callback);
  }

  public static void fetchPoiItemsLocalized(final ResponseCallback callback, int venueId, boolean withCoamas, String language) {
    DebugLog.debug(TAG, "get Poi list");
    // The language goes into the URL unescaped, unlike the search query, which travels as a
    // request parameter.
    String url = getServerUrl() + "/api/pois?venueID=" + venueId + "&locale=" + language;
    if (withCoamas) {
      url = getServerUrl() + "/api/pois/full?venueID=" + venueId + "&locale=" + language;
    }
    client.setTimeout(30 * 1000);

    sendRequest(url, callback);
  }

  public static Observable<String> searchPois(int venueId, String language, String query) {
    Log.d(TAG, "getSearchResult");
    final String url = getBaseUrl() + "/api/pois?venueId=" + venueId + "&locale=" + language;
    client.setMaxRetriesAndTimeout(3, 15);

    // The query goes as a parameter: the client decodes url before sending it, undoing escapes.
    return toObservable(url, new RequestParams("query", query));
  }

  public static Observable<String> searchPoisWithExtra(int venueId, String language, String query, String extra) {
    Log.d(TAG, "getSearchResult");
    final String url = getBaseUrl() + "/api/pois?venueId=" + venueId + "&locale=" + language;
    client.setMaxRetriesAndTimeout(3, 15);

    return toObservable(url, new RequestParams("query", query));
  }

  public static void fetchSettings(String deviceType, final ResponseCallback callback, final Context context) {
    Log.d(TAG, "getSettings");
    String url;

    // An empty or null deviceType falls back to the generic settings path instead of leaving a
    // trailing slash.
    if (!TextUtils.isEmpty(deviceType)) {
      url = "https://settings-host.example/api/settings/" + deviceType;
    } else {
      url = "https://settings-host.example/api/settings";
    }

    client.setMaxRetriesAndTimeout(3, 15);
    // The fixed URL still passes through AppConfig.serverAddress, as getBaseUrl does with baseUrl.
    client.get(AppConfig.serverAddress(url), new AsyncHttpResponseHandler() {

      @Override
      public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        try {
          // The body is parsed as JSON and handed to AppPreferences; a parse error goes to the callback.
          AppPreferences.initialize(new JSONObject(new String(responseBody)), context);
          DebugLog.debug(TAG, "onSuccess getSettings");
          // The callback fires only after AppPreferences has been initialized, so its receiver can
          // read the new settings.
          callback.onSuccess(new String(responseBody));
        } catch (JSONException e) {
          DebugLog.debug(TAG, "onFailure getSettings");
          callback.onError(e);
        }

      }

      @Override
      public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
        callback.onError(e);
        DebugLog.debug(TAG, "onFailure getSettings");
      }
    });
  }

  public static Observable<String> fetchStoreData(String poiId, String language) {
    Log.d(TAG, "getStoreData");
    // poiId becomes a path segment exactly as given, without escaping.
    final String url = getBaseUrl() + "/api/pois/" + poiId + "?locale=" + language;
    client.setMaxRetriesAndTimeout(3, 15);

    return toObservable(url);
  }

  public static void setBaseUrl(String baseUrl) {
    ApiClient.baseUrl = baseUrl;
  }

  private static void requestWithCallback(String url, RequestParams params, Subscriber<? super String> subscriber) {
    // With the alternate server on, each request through here is set back to three retries before
    // sending.
    if (AppConfig.useAlternateServer) {
      client.setMaxRetriesAndTimeout(3, 15);
    }

    // Bound to the main Looper, so subscriber callbacks always run on the UI thread. A subscriber
    // that has unsubscribed, such as a screen that has gone, gets neither result.
    AsyncHttpResponseHandler mResponseHandler = new AsyncHttpResponseHandler(Looper.getMainLooper()) {
      @Override
      public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        if (subscriber.isUnsubscribed()) return;
        // The body is decoded with the platform default charset, and onCompleted follows at once,
        // so each subscription emits exactly one value.
        subscriber.onNext(new String(responseBody));
        subscriber.onCompleted();
      }

      @Override
      public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable error) {
        if (subscriber.isUnsubscribed()) return;
        subscriber.onError(error);
      }
    };
    // params may be null, which requests the URL unchanged; otherwise the client appends them as a
    // query string.
    client.get(url, params, mResponseHandler);
  }

  private static void sendRequest(String url, final ResponseCallback callback) {
    DebugLog.debug(TAG, "sending request " + url);

    if (AppConfig.useAlternateServer) {
      client.setMaxRetriesAndTimeout(3, 15);
    }

    // On success this logs the status and the full body before the callback, so the body is
    // decoded to text twice.
    client.get(url, new AsyncHttpResponseHandler() {
      @Override
      public void onSuccess(int statusCode, Header[] headers, byte[] body) {
        DebugLog.warn("statusCode", String.valueOf(statusCode));
        DebugLog.warn("responseBody", new String(body));
        callback.onSuccess(new String(body));
      }

      @Override
      public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
        callback.onError(e);
      }
    });
  }

  /**
   * Adapts the callback request to a Observable emitting the body string.
   */
  private static Observable<String> toObservable(String url) {
    return toObservable(url, null);
  }

  private static Observable<String> toObservable(String url, RequestParams params) {
    // The lambda runs on every subscribe, so two subscribers cause two requests. Unsubscribing
    // does not cancel the HTTP call; it only suppresses delivery.
    return Observable.create(subscriber -> {
      requestWithCallback(url, params, subscriber);
    });
  }

}
