package es.zaltaren.sdk.internal;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

public final class ClientInfo extends
        GeneratedMessageLite<ClientInfo, ClientInfo.Builder> implements
        MessageLiteOrBuilder {
    public ClientInfo() {
        deviceVendor_ = "";
        sdkVersion_ = "";
        osVersion_ = "";
        appIdentifier_ = "";
        sessionId_ = "";
    }
    public static final int DEVICEVENDOR_FIELD_NUMBER = 1;
    private String deviceVendor_;
    /**
     * <code>string deviceVendor = 1;</code>
     */
    public String getDeviceVendor() {
        return deviceVendor_;
    }
    /**
     * <code>string deviceVendor = 1;</code>
     */


    public static void setDeviceVendor(ClientInfo message, String value) {
        if (value == null) {
            throw new NullPointerException();
        }

        message.deviceVendor_ = value;
    }


    public static final int SDKVERSION_FIELD_NUMBER = 2;
    private String sdkVersion_;
    /**
     * <code>string sdkVersion = 2;</code>
     */
    public String getSdkVersion() {
        return sdkVersion_;
    }
    /**
     * <code>string sdkVersion = 2;</code>
     */


    public static void setSdkVersion(ClientInfo message, String value) {
        if (value == null) {
            throw new NullPointerException();
        }

        message.sdkVersion_ = value;
    }


    public static final int OSVERSION_FIELD_NUMBER = 3;
    private String osVersion_;
    /**
     * <code>string osVersion = 3;</code>
     */
    public String getOsVersion() {
        return osVersion_;
    }
    /**
     * <code>string osVersion = 3;</code>
     */


    public static void setOsVersion(ClientInfo message, String value) {
        if (value == null) {
            throw new NullPointerException();
        }

        message.osVersion_ = value;
    }


    public static final int APPIDENTIFIER_FIELD_NUMBER = 4;
    private String appIdentifier_;
    /**
     * <code>string appIdentifier = 4;</code>
     */
    public String getAppIdentifier() {
        return appIdentifier_;
    }
    /**
     * <code>string appIdentifier = 4;</code>
     */


    public static void setAppIdentifier(ClientInfo message, String value) {
        if (value == null) {
            throw new NullPointerException();
        }

        message.appIdentifier_ = value;
    }


    private String sessionId_;
    /**
     * <code>string sessionId = 5;</code>
     */
    public static void setSessionId(ClientInfo message, String value) {
        if (value == null) {
            throw new NullPointerException();
        }

        message.sessionId_ = value;
    }


    public static Builder newBuilder() {
        return (Builder) DEFAULT_INSTANCE.createBuilder();
    }
    public static Builder newBuilder(ClientInfo prototype) {
        return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
    }

    public static final class Builder extends
            GeneratedMessageLite.Builder<
                    ClientInfo, Builder> implements
            MessageLiteOrBuilder {
        public Builder() {
            super(ClientInfo.defaultInstance());
        }


        /**
         * <code>string deviceVendor = 1;</code>
         */
        public Builder setDeviceVendor(
                String value) {
            copyOnWrite();
            ClientInfo.setDeviceVendor(instance, value);
            return this;
        }

        /**
         * <code>string sdkVersion = 2;</code>
         */
        public Builder setSdkVersion(
                String value) {
            copyOnWrite();
            ClientInfo.setSdkVersion(instance, value);
            return this;
        }

        /**
         * <code>string osVersion = 3;</code>
         */
        public Builder setOsVersion(
                String value) {
            copyOnWrite();
            ClientInfo.setOsVersion(instance, value);
            return this;
        }

        /**
         * <code>string appIdentifier = 4;</code>
         */
        public Builder setAppIdentifier(
                String value) {
            copyOnWrite();
            ClientInfo.setAppIdentifier(instance, value);
            return this;
        }

        /**
         * <code>string sessionId = 5;</code>
         */
        public Builder setSessionId(
                String value) {
            copyOnWrite();
            ClientInfo.setSessionId(instance, value);
            return this;
        }
    }
    @Override
    @SuppressWarnings({"unchecked", "fallthrough"})
    public final Object dynamicMethod(
            MethodToInvoke method,
            Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE: {
                return new ClientInfo();
            }
            case NEW_BUILDER: {
                return new Builder();
            }
            case BUILD_MESSAGE_INFO: {
                Object[] objects = new Object[] {
                        "deviceVendor_",
                        "sdkVersion_",
                        "osVersion_",
                        "appIdentifier_",
                        "sessionId_",
                };
                String info =
                        "\u0000\u0005\u0000\u0000\u0001\u0005\u0005\u0000\u0000\u0000\u0001\u0208" +
                                "\u0002\u0208\u0003\u0208\u0004\u0208\u0005\u0208";
                return newMessageInfo(DEFAULT_INSTANCE, info, objects);
            }
            case GET_DEFAULT_INSTANCE: {
                return DEFAULT_INSTANCE;
            }
            case GET_PARSER: {
                Parser<ClientInfo> parser = PARSER;
                if (parser == null) {
                    synchronized (ClientInfo.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser =
                                    new DefaultInstanceBasedParser<ClientInfo>(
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


    private static final ClientInfo DEFAULT_INSTANCE;
    static {
        ClientInfo defaultInstance = new ClientInfo();
        // New instances are implicitly immutable so no need to make
        // immutable.
        DEFAULT_INSTANCE = defaultInstance;
        GeneratedMessageLite.registerDefaultInstance(
                ClientInfo.class, defaultInstance);
    }

    public static ClientInfo defaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static ClientInfo getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    private static volatile Parser<ClientInfo> PARSER;
}
