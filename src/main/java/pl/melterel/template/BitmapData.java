/*
 * Caches the raw pixels of bitmaps in files named after a base path plus a "_WxH.pixel" suffix, so
 * the size can be read back from the name. Saving copies pixels into a pooled buffer from
 * ByteBufferBag and writes it through a file channel. Loading reads a file back into a bitmap;
 * when no file matches the bitmap's size, the bitmap goes back to BitmapBag and a bag bitmap sized
 * from another matching file is used instead. A second loader scales a background image to fit a
 * box, keeping its aspect ratio, and caches the scaled pixels in the same format. The async
 * variants wrap these calls in QueueAsyncTask and call a listener when done.
 */
package pl.melterel.template;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.regex.Pattern;

class BitmapData {
    private final static String TAG = "BitmapData";

    private static String getEffectivePath(int width, int height, String path) {
        // For path "/a/b" and a 320x240 bitmap this gives "/a/b_320x240.pixel".
        return String.format("%s_%dx%d.pixel", path, width, height);
    }

    private static String getEffectivePath(Bitmap bitmap, String path) {
        return getEffectivePath(bitmap.getWidth(), bitmap.getHeight(), path);
    }

    private static int getWidth(String path) {
        // Takes the digits between the last '_' and the last 'x' before the final '.', so
        // "/a/b_320x240.pixel" gives 320; it returns 0 if a separator is missing, and
        // Integer.valueOf throws NumberFormatException on non-digits.
        int sep = path.lastIndexOf('_');
        int e = path.lastIndexOf('x', path.lastIndexOf('.'));
        if (sep >=0 && e >= 0)
            return Integer.valueOf(path.substring(sep + 1, e));
        else
            return 0;
    }

    private static int getHeight(String path) {
        int e = path.lastIndexOf('.');
        // Takes the digits between that 'x' and the final '.', so "/a/b_320x240.pixel" gives 240;
        // with no '.', both searches yield -1 and the result is 0.
        int s = path.lastIndexOf('x', e);
        if (s >=0 && e >= 0)
            return Integer.valueOf(path.substring(s + 1, e));
        else
            return 0;
    }

