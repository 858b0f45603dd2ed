/*
 * Decides whether Wi-Fi scans are throttled, using the API level and, on API 30 and above, the
 * system's scan-throttle setting. isThrottled routes every check through helper.
 */
package es.zaltaren.sdk.internal

import android.annotation.SuppressLint
import android.content.Context
import android.net.wifi.WifiManager
import android.os.Build

internal object ScanThrottleUtils {

    /**
     * Exposed as a static field for Java callers.
     */
    @JvmField
    val helper = ScanThrottleChecker()

    // Requires API 28+ and a throttle state other than DEACTIVATED; an UNKNOWN state yields !throttlingLimitReached.
    @JvmStatic
    fun isThrottled(context: Context, throttlingLimitReached: Boolean): Boolean =
        (helper.getThrottleState(context) == ThrottleState.ACTIVATED ||
                !helper.isApiAbove28() ||
                (helper.isApiAbove28() && !throttlingLimitReached)) &&
                helper.isApiAtLeast28() && helper.getThrottleState(context) != ThrottleState.DEACTIVATED

    class ScanThrottleChecker {

        /**
         * API 28 counts as ACTIVATED, API 30 and above follows WifiManager, and API 29 gives
         * UNKNOWN. So isThrottled is always true on 28 and false below 28.
         */
        @SuppressLint("NewApi") // Checked if should make the call.
        fun getThrottleState(context: Context): ThrottleState = when {
            !isApiAtLeast28() -> ThrottleState.DEACTIVATED
            isApiAtLeast28() && !isApiAbove28() -> ThrottleState.ACTIVATED
            // isScanThrottleEnabled exists only from API 30, so it is read only on this branch.
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.R -> (context.applicationContext.getSystemService(
                Context.WIFI_SERVICE
            ) as WifiManager).isScanThrottleEnabled.let { isEnabled ->
                if (isEnabled) ThrottleState.ACTIVATED else ThrottleState.DEACTIVATED
            }
            else -> ThrottleState.UNKNOWN
        }


        /**
         * This is true from API 29 upward.
         */
        internal fun isApiAbove28(): Boolean = Build.VERSION.SDK_INT > 28

        internal fun isApiAtLeast28(): Boolean = Build.VERSION.SDK_INT >= 28
    }

    enum class ThrottleState {
        ACTIVATED, DEACTIVATED, UNKNOWN
    }

}
