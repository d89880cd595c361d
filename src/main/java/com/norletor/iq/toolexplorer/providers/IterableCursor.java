/*
 * Wraps an Android Cursor so it can be used in a for-each loop. iterator() rewinds the cursor and
 * reloads the count, hasNext counts down the remaining rows, and next steps one row and maps it.
 * The object is its own iterator, so nested loops share one position.
 */
package com.norletor.iq.toolexplorer.providers;

import android.database.Cursor;

import java.util.Iterator;
import java.util.function.Function;

public class IterableCursor<E> implements Iterable<E>, Iterator<E> {
    Cursor _cursor;
    Function<Cursor,E> _elementMaker;
    int _count;

    /**
     * A null cursor gives an empty iteration, since the count stays zero.
     */
    public IterableCursor(Cursor cursor, Function<Cursor,E> elementMaker) {
        _cursor = cursor;
        if (_cursor != null) {
            _count = _cursor.getCount();
            _elementMaker = elementMaker;
        }
        else {
            _count = 0;
        }
    }

    @Override
    public Iterator<E> iterator() {
        if (_cursor == null) {
            return this;
        }
        _cursor.moveToPosition(-1);
        _count = _cursor.getCount();
        return this;
    }

    @Override
    public boolean hasNext() {
        return _count > 0;
    }

    @Override
    public E next() {
        if (_cursor == null) {
            return null;
        }
        _cursor.moveToNext();
        _count--;
        return _elementMaker.apply(_cursor);
    }
}
