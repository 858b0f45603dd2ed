/*
 * Wipes every table of the SDK database in a Default-dispatcher coroutine, so clear() returns
 * before the wipe finishes.
 */
package es.zaltaren.sdk.internal

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class DatabaseCache: Clearable, CoroutineScope by CoroutineScope(Dispatchers.Default) {
    override fun clear() {
        launch {
            SdkState.database.clearAllTables()
        }
    }
}
