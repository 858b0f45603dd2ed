package es.zaltaren.sdk.internal;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;

public final class MotionPrediction extends
        com.google.protobuf.GeneratedMessageLite<
                MotionPrediction, MotionPrediction.Builder> implements
        MessageLiteOrBuilder {

    public static final int MOTIONPROB_FIELD_NUMBER = 1;
    private float motionProb_;

    public static void setMotionProb(MotionPrediction message, float value) {
        message.motionProb_ = value;
    }

    public static final int X_FIELD_NUMBER = 2;
    private float x_;

    public static void setX(MotionPrediction message, float value) {
        message.x_ = value;
    }

    public static final int Y_FIELD_NUMBER = 3;
    private float y_;

    public static void setY(MotionPrediction message, float value) {
        message.y_ = value;
    }

    public static final int YAW_FIELD_NUMBER = 4;
    private float yaw_;

    public static void setYaw(MotionPrediction message, float value) {
        message.yaw_ = value;
    }

    @java.lang.SuppressWarnings({"unchecked", "fallthrough"})
    @java.lang.Override
    public final Object dynamicMethod(
            com.google.protobuf.GeneratedMessageLite.MethodToInvoke method,
            Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE: {
                return new es.zaltaren.sdk.internal.MotionPrediction();
            }
            case NEW_BUILDER: {
                return new es.zaltaren.sdk.internal.MotionPrediction.Builder();
            }
            case BUILD_MESSAGE_INFO: {
                java.lang.Object[] objects = new java.lang.Object[] {
                        "motionProb_",
                        "x_",
                        "y_",
                        "yaw_",
                };
                String info =
                        "\u0000\u0004\u0000\u0000\u0001\u0004\u0004\u0000\u0000\u0000\u0001\u0001\u0002" +
                                "\u0001\u0003\u0001\u0004\u0001";
                return com.google.protobuf.GeneratedMessageLite.newMessageInfo(
                        DEFAULT_INSTANCE, info, objects);
            }
            case GET_DEFAULT_INSTANCE: {
                return DEFAULT_INSTANCE;
            }
            case GET_PARSER: {
                com.google.protobuf.Parser<es.zaltaren.sdk.internal.MotionPrediction> parser = PARSER;
                if (parser == null) {
                    synchronized (es.zaltaren.sdk.internal.MotionPrediction.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser =
                                    new DefaultInstanceBasedParser<es.zaltaren.sdk.internal.MotionPrediction>(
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


    private static final es.zaltaren.sdk.internal.MotionPrediction DEFAULT_INSTANCE;
    static {
        // New instances are implicitly initialized to their default values, so we
        // need to explicitly construct the default instance.
        MotionPrediction defaultInstance = new MotionPrediction();
        GeneratedMessageLite.registerDefaultInstance(MotionPrediction.class, defaultInstance);
        DEFAULT_INSTANCE = defaultInstance;
    }

    public static es.zaltaren.sdk.internal.MotionPrediction getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static Builder newBuilder() {
        return (Builder) DEFAULT_INSTANCE.createBuilder();
    }

    private static volatile com.google.protobuf.Parser<es.zaltaren.sdk.internal.MotionPrediction> PARSER;

    /**
     * Protobuf type {@code es.zaltaren.sdk.internal.MotionPrediction}
     */
    public static final class Builder extends
            GeneratedMessageLite.Builder<
                    es.zaltaren.sdk.internal.MotionPrediction, Builder> implements
            MessageLiteOrBuilder {
        public Builder() {
            super(es.zaltaren.sdk.internal.MotionPrediction.getDefaultInstance());
        }

        /**
         * @param value The motionProb to set.
         * @return This builder for chaining.
         */
        public Builder setMotionProb(float value) {
            copyOnWrite();
            MotionPrediction.setMotionProb(instance, value);
            return this;
        }

        /**
         * @param value The x to set.
         * @return This builder for chaining.
         */
        public Builder setX(float value) {
            copyOnWrite();
            MotionPrediction.setX(instance, value);
            return this;
        }

        /**
         * @param value The y to set.
         * @return This builder for chaining.
         */
        public Builder setY(float value) {
            copyOnWrite();
            MotionPrediction.setY(instance, value);
            return this;
        }

        /**
         * @param value The yaw to set.
         * @return This builder for chaining.
         */
        public Builder setYaw(float value) {
            copyOnWrite();
            MotionPrediction.setYaw(instance, value);
            return this;
        }
    }

}
