package es.zaltaren.sdk.internal;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

public final class ReadingsMessage extends GeneratedMessageLite<ReadingsMessage, ReadingsMessage.Builder> implements MessageLiteOrBuilder {
  private static final ReadingsMessage DEFAULT_INSTANCE = new ReadingsMessage();

  public static final int READINGS_FIELD_NUMBER = 1;
  private static volatile Parser<ReadingsMessage> PARSER;

  private Internal.ProtobufList<WifiSignal> readings_ = emptyProtobufList();

  static {
    registerDefaultInstance(ReadingsMessage.class, DEFAULT_INSTANCE);
  }

  @Override
  @SuppressWarnings("unchecked")
  public final Object dynamicMethod(
      MethodToInvoke method,
      Object arg0,
      Object arg1) {
    switch (method) {
      case NEW_MUTABLE_INSTANCE: {
        return new ReadingsMessage();
      }
      case NEW_BUILDER: {
        return new Builder();
      }
      case BUILD_MESSAGE_INFO: {
        Object[] objects = {"readings_", WifiSignal.class};
        return newMessageInfo(DEFAULT_INSTANCE,
            "\0\u0001\0\0\u0001\u0001\u0001\0\u0001\0\u0001\u001b", objects);
      }
      case GET_DEFAULT_INSTANCE: {
        return DEFAULT_INSTANCE;
      }
      case GET_PARSER: {
        Parser<ReadingsMessage> parser = PARSER;
        if (parser == null) {
          synchronized (ReadingsMessage.class) {
            parser = PARSER;
            if (parser == null) {
              parser = new DefaultInstanceBasedParser<ReadingsMessage>(DEFAULT_INSTANCE);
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

  public static void addReadings(ReadingsMessage instance, WifiSignal signal){
    instance.getClass();
    signal.getClass();
    if (!instance.readings_.isModifiable()) {
      instance.readings_ = mutableCopy(instance.readings_);
    }
    instance.readings_.add(signal);
  }

  public static ReadingsMessage getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  public static Builder newBuilder() {
    return DEFAULT_INSTANCE.createBuilder();
  }

  public static final class Builder extends
          GeneratedMessageLite.Builder<ReadingsMessage, Builder> implements
          MessageLiteOrBuilder {
    public Builder() {
      super(DEFAULT_INSTANCE);
    }

    public Builder addReadings(WifiSignal.Builder value){
      copyOnWrite();
      ReadingsMessage.addReadings(this.instance, (WifiSignal) value.build());
      return this;
    }
  }

}
