/*
 * Reports to the callback whether the stored access point table has no rows.
 */
package es.zaltaren.sdk.internal

class IsEmptyCheckContinuation(
    private val callback: (Boolean) -> Unit
) {

    fun invokeSuspend() {
        val isEmpty = SdkState.database.modelApsDao().all.isEmpty()
        callback(isEmpty)
    }
}
