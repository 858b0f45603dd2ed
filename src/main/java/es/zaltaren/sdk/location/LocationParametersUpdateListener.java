package es.zaltaren.sdk.location;

import es.zaltaren.sdk.error.Error;

/**
 * Told whether a {@link LocationParametersUpdate} was applied to the running positioning.
 */
public interface LocationParametersUpdateListener {

    void onApplied(LocationParametersUpdate update);

    void onError(Error error);
}
