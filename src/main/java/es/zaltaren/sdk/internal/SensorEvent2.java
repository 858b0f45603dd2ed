package es.zaltaren.sdk.internal;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

public final class SensorEvent2 extends GeneratedMessageLite<SensorEvent2, SensorEvent2.Builder> implements MessageLiteOrBuilder {
    public static final int ACCEVENT_FIELD_NUMBER = 9;
    public static final int BAROMETER_FIELD_NUMBER = 15;
    public static final int BLE_FIELD_NUMBER = 4;
    public static final int COARSEGLOBALLOCATION_FIELD_NUMBER = 14;
    public static final int COARSELOCATION_FIELD_NUMBER = 11;
    public static final int COMPASS_FIELD_NUMBER = 12;
    private static final SensorEvent2 DEFAULT_INSTANCE = new SensorEvent2();
    public static final int GNSSGLOBALLOCATION_FIELD_NUMBER = 13;
    public static final int GNSSLOCATION_FIELD_NUMBER = 8;
    public static final int GNSSSATELLITES_FIELD_NUMBER = 7;
    public static final int GT_FIELD_NUMBER = 2;
    public static final int GYROEVENT_FIELD_NUMBER = 10;
    public static final int INERTIAL_FIELD_NUMBER = 6;
    public static final int MAG_FIELD_NUMBER = 5;
    private static volatile Parser<SensorEvent2> PARSER = null;
    public static final int TIMESTAMP_FIELD_NUMBER = 1;
    public static final int WIFI_FIELD_NUMBER = 3;
    private Object eventInfo_;
    private int eventInfoCase_ = 0;
    private long timestamp_;

    public enum EventInfoCase {
        GT(2),
        WIFI(3),
        BLE(4),
        MAG(5),
        INERTIAL(6),
        GNSSSATELLITES(7),
        GNSSLOCATION(8),
        ACCEVENT(9),
        GYROEVENT(10),
        COARSELOCATION(11),
        COMPASS(12),
        GNSSGLOBALLOCATION(13),
        COARSEGLOBALLOCATION(14),
        BAROMETER(15),
        EVENTINFO_NOT_SET(0);

        EventInfoCase(int value) {
        }
    }

    public EventInfoCase getEventInfoCase() {
        int eventInfoCase = this.eventInfoCase_;
        EventInfoCase result;
        if (eventInfoCase != 0) {
            switch (eventInfoCase) {
                case 2:
                    result = EventInfoCase.GT;
                    break;
                case 3:
                    result = EventInfoCase.WIFI;
                    break;
                case 4:
                    result = EventInfoCase.BLE;
                    break;
                case 5:
                    result = EventInfoCase.MAG;
                    break;
                case 6:
                    result = EventInfoCase.INERTIAL;
                    break;
                case 7:
                    result = EventInfoCase.GNSSSATELLITES;
                    break;
                case 8:
                    result = EventInfoCase.GNSSLOCATION;
                    break;
                case 9:
                    result = EventInfoCase.ACCEVENT;
                    break;
                case 10:
                    result = EventInfoCase.GYROEVENT;
                    break;
                case 11:
                    result = EventInfoCase.COARSELOCATION;
                    break;
                case 12:
                    result = EventInfoCase.COMPASS;
                    break;
                case 13:
                    result = EventInfoCase.GNSSGLOBALLOCATION;
                    break;
                case 14:
                    result = EventInfoCase.COARSEGLOBALLOCATION;
                    break;
                case 15:
                    result = EventInfoCase.BAROMETER;
                    break;
                default:
                    result = null;
                    break;
            }
        } else {
            result = EventInfoCase.EVENTINFO_NOT_SET;
        }
        return result;
    }

    public static void setTimestamp(SensorEvent2 event, long value) {
        event.timestamp_ = value;
    }

    public Position2f getGt() {
        if (this.eventInfoCase_ == 2) {
            return (Position2f) this.eventInfo_;
        }
        return Position2f.getDefault();
    }

    public static void setGt(SensorEvent2 event, Position2f value) {
        value.getClass();
        event.eventInfo_ = value;
        event.eventInfoCase_ = 2;
    }

    public static void setWifi(SensorEvent2 event, ReadingsMessage value) {
        value.getClass();
        event.eventInfo_ = value;
        event.eventInfoCase_ = 3;
    }

    public static void setBle(SensorEvent2 event, ReadingsMessage2 value) {
        value.getClass();
        event.eventInfo_ = value;
        event.eventInfoCase_ = 4;
    }

