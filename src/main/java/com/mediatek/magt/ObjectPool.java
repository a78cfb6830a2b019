/*
 * Keeps reusable element arrays, one per length from 0 to capacity, and uses the ArrayList itself
 * as a free list of spare element objects. reserve(size) clamps size to capacity and fetches or
 * creates the array of that length. It returns the objects of the previously active array to the
 * free list, then fills empty entries from the free list or with new instances. Finally it makes
 * that array the active cache. getCached reads entries from the active array.
 */
package com.mediatek.magt;

import java.lang.reflect.Array;
import java.util.ArrayList;

public final class ObjectPool extends ArrayList
{
    public final int capacity;

    public final Class elementType;

    public final Object[][] slots;

    public Object[] cache;

    public ObjectPool(int n, Class elementType, Class arrayType)
    {
        // The free list's initial capacity is twice the requested count.
        super(2 * n);

        // A count of zero or below is treated as 1.
        capacity = n > 0 ? n : 1;
        // Length capacity + 1 makes index capacity valid. arrayType must be a reference array
        // class, because the result is cast to Object[][].
        slots = (Object[][]) Array.newInstance(arrayType, capacity + 1);
        this.elementType = elementType;
    }

    public final Object getCached(int index)
    {
        // Returns null when no array is active or the index is past its end.
        return cache != null && index < cache.length ? cache[index] : null;
    }

    public final int reserve(int size)
    {
        // Example: with capacity 8, a size of 20 uses the 8-length array. A negative size fails
        // inside the try and returns 0.
        int pow2 = size < capacity ? size : capacity;
        Object[] b = null;

        try
        {
            b = slots[pow2];

            if (b == null)
            {
                b = (Object[]) Array.newInstance(elementType, pow2);
                slots[pow2] = b;
            }

            // Return the objects of the previously used slot array to the pool.
            if (cache != null && cache != b)
            {
                Object[] previous = cache;
                cache = null;
                for (int i = 0; i < previous.length; ++i)
                {
                    if (previous[i] != null)
                    {
                        add(previous[i]);
                        int index = size() - 1;
                        previous[i] = null;
                    }
                }
            }

            // Fill empty slots from the pool, or with new instances.
            for (int i = 0; i < pow2; ++i)
            {
                if (b[i] == null)
                {
                    Object cache = null;

                    final int index = size() - 1;

                    // Takes an object from the end of the free list only when it holds more than
                    // one object.
                    if (index > 0)
                    {
                        cache = get(index);
                        remove(index);
                    }

                    if (cache == null)
                        cache = elementType.newInstance();

                    b[i] = cache;
                }
            }

            cache = b;

        }
        catch (Exception e)
        {
            e.printStackTrace();
            // On any failure, 0 is reported and cache may still point to the previous array.
            pow2 = 0;
        }

        return pow2;
    }
}
