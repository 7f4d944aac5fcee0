package com.taldedor.android.threeways.stwidoctus.calculadoras;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.taldedor.android.threeways.stwidoctus.MainActivity;
import com.taldedor.android.threeways.stwidoctus.R;
import com.taldedor.android.threeways.stwidoctus.controles.STWCompound;
import com.taldedor.android.threeways.stwidoctus.enumeraciones.CALCULADORA;
import com.taldedor.android.threeways.stwidoctus.enumeraciones.SECCIONES;
import com.taldedor.android.threeways.stwidoctus.tools.STWActivityCallback;
import com.taldedor.android.threeways.stwidoctus.tools.STWControl;
import com.taldedor.android.threeways.stwidoctus.tools.STWFontManager;

import java.util.ArrayList;
import java.util.List;

/* Fragment base que contiene código que se puede compartir entre los fragments que ejecutan una calculadora. Los
 * fragments base de cada calculadora deben heredar de esta clase. */
public abstract class STWFragmentBase extends Fragment {
    private final static boolean D = false;
    private static final String TAG = "STWFragmentBase";

    /** Argumento que almacena la sección que se está mostrando */
    public static final String ARGUMENTO_SECCION_MOSTRANDO = "stw_arg_seccion_mostrando";

    /* Estado */
    protected final List<STWControl> controles = new ArrayList<STWControl>();
    protected RelativeLayout alertDialog = null;

    protected LinearLayout bloqueResultados;
    protected LinearLayout bloqueRecalcular;
    protected LinearLayout bloqueResultadosInner;
    protected TextView tx_resultadoPlaceholder;
    protected View wrapperOutsideClickable;

    /** Calculadora de este fragment */
    private final CALCULADORA calculadora;

    protected STWActivityCallback callbackNavigation;

    /** Buttons to use as navigators through this calculator's sections */
    protected Button navigatorLeft = null, navigatorRight = null, navigatorMid = null;

