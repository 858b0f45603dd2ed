package es.zaltaren.sdk.internal;

import es.zaltaren.sdk.error.Error;

/**
 * An exception that wraps an {@link Error}.
 */
public final class SdkErrorException extends Exception {

    /**
     * No message is set; callers read the Error from this field.
     */
    public final Error error;

    public SdkErrorException(Error error) {
        this.error = error;
    }
}
