/*
 * Uploads stored location sessions one file at a time, from an account-scoped location_sessions
 * directory to the realtime metadata endpoint. uploadNextSession picks the last file in the
 * directory listing. uploadSession reads the first length-delimited message from that file, turns
 * its location request into a JSON metadata object and posts it with the device id and session
 * timestamp taken from the file name, not from the deviceId field. The sending flag keeps uploads
 * one at a time: while it is set, uploadNextSession only schedules a TaskRunner on retryHandler in
 * 60 s. A successful post deletes the file, clears sending and moves on to the next file, while
 * failures clear sending, keep the file and schedule a retry after 60 s.
 */
package es.zaltaren.sdk.internal;

import android.content.Context;
import android.os.Handler;

import es.zaltaren.sdk.ZaltarenSdk;
import es.zaltaren.sdk.v1.messages.Messages;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationSessionUploader extends BaseRecord {

    public static final int ZERO = 0;
    public final BuildingFetcher client;
    /**
     * Created with new Handler(), which binds it to the Looper of the constructing thread, so the
     * uploader has to be built on a thread with a Looper, and retries are posted there.
     */
    public final Handler retryHandler;
    public File sessionDir;
    public boolean sending;
    public final Context context;
    public final long deviceId;

    public LocationSessionUploader(Context context) {
        retryHandler = new Handler();
        sending = false;
        this.context = context;
        client = SdkState.getApiClient();
        sessionDir = FileUtils2.getInternalDir(context,
                UrlPaths.accountPath("location_sessions"));

        deviceId = ZaltarenSdk.getDeviceID();
    }

    /**
     * Stores the flag and returns the value it stored; the success callback uses it to clear
     * sending.
     */
    public static boolean setSending(LocationSessionUploader uploader, boolean sending) {
        uploader.sending = sending;
        return sending;
    }

    /**
     * With an upload in progress, this schedules a retry in 60 s instead of starting a second
     * upload. Otherwise it takes the last entry of listFiles, whose order File.listFiles doesn't
     * define. An empty directory does nothing and schedules no retry.
     */
    public final void uploadNextSession() {
        if (sending)
            retryHandler.postDelayed(new TaskRunner(this), 60000);
        else {
            File files[] = sessionDir.listFiles();
            if (files.length > 0) {
                File file = files[files.length - 1];
                try {
                    uploadSession(file);
                } catch (JSONException | IOException ignore) {
                    sending = false;
                    retryHandler.postDelayed(new TaskRunner(this), 60000);
                }
            }
        }
    }

    /**
     * Locks the uploader, the same lock the failure callback takes. sending is set first, so a
     * call to uploadNextSession made meanwhile backs off.
     */
    public final synchronized void uploadSession(final File file) throws IOException, JSONException {
        sending = true;
        String parts[] = file.getName().split("_");
        // The name has to split on "_" into exactly two parts: "123_456" gives device id "123" and
        // session "456", while "123_456_7" takes the else branch and the file stays in place.
        if (parts.length == 2) {
            // File names are "<deviceId>_<timestampSession>"
            final String deviceId = parts[0];
            String timestampSession = parts[1];

            // Only the first length-delimited message is read. At end of stream, for example an
            // empty file, the result is null: the file holds no session, so it is deleted and a
            // retry follows with the next one.
            FileInputStream in = new FileInputStream(file);
            Messages.ZaltarenMessage probe;
            try {
                probe = Messages.ZaltarenMessage.parseDelimitedFrom(in);
            } finally {
                in.close();
            }
            if (probe == null) {
                file.delete();
                sending = false;
                retryHandler.postDelayed(new TaskRunner(this), 60000);
                return;
            }

            // If the message has no location request, metadata stays an empty object. Otherwise it
            // holds mac, timestamp and timestampSession from the message plus a locationRequest
            // object.
            Messages.LocationRequest locationRequest = probe.getLocationRequest();
            JSONObject metadata;

            if (locationRequest == null) {
                metadata = new JSONObject();
            } else {
                metadata = new JSONObject();
                metadata.put("mac", probe.getMac());
                metadata.put("timestamp", probe.getTimestamp());
                metadata.put("timestampSession", probe.getTimestampSession());

                JSONObject locationRequestJson = new JSONObject();
                // Each feature becomes a one-key object named after its feature enum, holding a
                // boolean for ACTIVE or a string for SVALUE. Any other value case still adds an
                // empty object, so the array has one entry per feature.
                locationRequestJson.put("features", new JSONArray() {
                    {
                        for (Messages.Feature feature : locationRequest.getFeaturesList()) {
                            JSONObject featureJson = new JSONObject();
                            switch (feature.getValueCase()) {
                                case ACTIVE:
                                    featureJson.put(feature.getFeature().name(), feature.getActive());
                                    break;
                                case SVALUE:
                                    featureJson.put(feature.getFeature().name(), feature.getSValue());
                                    break;
                                default:
                                    break;
                            }
                            put(featureJson);
                        }
                    }
                });
                locationRequestJson.put("buildingIdentifier", locationRequest.getBuildingIdentifier());
                locationRequestJson.put("provider", locationRequest.getProvider().name());
                // Each interval becomes an object with its type's enum name as key and the
                // interval as value, e.g. {"LOCATION": 1000} for a type named LOCATION.
                locationRequestJson.put("intervals", new JSONArray() {
                    {
                        for (Messages.Interval interval : locationRequest.getIntervalsList()) {
                            JSONObject json = new JSONObject();
                            json.put(interval.getType().name(), interval.getInterval());
                            put(json);
                        }
                    }
                });

                // The outdoor parameters are copied key for key under the same names as their
                // getters.
                Messages.OutdoorParams outdoorParams = locationRequest.getOutdoorParams();
                JSONObject outdoorParamsJson = new JSONObject();
                outdoorParamsJson.put("minNumberSatelliteToRunDetector", outdoorParams.getMinNumberSatelliteToRunDetector());
                outdoorParamsJson.put("minSnrToUseSatellite", outdoorParams.getMinSnrToUseSatellite());
                outdoorParamsJson.put("minPercentageToDetectOutdoor", outdoorParams.getMinPercentageToDetectOutdoor());
                outdoorParamsJson.put("enableOutdoorPositions", outdoorParams.getEnableOutdoorPositions());
                outdoorParamsJson.put("useGeofencesInBuildingSelector", outdoorParams.getUseGeofencesInBuildingSelector());
                locationRequestJson.put("outdoorParams", outdoorParamsJson);

                ClientInfo deviceConsumer = locationRequest.getDeviceConsumer();
                JSONObject deviceConsumerJson = new JSONObject();
                deviceConsumerJson.put("deviceVendor", deviceConsumer.getDeviceVendor());
                deviceConsumerJson.put("sdkVersion", deviceConsumer.getSdkVersion());
                deviceConsumerJson.put("osVersion", deviceConsumer.getOsVersion());
                deviceConsumerJson.put("appIdentifier", deviceConsumer.getAppIdentifier());
                locationRequestJson.put("deviceConsumer", deviceConsumerJson);

                // Each beacon filter becomes an object with a single proximityUuid key.
                locationRequestJson.put("beaconFilters", new JSONArray() {
                    {
                        for (ProximityUuidProto proximityUuidProto : locationRequest.getBeaconFiltersList()) {
                            JSONObject json = new JSONObject();
                            json.put("proximityUuid", proximityUuidProto.getProximityUuid());
                            put(json);
                        }
                    }
                });

                locationRequestJson.put("batterySaver", locationRequest.getBatterySaver());
                locationRequestJson.put("smallDisplacementUpdate", locationRequest.getSmallDisplacementUpdate());
                locationRequestJson.put("motionMode", locationRequest.getMotionMode().name());
                locationRequestJson.put("modelIdentifier", locationRequest.getModelIdentifier());
                locationRequestJson.put("modelTrainingDate", locationRequest.getModelTrainingDate());

                metadata.put("locationRequest", locationRequestJson);
                metadata.toString();
            }

            // Failure clears sending under the uploader lock and retries in 60 s with the file
            // kept. Success deletes the file and starts the next session at once, so a backlog is
            // worked through without waiting.
            es.zaltaren.sdk.utils.Handler uploadHandler = new es.zaltaren.sdk.utils.Handler<Object>() {
                @Override public synchronized void onFailure(es.zaltaren.sdk.error.Error error) {
                    Objects.toString(error);
                    LocationSessionUploader uploader = LocationSessionUploader.this;
                    synchronized (uploader) {
                        uploader.sending = false;
                        uploader.retryHandler.postDelayed(new TaskRunner(uploader), 60000);
                    }
                }

                @Override public synchronized void onSuccess(Object data) {
                    file.delete();
                    setSending(LocationSessionUploader.this, false);
                    uploadNextSession();
                }
            };
            try {
                // The body is {"device_id", "timestamp_session", "metadata"}, where device_id and
                // timestamp_session are the strings taken from the file name.
                String body = new JSONObject().put("device_id", deviceId).put("timestamp_session", timestampSession)
                        .put("metadata", metadata).toString();
                new RequestHandler<>(client.client, ApiEndpoints.REALTIME_METADATA, null)
                        .post(body, null, new RepositoryCallback(client, uploadHandler));
            } catch (Exception e) {
                // Any Exception while building or posting the request takes the same failure path
                // as an error response, so sending is cleared and a retry scheduled.
                uploadHandler.onFailure(ErrorFactory.exceptionError(e));
            }
        } else {
            // Clears sending and schedules a retry in 60 s.
            sending = false;
            retryHandler.postDelayed(new TaskRunner(this), 60000);
        }
    }
}
