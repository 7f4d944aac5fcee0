package com.cymezo.core.idoctus.common.utils;

import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;

/**
 * TextWatcher that reports a change only once the text has stayed unchanged for the given delay,
 * so a search runs once per pause in typing instead of once per key.
 */
public abstract class DelayedTextWatcher implements TextWatcher {

    private final long delayMillis;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable pending;

    public DelayedTextWatcher(long delayMillis) {
        this.delayMillis = delayMillis;
    }

    /** Called on the main thread with the text as it stands after the pause. */
    public abstract void afterTextChangedDelayed(Editable s);

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(final Editable s) {
        if (pending != null) {
            handler.removeCallbacks(pending);
        }
        pending = new Runnable() {
            @Override
            public void run() {
                afterTextChangedDelayed(s);
            }
        };
        handler.postDelayed(pending, delayMillis);
    }
}
