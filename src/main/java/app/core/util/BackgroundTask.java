/*
 * Runs a Callable once on a shared thread pool and delivers its result or exception, then a
 * completion signal, to listeners on the thread whose Looper was current at construction, or the
 * main thread if there was none. The task starts inside the constructor, and each notify step
 * copies its listener list only when the posted Runnable runs. So listeners added right after
 * create, on a Looper thread and before returning to its loop, are in place before any callback
 * runs.
 */
package app.core.util;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class BackgroundTask<T> {

    /**
     * Shared by every task; a cached pool reuses idle threads and creates new ones as needed, with
     * no fixed cap.
     */
    public static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    public final List<SuccessListener<T>> successListeners = new ArrayList<>();
    public final List<FailureListener> failureListeners = new ArrayList<>();
    public final List<CompleteListener> completeListeners = new ArrayList<>();
    public Handler handler; // 用于分发结果

    public static <T> BackgroundTask<T> create(Callable<T> callable) {
        return new BackgroundTask<>(callable);
    }

    /**
     * The handler is set before submit, so the background lambda always finds it assigned.
     */
    public BackgroundTask(Callable<T> callable) {
        // 指定 Handler 使用当前线程的 Looper 或者主线程的 Looper
        Looper looper = Looper.myLooper();
        if (looper == null) {
            looper = Looper.getMainLooper(); // 当前线程没有 Looper 时，退到主线程回调
        }
        handler = new Handler(looper);

        // 使用线程池执行任务，异步任务，异步返回
        EXECUTOR.submit(() -> {
            try {
                T result = callable.call();
                // Success and failure exclude each other, and complete is posted after either one,
                // so on the handler's thread listeners see onSuccess or onFailure before
                // onComplete.
                notifySuccess(result);
            } catch (Exception e) {
                notifyFailure(e);
            } finally {
                notifyComplete();
            }
        });
    }

    /**
     * Adds under the list's own lock, which the notify step also takes to copy the list. Null
     * listeners are accepted but skipped at dispatch. Returns this for chaining.
     */
    public BackgroundTask<T> addSuccessListener(SuccessListener<T> successListener) {
        synchronized (successListeners) {
            successListeners.add(successListener);
        }
        return this;
    }

    public BackgroundTask<T> addFailureListener(FailureListener failureListener) {
        synchronized (failureListeners) {
            failureListeners.add(failureListener);
        }
        return this;
    }

    public BackgroundTask<T> addCompleteListener(CompleteListener completeListener) {
        synchronized (completeListeners) {
            completeListeners.add(completeListener);
        }
        return this;
    }

    public final void notifyComplete() {
        // 同样通过 handler 分发
        handler.post(() -> {
            List<CompleteListener> listeners;
            synchronized (completeListeners) {
                // Copying under the lock and iterating outside it lets a listener add more
                // listeners without a ConcurrentModificationException; ones added during the loop
                // are not called this time.
                listeners = new ArrayList<>(completeListeners);
            }
            for (CompleteListener l : listeners) {
                if (l != null) {
                    l.onComplete();
                }
            }
        });
    }

    public final void notifySuccess(T result) {
        // 通过 handler 回调结果，对 successListeners 列表进行并发修改保护
        handler.post(() -> {
            List<SuccessListener<T>> listeners;
            synchronized (successListeners) {
                listeners = new ArrayList<>(successListeners);
            }
            for (SuccessListener<T> l : listeners) {
                if (l != null) {
                    l.onSuccess(result);
                }
            }
        });
    }

    public final void notifyFailure(Throwable e) {
        handler.post(() -> {
            List<FailureListener> listeners;
            synchronized (failureListeners) {
                listeners = new ArrayList<>(failureListeners);
            }
            for (FailureListener failureListener : listeners) {
                if (failureListener != null) {
                    failureListener.onFailure(e);
                }
            }
        });
    }

    public interface SuccessListener<T> {
        void onSuccess(T result);
    }

    public interface FailureListener {
        void onFailure(Throwable error);
    }

    public interface CompleteListener {
        void onComplete();
    }
}
