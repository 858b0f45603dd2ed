/*
 * Empty abstract base type with no fields or methods of its own.
 */
package es.zaltaren.sdk.internal;

public abstract class BaseRecord {

}
