/*
 * Groups three graph indexes in public, mutable fields. DEFAULT is one shared static instance
 * built from three separately constructed indexes, so reassigning its fields changes them for
 * every user of DEFAULT.
 */
package es.zaltaren.sdk.internal;

public class SensorTriple {

    public static final SensorTriple DEFAULT =
            new SensorTriple(new GraphIndex(new GraphIndex.GraphBuilder()),
                    new GraphIndex(new GraphIndex.GraphBuilder()),
                    new GraphIndex(new GraphIndex.GraphBuilder()));

    public GraphIndex primary;
    public GraphIndex secondary;
    public GraphIndex tertiary;

    public SensorTriple(GraphIndex primary, GraphIndex secondary, GraphIndex tertiary) {
        this.primary = primary;
        this.secondary = secondary;
        this.tertiary = tertiary;
    }
}
