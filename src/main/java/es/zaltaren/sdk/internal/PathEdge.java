/*
 * Adds nothing to EdgeBase and only gives path edges their own type.
 */
package es.zaltaren.sdk.internal;

public class PathEdge extends EdgeBase {
}
