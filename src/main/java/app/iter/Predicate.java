/*
 * Single-value test returning a primitive boolean for a T.
 */
package app.iter;

public interface Predicate<T> {
    boolean apply(T t);
}
