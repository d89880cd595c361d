package com.fendevio.core;

/**
 * A pair of values; second may be replaced.
 */
public class Tuple<A, B>
{
    public final A first;
    public B second;

    public Tuple(A first, B second)
    {
        this.first = first;
        this.second = second;
    }
}
