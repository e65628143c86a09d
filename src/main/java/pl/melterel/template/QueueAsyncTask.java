package pl.melterel.template;

import android.os.AsyncTask;

/**
 * A task for AsyncTaskQueue, which runs its background work in turn with the queue's other tasks.
 */
public abstract class QueueAsyncTask extends AsyncTask<Void, Void, Void> {
}
