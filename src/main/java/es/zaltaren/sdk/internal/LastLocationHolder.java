/*
 * Process-wide mutable slot for the latest location; it starts null, and any code can read or
 * replace it.
 */
package es.zaltaren.sdk.internal;

import es.zaltaren.sdk.model.location.Location;

public final class LastLocationHolder {

    public static Location lastLocation = null;

}
