/*
 * Wraps another InputStream so that read and skip never throw IOException. The exception is stored
 * in b, and the call returns -1 for read or 0 for skip, so a caller checks c() afterwards to tell
 * a failure from a real end of stream. available, close, mark and reset still let exceptions
 * through. Instances are recycled: b(stream) takes one from the shared queue c or makes a new one,
 * and d() empties it and puts it back, so c() has to be read before d().
 */
package com.bumptech.glide.pool;

import java.io.IOException;
import java.io.InputStream;
import java.util.Queue;

public class ExceptionCatchingInputStream extends InputStream {
    /**
     * Pool shared by all threads; every poll and offer below holds this queue's lock.
     */
    private static final Queue<ExceptionCatchingInputStream> c;
    private IOException b;
    private InputStream a;

    static {
        c = h.a(0);
    }

    ExceptionCatchingInputStream() {
        super();
    }

    @Override
    public int available() throws IOException {
        return this.a.available();
    }

    @Override
    public void close() throws IOException {
        this.a.close();
    }

    public static ExceptionCatchingInputStream b(InputStream stream) {
        ExceptionCatchingInputStream pooled;
        synchronized(c) {
            pooled = c.poll();
        }

        if(pooled == null) {
            pooled = new ExceptionCatchingInputStream();
        }

        // Binding happens outside the lock; by now the instance has left the queue, so no other
        // thread can get it.
        pooled.a(stream);
        return pooled;
    }

    public IOException c() {
        return this.b;
    }

    @Override
    public void mark(int readLimit) {
        this.a.mark(readLimit);
    }

    @Override
    public boolean markSupported() {
        return this.a.markSupported();
    }

    @Override
    public int read() {
        int result;
        try {
            result = this.a.read();
        }
        catch(IOException e) {
            this.b = e;
            result = -1;
        }

        return result;
    }

    @Override
    public int read(byte[] buffer) {
        int result;
        try {
            result = this.a.read(buffer);
        }
        catch(IOException e) {
            this.b = e;
            result = -1;
        }

        return result;
    }

    @Override
    public int read(byte[] buffer, int offset, int length) {
        int result;
        try {
            result = this.a.read(buffer, offset, length);
        }
        catch(IOException e) {
            this.b = e;
            result = -1;
        }

        return result;
    }

    /**
     * Clearing a and b first means a reused wrapper starts with no stale exception. Any call on
     * this instance after this, before b(stream) hands it out again, reaches a null stream.
     */
    public void d() {
        this.b = null;
        this.a = null;
        synchronized(c) {
            c.offer(this);
        }
    }

    @Override
    public synchronized void reset() throws IOException {
        this.a.reset();
    }

    @Override
    public long skip(long byteCount) {
        try {
            byteCount = this.a.skip(byteCount);
        }
        catch(IOException e) {
            this.b = e;
            byteCount = 0;
        }

        return byteCount;
    }

    void a(InputStream stream) {
        this.a = stream;
    }
}
