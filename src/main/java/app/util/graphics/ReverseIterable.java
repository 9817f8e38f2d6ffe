/*
 * Lets a for-each loop walk a List from last element to first without copying it; each iterator
 * call starts a fresh cursor at the end.
 */
package app.util.graphics;

import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * 反向 {@link Iterable}。
 *
 */
public final class ReverseIterable<E> implements Iterable<E> {
    public final List<E> list;

    public ReverseIterable(List<E> list) {
        this.list = list;
    }

    public static <E> Iterable<E> reverse(List<E> list) {
        return new ReverseIterable<>(list);
    }

    @Override
    public Iterator<E> iterator() {
        return new ReverseIterator<>(list);
    }

    private static final class ReverseIterator<E> implements Iterator<E> {
        public final ListIterator<E> iterator;

        public ReverseIterator(List<E> list) {
            // A cursor at index size makes previous return the last element first; on an empty
            // list hasNext is false at once.
            iterator = list.listIterator(list.size());
        }

        @Override
        public boolean hasNext() {
            return iterator.hasPrevious();
        }

        @Override
        public E next() {
            return iterator.previous();
        }

        @Override
        public void remove() {
            // Deletes the element last returned by next from the backing list.
            iterator.remove();
        }
    }
}
