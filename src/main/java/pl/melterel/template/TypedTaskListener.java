/*
 * Callback for work that hands back a value; loadFromFileAsync passes it the loaded bitmap.
 */
package pl.melterel.template;

public interface TypedTaskListener<T> {
    void onFinished(T result);
}
