package graph.problem;

import graph.function.SuccessorFunction;

/** A graph and the node a search of it starts from. */
public interface SearchProblem<Action, State, Node> {
    Node getStart();

    SuccessorFunction<Action, State, Node> getGraph();
}
