package es.zaltaren.sdk.internal;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

public final class LocationMessage extends
        GeneratedMessageLite<LocationMessage, LocationMessage.Builder> implements
        MessageLiteOrBuilder {
    /**
     * <code>float latitude = 1;</code>
     */
    public static final int LATITUDE_FIELD_NUMBER = 1;
    /**
     * <code>float longitude = 2;</code>
     */
    public static final int LONGITUDE_FIELD_NUMBER = 2;
    /**
     * <code>float accuracy = 3;</code>
     */
    public static final int ACCURACY_FIELD_NUMBER = 3;
    /**
     * <code>float bearing = 4;</code>
     */
    public static final int BEARING_FIELD_NUMBER = 4;
    /**
     * <code>float bearingAccuracy = 5;</code>
     */
    public static final int BEARINGACCURACY_FIELD_NUMBER = 5;
    /**
     * <code>float speed = 6;</code>
     */
    public static final int SPEED_FIELD_NUMBER = 6;
    /**
     * <code>float speedAccuracy = 7;</code>
     */
    public static final int SPEEDACCURACY_FIELD_NUMBER = 7;
    /**
     * <code>double altitude = 8;</code>
     */
    public static final int ALTITUDE_FIELD_NUMBER = 8;
    /**
     * <code>float verticalAccuracy = 9;</code>
     */
    public static final int VERTICALACCURACY_FIELD_NUMBER = 9;
    /**
     * <code>float x = 10;</code>
     */
    public static final int X_FIELD_NUMBER = 10;
    /**
     * <code>float y = 11;</code>
     */
    public static final int Y_FIELD_NUMBER = 11;
    /**
     * <code>float angle = 12;</code>
     */
    public static final int ANGLE_FIELD_NUMBER = 12;
    /**
     * <code>uint64 buildingId = 13;</code>
     */
    public static final int BUILDINGID_FIELD_NUMBER = 13;
    private static final LocationMessage DEFAULT_INSTANCE;
    private static volatile Parser<LocationMessage> PARSER;

    static {
        DEFAULT_INSTANCE = new LocationMessage();
        GeneratedMessageLite.registerDefaultInstance(LocationMessage.class, DEFAULT_INSTANCE);
    }

    /**
     * <code>float latitude = 1;</code>
     */
    private float latitude_;
    /**
     * <code>float longitude = 2;</code>
     */
    private float longitude_;
    /**
     * <code>float accuracy = 3;</code>
     */
    private float accuracy_;
    /**
     * <code>float bearing = 4;</code>
     */
    private float bearing_;
    /**
     * <code>float bearingAccuracy = 5;</code>
     */
    private float bearingAccuracy_;
    /**
     * <code>float speed = 6;</code>
     */
    private float speed_;
    /**
     * <code>float speedAccuracy = 7;</code>
     */
    private float speedAccuracy_;
    /**
     * <code>double altitude = 8;</code>
     */
    private double altitude_;
    /**
     * <code>float verticalAccuracy = 9;</code>
     */
    private float verticalAccuracy_;
    /**
     * <code>float x = 10;</code>
     */
    private float x_;
    /**
     * <code>float y = 11;</code>
     */
    private float y_;
    /**
     * <code>float angle = 12;</code>
     */
    private float angle_;
    /**
     * <code>uint64 buildingId = 13;</code>
     */
    private long buildingId_;

    public LocationMessage() {
    }

    public static LocationMessage getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    @Override
    public final Object dynamicMethod(
            GeneratedMessageLite.MethodToInvoke method,
            Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE: {
                return new LocationMessage();
            }
            case NEW_BUILDER: {
                return new Builder();
            }
            case BUILD_MESSAGE_INFO: {
                Object[] objects = new Object[]{
                        "latitude_",
                        "longitude_",
                        "accuracy_",
                        "bearing_",
                        "bearingAccuracy_",
                        "speed_",
                        "speedAccuracy_",
                        "altitude_",
                        "verticalAccuracy_",
                        "x_",
                        "y_",
                        "angle_",
                        "buildingId_",
                };
                String info =
                                "\u0000\r\u0000\u0000\u0001\r\r\u0000\u0000\u0000\u0001\u0001\u0002"
                                        + "\u0001\u0003\u0001\u0004\u0001\u0005\u0001\u0006\u0001\u0007\u0001"
                                        + "\b\u0000\t\u0001\n\u0001\u000b\u0001\f\u0001\r\u0003";
                return newMessageInfo(DEFAULT_INSTANCE, info, objects);
            }
            case GET_DEFAULT_INSTANCE: {
                return DEFAULT_INSTANCE;
            }
            case GET_PARSER: {
                Parser<LocationMessage> parser = PARSER;
                if (parser == null) {
                    synchronized (LocationMessage.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser =
                                    new DefaultInstanceBasedParser<LocationMessage>(
                                            DEFAULT_INSTANCE);
                            PARSER = parser;
                        }
                    }
                }
                return parser;
            }
            case GET_MEMOIZED_IS_INITIALIZED: {
                return (byte) 1;
            }
            case SET_MEMOIZED_IS_INITIALIZED: {
                return null;
            }
        }
        throw new UnsupportedOperationException();
    }

    /**
     * Protobuf type {@link es.zaltaren.sdk.internal.LocationMessage}
     */
    public static final class Builder extends
            GeneratedMessageLite.Builder<LocationMessage, Builder> implements
            MessageLiteOrBuilder {
        public Builder() {
            super(DEFAULT_INSTANCE);
        }
    }
}
