/*
 * Builds AuthError objects in the LOCATION domain, each with a numeric code and a message.
 * Building-model failures use fixed codes: 8003 for not calibrated, 8004 for download and 8005 for
 * processing.
 */
package es.zaltaren.sdk.internal;

import es.zaltaren.sdk.error.Error;
import es.zaltaren.sdk.location.LocationManager;

public class ErrorFactory3 implements LocationManager.Code, LocationManager.PropertyKey {
    public static AuthError fromNetworkError(Error networkError) {
        AuthError.Builder builder = new AuthError.Builder();
        builder.domain = Error.Domain.LOCATION;
        // Code 8004 keeps the underlying network error as a parcelable extra under
        // EXTRA_NETWORK_ERROR, so handlers can still reach the original cause.
        builder.code = 8004;
        builder.message = "Error downloading building model";
        builder.extras.putParcelable("EXTRA_NETWORK_ERROR", networkError);
        return new AuthError(builder);
    }

    /**
     * Sets no extras. The code and message are taken exactly as given.
     */
    public static AuthError createError(int code, String msg) {
        AuthError.Builder builder = new AuthError.Builder();
        builder.domain = Error.Domain.LOCATION;
        builder.code = code;
        builder.message = msg;
        return new AuthError(builder);
    }

    public static AuthError buildingProcessingError() {
        return createError(8005, "Error processing building model");
    }

    public static AuthError buildingNotCalibratedError() {
        return createError(8003, "The building is not calibrated");
    }
}
