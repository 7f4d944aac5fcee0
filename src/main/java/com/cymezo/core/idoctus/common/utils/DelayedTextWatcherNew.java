/*
 * Debounces text input. Each edit at or above the minimum length cancels any pending run and
 * schedules a new one after the delay, so the abstract onTextChanged fires once typing pauses.
 */
package com.cymezo.core.idoctus.common.utils;

import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;

/**
 * Clase que gestiona el evento hasta que se ha tecleado un tiempo sin actualizar
 * el contenido (lapso configurable)
 */
public abstract class DelayedTextWatcherNew implements TextWatcher, Runnable{
    /**
     * Without a Looper argument, the handler binds to the constructing thread's looper and runs
     * the callback there.
     */
    private Handler handler = new Handler();
    private int minimumAcceptedLength;
    private int delayInMillis;

    public DelayedTextWatcherNew(int minimumAcceptedLength, int delayInMillis){
        this.minimumAcceptedLength = minimumAcceptedLength;
        this.delayInMillis = delayInMillis;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after){
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count){
    }

    @Override
    public final void afterTextChanged(Editable s){
        // Shorter text returns before removeCallbacks, so a run already scheduled still fires.
        if(s.length() < minimumAcceptedLength) return;
        handler.removeCallbacks(this);
        handler.postDelayed(this, delayInMillis);
    }

    protected abstract void onTextChanged();

    public void run(){
        onTextChanged();
    }

}