    public static void setMag(SensorEvent2 event, Vector3Message value) {
        value.getClass();
        event.eventInfo_ = value;
        event.eventInfoCase_ = 5;
    }

    public static void setInertial(SensorEvent2 event, MotionPrediction value) {
        value.getClass();
        event.eventInfo_ = value;
        event.eventInfoCase_ = 6;
    }

    public static void setAccEvent(SensorEvent2 event, AccelerometerSample value) {
        value.getClass();
        event.eventInfo_ = value;
        event.eventInfoCase_ = 9;
    }

    public static void setGyroEvent(SensorEvent2 event, Point3D value) {
        value.getClass();
        event.eventInfo_ = value;
        event.eventInfoCase_ = 10;
    }

    public static void setBarometer(SensorEvent2 event, PressureMessage value) {
        value.getClass();
        event.eventInfo_ = value;
        event.eventInfoCase_ = 15;
    }

    public static Builder newBuilder() {
        return (Builder) DEFAULT_INSTANCE.createBuilder();
    }

    public static final class Builder extends GeneratedMessageLite.Builder<SensorEvent2, Builder> implements MessageLiteOrBuilder {
        public Builder() {
            super(SensorEvent2.getDefaultInstance());
        }

        public Builder setTimestamp(long value) {
            copyOnWrite();
            SensorEvent2.setTimestamp((SensorEvent2) this.instance, value);
            return this;
        }

        public Builder setGt(Position2f.Builder value) {
            copyOnWrite();
            SensorEvent2.setGt((SensorEvent2) this.instance, (Position2f) value.build());
            return this;
        }

        public Builder setWifi(ReadingsMessage.Builder value) {
            copyOnWrite();
            SensorEvent2.setWifi((SensorEvent2) this.instance, (ReadingsMessage) value.build());
            return this;
        }

        public Builder setBle(ReadingsMessage2 value) {
            copyOnWrite();
            SensorEvent2.setBle((SensorEvent2) this.instance, value);
            return this;
        }

        public Builder setMag(Vector3Message.Builder value) {
            copyOnWrite();
            SensorEvent2.setMag((SensorEvent2) this.instance, (Vector3Message) value.build());
            return this;
        }

        public Builder setInertial(MotionPrediction.Builder value) {
            copyOnWrite();
            SensorEvent2.setInertial((SensorEvent2) this.instance, (MotionPrediction) value.build());
            return this;
        }

        public Builder setAccEvent(AccelerometerSample.Builder value) {
            copyOnWrite();
            SensorEvent2.setAccEvent((SensorEvent2) this.instance, (AccelerometerSample) value.build());
            return this;
        }

        public Builder setGyroEvent(Point3D value) {
            copyOnWrite();
            SensorEvent2.setGyroEvent((SensorEvent2) this.instance, value);
            return this;
        }

        public Builder setBarometer(PressureMessage value) {
            copyOnWrite();
            SensorEvent2.setBarometer((SensorEvent2) this.instance, value);
            return this;
        }
    }

    @Override
    public final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new SensorEvent2();
            case NEW_BUILDER:
                return new Builder();
            case BUILD_MESSAGE_INFO:
                Object[] objects = {"eventInfo_", "eventInfoCase_", "timestamp_", Position2f.class, ReadingsMessage.class, ReadingsMessage2.class, Vector3Message.class, MotionPrediction.class, SatellitesMessage.class, LocationMessage.class, AccelerometerSample.class, Point3D.class, LocationMessage.class, AngleMessage.class, LocationPose.class, LocationPose.class, PressureMessage.class};
                return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\u0000\u000f\u0001\u0000\u0001\u000f\u000f\u0000\u0000\u0000\u0001\u0003\u0002<\u0000\u0003<\u0000\u0004<\u0000\u0005<\u0000\u0006<\u0000\u0007<\u0000\b<\u0000\t<\u0000\n<\u0000\u000b<\u0000\f<\u0000\r<\u0000\u000e<\u0000\u000f<\u0000", objects);
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                Parser<SensorEvent2> parser = PARSER;
                if (parser == null) {
                    synchronized (SensorEvent2.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser = new DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                            PARSER = parser;
                        }
                    }
                }
                return parser;
            case GET_MEMOIZED_IS_INITIALIZED:
                return (byte) 1;
            case SET_MEMOIZED_IS_INITIALIZED:
                return null;
            default:
                throw new UnsupportedOperationException();
        }
    }

    static {
        GeneratedMessageLite.registerDefaultInstance(SensorEvent2.class, DEFAULT_INSTANCE);
    }

    public static SensorEvent2 getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }
}
