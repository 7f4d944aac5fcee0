/*
 * Builds the views for the CALCULADORA.RCV screen, which has an input form that produces a risk
 * score and a percentage, plus information pages. newInstance stores the section as an ordinal in
 * the arguments bundle, and onCreateView maps getSeccionActual() back to a SECCIONES value,
 * falling back to CALCULADORA on a bad index. In the calculator section, the input controls are
 * looked up, given warning bounds and listeners, and added to the inherited controles list; once
 * the view is built, calcularIfDatos runs once. calcularIfDatos reads the sex selector, four
 * numeric inputs and three switches. When all four numbers are positive, it writes the rounded
 * score and percentage to the result lines; otherwise the base class's missing-data state stays
 * visible.
 */
package com.taldedor.android.threeways.stwidoctus.calculadoras;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taldedor.android.threeways.stwidoctus.R;
import com.taldedor.android.threeways.stwidoctus.controles.STWCompound;
import com.taldedor.android.threeways.stwidoctus.controles.STWHombreOMujer;
import com.taldedor.android.threeways.stwidoctus.controles.STWSwitchSiNoCustom;
import com.taldedor.android.threeways.stwidoctus.enumeraciones.CALCULADORA;
import com.taldedor.android.threeways.stwidoctus.enumeraciones.SECCIONES;
import com.taldedor.android.threeways.stwidoctus.tools.STWConstantes;
import com.taldedor.android.threeways.stwidoctus.tools.STWControl;
import com.taldedor.android.threeways.stwidoctus.tools.STWFontManager;

public class STWFragmentRCV extends STWFragmentBase
{
    // Debuging
    private static final String TAG = "STWFragmentRCV";
    private static final boolean D = false;

    ///////////////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////////////

    private TextView tx_resultado;
    private TextView tx_resultado_second_line;
    private TextView tx_interpretacion;

    /**
     * These controls are assigned only in the CALCULADORA branch of onCreateView. calcularIfDatos
     * dereferences them without null checks, so it must not run before that branch has been built.
     */
    private STWHombreOMujer hombreOMujer;
    private STWCompound compoundEdad;
    private STWCompound compoundColesterolTotal;
    private STWCompound compoundColesterolHDL;
    private STWCompound compoundPresionArterial;
    private STWSwitchSiNoCustom switchDiabetes;
    private STWSwitchSiNoCustom switchFumador;
    private STWSwitchSiNoCustom switchTratamiento;

    ///////////////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////////////

    public STWFragmentRCV()
    {
        // Passes CALCULADORA.RCV to the base class; getCalculadora() supplies it to the navigation
        // calls below.
        super(CALCULADORA.RCV);
    }

