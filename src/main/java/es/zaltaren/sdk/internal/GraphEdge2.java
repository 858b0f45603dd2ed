package es.zaltaren.sdk.internal;

import es.zaltaren.sdk.model.cartography.Point;

import java.util.List;
import es.usc.citius.hipster.graph.UndirectedEdge;

public class GraphEdge2 extends UndirectedEdge<DefaultNode, Double> implements GraphEdge<DefaultNode> {

    public Double weight;
    public List<String> tags;
    public boolean accessible;

    /**
     * Default Constructor.
     * @param  from source node.
     * @param  to target node.
     * @param  distance distance of the segment from node1 to node2.
     * @param accessible boolean flag indicating it this point can be accessed.
     */
    public GraphEdge2(DefaultNode from, DefaultNode to, double distance, boolean accessible, List<String> tags) {
        // Distance is stored as the parent edge value and weight starts equal to it. setWeight can
        // later change the routing cost, while the distance stays fixed.
        super(from, to, distance);
        this.weight = 0.0;
        this.setWeight(distance);
        this.tags = tags;
        this.accessible = accessible;
    }

    /**
     * Alternate constructor with auto-calculated distance value.
     * @param  from source node.
     * @param  to target node.
     * @param accessible boolean flag indicating it this point can be accessed.
     */
    public GraphEdge2(DefaultNode from, DefaultNode to, boolean accessible, List<String> tags) {
        // Distance is the cartesian distance between the two nodes, so weight starts at that same
        // value.
        super(from, to, from.getCartesianCoordinate().distanceTo(to.getCartesianCoordinate()));
        this.weight = 0.0;
        setWeight(getDistance());
        this.accessible = accessible;
        this.tags = tags;
    }

    /**
     * Always the edge value set at construction, independent of any later setWeight.
     */
    public Double getDistance() {
        return getEdgeValue();
    }

    /**
     * searchRoute reads this weight as the edge cost, so changing it changes which routes are
     * preferred.
     */
    public void setWeight ( Double weight )
    {
        this.weight = weight;
    }

    @Override
    public Double getWeight ()
    {
        return this.weight;
    }

    @Override
    public DefaultNode getFrom(){
        return getVertex1();
    }

    @Override
    public DefaultNode getTo() {
        return getVertex2();
    }

    @Override
    public String toString() {
        return "DefaultEdge{" +
                "from='" + getVertex1() + '\'' +
                ", to='" + getVertex2() + '\'' +
                ", distance=" + this.getEdgeValue() +
                ", weight=" + weight +
                ", isAccessible=" + accessible +
                ", tags=" + tags +
                '}';
    }

    /**
     * Ignores weight, tags and accessible, so two edges that differ only in those compare equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Exact class match, so subclasses never equal a GraphEdge2.
        if (o == null || GraphEdge2.class != o.getClass()) return false;
        if (!super.equals(o)) return false;

        GraphEdge2 that = (GraphEdge2) o;

        if (getVertex2() != null ? !getVertex2().equals(that.getVertex2()) : that.getVertex2() != null) return false;
        if (getVertex1() != null ? !getVertex1().equals(that.getVertex1()) : that.getVertex1() != null) return false;
        return getEdgeValue() != null ? getEdgeValue().equals(that.getEdgeValue()) : that.getEdgeValue() == null;
    }
}
