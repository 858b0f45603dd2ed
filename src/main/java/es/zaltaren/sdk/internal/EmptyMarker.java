/*
 * Interface with no members, so implementing it only adds a type that other code can test for.
 */
package es.zaltaren.sdk.internal;

public interface EmptyMarker { }
