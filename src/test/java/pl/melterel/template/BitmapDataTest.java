/*
 * Exercises BitmapData's raw pixel files and the two pools against Robolectric's native graphics.
 * A save writes a file named after the given path plus _WIDTHxHEIGHT.pixel, holding four bytes per
 * pixel. A load reads the file back into a bitmap, and the background loader decodes an image,
 * scales it and caches the result under that name. Files go in a TemporaryFolder that is new for
 * each test.
 */
package pl.melterel.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BitmapDataTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Colour varies with position, red by column and green by row in steps of 20, so that in small
     * bitmaps a wrong size or pixel order makes sameAs fail.
     */
    private static Bitmap bitmap(int width, int height, int blue) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < height; y++)
            for (int x = 0; x < width; x++)
                bitmap.setPixel(x, y, Color.argb(255, x * 20, y * 20, blue));
        return bitmap;
    }

    private String path(String name) {
        return new File(folder.getRoot(), name).getPath();
    }

    /**
     * Writes a real PNG for the background loader to decode and returns its path.
     */
    private String image(String name, int width, int height) throws Exception {
        try (FileOutputStream os = new FileOutputStream(path(name))) {
            bitmap(width, height, 0).compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        return path(name);
    }

    @Test
    public void saveWritesFourBytesAPixel() throws Exception {
        BitmapData.saveToFile(bitmap(5, 4, 0), path("b"));
        // 5 x 4 pixels at four bytes each gives 80 bytes, in a file whose name carries the size.
        assertEquals(80, new File(path("b_5x4.pixel")).length());
        final boolean[] finished = {false};
        // The async save goes on the shared helper queue; drain lets it end and then runs its
        // main-thread callback, which sets finished.
        BitmapData.saveToFileAsync(bitmap(3, 2, 0), path("b"), () -> finished[0] = true);
        AsyncTaskQueueTest.drain(AsyncTaskQueue.getHelperInstance());
        assertTrue(finished[0]);
        assertEquals(24, new File(path("b_3x2.pixel")).length());
    }

    @Test
    public void loadFillsTheBitmapOrOneOfTheStoredSize() throws Exception {
        Bitmap stored = bitmap(5, 4, 50);
        BitmapData.saveToFile(stored, path("b"));
        Bitmap given = Bitmap.createBitmap(5, 4, Bitmap.Config.ARGB_8888);
        // A bitmap of the stored size is filled in place, and that same object is returned.
        assertSame(given, BitmapData.loadFromFile(given, path("b")));
        assertTrue(stored.sameAs(given));
        // A 10 x 10 bitmap doesn't match the stored 5 x 4, yet the result still equals stored, so
        // a bitmap of the stored size comes back instead.
        assertTrue(stored.sameAs(BitmapData.loadFromFile(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888), path("b"))));
        // With no file under the path, the result is null.
        assertNull(BitmapData.loadFromFile(given, path("none")));

        final Bitmap[] loaded = {null};
        // The async load runs on a queue of its own, and drain then waits on that queue.
        AsyncTaskQueue queue = new AsyncTaskQueue();
        QueueAsyncTask task = BitmapData.loadFromFileAsync(Bitmap.createBitmap(5, 4, Bitmap.Config.ARGB_8888), path("b"), queue,
                result -> loaded[0] = result);
        AsyncTaskQueueTest.drain(queue);
        assertTrue(task.getStatus() == QueueAsyncTask.Status.FINISHED && stored.sameAs(loaded[0]));

        // A short file, e.g. left by a failed save, leaves the bitmap cleared.
        try (FileOutputStream os = new FileOutputStream(path("b_5x4.pixel"))) {
            os.write(new byte[10]);
        }
        // 10 bytes can't fill 5 x 4 x 4 = 80, and the coloured bitmap comes back equal to a new,
        // all-zero one.
        assertTrue(BitmapData.loadFromFile(bitmap(5, 4, 0), path("b")).sameAs(Bitmap.createBitmap(5, 4, Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void backgroundIsScaledToItsAspectAndCached() throws Exception {
        // A 200 x 100 image in a 50 x 50 box keeps its 2:1 shape: width 50, height 50 x 100 / 200
        // = 25; the result is saved as bg_50x25.pixel, 5000 bytes.
        Bitmap landscape = BitmapData.loadFromFile(50, 50, path("bg"), image("land.png", 200, 100));
        assertEquals(50, landscape.getWidth());
        assertEquals(25, landscape.getHeight());
        assertEquals(50 * 25 * 4, new File(path("bg_50x25.pixel")).length());
        Bitmap cached = bitmap(50, 25, 200);
        // The cache is overwritten with other pixels (blue 200), and those pixels come back, so
        // the second call reads the cache rather than decoding the PNG again.
        BitmapData.saveToFile(cached, path("bg"));
        assertTrue(cached.sameAs(BitmapData.loadFromFile(50, 50, path("bg"), path("land.png"))));

        // A 100 x 200 image gives 25 x 50, so its cache name differs from the landscape one under
        // the same bg path.
        Bitmap portrait = BitmapData.loadFromFile(50, 50, path("bg"), image("port.png", 100, 200));
        assertEquals(25, portrait.getWidth());
        assertEquals(50, portrait.getHeight());
    }

    @Test
    public void backgroundGivesNullForNoImageShortFileOrNoSize() throws Exception {
        // An empty file can't be decoded as an image, so the loader returns null.
        assertTrue(new File(path("text.png")).createNewFile());
        assertNull(BitmapData.loadFromFile(50, 50, path("bg"), path("text.png")));
        String land = image("land.png", 200, 100);
        try (FileOutputStream os = new FileOutputStream(path("bg_50x25.pixel"))) {
            os.write(new byte[10]);
        }
        // A 10-byte cache file at the 50 x 25 size that the landscape image maps to also gives
        // null.
        assertNull(BitmapData.loadFromFile(50, 50, path("bg"), land));
        // A zero width gives null.
        assertNull(BitmapData.loadFromFile(0, 50, path("bg"), land));
    }

    @Test
    public void poolsHandOutBestFitAndEvictOldestFirst() throws Exception {
        // The cleanup that the last test's end queued must not clear the pools under this one.
        AsyncTaskQueueTest.drain(AsyncTaskQueue.getHelperInstance());
        ByteBufferBag buffers = ByteBufferBag.getInstance();
        // A limit of 14000 fits big (10000) and small (4000) exactly.
        buffers.setMaxSize(14000);
        ByteBuffer big = ByteBuffer.allocate(10000);
        ByteBuffer small = ByteBuffer.allocate(4000);
        buffers.putBuffer(big);
        buffers.putBuffer(small);
        // A request for 3000 gets small, the smallest buffer that holds it, not big.
        assertSame(small, buffers.getBuffer(3000));
        buffers.putBuffer(small);
        buffers.putBuffer(ByteBuffer.allocate(5000));
        // Putting back small and adding 5000 makes 19000, so the oldest, big, is evicted, leaving
        // 4000 and 5000; neither holds 6000, so a new buffer of exactly 6000 is returned.
        assertEquals(6000, buffers.getBuffer(6000).capacity());
        buffers.putBuffer(ByteBuffer.allocate(20000));
        // 20000 alone is over the 14000 limit, and the 15000 request gets a new buffer of exactly
        // that size rather than it.
        assertEquals(15000, buffers.getBuffer(15000).capacity());

        BitmapBag bitmaps = BitmapBag.getInstance();
        // 1000 bytes holds the 5 x 4 bitmap's 80 bytes.
        bitmaps.setMaxSize(1000);
        Bitmap pooled = Bitmap.createBitmap(5, 4, Bitmap.Config.ARGB_8888);
        bitmaps.putBitmap(pooled);
        assertSame(pooled, bitmaps.getBitmap(5, 4));
        // The previous call took the only pooled bitmap out, so a new ARGB_8888 one is made.
        Bitmap made = bitmaps.getBitmap(5, 4);
        assertNotSame(pooled, made);
        assertEquals(Bitmap.Config.ARGB_8888, made.getConfig());
    }
}
