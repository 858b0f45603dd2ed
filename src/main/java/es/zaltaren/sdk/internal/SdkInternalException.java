/*
 * Checked exception that carries only a message.
 */
package es.zaltaren.sdk.internal;

public class SdkInternalException extends Exception {

    public SdkInternalException(String message) {
        super(message);
    }
}