    private static Bitmap getBitmap(Bitmap bitmap, String path) {
        // If a file exists for the bitmap's own size, the bitmap is returned unchanged; otherwise
        // the caller's bitmap is given up and the result is null or a different bag bitmap.
        String effectivePath = getEffectivePath(bitmap, path);
        File file = new File(effectivePath);
        if (!file.exists()) {
            BitmapBag.getInstance().putBitmap(bitmap);
            bitmap = null;
            // The files beside path named e.g. "b_320x240.pixel" for path "/a/b".
            final String name = Pattern.quote(new File(path).getName()) + "_\\d+x\\d+\\.pixel";
            // getAbsoluteFile gives a relative path a parent directory; listFiles returns null for
            // an unreadable directory, which the next check handles.
            final File[] files = file.getAbsoluteFile().getParentFile().listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String fileName) {
                    return fileName.matches(name);
                }
            });
            if (files != null && files.length > 0) {
                // Only the first match is used, and listFiles gives no ordering, so with several
                // sizes cached any one of them may be picked.
                String p = files[0].getPath();
                int w = getWidth(p);
                int h = getHeight(p);
                // A name that parses to 0 yields no bitmap, and the method returns null.
                if (w > 0 && h > 0)
                    bitmap = BitmapBag.getInstance().getBitmap(w, h);
            }
        }
        return bitmap;
    }

    public static void saveToFile(Bitmap bitmap, String path) {
        Log.d(TAG, String.format("saveToFile(%s)", path));
        String effectivePath = getEffectivePath(bitmap, path);
        Log.d(TAG, String.format("saveToFile() /effectivePath: %s", effectivePath));
        // The pool may hand back a buffer larger than requested; after the pixel copy, flip limits
        // it to the bytes just written, so no spare capacity reaches the file.
        ByteBuffer buffer = ByteBufferBag.getInstance().getBuffer(bitmap.getWidth() * bitmap.getHeight() * 4);
        bitmap.copyPixelsToBuffer(buffer);
        FileOutputStream os = null;
        try {
            os = new FileOutputStream(effectivePath);
            ((Buffer) buffer).flip();
            os.getChannel().write(buffer);
        } catch (IOException e) {
            Log.d(TAG, String.format("saveToFile() /exception: %s", e.getMessage()));
        } finally {
            // The buffer returns to the pool whether or not the write succeeded.
            ByteBufferBag.getInstance().putBuffer(buffer);
            if (os != null)
                try {
                    os.close();
                } catch (IOException e) {
                    Log.d(TAG, String.format("saveToFile() /exception: %s", e.getMessage()));
                }
        }
    }

    public static void saveToFileAsync(final Bitmap bmp, final String path, final TaskListener listener) {
        Log.d(TAG, String.format("saveToFileAsync(%s)", path));
        QueueAsyncTask task = new QueueAsyncTask() {
            @Override
            protected Void doInBackground(Void... params) {
                saveToFile(bmp, path);
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // The listener also runs after a failed save, because saveToFile only logs its
                // errors.
                if (listener != null)
                    listener.onFinished();
                super.onPostExecute(result);
            }
        };

        AsyncTaskQueue.getHelperInstance().addTask(task, false);
    }

    /**
     * Always use the returned bitmap, which may differ from the argument or be null. A read
     * failure or a short cache file is swallowed and leaves the bitmap cleared.
     */
    public static Bitmap loadFromFile(Bitmap bitmap, String path) {
        Log.d(TAG, String.format("loadFromFile(%s)", path));
        Bitmap _bitmap = BitmapData.getBitmap(bitmap, path);
        if (_bitmap != null) {
            // Cleared before reading, so a failed or short read leaves a blank bitmap rather than
            // old pixels.
            _bitmap.eraseColor(Color.TRANSPARENT);
            String effectivePath = getEffectivePath(_bitmap, path);
            int size = _bitmap.getWidth() * _bitmap.getHeight() * 4;
            ByteBuffer buffer = ByteBufferBag.getInstance().getBuffer(size);
            FileInputStream is = null;
            try {
                is = new FileInputStream(effectivePath);
                // A single channel read is made; if it yields fewer than size bytes, the check
                // below skips the copy.
                is.getChannel().read(buffer);
                if (buffer.position() >= size) {
                    ((Buffer) buffer).flip();
                    _bitmap.copyPixelsFromBuffer(buffer);
                }
            } catch (IOException e) {
            } finally {
                ByteBufferBag.getInstance().putBuffer(buffer);
                if (is != null)
                    try {
                        is.close();
                    } catch (IOException e) {
                    }
            }
        }
        return _bitmap;
    }

    public static QueueAsyncTask loadFromFileAsync(final Bitmap bmp, final String path, AsyncTaskQueue queue,
                                    final TypedTaskListener<Bitmap> listener) {
        Log.d(TAG, String.format("loadFromFileAsync(%s)", path));
        QueueAsyncTask task = new QueueAsyncTask() {
            // Written by doInBackground and read in onPostExecute, so it is volatile to make the
            // value visible across those threads.
            private volatile Bitmap resultBmp;

            @Override
            protected Void doInBackground(Void... params) {
                resultBmp = loadFromFile(bmp, path);
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                if (listener != null)
                    listener.onFinished(resultBmp);
                super.onPostExecute(result);
            }
        };

        // Unlike saveToFileAsync, this uses the caller's queue and returns the task.
        queue.addTask(task, false);
        return task;
    }

    public static Bitmap loadFromFile(int width, int height, String path, String bkgPath) {
        Log.d(TAG, String.format("loadFromFile(%d, %s, %s)", height, path, bkgPath));
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // Decodes only the image bounds, so the size is known without allocating pixels.
        options.inJustDecodeBounds = true;
        Bitmap bitmap = null;
        BitmapFactory.decodeFile(bkgPath, options);
        // Fits the box by keeping one side and deriving the other: a 720x1280 box and a 1000x2000
        // image is portrait, so width = 1280 / 2000 * 1000 = 640, giving 640x1280.
        if (options.outWidth < options.outHeight)
            width = (int) ((float) height / options.outHeight * options.outWidth);
        else
            height = (int) ((float) width / options.outWidth * options.outHeight);
        if (width <= 0 || height <= 0)
            return bitmap;
        String effectivePath = getEffectivePath(width, height, path);
        int size = width * height * 4;
        FileInputStream is = null;
        FileOutputStream os = null;
        ByteBuffer buffer = ByteBufferBag.getInstance().getBuffer(size);
        try {
            if (new File(effectivePath).exists()) {
                Log.d(TAG, "loadFromFile() /exists");
                is = new FileInputStream(effectivePath);
                is.getChannel().read(buffer);
                // A short cache file leaves the method returning null.
                if (buffer.position() >= size) {
                    bitmap = BitmapBag.getInstance().getBitmap(width, height);
                    ((Buffer) buffer).flip();
                    bitmap.copyPixelsFromBuffer(buffer);
                }
            } else {
                Log.d(TAG, "loadFromFile() /gen");
                Bitmap bkg = BitmapFactory.decodeFile(bkgPath);
                if (bkg == null)
                    return bitmap;
                // On a cache miss the returned bitmap is this scaled one, not one from BitmapBag;
                // createScaledBitmap may return its input, hence the identity check before
                // recycling.
                bitmap = Bitmap.createScaledBitmap(bkg, width, height, true);
                if (bkg != bitmap)
                    bkg.recycle();
                bitmap.copyPixelsToBuffer(buffer);
                os = new FileOutputStream(effectivePath);
                ((Buffer) buffer).flip();
                // If the cache write fails, the scaled bitmap is still returned because the
                // IOException is swallowed.
                os.getChannel().write(buffer);
            }
        } catch (IOException e) {
        } catch (OutOfMemoryError e) {
            // OutOfMemoryError from decoding, scaling or allocation is logged instead of
            // propagated, and the method then returns whatever bitmap it already holds.
            Log.d(TAG, "loadFromFile() /Exception: " + e.getMessage());
        } finally {
            ByteBufferBag.getInstance().putBuffer(buffer);
            if (is != null)
                try {
                    is.close();
                } catch (IOException e) {
                    Log.d(TAG, "loadFromFile() /Exception: " + e.getMessage());
                }
            if (os != null)
                try {
                    os.close();
                } catch (IOException e) {
                    Log.d(TAG, "loadFromFile() /Exception: " + e.getMessage());
                }
        }
        return bitmap;
    }
}
