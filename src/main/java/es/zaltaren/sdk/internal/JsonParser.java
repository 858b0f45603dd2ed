package es.zaltaren.sdk.internal;

/**
 * A {@link ResponseParser} of JSON replies: the type the cartography parsers implement.
 */
public interface JsonParser<T> extends ResponseParser<T> {
}
