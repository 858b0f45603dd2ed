package es.zaltaren.sdk.internal;

/**
 * Gives a response handler access to the service it reports to.
 */
public interface ServiceAccessor {
}
