package es.zaltaren.sdk.internal;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

public final class AccelerometerSample extends GeneratedMessageLite<AccelerometerSample, AccelerometerSample.Builder> implements MessageLiteOrBuilder {
    private float accx_;
    public static final int ACCX_FIELD_NUMBER = 1;
    private float accy_;
    public static final int ACCY_FIELD_NUMBER = 2;
    private float accz_;
    public static final int ACCZ_FIELD_NUMBER = 3;
    private static final AccelerometerSample DEFAULT_INSTANCE;
    private static volatile Parser<AccelerometerSample> PARSER;

    public static AccelerometerSample getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static Builder newBuilder() {
        return (Builder)AccelerometerSample.DEFAULT_INSTANCE.createBuilder();
    }

    @Override
    public final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new AccelerometerSample();
            case NEW_BUILDER:
                return new Builder();
            case BUILD_MESSAGE_INFO:
                Object[] objects = new Object[]{"accx_", "accy_", "accz_"};
                String info = "\u0000\u0003\u0000\u0000\u0001\u0003\u0003\u0000\u0000\u0000\u0001\u0001\u0002\u0001\u0003\u0001";
                return newMessageInfo(DEFAULT_INSTANCE, info, objects);
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                Parser tmp = PARSER;
                if (tmp == null) {
                    synchronized(AccelerometerSample.class) {
                        tmp = PARSER;
                        if (tmp == null) {
                            tmp = new DefaultInstanceBasedParser(DEFAULT_INSTANCE);
                            PARSER = (Parser)tmp;
                        }
                    }
                }

                return tmp;
            case GET_MEMOIZED_IS_INITIALIZED:
                return (byte)1;
            case SET_MEMOIZED_IS_INITIALIZED:
                return null;
            default:
                throw new UnsupportedOperationException();
        }
    }

    static {
        GeneratedMessageLite.registerDefaultInstance(AccelerometerSample.class, DEFAULT_INSTANCE = new AccelerometerSample());
    }

    public static final void setAccx(AccelerometerSample sample, float value) {
        sample.accx_ = value;
    }

    public static final void setAccy(AccelerometerSample sample, float value) {
        sample.accy_ = value;
    }

    public static final void setAccz(AccelerometerSample sample, float value) {
        sample.accz_ = value;
    }

    public static final class Builder extends GeneratedMessageLite.Builder<AccelerometerSample, Builder> implements MessageLiteOrBuilder {
        public final Builder setAccx(float value) {
            this.copyOnWrite();
            AccelerometerSample.setAccx((AccelerometerSample)this.instance, value);
            return this;
        }

        public final Builder setAccy(float value) {
            this.copyOnWrite();
            AccelerometerSample.setAccy((AccelerometerSample)this.instance, value);
            return this;
        }

        public final Builder setAccz(float value) {
            this.copyOnWrite();
            AccelerometerSample.setAccz((AccelerometerSample)this.instance, value);
            return this;
        }

        public Builder() {
            super(AccelerometerSample.getDefaultInstance());
        }
    }
}
