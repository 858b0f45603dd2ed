package es.zaltaren.sdk.internal;

/**
 * Checked exception that carries a message.
 */
public class InternalException2 extends Exception {
    public InternalException2(String message) {
        super(message);
    }
}
