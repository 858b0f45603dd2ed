/*
 * Static factory that builds a GraphSearch from a search problem's start node and successor
 * function, with the type parameters inferred at the call site.
 */
package graph.search;

import graph.node.GraphNode;
import graph.problem.SearchProblem;

public final class GraphSearches {

    public static <Action, State, Cost extends Comparable<Cost>, SuccessorNode extends GraphNode<Action, State, Cost, SuccessorNode>> GraphSearch<Action, State, Cost, SuccessorNode> create(SearchProblem<Action, State, SuccessorNode> searchProblem) {
        return new GraphSearch<>(searchProblem.getStart(), searchProblem.getGraph());
    }
}
