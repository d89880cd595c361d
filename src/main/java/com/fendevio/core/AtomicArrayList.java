/*
 * A growable list whose elements sit in an Object array held by an AtomicReference, with the live
 * element count kept in an AtomicInteger. Every mutator locks on the reference object, reads the
 * current array and grows it in steps of the capacity value. It then shifts elements in place and
 * updates the count last. Readers such as get, size, indexOf and toArray read the reference and
 * count without taking the lock. The inner iterator works through the outer list's get, removeAt,
 * set and add, so its edits go through the same lock. subList and retainAll throw
 * UnsupportedOperationException.
 */
package com.fendevio.core;

import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

public class AtomicArrayList<E> implements Iterable<E>, Collection<E>, List<E>
{
    /**
     * Used as the initial array length and as the growth step when the no-argument constructor is
     * used.
     */
    static final private int DEFAULT_CAPACITY = 100;

    /**
     * Initial array length, growth step in add, rounding unit in the indexed inserts and length of
     * the fresh array made by clear; it must be positive, since add grows by it and the indexed
     * inserts divide by it.
     */
    int capacity;
    /**
     * Also the lock for every mutator: the array inside is swapped on growth and clear, but this
     * holder object stays the same, so the lock does not change.
     */
    AtomicReference<Object[]> array;
    /**
     * Only slots below this count are live; mutators change it after the array has been written.
     */
    AtomicInteger count;

    public AtomicArrayList()
    {
        this(DEFAULT_CAPACITY);
    }

    public AtomicArrayList(int initialCapacity)
    {
        super();

        capacity = initialCapacity;

        array = new AtomicReference<Object[]>(new Object[initialCapacity]);
        count = new AtomicInteger();
    }

    @Override
    public boolean add(E e)
    {
        synchronized (array)
        {
            Object[] a = array.get();
            int w = count.get();

            // A full array is copied into one longer by capacity; with capacity 100 and 100
            // elements the new length is 200 and e lands at index 100.
            if (w >= a.length)
            {
                a = Arrays.copyOf(a, a.length + capacity);
                array.set(a);
            }

            a[w] = e;
            // The count rises only after the slot is filled, so a reader bounded by size does not
            // reach a slot that has not been written yet.
            count.incrementAndGet();

            return true;
        }
    }

    @Override
    public int size()
    {
        return count.get();
    }

