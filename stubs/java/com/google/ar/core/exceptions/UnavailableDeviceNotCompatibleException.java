// Stand-in for ARCore's (com.google.ar:core) UnavailableDeviceNotCompatibleException, which the registry does not serve.
package com.google.ar.core.exceptions;

public class UnavailableDeviceNotCompatibleException extends Exception {
    public UnavailableDeviceNotCompatibleException(String message) {
        super(message);
    }
}
