package es.zaltaren.sdk.internal;

/**
 * Marker interface with no members.
 */
public interface Marker3 {
}
