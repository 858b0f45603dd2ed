package es.zaltaren.sdk.v1.provider.inphone;

import com.google.protobuf.InvalidProtocolBufferException;

import es.zaltaren.sdk.internal.LocationProviderType;
import es.zaltaren.sdk.v1.messages.Responses;

class NativeCore {

    static {
        // Loaded on first use. Every InphoneContext builds a NativeCore, so creating a context
        // loads this library.
        System.loadLibrary("server");
    }

    public final InphoneContext context;

    public NativeCore(InphoneContext context) {
        this.context = context;
    }

    /**
     * Native calls.
     */

    public native void stop();

    public native void load(String dataset, String[] resources, char mode);

    public native void sendProtobufMessage(byte[] request);

    /**
     * This method is called when an error occurs when using the native core.
     * The error is ignored.
     * @param message error description
     */
    public void onError(String message) {
    }

    /**
     * This method is called when the native core receives a pose
     * @param response serialized response message
     */
    public void receiveProtobufPose(byte[] response) {
        try {
            long time = System.currentTimeMillis();
            Responses.Response parsed = Responses.Response.parseFrom(response);
            // Ping is the wall clock now minus the response timestamp, for example 1500 − 1200 =
            // 300 ms. The provider is always overwritten as INPHONE.
            Responses.Response message = Responses.Response.newBuilder(parsed).setPing((int) (time - parsed.getTimestamp())).setProvider(LocationProviderType.INPHONE).build();
            context.sink.sendResponse(message);
        } catch (InvalidProtocolBufferException e) {
            // A malformed response is dropped after printing; nothing reaches the sink.
            e.printStackTrace();
        }
    }
}
