package es.zaltaren.sdk.internal;

// Marker interface without members.
public interface MarkerInterface {
}
