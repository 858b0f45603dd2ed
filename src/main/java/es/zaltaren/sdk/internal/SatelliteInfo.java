package es.zaltaren.sdk.internal;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

public final class SatelliteInfo extends
        GeneratedMessageLite<SatelliteInfo, SatelliteInfo.Builder> implements
        MessageLiteOrBuilder {

    public static final int PRN_FIELD_NUMBER = 1;
    private int prn_;

    public static final int SNR_FIELD_NUMBER = 2;
    private float snr_;

    public static final int USEDINFIX_FIELD_NUMBER = 3;
    private boolean usedInFix_;

    @Override
    @SuppressWarnings({"unchecked", "fallthrough"})
    public final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE: {
                return new SatelliteInfo();
            }
            case NEW_BUILDER: {
                return new Builder();
            }
            case BUILD_MESSAGE_INFO: {
                Object[] objects = new Object[]{
                        "prn_",
                        "snr_",
                        "usedInFix_",
                };
                String info =
                        "\u0000\u0003\u0000\u0000\u0001\u0003\u0003\u0000\u0000\u0000\u0001\u000b\u0002" +
                                "\u0001\u0003\u0007";
                return newMessageInfo(DEFAULT_INSTANCE, info, objects);
            }
            case GET_DEFAULT_INSTANCE: {
                return DEFAULT_INSTANCE;
            }
            case GET_PARSER: {
                Parser<SatelliteInfo> parser = PARSER;
                if (parser == null) {
                    synchronized (SatelliteInfo.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser =
                                    new DefaultInstanceBasedParser<SatelliteInfo>(DEFAULT_INSTANCE);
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

    private static final SatelliteInfo DEFAULT_INSTANCE;

    static {
        SatelliteInfo defaultInstance = new SatelliteInfo();
        // New instances are implicitly immutable so no need to make
        // immutable.
        DEFAULT_INSTANCE = defaultInstance;
        GeneratedMessageLite.registerDefaultInstance(
                SatelliteInfo.class, defaultInstance);
    }

    public static SatelliteInfo getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    private static volatile Parser<SatelliteInfo> PARSER;

    public static final class Builder extends
            GeneratedMessageLite.Builder<
                    SatelliteInfo, Builder> implements
            MessageLiteOrBuilder {
        public Builder() {
            super(DEFAULT_INSTANCE);
        }
    }
}
