package es.zaltaren.sdk.directions;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A modifier for the directions request. This modifier will affect the calculated route.
 */
public class DirectionsModifier implements Serializable {
  /**
   * Only UNKNOWN is stored until an action is set; containsValidModifiers in DirectionsRequest
   * counts only AVOID and PRIORITIZE.
   */
  public Actions action;
  public List<TagModifier> tags;

  /**
   * Builder of directions modifiers.
   */
  public static final class Builder {
    public Actions action;
    public List<TagModifier> tags;

    /**
     * Instantiates a new Route modifier builder with default values.
     */
    public Builder() {
      // Defaults are an UNKNOWN action and an empty tag list.
      this.action = Actions.UNKNOWN;
      this.tags = new ArrayList<TagModifier>();
    }

    /**
     * Instantiates a new Route modifier with the explicit parameters.
     *
     * @return the directions modifier
     */
    public DirectionsModifier build() {
      return new DirectionsModifier(this);
    }

    /**
     * Sets the {@link es.zaltaren.sdk.directions.DirectionsModifier.Actions} the modifier will perform.
     *
     * @param action the action
     * @return the builder
     */
    public Builder action(Actions action) {
      this.action = action;
      return this;
    }

    /**
     * Add a list of {@link es.zaltaren.sdk.directions.TagModifier} to the builder
     *
     * @param tags the tags list
     * @return the builder
     */
    public Builder tags(List<TagModifier> tags) {
      // The list is stored by reference, not copied, so later changes to it show up in the built
      // modifier.
      this.tags = tags;
      return this;
    }
  }

  /**
   * Available actions to be performed by directions modifiers
   */
  public enum Actions {
    UNKNOWN("UNKNOWN"),
    PRIORITIZE("PRIORITIZE"),
    AVOID("AVOID");

    /**
     * Only toString reads the label, and for every constant it equals the constant's name.
     */
    public String label;

    Actions(String label) {
      this.label = label;
    }
  }

  /**
   * Legacy options that will be represented as standard actions in the schema.
   */
  public enum LEGACY_OPTIONS {
    /**
     * These values are used as tag strings. legacyRequest avoids one of them depending on the
     * accessibility mode.
     */
    ACCESSIBLE("ZALTAREN_ACCESSIBLE"),
    NOT_ACCESSIBLE("ZALTAREN_NOT_ACCESSIBLE");

    public String value;

    LEGACY_OPTIONS(String value) {
      this.value = value;
    }

    /**
     * Returns the string value of the option
     *
     * @return the value
     */
    public String getValue() {
      return this.value;
    }
  }

  /**
   * @param builder the builder
   */
  public DirectionsModifier(Builder builder) {
    this.action = builder.action;
    // The builder's list is shared, so modifiers built from the same builder hold the same list.
    this.tags = builder.tags;
  }

  /**
   * Returns the action the modifier will perform.
   *
   * @return the action
   */
  public Actions getAction() {
    return this.action;
  }

  /**
   * List of tags that the modifier will perform it's action onto.
   *
   * @return the list of tags
   */
  public List<TagModifier> getTags() {
    return this.tags;
  }

  /**
   * Get a list of tags as a String list
   *
   * @return the list of tags
   */
  public List<String> getTagsString() {
    // Returns a new list whose entries keep the order of the tag modifiers.
    List<String> tags = new ArrayList<String>();
    for (TagModifier tm : this.tags) {
      tags.add(tm.getTag());
    }
    return tags;
  }

  @Override public String toString() {
    return "DirectionsModifier{" +
        "action=" + action.label +
        ", tags=" + tags +
        '}';
  }
}