    /* Listeners compartidos */
    protected CompoundButton.OnCheckedChangeListener listenerCheckedChange = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton checkBox, boolean isChecked) {
            calcularIfDatos();
        }
    };

    /* Se llama cuando se hace clic en la porción de pantalla sin controles. */
    protected View.OnClickListener listenerOutsideClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Se calcula y se muestra resultados si se tienen todos los datos
            calcularIfDatos();
        }
    };

    /* Implementar según las necesidades de cada calculadora */
    public abstract void calcularIfDatos();

    /**
     * Any selection change recalculates, and so does losing the selection.
     */
    protected AdapterView.OnItemSelectedListener listenerSTWComboChangeListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            calcularIfDatos();
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            calcularIfDatos();
        }
    };

    /**
     * The EditText's direct parent must be an STWCompound, or losing focus throws
     * ClassCastException.
     */
    protected STWCompound.OnCambioDeFocoListener cambioDeFocoEnCompoundsListener = new STWCompound.OnCambioDeFocoListener() {
        @Override
        public void onFocoRecibido(EditText edittext) {
        }
        @Override
        public void onFocoPerdido(EditText edittext) {
            ((STWCompound) edittext.getParent()).validarWarnings();
        }
    };

    /**
     * Constructor that receives the calculator type which this fragment refers to.
     */
    protected STWFragmentBase(CALCULADORA calculadora) {
        // Fixed at construction and never reassigned. It drives the action bar title and every
        // navigation call.
        this.calculadora = calculadora;
    }
    public CALCULADORA getCalculadora() { return calculadora; }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement STWActivityCallback. Attaching anywhere else logs a
        // warning and rethrows, so the fragment never runs without navigation callbacks.
        try {
            callbackNavigation = (STWActivityCallback) activity;
        }
        catch (ClassCastException e){
            Log.w(TAG, "El fragment actual se ha adjuntado a un Activity que no implementa la interface STWActivityCallback");
            throw e;
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Requires an AppCompatActivity host that has a support action bar.
        super.onActivityCreated(savedInstanceState);

        // Para establecer el título correspondiente en esta seccion del calculador específico de este fragment
        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle(getCalculadora().getNombre(getActivity()));
    }

    /**
     * Used to check, in the current state of this fragment, what section of the fragment view we are seeing.
     * If no arguments are set, section 0 is returned.
     */
    protected int getSeccionActual() {
        // Bundle.getInt returns 0 for a missing key, so this stays null only when there are no
        // arguments. Either way the result is 0.
        Integer seccionActual = null;
        if (getArguments() != null){
            seccionActual = getArguments().getInt(ARGUMENTO_SECCION_MOSTRANDO);
        }
        return seccionActual == null ? 0 : seccionActual.intValue();
    }

    // When the fragment's view state is restored in the calculator section, the results are recalculated
    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        // The argument holds a SECCIONES ordinal, so reordering that enum changes which section
        // triggers the recalculation on restore.
        if (getSeccionActual() == SECCIONES.CALCULADORA.ordinal()){
            Log.i(TAG, "View state restored de la calculadora o sección restaurable. Se llamará al método calcularIfDatos");
            calcularIfDatos();
        }
    }

    /**
     * Rewrites each <a> link in the HTML string resource so that a tap goes through
     * callbackNavigation.navegarAWebView instead of the default URLSpan handling.
     */
    protected void AddLiksToTextViews(final TextView textView, int recursoHtmlWebLink){

        Spanned text = Html.fromHtml(getString(recursoHtmlWebLink));

        SpannableStringBuilder ssBuilder = new SpannableStringBuilder(text);

        int indexTo = text.length();
        URLSpan[] urlSpans = ssBuilder.getSpans(0, indexTo, URLSpan.class);
        for (final URLSpan span : urlSpans) {

            int indexFrom = ssBuilder.getSpanStart(span);
            int indexTo2 = ssBuilder.getSpanEnd(span);
            int flags = ssBuilder.getSpanFlags(span);
            ClickableSpan myActivityLauncher = new ClickableSpan() {

                public void onClick(View view) {

                    String urlSpan = (span.getURL().toLowerCase().endsWith(".pdf")) ?
                        "https://docs.google.com/viewer?embedded=true&url="+span.getURL() :
                        span.getURL()
                    ;

                    callbackNavigation.navegarAWebView(urlSpan);
                }
            };
            // The ClickableSpan takes the URLSpan's exact start, end and flags, and the URLSpan is
            // then removed, so each link keeps its range but has only one click handler.
            ssBuilder.setSpan(myActivityLauncher, indexFrom, indexTo2, flags);
            ssBuilder.removeSpan(span);
        }
        textView.setText(ssBuilder);
        // ClickableSpans receive taps only when the TextView uses LinkMovementMethod.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Método que engancha al listener de click los botones de navegación de la calculadora, pasado el layout en el cual
     * están situados. El botón que corresponde a la sección actual se marca como activado y no recibe listener.
     */
    protected void asignarControlesNavigator(View layout, SECCIONES seccionActual){
        navigatorLeft = (Button) layout.findViewById(R.id.btn_launch_left_navigator);
        navigatorRight = (Button) layout.findViewById(R.id.btn_launch_right_navigator);
        navigatorMid = (Button) layout.findViewById(R.id.btn_launch_mid_navigator);

        // Se asignan los botones de navegación excepto aquel que represente a la sección actual
        if (navigatorLeft != null) {
            // The button for the current section is only marked activated and gets no listener, so
            // tapping it does nothing. seccionActual must not be null.
            if (seccionActual.equals(SECCIONES.CALCULADORA)){
                navigatorLeft.setActivated(true);
            }
            else {
                navigatorLeft.setActivated(false);
                navigatorLeft.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        callbackNavigation.navegarA(getCalculadora(), SECCIONES.CALCULADORA);
                    }
                });
            }
        }

        if (navigatorMid != null) {
            if (seccionActual.equals(SECCIONES.OBJETIVO)){
                navigatorMid.setActivated(true);
            }
            else {
                navigatorMid.setActivated(false);
                navigatorMid.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        callbackNavigation.navegarA(getCalculadora(), SECCIONES.OBJETIVO);
                    }
                });
            }
        }
        if (navigatorRight != null) {
            if (seccionActual.equals(SECCIONES.INFO_MENU)){
                navigatorRight.setActivated(true);
            }
            else {
                navigatorRight.setActivated(false);
                navigatorRight.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        callbackNavigation.navegarA(getCalculadora(), SECCIONES.INFO_MENU);
                    }
                });
            }
        }
    }

    /**
     * Método que asigna las referencias de los controles que muestran o ocultan los resultados en el layout que
     * corresponde a esta sección.
     */
    protected void asignarControlesResultados(View layout){
        // Ahora se asignan los controles que se mostrarán o no de resultado
        bloqueRecalcular = (LinearLayout) layout.findViewById(R.id.stw_bloque_recalcular);
        bloqueResultados = (LinearLayout) layout.findViewById(R.id.stw_bloque_resultados);
        bloqueResultadosInner = (LinearLayout) layout.findViewById(R.id.stw_bloque_resultados_inner);
        tx_resultadoPlaceholder = (TextView) layout.findViewById(R.id.stw_result_placeholder);
        // Any of these ids may be missing from the layout. Every method that uses these fields
        // checks them for null first.
        wrapperOutsideClickable = (View) layout.findViewById(R.id.stw_calc_scrollview_inner);

        // Por defecto, se muestran los controles que indican que se tienen que rellenar más datos
        showVisualizacionFaltanDatos();

        // Al hacer click fuera de los controles, se debe calcular
        if (wrapperOutsideClickable != null) {
            // Tapping the empty area around the controls also triggers a calculation.
            wrapperOutsideClickable.setOnClickListener(listenerOutsideClicked);
        }
    }

    /** Muestra el bloque de resultados con el texto que indica que aún faltan datos, y oculta los resultados y la
     * opción de recalcular. */
    public void showVisualizacionFaltanDatos(){
        if (bloqueResultados != null){
            bloqueResultados.setVisibility(View.VISIBLE);

            if (tx_resultadoPlaceholder != null && bloqueResultadosInner != null){
                tx_resultadoPlaceholder.setVisibility(View.VISIBLE);
                bloqueResultadosInner.setVisibility(View.GONE);
            }
        }

        if (bloqueRecalcular != null){
            bloqueRecalcular.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the results block and shows only the recalculate option.
     */
    public void showVisualizacionRecalcular(){
        if (bloqueResultados != null){
            bloqueResultados.setVisibility(View.GONE);
        }

        if (bloqueRecalcular != null){
            bloqueRecalcular.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Once results are shown, every STWCompound in controles skips its focus-loss validation.
     * Nothing in this class sets that flag back to false.
     */
    protected void showVisualizacionResultados(){
        if (controles != null) {
            for (STWControl control : controles) {
                if (control instanceof STWCompound) {
                    // Se anula la validación que se produce cuando se pierde el foco
                    ((STWCompound) control).setBypassValidation(true);
                }
            }
        }
        
        if (bloqueResultados != null){
            bloqueResultados.setVisibility(View.VISIBLE);

            if (tx_resultadoPlaceholder != null && bloqueResultadosInner != null){
                tx_resultadoPlaceholder.setVisibility(View.GONE);
                bloqueResultadosInner.setVisibility(View.VISIBLE);
            }
        }

        if (bloqueRecalcular != null){
            bloqueRecalcular.setVisibility(View.GONE);
        }
    }

    protected void showAlertDialog(String titulo, String leyenda) {
        // The inflated view is reused until the user taps it. That tap removes it from the root
        // and clears the field, so the next call inflates a fresh one.
        if (alertDialog == null) {
            alertDialog = (RelativeLayout) getActivity().getLayoutInflater().inflate(R.layout.stw_alert_dialog_bottom, null);
        }

        TextView tv = (TextView) alertDialog.findViewById(R.id.stw_alert_dialog_text);
        STWFontManager.setTipoFuente(tv, STWFontManager.FuentesPersonalizadas.FUENTE_PROXIMA_NOVA);
        // An empty or null leyenda leaves whatever text the view already has.
        if (!TextUtils.isEmpty(leyenda)) {
            tv.setText(Html.fromHtml(leyenda));
        }

        alertDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.removeAllViews();
                ((RelativeLayout) getView()).removeView(alertDialog);
                alertDialog = null;
            }
        });

        if (alertDialog.getParent() == null) {
            ((RelativeLayout) getView()).addView(alertDialog);
        }
        // Top padding is half the root's height, pushing the message into the lower half. For
        // example, a 1200 px root gives 600 px of top padding.
        final int padBalance = ((RelativeLayout) getView()).getHeight() / 2;
        alertDialog.setPadding(alertDialog.getPaddingLeft(), padBalance, alertDialog.getPaddingRight(), alertDialog.getPaddingBottom());
    }

    protected View.OnClickListener listenerLaunchCalculadoraMDRD4 = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intentLaunchCalculadora = new Intent(getActivity(), MainActivity.class);
            // The extra carries the same value as the request code, so the launched MainActivity
            // can read which calculator was requested. 1 is used here, 2 for Child-Pugh and 3 for
            // Meld.
            intentLaunchCalculadora.putExtra("stw.requestcode", 1);
            startActivityForResult(intentLaunchCalculadora, 1);
        }
    };

    protected View.OnClickListener listenerLaunchCalculadoraChildPugh = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intentLaunchCalculadora = new Intent(getActivity(), MainActivity.class);
            intentLaunchCalculadora.putExtra("stw.requestcode", 2);
            startActivityForResult(intentLaunchCalculadora, 2);
        }
    };

    protected View.OnClickListener listenerLaunchCalculadoraMeld = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intentLaunchCalculadora = new Intent(getActivity(), MainActivity.class);
            intentLaunchCalculadora.putExtra("stw.requestcode", 3);
            startActivityForResult(intentLaunchCalculadora, 3);
        }
    };
}
