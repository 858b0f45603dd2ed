/*
 * Fetches remote configuration key/value pairs for the current user's organization, using a local
 * cache as fallback. execute starts a coroutine that reads the cached entry first and answers from
 * it when the device is offline. Otherwise it sends a GET request, adding If-Modified-Since when
 * cached values exist. A non-empty response is parsed as a JSON object into
 * RemoteConfigurationValue entries, which are stored with a fresh timestamp before the callback
 * receives them. An empty body or a failed request falls back to the cached values when there are
 * any.
 */
package es.zaltaren.sdk.internal

import android.content.Context
import es.zaltaren.sdk.error.Error
import es.zaltaren.sdk.utils.Handler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.json.JSONException
import org.json.JSONObject
import java.io.ByteArrayInputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlin.coroutines.CoroutineContext

internal class ConfigurationFetcher(
    private val httpClient: HttpClient,
    private val url: ApiEndpoints.Endpoint,
    private val streamReaderStrategy: StreamParser<String>,
    private val logTag: String,
    coroutineContext: CoroutineContext
): CoroutineScope by CoroutineScope(coroutineContext), Fetcher<List<RemoteConfigurationValue>> {

    /**
     * Shared store used both for the lookup in execute and for the writes in cacheConfigurations.
     */
    private val cache: QueryProvider = SdkState.getDao()

    override fun execute(
        context: Context?,
        params: Array<out String>?,
        fetcherParams: NetworkSettings,
        callback: Handler<in List<RemoteConfigurationValue>>?
    ) {
        // With no handler nobody can receive the result, so nothing is fetched or logged.
        if(callback == null) return
        Logger.log("Start $logTag", "time_measurement")

        launch {
            val organizationId = httpClient.settings.user?.organizationUuid
            val cachedRemoteConfiguration = organizationId?.let { cache.query(it) }
            // An empty cached list counts as no cache. Offline, that gives a connection error, and
            // online it means no If-Modified-Since header is sent.
            val cachedConfigurationValues = cachedRemoteConfiguration?.values?.takeIf { it.isNotEmpty() }

            if(!DeviceUtils.isNetworkConnected(context)){
                if(cachedConfigurationValues != null){
                    Logger.log("$logTag - getting from cache; no internet", "fetch_info")
                    callback.onSuccess(cachedConfigurationValues)
                } else {
                    callback.onFailure(ErrorFactory.connectionError())
                }
                return@launch
            }
            Logger.log("$logTag - getting from server", "fetch_info")
            // The params are spread into the endpoint template; without params the URL is built
            // from a single empty argument.
            val urlToRequest = params?.let { url.toUrl(*it) } ?: url.toUrl("")
            val httpParams = mutableMapOf<String, String>()
            // The conditional header is sent only when there are cached values to fall back on if
            // the server reports no change.
            if(cachedConfigurationValues != null){
                cachedRemoteConfiguration?.let {
                    it.configuration.date?.let { date ->
                        httpParams["If-Modified-Since"] = date
                    }
                }
            }

            httpClient.get(urlToRequest, httpParams, emptyMap(),
                object : ResultCallback.StringCallback{
                    override fun onSuccess(result: String) {
                        // An empty body with a cache present is taken as "unchanged", and the
                        // cached values are returned without writing to the store.
                        if(result.isEmpty() && cachedConfigurationValues!=null){
                            callback.onSuccess(cachedConfigurationValues)
                        } else{
                            // The organization is read again when the response arrives; if it is
                            // null, the request fails with an internal error and nothing is
                            // cached.
                            val organizationId = httpClient.settings.user?.organizationUuid
                            if(organizationId != null){
                                val byteArrayInputStream = ByteArrayInputStream(result.toByteArray())
                                try {
                                    val fetchedConfiguration =
                                        streamReaderStrategy.parse(byteArrayInputStream)

                                    Logger.log("Finish $logTag", "time_measurement")
                                    val remoteConfigurationValues = mutableListOf<RemoteConfigurationValue>()
                                    if(!fetchedConfiguration.isNullOrEmpty()){
                                        val jsonObject = JSONObject(fetchedConfiguration)
                                        val iterator = jsonObject.keys()
                                        while(iterator.hasNext()) {
                                            val key = iterator.next() as String
                                            val value =  jsonObject.getString(key)
                                            // JSONObject.getString turns a JSON null into the text
                                            // "null", so that text is skipped along with blank
                                            // values.
                                            if(value is String && value.isNotBlank() && value != "null"){
                                                val remoteConfigurationValue = RemoteConfigurationValue(key, value, organizationId)
                                                remoteConfigurationValues.add(remoteConfigurationValue)
                                            }
                                        }
                                    }
                                    // The store is written even when no values were found, which
                                    // refreshes the timestamp used for the next If-Modified-Since.
                                    cacheConfigurations(remoteConfigurationValues)
                                    callback.onSuccess(remoteConfigurationValues)
                                } catch (exception: JSONException) {
                                    Logger.log("Error $logTag", "time_measurement")
                                    callback.onFailure(ErrorFactory.unreadableJsonError(exception))
                                }
                            } else {
                                callback.onFailure(ErrorFactory2.internalError("Unable to get organizationId"))
                            }
                        }
                    }

                    // A transport failure still succeeds with the cached values when they exist;
                    // the error reaches the callback only without a cache.
                    override fun onFailure(error: Error) {
                        when {
                            cachedConfigurationValues!=null -> {
                                callback.onSuccess(cachedConfigurationValues)
                            }
                            else -> {
                                callback.onFailure(error)
                            }
                        }
                    }

                })

        }

    }

    private fun cacheConfigurations(remoteConfigurationValues: List<RemoteConfigurationValue>){
        val organizationId = httpClient.settings.user?.organizationUuid ?: return
        // Formats the time in the HTTP date style, with English day and month names and a UTC
        // zone, because the stored string is later sent as If-Modified-Since.
        val format = SimpleDateFormat(
            "EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.ENGLISH
        )
        format.timeZone = TimeZone.getTimeZone("UTC")
        // Backdates the stamp by 1 * 60 * 1000 = 60000 ms, so the next conditional request asks
        // for changes since one minute before this save.
        val timeInMillis = System.currentTimeMillis() - 1 * 60 * 1000
        val formattedLastModified: String = format.format(Date(timeInMillis))
        val remoteConfigurationKey = RemoteConfigurationKey(organizationId, formattedLastModified)
        // The key row holding the timestamp is inserted before its value rows.
        cache.insert(remoteConfigurationKey)
        cache.insert(*remoteConfigurationValues.toTypedArray())
    }

    companion object {
        private const val TAG = "i5"
    }

}
