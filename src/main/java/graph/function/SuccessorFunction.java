package graph.function;

/** The edges of a graph: the nodes one step away from a node. */
public interface SuccessorFunction<Action, State, Node> {
    Iterable<Node> expand(Node node);
}
