/*
 * Empty class with no fields or methods, so it carries no behaviour.
 */
package es.zaltaren.sdk.internal;

public class EmptyPlaceholder {
}
