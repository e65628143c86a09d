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
    private boolean first;

    private final Executor executor = new Executor() {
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
            // Called from addTask, which holds the lock. A cancelled task's work returns at once.
            if (first)
                waiting.addFirst(step);
            else
                waiting.addLast(step);
            if (!running)
                runNext();
        }
    };

    /**
     * With first the task goes ahead of those still waiting, not of the one running.
     */
    public synchronized void addTask(QueueAsyncTask task, boolean first) {
        this.first = first;
        task.executeOnExecutor(executor);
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
