/*
 * Adds a server calibration's name, building and floor identifiers, training state and uri to the
 * shared resource fields, built either by its Builder or from a Parcel. Parcelling writes the
 * shared resource fields first and then these five in a fixed order, which the Parcel constructor
 * reads back. isUsed reduces the states to a yes or no for the positioning model.
 */
package es.zaltaren.sdk.model.calibration;

import android.os.Parcel;

import es.zaltaren.sdk.model.Resource;

/**
 * A calibration stored on the server, and whether the positioning model uses it.
 */
public class RemoteCalibration extends Resource {

    public enum State {
        USED, NOT_USED, TRAINING, TRAIN_USED, WAITING, FAILED, UNKNOWN
    }

    public String name;
    public String buildingIdentifier;
    public String floorIdentifier;
    /**
     * Stays UNKNOWN when the builder's state is null; the other fields take the builder's values
     * even when those are null.
     */
    public State state = State.UNKNOWN;
    public String uri;

    public RemoteCalibration(Builder builder) {
        super(builder);
        name = builder.name;
        buildingIdentifier = builder.buildingIdentifier;
        floorIdentifier = builder.floorIdentifier;
        if (builder.state != null) state = builder.state;
        uri = builder.uri;
    }

    protected RemoteCalibration(Parcel in) {
        super(in);
        name = in.readString();
        buildingIdentifier = in.readString();
        floorIdentifier = in.readString();
        // The state travels as its enum name; a string that names no constant makes valueOf throw
        // IllegalArgumentException.
        state = State.valueOf(in.readString());
        uri = in.readString();
    }

    /**
     * Whether the positioning model is built with it.
     */
    public final boolean isUsed() {
        // TRAIN_USED counts as used as well as USED; TRAINING, WAITING and every other state do
        // not.
        return state == State.USED || state == State.TRAIN_USED;
    }

    @Override
    public String toString() {
        return "RemoteCalibration{name='" + name + "', buildingIdentifier='" + buildingIdentifier
                + "', floorIdentifier='" + floorIdentifier + "', state=" + state + ", uri='" + uri + "'} " + super.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        writeResourceToParcel(dest);
        dest.writeString(name);
        dest.writeString(buildingIdentifier);
        dest.writeString(floorIdentifier);
        // name() requires a non-null state; the builder path keeps it non-null by falling back to
        // UNKNOWN.
        dest.writeString(state.name());
        dest.writeString(uri);
    }

    public static final Creator<RemoteCalibration> CREATOR = new Creator<RemoteCalibration>() {
        @Override
        public RemoteCalibration createFromParcel(Parcel in) {
            return new RemoteCalibration(in);
        }

        @Override
        public RemoteCalibration[] newArray(int size) {
            return new RemoteCalibration[size];
        }
    };

    /**
     * Binding T to this Builder makes the inherited identifier, date and customFields setters
     * return RemoteCalibration.Builder, so they chain freely with name, state and the other
     * setters.
     */
    public static final class Builder extends Resource.Builder<Builder> {
        private String name;
        private String buildingIdentifier;
        private String floorIdentifier;
        private State state;
        private String uri;

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder buildingIdentifier(String buildingIdentifier) {
            this.buildingIdentifier = buildingIdentifier;
            return this;
        }

        public Builder floorIdentifier(String floorIdentifier) {
            this.floorIdentifier = floorIdentifier;
            return this;
        }

        public Builder state(State state) {
            this.state = state;
            return this;
        }

        public Builder uri(String uri) {
            this.uri = uri;
            return this;
        }

        public RemoteCalibration build() {
            return new RemoteCalibration(this);
        }
    }
}
