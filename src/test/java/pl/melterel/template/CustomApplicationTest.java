/*
 * Checks CustomApplication as Robolectric starts it. It covers the context it hands out, the pool
 * sizes set at start, that the launcher intent builds MainActivity, restart with and without a
 * notification, and onTerminate's queued cleanup. Pools, flags and the helper queue are static, so
 * the terminate check sets its flags first.
 */
package pl.melterel.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.ByteBuffer;

@RunWith(RobolectricTestRunner.class)
public class CustomApplicationTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void start() throws Exception {
        assertTrue(app instanceof CustomApplication);
        assertSame(app, CustomApplication.getContext());
        // Utils gave each pool an eighth of the memory class.
        int memoryClass = ((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
        // A buffer of exactly the limit is kept and comes back for a 1-byte request; for example,
        // a memory class of 128 gives 128 x 1024 x 1024 / 8 = 16777216 bytes.
        ByteBuffer buffer = ByteBuffer.allocate(memoryClass * 1024 * 1024 / 8);
        ByteBufferBag.getInstance().putBuffer(buffer);
        assertSame(buffer, ByteBufferBag.getInstance().getBuffer(1));
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        BitmapBag.getInstance().putBitmap(bitmap);
        // The bitmap pool keeps a 4 x 4 bitmap (64 bytes), which a limit of 0 would drop.
        assertSame(bitmap, BitmapBag.getInstance().getBitmap(4, 4));

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The class named by the launcher intent's component is built with that intent and must
        // turn out to be a MainActivity.
        Class<? extends Activity> main = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        assertTrue(Robolectric.buildActivity(main, launch).setup().get() instanceof MainActivity);
        // A launch without notification_text shows no alert.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void restartShowsAndCancelsTheNotification() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posts notification 7 so that the launch from restart can be seen cancelling it.
        manager.notify(7, new Notification.Builder(app, "channel").setSmallIcon(android.R.drawable.ic_dialog_info).build());
        CustomApplication.restart("text", 7);
        Intent started = shadowOf(app).getNextStartedActivity();
        // restart starts MainActivity in a new task that replaces the old one.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, started.getFlags());
        Robolectric.buildActivity(MainActivity.class, started).setup();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // "text" is shown as "text.", with an OK button.
        assertEquals("text.", shadowOf(dialog).getMessage());
        assertEquals("OK", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
        assertNull(shadowOf(manager).getNotification(7));

        CustomApplication.restart();
        Robolectric.buildActivity(MainActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        // Without arguments, restart passes no text, so no new dialog appears and the latest is
        // still the first one.
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void terminateClearsThePoolsAndFlags() throws Exception {
        // The flags are static and shared between tests, so they are set to known values first.
        CustomApplication.setTerminating(false);
        CustomApplication.setDataLoaded(true);
        ByteBufferBag buffers = ByteBufferBag.getInstance();
        BitmapBag bitmaps = BitmapBag.getInstance();
        app.onTerminate();
        // onTerminate sets terminating at once, before the queued cleanup has run.
        assertTrue(CustomApplication.isTerminating());
        // drain waits for the cleanup task and then runs its main-thread callback, which resets
        // terminating.
        AsyncTaskQueueTest.drain(AsyncTaskQueue.getHelperInstance());
        assertFalse(CustomApplication.isDataLoaded());
        assertFalse(CustomApplication.isTerminating());
        // clear discarded the pool singletons, so getInstance makes new ones.
        assertNotSame(buffers, ByteBufferBag.getInstance());
        assertNotSame(bitmaps, BitmapBag.getInstance());
    }
}
