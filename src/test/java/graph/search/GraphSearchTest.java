/*
 * Runs GraphSearches over a small weighted graph and records each node in the order the search
 * yields it. Each successor's cost is the parent's cost plus the edge weight, and Node orders by
 * that cost. So the recorded order shows that every place appears once, reached by its cheapest
 * path.
 */
package graph.search;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import graph.function.SuccessorFunction;
import graph.node.GraphNode;
import graph.problem.SearchProblem;

public class GraphSearchTest {

    /**
     * cost is the total along the path that reached this state, and compareTo ranks nodes by it
     * alone.
     */
    static class Node implements GraphNode<String, String, Integer, Node>, Comparable<Node> {
        final String state;
        final int cost;

        Node(String state, int cost) {
            this.state = state;
            this.cost = cost;
        }

        public String getState() {
            return state;
        }

        public Integer getCost() {
            return cost;
        }

        public int compareTo(Node other) {
            return Integer.compare(cost, other.cost);
        }
    }

    @Test
    public void visitsEachPlaceOnceByItsCheapestCost() {
        Map<String, Map<String, Integer>> edges = new HashMap<>();
        edges.put("A", Map.of("B", 5, "C", 1));
        edges.put("C", Map.of("B", 2, "D", 7));
        edges.put("B", Map.of("D", 1));
        // Builds the successors on the fly; a place with no outgoing edges, here D, returns an
        // empty list.
        SuccessorFunction<String, String, Node> graph = node -> {
            List<Node> next = new ArrayList<>();
            edges.getOrDefault(node.state, Map.of()).forEach((to, cost) -> next.add(new Node(to, node.cost + cost)));
            return next;
        };
        SearchProblem<String, String, Node> problem = new SearchProblem<String, String, Node>() {
            public Node getStart() {
                return new Node("A", 0);
            }

            public SuccessorFunction<String, String, Node> getGraph() {
                return graph;
            }
        };

        List<String> visits = new ArrayList<>();
        // B is reachable at cost 5 directly or at 1 + 2 = 3 through C; D is reachable at 1 + 7 = 8
        // through C or at 3 + 1 = 4 through B. Only the cheaper cost is yielded in each case.
        for (Node node : GraphSearches.create(problem)) {
            visits.add(node.state + node.cost);
        }
        assertEquals(Arrays.asList("A0", "C1", "B3", "D4"), visits);
    }
}
