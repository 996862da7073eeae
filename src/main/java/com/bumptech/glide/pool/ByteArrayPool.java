/*
 * Keeps one shared, bounded pool of 65536-byte buffers so callers can reuse scratch arrays instead
 * of allocating new ones. Callers take a buffer with a() and return it with a(byte[]). Both paths
 * lock on the queue itself, so several threads can share the pool.
 */
package com.bumptech.glide.pool;

import android.util.Log;

import java.util.Queue;

public final class ByteArrayPool {
    /**
     * The single instance that b() hands out. The private constructor keeps other code from making
     * a second pool.
     */
    private static final ByteArrayPool b = new ByteArrayPool();
    private final Queue<byte[]> a;

    private ByteArrayPool() {
        this.a = h.a(0);
    }

    public static ByteArrayPool b() {
        return b;
    }

    /**
     * Returns true only when the buffer was queued. An array of any length other than 65536 is
     * rejected, and so is any buffer once 32 are already pooled; the caller keeps that array.
     */
    public boolean a(byte[] bytes) {
        boolean released = true;
        if(bytes.length != 65536) {
            released = false;
        }
        else {
            synchronized(this.a) {
                if(this.a.size() >= 32) {
                    return false;
                }

                this.a.offer(bytes);
            }

            return released;
        }
        return released;
    }

    /**
     * Only the poll runs under the lock. When the pool is empty, a fresh 65536-byte array is
     * allocated, and a debug log records it if debug logging is enabled for the tag.
     */
    public byte[] a() {
        byte[] bytes;
        synchronized(this.a) {
            bytes = this.a.poll();
        }

        if(bytes == null) {
            bytes = new byte[65536];
            if(Log.isLoggable("ByteArrayPool", 3)) {
                Log.d("ByteArrayPool", "Created temp bytes");
            }
        }

        return bytes;
    }
}
