/*
 * Provides lazy filter and map views over Iterables and Iterators, built on LazyIterator, which
 * treats null as the end. Each iterator() call on a returned Iterable starts a new pass over the
 * source.
 */
package app.iter;

import java.util.Iterator;

public final class IterableOps {
    public static <T> Iterable<T> filter(final Iterable<T> iterable, final Mapper<? super T, Boolean> fn) {
        return new Iterable<T>() {
            @Override
            public Iterator<T> iterator() {
                return filterIterator(iterable.iterator(), fn);
            }
        };
    }

    public static <T> Iterator<T> filterIterator(final Iterator<T> iterator, final Mapper<? super T, Boolean> fn) {
        return new LazyIterator<T>() {
            @Override
            protected T computeNext() {
                // Consumes source elements until one passes: filtering 1,2,3,4 for even values
                // yields 2, then 4, then ends.
                while (iterator.hasNext()) {
                    final T value = iterator.next();
                    if (fn.apply(value)) {
                        return value;
                    }
                }

                return null;
            }
        };
    }

    public static <T, E> Iterable<E> map(final Iterable<T> iterable,
                                         final Mapper<? super T, ? extends E> fn) {
        return new Iterable<E>() {
            @Override
            public Iterator<E> iterator() {
                return mapIterator(iterable.iterator(), fn);
            }
        };
    }

    public static <T, E> Iterator<E> mapIterator(final Iterator<T> iterator,
                                                 final Mapper<? super T, ? extends E> mapper) {
        return new LazyIterator<E>() {
            @Override
            protected E computeNext() {
                // A null mapped result ends the iteration early: if 2 maps to null, mapping 1,2,3
                // yields only the result for 1.
                return iterator.hasNext() ? mapper.apply(iterator.next()) : null;
            }
        };
    }
}
