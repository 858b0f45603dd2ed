/*
 * Turns internal SDK events into local broadcasts. Each notify method packs its data into intent
 * extras keyed by the constants below and passes the intent to sendBroadcast, which uses the
 * LocalBroadcastManager obtained for the given context. Indoor/outdoor and message info go out
 * under ACTION_INTERNAL. Results of location parameter updates go out under
 * ACTION_INTERNAL_LOCATION_PARAMETER_UPDATE, with a success flag and the update identifier.
 */
package es.zaltaren.sdk.internal;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;

import es.zaltaren.sdk.error.Error;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import es.zaltaren.sdk.v1.messages.Messages;

/**
 * Sends internal SDK events through LocalBroadcastManager as intents with the actions and extras
 * declared below.
 */
public class InternalBroadcaster {

  /**
   * LocalBroadcastManager delivers only to receivers registered with it inside the same app
   * process.
   */
  public final LocalBroadcastManager broadcastManager;

  public static final String ACTION_INTERNAL = "es.zaltaren.sdk.internal.ACTION_INTERNAL";

  public static final String
      ACTION_INTERNAL_LOCATION_PARAMETER_UPDATE =
      "es.zaltaren.sdk.internal.ACTION_INTERNAL_LOCATION_PARAMETER_UPDATE";

  public static final String EXTRA_INDOOR_OUTDOOR = "es.zaltaren.sdk.internal.EXTRA_INDOOR_OUTDOOR";
  public static final String EXTRA_NUM_SATELLITES = "es.zaltaren.sdk.internal.EXTRA_NUM_SATELLITES";
  public static final String EXTRA_AVERAGE_SNR = "es.zaltaren.sdk.internal.EXTRA_AVERAGE_SNR";

  public static final String EXTRA_ANDROID_LOCATION_COARSE =
      "es.zaltaren.sdk.internal.EXTRA_ANDROID_LOCATION_COARSE";
  public static final String EXTRA_ANDROID_LOCATION_GNSS =
      "es.zaltaren.sdk.internal.EXTRA_ANDROID_LOCATION_GNSS";

  public static final String
      EXTRA_UPDATE_RESULT =
      "es.zaltaren.sdk.internal.EXTRA_UPDATE_RESULT";
  public static final String
      EXTRA_UPDATE_ERROR =
      "es.zaltaren.sdk.internal.EXTRA_UPDATE_ERROR";
  public static final String
      EXTRA_UPDATE_IDENTIFIER =
      "es.zaltaren.sdk.internal.EXTRA_UPDATE_IDENTIFIER";
  public static final String EXTRA_MESSAGE_TYPE = "es.zaltaren.sdk.internal.EXTRA_MESSAGE_TYPE";

  public InternalBroadcaster(Context context) {
    this.broadcastManager = LocalBroadcastManager.getInstance(context);
  }

  public void notifyIndoorOutdoorInfo(String decision, int numSatellites, float averageSNR) {
    Bundle extras = new Bundle();
    extras.putString(EXTRA_INDOOR_OUTDOOR, decision);
    extras.putInt(EXTRA_NUM_SATELLITES, numSatellites);
    extras.putFloat(EXTRA_AVERAGE_SNR, averageSNR);
    Intent intent = new Intent(ACTION_INTERNAL);
    intent.putExtras(extras);
    sendBroadcast(intent);
  }

  public void notifyMessageInfo(final Messages.ZaltarenMessage message) {
    Bundle extras = new Bundle();

    Messages.ZaltarenMessage.SubmessageCase type = message.getSubmessageCase();

    // The submessage case name is always included, so receivers can tell message types apart even
    // when no location extras are added.
    extras.putString(EXTRA_MESSAGE_TYPE, type.name());

    // Only SET messages carry locations. The coarse and GNSS locations are each added only when
    // present, tagged with the network or GPS provider name respectively.
    if (type == Messages.ZaltarenMessage.SubmessageCase.SET) {
      if (message.getSet().hasCoarseLocation()) {
        extras.putParcelable(EXTRA_ANDROID_LOCATION_COARSE, toLocation(message.getSet().getCoarseLocation(), LocationManager.NETWORK_PROVIDER));
      }
      if (message.getSet().hasGnssLocation()) {
        extras.putParcelable(EXTRA_ANDROID_LOCATION_GNSS, toLocation(message.getSet().getGnssLocation(), LocationManager.GPS_PROVIDER));
      }
    }

    Intent intent = new Intent(ACTION_INTERNAL);
    intent.putExtras(extras);
    sendBroadcast(intent);
  }

  /**
   * Copies only latitude, longitude and accuracy from the pose's earth location into an Android
   * Location; its other fields keep their defaults.
   */
  public final Location toLocation(LocationPose pose, String provider) {
    Location result = new Location(provider);
    LocationMessage2 msg = pose.getEarthLocation();
    result.setLatitude(msg.getLatitude());
    result.setLongitude(msg.getLongitude());
    result.setAccuracy(msg.getAccuracy());
    return result;
  }

  /**
   * Success and failure share one action and differ in EXTRA_UPDATE_RESULT; only failures add
   * EXTRA_UPDATE_ERROR.
   */
  public void notifyAppliedLocationUpdate(int identifier) {
    Intent intent = new Intent(ACTION_INTERNAL_LOCATION_PARAMETER_UPDATE);
    intent.putExtra(EXTRA_UPDATE_RESULT, true);
    intent.putExtra(EXTRA_UPDATE_IDENTIFIER, identifier);
    sendBroadcast(intent);
  }

  public void notifyErrorOnLocationUpdate(int identifier, Error error) {
    Intent intent = new Intent(ACTION_INTERNAL_LOCATION_PARAMETER_UPDATE);
    intent.putExtra(EXTRA_UPDATE_RESULT, false);
    intent.putExtra(EXTRA_UPDATE_IDENTIFIER, identifier);
    intent.putExtra(EXTRA_UPDATE_ERROR, error);
    sendBroadcast(intent);
  }

  /**
   * Every notify method ends here, so every broadcast goes through the single local manager.
   */
  public void sendBroadcast(Intent intent) {
    broadcastManager.sendBroadcast(intent);
  }
}
