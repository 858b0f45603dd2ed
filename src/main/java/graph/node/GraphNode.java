package graph.node;

/**
 * A node of a graph search: the state it reaches and the cost of reaching it. Searches order nodes
 * by their natural ordering, so implementations are Comparable (by cost).
 */
public interface GraphNode<Action, State, Cost extends Comparable<Cost>, Self extends GraphNode<Action, State, Cost, Self>> {
    State getState();

    Cost getCost();
}
