/*
 * Lookahead iterator base in which subclasses return the next element from computeNext, or null
 * when exhausted, so null elements can never be produced.
 */
package app.iter;

import java.util.Iterator;
import java.util.NoSuchElementException;

public abstract class LazyIterator<E> implements Iterator<E> {
    /**
     * Holds a value computed by hasNext that next has not yet returned.
     */
    protected E nextValue;

    protected LazyIterator() {}

    @Override
    public boolean hasNext() {
        if (nextValue == null) {
            nextValue = computeNext();
        }

        return nextValue != null;
    }

    @Override
    public E next() {
        final E value = nextValue;
        if (value != null) {
            nextValue = null;
            return value;
        }

        final E computedValue = computeNext();
        if (computedValue == null) {
            throw new NoSuchElementException("next");
        }

        return computedValue;
    }

    @Override
    public void remove() {
        // Removal is not supported.
        throw new UnsupportedOperationException("remove");
    }

    protected abstract E computeNext();
}
