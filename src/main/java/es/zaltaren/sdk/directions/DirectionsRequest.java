package es.zaltaren.sdk.directions;

import android.os.Parcel;
import android.os.Parcelable;

import es.zaltaren.sdk.model.cartography.Point;
import es.zaltaren.sdk.model.location.Angle;
import es.zaltaren.sdk.model.location.Location;

import java.util.ArrayList;
import java.util.List;

public class DirectionsRequest implements Parcelable {
  /**
   * From Location.
   */
  public Point from;

  /**
   * Bearing of the from location.
   */
  public Angle bearingFrom;

  /**
   * Destination point.
   */
  public Point to;

  /**
   * Options for the calculation.
   */
  public DirectionsOptions options;

  /**
   * Accessibility mode {@link AccessibilityMode}
   */
  @Deprecated
  public AccessibilityMode accessibilityMode = DEFAULT_ACCESSIBILITY_MODE;

  /**
   * Minimize floor changes?
   */
  @Deprecated
  public boolean minimizeFloorChanges = false;

  /** Default accessibility mode. */
  public static final AccessibilityMode DEFAULT_ACCESSIBILITY_MODE =
      AccessibilityMode.CHOOSE_SHORTEST;

  /**
   * Instantiates a new Directions request builder.
   */
  public static final class Builder {
    public Point from;
    public Angle bearingFrom;
    public Point to;
    /**
     * Boxed types let null mean "not set". The request then keeps its field defaults,
     * CHOOSE_SHORTEST and false.
     */
    @Deprecated public AccessibilityMode accessibilityMode;
    @Deprecated public Boolean minimizeFloorChanges;
    public DirectionsOptions options;

    /**
     * Instantiates a new builder with default values.
     */
    public Builder() {
      // Options start non-null so containsValidModifiers and legacyRequest can call into them.
      this.options = new DirectionsOptions.Builder().build();
    }

    /**
     * Instantiates a new builder with the values of the given request.
     *
     * @param request the initial request
     */
    public Builder(DirectionsRequest request) {
      this.from = request.getFrom();
      this.bearingFrom = request.getBearingFrom();
      this.to = request.getTo();
      this.accessibilityMode = request.getAccessibilityMode();
      // minimizeFloorChanges is a primitive on the request, so a builder copied from a request
      // always overrides that field.
      this.minimizeFloorChanges = request.minimizeFloorChanges;
      this.options = request.getOptions();
    }

    /**
     * Instantiates a new Directions request with the explicit parameters.
     *
     * @return the directions request
     */
    public DirectionsRequest build() {
      return new DirectionsRequest(this);
    }

    /**
     * Sets accessibility mode.
     *
     * @param accessibilityMode the accessibility mode
     * @return this builder
     */
    @Deprecated public Builder accessibilityMode(AccessibilityMode accessibilityMode) {
      this.accessibilityMode = accessibilityMode;
      return this;
    }

    /**
     * Sets the from point.
     *
     * @param from the from Point
     * @param bearingFrom the bearing of this from point
     * @return this builder
     */
    public Builder from(final Point from, final Angle bearingFrom) {
      this.from = from;
      this.bearingFrom = bearingFrom;
      return this;
    }

    /**
     * Sets the from point.
     *
     * @param location the accurate location
     * @return this builder
     */
    public Builder from(final Location location) {
      // Building, floor and both coordinate forms are copied; the Location itself is not kept.
      this.from = new Point(location.getBuildingIdentifier(),
          location.getFloorIdentifier(),
          location.getCoordinate(),
          location.getCartesianCoordinate());
      // Without a cartesian bearing, any bearing set earlier on this builder stays.
      if (location.hasCartesianBearing()) {
        this.bearingFrom = location.getCartesianBearing();
      }
      return this;
    }

    /**
     * Sets the accessibility mode from an accessible flag.
     *
     * @param isAccessible true for forcing accessible routes, false for optimized ones.
     * @return this builder
     */
    @Deprecated public Builder isAccessible(final boolean isAccessible) {
      // false maps to CHOOSE_SHORTEST, never to ONLY_NOT_ACCESSIBLE_FLOOR_CHANGES.
      this.accessibilityMode =
          isAccessible ? AccessibilityMode.ONLY_ACCESSIBLE : AccessibilityMode.CHOOSE_SHORTEST;
      return this;
    }

