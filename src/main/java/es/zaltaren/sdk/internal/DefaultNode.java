/*
 * Point tagged with an integer id, compared and hashed by both its point data and its id.
 */
package es.zaltaren.sdk.internal;

import es.zaltaren.sdk.model.cartography.Point;

public class DefaultNode extends Point {
    public final int id;

    public DefaultNode(int id2, Point point) {
        super(point);
        this.id = id2;
    }

    public int getId() {
        return this.id;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Exact class match, so a subclass instance never equals a DefaultNode.
        if (o == null || DefaultNode.class != o.getClass()) {
            return false;
        }
        if (!super.equals(o) || this.id != ((DefaultNode) o).id) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Example: a point hash of 10 and id 3 give 313.
        return (super.hashCode() * 31) + this.id;
    }

    @Override
    public String toString() {
        return "DefaultNode{id=" + this.id + "} " + super.toString();
    }
}
