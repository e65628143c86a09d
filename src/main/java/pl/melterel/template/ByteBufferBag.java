/*
 * Keeps one process-wide pool of ByteBuffers capped by their total capacity in bytes. getBuffer
 * removes and clears the smallest pooled buffer that is large enough, or allocates one of exactly
 * the requested size; putBuffer takes a buffer back, evicting the oldest entries to stay under
 * maxSize. maxSize starts at 0, so until setMaxSize is called, every returned buffer is dropped.
 * clear() empties the pool and discards the singleton, so the next getInstance starts over with
 * maxSize 0.
 */
package pl.melterel.template;

import android.util.Log;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;

class ByteBufferBag {
    private final static String TAG = "ByteBufferBag";

    private static ByteBufferBag bag = null;

    private ArrayList<ByteBuffer> buffers = new ArrayList<ByteBuffer>();
    private String name;
    private long maxSize;
    /**
     * Sum of the capacities of the pooled buffers, kept against maxSize.
     */
    private int size;

    private ByteBufferBag(String name) {
        this.name = name;
    }

    public synchronized ByteBuffer getBuffer(int size) {
        Log.d(TAG, String.format("getBuffer(%d) /name: %s", size, name));
        int pos = findBufferIndex(size);
        if (pos >= 0) {
            ByteBuffer buffer = buffers.remove(pos);
            ((Buffer) buffer).clear();
            this.size -= buffer.capacity();
            return buffer;
        } else {
            return ByteBuffer.allocate(size);
        }
    }

    private synchronized int findBufferIndex(int size) {
        int index = -1;
        // Best fit: with capacities 100, 300 and 200 and a request of 150, index 2 is chosen, and
        // on ties the earlier buffer wins.
        for (int i = 0; i < buffers.size(); i++)
            if (buffers.get(i).capacity() >= size)
                if (index == -1 || buffers.get(i).capacity() < buffers.get(index).capacity())
                    index = i;
        return index;
    }

    public synchronized void putBuffer(ByteBuffer buffer) {
        Log.d(TAG, String.format("putBuffer() /name: %s", name));
        // With maxSize 1000, pooled 400 and 500, and 300 coming back, the 400 is evicted and 800
        // fits; a buffer larger than maxSize empties the whole pool and is still dropped.
        while (buffers.size() > 0 && (size + buffer.capacity()) > maxSize) {
            ByteBuffer _buffer = buffers.remove(0);
            size-= _buffer.capacity();
            Log.d(TAG, String.format("putBuffer() /removed: %d /name: %s", _buffer.capacity(), name));
        }
        if (size + buffer.capacity() <= maxSize) {
            buffers.add(buffer);
            size += buffer.capacity();
            Log.d(TAG, String.format("putBuffer() /size: %d /name: %s", size, name));
        } else
            Log.d(TAG, "putBuffer() /full");
    }

    private synchronized void clearBag() {
        Log.d(TAG, "clear()");
        buffers.clear();
        size = 0;
    }

    public static synchronized void clear() {
        if (bag != null) {
            bag.clearBag();
            bag = null;
        }
    }

    public synchronized void setMaxSize(long value) {
        maxSize = value;
    }

    public static synchronized ByteBufferBag getInstance() {
        if (bag == null)
            bag = new ByteBufferBag("byteBuffers");
        return bag;
    }
}
