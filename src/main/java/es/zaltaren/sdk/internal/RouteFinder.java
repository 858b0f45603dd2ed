/*
 * Finds a route between two graph nodes and, when that route changes floor two or more times,
 * looks for alternatives with fewer floor changes. It repeatedly takes the first floor change of
 * the latest route, swaps the edges that change uses for 9999-valued copies inside the shared
 * graph, and searches again. Every route found becomes a RouteSolution. Once the replaced edges
 * are restored, the one with the fewest floor changes wins, with shorter length breaking ties.
 * Because this.graph is edited in place, other users of the same graph must not run during a call.
 */
package es.zaltaren.sdk.internal;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import android.util.Pair;

public class RouteFinder extends RouteFinder2 {

    public RouteFinder(PointGraph<DefaultNode, GraphEdge2> graph, CoordinateConverterHolder coordinateConverterHolder) {
        super(graph, coordinateConverterHolder);
    }

    @Override
    public List<DefaultNode> findRoute(DefaultNode origin, DefaultNode destiny) throws RouteFinder2.RouteNotFoundException {
        // A RouteNotFoundException from this first search propagates to the caller; only the
        // retries below swallow it.
        List<DefaultNode> routeNodes = this.searchRoute(origin, destiny);
        FloorChangeDetector.FloorChanges floorChanges = FloorChangeDetector.detectFloorChanges(routeNodes);

        // With zero or one floor change the plain route is returned as found and the graph is
        // never modified.
        if (floorChanges.floorChanges.size() < 2) {
            return routeNodes;
        }

        float distance = PathUtils.computePathLength(routeNodes);
        RouteFinder.RouteSolution routeSolution = new RouteFinder.RouteSolution(routeNodes, floorChanges.floorChanges.size(), distance);

        List<RouteFinder.RouteSolution> solutionList = new ArrayList<RouteFinder.RouteSolution>();
        solutionList.add(routeSolution);
        String floorIdentifier = routeNodes.get(0).getFloorIdentifier();
        Collection<GraphEdge2> edges = ((GraphIndex) this.graph).edges;
        HashSet<DefaultNode> nodes = new HashSet<DefaultNode>();
        Iterator<GraphEdge2> edgeIterator = edges.iterator();

        // Collect the nodes of the origin floor that connect to another floor
        while(edgeIterator.hasNext()) {
            GraphEdge2 edge = edgeIterator.next();
            DefaultNode vertex1 = (DefaultNode)edge.getVertex1();
            DefaultNode vertex2 = (DefaultNode)edge.getVertex2();
            String id1 = vertex1.getFloorIdentifier();
            String id2 = vertex2.getFloorIdentifier();
            // Only cross-floor edges count, and of those only the endpoint on the route's starting
            // floor is kept; the set drops duplicates.
            if (!id1.equals(id2)) {
                if (id1.equals(floorIdentifier)) {
                    nodes.add((DefaultNode)edge.getVertex1());
                } else if (id2.equals(floorIdentifier)) {
                    nodes.add((DefaultNode)edge.getVertex2());
                }
            }
        }

        // The number of distinct starting-floor connection nodes caps the retries, e.g. three such
        // nodes allow at most three; with none, no alternative is searched.
        int floorNumbers = nodes.size();
        List<Pair<GraphEdge2, GraphEdge2>> replacedEdges = new ArrayList<Pair<GraphEdge2, GraphEdge2>>();

        // Retries also stop early once the latest route found has no floor change left.
        for(int i = 0; i < floorNumbers && floorChanges.floorChanges.size() != 0; ++i) {
            // After a failed search floorChanges still holds the previous route's changes, so the
            // same change is taken again.
            FloorChangeDetector.FloorChange floorChange = floorChanges.floorChanges.get(0);
            ArrayList<Pair<Integer, Integer>> edgesToBreak = new ArrayList<Pair<Integer, Integer>>();

            for(int j = 0; j < floorChange.nodes.size() - 1; ++j) {
                // Consecutive node ids along the floor change become the pairs to replace, e.g.
                // nodes 4, 7, 9 give (4,7) and (7,9).
                edgesToBreak.add(new Pair<Integer, Integer>(floorChange.nodes.get(j).id, floorChange.nodes.get(j + 1).id));
            }

            // Penalize the edges of the first floor change so that alternative routes are searched
            for (Pair<Integer, Integer> edgeToBreak : edgesToBreak) {
                Iterator<GraphEdge2> graphEdges = ((GraphIndex) this.graph).edges.iterator();

                while(graphEdges.hasNext()) {
                    GraphEdge2 edge = graphEdges.next();
                    int id1 = ((DefaultNode)edge.getVertex1()).id;
                    int id2 = ((DefaultNode)edge.getVertex2()).id;
                    if (id1 == edgeToBreak.first && id2 == edgeToBreak.second || id1 == edgeToBreak.second && id2 == edgeToBreak.first) {
                        GraphIndex graphIndex = (GraphIndex)this.graph;
                        GraphEdge2 foundEdge = null;

                        // Looks up the first edge stored with exactly this orientation, which can
                        // be an earlier duplicate rather than the edge just matched.
                        for (GraphEdge2 candidate : graphIndex.edges) {
                            DefaultNode n1 = (DefaultNode)candidate.getVertex1();
                            DefaultNode n2 = (DefaultNode)candidate.getVertex2();
                            if (n1.id == id1 && n2.id == id2) {
                                foundEdge = candidate;
                                break;
                            }
                        }

                        if (foundEdge != null) {
                            DefaultNode vertex1 = (DefaultNode)foundEdge.getVertex1();
                            DefaultNode vertex2 = (DefaultNode)foundEdge.getVertex2();
                            // Rewrites this.graph itself; the original edges are put back once the
                            // retries are done. The new edge keeps the accessible flag and the
                            // tags.
                            GraphEdge2 penalizedEdge = new GraphEdge2(vertex1, vertex2, 9999, foundEdge.accessible, foundEdge.tags);
                            graphIndex.edges.add(penalizedEdge);
                            graphIndex.edges.remove(foundEdge);
                            // Each original and its replacement are remembered so the graph can be
                            // put back exactly.
                            replacedEdges.add(new Pair<GraphEdge2, GraphEdge2>(foundEdge, penalizedEdge));
                        }
                        // Stopping at the first match per pair also keeps the iterator from
                        // continuing over the collection just changed.
                        break;
                    }
                }
            }

            try {
                List<DefaultNode> newRouteNodes = this.searchRoute(origin, destiny);
                float newDistance = PathUtils.computePathLength(newRouteNodes);
                // floorChanges is replaced only on success, steering the next retry to the new
                // route's first change.
                floorChanges = FloorChangeDetector.detectFloorChanges(newRouteNodes);
                RouteFinder.RouteSolution newRouteSolution = new RouteFinder.RouteSolution(newRouteNodes, floorChanges.floorChanges.size(), newDistance);
                solutionList.add(newRouteSolution);
            } catch (RouteFinder2.RouteNotFoundException ignored) {
            }
        }

        // Put the original edges back, newest replacement first
        for (int k = replacedEdges.size() - 1; k >= 0; --k) {
            // Undone in reverse so that, if an edge was replaced twice, the later copy goes before
            // the earliest original returns.
            Pair<GraphEdge2, GraphEdge2> replaced = replacedEdges.get(k);
            ((GraphIndex) this.graph).edges.remove(replaced.second);
            ((GraphIndex) this.graph).edges.add(replaced.first);
        }

        List<DefaultNode> bestRoute;
        if (!solutionList.isEmpty()) {
            RouteFinder.RouteSolution bestSolution = solutionList.get(0);

            for(int i = 1; i < solutionList.size(); ++i) {
                RouteFinder.RouteSolution currentSolution = solutionList.get(i);
                // Comparisons are strict, so on an exact tie the earlier solution, ultimately the
                // original route, is kept. e.g. (3 changes, 120) loses to (1, 180), which loses to
                // (1, 150).
                boolean hasFewerFloorChanges = currentSolution.floorChanges < bestSolution.floorChanges;
                boolean hasSameFloorChangesButLessDistance = currentSolution.floorChanges == bestSolution.floorChanges && currentSolution.distance < bestSolution.distance;
                if (hasFewerFloorChanges || hasSameFloorChangesButLessDistance) {
                    bestSolution = currentSolution;
                }
            }

            bestRoute = bestSolution.routeNodes;
        } else {
            bestRoute = null;
        }

        if (bestRoute != null) {
            // Recomputed for the selected route; the results are not used
            PathUtils.computePathLength(bestRoute);
            FloorChangeDetector.detectFloorChanges(bestRoute).floorChanges.size();
            routeNodes = bestRoute;
        }

        return routeNodes;
        }


    /**
     * One candidate route with its floor-change count and path length, compared during selection.
     */
    public static class RouteSolution {
        public final List<DefaultNode> routeNodes;
        public final int floorChanges;
        public final float distance;

        public RouteSolution(List<DefaultNode> routeNodes, int floorChanges, float distance) {
            this.routeNodes = routeNodes;
            this.floorChanges = floorChanges;
            this.distance = distance;
        }

        @Override
        public String toString() {
            // Prints the node count instead of the nodes themselves.
            return "RouteSolution{routeNodes=" + this.routeNodes.size() + ", floorChanges=" + this.floorChanges + ", distance=" + this.distance + '}';
        }
    }
}
