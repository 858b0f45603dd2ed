// Stand-in for ARCore's (com.google.ar:core) CameraNotAvailableException, which the registry does not serve.
package com.google.ar.core.exceptions;

public class CameraNotAvailableException extends Exception {
    public CameraNotAvailableException(String message) {
        super(message);
    }
}
