/*
 * Handles a list result by passing it to the delegate and then, if the settings ask for it,
 * preloading its images.
 */
package es.zaltaren.sdk.internal;

import es.zaltaren.sdk.utils.Handler;

import java.util.List;

public class ListSuccessHandler extends DelegatingHandler {
    public final CommunicationManagerImpl storage;
    public final Handler delegate;
    public final CacheProvider settingsProvider;

    public ListSuccessHandler(CommunicationManagerImpl communicationManagerImpl, Handler handler, Handler resultHandler, CacheProvider cacheProvider) {
        super(handler);
        this.storage = communicationManagerImpl;
        this.delegate = resultHandler;
        this.settingsProvider = cacheProvider;
    }

    @Override
    public void onSuccess(Object result) {
        List list = (List) result;
        this.delegate.onSuccess(list);
        // The delegate already has the list before preloading starts. Settings are built once for
        // the preloadImages check and again for the preload call.
        if (Boolean.valueOf(((NetworkOptionsData) this.settingsProvider.buildSettings()).preloadImages).booleanValue()) {
            this.storage.repository.preloadImages(list, this.settingsProvider.buildSettings());
        }
    }
}
