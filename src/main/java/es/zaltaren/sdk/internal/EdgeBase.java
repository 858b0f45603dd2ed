package es.zaltaren.sdk.internal;

/**
 * The common type of the SDK's path edges; PathEdge adds nothing to it.
 */
public abstract class EdgeBase {
}
