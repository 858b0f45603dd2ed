package es.zaltaren.sdk.internal;

public final class ParticleCountProto extends
        com.google.protobuf.GeneratedMessageLite<
                ParticleCountProto, ParticleCountProto.Builder> implements
        com.google.protobuf.MessageLiteOrBuilder {

    public static final int NPARTICLES_FIELD_NUMBER = 1;
    private long nparticles_;

    private static final ParticleCountProto DEFAULT_INSTANCE;

    static {
        DEFAULT_INSTANCE = new ParticleCountProto();
        com.google.protobuf.GeneratedMessageLite.registerDefaultInstance(
                ParticleCountProto.class, DEFAULT_INSTANCE);
    }

    public static ParticleCountProto getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static final class Builder extends
            com.google.protobuf.GeneratedMessageLite.Builder<
                    ParticleCountProto, Builder> implements
            com.google.protobuf.MessageLiteOrBuilder {
        public Builder() {
            super(DEFAULT_INSTANCE);
        }

    }

    @java.lang.Override
    public final java.lang.Object dynamicMethod(
            com.google.protobuf.GeneratedMessageLite.MethodToInvoke method,
            java.lang.Object arg0,
            java.lang.Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE: {
                return new ParticleCountProto();
            }
            case NEW_BUILDER: {
                return new Builder();
            }
            case BUILD_MESSAGE_INFO: {
                java.lang.Object[] objects = new java.lang.Object[]{
                        "nparticles_",
                };
                java.lang.String info =
                        "\u0000\u0001\u0000\u0000\u0001\u0001\u0001\u0000\u0000" +
                                "\u0000\u0001\u0003";
                return newMessageInfo(DEFAULT_INSTANCE, info, objects);
            }
            case GET_DEFAULT_INSTANCE: {
                return DEFAULT_INSTANCE;
            }
            case GET_PARSER: {
                com.google.protobuf.Parser<ParticleCountProto> parser = PARSER;
                if (parser == null) {
                    synchronized (ParticleCountProto.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser =
                                    new com.google.protobuf.GeneratedMessageLite
                                            .DefaultInstanceBasedParser<ParticleCountProto>(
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

    private static volatile com.google.protobuf.Parser<ParticleCountProto> PARSER;

}
