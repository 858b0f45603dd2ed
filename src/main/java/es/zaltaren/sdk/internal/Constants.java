package es.zaltaren.sdk.internal;

/**
 * Holds no members.
 */
public final class Constants {

}
