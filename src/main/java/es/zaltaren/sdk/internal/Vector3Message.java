package es.zaltaren.sdk.internal;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

public final class Vector3Message extends
        GeneratedMessageLite<
                Vector3Message, Vector3Message.Builder
                > implements
        MessageLiteOrBuilder {

    public static final int MX_FIELD_NUMBER = 1;
    private float mx_;

    public static void setMx(Vector3Message message, float value) {
        message.mx_ = value;
    }

    public static final int MY_FIELD_NUMBER = 2;
    private float my_;

    public static void setMy(Vector3Message message, float value) {
        message.my_ = value;
    }

    public static final int MZ_FIELD_NUMBER = 3;
    private float mz_;

    public static void setMz(Vector3Message message, float value) {
        message.mz_ = value;
    }

    public static Builder newBuilder() {
        return DEFAULT_INSTANCE.createBuilder();
    }

    public static final class Builder extends
            GeneratedMessageLite.Builder<
                    Vector3Message, Builder> implements
            MessageLiteOrBuilder {
        public Builder() {
            super(Vector3Message.getDefaultInstance());
        }

        public Builder setMx(float value) {
            copyOnWrite();
            Vector3Message.setMx(instance, value);
            return this;
        }

        public Builder setMy(float value) {
            copyOnWrite();
            Vector3Message.setMy(instance, value);
            return this;
        }

        public Builder setMz(float value) {
            copyOnWrite();
            Vector3Message.setMz(instance, value);
            return this;
        }

    }
    @Override
    public final Object dynamicMethod(
            GeneratedMessageLite.MethodToInvoke method,
            Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE: {
                return new Vector3Message();
            }
            case NEW_BUILDER: {
                return new Builder();
            }
            case BUILD_MESSAGE_INFO: {
                java.lang.Object[] objects = new java.lang.Object[] {
                        "mx_",
                        "my_",
                        "mz_",
                };
                String info =
                        "\u0000\u0003\u0000\u0000\u0001\u0003\u0003\u0000\u0000\u0000\u0001\u0001" +
                                "\u0002\u0001\u0003\u0001";
                return newMessageInfo(DEFAULT_INSTANCE, info, objects);
            }
            case GET_DEFAULT_INSTANCE: {
                return DEFAULT_INSTANCE;
            }
            case GET_PARSER: {
                com.google.protobuf.Parser<Vector3Message> parser = PARSER;
                if (parser == null) {
                    synchronized (Vector3Message.class) {
                        parser = PARSER;
                        if (parser == null) {
                            PARSER =
                                    parser = new DefaultInstanceBasedParser<Vector3Message>(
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


    private static final Vector3Message DEFAULT_INSTANCE;
    static {
        Vector3Message defaultInstance = new Vector3Message();
        DEFAULT_INSTANCE = defaultInstance;
        GeneratedMessageLite.registerDefaultInstance(
                Vector3Message.class, defaultInstance);
    }

    public static Vector3Message getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    private static volatile Parser<Vector3Message> PARSER;

}
