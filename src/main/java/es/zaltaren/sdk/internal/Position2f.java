package es.zaltaren.sdk.internal;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

public final class Position2f extends GeneratedMessageLite<Position2f, Position2f.Builder> implements MessageLiteOrBuilder {
    private static final Position2f DEFAULT_INSTANCE;
    private static volatile Parser<Position2f> PARSER = null;
    public static final int X_FIELD_NUMBER = 1;
    public static final int Y_FIELD_NUMBER = 2;
    private float x_;
    private float y_;

    public static void applyX(Position2f position2f, float f) {
        position2f.x_ = f;
    }

    public static void applyY(Position2f position2f, float f) {
        position2f.y_ = f;
    }

    static {
        Position2f position2f = new Position2f();
        DEFAULT_INSTANCE = position2f;
        GeneratedMessageLite.registerDefaultInstance(Position2f.class, position2f);
    }

    public static Position2f getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    @Override // com.google.protobuf.GeneratedMessageLite
    public final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke methodToInvoke, Object arg0, Object arg1) {
        switch (methodToInvoke) {
            case NEW_MUTABLE_INSTANCE:
                return new Position2f();
            case NEW_BUILDER:
                return new Builder();
            case BUILD_MESSAGE_INFO:
                return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0002\u0000\u0000\u0001\u0002\u0002\u0000\u0000\u0000\u0001\u0001\u0002\u0001", new Object[]{"x_", "y_"});
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                Parser<Position2f> parser = PARSER;
                if (parser == null) {
                    synchronized (Position2f.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser = new GeneratedMessageLite.DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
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

    public static final class Builder extends GeneratedMessageLite.Builder<Position2f, Builder> implements MessageLiteOrBuilder {
        public Builder() {
            super(Position2f.getDefaultInstance());
        }

        public Builder setX(float f) {
            copyOnWrite();
            Position2f.applyX((Position2f) this.instance, f);
            return this;
        }

        public Builder setY(float f) {
            copyOnWrite();
            Position2f.applyY((Position2f) this.instance, f);
            return this;
        }
    }

    public static Position2f getDefault() {
        return DEFAULT_INSTANCE;
    }

    public static Builder newBuilder() {
        return (Builder) DEFAULT_INSTANCE.createBuilder();
    }

    public float getX() {
        return this.x_;
    }

    public float getY() {
        return this.y_;
    }
}
