package pl.melterel.template;

import android.os.AsyncTask;

import java.util.LinkedList;
import java.util.concurrent.Executor;

/**
 * Runs the background work of its tasks one at a time, in the order added. The next task starts
 * as soon as the one before it has ended, without waiting for the main thread.
 */
public class AsyncTaskQueue {
    private static AsyncTaskQueue helperInstance = null;

    private final LinkedList<Runnable> waiting = new LinkedList<Runnable>();
    private boolean running;

    /**
     * With first the task goes ahead of those still waiting, not of the one running.
     */
    public synchronized void addTask(QueueAsyncTask task, final boolean first) {
        task.executeOnExecutor(new Executor() {
            @Override
            public void execute(final Runnable work) {
                Runnable step = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            work.run();
                        } finally {
                            runNext();
                        }
                    }
                };
                // Called here, under the lock. A cancelled task's work returns at once.
                if (first)
                    waiting.addFirst(step);
                else
                    waiting.addLast(step);
                if (!running)
                    runNext();
            }
        });
    }

    private synchronized void runNext() {
        Runnable step = waiting.poll();
        running = step != null;
        if (running)
            AsyncTask.THREAD_POOL_EXECUTOR.execute(step);
    }

    /**
     * One shared queue for helper work such as saves and the application's cleanup.
     */
    public static synchronized AsyncTaskQueue getHelperInstance() {
        if (helperInstance == null)
            helperInstance = new AsyncTaskQueue();
        return helperInstance;
    }
}
