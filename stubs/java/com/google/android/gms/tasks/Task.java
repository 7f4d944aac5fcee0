// Stand-in for Play services' Task (tasks library, not rebuilt with its Play services base): the result of an asynchronous call, whose listeners run on the main Looper.
package com.google.android.gms.tasks;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public abstract class Task<TResult> {

    public abstract boolean isSuccessful();

    /** Throws IllegalStateException while not complete, and a RuntimeException wrapping the failure when it failed. */
    public abstract TResult getResult();

    @Nullable
    public abstract Exception getException();

    @NonNull
    public abstract Task<TResult> addOnCompleteListener(@NonNull OnCompleteListener<TResult> listener);

    /** The listener is dropped when the activity stops before the task completes. */
    @NonNull
    public abstract Task<TResult> addOnCompleteListener(@NonNull Activity activity,
            @NonNull OnCompleteListener<TResult> listener);
}
