package es.zaltaren.sdk.internal;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

public final class WifiSignal extends
        GeneratedMessageLite<
                WifiSignal, WifiSignal.Builder>
        implements
        MessageLiteOrBuilder {

    public static final int MAC_FIELD_NUMBER = 1;
    private long mac_;

    private void setMac(long value) {
        mac_ = value;
    }

    public static final int RSSI_FIELD_NUMBER = 2;
    private int rssi_;

    private void setRssi(int value) {
        rssi_ = value;
    }

    @Override
    @SuppressWarnings({"deprecation", "unchecked"})
    public final Object dynamicMethod(
            MethodToInvoke method,
            Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE: {
                return new WifiSignal();
            }
            case NEW_BUILDER: {
                return new Builder();
            }
            case BUILD_MESSAGE_INFO: {
                Object[] objects = new Object[]{
                        "mac_",
                        "rssi_",
                };
                String info =
                        "\u0000\u0002\u0000\u0000\u0001\u0002\u0002\u0000\u0000\u0000\u0001\u0003\u0002" +
                                "\u000b";
                return newMessageInfo(DEFAULT_INSTANCE, info, objects);
            }
            case GET_DEFAULT_INSTANCE: {
                return DEFAULT_INSTANCE;
            }
            case GET_PARSER: {
                Parser<WifiSignal> parser = PARSER;
                if (parser == null) {
                    synchronized (WifiSignal.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser =
                                    new DefaultInstanceBasedParser<WifiSignal>(DEFAULT_INSTANCE);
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

    private static final WifiSignal DEFAULT_INSTANCE;

    static {
        WifiSignal defaultInstance = new WifiSignal();
        // New instances are implicitly immutable so no need to make
        // immutable.
        DEFAULT_INSTANCE = defaultInstance;
        GeneratedMessageLite.registerDefaultInstance(
                WifiSignal.class, defaultInstance);
    }

    public static WifiSignal getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static Builder newBuilder() {
        return DEFAULT_INSTANCE.createBuilder();
    }

    private static volatile Parser<WifiSignal> PARSER;

    public static final class Builder extends
            GeneratedMessageLite.Builder<
                    WifiSignal, Builder> implements
            MessageLiteOrBuilder {
        // Construct using es.zaltaren.sdk.internal.WifiSignal.newBuilder()
        public Builder() {
            super(DEFAULT_INSTANCE);
        }

        public Builder setRssi(int value) {
            copyOnWrite();
            instance.setRssi(value);
            return this;
        }

        public Builder setMac(long value) {
            copyOnWrite();
            instance.setMac(value);
            return this;
        }
    }
}
