package es.zaltaren.sdk.internal

import es.zaltaren.sdk.error.Error
import es.zaltaren.sdk.utils.Handler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Puts the organization's model APs in the model_aps table in place of the stored ones, off the
 * main thread, and then hands them on; an error is handed on as it is.
 */
internal class ContinuationResultCallback(private val handler: Handler<Any>) : Handler<List<ModelApKey>> {

    override fun onSuccess(aps: List<ModelApKey>) {
        val scope = ModelApsScope(SdkState.database.modelApsDao(), Dispatchers.IO)
        scope.launch {
            try {
                scope.insertBuildingAps(aps)
            } catch (exception: Exception) {
                handler.onFailure(ErrorFactory.exceptionError(exception))
                return@launch
            }
            handler.onSuccess(aps)
        }
    }

    override fun onFailure(error: Error) {
        handler.onFailure(error)
    }
}
