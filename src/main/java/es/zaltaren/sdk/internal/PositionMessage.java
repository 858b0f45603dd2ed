package es.zaltaren.sdk.internal;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Parser;

public final class PositionMessage extends
        com.google.protobuf.GeneratedMessageLite<
                PositionMessage, PositionMessage.Builder>  implements PositionMessageOrBuilder {
    private PositionMessage() {
    }

    private static final PositionMessage DEFAULT_INSTANCE;

    static {
        PositionMessage defaultInstance = new PositionMessage();
        DEFAULT_INSTANCE = defaultInstance;
        com.google.protobuf.GeneratedMessageLite.registerDefaultInstance(PositionMessage.class, DEFAULT_INSTANCE);
    }

    private long buildingIdentifier_;
    private long floorIdentifier_;
    private CartesianCoordinateMessage cartesianCoordinate_;
    private CoordinateMessage coordinate_;
    private static volatile Parser<PositionMessage> PARSER;
    public static final int BUILDINGIDENTIFIER_FIELD_NUMBER = 1;
    public static final int FLOORIDENTIFIER_FIELD_NUMBER = 2;
    public static final int CARTESIANCOORDINATE_FIELD_NUMBER = 3;
    public static final int COORDINATE_FIELD_NUMBER = 4;

    @Override
    public final Object dynamicMethod(com.google.protobuf.GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE: {
                return new PositionMessage();
            }
            case NEW_BUILDER: {
                return new Builder();
            }
            case BUILD_MESSAGE_INFO: {
                Object[] objects = new Object[]{"buildingIdentifier_", "floorIdentifier_", "cartesianCoordinate_", "coordinate_"};
                String info = "\0\u0004\0\0\u0001\u0004\u0004\0\0\0\u0001\u0003\u0002\u0003\u0003\t\u0004\t";
                return newMessageInfo(
                        DEFAULT_INSTANCE,
                        info,
                        objects);
            }
            case GET_DEFAULT_INSTANCE: {
                return DEFAULT_INSTANCE;
            }
            case GET_PARSER: {
                Parser<PositionMessage> parser = PARSER;
                if (parser == null) {
                    synchronized (PositionMessage.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser = new DefaultInstanceBasedParser(DEFAULT_INSTANCE);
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

    public static void setBuildingIdentifier(
            PositionMessage instance, long value) {
        instance.buildingIdentifier_ = value;
    }

    public static void setFloorIdentifier(
            PositionMessage instance, long value) {
        instance.floorIdentifier_ = value;
    }

    public static void setCartesianCoordinate(
            PositionMessage instance,
            CartesianCoordinateMessage value) {
        instance.getClass();
        value.getClass();
        instance.cartesianCoordinate_ = value;
    }

    public static void setCoordinate(
            PositionMessage instance,
            CoordinateMessage value) {
        instance.getClass();
        value.getClass();
        instance.coordinate_ = value;
    }

    public final static PositionMessage defaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static Builder newBuilder() {
        return (Builder) DEFAULT_INSTANCE.createBuilder();
    }

    public static final class Builder extends
            com.google.protobuf.GeneratedMessageLite.Builder<
                    PositionMessage, Builder>  implements PositionMessageOrBuilder {
        public Builder() {
            super(PositionMessage.defaultInstance());
        }

        public Builder setBuildingIdentifier(long value) {
            this.copyOnWrite();
            PositionMessage.setBuildingIdentifier((PositionMessage) this.instance, value);
            return this;
        }

        public Builder setFloorIdentifier(long floorIdentifier) {
            this.copyOnWrite();
            PositionMessage.setFloorIdentifier((PositionMessage) this.instance, floorIdentifier);
            return this;
        }

        public Builder setCartesianCoordinate(CartesianCoordinateMessage value) {
            this.copyOnWrite();
            PositionMessage.setCartesianCoordinate((PositionMessage) this.instance, value);
            return this;
        }

        public Builder setCoordinate(CoordinateMessage value) {
            this.copyOnWrite();
            PositionMessage.setCoordinate((PositionMessage) this.instance, value);
            return this;
        }
    }
}
