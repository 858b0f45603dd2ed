package es.zaltaren.sdk.internal;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

public final class PressureMessage extends
        GeneratedMessageLite<PressureMessage, PressureMessage.Builder> implements
        MessageLiteOrBuilder {
    public static final int PRESSURE_FIELD_NUMBER = 1;
    private float pressure_;
    /**
     * <code>float pressure = 1;</code>
     * @param message The message to update.
     * @param value The pressure to set.
     */
    public static void setPressure(PressureMessage message, float value) {

        message.pressure_ = value;
    }

    public static final class Builder extends
            GeneratedMessageLite.Builder<
                    PressureMessage, Builder> implements
            MessageLiteOrBuilder {
        public Builder() {
            super(DEFAULT_INSTANCE);
        }


        /**
         * <code>float pressure = 1;</code>
         * @param value The pressure to set.
         * @return This builder for chaining.
         */
        public Builder setPressure(float value) {
            copyOnWrite();
            PressureMessage.setPressure(instance, value);
            return this;
        }

    }
    @Override
    @SuppressWarnings({"unchecked", "fallthrough"})
    public final Object dynamicMethod(
            MethodToInvoke method,
            Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE: {
                return new PressureMessage();
            }
            case NEW_BUILDER: {
                return new Builder();
            }
            case BUILD_MESSAGE_INFO: {
                Object[] objects = new Object[] {
                        "pressure_",
                };
                String info =
                        "\u0000\u0001\u0000\u0000\u0001\u0001\u0001\u0000\u0000\u0000\u0001\u0001";
                return newMessageInfo(DEFAULT_INSTANCE, info, objects);
            }
            case GET_DEFAULT_INSTANCE: {
                return DEFAULT_INSTANCE;
            }
            case GET_PARSER: {
                Parser<PressureMessage> parser = PARSER;
                if (parser == null) {
                    synchronized (PressureMessage.class) {
                        parser = PARSER;
                        if (parser == null) {
                            PARSER =
                                    parser = new DefaultInstanceBasedParser<PressureMessage>(
                                            DEFAULT_INSTANCE);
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

    private static final PressureMessage DEFAULT_INSTANCE;
    static {
        PressureMessage defaultInstance = new PressureMessage();
        DEFAULT_INSTANCE = defaultInstance;
        GeneratedMessageLite.registerDefaultInstance(
                PressureMessage.class, defaultInstance);
    }

    public static PressureMessage getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    private static volatile Parser<PressureMessage> PARSER;

    public static Builder newBuilder() {
        return DEFAULT_INSTANCE.createBuilder();
    }
}
