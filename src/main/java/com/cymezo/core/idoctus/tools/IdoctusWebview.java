/*
 * Behaves as a plain WebView, except that numeric input fields in web content also accept decimal
 * input.
 */
package com.cymezo.core.idoctus.tools;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.webkit.WebView;

public class IdoctusWebview extends WebView {

    public IdoctusWebview(final Context context) {
        super(context);
    }

    public IdoctusWebview (final Context context,final AttributeSet attrs) {
        super(context, attrs);
    }

    public IdoctusWebview (final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    // Los campos numericos aceptan tambien decimales
    @Override
    public InputConnection onCreateInputConnection(final EditorInfo outAttrs) {
        final InputConnection con = super.onCreateInputConnection(outAttrs);

        // Only the class bits are compared, so number fields carrying other flags or variations
        // also match; the decimal flag is ORed onto the existing value.
        if((outAttrs.inputType & InputType.TYPE_MASK_CLASS)==InputType.TYPE_CLASS_NUMBER){
            outAttrs.inputType = outAttrs.inputType | InputType.TYPE_NUMBER_FLAG_DECIMAL;
        }

        return con;
    }

}