    @Override
    public void clear()
    {
        synchronized (array)
        {
            count.set(0);
            // A new array of the original capacity replaces the old one, so a list that grew
            // shrinks back.
            array.set(new Object[capacity]);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public E get(int index)
    {
        // Reads the current array without taking the lock.
        return (E) array.get()[index];
    }

    @Override
    public boolean addAll(int index, Collection<? extends E> c)
    {
        synchronized (array)
        {
            Object[] a = array.get();
            int n = count.get();
            int v = c.size();
            int v0 = n + v;

            if (v0 > a.length)
            {
                // Rounds the needed length up to a multiple of capacity: capacity 100, n 150 and v
                // 80 give v0 230 and k 300.
                int k = (v0 + capacity - 1) / capacity * capacity;
                a = Arrays.copyOf(a, k);
                array.set(a);
            }

            // Walks from the end so each element moves right by v before anything overwrites it.
            int j = n - 1;

            while (j >= index)
            {
                a[v + j] = a[j];
                --j;
            }

            // After the shift j is index - 1, so the first new element lands at index; inserting
            // x,y at 1 into [a,b,c] moves c to 4 and b to 3, then writes 1 and 2, giving
            // [a,x,y,b,c].
            for (E e : c)
            {
                a[++j] = e;
            }

            // v was read from c.size() before the loop; true is returned even for an empty c.
            count.addAndGet(v);

            return true;
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public E set(int index, E element)
    {
        synchronized (array)
        {
            Object[] a = array.get();
            Object r = a[index];

            a[index] = element;

            return (E) r;
        }
    }

    @Override
    public void add(int index, E element)
    {
        synchronized (array)
        {
            Object[] a = array.get();
            int n = count.get();
            int v0 = n + 1;

            if (v0 > a.length)
            {
                // Same rounding with one new element: capacity 100 and n 100 give k 200.
                int k = (v0 + capacity - 1) / capacity * capacity;
                a = Arrays.copyOf(a, k);
                array.set(a);
            }

            int j = n - 1;

            while (j >= index)
            {
                a[j + 1] = a[j];
                --j;
            }

            // The shift loop leaves j at index - 1, so this writes the slot at index.
            a[j + 1] = element;

            count.addAndGet(1);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public E remove(int index)
    {
        synchronized (array)
        {
            Object[] a = array.get();
            int w = count.get();
            // The post-increment starts the left shift at the following slot: removing 1 from
            // [a,b,c,d] returns b, moves c and d down, and the count becomes 3.
            Object e = a[index++];

            while (index < w)
            {
                a[index - 1] = a[index];
                ++index;
            }

            count.addAndGet(-1);

            return (E) e;
        }
    }

    @Override
    public int indexOf(Object o)
    {
        // Count and array are read once, so the search runs over that snapshot; two nulls match
        // through the == test, a null matched with a non-null skips equals.
        int w = count.get();
        Object[] a = array.get();

        for (int i = 0; i < w; ++i)
        {
            Object e = a[i];

            if (o == e)
                return i;
            else
            {
                if (o == null || e == null)
                    continue;
                else
                {
                    if (o.equals(e))
                        return i;
                }
            }
        }

        return -1;
    }

    @Override
    public int lastIndexOf(Object o)
    {
        int w = count.get();
        Object[] a = array.get();

        for (int i = w - 1; i >= 0; --i)
        {
            Object e = a[i];

            if (o == e)
                return i;
            else
            {
                if (o == null || e == null)
                    continue;
                else
                {
                    if (o.equals(e))
                        return i;
                }
            }
        }

        return -1;
    }

    @Override
    public ListIterator<E> listIterator()
    {
        return new ListIteratorImpl(0);
    }

    @Override
    public ListIterator<E> listIterator(int index)
    {
        return new ListIteratorImpl(index);
    }

    @Override
    public List<E> subList(int fromIndex, int toIndex)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean isEmpty()
    {
        return count.get() == 0;
    }

    @Override
    public boolean contains(Object o)
    {
        return indexOf(o) >= 0;
    }

    @Override
    public Object[] toArray()
    {
        int w = count.get();

        // Copies only the first count elements of the current array.
        return Arrays.copyOfRange(array.get(), 0, w);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T[] toArray(T[] a)
    {
        int w = count.get();
        Object[] r = array.get();

        // A too short argument is replaced by a new array of the same component type and exact
        // length; otherwise slots at w and beyond are left as they were.
        if (a.length < w)
            a = (T[]) Array.newInstance(a.getClass().getComponentType(), w);

        for (int i = 0; i < w; ++i)
            a[i] = (T) r[i];

        return a;
    }

    /**
     * Shifts later elements left by one and always returns true, which lets remove(Object) and
     * removeAll chain it with &&.
     */
    public boolean removeAt(int index)
    {
        synchronized (array)
        {
            int w = count.get();
            Object[] a = array.get();

            for (int i = index; i < w - 1; ++i)
                a[i] = a[i + 1];

            count.addAndGet(-1);

            return true;
        }
    }

    @Override
    public boolean remove(Object o)
    {
        // Search and removal run under one lock so no other mutator shifts elements between them;
        // the lock is reentrant, so removeAt takes it again without blocking.
        synchronized (array)
        {
            int index = indexOf(o);

            return index >= 0 && removeAt(index);
        }
    }

    @Override
    public boolean containsAll(Collection<?> c)
    {
        for (Object o : c)
        {
            if (indexOf(o) < 0)
                return false;
        }

        return true;
    }

    @Override
    public boolean addAll(Collection<? extends E> c)
    {
        return addAll(count.get(), c);
    }

    @Override
    public boolean removeAll(Collection<?> c)
    {
        boolean f = false;

        // The lock is taken once per element of c, and each element removes only its first
        // occurrence: [x,x] with c = [x] leaves [x].
        for (Object o : c)
        {
            synchronized (array)
            {
                int index = indexOf(o);

                if (index >= 0 && removeAt(index))
                    f = true;
            }
        }

        return f;
    }

    @Override
    public boolean retainAll(Collection<?> c)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public Iterator<E> iterator()
    {
        return new ListIteratorImpl(0);
    }

    /**
     * Cursor over the outer list; index is the position next() returns and lastRet the position
     * last returned by next or previous, -1 before either.
     */
    private class ListIteratorImpl implements ListIterator<E>
    {
        int index;
        int lastRet = -1;

        ListIteratorImpl(int fromIndex)
        {
            super();

            index = fromIndex;
        }

        @Override
        public boolean hasNext()
        {
            // Compares with the live count, so elements added or removed meanwhile change where
            // iteration stops.
            return index < count.get();
        }

        @Override
        public E next()
        {
            lastRet = index;
            return get(index++);
        }

        @Override
        public boolean hasPrevious()
        {
            return index > 0;
        }

        @Override
        public E previous()
        {
            // The cursor moves back first, so lastRet equals the new cursor.
            lastRet = --index;
            return get(index);
        }

        @Override
        public int nextIndex()
        {
            return index;
        }

        @Override
        public int previousIndex()
        {
            return index - 1;
        }

        @Override
        public void remove()
        {
            removeAt(lastRet);
            // After next, lastRet is index - 1, so the cursor steps back and the following element
            // is not skipped; after previous, lastRet equals index and the cursor stays.
            if (lastRet < index)
                --index;
        }

        @Override
        public void set(E e)
        {
            AtomicArrayList.this.set(lastRet, e);
        }

        @Override
        public void add(E e)
        {
            // Inserts at the cursor and moves past it, so the next call to next returns the
            // element that followed.
            AtomicArrayList.this.add(index++, e);
        }
    }
}
