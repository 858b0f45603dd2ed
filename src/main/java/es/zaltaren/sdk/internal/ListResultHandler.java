/*
 * Handler for list results whose successes go straight to listHandler, while callback is handed to
 * the DelegatingHandler base for everything this class does not override.
 */
package es.zaltaren.sdk.internal;

import es.zaltaren.sdk.utils.Handler;

import java.util.List;

public class ListResultHandler extends DelegatingHandler<List> {

    public final Handler listHandler;

    public ListResultHandler(CommunicationManagerImpl communicationManagerImpl, Handler<Object> callback, Handler<List> listHandler) {
        super(callback);
        this.listHandler = listHandler;
    }

    @Override
    public void onSuccess(List result) {
        listHandler.onSuccess(result);
    }

}
