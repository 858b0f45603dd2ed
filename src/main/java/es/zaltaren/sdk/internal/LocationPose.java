package es.zaltaren.sdk.internal;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

public final class LocationPose extends GeneratedMessageLite<LocationPose, LocationPose.Builder> implements MessageLiteOrBuilder {
    private LocationMessage2 earthLocation_;
    public static final int EARTHLOCATION_FIELD_NUMBER = 1;
    private PoseMessage pose_;
    public static final int POSE_FIELD_NUMBER = 2;
    private static final LocationPose DEFAULT_INSTANCE;
    private static volatile Parser<LocationPose> PARSER;

    public static LocationPose getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static LocationPose newDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static Builder newBuilder() {
        return (Builder)LocationPose.DEFAULT_INSTANCE.createBuilder();
    }

    public static Builder newBuilder(LocationPose prototype) {
        return (Builder)DEFAULT_INSTANCE.createBuilder(prototype);
    }

    @Override
    public final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new LocationPose();
            case NEW_BUILDER:
                return new Builder();
            case BUILD_MESSAGE_INFO:
                Object[] objects = new Object[]{"earthLocation_", "pose_"};
                String info = "\u0000\u0002\u0000\u0000\u0001\u0002\u0002\u0000\u0000\u0000\u0001\t\u0002\t";
                return newMessageInfo(DEFAULT_INSTANCE, info, objects);
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                Parser tmp = PARSER;
                if (tmp == null) {
                    synchronized(LocationPose.class) {
                        tmp = PARSER;
                        if (tmp == null) {
                            tmp = new DefaultInstanceBasedParser(DEFAULT_INSTANCE);
                            PARSER = (Parser)tmp;
                        }
                    }
                }

                return tmp;
            case GET_MEMOIZED_IS_INITIALIZED:
                return (byte)1;
            case SET_MEMOIZED_IS_INITIALIZED:
                return null;
            default:
                throw new UnsupportedOperationException();
        }
    }

    public LocationMessage2 getEarthLocation() {
        LocationMessage2 location = this.earthLocation_;
        if (location == null) {
            location = LocationMessage2.getDefaultInstance();
        }

        return location;
    }

    static {
        GeneratedMessageLite.registerDefaultInstance(LocationPose.class, DEFAULT_INSTANCE = new LocationPose());
    }

    public static final void setEarthLocation(LocationPose locationPose, LocationMessage2 value) {
        locationPose.getClass();
        value.getClass();
        locationPose.earthLocation_ = value;
    }

    public static final void setPose(LocationPose locationPose, PoseMessage value) {
        locationPose.getClass();
        value.getClass();
        locationPose.pose_ = value;
    }

    public static final class Builder extends GeneratedMessageLite.Builder<LocationPose, Builder> implements MessageLiteOrBuilder {
        public final Builder setEarthLocation(LocationMessage2.LocationMessageBuilder value) {
            this.copyOnWrite();
            LocationPose.setEarthLocation((LocationPose)this.instance, (LocationMessage2)value.build());
            return this;
        }

        public final Builder setPose(PoseMessage.Builder value) {
            this.copyOnWrite();
            LocationPose.setPose((LocationPose)this.instance, (PoseMessage)value.build());
            return this;
        }

        public Builder() {
            super(LocationPose.getDefaultInstance());
        }
    }
}
