package es.zaltaren.sdk.internal;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

public final class LocationMessage2 extends GeneratedMessageLite<LocationMessage2, LocationMessage2.LocationMessageBuilder> implements MessageLiteOrBuilder {
    public static final int ACCURACY_FIELD_NUMBER = 3;
    public static final int ALTITUDE_FIELD_NUMBER = 8;
    public static final int BEARING_FIELD_NUMBER = 4;
    public static final int BEARINGACCURACY_FIELD_NUMBER = 5;
    private static final LocationMessage2 DEFAULT_INSTANCE;
    public static final int LATITUDE_FIELD_NUMBER = 1;
    public static final int LONGITUDE_FIELD_NUMBER = 2;
    private static volatile Parser<LocationMessage2> PARSER = null;
    public static final int SPEEDACCURACY_FIELD_NUMBER = 7;
    public static final int SPEED_FIELD_NUMBER = 6;
    public static final int TIMESTAMP_FIELD_NUMBER = 10;
    public static final int VERTICALACCURACY_FIELD_NUMBER = 9;
    private float accuracy_;
    private double altitude_;
    private float bearingAccuracy_;
    private float bearing_;
    private float latitude_;
    private float longitude_;
    private float speedAccuracy_;
    private float speed_;
    private long timestamp_;
    private float verticalAccuracy_;

    @Override
    public final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object obj) {
        switch (method) {
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case NEW_MUTABLE_INSTANCE:
                return new LocationMessage2();
            case NEW_BUILDER:
                return new LocationMessageBuilder();
            case BUILD_MESSAGE_INFO:
                return newMessageInfo(DEFAULT_INSTANCE, "\u0000\n\u0000\u0000\u0001\n\n\u0000\u0000\u0000\u0001\u0001\u0002\u0001\u0003\u0001\u0004\u0001\u0005\u0001\u0006\u0001\u0007\u0001\b\u0000\t\u0001\n\u0003", new Object[]{"latitude_", "longitude_", "accuracy_", "bearing_", "bearingAccuracy_", "speed_", "speedAccuracy_", "altitude_", "verticalAccuracy_", "timestamp_"});
            case GET_MEMOIZED_IS_INITIALIZED:
                return (byte) 1;
            case SET_MEMOIZED_IS_INITIALIZED:
                return null;
            case GET_PARSER:
                Parser<LocationMessage2> parser = PARSER;
                if (parser == null) {
                    synchronized (LocationMessage2.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser = new GeneratedMessageLite.DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                            PARSER = parser;
                        }
                    }
                }
                return parser;
            default:
                throw new UnsupportedOperationException();
        }
    }

    static {
        LocationMessage2 messageImpl = new LocationMessage2();
        DEFAULT_INSTANCE = messageImpl;
        GeneratedMessageLite.registerDefaultInstance(LocationMessage2.class, messageImpl);
    }

    public float getLatitude() {
        return this.latitude_;
    }

    public static void setLatitude(LocationMessage2 messageImpl, float value) {
        messageImpl.latitude_ = value;
    }

    public float getLongitude() {
        return this.longitude_;
    }

    public static void setLongitude(LocationMessage2 messageImpl, float value) {
        messageImpl.longitude_ = value;
    }

    public float getAccuracy() {
        return this.accuracy_;
    }

    public static void setAccuracy(LocationMessage2 messageImpl, float value) {
        messageImpl.accuracy_ = value;
    }

    public static void setBearing(LocationMessage2 messageImpl, float value) {
        messageImpl.bearing_ = value;
    }

    public static void setBearingAccuracy(LocationMessage2 messageImpl, float value) {
        messageImpl.bearingAccuracy_ = value;
    }

    public static void setSpeed(LocationMessage2 messageImpl, float value) {
        messageImpl.speed_ = value;
    }

    public static void setSpeedAccuracy(LocationMessage2 messageImpl, float value) {
        messageImpl.speedAccuracy_ = value;
    }

    public static void setAltitude(LocationMessage2 messageImpl, double value) {
        messageImpl.altitude_ = value;
    }

    public static void setVerticalAccuracy(LocationMessage2 messageImpl, float value) {
        messageImpl.verticalAccuracy_ = value;
    }

    public static void setTimestamp(LocationMessage2 messageImpl, long value) {
        messageImpl.timestamp_ = value;
    }

    public static final class LocationMessageBuilder extends GeneratedMessageLite.Builder<LocationMessage2, LocationMessageBuilder> implements MessageLiteOrBuilder {
        public LocationMessageBuilder() {
            super(LocationMessage2.getDefaultInstance());
        }

        public LocationMessageBuilder setLatitude(float value) {
            copyOnWrite();
            LocationMessage2.setLatitude((LocationMessage2) this.instance, value);
            return this;
        }

        public LocationMessageBuilder setLongitude(float value) {
            copyOnWrite();
            LocationMessage2.setLongitude((LocationMessage2) this.instance, value);
            return this;
        }

        public LocationMessageBuilder setAccuracy(float value) {
            copyOnWrite();
            LocationMessage2.setAccuracy((LocationMessage2) this.instance, value);
            return this;
        }

        public LocationMessageBuilder setBearing(float value) {
            copyOnWrite();
            LocationMessage2.setBearing((LocationMessage2) this.instance, value);
            return this;
        }

        public LocationMessageBuilder setBearingAccuracy(float value) {
            copyOnWrite();
            LocationMessage2.setBearingAccuracy((LocationMessage2) this.instance, value);
            return this;
        }

        public LocationMessageBuilder setSpeed(float value) {
            copyOnWrite();
            LocationMessage2.setSpeed((LocationMessage2) this.instance, value);
            return this;
        }

        public LocationMessageBuilder setSpeedAccuracy(float value) {
            copyOnWrite();
            LocationMessage2.setSpeedAccuracy((LocationMessage2) this.instance, value);
            return this;
        }

        public LocationMessageBuilder setAltitude(double value) {
            copyOnWrite();
            LocationMessage2.setAltitude((LocationMessage2) this.instance, value);
            return this;
        }

        public LocationMessageBuilder setVerticalAccuracy(float value) {
            copyOnWrite();
            LocationMessage2.setVerticalAccuracy((LocationMessage2) this.instance, value);
            return this;
        }

        public LocationMessageBuilder setTimestamp(long value) {
            copyOnWrite();
            LocationMessage2.setTimestamp((LocationMessage2) this.instance, value);
            return this;
        }
    }

    public static LocationMessage2 getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static LocationMessage2 newDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static LocationMessageBuilder newBuilder() {
        return (LocationMessageBuilder) DEFAULT_INSTANCE.createBuilder();
    }
}
