package es.zaltaren.sdk.internal;

/**
 * The source of positioning models that SdkState holds; nothing sets or reads it yet.
 */
public interface ModelProvider {
}
