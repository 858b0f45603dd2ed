package es.zaltaren.sdk.internal;

import es.zaltaren.sdk.model.Resource;
import es.zaltaren.sdk.model.URL;
import es.zaltaren.sdk.model.cartography.Building;
import es.zaltaren.sdk.model.location.Angle;
import es.zaltaren.sdk.model.location.Coordinate;
import es.zaltaren.sdk.model.location.Dimensions;

import java.util.Date;
import java.util.Map;

/**
 * The Class MovableBuilding.
 */
public class MovableBuilding extends Building {


    /**
     * The default instance.
     */
    public static MovableBuilding DEFAULT_INSTANCE;

    static {
        // Built from an empty builder, so movable is false and every other field keeps the builder
        // default.
        MovableBuilding.MovableBuilder builder = new MovableBuilding.MovableBuilder();
        DEFAULT_INSTANCE = new MovableBuilding(builder);
    }

    /**
     * The movable.
     */
    public boolean movable;

    /**
     * Instantiates a new MovableBuilding with a given builder.
     *
     * @param builder the builder
     */
    public MovableBuilding(MovableBuilding.MovableBuilder builder) {
        // movable is read from the same builder the superclass was built from.
        super(builder);
        this.movable = MovableBuilder.isMovable(builder);
    }


    /**
     * The with-methods return MovableBuilder, so a chain can continue with subclass calls. The
     * overrides below return this under the base types, so build() still yields a MovableBuilding
     * when the chain goes through Building.Builder or Resource.Builder. movable has no
     * with-method; as a public field it is set directly.
     */
    public static class MovableBuilder extends Building.Builder {
        /**
         * The movable.
         */
        public boolean movable;

        /**
         * Returns whether the given builder is movable.
         *
         * @return the movable flag
         */
        public static boolean isMovable(MovableBuilding.MovableBuilder builder) {
            return builder.movable;
        }

        /**
         * With picture thumb url.
         *
         * @param pictureThumbUrl the picture thumb url
         * @return the movable builder
         */
        public MovableBuilder withPictureThumbUrl(URL pictureThumbUrl) {
            super.pictureThumbUrl(pictureThumbUrl);
            return this;
        }

        /**
         * With rotation.
         *
         * @param rotation the rotation
         * @return the movable builder
         */
        public MovableBuilder withRotation(Angle rotation) {
            super.rotation(rotation);
            return this;
        }

        /**
         * With center.
         *
         * @param center the center
         * @return the movable builder
         */
        public MovableBuilder withCenter(Coordinate center) {
            super.center(center);
            return this;
        }

        /**
         * With dimensions.
         *
         * @param dimensions the dimensions
         * @return the movable builder
         */
        public MovableBuilder withDimensions(Dimensions dimensions) {
            super.dimensions(dimensions);
            return this;
        }

        /**
         * With address.
         *
         * @param address the address
         * @return the movable builder
         */
        public MovableBuilder withAddress(String address) {
            super.address(address);
            return this;
        }

        /**
         * With created at.
         *
         * @param createdAt the createdAt
         * @return the movable builder
         */
        public MovableBuilder withCreatedAt(Date createdAt) {
            super.createdAt(createdAt);
            return this;
        }

        /**
         * With custom fields.
         *
         * @param customFields the customFields
         * @return the movable builder
         */
        public MovableBuilder withCustomFields(Map<String, String> customFields) {
            super.customFields(customFields);
            return this;
        }


        /**
         * With picture url.
         *
         * @param pictureUrl the picture url
         * @return the movable builder
         */
        public MovableBuilder withPictureUrl(URL pictureUrl) {
            super.pictureUrl(pictureUrl);
            return this;
        }

        /**
         * With identifier.
         *
         * @param identifier the identifier
         * @return the movable builder
         */
        public MovableBuilder withIdentifier(String identifier) {
            super.identifier(identifier);
            return this;
        }

        /**
         * With updated at.
         *
         * @param updatedAt the updatedAt
         * @return the movable builder
         */
        public MovableBuilder withUpdatedAt(Date updatedAt) {
            super.updatedAt(updatedAt);
            return this;
        }

        /**
         * With info html.
         *
         * @param infoHtml the info html
         * @return the movable builder
         */
        public MovableBuilder withInfoHtml(String infoHtml) {
            super.infoHtml(infoHtml);
            return this;
        }

        /**
         * With name.
         *
         * @param name the name
         * @return the movable builder
         */
        public MovableBuilder withName(String name) {
            super.name(name);
            return this;
        }

        /**
         * Follows the same pattern as the other with-methods, forwarding to the base setter.
         */
        public MovableBuilder withUserIdentifier(String userIdentifier) {
            super.userIdentifier(userIdentifier);
            return this;
        }

        /**
         * These keep the base return types but return this. A chain typed as the base builder
         * therefore stays on this instance and keeps any movable value already set.
         */
        @Override
        public Building.Builder address(String address) {
            super.address(address);
            return this;
        }

        @Override
        public Building.Builder center(Coordinate center) {
            super.center(center);
            return this;
        }

        @Override
        public Resource.Builder createdAt(Date createdAt) {
            super.createdAt(createdAt);
            return this;
        }

        @Override
        public Resource.Builder customFields(Map<String, String> customFields) {
            super.customFields(customFields);
            return this;
        }

        @Override
        public Building.Builder dimensions(Dimensions dimensions) {
            super.dimensions(dimensions);
            return this;
        }

        @Override
        public Resource.Builder identifier(String identifier) {
            super.identifier(identifier);
            return this;
        }

        @Override
        public Building.Builder infoHtml(String infoHtml) {
            super.infoHtml(infoHtml);
            return this;
        }

        @Override
        public Building.Builder name(String name) {
            super.name(name);
            return this;
        }

        @Override
        public Building.Builder pictureThumbUrl(URL pictureThumbUrl) {
            super.pictureThumbUrl(pictureThumbUrl);
            return this;
        }

        @Override
        public Building.Builder pictureUrl(URL pictureUrl) {
            super.pictureUrl(pictureUrl);
            return this;
        }

        @Override
        public Building.Builder rotation(Angle rotation) {
            super.rotation(rotation);
            return this;
        }

        @Override
        public Resource.Builder updatedAt(Date updatedAt) {
            super.updatedAt(updatedAt);
            return this;
        }

        @Override
        public Building.Builder userIdentifier(String userIdentifier) {
            super.userIdentifier(userIdentifier);
            return this;
        }

        /**
         * Builds the movable building.
         *
         * @return the movable building
         */
        @Override
        public Building build() {
            // The result is typed as Building; callers must cast to MovableBuilding to read
            // movable.
            return new MovableBuilding(this);
        }

    }
}
