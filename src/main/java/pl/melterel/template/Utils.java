package pl.melterel.template;

import android.app.ActivityManager;
import android.content.Context;

class Utils {
    /**
     * Sizes both pools, an eighth each of the memory class, read through the application context.
     */
    static void initApplication() {
        ActivityManager manager = (ActivityManager) CustomApplication.getContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        long maxSize = manager.getMemoryClass() * 1024L * 1024L / 8;
        ByteBufferBag.getInstance().setMaxSize(maxSize);
        BitmapBag.getInstance().setMaxSize(maxSize);
    }

    /**
     * Clears the pools and the data-loaded flag on the helper queue, then calls the listener on
     * the main thread. The terminating flag is set until the listener resets it.
     */
    static void clearApplicationAsync(final TaskListener listener) {
        CustomApplication.setTerminating(true);
        QueueAsyncTask task = new QueueAsyncTask() {
            @Override
            protected Void doInBackground(Void... params) {
                ByteBufferBag.clear();
                BitmapBag.clear();
                CustomApplication.setDataLoaded(false);
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                if (listener != null)
                    listener.onFinished();
                super.onPostExecute(result);
            }
        };

        AsyncTaskQueue.getHelperInstance().addTask(task, false);
    }
}
