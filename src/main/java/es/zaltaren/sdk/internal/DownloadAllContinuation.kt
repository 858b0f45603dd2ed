/*
 * Runs fetchBuildings in the downloader's own scope and reports through the handler. Success
 * carries null, an SdkErrorException passes on its error, and any other exception is wrapped.
 */
package es.zaltaren.sdk.internal

import es.zaltaren.sdk.utils.Handler
import kotlinx.coroutines.launch

internal fun OrganizationBuildingsDownloader.downloadAll(request: NetworkSettings, callback: Handler<Any?>) {
  launch {
    try {
        fetchBuildings(request)
        callback.onSuccess(null)
    } catch (sdkError: SdkErrorException) {
        sdkError.printStackTrace()
        callback.onFailure(sdkError.error)
    } catch (exception: Exception) {
        exception.printStackTrace()
        callback.onFailure(ErrorFactory.exceptionError(exception))
    }
  }
}
