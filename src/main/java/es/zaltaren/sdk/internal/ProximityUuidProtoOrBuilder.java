/*
 * Marker interface extending protobuf's MessageLiteOrBuilder with no members of its own.
 */
package es.zaltaren.sdk.internal;

import com.google.protobuf.MessageLiteOrBuilder;

public interface ProximityUuidProtoOrBuilder extends MessageLiteOrBuilder {
}
