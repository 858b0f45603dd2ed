package es.zaltaren.sdk.internal;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

public final class EnvironmentSnrMessage extends GeneratedMessageLite<
    EnvironmentSnrMessage,
    EnvironmentSnrMessage.Builder
    > implements MessageLiteOrBuilder {

    @java.lang.Override
    @SuppressWarnings({"unchecked", "fallthrough"})
    public final java.lang.Object dynamicMethod(
        MethodToInvoke method,
        java.lang.Object arg0,
        java.lang.Object arg1
    ) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE: {
                return new EnvironmentSnrMessage();
            }
            case NEW_BUILDER: {
                return new Builder();
            }
            case BUILD_MESSAGE_INFO: {
                java.lang.Object[] objects = new java.lang.Object[]{
                    "environment_",
                    "probabilityOutdoor_",
                    "averageSnr_",
                    "snrThreshold_",
                };
                java.lang.String info =
                    "\u0000\u0004\u0000\u0000\u0001\u0004\u0004\u0000\u0000\u0000\u0001\f\u0002\u0001\u0003\u0001\u0004\u0001";
                return newMessageInfo(DEFAULT_INSTANCE, info, objects);
            }
            case GET_DEFAULT_INSTANCE: {
                return DEFAULT_INSTANCE;
            }
            case GET_PARSER: {
                Parser<EnvironmentSnrMessage> parser = PARSER;
                if (parser == null) {
                    synchronized (EnvironmentSnrMessage.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser = new DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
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


    public static final class Builder extends
        GeneratedMessageLite.Builder<EnvironmentSnrMessage, Builder>
        implements MessageLiteOrBuilder {

        public Builder() {
            super(DEFAULT_INSTANCE);
        }
    }

    public static final int ENVIRONMENT_FIELD_NUMBER = 1;
    private int environment_;

    public static final int PROBABILITYOUTDOOR_FIELD_NUMBER = 2;
    private float probabilityOutdoor_;

    public static final int AVERAGESNR_FIELD_NUMBER = 3;
    private float averageSnr_;

    public static final int SNRTHRESHOLD_FIELD_NUMBER = 4;
    private float snrThreshold_;

    private static final EnvironmentSnrMessage DEFAULT_INSTANCE;

    static {
        DEFAULT_INSTANCE = new EnvironmentSnrMessage();
        GeneratedMessageLite.registerDefaultInstance(EnvironmentSnrMessage.class, DEFAULT_INSTANCE);
    }

    public static EnvironmentSnrMessage getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    private static volatile Parser<EnvironmentSnrMessage> PARSER;
}
