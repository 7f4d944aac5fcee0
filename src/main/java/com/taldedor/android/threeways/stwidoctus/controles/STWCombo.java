/*
 * Drop-down selector whose entries come from a string-array layout attribute and whose optional
 * hint also comes from layout attributes. A single string adapter, built in init, backs the list,
 * the hint and the typeface. The position getters shift indexes down by one whenever that adapter
 * holds a hint, so a result below zero means nothing has been chosen.
 */
package com.taldedor.android.threeways.stwidoctus.controles;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Spinner;

import com.taldedor.android.threeways.stwidoctus.R;
import com.taldedor.android.threeways.stwidoctus.tools.STWControl;
import com.taldedor.android.threeways.stwidoctus.tools.STWStringArrayAdapter;

import java.util.ArrayList;
import java.util.List;

public class STWCombo extends Spinner implements STWControl {

    private static final String TAG = "STWCombo";
    private static final boolean D = false;

    /**
     * Built by init from every constructor; the null checks below only matter before init has run.
     */
    private STWStringArrayAdapter adapterSimple = null;

    public STWCombo(Context context) {
        super(context);
        init(null, 0);
    }

    public STWCombo(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public STWCombo(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    private void init(AttributeSet attrs, int defStyle) {
        // Load attributes
        final TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.STWCombo, defStyle, 0);
        try {
            // Null when the attribute is absent, which leaves the adapter with an empty list.
            CharSequence[] cs = a.getTextArray(R.styleable.STWCombo_stwcombo_use_array);
            List<String> aux = new ArrayList<String>();
            if (cs != null)
                for (CharSequence charSequence : cs)
                    aux.add(charSequence.toString());
            adapterSimple = new STWStringArrayAdapter(getContext(), android.R.layout.simple_spinner_item, aux);
            adapterSimple.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            setAdapter(adapterSimple);

            String hint = a.getString(R.styleable.STWCombo_stwcombo_hint);
            adapterSimple.setHint(hint);
        } finally {
            // Recycled in finally so the typed array is released even if building the adapter
            // throws.
            a.recycle();
        }
    }

    public int getPosicionSeleccionada() {
        int retorno = getSelectedItemPosition();
        // Example: with a hint set, selected position 0 becomes -1 and position 3 becomes 2;
        // without a hint the position is returned unchanged.
        if (adapterSimple.getHint() != null)
            retorno--;
        return retorno;
    }

    public String getStringSeleccionado() {
        String retorno = null;
        // A negative adjusted position means nothing has been chosen, and the result stays null.
        if (getPosicionSeleccionada() >= 0)
            retorno = (String) getSelectedItem();
        return retorno;
    }

    @Override
    public boolean hasDato() {
        boolean retorno = false;
        // A control that is not shown always reports no data, whatever its selection.
        if (isShown())
            retorno = this.getPosicionSeleccionada() >= 0;
        return retorno;
    }

    @Override
    public void setTypeface(Typeface tf) {
        // A null typeface is ignored, and the previous one stays in effect.
        if ((adapterSimple != null) && (tf != null)) {
            adapterSimple.setTypeface(tf);
        }
    }

    @Override
    public void setTypeface(Typeface tf, int style) {
        if ((adapterSimple != null) && (tf != null)) {
            adapterSimple.setTypeface(tf, style);
        }
    }

    @Override
    public Typeface getTypeface() {
        Typeface retorno = null;
        if (adapterSimple != null) {
            retorno = adapterSimple.getTypeface();
        }
        return retorno;
    }
}
