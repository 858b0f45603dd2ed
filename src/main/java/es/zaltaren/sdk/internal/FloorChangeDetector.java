/*
 * Splits a route's node list into floor changes: each run of consecutive nodes in which every
 * neighbouring pair lies on different floors becomes one FloorChange, ending with the first node
 * reached on the new floor. Nodes where the floor stays the same belong to no change.
 */
package es.zaltaren.sdk.internal;

import java.util.ArrayList;
import java.util.List;

public class FloorChangeDetector {

    public static FloorChanges detectFloorChanges(List<DefaultNode> nodes) {
        // The empty case returns early because nodes.get(0) would throw; a single node yields no
        // changes since the loop never runs.
        if(nodes.isEmpty()) {
            return new FloorChanges();
        }

        FloorChanges changes = new FloorChanges();


        List<DefaultNode> nodesInFloor = new ArrayList<>();

        DefaultNode oldNode = nodes.get(0);

        for (int i = 1; i < nodes.size(); i++) {
            DefaultNode newNode = nodes.get(i);

            // Example: A(floor 0), B(1), C(1): A and B differ, so A is collected; B and C match,
            // so B closes the change [A, B].
            if(!oldNode.sameFloor(newNode)) {
                nodesInFloor.add(oldNode);
            }else if(!nodesInFloor.isEmpty()) {
                nodesInFloor.add(oldNode);
                changes.floorChanges.add(new FloorChange(nodesInFloor));
                nodesInFloor = new ArrayList<>();
            }
            oldNode = newNode;
        }

        // A change still open at the end, because the last pair differed, is closed with the final
        // node.
        if(!nodesInFloor.isEmpty()) {
            nodesInFloor.add(oldNode);
            changes.floorChanges.add(new FloorChange(nodesInFloor));
        }

        return changes;
    }

    public static class FloorChanges {

        public List<FloorChange> floorChanges = new ArrayList<>();

        @Override
        public String toString() {
            return "FloorChanges{" +
                    "size="+floorChanges.size()+
                    ",floorChanges=" + floorChanges +
                    '}';
        }
    }

    public static class FloorChange {

        public List<DefaultNode> nodes;

        public FloorChange(List<DefaultNode> nodes) {
            this.nodes = nodes;
        }

        @Override
        public String toString() {
            return "FloorChange{" +
                    "nodes=" + nodes +
                    '}';
        }
    }
}
