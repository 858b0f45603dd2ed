package es.zaltaren.sdk.internal;

import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

public final class ParticleFilterState extends
        com.google.protobuf.GeneratedMessageLite<
                ParticleFilterState, ParticleFilterState.Builder> implements
        MessageLiteOrBuilder {
    public ParticleFilterState() {
        timesSinceInit_ = 0L;
        particles_ = emptyProtobufList();
        probClfBle_ = emptyProtobufList();
        probClfWifi_ = emptyProtobufList();
        probabilityWifi_ = emptyProtobufList();
        probabilityBle_ = emptyProtobufList();
        sensorState_ = null;
    }
    public static final int TIMESSINCEINIT_FIELD_NUMBER = 1;
    private long timesSinceInit_;

    public static final int FILTERSUCCESSFLOOR_FIELD_NUMBER = 2;
    private boolean filterSuccessFloor_;

    public static final int CONFIDENCEXY_FIELD_NUMBER = 3;
    private float confidenceXY_;

    public static final int CONFIDENCEYAW_FIELD_NUMBER = 4;
    private float confidenceYaw_;

    public static final int PARTICLES_FIELD_NUMBER = 5;
    private com.google.protobuf.Internal.ProtobufList<ParticleCountProto> particles_;

    public static final int PROBCLFBLE_FIELD_NUMBER = 6;
    private com.google.protobuf.Internal.ProtobufList<ProbabilityMessage> probClfBle_;

    public static final int PROBCLFWIFI_FIELD_NUMBER = 7;
    private com.google.protobuf.Internal.ProtobufList<ProbabilityMessage> probClfWifi_;

    public static final int PROBABILITYWIFI_FIELD_NUMBER = 8;
    private com.google.protobuf.Internal.ProtobufList<ProbabilityMessage> probabilityWifi_;

    public static final int PROBABILITYBLE_FIELD_NUMBER = 9;
    private com.google.protobuf.Internal.ProtobufList<ProbabilityMessage> probabilityBle_;

    public static final int TIMETOPROC_FIELD_NUMBER = 10;
    private float timeToProc_;

    public static final int SENSORSTATE_FIELD_NUMBER = 11;
    private ScanMatchStats sensorState_;

    private static volatile Parser<ParticleFilterState> PARSER;

    public static Builder newBuilder(ParticleFilterState prototype) {
        return DEFAULT_INSTANCE.createBuilder(prototype);
    }

    public static final class Builder extends
            com.google.protobuf.GeneratedMessageLite.Builder<
                    ParticleFilterState, Builder> implements
            MessageLiteOrBuilder {
        public Builder() {
            super(DEFAULT_INSTANCE);
        }


    }
    @Override
    @SuppressWarnings({"unchecked", "fallthrough"})
    public final Object dynamicMethod(
            MethodToInvoke method,
            Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE: {
                return new ParticleFilterState();
            }
            case NEW_BUILDER: {
                return new Builder();
            }
            case BUILD_MESSAGE_INFO: {
                Object[] objects = new Object[] {
                        "timesSinceInit_",
                        "filterSuccessFloor_",
                        "confidenceXY_",
                        "confidenceYaw_",
                        "particles_",
                        ParticleCountProto.class,
                        "probClfBle_",
                        ProbabilityMessage.class,
                        "probClfWifi_",
                        ProbabilityMessage.class,
                        "probabilityWifi_",
                        ProbabilityMessage.class,
                        "probabilityBle_",
                        ProbabilityMessage.class,
                        "timeToProc_",
                        "sensorState_",
                };
                String info =
                        "\u0000\u000b\u0000\u0000\u0001\u000b\u000b\u0000\u0005\u0000\u0001\u0003\u0002\u0007" +
                                "\u0003\u0001\u0004\u0001\u0005\u001b\u0006\u001b\u0007\u001b\b\u001b\t\u001b\n" +
                                "\u0001\u000b\t";
                return newMessageInfo(DEFAULT_INSTANCE, info, objects);
            }
            case GET_DEFAULT_INSTANCE: {
                return DEFAULT_INSTANCE;
            }
            case GET_PARSER: {
                com.google.protobuf.Parser<ParticleFilterState> parser = PARSER;
                if (parser == null) {
                    synchronized (ParticleFilterState.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser =
                                    new DefaultInstanceBasedParser<>(
                                            DEFAULT_INSTANCE);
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


    private static final ParticleFilterState DEFAULT_INSTANCE;
    static {
        ParticleFilterState defaultInstance = new ParticleFilterState();
        DEFAULT_INSTANCE = defaultInstance;
        com.google.protobuf.GeneratedMessageLite.registerDefaultInstance(
                ParticleFilterState.class, defaultInstance);
    }

    public static ParticleFilterState getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }
}