    /**
     * A null section sets no arguments bundle. Otherwise the section is stored as its ordinal,
     * which depends on the order of the SECCIONES constants.
     */
    public static STWFragmentRCV newInstance(SECCIONES seccionMostrar)
    {
        STWFragmentRCV fragment = new STWFragmentRCV();

        if (seccionMostrar != null)
        {
            Bundle params = new Bundle();
            params.putInt("stw_arg_seccion_mostrando", seccionMostrar.ordinal());
            fragment.setArguments(params);
        }

        return fragment;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////////////
    // FRAGMENT STUFF
    ///////////////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Limpiamos el viewGroup para que no se nos queden vistas acumuladas innecesarias.
        container.removeAllViews();

        SECCIONES seccionActual;
        try
        {
            // An index outside SECCIONES throws an ArrayIndexOutOfBoundsException, which this
            // catch handles by showing the calculator section instead.
            seccionActual = SECCIONES.values()[getSeccionActual()];
        }
        catch (IndexOutOfBoundsException ioobe)
        {
            seccionActual = SECCIONES.CALCULADORA;
            Log.e(TAG, "Sección solicitada no encontrada en el enum de secciones. Se recupera la sección por defecto");
        }

        View vista = null;

        int tituloResourceID = -1;
        int[] parrafosResourceID = new int[]{};

        switch (seccionActual) {
            case CALCULADORA:

                // Every section passes false except the WebView page, INFO_EN_QUE_SE_BASA, which
                // passes true.
                callbackNavigation.setOrientacionForzada(false);

                vista = inflater.inflate(R.layout.stw_calculadora_rcv, container, false);

                asignarControlesResultados(vista);

                tx_resultado = (TextView) vista.findViewById(R.id.stw_result_content);
                tx_resultado_second_line = (TextView) vista.findViewById(R.id.stw_result_content_second_line);
                tx_interpretacion = (TextView) vista.findViewById(R.id.stw_result_interpretacion);

                hombreOMujer = (STWHombreOMujer)vista.findViewById(R.id.stw_rcv_hombre_mujer);

                switchDiabetes = (STWSwitchSiNoCustom)vista.findViewById(R.id.stw_switch_rcv_diabetes);
                switchFumador = (STWSwitchSiNoCustom)vista.findViewById(R.id.stw_switch_rcv_fumador);
                switchTratamiento = (STWSwitchSiNoCustom)vista.findViewById(R.id.stw_switch_rcv_tratamiento);

                compoundEdad = (STWCompound) vista.findViewById(R.id.stw_rcv_compound_edad);
                // Each of the four numeric inputs gets a minimum and a maximum warning value from
                // STWConstantes, with null passed in the second and fourth positions for all of
                // them.
                compoundEdad.setValoresWarning(
                        STWConstantes.getCte_warning_min_edad_rcv(),null,
                        STWConstantes.getCte_warning_max_edad_rcv(), null);

                compoundColesterolTotal = (STWCompound) vista.findViewById(R.id.stw_rcv_compound_colesterol_total);
                compoundColesterolTotal.setValoresWarning(
                        STWConstantes.getCte_warning_min_colesterol_total_rcv(),null,
                        STWConstantes.getCte_warning_max_colesterol_total_rcv(), null);

                compoundColesterolHDL = (STWCompound) vista.findViewById(R.id.stw_rcv_compound_colesterol_hdl);
                compoundColesterolHDL.setValoresWarning(
                        STWConstantes.getCte_warning_min_colesterol_hdl_rcv(),null,
                        STWConstantes.getCte_warning_max_colesterol_hdl_rcv(), null);

                compoundPresionArterial= (STWCompound) vista.findViewById(R.id.stw_rcv_compound_presion);
                compoundPresionArterial.setValoresWarning(
                        STWConstantes.getCte_warning_min_sistolica_rcv(),null,
                        STWConstantes.getCte_warning_max_sistolica_rcv(), null);

                // The inherited controles list receives all eight inputs, and the loop below
                // attaches listeners according to the runtime type of each one.
                controles.add(hombreOMujer);
                controles.add(switchDiabetes);
                controles.add(switchFumador);
                controles.add(switchTratamiento);
                controles.add(compoundEdad);
                controles.add(compoundColesterolTotal);
                controles.add(compoundColesterolHDL);
                controles.add(compoundPresionArterial);

                //Eventos de los controles
                for (STWControl c : controles)
                {
                    // Compounds get this fragment as their callback plus the inherited focus-lost
                    // listener. Switches get the inherited checked-change listener. The sex
                    // selector gets only the fragment callback.
                    if (c instanceof STWCompound) {
                        ((STWCompound) c).setFragmentCallback(this);
                        ((STWCompound) c).setFocoPerdidoListener(cambioDeFocoEnCompoundsListener);
                    } else if (c instanceof STWSwitchSiNoCustom) {
                        ((STWSwitchSiNoCustom) c).setOnCheckedChangeListener(listenerCheckedChange);
                    } else if (c instanceof STWHombreOMujer) {
                        ((STWHombreOMujer) c).setFragmentCallback(this);
                    }
                }

                // Tapping the interpretation text jumps straight to INFO_INTERPRETACION without
                // going through the information menu.
                tx_interpretacion.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        SECCIONES seccion = SECCIONES.INFO_INTERPRETACION;
                        callbackNavigation.navegarA(getCalculadora(), seccion);
                    }
                });

                break;

            case INFO_MENU:

                callbackNavigation.setOrientacionForzada(false);

                vista = inflater.inflate(R.layout.stw_masinfo_menu, container, false);

                Button btnDefinicion = (Button)vista.findViewById(R.id.btn_masinfo_defiinicio);
                Button btnParaQue = (Button)vista.findViewById(R.id.btn_masinfo_paraque);
                Button btnEnQue = (Button)vista.findViewById(R.id.btn_masinfo_enque);
                Button btnInterpretacion = (Button)vista.findViewById(R.id.btn_masinfo_intepretacion);
                Button btnBibliografia = (Button)vista.findViewById(R.id.btn_masinfo_bibliografia);

                View.OnClickListener itemListener = new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        try
                        {
                            // The tag is a String holding a SECCIONES ordinal; for example, "3"
                            // leads to SECCIONES.values()[3]. A tag that is not a number, or an
                            // index outside the enum, is caught, and no navigation happens.
                            Integer seccionNumero = Integer.valueOf((String) view.getTag());
                            if (seccionNumero != null)
                            {
                                SECCIONES seccion = SECCIONES.values()[seccionNumero];
                                callbackNavigation.navegarA(getCalculadora(), seccion);
                            }
                        }
                        catch (NullPointerException e)
                        {
                            //No estaba inicializada. No hay valor.
                        }
                        catch (NumberFormatException e)
                        {
                            //Error al castear. Se deja a null.
                        }
                        catch (IndexOutOfBoundsException ioobe)
                        {
                            //Seleccionada una sección no encontrada en el Enum SECCIONES
                            //No se navega, simplemente se queda en el mismo sitio. Se ignora porque no debería pasar
                        }
                    }
                };

                btnDefinicion.setOnClickListener(itemListener);
                btnParaQue.setOnClickListener(itemListener);
                btnEnQue.setOnClickListener(itemListener);
                // All five menu buttons, including interpretation, share this one listener, so the
                // destination comes only from each button's tag.
                btnInterpretacion.setOnClickListener(itemListener);
                btnBibliografia.setOnClickListener(itemListener);

                break;

            case INFO_DEFINICION:

                callbackNavigation.setOrientacionForzada(false);

                vista = inflater.inflate(R.layout.stw_masinfo_item, container, false);

                tituloResourceID = R.string.stw_masinfo_definicion;
                parrafosResourceID = new int[]{
                        R.string.stw_rcv_info_definicion_p1
                };

                break;

            case INFO_INTERPRETACION:

                callbackNavigation.setOrientacionForzada(false);

                vista = inflater.inflate(R.layout.stw_masinfo_item, container, false);

                tituloResourceID = R.string.stw_masinfo_interpretacion;
                // Six paragraphs, each inflated into its own TextView by the loop after the
                // switch.
                parrafosResourceID = new int[]{
                    R.string.stw_rcv_info_interpretacion_p1,
                    R.string.stw_rcv_info_interpretacion_p2,
                    R.string.stw_rcv_info_interpretacion_p3,
                    R.string.stw_rcv_info_interpretacion_p4,
                    R.string.stw_rcv_info_interpretacion_p5,
                    R.string.stw_rcv_info_interpretacion_p6,
                };

                break;

            case INFO_PARA_QUE_SE_USA:

                callbackNavigation.setOrientacionForzada(false);

                vista = inflater.inflate(R.layout.stw_masinfo_item, container, false);

                tituloResourceID = R.string.stw_masinfo_paraque;
                parrafosResourceID = new int[]{
                        R.string.stw_rcv_info_paraque_p1,
                        R.string.stw_rcv_info_paraque_p2
                    };

                break;

            case INFO_EN_QUE_SE_BASA:

                callbackNavigation.setOrientacionForzada(true);

                vista = inflater.inflate(R.layout.stw_webview_embedded, container, false);

                final WebView webView = (WebView) vista.findViewById(R.id.webview);

                webView.setWebChromeClient(new WebChromeClient());

                WebSettings webSettings = webView.getSettings();
                // Wide viewport plus overview mode fits the page's full width on screen at first,
                // and the zoom settings let the user enlarge it.
                webSettings.setLoadWithOverviewMode(true);
                webSettings.setUseWideViewPort(true);
                webSettings.setSupportZoom(true);
                webSettings.setBuiltInZoomControls(true);

                // Read from the app's bundled assets folder, so the page loads without a network
                // connection.
                String urlUTF = "file:///android_asset/html/rcv/RCV_enquesebasa.html";

                webView.loadUrl(urlUTF);

                break;

            case INFO_BIBLIOGRAFIA:

                callbackNavigation.setOrientacionForzada(false);

                vista = inflater.inflate(R.layout.stw_masinfo_item, container, false);

                tituloResourceID = R.string.stw_masinfo_bibliografia;
                parrafosResourceID = new int[]{
                        R.string.stw_rcv_info_bibliografia_p1
                };

                break;
        }

        // Runs for every section. Afterwards, the middle navigator control is hidden and the side
        // controls get this calculator's labels, each one only when its field is not null.
        asignarControlesNavigator(vista, seccionActual);

        if (navigatorMid != null)
            navigatorMid.setVisibility(View.GONE);

        if (navigatorLeft != null)
            navigatorLeft.setText(R.string.stw_rcv_anchor_left_navigator);

        if (navigatorRight != null)
            navigatorRight.setText(R.string.stw_rcv_anchor_right_navigator);

        // Only text sections set a title ID. Each paragraph resource becomes a new TextView that
        // is filled by AddLiksToTextViews and then added to the paragraph container.
        if (tituloResourceID != -1) {
            TextView titulo = (TextView) vista.findViewById(R.id.masinfo_item_title);
            LinearLayout parrafos = (LinearLayout) vista.findViewById(R.id.masinfo_paragraph_container);
            titulo.setText(tituloResourceID);
            for (int parrafoResourceID : parrafosResourceID) {
                TextView newParrafo = (TextView) inflater.inflate(R.layout.stw_masinfo_item_paragraph, parrafos, false);
                AddLiksToTextViews(newParrafo, parrafoResourceID);
                parrafos.addView(newParrafo);
            }
        }

        if (savedInstanceState == null)
        {
            Log.i(TAG, "Fragment recreado con savedInstance no nula");
        }

        STWFontManager.setTipoFuente(vista, STWFontManager.FuentesPersonalizadas.FUENTE_PROXIMA_NOVA);

        //En la calculadora intentamos calcular con los datos ya introducidos
        if (seccionActual.equals(SECCIONES.CALCULADORA))
        {
            // Limited to CALCULADORA because the input fields it reads are assigned only in that
            // branch. It runs after every control and listener is in place, so values already
            // present in the inputs give a result as soon as the view appears.
            calcularIfDatos();
        }

        return vista;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////////////
    // ABSTRACT METHODS
    ///////////////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void calcularIfDatos()
    {
        // If the focused view is an EditText directly inside an STWCompound and that compound's
        // validarWarnings() returns true, the method returns here, before the missing-data state
        // or any result is shown.
        View focusedView = getActivity().getCurrentFocus();
        if (focusedView != null)
        {
            if (focusedView instanceof EditText)
            {
                if (focusedView.getParent() instanceof STWCompound)
                {
                    STWCompound editedCompound = ((STWCompound)focusedView.getParent());
                    //Si el view que tenía el foco es un compound, comprobamos si está OK para seleccionar
                    if (editedCompound.validarWarnings())
                    {
                        return;
                    }
                }
            }
        }

        // The missing-data state is shown first on every pass that gets this far. Only a complete
        // set of inputs replaces it, through showVisualizacionResultados at the end.
        super.showVisualizacionFaltanDatos();

        boolean hombre =  hombreOMujer.isHombreSelected();
        // Age is read as an Integer and the other three measurements as Floats; any of them may be
        // null when its input has no usable value.
        Integer edad = compoundEdad.getDatoInt();
        boolean diabetes = switchDiabetes.isChecked();
        boolean fumador = switchFumador.isChecked();
        Float colesterolTotal = compoundColesterolTotal.getDatoFloat();
        Float colesterolHDL = compoundColesterolHDL.getDatoFloat();
        Float presionArterial = compoundPresionArterial.getDatoFloat();
        boolean tratamiento = switchTratamiento.isChecked();
        // All four measurements must be non-null and greater than zero. This also keeps every
        // Math.log argument positive, since log(0) is negative infinity and a negative argument
        // gives NaN.
        boolean datosOK = edad != null && edad > 0 && colesterolTotal != null && colesterolTotal > 0 &&
                colesterolHDL != null && colesterolHDL > 0 && presionArterial != null && presionArterial > 0;

        float rcv;
        float riesgo;

        if (datosOK)
        {
            double pwTA;
            float fumadoR;
            float diabetesR;

            // hombre false selects the first coefficient set and true the second. In both, the
            // multiplier for the log of pressure depends on the treatment switch, while smoking
            // and diabetes each add a fixed constant when checked and zero otherwise.
            if (hombre == false)
            {
                pwTA = (tratamiento ? 2.82263 : 2.76157);
                fumadoR =  (fumador ? 0.52873f : 0);
                diabetesR = (diabetes ? 0.69154f : 0);

                // Sums weighted logs of age, total cholesterol, HDL (subtracted) and pressure,
                // adds the smoking and diabetes terms, and subtracts a constant. Example with
                // hombre false, age 50, total 200, HDL 50, pressure 120 and all switches off:
                // 9.1106 + 6.4059 - 2.7710 + 13.2210 - 26.1931 = -0.2266.
                rcv = (float)(Math.log(edad) * 2.32888) + (float)(Math.log(colesterolTotal) * 1.20904) -
                        (float)(Math.log(colesterolHDL) * 0.70833) + (float)(Math.log(presionArterial) * pwTA) + fumadoR + diabetesR - 26.1931f;
                // riesgo = 100 * (1 - 0.95012^exp(score)). For the example, exp(-0.2266) is about
                // 0.7972 and 0.95012^0.7972 is about 0.9600, which gives about 3.997 percent. A
                // higher score raises the exponent and therefore the percentage.
                riesgo = 100 * (float)(1 - Math.pow(0.95012, (Math.exp(rcv))));
            }
            else
            {
                pwTA = (tratamiento ? 1.99881 : 1.93303);
                fumadoR =  (fumador ? 0.65451f : 0);
                diabetesR = (diabetes ? 0.57367f : 0);

                rcv = (float)(Math.log(edad) * 3.06117) + (float)(Math.log(colesterolTotal) * 1.1237) -
                        (float)(Math.log(colesterolHDL) * 0.93263) + (float)(Math.log(presionArterial) * pwTA) + fumadoR + diabetesR - 23.9802f;
                // Same formula shape as the other branch, with a base of 0.88936 and its own
                // coefficients and constant.
                riesgo = 100 * (float)(1 - Math.pow(0.88936, (Math.exp(rcv))));
            }

            //Primera linea
            rcv = Math.round(rcv * 100f) / 100f;
            // The float is appended through its Float.toString form, so a whole value shows one
            // decimal ("4.0") rather than two. The text then passes through Html.fromHtml, so
            // markup in the string resource is rendered.
            StringBuilder resultado = new StringBuilder(getString(R.string.stw_rcv_resultado)).append(" ").append(rcv);
            tx_resultado.setText(Html.fromHtml(resultado.toString()));

            //Segunda linea
            riesgo = Math.round(riesgo * 100f) / 100f;
            StringBuilder riesgoTXT = new StringBuilder(getString(R.string.stw_rcv_riesgo)).append(" ").append(riesgo).append("%");
            tx_resultado_second_line.setText(Html.fromHtml(riesgoTXT.toString()));

            // Switches to the results state only after both result lines have been filled.
            super.showVisualizacionResultados();
        }
    }

}
