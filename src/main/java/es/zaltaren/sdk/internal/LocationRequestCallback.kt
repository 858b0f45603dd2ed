/*
 * Turns the remote configuration answer for a location request into a merged config for the
 * observer. The observer receives a config on both success and failure.
 */
package es.zaltaren.sdk.internal

import es.zaltaren.sdk.error.Error
import es.zaltaren.sdk.location.LocationRequest
import es.zaltaren.sdk.utils.Handler

class LocationRequestCallback(
    private val callback: LocationConfig2.ConfigObserver,
    private val request: LocationRequest
) : Handler<Any> {

    override fun onSuccess(response: Any?) {
        val mutableMap = LocationConfig2.mapper.mergeRemoteConfig(response as List<RemoteConfigurationValue>, request)
        callback.onConfigResolved(mutableMap)
    }

    override fun onFailure(error: Error) {
        // On failure an empty remote list is merged, so the observer still gets a config built
        // from the request alone.
        val mutableMap = LocationConfig2.mapper.mergeRemoteConfig(ArrayList(), request)
        callback.onConfigResolved(mutableMap)
    }

}