    /**
     * Sets whether the route should minimize floor changes.
     *
     * @param minimize true for route that minimizes floor changes.
     * @return this builder
     */
    public Builder minimizeFloorChanges(boolean minimize) {
      this.minimizeFloorChanges = minimize;
      return this;
    }

    /**
     * Sets the directions options.
     * Use this method to set the directions modifiers ({@link DirectionsModifier}).
     *
     * @param directionsOptions the directions options
     * @return this builder
     */
    public Builder options(DirectionsOptions directionsOptions) {
      this.options = directionsOptions;
      return this;
    }

    /**
     * Sets the to point.
     *
     * @param to the destination Point
     * @return this builder
     */
    public Builder to(final Point to) {
      this.to = to;
      return this;
    }
  }

  /**
   * Instantiates a new Directions request passing a builder.
   *
   * @param builder the builder is are the parameters of the directions request to create
   */
  public DirectionsRequest(Builder builder) {
    this.from = builder.from;
    this.bearingFrom = builder.bearingFrom;
    this.to = builder.to;
    this.options = builder.options;
    // Null leaves DEFAULT_ACCESSIBILITY_MODE in place, and a null minimizeFloorChanges leaves
    // false.
    if (builder.accessibilityMode != null) {
      this.accessibilityMode = builder.accessibilityMode;
    }
    if (builder.minimizeFloorChanges != null) {
      this.minimizeFloorChanges = builder.minimizeFloorChanges;
    }


  }

  public DirectionsOptions getOptions() {
    return options;
  }

  public Point getFrom() {
    return from;
  }

  public Angle getBearingFrom() {
    return bearingFrom;
  }

  public Point getTo() {
    return to;
  }

  public AccessibilityMode getAccessibilityMode() {
    return accessibilityMode;
  }

  /**
   * UNKNOWN modifiers do not count. Only an AVOID or PRIORITIZE modifier makes this true.
   */
  public boolean containsValidModifiers() {
    return options.contains(DirectionsModifier.Actions.AVOID) ||
        options.contains(DirectionsModifier.Actions.PRIORITIZE);
  }

  @Override public String toString() {
    return "DirectionsRequest{" +
        "from=" + from +
        ", bearingFrom=" + bearingFrom +
        ", to=" + to +
        ", accessibilityMode=" + accessibilityMode +
        ", minimizeFloorChanges=" + minimizeFloorChanges +
        ", options: "+options +
        '}';
  }

  @Deprecated
  public enum AccessibilityMode {
    /**
     * Constants are parcelled by ordinal, so reordering or inserting them changes how parcelled
     * requests are read back.
     */
    CHOOSE_SHORTEST,
    ONLY_ACCESSIBLE,
    ONLY_NOT_ACCESSIBLE_FLOOR_CHANGES
  }

  @Override public int describeContents() {
    return 0;
  }

  /**
   * Field order here must match the Parcel constructor exactly. The accessibility mode travels as
   * its ordinal or -1 for null; for example, ONLY_ACCESSIBLE is written as 1.
   */
  @Override
  public void writeToParcel(Parcel out, int flags) {
    out.writeParcelable(this.from, flags);
    out.writeParcelable(this.bearingFrom, flags);
    out.writeParcelable(this.to, flags);
    out.writeByte(this.minimizeFloorChanges ? (byte) 1 : (byte) 0);
    out.writeInt(this.accessibilityMode == null ? -1 : this.accessibilityMode.ordinal());
    out.writeValue(this.options);
  }

  /**
   * Reads in the same order that writeToParcel writes.
   */
  public DirectionsRequest(Parcel in) {
    this.from = in.readParcelable(Point.class.getClassLoader());
    this.bearingFrom = in.readParcelable(Angle.class.getClassLoader());
    this.to = in.readParcelable(Point.class.getClassLoader());
    this.minimizeFloorChanges = in.readByte() != 0;
    int tmpAccessibilityMode = in.readInt();
    this.accessibilityMode =
        tmpAccessibilityMode == -1 ? null : AccessibilityMode.values()[tmpAccessibilityMode];
    this.options = (DirectionsOptions) in.readValue(DirectionsOptions.class.getClassLoader());
  }

