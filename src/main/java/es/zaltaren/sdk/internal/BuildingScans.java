package es.zaltaren.sdk.internal;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * Protobuf type {@code BuildingScans}
 */
public final class BuildingScans extends
        GeneratedMessageLite<BuildingScans,
                BuildingScans.Builder> implements
        MessageLiteOrBuilder {
    public static final int BUILDINGID_FIELD_NUMBER = 1;
    private long buildingId_;
    /**
     * <code>uint64 buildingId = 1;</code>
     *
     * @return The buildingId.
     */
    public long getBuildingId() {
        return buildingId_;
    }
    /**
     * <code>uint64 buildingId = 1;</code>
     *
     * @param value The buildingId to set.
     */
    public static void setBuildingId(BuildingScans message, long value) {
        message.buildingId_ = value;
    }

    public static final int WIFI_FIELD_NUMBER = 2;
    private Internal.ProtobufList<IdentifierFilter> wifi_ =
            emptyProtobufList();
    /**
     * <code>repeated IdentifierFilter wifi = 2;</code>
     */
    public List<IdentifierFilter> getWifiList() {
        return wifi_;
    }
    /**
     * <code>repeated IdentifierFilter wifi = 2;</code>
     */
    public int getWifiCount() {
        return wifi_.size();
    }

    public static final int BLE_FIELD_NUMBER = 3;
    private Internal.ProtobufList<IdentifierFilter> ble_ =
            emptyProtobufList();
    /**
     * <code>repeated IdentifierFilter ble = 3;</code>
     */
    public List<IdentifierFilter> getBleList() {
        return ble_;
    }
    /**
     * <code>repeated IdentifierFilter ble = 3;</code>
     */
    public int getBleCount() {
        return ble_.size();
    }

    public static BuildingScans parseFrom(InputStream input) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static BuildingScans parseDelimitedFrom(InputStream input)
            throws IOException {
        return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }

    /**
     * Protobuf type {@code BuildingScans}
     */
    public static final class Builder extends
            GeneratedMessageLite.Builder<
                    BuildingScans, Builder> implements
            MessageLiteOrBuilder {
        public Builder() {
            super(DEFAULT_INSTANCE);
        }

        /**
         * <code>uint64 buildingId = 1;</code>
         *
         * @param value The buildingId to set.
         */
        public Builder setBuildingId(long value) {
            copyOnWrite();
            BuildingScans.setBuildingId(instance, value);
            return this;
        }
    }
    @Override
    @SuppressWarnings({"unchecked"})
    public final Object dynamicMethod(
            MethodToInvoke method,
            Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE: {
                return new BuildingScans();
            }
            case NEW_BUILDER: {
                return new Builder();
            }
            case BUILD_MESSAGE_INFO: {
                Object[] objects = new Object[] {
                        "buildingId_",
                        "wifi_",
                        IdentifierFilter.class,
                        "ble_",
                        IdentifierFilter.class,
                };
                String info =
                        "\u0000\u0003\u0000\u0000\u0001\u0003\u0003\u0000\u0002\u0000\u0001\u0003\u0002" +
                                "\u001b\u0003\u001b";
                return newMessageInfo(DEFAULT_INSTANCE, info, objects);
            }
            case GET_DEFAULT_INSTANCE: {
                return DEFAULT_INSTANCE;
            }
            case GET_PARSER: {
                com.google.protobuf.Parser<BuildingScans> parser = PARSER;
                if (parser == null) {
                    synchronized (BuildingScans.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser =
                                    new DefaultInstanceBasedParser<BuildingScans>(DEFAULT_INSTANCE);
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


    private static final BuildingScans DEFAULT_INSTANCE;
    static {
        BuildingScans defaultInstance = new BuildingScans();
        // New instances are implicitly immutable so no need to make
        // immutable.
        DEFAULT_INSTANCE = defaultInstance;
        com.google.protobuf.GeneratedMessageLite.registerDefaultInstance(
                BuildingScans.class, defaultInstance);
    }

    public static BuildingScans getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    private static volatile Parser<BuildingScans> PARSER;
}
