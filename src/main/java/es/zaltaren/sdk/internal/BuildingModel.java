package es.zaltaren.sdk.internal;

import com.google.protobuf.AbstractMessageLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.List;

/**
 * Protobuf type {@code BuildingModel}
 */
public final class BuildingModel extends
        GeneratedMessageLite<BuildingModel,
        BuildingModel.Builder> implements
        MessageLiteOrBuilder {
    public BuildingModel() {
        floor_ = "";
        events_ = emptyProtobufList();
        bleLayouts_ = emptyProtobufList();
        wifiSsids_ = emptyProtobufList();
    }
    public static final int BUILDINGID_FIELD_NUMBER = 1;
    private long buildingId_;
    /**
     * <code>uint64 buildingId = 1;</code>
     *
     * @param value The buildingId to set.
     */
    public static void setBuildingId(BuildingModel message, long value) {
        message.buildingId_ = value;
    }

    public static final int FLOOR_FIELD_NUMBER = 2;
    private String floor_;
    /**
     * <code>string floor = 2;</code>
     *
     * @param value The floor to set.
     */
    public static void setFloor(BuildingModel message,
            String value) {
        value.getClass();
        message.floor_ = value;
    }

    public static final int WIDTH_FIELD_NUMBER = 3;
    private float width_;
    /**
     * <code>float width = 3;</code>
     *
     * @param value The width to set.
     */
    public static void setWidth(BuildingModel message, float value) {
        message.width_ = value;
    }

    public static final int HEIGHT_FIELD_NUMBER = 4;
    private float height_;
    /**
     * <code>float height = 4;</code>
     *
     * @param value The height to set.
     */
    public static void setHeight(BuildingModel message, float value) {
        message.height_ = value;
    }

    public static final int INITIALTIMESTAMP_FIELD_NUMBER = 5;
    private long initialTimestamp_;
    /**
     * <code>uint64 initialTimestamp = 5;</code>
     *
     * @param value The initialTimestamp to set.
     */
    public static void setInitialTimestamp(BuildingModel message, long value) {
        message.initialTimestamp_ = value;
    }

    public static final int ENDTIMESTAMP_FIELD_NUMBER = 6;
    private long endTimestamp_;
    /**
     * <code>uint64 endTimestamp = 6;</code>
     *
     * @param value The endTimestamp to set.
     */
    public static void setEndTimestamp(BuildingModel message, long value) {
        message.endTimestamp_ = value;
    }

    public static final int METADATA_FIELD_NUMBER = 7;
    private DeviceInfo2 metadata_;
    /**
     * <code>DeviceInfo2 metadata = 7;</code>
     */
    public static void setMetadata(BuildingModel message, DeviceInfo2 value) {
        value.getClass();
        message.metadata_ = value;
    }

    public static final int EVENTS_FIELD_NUMBER = 8;
    private Internal.ProtobufList<SensorEvent2> events_;
    /**
     * <code>repeated SensorEvent2 events = 8;</code>
     */
    public List<SensorEvent2> getEventsList() {
        return events_;
    }
    /**
     * <code>repeated SensorEvent2 events = 8;</code>
     */
    public int getEventsCount() {
        return events_.size();
    }
    /**
     * <code>repeated SensorEvent2 events = 8;</code>
     */
    public SensorEvent2 getEvents(int index) {
        return events_.get(index);
    }
    public final void ensureEventsIsMutable() {
        if (!events_.isModifiable()) {
            events_ =
                    GeneratedMessageLite.mutableCopy(events_);
        }
    }

    /**
     * <code>repeated SensorEvent2 events = 8;</code>
     */
    public static void addEvents(BuildingModel message, SensorEvent2 value) {
        value.getClass();
        message.ensureEventsIsMutable();
        message.events_.add(value);
    }
    /**
     * <code>repeated SensorEvent2 events = 8;</code>
     */
    public static void addAllEvents(BuildingModel message,
            Iterable<? extends SensorEvent2> values) {
        message.ensureEventsIsMutable();
        AbstractMessageLite.addAll(
                values, message.events_);
    }
    /**
     * <code>repeated SensorEvent2 events = 8;</code>
     */
    public static void clearEvents(BuildingModel message) {
        message.events_ = emptyProtobufList();
    }
    /**
     * <code>repeated SensorEvent2 events = 8;</code>
     */
    public static void removeEvents(BuildingModel message, int index) {
        message.ensureEventsIsMutable();
        message.events_.remove(index);
    }

    public static final int ENVIRONMENT_FIELD_NUMBER = 9;
    // Enum field, environment = 9.
    private int environment_;

    public static final int BLELAYOUTS_FIELD_NUMBER = 10;
    private Internal.ProtobufList<MacLayoutMessage> bleLayouts_;
    /**
     * <code>repeated MacLayoutMessage bleLayouts = 10;</code>
     */
    public static void addAllBleLayouts(BuildingModel message,
            Iterable<? extends MacLayoutMessage> values) {
        if (!message.bleLayouts_.isModifiable()) {
            message.bleLayouts_ =
                    GeneratedMessageLite.mutableCopy(message.bleLayouts_);
        }
        AbstractMessageLite.addAll(
                values, message.bleLayouts_);
    }

    public static final int WIFISSIDS_FIELD_NUMBER = 11;
    private Internal.ProtobufList<WifiSsid> wifiSsids_;
    /**
     * <code>repeated WifiSsid wifiSsids = 11;</code>
     */
    public static void addAllWifiSsids(BuildingModel message,
            Iterable<? extends WifiSsid> values) {
        if (!message.wifiSsids_.isModifiable()) {
            message.wifiSsids_ =
                    GeneratedMessageLite.mutableCopy(message.wifiSsids_);
        }
        AbstractMessageLite.addAll(
                values, message.wifiSsids_);
    }

    public static BuildingModel parseDelimitedFrom(InputStream input)
            throws IOException {
        return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }

    public static Builder newBuilder() {
        return (Builder) DEFAULT_INSTANCE.createBuilder();
    }
    /**
     * Protobuf type {@code BuildingModel}
     */
    public static final class Builder extends
            GeneratedMessageLite.Builder<
                    BuildingModel, Builder> implements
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
            BuildingModel.setBuildingId(instance, value);
            return this;
        }
        /**
         * <code>string floor = 2;</code>
         *
         * @param value The floor to set.
         * @return This builder for chaining.
         */
        public Builder setFloor(
                String value) {
            copyOnWrite();
            BuildingModel.setFloor(instance, value);
            return this;
        }
        /**
         * <code>float width = 3;</code>
         *
         * @param value The width to set.
         */
        public Builder setWidth(float value) {
            copyOnWrite();
            BuildingModel.setWidth(instance, value);
            return this;
        }
        /**
         * <code>float height = 4;</code>
         *
         * @param value The height to set.
         */
        public Builder setHeight(float value) {
            copyOnWrite();
            BuildingModel.setHeight(instance, value);
            return this;
        }
        /**
         * <code>uint64 initialTimestamp = 5;</code>
         *
         * @param value The initialTimestamp to set.
         */
        public Builder setInitialTimestamp(long value) {
            copyOnWrite();
            BuildingModel.setInitialTimestamp(instance, value);
            return this;
        }
        /**
         * <code>uint64 endTimestamp = 6;</code>
         *
         * @param value The endTimestamp to set.
         */
        public Builder setEndTimestamp(long value) {
            copyOnWrite();
            BuildingModel.setEndTimestamp(instance, value);
            return this;
        }
        /**
         * <code>DeviceInfo2 metadata = 7;</code>
         */
        public Builder setMetadata(DeviceInfo2 value) {
            copyOnWrite();
            BuildingModel.setMetadata(instance, value);
            return this;
        }
        /**
         * <code>repeated SensorEvent2 events = 8;</code>
         */
        public List<SensorEvent2> getEventsList() {
            return Collections.unmodifiableList(
                    instance.getEventsList());
        }
        /**
         * <code>repeated SensorEvent2 events = 8;</code>
         */
        public int getEventsCount() {
            return instance.getEventsCount();}
        /**
         * <code>repeated SensorEvent2 events = 8;</code>
         */
        public SensorEvent2 getEvents(int index) {
            return instance.getEvents(index);
        }
        /**
         * <code>repeated SensorEvent2 events = 8;</code>
         */
        public Builder addEvents(SensorEvent2 value) {
            copyOnWrite();
            BuildingModel.addEvents(instance, value);
            return this;
        }
        /**
         * <code>repeated SensorEvent2 events = 8;</code>
         */
        public Builder addAllEvents(
                Iterable<? extends SensorEvent2> values) {
            copyOnWrite();
            BuildingModel.addAllEvents(instance, values);
            return this;
        }
        /**
         * <code>repeated SensorEvent2 events = 8;</code>
         */
        public Builder clearEvents() {
            copyOnWrite();
            BuildingModel.clearEvents(instance);
            return this;
        }
        /**
         * <code>repeated SensorEvent2 events = 8;</code>
         */
        public Builder removeEvents(int index) {
            copyOnWrite();
            BuildingModel.removeEvents(instance, index);
            return this;
        }
        /**
         * <code>repeated MacLayoutMessage bleLayouts = 10;</code>
         */
        public Builder addAllBleLayouts(
                Iterable<? extends MacLayoutMessage> values) {
            copyOnWrite();
            BuildingModel.addAllBleLayouts(instance, values);
            return this;
        }
        /**
         * <code>repeated WifiSsid wifiSsids = 11;</code>
         */
        public Builder addAllWifiSsids(
                Iterable<? extends WifiSsid> values) {
            copyOnWrite();
            BuildingModel.addAllWifiSsids(instance, values);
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
                return new BuildingModel();
            }
            case NEW_BUILDER: {
                return new Builder();
            }
            case BUILD_MESSAGE_INFO: {
                Object[] objects = new Object[] {
                        "buildingId_",
                        "floor_",
                        "width_",
                        "height_",
                        "initialTimestamp_",
                        "endTimestamp_",
                        "metadata_",
                        "events_",
                        SensorEvent2.class,
                        "environment_",
                        "bleLayouts_",
                        MacLayoutMessage.class,
                        "wifiSsids_",
                        WifiSsid.class,
                };
                String info =
                        "\u0000\u000b\u0000\u0000\u0001\u000b\u000b\u0000\u0003\u0000\u0001\u0003\u0002" +
                                "\u0208\u0003\u0001\u0004\u0001\u0005\u0003\u0006\u0003\u0007\t\b\u001b\t\f\n" +
                                "\u001b\u000b\u001b";
                return newMessageInfo(DEFAULT_INSTANCE, info, objects);
            }
            case GET_DEFAULT_INSTANCE: {
                return DEFAULT_INSTANCE;
            }
            case GET_PARSER: {
                com.google.protobuf.Parser<BuildingModel> parser = PARSER;
                if (parser == null) {
                    synchronized (BuildingModel.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser =
                                    new DefaultInstanceBasedParser<BuildingModel>(DEFAULT_INSTANCE);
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


    private static final BuildingModel DEFAULT_INSTANCE;
    static {
        BuildingModel defaultInstance = new BuildingModel();
        // New instances are implicitly immutable so no need to make
        // immutable.
        DEFAULT_INSTANCE = defaultInstance;
        com.google.protobuf.GeneratedMessageLite.registerDefaultInstance(
                BuildingModel.class, defaultInstance);
    }

    public static BuildingModel getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    private static volatile Parser<BuildingModel> PARSER;
}
