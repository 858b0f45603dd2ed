/*
 * Declares the two environment kinds, outdoor and indoor, as a nested enum.
 */
package es.zaltaren.sdk.internal;

public interface Environment2 {

    enum EnvironmentType {
        OUTDOOR,
        INDOOR
    }
}
