/*
 * Declares an empty class with no members of its own.
 */
package es.zaltaren.sdk.internal;

public class ReservedPlaceholder {}
