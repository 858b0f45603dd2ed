/*
 * Wraps a graph's edges and nodes and builds two lookups when constructed. nodesById maps node ids
 * to nodes. index maps the concatenated lookup keys of an edge's two vertices to that edge.
 * GraphBuilder gathers the edges and nodes first, either empty or copied from an existing
 * GraphIndex, and is then passed to the constructor.
 */
package es.zaltaren.sdk.internal;

import androidx.collection.ArrayMap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class GraphIndex implements PointGraph<DefaultNode, GraphEdge2> {
    /**
     * Kept as the passed collection, unlike nodes, which are copied into a new HashSet.
     */
    public final Collection<GraphEdge2> edges;
    public final Set<DefaultNode> nodes;
    /**
     * If two nodes share an id, the one iterated last wins.
     */
    public final Map<Integer, DefaultNode> nodesById;
    /**
     * The key is vertex1's lookup key followed by vertex2's, so the edge is found only in that
     * vertex order. A later edge with the same pair replaces an earlier one.
     */
    public final HashMap<String, GraphEdge2> index = new HashMap<>();

    public static final class GraphBuilder {
        public Collection<GraphEdge2> edges;
        public Set<DefaultNode> nodes;

        public GraphBuilder(Graph<DefaultNode, GraphEdge2> graph){
            // The cast means the given graph must be a GraphIndex, or a ClassCastException is
            // thrown.
            GraphIndex lidarGraph = (GraphIndex)graph;
            this.edges = new ArrayList<>(lidarGraph.getEdges());
            this.nodes = new HashSet<>(lidarGraph.getNodes());
        }

        public GraphBuilder(){
            this.edges = new ArrayList<>();
            this.nodes = new HashSet<>();
        }
    }

    public GraphIndex(GraphBuilder graph){
        this(graph.edges, graph.nodes);
    }
    public GraphIndex(Collection<GraphEdge2> edges, Collection<DefaultNode> nodes) {
        this.edges = edges;
        this.nodes = new HashSet<>(nodes);
        this.nodesById = new ArrayMap<Integer, DefaultNode>();
        for(DefaultNode node : this.nodes){
            nodesById.put(node.getId(), node);
        }
        // Runs last so that edges is already assigned when the index is built.
        this.indexEdges();
    }

    @Override
    public Collection<GraphEdge2> getEdges() {
        return edges;
    }

    @Override
    public Collection<DefaultNode> getNodes() {
        return nodes;
    }

    public final void indexEdges() {
        for (GraphEdge2 edge : edges) {
            index.put(String.format(
                "%s%s",
                edge.getVertex1().lookupKey(),
                edge.getVertex2().lookupKey()),
                edge
            );
        }
    }
}
