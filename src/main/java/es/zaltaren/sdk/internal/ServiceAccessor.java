package es.zaltaren.sdk.internal;

/**
 * What TrainerResourcesHandler is given to reach its IndoorOutdoorLocator (ServiceAccessorImpl).
 */
public interface ServiceAccessor {
}
