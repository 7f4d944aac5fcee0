/*
 * Yes/no switch made of two buttons that behaves like a checkbox: it is checked when botonSI is
 * activated and unchecked when botonNO is, and it starts unchecked. Clicks and setChecked keep the
 * buttons opposite. They then report the new value to an optional
 * CompoundButton.OnCheckedChangeListener, passing null as the button. Typeface calls go to both
 * buttons. The flag is saved and restored through a custom SavedState that also carries the
 * children's states, and the default per-child dispatch is suppressed.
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

public class STWSwitchSiNoCustom extends LinearLayout implements STWControl {

    private static final String TAG = "STWSwitchSiNoCustom";
    private static final boolean D = false;

    private Button botonSI = null;
    private Button botonNO = null;
    private CompoundButton.OnCheckedChangeListener listenerCheckedChange = null;
    /**
     * Every click flips the switch: with botonNO active, clicking botonSI activates it and
     * deactivates botonNO, so isChecked turns true. Clicking the already active botonNO has the
     * same effect.
     */
    private OnClickListener listenerToggle = new OnClickListener() {

        @Override
        public void onClick(View v) {
            v.setActivated(!v.isActivated());
            if (v.equals(botonSI)) {
                botonNO.setActivated(!v.isActivated());
            } else if (v.equals(botonNO)) {
                botonSI.setActivated(!v.isActivated());
            }
            // The listener gets null as its button argument, so implementations must not use that
            // argument.
            if (listenerCheckedChange != null)
                listenerCheckedChange.onCheckedChanged(null, isChecked());
        }
    };

    public STWSwitchSiNoCustom(Context context) {
        super(context);
        init(context, null, 0);
    }

    public STWSwitchSiNoCustom(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public STWSwitchSiNoCustom(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        LayoutInflater.from(context).inflate(R.layout.stw_switch_si_no, this, true);
        botonSI = (Button) findViewById(R.id.stw_switch_si_no_positive);
        botonNO = (Button) findViewById(R.id.stw_switch_si_no_negative);
        // Unchecked by default, the opposite of the INR switch's starting state.
        botonSI.setActivated(false);
        botonNO.setActivated(true);
        botonSI.setOnClickListener(listenerToggle);
        botonNO.setOnClickListener(listenerToggle);
    }

    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        listenerCheckedChange = listener;
    }

    public boolean isChecked() {
        // The state is read from botonSI alone, which stays correct because every change sets the
        // two buttons together.
        return botonSI.isActivated();
    }

    public void setChecked(boolean checked) {
        if (checked) {
            botonSI.setActivated(true);
            botonNO.setActivated(false);
        } else {
            botonSI.setActivated(false);
            botonNO.setActivated(true);

        }
        // Notifies even when the value did not change, so setChecked(false) on an unchecked switch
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
        botonSI.setTypeface(tf);
        botonNO.setTypeface(tf);
    }

    @Override
    public void setTypeface(Typeface tf, int style) {
        botonSI.setTypeface(tf, style);
        botonNO.setTypeface(tf, style);
    }

    @Override
    public Typeface getTypeface() {
        // Reads only botonSI; this reflects both buttons as long as they are styled through the
        // setters above.
        return botonSI.getTypeface();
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
            botonSI.setActivated(ss.isChecked);
            botonNO.setActivated(!ss.isChecked);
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
