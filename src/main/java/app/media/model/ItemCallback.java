package app.media.model;

/**
 * Answer of {@link ItemChildClickListener#start}: the result field the request type reads, or
 * error() on any failure. Called off the main thread.
 */
public interface ItemCallback {
    void onSuccess(String result);

    void error();
}
