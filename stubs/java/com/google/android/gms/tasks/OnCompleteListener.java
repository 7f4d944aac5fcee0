// Stand-in for Play services' OnCompleteListener (tasks library, not rebuilt): called once a Task completes.
package com.google.android.gms.tasks;

import androidx.annotation.NonNull;

public interface OnCompleteListener<TResult> {
    void onComplete(@NonNull Task<TResult> task);
}
