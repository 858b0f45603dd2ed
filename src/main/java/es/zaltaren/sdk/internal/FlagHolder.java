/*
 * Holds one public mutable boolean, false until a caller sets it.
 */
package es.zaltaren.sdk.internal;

public final class FlagHolder {
    public boolean flag;
}
