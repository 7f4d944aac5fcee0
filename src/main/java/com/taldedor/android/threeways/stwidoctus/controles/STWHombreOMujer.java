/*
 * Two-button choice in which one image button is activated and the other is not, starting with
 * botonHombre on. Clicks and setSelected keep the buttons opposite. When a fragment has been
 * registered through setFragmentCallback, they then ask it to recalculate via calcularIfDatos. The
 * only stored value is botonHombre's activated flag. It is saved into a custom SavedState along
 * with the children's own state, and restored from it. The default per-child dispatch is
 * suppressed, so only this view handles saving.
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
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.taldedor.android.threeways.stwidoctus.R;
import com.taldedor.android.threeways.stwidoctus.calculadoras.STWFragmentBase;
import com.taldedor.android.threeways.stwidoctus.tools.STWControl;

public class STWHombreOMujer extends LinearLayout implements STWControl {

    private static final String TAG = "STWHombreOMujer";
    private static final boolean D = false;

    private ImageButton botonHombre = null;
    private ImageButton botonMujer = null;
    private STWFragmentBase fragmentCallback;
    /**
     * Every click flips the pressed button and sets the other to the opposite, so the choice
     * always changes: with botonHombre active, clicking it again turns it off and activates
     * botonMujer.
     */
    private OnClickListener listenerToggle = new OnClickListener() {

        @Override
        public void onClick(View v) {
            boolean prev = v.isActivated();
            prev = !prev;
            v.setActivated(prev);
            if (v.equals(botonHombre)) {
                botonMujer.setActivated(!botonHombre.isActivated());
            } else if (v.equals(botonMujer)) {
                botonHombre.setActivated(!botonMujer.isActivated());
            }
            // Called only after both buttons are updated, so the fragment sees the new choice.
            if (fragmentCallback != null)
                fragmentCallback.calcularIfDatos();
        }
    };

    public STWHombreOMujer(Context context) {
        super(context);
        init(context, null, 0);
    }

    public STWHombreOMujer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public STWHombreOMujer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        LayoutInflater.from(context).inflate(R.layout.stw_hombre_mujer, this, true);
        botonHombre = (ImageButton) findViewById(R.id.stw_hombremujer_hombre);
        botonMujer = (ImageButton) findViewById(R.id.stw_hombremujer_mujer);
        // Gives a defined choice before any click or restore takes place.
        botonHombre.setActivated(true);
        botonMujer.setActivated(false);
        botonHombre.setOnClickListener(listenerToggle);
        botonMujer.setOnClickListener(listenerToggle);
    }

    /**
     * May be null or never set, in which case changes are made silently.
     */
    public void setFragmentCallback(STWFragmentBase fragmentCallback) {
        this.fragmentCallback = fragmentCallback;
    }

    public boolean isHombreSelected() {
        return botonHombre.isActivated();
    }

    public void setSelected(boolean hombre, boolean notify) {
        if (hombre) {
            botonHombre.setActivated(true);
            botonMujer.setActivated(false);
        } else {
            botonHombre.setActivated(false);
            botonMujer.setActivated(true);
        }
        // With notify false the buttons change without a recalculation, for example when applying
        // a stored value.
        if (notify) {
            if (fragmentCallback != null)
                fragmentCallback.calcularIfDatos();
        }
    }

    @Override
    public Typeface getTypeface() {
        return null;
    }

    @Override
    public void setTypeface(Typeface tf) {
    }

    @Override
    public void setTypeface(Typeface tf, int style) {
    }

    @Override
    public boolean hasDato() {
        // Always true, because one option is selected at every moment.
        return true;
    }

    @Override
    public Parcelable onSaveInstanceState() {
        SavedState savedState = new SavedState(super.onSaveInstanceState());
        savedState.isH = isHombreSelected();

        // The children write into this object's own array instead of the shared container, keyed
        // by their ids.
        savedState.childrenStates = new SparseArray();
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).saveHierarchyState(savedState.childrenStates);
        }

        return savedState;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }

        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());

        // Restore the state for all the children
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).restoreHierarchyState(savedState.childrenStates);
        }
        // Both buttons are set from the one saved flag, which keeps them opposite; the fragment is
        // not notified here.
        if (savedState.isH != null) {
            botonHombre.setActivated(savedState.isH);
            botonMujer.setActivated(!savedState.isH);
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
     * Parcelable state holding the choice and the children's states. The parcel constructor must
     * read in the same order writeToParcel writes: superclass state, then the sparse array, then a
     * bundle with the flag.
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
        Boolean isH;
        private final String KEY_DATO = "isHombre";

        SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in, ClassLoader loader) {
            super(in);
            childrenStates = in.readSparseArray(loader);
            Bundle bundle = in.readBundle();
            isH = bundle.getBoolean(KEY_DATO);
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeSparseArray(childrenStates);
            Bundle bundle = new Bundle();
            bundle.putBoolean(KEY_DATO, isH);
            out.writeBundle(bundle);
        }
    }
}
