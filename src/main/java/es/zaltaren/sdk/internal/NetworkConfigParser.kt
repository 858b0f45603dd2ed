/*
 * Builds a CommunicationConfigImpl from an optional flag map; a null map leaves every builder
 * default in place.
 */
@file:JvmName("NetworkConfigParser")

package es.zaltaren.sdk.internal

import es.zaltaren.sdk.communication.CommunicationConfigImpl
import es.zaltaren.sdk.configuration.network.NetworkOptions
import es.zaltaren.sdk.configuration.network.NetworkOptionsImpl

internal fun buildNetworkConfig(config: Map<String, Any?>?): CommunicationConfigImpl {
    val networkOptionsBuilder = NetworkOptionsImpl.Builder()
    if(config != null){
        // The preload flag is set only when present and non-null, and it must be a Boolean or the
        // cast throws.
        if(config.containsKey("preload_images") && config["preload_images"] != null){
            networkOptionsBuilder.setPreloadImages(config["preload_images"] as Boolean)
        }
        // The first matching flag wins. With force_download=false, server_first=true and
        // cache_first=true the result is SERVER_FIRST. With only cache_first=false it is
        // TIMED_CACHE, the same as when no flag is given.
        val cacheStrategyType = when {
            config.containsKey("force_download") && config["force_download"] as Boolean -> NetworkOptions.CacheStrategy.IGNORE_CACHE
            config.containsKey("server_first") && config["server_first"] as Boolean -> NetworkOptions.CacheStrategy.SERVER_FIRST
            config.containsKey("cache_first") -> if(config["cache_first"] as Boolean) NetworkOptions.CacheStrategy.CACHE_FIRST else NetworkOptions.CacheStrategy.TIMED_CACHE
            else -> NetworkOptions.CacheStrategy.TIMED_CACHE
        }
        networkOptionsBuilder.setCacheStrategy(cacheStrategyType)
    }
    val networkOptions = networkOptionsBuilder.build()
    return CommunicationConfigImpl(networkOptions)
}
