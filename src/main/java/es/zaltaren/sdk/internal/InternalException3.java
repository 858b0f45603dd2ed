/*
 * Checked exception with only the default constructor, so it carries no message or cause.
 */
package es.zaltaren.sdk.internal;

public class InternalException3 extends Exception {}
