/*
 * Marker interface extending MessageLiteOrBuilder; it declares no members of its own.
 */
package es.zaltaren.sdk.internal;

import com.google.protobuf.MessageLiteOrBuilder;

public interface PositionMessageOrBuilder extends MessageLiteOrBuilder {
}
