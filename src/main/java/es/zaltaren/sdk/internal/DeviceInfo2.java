package es.zaltaren.sdk.internal;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

/**
 * Protobuf message with the device information.
 */
public final  class DeviceInfo2 extends
        GeneratedMessageLite<
                DeviceInfo2, DeviceInfo2.Builder> implements
        MessageLiteOrBuilder {
    /**
     * Builder of {@link DeviceInfo2}.
     */
    public static final class Builder extends
            GeneratedMessageLite.Builder<
                    DeviceInfo2, Builder> implements
            MessageLiteOrBuilder {
        public Builder() {
            super(DEFAULT_INSTANCE);
        }


        /**
         * Sets whether WIFI measures are used.
         */
        public Builder setUseWifi(boolean value) {
            copyOnWrite();
            DeviceInfo2.setUseWifi(instance, value);
            return this;
        }

        /**
         * Sets whether BLE sensors are used for positioning.
         */
        public Builder setUseBle(boolean value) {
            copyOnWrite();
            DeviceInfo2.setUseBle(instance, value);
            return this;
        }

        /**
         * Sets the device vendor and model.
         */
        public Builder setDeviceVendor(
                String value) {
            copyOnWrite();
            DeviceInfo2.setDeviceVendor(instance, value);
            return this;
        }

        /**
         * Sets the SDK version used by the client.
         */
        public Builder setSdkVersion(
                String value) {
            copyOnWrite();
            DeviceInfo2.setSdkVersion(instance, value);
            return this;
        }

        /**
         * Sets the OS version of the device.
         */
        public Builder setOsVersion(
                String value) {
            copyOnWrite();
            DeviceInfo2.setOsVersion(instance, value);
            return this;
        }

        /**
         * Adds a Bluetooth beacon filter to be used for positioning.
         */
        public Builder addBeaconFilters(
                ProximityUuidProto value) {
            copyOnWrite();
            DeviceInfo2.addBeaconFilters(instance, value);
            return this;
        }

        /**
         * Sets whether the accelerometer sensor is used for positioning.
         */
        public Builder setUseAccelerometer(boolean value) {
            copyOnWrite();
            DeviceInfo2.setUseAccelerometer(instance, value);
            return this;
        }

        /**
         * Sets whether virtual MAC support is enabled for WiFi measurements.
         */
        public Builder setEnableWifiVirtualMacSupport(boolean value) {
            copyOnWrite();
            DeviceInfo2.setEnableWifiVirtualMacSupport(instance, value);
            return this;
        }

        /**
         * Sets the device id.
         */
        public Builder setDeviceId(long value) {
            copyOnWrite();
            DeviceInfo2.setDeviceId(instance, value);
            return this;
        }

    }
    @java.lang.Override
    @SuppressWarnings({"unchecked", "fallthrough"})
    public final Object dynamicMethod(
            GeneratedMessageLite.MethodToInvoke method,
            Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE: {
                return new DeviceInfo2();
            }
            case NEW_BUILDER: {
                return new Builder();
            }
            case BUILD_MESSAGE_INFO: {
                Object[] objects = new Object[] {
                        "useWifi_",
                        "useBle_",
                        "deviceVendor_",
                        "sdkVersion_",
                        "osVersion_",
                        "beaconFilters_",
                        ProximityUuidProto.class,
                        "useAccelerometer_",
                        "enableWifiVirtualMacSupport_",
                        "deviceId_",
                };
                String info =
                        "\u0000\t\u0000\u0000\u0001\t\t\u0000\u0001\u0000\u0001\u0007\u0002\u0007\u0003" +
                                "\u0208\u0004\u0208\u0005\u0208\u0006\u001b\u0007\u0007\u0008\u0007\u0009\u0003";
                return newMessageInfo(DEFAULT_INSTANCE, info, objects);
            }
            case GET_DEFAULT_INSTANCE: {
                return DEFAULT_INSTANCE;
            }
            case GET_PARSER: {
                com.google.protobuf.Parser<DeviceInfo2> parser = PARSER;
                if (parser == null) {
                    synchronized (DeviceInfo2.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser =
                                    new DefaultInstanceBasedParser<DeviceInfo2>(DEFAULT_INSTANCE);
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


    private static final DeviceInfo2 DEFAULT_INSTANCE;
    static {
        DeviceInfo2 defaultInstance = new DeviceInfo2();
        DEFAULT_INSTANCE = defaultInstance;
        GeneratedMessageLite.registerDefaultInstance(
                DeviceInfo2.class, defaultInstance);
    }

    private static volatile Parser<DeviceInfo2> PARSER;

    public static DeviceInfo2 defaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static Builder newBuilder() {
        return (Builder) DEFAULT_INSTANCE.createBuilder();
    }

    public static final int USEWIFI_FIELD_NUMBER = 1;
    private boolean useWifi_;
    public static final int USEBLE_FIELD_NUMBER = 2;
    private boolean useBle_;
    public static final int DEVICEVENDOR_FIELD_NUMBER = 3;
    private String deviceVendor_ = "";
    public static final int SDKVERSION_FIELD_NUMBER = 4;
    private String sdkVersion_ = "";
    public static final int OSVERSION_FIELD_NUMBER = 5;
    private String osVersion_ = "";
    public static final int BEACONFILTERS_FIELD_NUMBER = 6;
    private Internal.ProtobufList<ProximityUuidProto> beaconFilters_ = GeneratedMessageLite.emptyProtobufList();
    public static final int USEACCELEROMETER_FIELD_NUMBER = 7;
    private boolean useAccelerometer_;
    public static final int ENABLEWIFIVIRTUALMACSUPPORT_FIELD_NUMBER = 8;
    private boolean enableWifiVirtualMacSupport_;
    public static final int DEVICEID_FIELD_NUMBER = 9;
    private long deviceId_;

    public static void setUseWifi(
            DeviceInfo2 instance, boolean value) {
        instance.useWifi_ = value;
    }

    public static void setUseBle(
            DeviceInfo2 instance, boolean value) {
        instance.useBle_ = value;
    }

    public static void setDeviceVendor(
            DeviceInfo2 instance,
            String value) {
        value.getClass();
        instance.deviceVendor_ = value;
    }

    public static void setSdkVersion(
            DeviceInfo2 instance,
            String value) {
        value.getClass();
        instance.sdkVersion_ = value;
    }

    public static void setOsVersion(
            DeviceInfo2 instance,
            String value) {
        value.getClass();
        instance.osVersion_ = value;
    }

    public static void addBeaconFilters(
            DeviceInfo2 instance,
            ProximityUuidProto value) {
        value.getClass();
        if (!instance.beaconFilters_.isModifiable()) {
            instance.beaconFilters_ = mutableCopy(
                    instance.beaconFilters_);
        }
        instance.beaconFilters_.add(value);
    }

    public static void setUseAccelerometer(
            DeviceInfo2 instance, boolean value) {
        instance.useAccelerometer_ = value;
    }

    public static void setEnableWifiVirtualMacSupport(
            DeviceInfo2 instance, boolean value) {
        instance.enableWifiVirtualMacSupport_ = value;
    }

    public static void setDeviceId(
            DeviceInfo2 instance, long value) {

        instance.deviceId_ = value;
    }

}
