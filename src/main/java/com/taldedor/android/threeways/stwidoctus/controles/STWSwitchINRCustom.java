/*
 * Two-button switch that behaves like a checkbox: it is checked when botonINR is activated and
 * unchecked when botonTiempo is, and it starts checked. Clicks and setChecked keep the buttons
 * opposite. They then report the new value to an optional CompoundButton.OnCheckedChangeListener,
 * passing null as the button. Typeface calls go to both buttons. The checked flag is saved and
 * restored through a custom SavedState that also carries the children's states, and the default
 * per-child dispatch is suppressed.
 */
package com.taldedor.android.threeways.stwidoctus.controles;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.taldedor.android.threeways.stwidoctus.R;
import com.taldedor.android.threeways.stwidoctus.tools.STWControl;

public class STWSwitchINRCustom extends LinearLayout implements STWControl {

    private static final String TAG = "STWSwitchINRCustom";
    private static final boolean D = false;

    private Button botonINR = null;
    private Button botonTiempo = null;
    private CompoundButton.OnCheckedChangeListener listenerCheckedChange = null;
    /**
     * Every click flips the switch: with botonINR active, clicking botonTiempo activates it and
     * deactivates botonINR, so isChecked turns false. Clicking the already active botonINR has the
     * same effect.
     */
    private OnClickListener listenerToggle = new OnClickListener() {

        @Override
        public void onClick(View v) {
            v.setActivated(!v.isActivated());
            if (v.equals(botonINR)) {
                botonTiempo.setActivated(!v.isActivated());
            } else if (v.equals(botonTiempo)) {
                botonINR.setActivated(!v.isActivated());
            }
            // The listener gets null as its button argument, so implementations must not use that
            // argument.
            if (listenerCheckedChange != null)
                listenerCheckedChange.onCheckedChanged(null, isChecked());
        }
    };

    public STWSwitchINRCustom(Context context) {
        super(context);
        init(context, null, 0);
    }

    public STWSwitchINRCustom(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public STWSwitchINRCustom(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        LayoutInflater.from(context).inflate(R.layout.stw_switch_inr_tiempo, this, true);
        botonINR = (Button) findViewById(R.id.stw_switch_inr_tiempo_INR);
        botonTiempo = (Button) findViewById(R.id.stw_switch_inr_tiempo_TIEMPO);
        botonINR.setActivated(true);
        botonTiempo.setActivated(false);
        botonINR.setOnClickListener(listenerToggle);
        botonTiempo.setOnClickListener(listenerToggle);
    }

    /**
     * Only one listener is kept; a later call replaces it, and null turns notification off.
     */
    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        listenerCheckedChange = listener;
    }

    public boolean isChecked() {
        // The state is read from botonINR alone, which stays correct because every change sets the
        // two buttons together.
        return botonINR.isActivated();
    }

    public void setChecked(boolean checked) {
        if (checked) {
            botonINR.setActivated(true);
            botonTiempo.setActivated(false);
        } else {
            botonINR.setActivated(false);
            botonTiempo.setActivated(true);
        }
        // Notifies even when the value did not change, so setChecked(true) on a checked switch
        // still calls the listener.
        if (listenerCheckedChange != null)
            listenerCheckedChange.onCheckedChanged(null, isChecked());
    }

    @Override
    public boolean hasDato() {
        // Always true, because one of the two buttons is always selected.
        return true;
    }

    @Override
    public void setTypeface(Typeface tf) {
        botonINR.setTypeface(tf);
        botonTiempo.setTypeface(tf);
    }

    @Override
    public void setTypeface(Typeface tf, int style) {
        botonINR.setTypeface(tf, style);
        botonTiempo.setTypeface(tf, style);
    }

    @Override
    public Typeface getTypeface() {
        // Reads only botonINR; this reflects both buttons as long as they are styled through the
        // setters above.
        return botonINR.getTypeface();
    }

    @Override
    public Parcelable onSaveInstanceState() {
        SavedState ss = new SavedState(super.onSaveInstanceState());
        ss.isChecked = isChecked();

        // The children write into this object's own array instead of the shared container, keyed
        // by their ids.
        ss.childrenStates = new SparseArray();
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).saveHierarchyState(ss.childrenStates);
        }

        return ss;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }

        SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());

        // Restore the state for all the children
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).restoreHierarchyState(ss.childrenStates);
        }
        // The buttons are set directly here, so unlike setChecked, restoring does not call the
        // listener.
        if (ss.isChecked != null) {
            botonINR.setActivated(ss.isChecked);
            botonTiempo.setActivated(!ss.isChecked);
        }
    }

    /**
     * Don't dispatch this to our children. We send only to ourselves.
     */
    @Override
    protected void dispatchSaveInstanceState(SparseArray<Parcelable> array) {
        // Make sure only we freeze our children
        dispatchFreezeSelfOnly(array);
    }

    /**
     * Don't dispatch this to our children. We send only to ourselves.
     */
    @Override
    protected void dispatchRestoreInstanceState(SparseArray<Parcelable> array) {
        // Make sure only we thaw our children
        dispatchThawSelfOnly(array);
    }

    /**
     * Parcelable state holding the checked flag and the children's states. The parcel constructor
     * must read in the same order writeToParcel writes: superclass state, then the sparse array,
     * then a bundle with the flag.
     */
    static class SavedState extends BaseSavedState {
        /**
         * The loader is handed to readSparseArray so the children's saved state classes can be
         * resolved; the one-argument form delegates with a null loader.
         */
        public static final ClassLoaderCreator<SavedState> CREATOR = new ClassLoaderCreator<SavedState>() {

            @Override
            public SavedState createFromParcel(Parcel source) {
                return createFromParcel(source, null);
            }

            @Override
            public SavedState createFromParcel(Parcel in, ClassLoader loader) {
                return new SavedState(in, loader);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
        SparseArray childrenStates;
        /**
         * Boxed so that restore can skip the buttons when it is null. It must be non-null when
         * writeToParcel runs, because putBoolean unboxes it; onSaveInstanceState always sets it.
         */
        Boolean isChecked;
        private final String KEY_DATO = "isChecked";

        SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in, ClassLoader loader) {
            super(in);
            childrenStates = in.readSparseArray(loader);
            Bundle bundle = in.readBundle();
            isChecked = bundle.getBoolean(KEY_DATO);
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeSparseArray(childrenStates);
            Bundle bundle = new Bundle();
            bundle.putBoolean(KEY_DATO, isChecked);
            out.writeBundle(bundle);
        }
    }
}
