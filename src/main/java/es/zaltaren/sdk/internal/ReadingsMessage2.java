package es.zaltaren.sdk.internal;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

public final class ReadingsMessage2 extends
        GeneratedMessageLite<ReadingsMessage2, ReadingsMessage2.ReadingsMessageBuilder>  implements MessageLiteOrBuilder {
    private static final ReadingsMessage2 DEFAULT_INSTANCE;

    static {
        ReadingsMessage2 defaultInstance = new ReadingsMessage2();
        DEFAULT_INSTANCE = defaultInstance;
        GeneratedMessageLite.registerDefaultInstance(ReadingsMessage2.class, DEFAULT_INSTANCE);
    }

    private Internal.ProtobufList<WifiSignal> readings_;
    private static volatile Parser<ReadingsMessage2> PARSER;
    public static final int READINGS_FIELD_NUMBER = 1;

    private ReadingsMessage2() {
        this.readings_ = emptyProtobufList();
    }

    @Override
    public final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE: {
                return new ReadingsMessage2();
            }
            case NEW_BUILDER: {
                return new ReadingsMessageBuilder();
            }
            case BUILD_MESSAGE_INFO: {
                Object[] objects = new Object[]{"readings_", WifiSignal.class};
                String info = "\0\u0001\0\0\u0001\u0001\u0001\0\u0001\0\u0001\u001b";
                return newMessageInfo(DEFAULT_INSTANCE, info, objects);
            }
            case GET_DEFAULT_INSTANCE: {
                return DEFAULT_INSTANCE;
            }
            case GET_PARSER: {
                Parser<ReadingsMessage2> parser = PARSER;
                if (parser == null) {
                    synchronized (ReadingsMessage2.class) {
                        Parser<ReadingsMessage2> currentParser = PARSER;
                        if (currentParser == null) {
                            DefaultInstanceBasedParser newParser = new DefaultInstanceBasedParser(DEFAULT_INSTANCE);
                            PARSER = (Parser) newParser;
                        }
                    }
                }
                return PARSER;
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

    public static void addReadings(ReadingsMessage2 value, WifiSignal wifiSignal) {
        value.getClass();
        wifiSignal.getClass();
        if (!value.readings_.isModifiable()) {
            value.readings_ = mutableCopy(value.readings_);
        }
        value.readings_.add(wifiSignal);
    }

    public final static ReadingsMessage2 defaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static ReadingsMessageBuilder newBuilder() {
        return (ReadingsMessageBuilder) DEFAULT_INSTANCE.createBuilder();
    }

    public static final class ReadingsMessageBuilder extends
            Builder<ReadingsMessage2, ReadingsMessageBuilder> implements MessageLiteOrBuilder {
        public ReadingsMessageBuilder() {
            super(ReadingsMessage2.defaultInstance());
        }

        public ReadingsMessage2.ReadingsMessageBuilder addReadings(WifiSignal wifiSignal) {
            this.copyOnWrite();
            ReadingsMessage2.addReadings((ReadingsMessage2) this.instance, wifiSignal);
            return this;
        }
    }
}
