// Stand-in for the Task implementation of Play services' tasks library (not rebuilt): holds the outcome and posts listeners to the main Looper.
package com.google.android.gms.tasks;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds a single outcome and runs each listener by posting it to the main Looper, whether it was
 * added before or after completion; there is no cancelled state, unlike the library's Task.
 */
final class TaskImpl<TResult> extends Task<TResult> {

    private final Object lock = new Object();
    private final List<Runnable> pending = new ArrayList<>();
    private boolean complete;
    private TResult result;
    private Exception exception;

    void complete(TResult value, Exception e) {
        List<Runnable> toRun;
        synchronized (lock) {
            if (complete) {
                throw new IllegalStateException("Task is already complete");
            }
            complete = true;
            result = value;
            exception = e;
            toRun = new ArrayList<>(pending);
            pending.clear();
        }
        for (Runnable r : toRun) {
            new Handler(Looper.getMainLooper()).post(r);
        }
    }

    @Override
    public boolean isSuccessful() {
        synchronized (lock) {
            return complete && exception == null;
        }
    }

    @Override
    public TResult getResult() {
        synchronized (lock) {
            if (!complete) {
                throw new IllegalStateException("Task is not yet complete");
            }
            if (exception != null) {
                // Wraps the failure in a plain RuntimeException, where the library throws its
                // RuntimeExecutionException subclass.
                throw new RuntimeException(exception);
            }
            return result;
        }
    }

    @Nullable
    @Override
    public Exception getException() {
        synchronized (lock) {
            return exception;
        }
    }

    @NonNull
    @Override
    public Task<TResult> addOnCompleteListener(@NonNull final OnCompleteListener<TResult> listener) {
        enqueue(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(TaskImpl.this);
            }
        });
        return this;
    }

    @NonNull
    @Override
    public Task<TResult> addOnCompleteListener(@NonNull final Activity activity,
            @NonNull final OnCompleteListener<TResult> listener) {
        final Application app = activity.getApplication();
        final boolean[] dropped = new boolean[1];
        final Application.ActivityLifecycleCallbacks watcher = new StopWatcher(activity) {
            @Override
            void onStopped() {
                dropped[0] = true;
                app.unregisterActivityLifecycleCallbacks(this);
            }
        };
        app.registerActivityLifecycleCallbacks(watcher);
        enqueue(new Runnable() {
            @Override
            public void run() {
                app.unregisterActivityLifecycleCallbacks(watcher);
                if (!dropped[0]) {
                    listener.onComplete(TaskImpl.this);
                }
            }
        });
        return this;
    }

    private void enqueue(Runnable r) {
        synchronized (lock) {
            if (!complete) {
                pending.add(r);
                return;
            }
        }
        new Handler(Looper.getMainLooper()).post(r);
    }

    /** Tells when one given activity stops. */
    private abstract static class StopWatcher implements Application.ActivityLifecycleCallbacks {
        private final Activity activity;

        StopWatcher(Activity activity) {
            this.activity = activity;
        }

        abstract void onStopped();

        @Override
        public void onActivityStopped(@NonNull Activity a) {
            if (a == activity) {
                onStopped();
            }
        }

        @Override
        public void onActivityCreated(@NonNull Activity a, @Nullable Bundle b) {
        }

        @Override
        public void onActivityStarted(@NonNull Activity a) {
        }

        @Override
        public void onActivityResumed(@NonNull Activity a) {
        }

        @Override
        public void onActivityPaused(@NonNull Activity a) {
        }

        @Override
        public void onActivitySaveInstanceState(@NonNull Activity a, @NonNull Bundle b) {
        }

        @Override
        public void onActivityDestroyed(@NonNull Activity a) {
        }
    }
}
