// Stand-in for ARCore's (com.google.ar:core) UnavailableArcoreNotInstalledException, which the registry does not serve.
package com.google.ar.core.exceptions;

public class UnavailableArcoreNotInstalledException extends Exception {
}
