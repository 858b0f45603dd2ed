/*
 * NoOpCallback subclass built from a CachedResourceFetcher that adds no behaviour of its own.
 */
package es.zaltaren.sdk.internal;

public class ServiceAdapter extends NoOpCallback {

    public ServiceAdapter(CachedResourceFetcher caller) {
        super();
    }



}
