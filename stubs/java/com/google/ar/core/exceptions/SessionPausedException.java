// Stand-in for ARCore's (com.google.ar:core) SessionPausedException, which the registry does not serve.
package com.google.ar.core.exceptions;

/** Thrown by Session.update while the session is paused. */
public class SessionPausedException extends IllegalStateException {
    public SessionPausedException(String message) {
        super(message);
    }
}
