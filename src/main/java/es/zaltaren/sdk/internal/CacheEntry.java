/*
 * Holds a cached string value under a key, together with the time it expires at.
 */
package es.zaltaren.sdk.internal;

public class CacheEntry {
    public String key;
    public String value;
    public long expiresAt;

    public CacheEntry(String v, String k, String content, long time, long expires) {
        key = k;
        value = content;
        expiresAt = expires;
    }
}
