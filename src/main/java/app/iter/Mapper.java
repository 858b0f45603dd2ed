/*
 * One-argument function from E to V, used by IterableOps to filter and map.
 */
package app.iter;

public interface Mapper<E, V> {
    V apply(E value);
}
