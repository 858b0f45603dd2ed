package es.zaltaren.sdk.internal;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

/**
 * Protobuf type {@code CoordinateMessage}
 */
public final class CoordinateMessage extends
        GeneratedMessageLite<
                CoordinateMessage, CoordinateMessage.Builder> implements
        MessageLiteOrBuilder {
    public static final int LATITUDE_FIELD_NUMBER = 1;
    private float latitude_;
    /**
     * <code>float latitude = 1;</code>
     * @param value The latitude to set.
     */
    public static void setLatitude(CoordinateMessage message, float value) {

        message.latitude_ = value;
    }

    public static final int LONGITUDE_FIELD_NUMBER = 2;
    private float longitude_;
    /**
     * <code>float longitude = 2;</code>
     * @param value The longitude to set.
     */
    public static void setLongitude(CoordinateMessage message, float value) {

        message.longitude_ = value;
    }

    public static Builder newBuilder() {
        return (Builder) DEFAULT_INSTANCE.createBuilder();
    }

    /**
     * Protobuf type {@code CoordinateMessage}
     */
    public static final class Builder extends
            GeneratedMessageLite.Builder<
                    CoordinateMessage, Builder> implements
            MessageLiteOrBuilder {
        public Builder() {
            super(CoordinateMessage.getDefaultInstance());
        }


        /**
         * <code>float latitude = 1;</code>
         * @param value The latitude to set.
         * @return This builder for chaining.
         */
        public Builder setLatitude(float value) {
            copyOnWrite();
            CoordinateMessage.setLatitude(instance, value);
            return this;
        }

        /**
         * <code>float longitude = 2;</code>
         * @param value The longitude to set.
         * @return This builder for chaining.
         */
        public Builder setLongitude(float value) {
            copyOnWrite();
            CoordinateMessage.setLongitude(instance, value);
            return this;
        }

        // @@protoc_insertion_point(builder_scope:CoordinateMessage)
    }
    @Override
    @SuppressWarnings({"unchecked", "fallthrough"})
    public final Object dynamicMethod(
            MethodToInvoke method,
            Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE: {
                return new CoordinateMessage();
            }
            case NEW_BUILDER: {
                return new Builder();
            }
            case BUILD_MESSAGE_INFO: {
                Object[] objects = new Object[] {
                        "latitude_",
                        "longitude_",
                };
                String info =
                        "\u0000\u0002\u0000\u0000\u0001\u0002\u0002\u0000\u0000\u0000\u0001\u0001\u0002" +
                                "\u0001";
                return newMessageInfo(DEFAULT_INSTANCE, info, objects);
            }
            case GET_DEFAULT_INSTANCE: {
                return DEFAULT_INSTANCE;
            }
            case GET_PARSER: {
                Parser<CoordinateMessage> parser = PARSER;
                if (parser == null) {
                    synchronized (CoordinateMessage.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser =
                                    new DefaultInstanceBasedParser(DEFAULT_INSTANCE);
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


    // @@protoc_insertion_point(class_scope:CoordinateMessage)
    private static final CoordinateMessage DEFAULT_INSTANCE;
    static {
        // New instances are implicitly immutable so no need to make
        // immutable.
        DEFAULT_INSTANCE = new CoordinateMessage();
        GeneratedMessageLite.registerDefaultInstance(
                CoordinateMessage.class, DEFAULT_INSTANCE);
    }

    public static CoordinateMessage getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    private static volatile Parser<CoordinateMessage> PARSER;
}
