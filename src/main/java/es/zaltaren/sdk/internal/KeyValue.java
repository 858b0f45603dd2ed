/*
 * Immutable pair of a string key and a string value, both fixed in the constructor.
 */
package es.zaltaren.sdk.internal;

public class KeyValue {
  public final String key;
  public final String value;

  public KeyValue(String key, String value) {
    this.key = key;
    this.value = value;
  }
}
