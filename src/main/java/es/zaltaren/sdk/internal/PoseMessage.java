package es.zaltaren.sdk.internal;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

public final class PoseMessage  extends GeneratedMessageLite<PoseMessage, PoseMessage.Builder>  implements MessageLiteOrBuilder {
  public static final int X_FIELD_NUMBER = 1;
  private float x_;
  private static final PoseMessage DEFAULT_INSTANCE;
  private static volatile Parser<PoseMessage> PARSER;
  public static final int Y_FIELD_NUMBER = 2;
  private float y_;
  public static final int YAW_FIELD_NUMBER = 3;
  private float yaw_;
  public static final int Z_FIELD_NUMBER = 4;
  private float z_;

  public static void setX(PoseMessage message, float f) {
    message.x_ = f;
  }

  public static void setY(PoseMessage message, float f2) {
    message.y_ = f2;
  }

  public static void setYaw(PoseMessage message, float f3) {
    message.yaw_ = f3;
  }

  public static void setZ(PoseMessage message, float f4) {
    message.z_ = f4;
  }

  @Override
  public final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {

    Object[] objArr = new Object[]{"x_", "y_", "yaw_", "z_"};
    String str = "\u0000\u0004\u0000\u0000\u0001\u0004\u0004\u0000\u0000\u0000\u0001\u0001\u0002\u0001\u0003\u0001\u0004\u0001";
    switch (method) {
      case NEW_MUTABLE_INSTANCE:
        return new PoseMessage();
      case NEW_BUILDER:
        return new Builder();
      case BUILD_MESSAGE_INFO:
        return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, str, objArr);
      case GET_DEFAULT_INSTANCE:
        return DEFAULT_INSTANCE;
      case GET_PARSER:
        Parser lazySetParser = PARSER;
        if (lazySetParser == null) {
          synchronized (PoseMessage.class) {
            lazySetParser = PARSER;
            if (lazySetParser == null) {
                lazySetParser = new GeneratedMessageLite.DefaultInstanceBasedParser(DEFAULT_INSTANCE);
                PARSER = lazySetParser;
            }
          }
        }
        return lazySetParser;
      case GET_MEMOIZED_IS_INITIALIZED:
        return (byte) 1;
      case SET_MEMOIZED_IS_INITIALIZED:
        return null;
      default:
        throw new UnsupportedOperationException();
    }
  }
  static {
    PoseMessage defaultInstance = new PoseMessage();
    DEFAULT_INSTANCE = defaultInstance;
    GeneratedMessageLite.registerDefaultInstance(PoseMessage.class, defaultInstance);
  }

  public static final class Builder extends GeneratedMessageLite.Builder<PoseMessage, Builder> implements MessageLiteOrBuilder {
    public Builder() {
      super(PoseMessage.getDefaultInstance());
    }

    public Builder setX(float value) {
      copyOnWrite();
      PoseMessage.setX((PoseMessage) this.instance, value);
      return this;
    }

    public Builder setY(float value) {
      copyOnWrite();
      PoseMessage.setY((PoseMessage) this.instance, value);
      return this;
    }

    public Builder setYaw(float value) {
      copyOnWrite();
      PoseMessage.setYaw((PoseMessage) this.instance, value);
      return this;
    }

    public Builder setZ(float value) {
      copyOnWrite();
      PoseMessage.setZ((PoseMessage) this.instance, value);
      return this;
    }
  }

  public float getX() {
    return this.x_;
  }

  public static Builder newBuilder() {
    return (Builder) DEFAULT_INSTANCE.createBuilder();
  }

  public float getY() {
    return this.y_;
  }

  public static Builder newBuilder(PoseMessage message) {
    return (Builder) DEFAULT_INSTANCE.createBuilder(message);
  }

  public static PoseMessage getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  public float getYaw() {
    return this.yaw_;
  }

  public static PoseMessage getDefaultInstanceRef() {
    return DEFAULT_INSTANCE;
  }
}
