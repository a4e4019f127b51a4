/*
 * Receives each failure that TaskDispatcher reports, with the thread where it was caught.
 */
package app.dispatch;

public interface ErrorListener {
    void onError(Thread t, Throwable e);
}
