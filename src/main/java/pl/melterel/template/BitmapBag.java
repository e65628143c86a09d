package pl.melterel.template;

import android.graphics.Bitmap;
import android.util.Log;

import java.util.ArrayList;

/**
 * Process-wide pool of bitmaps, bounded by maxSize bytes of pixels. maxSize starts at 0, so
 * nothing is kept until setMaxSize is called.
 */
class BitmapBag {
    private final static String TAG = "BitmapBag";

    private static BitmapBag bag = null;

    private ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();
    private String name;
    private long maxSize;
    private int size;

    private BitmapBag(String name) {
        this.name = name;
    }

    /**
     * A pooled bitmap of exactly this size, else a new ARGB_8888 one, four bytes per pixel.
     */
    public synchronized Bitmap getBitmap(int width, int height) {
        Log.d(TAG, String.format("getBitmap(%d, %d) /name: %s", width, height, name));
        for (int i = 0; i < bitmaps.size(); i++) {
            Bitmap bitmap = bitmaps.get(i);
            if (bitmap.getWidth() == width && bitmap.getHeight() == height) {
                bitmaps.remove(i);
                size -= bitmap.getByteCount();
                return bitmap;
            }
        }
        return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    }

    public synchronized void putBitmap(Bitmap bitmap) {
        Log.d(TAG, String.format("putBitmap() /name: %s", name));
        // Evict oldest first until the new bitmap fits. If it alone exceeds maxSize, it is
        // dropped.
        while (bitmaps.size() > 0 && (size + bitmap.getByteCount()) > maxSize) {
            Bitmap _bitmap = bitmaps.remove(0);
            size -= _bitmap.getByteCount();
            Log.d(TAG, String.format("putBitmap() /removed: %d /name: %s", _bitmap.getByteCount(), name));
        }
        if (size + bitmap.getByteCount() <= maxSize) {
            bitmaps.add(bitmap);
            size += bitmap.getByteCount();
            Log.d(TAG, String.format("putBitmap() /size: %d /name: %s", size, name));
        } else
            Log.d(TAG, "putBitmap() /full");
    }

    private synchronized void clearBag() {
        Log.d(TAG, "clear()");
        bitmaps.clear();
        size = 0;
    }

    /**
     * Discards the singleton. The next getInstance starts over with maxSize 0.
     */
    public static synchronized void clear() {
        if (bag != null) {
            bag.clearBag();
            bag = null;
        }
    }

    public synchronized void setMaxSize(long value) {
        maxSize = value;
    }

    public static synchronized BitmapBag getInstance() {
        if (bag == null)
            bag = new BitmapBag("bitmaps");
        return bag;
    }
}
