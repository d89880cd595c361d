package com.fendevio.core;

import java.util.Comparator;

/**
 * Orders Comparable values by their own compareTo.
 */
public class ComparableComparator<T extends Comparable<T>> implements Comparator<T>
{
    @Override
    public int compare(T a, T b)
    {
        return a.compareTo(b);
    }
}
