/*
 * A size-bounded cache over a LinkedHashMap in access order, so each get or put moves a key to the
 * tail and eviction takes entries from the head, the least recently used. c holds the summed size
 * from b(item), which is 1 per item unless overridden, and b holds the limit. After each put,
 * b(int) evicts entries and calls a(key, item) for each one until c is at most the limit. Example:
 * limit 2, put x, put y, get x, then put z evicts y.
 */
package com.bumptech.glide.pool;

import java.util.LinkedHashMap;
import java.util.Map;

public class LruCache<T, Y> {
    private final LinkedHashMap<T, Y> a;
    private int c;
    private int b;

    public LruCache(int size) {
        super();
        this.c = 0;
        this.a = new LinkedHashMap<>(100, 0.75f, true);
        this.b = size;
    }

    private void c() {
        this.b(this.b);
    }

    public Y a(T key) {
        return this.a.get(key);
    }

    public void a() {
        this.b(0);
    }

    public int b() {
        return this.c;
    }

    protected int b(Y item) {
        return 1;
    }

    protected void a(T key, Y item) {
    }

    public Y b_5(T key, Y item) {
        Y previous;
        // An item at least as large as the whole limit is never stored; it goes straight to the
        // eviction callback.
        if(this.b(item) >= this.b) {
            this.a(key, item);
            previous = null;
        }
        else {
            previous = this.a.put(key, item);
            if(item != null) {
                this.c += this.b(item);
            }

            if(previous != null) {
                this.c -= this.b(previous);
            }

            this.c();
        }

        return previous;
    }

    public Y c_4(T key) {
        Y removed = this.a.remove(key);
        if(removed != null) {
            this.c -= this.b(removed);
        }

        return removed;
    }

    protected void b(int size) {
        Y value;
        while(this.c > size) {
            Map.Entry<T, Y> entry = this.a.entrySet().iterator().next();
            value = entry.getValue();
            this.c -= this.b(value);
            T key = entry.getKey();
            this.a.remove(key);
            this.a(key, value);
        }
    }
}
