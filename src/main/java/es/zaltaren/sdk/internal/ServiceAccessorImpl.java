/*
 * Wraps an IndoorOutdoorLocator as a ServiceAccessor through its public service field.
 */
package es.zaltaren.sdk.internal;

public class ServiceAccessorImpl implements ServiceAccessor {

    public final IndoorOutdoorLocator service;

    public ServiceAccessorImpl(IndoorOutdoorLocator service) {
        this.service = service;
    }

}
