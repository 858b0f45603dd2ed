package es.zaltaren.sdk.internal;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

public final class MacLayoutMessage extends
        GeneratedMessageLite<MacLayoutMessage, MacLayoutMessage.MacLayoutBuilder> implements
        MessageLiteOrBuilder {
    public MacLayoutMessage() {
        layout_ = "";
    }

    public static MacLayoutBuilder newBuilder() {
        return (MacLayoutBuilder) DEFAULT_INSTANCE.createBuilder();
    }


    @Override
    public final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new MacLayoutMessage();
            case NEW_BUILDER:
                return new MacLayoutBuilder();
            case BUILD_MESSAGE_INFO: {
                Object[] objects = new Object[]{
                        "mac_",
                        "layout_",
                };
                String info =
                        "\u0000\u0002\u0000\u0000\u0001\u0002\u0002\u0000\u0000\u0000\u0001\u0003\u0002\u0208";
                return newMessageInfo(DEFAULT_INSTANCE, info, objects);
            }
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER: {
                Parser<MacLayoutMessage> parser = PARSER;
                if (parser == null) {
                    synchronized (MacLayoutMessage.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser = new DefaultInstanceBasedParser<MacLayoutMessage>(
                                    DEFAULT_INSTANCE);
                            PARSER = parser;
                        }
                    }
                }
                return parser;
            }
            case GET_MEMOIZED_IS_INITIALIZED:
                return (byte) 1;
            case SET_MEMOIZED_IS_INITIALIZED:
                return null;
        }
        throw new UnsupportedOperationException();
    }

    public static void setMac(MacLayoutMessage message, long value) {
        message.mac_ = value;
    }

    public static void setLayout(MacLayoutMessage message, String value) {
        message.getClass();
        value.getClass();

        message.layout_ = value;
    }

    public static MacLayoutMessage getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static final class MacLayoutBuilder extends GeneratedMessageLite.Builder<MacLayoutMessage, MacLayoutBuilder> implements
            MessageLiteOrBuilder {
        public MacLayoutBuilder() {
            super(MacLayoutMessage.getDefaultInstance());
        }

        public MacLayoutBuilder setMac(long value) {
            copyOnWrite();
            MacLayoutMessage.setMac(instance, value);
            return this;
        }

        public MacLayoutBuilder setLayout(String value) {
            copyOnWrite();
            MacLayoutMessage.setLayout(instance, value);
            return this;
        }
    }

    /**
     * <code>uint64 mac = 1;</code>
     */
    private long mac_;

    /**
     * <code>string layout = 2;</code>
     */
    private String layout_;

    public static final int MAC_FIELD_NUMBER = 1;
    public static final int LAYOUT_FIELD_NUMBER = 2;

    private static final MacLayoutMessage DEFAULT_INSTANCE;

    static {
        DEFAULT_INSTANCE = new MacLayoutMessage();
        GeneratedMessageLite.registerDefaultInstance(MacLayoutMessage.class, DEFAULT_INSTANCE);
    }

    private static volatile Parser<MacLayoutMessage> PARSER;
}
