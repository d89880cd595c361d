package com.fendevio.core;

import java.util.Comparator;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

public class Lists
{
    /**
     * Orders the items in the given collection in ascending order/alphanumeric order
     * based on the {@code compareTo()} method of the parameterized type.
     */
    public static <T extends Comparable<T>> void order(List<T> items)
    {
        Lists.order(items, new ComparableComparator());
    }
    /**
     * Orders the items in the given {@code items} list in ascending order/alphanumeric order
     * based on the {@code comparator}.
     */
    public static <T> void order(List<T> items, Comparator<T> comparator)
    {
        if (items != null && items.size() > 0)
        {
            // Nulls are skipped, and the TreeSet keeps only one of any items the comparator ranks
            // equal, so duplicates are removed and the list can shrink.
            SortedSet<T> sorted = new TreeSet<>(comparator);

            for (T t : items)
            {
                if (t != null)
                {
                    sorted.add(t);
                }
            }

            items.clear();
            for (T t : sorted)
            {
                items.add(t);
            }
        }
    }

    public interface Predicate<T>
    {
        boolean test(T item);
    }
    public static <T> void filter(List<T> items, Predicate<T> predicate)
    {
        if (items != null && !items.isEmpty())
        {
            // Walking backwards keeps the indices of unvisited items stable while removing.
            for (int i = items.size() - 1; i >= 0; --i)
            {
                if (!predicate.test(items.get(i)))
                {
                    items.remove(i);
                }
            }
        }
    }

    public static <T extends Validatable> void validate(List<T> items)
    {
        if (items != null && !items.isEmpty())
        {
            for (int i = items.size() - 1; i >= 0; --i)
            {
                T item = items.get(i);
                // makeValid runs only on invalid items. Nulls and items it cannot repair are
                // removed.
                if (item == null || (!item.isValid() && !item.makeValid()))
                {
                    items.remove(i);
                }
            }
        }
    }
}