  public static final Parcelable.Creator<DirectionsRequest> CREATOR =
      new Parcelable.Creator<DirectionsRequest>() {
        @Override public DirectionsRequest createFromParcel(Parcel source) {
          return new DirectionsRequest(source);
        }

        @Override public DirectionsRequest[] newArray(int size) {
          return new DirectionsRequest[size];
        }
      };

  @Deprecated
  public boolean isAccessible() {
    return this.accessibilityMode == AccessibilityMode.ONLY_ACCESSIBLE;
  }

  @Deprecated
  public boolean minimizeFloorChanges() {
    return this.minimizeFloorChanges;
  }

  @Override public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    DirectionsRequest that = (DirectionsRequest) o;

    if (accessibilityMode != that.accessibilityMode) return false;
    if (minimizeFloorChanges != that.minimizeFloorChanges) return false;
    if (from != null ? !from.equals(that.from) : that.from != null) return false;
    if (bearingFrom != null ? !bearingFrom.equals(that.bearingFrom) : that.bearingFrom != null)
      return false;
    return to != null ? to.equals(that.to) : that.to == null;
  }

  /**
   * Uses the same fields as equals, so equal requests hash equally.
   */
  @Override public int hashCode() {
    int result = from != null ? from.hashCode() : 0;
    result = 31 * result + (bearingFrom != null ? bearingFrom.hashCode() : 0);
    result = 31 * result + (to != null ? to.hashCode() : 0);
    result = 31 * result + (accessibilityMode != null ? accessibilityMode.hashCode() : 0);
    result = 31 * result + (minimizeFloorChanges ? 1 : 0);
    return result;
  }

  /**
   * Copies this request, expressing the accessibility setting as an avoid tag modifier
   * and keeping the first prioritize modifier.
   */
  public DirectionsRequest legacyRequest() {
    // The copy keeps the points, bearing, accessibility mode and floor flag; only the options are
    // replaced below.
    DirectionsRequest.Builder newBuilder = new DirectionsRequest.Builder(this);

    DirectionsOptions.Builder optionsBuilder = new DirectionsOptions.Builder();
    List<TagModifier> tagModifiers = new ArrayList<TagModifier>();

    // ONLY_ACCESSIBLE gives an avoid tag of "ZALTAREN_NOT_ACCESSIBLE"; either other mode gives
    // "ZALTAREN_ACCESSIBLE".
    TagModifier accessibleTagModifier = new TagModifier.Builder()
        .tag(this.isAccessible()
            ? DirectionsModifier.LEGACY_OPTIONS.NOT_ACCESSIBLE.getValue()
            : DirectionsModifier.LEGACY_OPTIONS.ACCESSIBLE.getValue())
        .build();
    // Each existing AVOID modifier gets the accessibility tag added. Without any AVOID modifier, a
    // new one holds that tag alone.
    if (this.getOptions().contains(DirectionsModifier.Actions.AVOID)) {
      for (DirectionsModifier dm : this.getOptions().getModifiers()) {
        if (dm.getAction() == DirectionsModifier.Actions.AVOID) {
          List<TagModifier> newTags = dm.getTags();
          newTags.add(accessibleTagModifier);
          optionsBuilder.avoidModifier(new DirectionsModifier.Builder()
              .action(DirectionsModifier.Actions.AVOID)
              .tags(newTags)
              .build());
        }
      }
    } else {
      tagModifiers.add(accessibleTagModifier);
      optionsBuilder.avoidModifier(new DirectionsModifier.Builder()
          .action(DirectionsModifier.Actions.AVOID)
          .tags(tagModifiers)
          .build());
    }

    // Only the first PRIORITIZE modifier is carried over. UNKNOWN modifiers are dropped, since
    // only AVOID and PRIORITIZE ones are passed to the new options builder.
    for (DirectionsModifier dm : this.getOptions().getModifiers()) {
      if (dm.getAction() == DirectionsModifier.Actions.PRIORITIZE) {
        optionsBuilder.prioritizeModifier(dm);
        break;
      }
    }

    newBuilder.options(optionsBuilder.build());
    return newBuilder.build();
  }
}
