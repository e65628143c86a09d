/*
 * Callback for work with no result; clearApplicationAsync calls onFinished on the main thread.
 */
package pl.melterel.template;

public interface TaskListener {
    void onFinished();
}
