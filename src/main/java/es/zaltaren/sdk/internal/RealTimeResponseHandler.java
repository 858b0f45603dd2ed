/*
 * Handles the response of a realtime user-locations request. On success the stream is read into a
 * string through the request context's storage, parsed as JSON, and mapped together with the
 * request's building into RealTimeData for the listener. A parse failure and a transport failure
 * both reach the listener as an error.
 */
package es.zaltaren.sdk.internal;

import es.zaltaren.sdk.model.realtime.RealTimeData;
import es.zaltaren.sdk.realtime.RealTimeListener;
import es.zaltaren.sdk.realtime.RealTimeRequest;
import es.zaltaren.sdk.utils.Handler;

import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class RealTimeResponseHandler implements Handler {

    public final RequestContext context;
    public final RealTimeRequest request;
    public final RealTimeListener listener;

    public RealTimeResponseHandler(RequestContext context, RealTimeRequest request, RealTimeListener listener) {
        this.context = context;
        this.request = request;
        this.listener = listener;
    }

    @Override
    public void onSuccess(Object data) {
        // The success payload is assumed to be an InputStream; any other type makes this cast
        // throw ClassCastException.
        InputStream in = (InputStream) data;
        String str = context.storage.parse(in);
        try {
            JSONObject object = new JSONObject(str);
            RealTimeJsonData userLocations = new RealTimeJsonData(object);
            RealTimeData realTimeData = RealTimeDataMapper.toRealTimeData(
                    request.getBuilding(),
                    userLocations
            );

            listener.onUserLocations(realTimeData);
        } catch (JSONException e) {
            // Only JSONException is turned into an error here; other exceptions from parsing or
            // mapping propagate to the caller.
            listener.onError(ErrorFactory.unreadableJsonError(e));
        }

    }

    @Override
    public void onFailure(es.zaltaren.sdk.error.Error error) {
        listener.onError(error);
    }

}
