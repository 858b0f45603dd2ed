/*
 * Checked exception with no message or cause, carrying only its type.
 */
package es.zaltaren.sdk.internal;

public class InternalException extends Exception {

    public InternalException() {
        super();
    }
}
