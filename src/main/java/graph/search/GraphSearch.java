/*
 * Best-first graph search exposed as an iterator. Each iterator owns a priority queue and two maps
 * keyed by state: open holds the best queued node for each state, and closed holds the node last
 * expanded for it. next polls a node whose state is still open, expands it through the successor
 * function, queues each successor that beats both stored costs for its state, and then closes the
 * polled node. Superseded queue entries stay in the queue and are skipped when they are polled.
 */
package graph.search;

import graph.node.GraphNode;
import graph.function.SuccessorFunction;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Queue;

public class GraphSearch<Action, State, Cost extends Comparable<Cost>, SuccessorNode extends GraphNode<Action, State, Cost, SuccessorNode>> extends AbstractSearch<Action, State, SuccessorNode> {
    protected final SuccessorNode start;
    protected final SuccessorFunction<Action, State, SuccessorNode> graph;

    public GraphSearch(SuccessorNode start, SuccessorFunction<Action, State, SuccessorNode> graph) {
        this.start = start;
        this.graph = graph;
    }

    @Override
    public GraphSearch<Action, State, Cost, SuccessorNode>.SearchIterator iterator() {
        return new SearchIterator();
    }

    public class SearchIterator implements Iterator<SuccessorNode> {
        protected Map<State, SuccessorNode> openNodes = new HashMap<>();
        protected Map<State, SuccessorNode> closedNodes = new HashMap<>();
        /**
         * With no comparator, the queue orders nodes by their natural ordering, so the node type
         * must be Comparable.
         */
        protected Queue<SuccessorNode> frontier = new PriorityQueue<>();

        protected SearchIterator() {
            this.frontier.add(GraphSearch.this.start);
            this.openNodes.put(GraphSearch.this.start.getState(), GraphSearch.this.start);
        }

        @Override
        public SuccessorNode next() {
            SuccessorNode current = this.pollNextNode();
            State state = current.getState();
            this.openNodes.remove(state);
            Iterator successorIterator = GraphSearch.this.graph.expand(current).iterator();

            while(successorIterator.hasNext()) {
                SuccessorNode successor = (SuccessorNode) successorIterator.next();
                SuccessorNode soFar = this.openNodes.get(successor.getState());
                // A successor is kept only if it is strictly cheaper than both the open node and
                // the closed node for its state, so an equal cost loses. Example: the open cost is
                // 7, the successor costs 5 and there is no closed entry, so the successor replaces
                // the open entry and is queued while the cost-7 entry stays queued.
                if (soFar == null || soFar.getCost().compareTo(successor.getCost()) > 0) {
                    soFar = this.closedNodes.get(successor.getState());
                    if (soFar == null || soFar.getCost().compareTo(successor.getCost()) > 0) {
                        this.openNodes.put(successor.getState(), successor);
                        this.frontier.add(successor);
                    }
                }
            }

            this.closedNodes.put(state, current);
            return current;
        }

        // Skips queued entries whose state is no longer open
        protected SuccessorNode pollNextNode() {
            SuccessorNode n;
            // Call next only while hasNext is true. If open is empty the queue can drain, poll
            // returns null, and getState throws NullPointerException.
            for(n = this.frontier.poll(); !this.openNodes.containsKey(n.getState()); n = this.frontier.poll()) {
            }

            return n;
        }

        @Override
        public boolean hasNext() {
            // Every put into open is paired with a queue add, so an open state always still has a
            // queued entry.
            return !this.openNodes.values().isEmpty();
        }

        @Override
        public void remove() {
            throw new UnsupportedOperationException();
        }
    }
}
