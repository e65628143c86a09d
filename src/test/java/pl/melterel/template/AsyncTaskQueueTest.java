/*
 * Checks AsyncTaskQueue's order using tasks that add their names to ran when their background work
 * ends. A latch holds the first task so that the later ones pile up waiting. drain, which other
 * tests also use, waits for the queue to reach a marker task and then runs what was posted to the
 * main looper.
 */
package pl.melterel.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AsyncTaskQueueTest {
    private final List<String> ran = Collections.synchronizedList(new ArrayList<String>());

    /**
     * Waits until the queue has run the work added before, then runs what it posted to the main thread.
     */
    static void drain(AsyncTaskQueue queue) throws InterruptedException {
        final CountDownLatch done = new CountDownLatch(1);
        queue.addTask(new QueueAsyncTask() {
            @Override
            protected Void doInBackground(Void... params) {
                done.countDown();
                return null;
            }
        }, false);
        // The queue runs tasks one at a time, so the marker's countDown means every task added
        // before it without first has ended; the timeout keeps a stuck queue from hanging the run.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        // Runs the queued onPostExecute callbacks, which Robolectric holds on the main looper
        // until it is idled.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private QueueAsyncTask task(final String name, final CountDownLatch gate) {
        return new QueueAsyncTask() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    // The timeout stops a gate that never opens from blocking forever; an
                    // interrupt is ignored, and the name is still recorded.
                    gate.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                }
                ran.add(name);
                return null;
            }
        };
    }

    @Test
    public void runsOneAtATimeInOrderFirstAheadCancelledNever() throws Exception {
        AsyncTaskQueue queue = new AsyncTaskQueue();
        CountDownLatch gate = new CountDownLatch(1);
        // A latch with count 0 lets await return at once, so these tasks never wait.
        CountDownLatch open = new CountDownLatch(0);
        queue.addTask(task("a", gate), false);
        queue.addTask(task("b", open), false);
        queue.addTask(task("c", open), false);
        // d is added with first while a is still held, so it goes in front of b and c.
        queue.addTask(task("d", open), true);
        QueueAsyncTask cancelled = task("e", open);
        queue.addTask(cancelled, false);
        // e is cancelled while still waiting, so its turn passes without doInBackground and its
        // name never reaches ran.
        cancelled.cancel(false);
        gate.countDown();
        drain(queue);
        // a ran first because it was already running, then d from the front, then b and c; e is
        // absent.
        assertEquals(Arrays.asList("a", "d", "b", "c"), ran);
    }
}
