package es.zaltaren.sdk.internal;

public final class ProximityUuidProto extends
        com.google.protobuf.GeneratedMessageLite<
                ProximityUuidProto, ProximityUuidProto.Builder> implements
        ProximityUuidProtoOrBuilder {

    public static final int PROXIMITYUUID_FIELD_NUMBER = 1;
    private java.lang.String proximityUuid_ = "";

    private static final ProximityUuidProto DEFAULT_INSTANCE;

    static {
        DEFAULT_INSTANCE = new ProximityUuidProto();
        com.google.protobuf.GeneratedMessageLite.registerDefaultInstance(
                ProximityUuidProto.class, DEFAULT_INSTANCE);
    }

    public static ProximityUuidProto getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static final class Builder extends
            com.google.protobuf.GeneratedMessageLite.Builder<
                    ProximityUuidProto, Builder> implements
            ProximityUuidProtoOrBuilder {
        // Construct using es.zaltaren.sdk.internal.ProximityUuidProto.newBuilder()
        public Builder() {
            super(DEFAULT_INSTANCE);
        }

        public Builder setProximityUuid(java.lang.String value) {
            copyOnWrite();
            ProximityUuidProto.setProximityUuid(instance, value);
            return this;
        }

    }

    public static Builder newBuilder() {
        return DEFAULT_INSTANCE.createBuilder();
    }

    @java.lang.Override
    public final java.lang.Object dynamicMethod(
            com.google.protobuf.GeneratedMessageLite.MethodToInvoke method,
            java.lang.Object arg0,
            java.lang.Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE: {
                return new ProximityUuidProto();
            }
            case NEW_BUILDER: {
                return new Builder();
            }
            case BUILD_MESSAGE_INFO: {
                java.lang.Object[] objects = new java.lang.Object[]{
                        "proximityUuid_",
                };
                java.lang.String info =
                        "\u0000\u0001\u0000\u0000\u0001\u0001\u0001\u0000\u0000" +
                                "\u0000\u0001\u0208";
                return newMessageInfo(DEFAULT_INSTANCE, info, objects);
            }
            case GET_DEFAULT_INSTANCE: {
                return DEFAULT_INSTANCE;
            }
            case GET_PARSER: {
                com.google.protobuf.Parser<ProximityUuidProto> parser = PARSER;
                if (parser == null) {
                    synchronized (ProximityUuidProto.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser =
                                    new com.google.protobuf.GeneratedMessageLite
                                            .DefaultInstanceBasedParser<ProximityUuidProto>(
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

    private static volatile com.google.protobuf.Parser<ProximityUuidProto> PARSER;

    public java.lang.String getProximityUuid() {
        return proximityUuid_;
    }

    public static void setProximityUuid(
            ProximityUuidProto message,
            java.lang.String value) {
        value.getClass();
        message.proximityUuid_ = value;
    }
}
