/*
 * A numeric input control that pairs a text field with a unit selector: the allowed units come
 * from a layout attribute, the spinner lists their literals, and picking a unit reformats the
 * field and converts the shown value. Text typed into the field is filtered and parsed by the text
 * watcher, which stores the number in datoSubyacente expressed in the first (default) unit, so
 * getDato and the warning range do not depend on the unit on screen. validarWarnings checks that
 * stored number against an optional range, asks for confirmation in a dialog when it falls
 * outside, and then triggers recalculation in the host fragment. The bypassValidation flag links
 * these steps: a validation pass sets it, the next edit clears it and asks the host to show that a
 * recalculation is pending, and detaching or saving state keeps it.
 */
package com.taldedor.android.threeways.stwidoctus.controles;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.Settings;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.taldedor.android.threeways.stwidoctus.R;
import com.taldedor.android.threeways.stwidoctus.calculadoras.STWFragmentBase;
import com.taldedor.android.threeways.stwidoctus.enumeraciones.UNIDADES;
import com.taldedor.android.threeways.stwidoctus.tools.STWControl;
import com.taldedor.android.threeways.stwidoctus.tools.STWFontManager;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

/**
 * Inflates its own children in init, and their state is saved and restored only through this
 * class's onSaveInstanceState, not through the normal per-id hierarchy dispatch.
 */
public class STWCompound extends LinearLayout implements STWControl {
    private static final boolean D = false;
    private static final String TAG = "STWCompound";

    /**
     * Looked up in init from the inflated layout; every other method uses them without a null
     * check, so each constructor must run init.
     */
    private EditText editText;
    private Spinner spinner;

    /**
     * Un rango de warnings para el dato
     */
    private STWCompound.ValoresWarning valoresWarning;
    { valoresWarning = null; }

    /**
     * Optional; when null, the focus listener set in init returns without forwarding anything.
     */
    private OnCambioDeFocoListener cambioDeFocoListener;

    /**
     * When true, validarWarnings does nothing and returns false; it is set at the end of a
     * validation pass and on detach, and cleared by setValor and by the first edit after it.
     */
    private boolean bypassValidation;
    { bypassValidation = false; }

    /**
     * Taken from the selected unit in setUnidadSeleccionada and used to parse and format the field
     * text. The text watcher is only registered from that method, so no parsing happens before a
     * unit is applied; for a visible spinner this first happens when the spinner reports its
     * initial selection.
     */
    private DecimalFormat formatoNumerico;
    {
        formatoNumerico = null;
    }

    /**
     *  NOTA: este número es solo de los campos aquí, sin más contexto.
     *  Para el contexto, usar getDato() o getUnidadSeleccionada()
     * Este dato está siempre en la unidad por defecto.
     */
    private Number datoSubyacente;
    { datoSubyacente = null; }

    /**
     * Allowed units, in the same order as the spinner entries; index 0 is the default unit in
     * which datoSubyacente is stored. Filled once in init and never left empty.
     */
    final private List<UNIDADES> listaUnidades = new ArrayList<>();

    /**
     * Host told either to recalculate (calcularIfDatos) or to show that a recalculation is pending
     * (showVisualizacionRecalcular); every use checks it for null.
     */
    private STWFragmentBase fragmentCallback;
    {fragmentCallback = null;}

    //current unit selected
    private UNIDADES unidadAnteriorSeleccionada;
    {unidadAnteriorSeleccionada = null;}


    /**
     * Each of the three constructors delegates to init, so the children and the unit list are set
     * up however the view is created.
     */
    public STWCompound(Context context) {
        super(context);
        init(context, null, 0);
    }

