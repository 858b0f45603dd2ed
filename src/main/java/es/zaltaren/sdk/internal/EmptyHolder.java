/*
 * Declares a class with no fields, methods or declared constructors.
 */
package es.zaltaren.sdk.internal;

public class EmptyHolder {

}
