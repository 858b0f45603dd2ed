// Stand-in for ARCore's (com.google.ar:core) UnavailableSdkTooOldException, which the registry does not serve.
package com.google.ar.core.exceptions;

public class UnavailableSdkTooOldException extends Exception {
}