    public STWCompound(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public STWCompound(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    /**
     * Inflates the children into this layout, reads stwcompound_unidades into listaUnidades,
     * builds the spinner adapter over the unit literals, and picks one of three presentations:
     * hidden selector for a single dimensionless unit, disabled transparent spinner for any other
     * single unit, or the normal background for several units. Example: with the attribute absent
     * the value is -1, the list is just ADIMENSIONAL_ENTERO, and the spinner's parent is hidden.
     */
    private void init(Context context, AttributeSet attrs, int defStyle) {
        // Inflate the views from XML
        LayoutInflater.from(context).inflate(R.layout.stw_compound, this, true);

        editText = (EditText) findViewById(R.id.stw_compound_edittext);
        spinner = (Spinner) findViewById(R.id.stw_compound_spinner);

        // The array is recycled in the finally block even if the setup below throws.
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.STWCompound, defStyle, 0);
        try {
            // -1 marks the attribute as absent; non-negative values are turned into a set of units
            // by UNIDADES.getEnumSet.
            int unidadesValue = a.getInteger(R.styleable.STWCompound_stwcompound_unidades, -1);
            listaUnidades.clear();

            //si no hay unidades, entonces añadimos sin unidades y ya está
            if (unidadesValue < 0) {
                listaUnidades.add(UNIDADES.ADIMENSIONAL_ENTERO);
            } else {
                // The list takes the iteration order of the returned set, and that order fixes
                // both the default unit at index 0 and the spinner positions.
                listaUnidades.addAll(UNIDADES.getEnumSet(unidadesValue));

                //hemos recogido todas las unidades posibles
                if (listaUnidades.isEmpty()) {
                    listaUnidades.add(UNIDADES.ADIMENSIONAL_ENTERO);
                }
            }

            //con una sola unidad el spinner no se puede cambiar; si además es ADIMENSIONAL, no se muestra
            boolean buscandoMasDeUn = (listaUnidades.size() > 1);
            boolean stwcIsVisible = true;
            // spinnerEnabled already equals buscandoMasDeUn, so for a single unit it is false; the
            // dimensionless check only adds hiding the selector.
            boolean spinnerEnabled = buscandoMasDeUn;
            if (!buscandoMasDeUn) {
                UNIDADES valorAuxiliar = listaUnidades.iterator().next();
                if (valorAuxiliar.equals(UNIDADES.ADIMENSIONAL_ENTERO) ||
                        valorAuxiliar.equals(UNIDADES.ADIMENSIONAL_1_DECIMAL)) {
                    stwcIsVisible = false;
                    spinnerEnabled = false;
                }
            }

            //Iniciamos el spinner apuntando al string de las distintas unidades
            ArrayList<String> listaStringsUnidades = new ArrayList<>();
            for (UNIDADES unidadPuntual : listaUnidades) {
                String strPuntualTmp = unidadPuntual.getLiteral(getContext());
                // A null literal becomes an empty entry so the spinner keeps one entry per unit
                // and positions stay aligned with listaUnidades.
                strPuntualTmp = (strPuntualTmp == null) ? "" : strPuntualTmp;
                Log.i(TAG, "unidad "+strPuntualTmp+" añadida");
                listaStringsUnidades.add(strPuntualTmp);
            }

            // Restyles the closed and the dropdown views; the styling runs only when a view is
            // freshly inflated (convertView null), since a recycled view keeps it.
            ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, listaStringsUnidades){

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View view = super.getView(position, convertView, parent);
                    if (convertView == null) {
                        STWFontManager.setTipoFuente(view, STWFontManager.FuentesPersonalizadas.FUENTE_PROXIMA_NOVA);

                        final TextView tv = (TextView) view;
                        // getDimension returns pixels, hence the pixel unit here.
                        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.stw_text_sm));
                        tv.setTextColor(getResources().getColor(R.color.texto));
                        tv.setGravity(Gravity.RIGHT);
                        tv.setEllipsize(TextUtils.TruncateAt.MARQUEE); //además, aquí puede ser buen sitio para poner marquee
                    }

                    //QUITA EL PADDING DEL LADO IZQUIERDO
                    int pR = view.getPaddingRight();
                    // Left padding is cleared on every call, recycled views included, so the unit
                    // text sits next to the number.
                    view.setPadding(0, view.getPaddingTop(), pR, view.getPaddingBottom());
                    return view;
                }

