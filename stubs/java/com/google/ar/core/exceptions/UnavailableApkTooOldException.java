// Stand-in for ARCore's (com.google.ar:core) UnavailableApkTooOldException, which the registry does not serve.
package com.google.ar.core.exceptions;

public class UnavailableApkTooOldException extends Exception {
}
