package es.zaltaren.sdk.internal;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

public final class ScanMatchStats extends
        GeneratedMessageLite<ScanMatchStats, ScanMatchStats.Builder> implements
        MessageLiteOrBuilder {

    public static final int NUMMATCHEDWIFI_FIELD_NUMBER = 1;
    private int numMatchedWifi_;

    public static final int NUMMATCHEDBLE_FIELD_NUMBER = 2;
    private int numMatchedBle_;

    public static final int HASGNSS_FIELD_NUMBER = 3;
    private boolean hasGnss_;

    @Override
    public final Object dynamicMethod(MethodToInvoke method,
                                      Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE: {
                return new ScanMatchStats();
            }
            case NEW_BUILDER: {
                return new Builder();
            }
            case BUILD_MESSAGE_INFO: {
                Object[] objects = new Object[] {
                        "numMatchedWifi_",
                        "numMatchedBle_",
                        "hasGnss_",
                };
                String info =
                        "\u0000\u0003\u0000\u0000\u0001\u0003\u0003\u0000\u0000\u0000\u0001\u000b\u0002" +
                                "\u000b\u0003\u0007";
                return newMessageInfo(DEFAULT_INSTANCE, info, objects);
            }
            case GET_DEFAULT_INSTANCE: {
                return DEFAULT_INSTANCE;
            }
            case GET_PARSER: {
                Parser<ScanMatchStats> parser = PARSER;
                if (parser == null) {
                    synchronized (ScanMatchStats.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser =
                                    new DefaultInstanceBasedParser<ScanMatchStats>(DEFAULT_INSTANCE);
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


    private static final ScanMatchStats DEFAULT_INSTANCE;
    static {
        ScanMatchStats defaultInstance = new ScanMatchStats();
        DEFAULT_INSTANCE = defaultInstance;
        registerDefaultInstance(ScanMatchStats.class, defaultInstance);
    }

    public static ScanMatchStats getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    private static volatile Parser<ScanMatchStats> PARSER;

    public static final class Builder extends
            GeneratedMessageLite.Builder<
                    ScanMatchStats, Builder> implements
            MessageLiteOrBuilder {
        public Builder() {
            super(DEFAULT_INSTANCE);
        }


    }

}