                @Override
                public View getDropDownView(int position, View convertView, ViewGroup parent) {
                    View view = super.getDropDownView(position, convertView, parent);

                    if (convertView == null) {
                        STWFontManager.setTipoFuente(view, STWFontManager.FuentesPersonalizadas.FUENTE_PROXIMA_NOVA);

                        // The dropdown view is cast only after a type check, whereas getView casts
                        // without one.
                        if (view instanceof TextView) {
                            final TextView tv = (TextView) view;
                            tv.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                        }
                    }
                    return view;
                }
            };
            spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(spinnerArrayAdapter);
            // Any selection, including the spinner's initial one, reaches setUnidadSeleccionada
            // through listenerCambioUnidades.
            spinner.setOnItemSelectedListener(listenerCambioUnidades);

            if (!stwcIsVisible) {
                // The selector is hidden only when its parent is a FrameLayout; otherwise the
                // spinner stays as laid out.
                if (spinner.getParent() instanceof FrameLayout) {
                    ((FrameLayout) spinner.getParent()).setVisibility(View.GONE);
                }

                UNIDADES unidadNoMostrada = listaUnidades.iterator().next();
                // Applying the single unit here sets the number format and registers the text
                // watcher without waiting for a selection from the hidden spinner.
                setUnidadSeleccionada(unidadNoMostrada);

            } else if (!spinnerEnabled) {
                spinner.setEnabled(false);
                spinner.setBackgroundResource(R.color.transparente);
            } else {
                //RECOJO EL PADDING AQUÍ, QUE EL BACKGROUND LO CAMBIA
                int pL = spinner.getPaddingLeft();
                int pT = spinner.getPaddingTop();
                int pR = spinner.getPaddingRight();
                // setBackgroundResource replaces the padding with the drawable's own, so the old
                // values are read before and written back after.
                int pB = spinner.getPaddingBottom();
                //asignamos el background normal
                spinner.setBackgroundResource(R.drawable.bg_stwcompound_combounidades);
                //asignamos el padding de antes
                spinner.setPadding(pL, pT, pR, pB);
            }
        } finally {
            // Recycling returns the TypedArray to the framework; it must not be read after this.
            a.recycle();
        }

        //LISTENERS
        //cambio de focus
        editText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Focus changes on the field are forwarded as received or lost, with the field as
                // argument; with no listener set they are dropped.
                if (cambioDeFocoListener == null) {
                    return;
                }

                if (hasFocus) {
                    cambioDeFocoListener.onFocoRecibido(editText);
                } else {
                    cambioDeFocoListener.onFocoPerdido(editText);
                }
            }
        });

        // On detach, validation is switched off and any open warning dialog is dismissed (see
        // attachStateChangeListener).
        this.addOnAttachStateChangeListener(attachStateChangeListener);
    }

    public void setBypassValidation(boolean bypass) {
        // Setting true makes the next validarWarnings call a no-op; the next edit or setValor
        // clears it again.
        bypassValidation = bypass;
    }

    public void setFragmentCallback(STWFragmentBase fragmentCb) {
        fragmentCallback = fragmentCb;
    }

    public void setValoresWarning(Number lessThan, Number lessThanEqual,
                                  Number moreThan, Number moreThanEqual) {
        // Any argument may be null to skip that bound. The bounds are compared with
        // datoSubyacente, so they are in the default unit, not the one on screen. Example: (0,
        // null, 150, null) warns for values below 0 or above 150.
        valoresWarning = new ValoresWarning(lessThan, lessThanEqual, moreThan, moreThanEqual);
    }

    public Number getDato() {
        // Whatever the validation state, the result is datoSubyacente: the value in the default
        // unit, or null when the field has been emptied or nothing was entered.
        if (bypassValidation || valoresWarning == null) {
            return datoSubyacente;
        }
        return (datoSubyacente != null) ? datoSubyacente : null;
    }

    public Integer getDatoInt() {
        Number number = getDato();
        // intValue truncates toward zero, so 17.9 gives 17; null stays null.
        return (number != null) ? number.intValue() : null;
    }

    public Float getDatoFloat() {
        Number number = getDato();
        // Converts the stored value with floatValue; null stays null.
        return (number != null) ? number.floatValue() : null;
    }

    public UNIDADES getUnidadSeleccionada() {
        // The unit on screen, or null before the first unit is applied.
        return unidadAnteriorSeleccionada;
    }

    public UNIDADES getUnidadPorDefecto() {
        // Index 0 of the list; since init never leaves the list empty, this is non-null after
        // construction.
        if (!listaUnidades.isEmpty()) {
            return listaUnidades.get(0);
        }
        return null;
    }

    //FOCUS LISTENER
    public void setFocoPerdidoListener(OnCambioDeFocoListener listener) {
        cambioDeFocoListener = listener;
    }

    /**
     * Al cambiar de unidad, cambiará también el formato numérico
     */
    private void setUnidadSeleccionada(UNIDADES unidad) {

        //formato
        formatoNumerico = unidad.getFormatoNumerico();

        // Only the separator character of the unit's format is kept; it is the one key allowed
        // besides digits when the key listener below is installed.
        String separadorDecimal = Character.toString(formatoNumerico.getDecimalFormatSymbols().getDecimalSeparator());

        // If the settings lookup throws, the empty string stays and no key listener is installed.
        String defaultImeSecure = "";
        try {
            defaultImeSecure = Settings.Secure.getString(getContext().getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
        } catch (Exception e) {}
        // The decimal flag is set for every unit, integer ones included; integer units reject a
        // separator in the text watcher instead.
        editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);

        //con el teclado de Google se restringen los caracteres a dígitos y separador decimal
        if (defaultImeSecure != null && defaultImeSecure.toLowerCase().contains("com.google.android.inputmethod.latin/com.android.inputmethod.latin.latinime")) {
            String listaDigitos = "0123456789"+separadorDecimal;
            DigitsKeyListener digitsKeys = DigitsKeyListener.getInstance(listaDigitos);
            editText.setKeyListener(digitsKeys);
        }

        // With a previous unit and a stored value, the field text is rewritten in the new unit;
        // datoSubyacente itself is not changed because it stays in the default unit. Example: with
        // a stored 2, switching to the default unit shows format(2), any other unit shows
        // format(convertir(default, new, 2)).
        if (unidadAnteriorSeleccionada != null) {
            if (datoSubyacente != null) {
                //calculo el nuevo datoSubyacente
                Number nuevoDatoSubyacente;
                // If the new unit is the default one, datoSubyacente is already in it and is shown
                // unconverted. Otherwise it goes through UNIDADES.convertir from the default
                // unit. A null result leaves the text as it was.
                nuevoDatoSubyacente = (unidad.equals(getUnidadPorDefecto())) ? datoSubyacente : UNIDADES.convertir(getUnidadPorDefecto(), unidad, datoSubyacente);
                // The unit switches even when the conversion below yields null, in which case the
                // text is left as it was.
                unidadAnteriorSeleccionada = unidad;
                // The watcher is detached around setText so the formatted, converted text is not
                // parsed back and converted again into datoSubyacente, which would carry the
                // format's rounding into the stored value.
                if (nuevoDatoSubyacente != null) {
                    //-1 desactivo el listener 
                    editText.removeTextChangedListener(textWatcherInput);
                    //0 actualizo el texto
                    editText.setText(formatoNumerico.format(nuevoDatoSubyacente));
                    //1 pongo el cursor al final
                    editText.setSelection(editText.getText().length());
                    //2 reactivo el listener 
                    editText.addTextChangedListener(textWatcherInput);
                }
            } else {
                //si no hay datoSubyacente
                unidadAnteriorSeleccionada = unidad;
            }
        } else {
            //preparo el anterior
            unidadAnteriorSeleccionada = unidad;
        }

        // Remove-then-add keeps a single registration however many times the unit changes; this is
        // also where the watcher is first attached.
        editText.removeTextChangedListener(textWatcherInput);
        editText.addTextChangedListener(textWatcherInput);
    }

    public void setValor(Number valor) {
        // Takes a value in the default unit, shows it in the selected unit, then validates. The
        // watcher stays attached, so setText itself parses the text back into datoSubyacente
        // (converted to the default unit) and, if bypassValidation was set, clears it and asks the
        // host to show a pending recalculation. A null conversion leaves the text unchanged but
        // still validates.
        if (unidadAnteriorSeleccionada.equals(getUnidadPorDefecto())) {
            editText.setText(formatoNumerico.format(valor));
        } else {
            Number valorEnLaSeleccionada = UNIDADES.convertir(getUnidadPorDefecto(), unidadAnteriorSeleccionada, valor);
            if (valorEnLaSeleccionada != null) {
                editText.setText(formatoNumerico.format(valorEnLaSeleccionada));
            }
        }
        // Cursor goes to the end of the new text.
        editText.setSelection(editText.getText().length());

        // Cleared explicitly so validarWarnings below always runs its check, whatever state the
        // watcher left.
        bypassValidation = false;
        validarWarnings();
    }

    private Number getValor() {
        // Parses the raw field text with the current format and returns the number in the selected
        // unit, without conversion; empty text or a parse failure gives null.
        String strValor = editText.getText().toString();
        if (!TextUtils.isEmpty(strValor)) {
            try {
                return formatoNumerico.parse(strValor);
            } catch (ParseException e) {
                return null;
            }

        } else {
            return null;
        }
    }

    /**
     * @return false si la validación estaba desactivada, true en otro caso
     */
    public boolean validarWarnings() {
        // The first pass after an edit runs the check; later calls return false until an edit or
        // setValor clears the flag again.
        if (bypassValidation) {
            return false;
        }

        // Text colour is reset first, so the red colour left by an earlier confirmation goes away
        // on every validation.
        int r = getResources().getColor(R.color.texto);
        editText.setTextColor(r);

        boolean bVisibleError = false;
        // needsWarning reads datoSubyacente, so the range is checked in the default unit, and a
        // null value never warns.
        if ((valoresWarning != null) && valoresWarning.needsWarning()) {

            // The dialog is not cancelable, so the user must pick. Positive keeps the value, turns
            // the text red and recalculates; negative clears the field, which through the watcher
            // sets datoSubyacente to null and, because the flag is already set by then, asks for
            // the pending-recalculation display before recalcuating. Exceptions in either handler
            // are swallowed.
            dialogoConfirmarIfWarnings = new AlertDialog.Builder(getContext())
                    .setTitle(getContext().getString(R.string.stw_warning_msg_title))
                    .setCancelable(false)
                    .setPositiveButton(R.string.stw_warning_msg_si, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            try {
                                editText.setTextColor(getResources().getColor(R.color.rojowarning));
                                if (fragmentCallback != null) {
                                    fragmentCallback.calcularIfDatos();
                                }
                            } catch (Exception e) {
                                //NOOP
                            }
                        }
                    })
                    .setNegativeButton(R.string.stw_warning_msg_no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            try {
                                editText.setText("");
                                if (fragmentCallback != null) {
                                    fragmentCallback.calcularIfDatos();
                                }
                            } catch (Exception e) {
                                //NOOP
                            }
                        }
                    })
                    .create();
            TextView cn = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.warning_content, null, false);
            // The message depends on this control's view id and the entered value as an int:
            // stw_mdrd4_compound_edad below 18 and stw_meld_compound_edad below 12 get their own
            // texts, any other case gets the generic warning.
            if(getId() == R.id.stw_mdrd4_compound_edad && (getDatoInt() < 18)){
                cn.setText(getContext().getString(R.string.stw_mdrd4_menores));
            }else{
                if(getId() == R.id.stw_meld_compound_edad && (getDatoInt() < 12)){
                    cn.setText(getContext().getString(R.string.stw_meld_peld));
                }else{
                    cn.setText(getContext().getString(R.string.stw_warning_msg));
                }
            }
            dialogoConfirmarIfWarnings.setView(cn);
            STWFontManager.setTipoFuente(cn, STWFontManager.FuentesPersonalizadas.FUENTE_PROXIMA_NOVA);

            // A custom title view replaces the title set on the builder so it can use the app
            // font.
            TextView title = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.warning_titulo, null, false);
            title.setText(getContext().getString(R.string.stw_warning_msg_title));
            dialogoConfirmarIfWarnings.setCustomTitle(title);
            STWFontManager.setTipoFuente(title, STWFontManager.FuentesPersonalizadas.FUENTE_PROXIMA_NOVA);

            // The buttons exist only once the dialog is shown, so they are looked up and restyled
            // after show.
            dialogoConfirmarIfWarnings.show();

            Button positive = dialogoConfirmarIfWarnings.getButton(AlertDialog.BUTTON_POSITIVE); //Aceptar
            Button negative = dialogoConfirmarIfWarnings.getButton(AlertDialog.BUTTON_NEGATIVE); //Cancelar
            STWFontManager.setTipoFuente(positive, STWFontManager.FuentesPersonalizadas.FUENTE_PROXIMA_NOVA);
            STWFontManager.setTipoFuente(negative, STWFontManager.FuentesPersonalizadas.FUENTE_PROXIMA_NOVA);
            bVisibleError = true;
        }

        // Set whether or not a dialog opened, so a repeated call for the same value returns at
        // once instead of opening another dialog.
        bypassValidation = true;
        // With a dialog open, recalculation waits for the user's answer in the button handlers;
        // otherwise it runs now.
        if(!bVisibleError){
            if (fragmentCallback != null) {
                fragmentCallback.calcularIfDatos();
            }
        }

        return true;
    }

    /**
     * Método auxiliar que indica si el componente tiene algún dato asignado.
     */
    @Override
    public boolean hasDato() {
        // isShown needs the field and all its ancestors to be visible, so a control inside a
        // hidden section counts as having no data even when it holds a value.
        return (editText.isShown() && (getDato() != null));

    }

    @Override
    public void setTypeface(Typeface tf) {
        // Typeface calls apply to the text field only; the spinner entries get their font from the
        // adapter.
        editText.setTypeface(tf);
    }

    @Override
    public void setTypeface(Typeface tf, int style) {
        editText.setTypeface(tf, style);
    }

    @Override
    public Typeface getTypeface() {
        return editText.getTypeface();
    }

    /**
     * Kept so the detach listener can dismiss it; replaced on each warning.
     */
    private AlertDialog dialogoConfirmarIfWarnings;
    {dialogoConfirmarIfWarnings = null;}

    //LISTENERS
    TextWatcher textWatcherInput = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override

        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        // Runs after each edit: maps both '.' and ',' to the unit's separator, parses, and removes
        // the last character when the text is not acceptable. Accepted values are stored in
        // datoSubyacente converted to the default unit; empty text stores null. In both cases a
        // set bypass flag is cleared and the host is asked to show that a recalculation is
        // pending.
        @Override
        public void afterTextChanged(Editable s) {

            if ((s != null) && !s.toString().isEmpty()) {
                String strCaracterSeparadorDecimal = Character.toString(formatoNumerico.getDecimalFormatSymbols().getDecimalSeparator());

                Number numeroParseado;
                try {
                    /*Corrijo cosillas*/
                    String textoTransformado = s.toString().replaceAll("[\\.\\,]", strCaracterSeparadorDecimal);
                    Log.v(TAG, "Después de corregir puntuaciones: " + textoTransformado);

                    numeroParseado = formatoNumerico.parse(textoTransformado);
                    Log.v(TAG, "Recogido: " + numeroParseado + " " + numeroParseado.getClass());

                    // The text must equal what the format prints for the parsed number. It is kept
                    // only if decimals are allowed and its sole separator is the last character,
                    // as in '12,' on the way to '12,5'. With at most one fraction digit, '1,25'
                    // prints differently, so the '5' is removed; with an integer format, '12,'
                    // loses its ','.
                    if (!textoTransformado.equals(formatoNumerico.format(numeroParseado))) {             //If it doesn't match what we expect then undo this change.
                        /*
                         * INICIO: Control de que el usuario no meta dos seps decimales, por ejemplo ("100.23.4" ó "100..."), o que lo 
                         * meta si no es un edittext con decimales activados 
                         */
                        if ((formatoNumerico.getMaximumFractionDigits() <= 0) || !textoTransformado.endsWith(strCaracterSeparadorDecimal)  // si el textoTransformado no acaba en separador decimal, se deshace
                                || (textoTransformado.indexOf(strCaracterSeparadorDecimal) != textoTransformado.length()-1) ) { //si el único separador está al final dejarlo
                                 // A one-character text is never trimmed by this check.
                                 if (s.length() > 1) {
                                    // Detaching the watcher stops the delete from re-entering this
                                    // method; the return skips storing, so datoSubyacente keeps
                                    // its previous value.
                                    editText.removeTextChangedListener(textWatcherInput);
                                    // remove the "entered" character.

                                    s.delete(s.length() - 1, s.length());
                                    editText.addTextChangedListener(textWatcherInput);
                                    return;
                                }
                            }
                    }


                } catch (ParseException e) {
                    // Text the format cannot parse: longer text loses its last character; a single
                    // character is removed unless it is '.' or ', ', so a number may start with a
                    // separator.
                    Log.d(TAG, "error parseo: " + String.valueOf(s));

                    if (s.length() > 1) {
                        editText.removeTextChangedListener(textWatcherInput);

                        s.delete(s.length() - 1, s.length());

                        editText.addTextChangedListener(textWatcherInput);
                    }else if (!(s.toString().equals("."))&&!(s.toString().equals(","))) {
                        editText.removeTextChangedListener(textWatcherInput);
                        // remove the "entered" character.
                        s.delete(s.length() - 1, s.length());
                        editText.addTextChangedListener(textWatcherInput);
                    }
                    // After a parse failure datoSubyacente keeps its earlier value.
                    return;
                }

                //Ahora guarde el resultado del set:
                if(unidadAnteriorSeleccionada.equals(getUnidadPorDefecto())){
                    // Stored directly when the selected unit is the default, otherwise converted
                    // from the selected unit to the default; a null conversion stores null.
                    datoSubyacente= numeroParseado;
                }else {
                    datoSubyacente = UNIDADES.convertir(unidadAnteriorSeleccionada, getUnidadPorDefecto(), numeroParseado);
                }

                //BUG con google
                if(strCaracterSeparadorDecimal.equals(",")){
                    // When the unit uses ',' and the raw text still holds '.', the field is
                    // rewritten with ','. This runs after storing, and the watcher is detached so
                    // the rewrite is not parsed again.
                    if(s.toString().contains(".")) {
                        editText.removeTextChangedListener(this);
                        editText.setText(s.toString().replace(".", ","));
                        editText.setSelection(editText.getText().length());
                        editText.addTextChangedListener(this);
                    }
                }

                // The first edit after a validation re-enables validation and tells the host the
                // shown results are out of date.
                if (bypassValidation) {
                    bypassValidation = false;
                    if (fragmentCallback != null) {
                        fragmentCallback.showVisualizacionRecalcular();
                    }
                }
            } else {
                // Empty text clears the value, so getDato returns null and hasDato reports no
                // data.
                datoSubyacente = null;

                if (bypassValidation) {
                    bypassValidation = false;
                    if (fragmentCallback != null) {
                        fragmentCallback.showVisualizacionRecalcular();
                    }
                }
            }
        }
    };
    /**
     * Positions match listaUnidades because the adapter list was built in the same order; an
     * out-of-range position falls back to the first unit.
     */
    private AdapterView.OnItemSelectedListener listenerCambioUnidades = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(final AdapterView<?> parent, View view, final int position, long id) {
            UNIDADES unidadNueva;

            try {
                unidadNueva = listaUnidades.get(position);
            } catch (IndexOutOfBoundsException e) {
                //si la posición no existe, se usa la primera unidad
                unidadNueva = !listaUnidades.isEmpty() ? listaUnidades.iterator().next() : null;
            }
            // unidadNueva could only be null for an empty list, which init never leaves.
            setUnidadSeleccionada(unidadNueva);
        }

        @Override
        public void onNothingSelected(final AdapterView<?> parent) {

        }
    };

    /**
     * Listeners para controlar el cambio de foco del widget.
     */
    public interface OnCambioDeFocoListener {
        /**
         * Called with the inner text field when it gains focus.
         */
        void onFocoRecibido(EditText editText);
        /**
         * Called with the inner text field when it loses focus.
         */
        void onFocoPerdido(EditText editText);
    }

    /**
     * Listener para detectar cuándo el componente se está saliendo de la jerarquía de vistas, y hacer
     * las limpiezas pertinentes.
     */
    View.OnAttachStateChangeListener attachStateChangeListener = new View.OnAttachStateChangeListener() {
        @Override
        public void onViewAttachedToWindow(View v) {
            // Attaching needs no setup; all work happens on detach.
            return;
        }

        @Override
        public void onViewDetachedFromWindow(View v) {
            // Sets the flag so no warning is raised while off screen, and dismisses a showing
            // dialog so it does not outlive its window; a dialog that is not showing stays
            // referenced.
            bypassValidation = true;

            if (dialogoConfirmarIfWarnings != null) {
                if (dialogoConfirmarIfWarnings.isShowing()) {
                    dialogoConfirmarIfWarnings.dismiss();
                    dialogoConfirmarIfWarnings = null;
                }
            }
        }
    };

    /**
     * Límites fuera de los cuales se avisa al usuario de que el dato introducido
     * puede ser incorrecto.
     */
    public class ValoresWarning {
        /**
         * Each bound is optional and null skips it; the name says which comparison of the value
         * against the bound triggers a warning.
         */
        private final Number lessThan;
        private final Number moreThan;
        private final Number moreThanEqual;
        private final Number lessThanEqual;

        //valores nullable si no son necesarios
        public ValoresWarning(Number lessThan, Number lessThanEqual, Number moreThan, Number moreThanEqual) {
            // Bounds are fixed once built; setValoresWarning replaces the whole object to change
            // them.
            this.lessThan = lessThan;
            this.lessThanEqual = lessThanEqual;
            this.moreThan = moreThan;
            this.moreThanEqual = moreThanEqual;
        }

        /**
         * verifica el dato para los casos que se hayan especificado
         */
        public boolean needsWarning() {
            // As a non-static inner class this reads the enclosing control's current
            // datoSubyacente. Bounds are tried in the order below and the first one met returns
            // true. Example: lessThan 0, moreThan 150, value 200: 200 < 0 fails, 200 > 150
            // succeeds.
            if (datoSubyacente==null){
                return false;
            }

            if ((lessThan != null) && cumple(datoSubyacente, lessThan, 1)) {
                return true;
            }
            if ((lessThanEqual != null) && cumple(datoSubyacente, lessThanEqual, 2)) {
                return true;
            }
            if ((moreThan != null) && cumple(datoSubyacente, moreThan, 3)) {
                return true;
            }
            if ((moreThanEqual != null) && cumple(datoSubyacente, moreThanEqual, 4)) {
                return true;
            }
            return false;
        }

        /**
         * comparador gives the relation of valorUno to valorDos: 1 <, 2 <=, 3 >, 4 >=, any other
         * value false. Two Integers compare as int, two Floats as float, any other mix as double.
         * Example: Float 17.5f against Integer 18 with 1 takes the double branch, and 17.5 < 18.0
         * is true.
         */
        private boolean cumple(Number valorUno, Number valorDos, int comparador) {
            if (valorUno == null){
                return false;
            }
            if (valorDos == null){
                return false;
            }
            if ((valorUno instanceof  Integer)&&(valorDos instanceof  Integer)){
                switch (comparador){
                    case 1: return (valorUno.intValue() < valorDos.intValue());
                    case 2: return (valorUno.intValue() <= valorDos.intValue());
                    case 3: return (valorUno.intValue() > valorDos.intValue());
                    case 4: return (valorUno.intValue() >= valorDos.intValue());
                    default: return false;
                }
            }
            else if ((valorUno instanceof  Float)&&(valorDos instanceof  Float)){
                switch (comparador){
                    case 1: return (valorUno.floatValue() < valorDos.floatValue());
                    case 2: return (valorUno.floatValue() <= valorDos.floatValue());
                    case 3: return (valorUno.floatValue() > valorDos.floatValue());
                    case 4: return (valorUno.floatValue() >= valorDos.floatValue());
                    default: return false;
                }

            }
            else {
                switch (comparador){
                    case 1: return (valorUno.doubleValue() < valorDos.doubleValue());
                    case 2: return (valorUno.doubleValue() <= valorDos.doubleValue());
                    case 3: return (valorUno.doubleValue() > valorDos.doubleValue());
                    case 4: return (valorUno.doubleValue() >= valorDos.doubleValue());
                    default: return false;
                }
            }

        }
    }


    /**
     * Permite salvar/cargar el estado interno del componente.
     */
    @Override
    public Parcelable onSaveInstanceState() {
        // Saves the value, the flag and the children's states into a private SparseArray;
        // dispatchSaveInstanceState below stops the children from also being saved by id into the
        // shared container, where several instances of this control would share the same inflated
        // ids.
        Parcelable superState = super.onSaveInstanceState();
        SavedState ss = new SavedState(superState);

        //se guardan el datoSubyacente y el estado de la validación
        ss.subyacente = datoSubyacente;
        ss.byPassVal = bypassValidation;

        //guarda los estados de hijos
        ss.childrenStates = new SparseArray();
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).saveHierarchyState(ss.childrenStates);
        }

        return ss;
    }
    @Override
    protected void dispatchSaveInstanceState(SparseArray<Parcelable> container) {
        // dispatchFreezeSelfOnly saves only this view's own state, which carries the children
        // through onSaveInstanceState above.
        dispatchFreezeSelfOnly(container);
    }

    @Override
    protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
        // Restore mirrors saving: only this view is thawed, and it restores its children itself.
        dispatchThawSelfOnly(container);
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // A state of another type goes to the superclass unchanged.
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }

        SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());

        // Children restore from the private array in child order.
        for (int i=0; i<getChildCount(); i++) {
            getChildAt(i).restoreHierarchyState(ss.childrenStates);
        }

        // Assigned after the children are restored, so it takes precedence over any value the
        // watcher may have stored from the restored text.
        datoSubyacente = ss.subyacente;

        // A state read from a parcel always has a non-null flag, because getBoolean returns false
        // for a missing key.
        if(ss.byPassVal != null) bypassValidation = ss.byPassVal;
    }

    /**
     * Carries the value, the bypass flag and the children's states; the value is written by type,
     * so the Bundle key holds an int, a float or a double.
     */
    static class SavedState extends BaseSavedState {
        Number subyacente;
        private final String KEY_DATO = "Subyacente";
        Boolean byPassVal;
        private final String KEY_BYPASS = "BypassValidation";

        SparseArray childrenStates;

        SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in, ClassLoader classLoader) {
            super(in);
            // Read order must match writeToParcel: superclass state, children array, then the
            // Bundle.
            childrenStates = in.readSparseArray(classLoader);

            Bundle bundle = in.readBundle();
            // A missing key gives null, restoring an empty value; types stored as double come back
            // as Double.
            subyacente = (Number)bundle.get(KEY_DATO);
            byPassVal = bundle.getBoolean(KEY_BYPASS);
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeSparseArray(childrenStates);

            Bundle bundle = new Bundle();
            // The flag is always written; the value only when present.
            bundle.putBoolean(KEY_BYPASS, byPassVal);
            if(subyacente!=null) {
                if (subyacente instanceof Integer) {
                    bundle.putInt(KEY_DATO,(Integer)subyacente);
                } else if (subyacente instanceof Float) {
                    bundle.putFloat(KEY_DATO,(Float)subyacente);
                } else {
                    // Number types other than Integer and Float are stored as a double and may
                    // lose precision.
                    bundle.putDouble(KEY_DATO,subyacente.doubleValue());
                }
            }
            out.writeBundle(bundle);
        }

        //required field that makes Parcelables from a Parcel
        public static final ClassLoaderCreator<SavedState> CREATOR = new ClassLoaderCreator<SavedState>() {
            // ClassLoaderCreator lets the framework pass the class loader used to read the
            // children's SparseArray; the one-argument form passes null.
            @Override
            public SavedState createFromParcel(Parcel in, ClassLoader loader) {
                return new SavedState(in, loader);
            }

            public SavedState createFromParcel(Parcel in) {
                return createFromParcel(in, null);
            }

            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }
}
