/*
 * Turns the callback-based BuildingFetcher.fetchModelAps into a suspend call. The coroutine stays
 * suspended until the continuation, wrapped in a chain of handlers, is resumed. The scope runs on
 * the Default dispatcher unless a context is passed.
 */
package es.zaltaren.sdk.internal

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.suspendCoroutine

internal class OrganizationBuildingsDownloader @JvmOverloads constructor(
    private val repositoryFacade: BuildingFetcher,
    coroutineContext: CoroutineContext = Dispatchers.Default
) : CoroutineScope by CoroutineScope(coroutineContext) {
    suspend fun fetchBuildings(request: NetworkSettings): Any {
        return suspendCoroutine { continuation ->
            repositoryFacade.fetchModelAps(request, MainThreadHandler(repositoryFacade, ContinuationResultCallback(ContinuationHandler(continuation))))
        }
    }
}
