/*
 * Declares an empty class with no fields or behaviour.
 */
package es.zaltaren.sdk.internal;

public class Placeholder {
}
