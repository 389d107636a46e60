package app.media.model;

/**
 * Answer of {@link VisualApiClient#start}: the result field the request type reads, or
 * error() on any failure. Called off the main thread.
 */
public interface VisualApiCallback {
    void onSuccess(String result);

    void error();
}
