package graph.search;

/** A search, iterated as the nodes it visits in order. */
public abstract class AbstractSearch<Action, State, Node> implements Iterable<Node> {
}
