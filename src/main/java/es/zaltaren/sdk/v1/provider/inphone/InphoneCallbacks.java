/*
 * Declares the empty InphoneCallback type that InphoneProvider holds as its callbacks.
 */
package es.zaltaren.sdk.v1.provider.inphone;

public interface InphoneCallbacks {

    interface InphoneCallback {}
}
