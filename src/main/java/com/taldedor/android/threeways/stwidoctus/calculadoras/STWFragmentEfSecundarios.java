/*
 * Builds one calculator screen and its info pages inside a host that supplies navigation, result
 * panels and fonts through STWFragmentBase. onCreateView reads the current section's ordinal and
 * maps it to a SECCIONES constant. It then inflates either the calculator layout, the info menu, a
 * text info page or an embedded web page. It also sets up the navigator bar for every section. In
 * the calculator section the combo's selected position picks a constant of
 * ARVS_EFECTOS_SECUNDARIOS, and calcularIfDatos turns that constant into three HTML lists written
 * to tx_graves, tx_frecuentes and tx_otros. Those views and the combo are assigned only in the
 * CALCULADORA branch of onCreateView, so calcularIfDatos depends on that branch having run first.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taldedor.android.threeways.stwidoctus.R;
import com.taldedor.android.threeways.stwidoctus.controles.STWCombo;
import com.taldedor.android.threeways.stwidoctus.enumeraciones.ARVS_EFECTOS_SECUNDARIOS;
import com.taldedor.android.threeways.stwidoctus.enumeraciones.CALCULADORA;
import com.taldedor.android.threeways.stwidoctus.enumeraciones.SECCIONES;
import com.taldedor.android.threeways.stwidoctus.tools.STWFontManager;

/**
 * Fragment tied to CALCULADORA.EFSECUNDARIOS through the base constructor. The base class supplies
 * callbackNavigation, the controles list, the navigator views, the combo listener and the helpers
 * for showing results or the missing-data state.
 */
public class STWFragmentEfSecundarios extends STWFragmentBase {
    /**
     * Log tag shared by every Log call in this class, including the out-of-range section and
     * out-of-range selection messages.
     */
    private static final String TAG = "STWFragmentEfSec";
    private static final boolean D = false;

    /**
     * Only input of the calculator; its selected position is used directly as an ordinal into
     * ARVS_EFECTOS_SECUNDARIOS, so the combo's item order must follow the enum's declaration
     * order.
     */
    private STWCombo comboSelectARV;
    /**
     * Result views for the three lists. They are assigned only when the CALCULADORA section is
     * built, and they stay null for the info sections.
     */
    private TextView tx_graves;
    private TextView tx_frecuentes;
    private TextView tx_otros;
    /**
     * Hidden at the start of every calcularIfDatos call and made visible again only after a full
     * result has been written.
     */
    private TextView tx_disclaimer;


    /**
     * Public no-argument constructor, which Android needs to recreate the fragment. Arguments
     * therefore travel through newInstance's Bundle rather than constructor parameters.
     */
    public STWFragmentEfSecundarios() {
        super(CALCULADORA.EFSECUNDARIOS);
    }

    /**
     * Stores the section as its enum ordinal under "stw_arg_seccion_mostrando". For example, a
     * section declared third is stored as 2. A null section stores no arguments at all, leaving
     * getSeccionActual in the base to decide. Reordering SECCIONES changes which section a stored
     * ordinal means.
     */
    public static STWFragmentEfSecundarios newInstance(SECCIONES seccion) {
        STWFragmentEfSecundarios fragment = new STWFragmentEfSecundarios();

        if (seccion != null) {
            Bundle args = new Bundle();
            args.putInt("stw_arg_seccion_mostrando", seccion.ordinal());
            fragment.setArguments(args);
        }
        return fragment;
    }

    /**
     * Deliberately empty: results from started activities are ignored by this screen.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Clears whatever the container already holds before the new child view is returned, so
        // switching sections does not stack one layout on top of another.
        container.removeAllViews();
        SECCIONES seccion;
        // getSeccionActual returns an ordinal. An out-of-range value, such as 99 or -1, raises an
        // ArrayIndexOutOfBoundsException (a subclass of IndexOutOfBoundsException). The catch
        // turns that into the calculator section instead of a crash.
        try {
            seccion = SECCIONES.values()[getSeccionActual()];
        } catch (IndexOutOfBoundsException e) {
            Log.e(TAG, "Sección solicitada no encontrada en el enum de secciones. Se recupera la sección por defecto");
            seccion = SECCIONES.CALCULADORA;
        }
        // These three locals carry the branch's choices to the shared code after the switch: a
        // null resTitulo skips the paragraph block, and an empty resParrafos adds nothing.
        View childView = null;      //Vista que este fragment añadirá a su vista padre
        Integer resTitulo = null;   //Será null si no procede añadir título
        int[] resParrafos = {};     //Será vacio si no procede añadir párrafos

        // Each branch first sets whether the orientation is forced. Only INFO_EN_QUE_SE_BASA
        // passes true; every other branch passes false, so leaving the web page releases the
        // orientation again.
        switch (seccion) {
            case CALCULADORA:
                callbackNavigation.setOrientacionForzada(false);
                childView = inflater.inflate(R.layout.stw_calculadora_efsecundarios, container, false);

                // Lets the base find its result and missing-data panels in this layout before
                // calcularIfDatos toggles them.
                asignarControlesResultados(childView);
                tx_graves = (TextView) childView.findViewById(R.id.stw_efsecundarios_graves);
                tx_frecuentes = (TextView) childView.findViewById(R.id.stw_efsecundarios_frecuentes);
                tx_otros = (TextView) childView.findViewById(R.id.stw_efsecundarios_otros);
                tx_disclaimer = (TextView) childView.findViewById(R.id.stw_efsec_disclaimer);
                comboSelectARV = (STWCombo) childView.findViewById(R.id.stw_efsecundarios_select_arv);
                // Registering the combo in controles lets base-class code that walks that list
                // reach it along with any other inputs.
                controles.add(comboSelectARV);

                // The listener comes from the base class, so whatever a selection change triggers
                // is decided there, not here.
                comboSelectARV.setOnItemSelectedListener(listenerSTWComboChangeListener);

                break;
            case INFO_MENU:
                callbackNavigation.setOrientacionForzada(false);
                childView = inflater.inflate(R.layout.stw_masinfo_menu, container, false);
                // Five buttons share one listener; each differs only by its tag.
                Button btnDefinicion = (Button) childView.findViewById(R.id.btn_masinfo_defiinicio);
                Button btnParaQue = (Button) childView.findViewById(R.id.btn_masinfo_paraque);
                Button btnEnQue = (Button) childView.findViewById(R.id.btn_masinfo_enque);
                Button btnInterpretacion = (Button) childView.findViewById(R.id.btn_masinfo_intepretacion);
                Button btnBibliografia = (Button) childView.findViewById(R.id.btn_masinfo_bibliografia);

                //El tag de cada botón contiene el ordinal de la sección a mostrar
                View.OnClickListener showSecundariaListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SECCIONES seccionNueva = null;
                        try {
                            // A tag that does not parse, including a null tag, throws
                            // NumberFormatException. An ordinal outside SECCIONES throws
                            // IndexOutOfBoundsException. Both are swallowed by the catch below, so
                            // the click simply does nothing.
                            Integer seccionOrdinal = Integer.valueOf((String) v.getTag());

                            if (seccionOrdinal != null) {
                                seccionNueva = SECCIONES.values()[seccionOrdinal];

                                // getCalculadora() passes this fragment's own calculator id, so
                                // navigation stays inside the EFSECUNDARIOS screens and only the
                                // section changes.
                                callbackNavigation.navegarA(getCalculadora(), seccionNueva);
                            }
                        } catch (NullPointerException | NumberFormatException | IndexOutOfBoundsException ignored) {
                        }
                    }
                };
                btnDefinicion.setOnClickListener(showSecundariaListener);
                btnParaQue.setOnClickListener(showSecundariaListener);
                btnEnQue.setOnClickListener(showSecundariaListener);
                btnInterpretacion.setOnClickListener(showSecundariaListener);
                btnBibliografia.setOnClickListener(showSecundariaListener);
                break;
            // Text info pages only pick a title and paragraph resources here; the shared block
            // after the switch fills the stw_masinfo_item layout.
            case INFO_DEFINICION:
                callbackNavigation.setOrientacionForzada(false);
                childView = inflater.inflate(R.layout.stw_masinfo_item, container, false);
                resTitulo = R.string.stw_masinfo_definicion;
                resParrafos = new int[]{R.string.stw_efsecundarios_info_definicion_p1};
                break;
            case INFO_PARA_QUE_SE_USA:
                callbackNavigation.setOrientacionForzada(false);
                childView = inflater.inflate(R.layout.stw_masinfo_item, container, false);
                resTitulo = R.string.stw_masinfo_paraque;
                resParrafos = new int[]{R.string.stw_efsecundarios_info_paraque_p1};
                break;
            case INFO_EN_QUE_SE_BASA:
                // The only section that forces orientation, presumably so the embedded page keeps
                // a fixed layout while zooming.
                callbackNavigation.setOrientacionForzada(true);
                childView = inflater.inflate(R.layout.stw_webview_embedded, container, false);

                WebView webView = (WebView) childView.findViewById(R.id.webview);
                // A WebChromeClient is set before loading, so browser-style events such as
                // progress or dialogs are handled by a default client instead of being dropped.
                webView.setWebChromeClient(new WebChromeClient());

                WebSettings wSettings = webView.getSettings();
                // Overview mode together with a wide viewport zooms the page out to fit the screen
                // width, while zoom support and built-in controls let the user pinch back in.
                wSettings.setLoadWithOverviewMode(true);
                wSettings.setUseWideViewPort(true);
                wSettings.setSupportZoom(true);
                wSettings.setBuiltInZoomControls(true);
                // Passing true also clears disk-cached files, so the page is read again from the
                // packaged assets each time this section opens.
                webView.clearCache(true);

                webView.loadUrl("file:///android_asset/html/efsecundarios/efectos_secundarios_enquesebasa.html");
                break;
            case INFO_INTERPRETACION:
                callbackNavigation.setOrientacionForzada(false);
                childView = inflater.inflate(R.layout.stw_masinfo_item, container, false);
                resTitulo = R.string.stw_masinfo_interpretacion;
                // The four paragraphs are added in array order, so their order here is the order
                // shown on screen.
                resParrafos = new int[]{R.string.stw_efsecundarios_info_interpretacion_p1,
                        R.string.stw_efsecundarios_info_interpretacion_p2,
                        R.string.stw_efsecundarios_info_interpretacion_p3,
                        R.string.stw_efsecundarios_info_interpretacion_p4};
                break;
            case INFO_BIBLIOGRAFIA:
                callbackNavigation.setOrientacionForzada(false);
                childView = inflater.inflate(R.layout.stw_masinfo_item, container, false);
                resTitulo = R.string.stw_masinfo_bibliografia;
                resParrafos = new int[]{R.string.stw_efsecundarios_info_bibliografia_p1};
                break;
        }
        // Runs after the switch for every section, using the chosen childView. If no case matched,
        // childView would still be null at this point.
        asignarControlesNavigator(childView, seccion);
        // Each navigator view is checked for null because the base assigns only those present in
        // the inflated layout. The middle control is hidden, and the side ones get this
        // calculator's labels.
        if (navigatorMid != null) {
            navigatorMid.setVisibility(View.GONE);
        }
        if (navigatorLeft != null) {
            navigatorLeft.setText(R.string.stw_efsecundarios_anchor_left_navigator);
        }
        if (navigatorRight != null) {
            navigatorRight.setText(R.string.stw_efsecundarios_anchor_right_navigator);
        }


        //Si procede añadir título
        if (resTitulo != null) {
            TextView tituloItem = (TextView) childView.findViewById(R.id.masinfo_item_title);
            LinearLayout contedorParrafos = (LinearLayout) childView.findViewById(R.id.masinfo_paragraph_container);

            //Información común a todos los items
            tituloItem.setText(resTitulo);

            //Se añaden las vistas con los textos al linearLayout
            for(int resString: resParrafos) {
                // Inflating with the container as parent but attachToRoot false gives the TextView
                // layout params that match the LinearLayout. The explicit addView below then
                // attaches it, one view per paragraph.
                TextView datoView = (TextView) inflater.inflate(R.layout.stw_masinfo_item_paragraph, contedorParrafos, false);
                // The base helper fills the paragraph view from its string resource.
                AddLiksToTextViews(datoView, resString);

                contedorParrafos.addView(datoView);
            }
        }

        // The saved state is only logged; nothing is restored here, so the combo's selection is
        // not reapplied by this method.
        if (savedInstanceState != null) {
            Log.i(TAG, "Fragment recreado con savedInstance no nula");
        }

        // Applied last, to the whole inflated tree, so it also covers the paragraph views added in
        // the loop above.
        STWFontManager.setTipoFuente(childView, STWFontManager.FuentesPersonalizadas.FUENTE_PROXIMA_NOVA);
        return childView;
    }

    /**
     * Rebuilds the three lists from the current combo selection. It starts in the missing-data
     * state, so any early exit leaves that state on screen.
     */
    @Override
    public void calcularIfDatos() {
        ARVS_EFECTOS_SECUNDARIOS arv;
        StringBuilder sbResultadoGraves = new StringBuilder();
        StringBuilder sbResultadoFrecuentes = new StringBuilder();
        StringBuilder sbResultadoOtros = new StringBuilder();

        // Resetting first makes the method idempotent: a previous result is never left visible
        // when the new selection is invalid or absent.
        super.showVisualizacionFaltanDatos();
        tx_disclaimer.setVisibility(View.INVISIBLE);

        // Without a selection, control drops to the else branch and only logs. The missing-data
        // view set above stays.
        if (comboSelectARV.hasDato()) { //Si hay dato seleccionado
            try {
                // The position maps straight to an ordinal: position 2 selects
                // ARVS_EFECTOS_SECUNDARIOS.values()[2]. A position beyond the enum returns early
                // with the missing-data view still showing.
                arv = ARVS_EFECTOS_SECUNDARIOS.values()[comboSelectARV.getPosicionSeleccionada()];
            } catch (IndexOutOfBoundsException e) {
                Log.e(TAG, "Seleccionado un ARV que está fuera de los límites de la enumeración: " + comboSelectARV.getPosicionSeleccionada() + ". Salimos con mensaje de faltan datos.");
                return; //Salir sin calcular para mostrar mensaje de faltan datos
            }

            // Format rule for every case: each entry is "- " plus a string, with "<br>" between
            // entries but not after the last. A category with no entries gets the no_tiene string
            // alone, without a dash. A constant with no case here leaves all three builders empty,
            // yet results are still shown, as blank lists.
            switch (arv) { //Selección de ARV y generación del resultado según el resultado del cálculo
                case ABACAVIR:
                    //Graves
                    sbResultadoGraves.append("- ").append(getString(R.string.stw_efsecundarios_graves_reacciones)).append("<br>");
                    sbResultadoGraves.append("- ").append(getString(R.string.stw_efsecundarios_graves_cardiopatia));

                    //Frecuentes
                    sbResultadoFrecuentes.append(getString(R.string.stw_efsecundarios_no_tiene));

                    //Otros
                    sbResultadoOtros.append("- ").append(getString(R.string.stw_efsecundarios_otros_sintomas));
                    break;
                case ATAZANAVIR:
                    //Graves
                    sbResultadoGraves.append(getString(R.string.stw_efsecundarios_no_tiene));

                    //Frecuentes
                    sbResultadoFrecuentes.append("- ").append(getString(R.string.stw_efsecundarios_frecuentes_nauseas)).append("<br>");
                    sbResultadoFrecuentes.append("- ").append(getString(R.string.stw_efsecundarios_frecuentes_diarrea));

                    //Otros
                    sbResultadoOtros.append("- ").append(getString(R.string.stw_efsecundarios_otros_ictericia)).append("<br>");
                    sbResultadoOtros.append("- ").append(getString(R.string.stw_efsecundarios_otros_colelitiasis)).append("<br>");
                    sbResultadoOtros.append("- ").append(getString(R.string.stw_efsecundarios_otros_disminucion)).append("<br>");
                    sbResultadoOtros.append("- ").append(getString(R.string.stw_efsecundarios_otros_nefrolitiasis)).append("<br>");
                    sbResultadoOtros.append("- ").append(getString(R.string.stw_efsecundarios_otros_dislipemia));
                    break;
                case DARUNAVIR:
                    //Graves
                    sbResultadoGraves.append(getString(R.string.stw_efsecundarios_no_tiene));

                    //Frecuentes
                    sbResultadoFrecuentes.append("- ").append(getString(R.string.stw_efsecundarios_frecuentes_nauseas)).append("<br>");
                    sbResultadoFrecuentes.append("- ").append(getString(R.string.stw_efsecundarios_frecuentes_diarrea));

                    //Otros
                    sbResultadoOtros.append("- ").append(getString(R.string.stw_efsecundarios_otros_exantema)).append("<br>");
                    sbResultadoOtros.append("- ").append(getString(R.string.stw_efsecundarios_otros_nefrolitiasis)).append("<br>");
                    sbResultadoOtros.append("- ").append(getString(R.string.stw_efsecundarios_otros_dislipemia));
                    break;
                // The graves list has three entries, so the <br> appears after the first two and
                // is omitted after the cardiopatia line.
                case DIDANOSINA:
                    //Graves
                    sbResultadoGraves.append("- ").append(getString(R.string.stw_efsecundarios_graves_hiperlactatemia)).append("<br>");
                    sbResultadoGraves.append("- ").append(getString(R.string.stw_efsecundarios_graves_pancreatitis)).append("<br>");
                    sbResultadoGraves.append("- ").append(getString(R.string.stw_efsecundarios_graves_cardiopatia));

                    //Frecuentes
                    sbResultadoFrecuentes.append("- ").append(getString(R.string.stw_efsecundarios_frecuentes_neuropatia));

                    //Otros
                    sbResultadoOtros.append("- ").append(getString(R.string.stw_efsecundarios_otros_esteatosis)).append("<br>");
                    sbResultadoOtros.append("- ").append(getString(R.string.stw_efsecundarios_otros_fibrosis));
                    break;
                case EFAVIRENZ:
                    //Graves
                    sbResultadoGraves.append(getString(R.string.stw_efsecundarios_no_tiene));

                    //Frecuentes
                    sbResultadoFrecuentes.append("- ").append(getString(R.string.stw_efsecundarios_frecuentes_mareo)).append("<br>");
                    sbResultadoFrecuentes.append("- ").append(getString(R.string.stw_efsecundarios_frecuentes_alteraciones)).append("<br>");
                    sbResultadoFrecuentes.append("- ").append(getString(R.string.stw_efsecundarios_frecuentes_dislipemia)).append("<br>");
                    sbResultadoFrecuentes.append("- ").append(getString(R.string.stw_efsecundarios_frecuentes_disminucion));

                    //Otros
                    sbResultadoOtros.append("- ").append(getString(R.string.stw_efsecundarios_otros_exantema)).append("<br>");
                    sbResultadoOtros.append("- ").append(getString(R.string.stw_efsecundarios_otros_hepatitis)).append("<br>");
                    sbResultadoOtros.append("- ").append(getString(R.string.stw_efsecundarios_otros_depresion)).append("<br>");
                    sbResultadoOtros.append("- ").append(getString(R.string.stw_efsecundarios_otros_genecomastia)).append("<br>");
                    sbResultadoOtros.append("- ").append(getString(R.string.stw_efsecundarios_otros_teratogenesis));
                    break;
                // All three categories get only the no_tiene string, the same output as the
                // LAMIVUDINA case.
                case EMTRICITABINA:
                    //Graves
                    sbResultadoGraves.append(getString(R.string.stw_efsecundarios_no_tiene));

                    //Frecuentes
                    sbResultadoFrecuentes.append(getString(R.string.stw_efsecundarios_no_tiene));

                    //Otros
                    sbResultadoOtros.append(getString(R.string.stw_efsecundarios_no_tiene));
                    break;
                case ENFUVIRTIDE:
                    //Graves
                    sbResultadoGraves.append("- ").append(getString(R.string.stw_efsecundarios_graves_nodulos));

                    //Frecuentes
                    sbResultadoFrecuentes.append(getString(R.string.stw_efsecundarios_no_tiene));

                    //Otros
                    sbResultadoOtros.append("- ").append(getString(R.string.stw_efsecundarios_otros_hipersensibilidad));
                    break;
                case ESTAVUDINA:
                    //Graves
                    sbResultadoGraves.append("- ").append(getString(R.string.stw_efsecundarios_graves_hiperlactatemia)).append("<br>");
                    sbResultadoGraves.append("- ").append(getString(R.string.stw_efsecundarios_graves_pancreatitis));

                    //Frecuentes
                    sbResultadoFrecuentes.append("- ").append(getString(R.string.stw_efsecundarios_frecuentes_esteatosis)).append("<br>");
                    sbResultadoFrecuentes.append("- ").append(getString(R.string.stw_efsecundarios_frecuentes_lipoatrofia)).append("<br>");
                    sbResultadoFrecuentes.append("- ").append(getString(R.string.stw_efsecundarios_frecuentes_neuropatia)).append("<br>");
                    sbResultadoFrecuentes.append("- ").append(getString(R.string.stw_efsecundarios_frecuentes_dislipemia));

                    //Otros
                    sbResultadoOtros.append(getString(R.string.stw_efsecundarios_no_tiene));
                    break;
                case ETRAVIRINA:
                    //Graves
                    sbResultadoGraves.append(getString(R.string.stw_efsecundarios_no_tiene));

                    //Frecuentes
                    sbResultadoFrecuentes.append(getString(R.string.stw_efsecundarios_no_tiene));

                    //Otros
                    sbResultadoOtros.append("- ").append(getString(R.string.stw_efsecundarios_otros_exantema));
                    break;
                case FOSAMPRENAVIR:
                    //Graves
                    sbResultadoGraves.append("- ").append(getString(R.string.stw_efsecundarios_graves_cardiopatia));

                    //Frecuentes
                    sbResultadoFrecuentes.append("- ").append(getString(R.string.stw_efsecundarios_frecuentes_nauseas)).append("<br>");
                    sbResultadoFrecuentes.append("- ").append(getString(R.string.stw_efsecundarios_frecuentes_diarrea)).append("<br>");
                    sbResultadoFrecuentes.append("- ").append(getString(R.string.stw_efsecundarios_frecuentes_dislipemia));

                    //Otros
                    sbResultadoOtros.append("- ").append(getString(R.string.stw_efsecundarios_otros_exantema));
                    break;
                // The graves entry here has no separating blank line before the frecuentes block,
                // unlike the other cases; the output format is unaffected.
                case INDINAVIR:
                    //Graves
                    sbResultadoGraves.append("- ").append(getString(R.string.stw_efsecundarios_graves_cardiopatia));
                    //Frecuentes
                    sbResultadoFrecuentes.append("- ").append(getString(R.string.stw_efsecundarios_frecuentes_nefrolitiasis)).append("<br>");
                    sbResultadoFrecuentes.append("- ").append(getString(R.string.stw_efsecundarios_frecuentes_xerodermia)).append("<br>");
                    sbResultadoFrecuentes.append("- ").append(getString(R.string.stw_efsecundarios_frecuentes_dislipemia)).append("<br>");
                    sbResultadoFrecuentes.append("- ").append(getString(R.string.stw_efsecundarios_frecuentes_aumento));

                    //Otros
                    sbResultadoOtros.append("- ").append(getString(R.string.stw_efsecundarios_otros_onicodistrofia)).append("<br>");
                    sbResultadoOtros.append("- ").append(getString(R.string.stw_efsecundarios_otros_ictericia)).append("<br>");
                    sbResultadoOtros.append("- ").append(getString(R.string.stw_efsecundarios_otros_diabetes));
                    break;
                case LAMIVUDINA:
                    //Graves
                    sbResultadoGraves.append(getString(R.string.stw_efsecundarios_no_tiene));

                    //Frecuentes
                    sbResultadoFrecuentes.append(getString(R.string.stw_efsecundarios_no_tiene));

                    //Otros
                    sbResultadoOtros.append(getString(R.string.stw_efsecundarios_no_tiene));
                    break;
                case LOPINAVIR_RITONAVIR:
                    //Graves
                    sbResultadoGraves.append("- ").append(getString(R.string.stw_efsecundarios_graves_cardiopatia));

                    //Frecuentes
                    sbResultadoFrecuentes.append("- ").append(getString(R.string.stw_efsecundarios_frecuentes_nauseas)).append("<br>");
                    sbResultadoFrecuentes.append("- ").append(getString(R.string.stw_efsecundarios_frecuentes_diarrea)).append("<br>");
                    sbResultadoFrecuentes.append("- ").append(getString(R.string.stw_efsecundarios_frecuentes_dislipemia));

                    //Otros
                    sbResultadoOtros.append("- ").append(getString(R.string.stw_efsecundarios_otros_disminucion));
                    break;
                case MARAVIROC:
                    //Graves
                    sbResultadoGraves.append("- ").append(getString(R.string.stw_efsecundarios_graves_cardiopatia));

                    //Frecuentes
                    sbResultadoFrecuentes.append(getString(R.string.stw_efsecundarios_no_tiene));

                    //Otros
                    sbResultadoOtros.append("- ").append(getString(R.string.stw_efsecundarios_otros_hepatitis)).append("<br>");
                    sbResultadoOtros.append("- ").append(getString(R.string.stw_efsecundarios_otros_incremento));
                    break;
                case NELFINAVIR:
                    //Graves
                    sbResultadoGraves.append(getString(R.string.stw_efsecundarios_no_tiene));

                    //Frecuentes
                    sbResultadoFrecuentes.append("- ").append(getString(R.string.stw_efsecundarios_frecuentes_nauseas)).append("<br>");
                    sbResultadoFrecuentes.append("- ").append(getString(R.string.stw_efsecundarios_frecuentes_diarrea));

                    //Otros
                    sbResultadoOtros.append(getString(R.string.stw_efsecundarios_no_tiene));
                    break;
                case NEVIRAPINA:
                    //Graves
                    sbResultadoGraves.append("- ").append(getString(R.string.stw_efsecundarios_graves_reaccion)).append("<br>");
                    sbResultadoGraves.append("- ").append(getString(R.string.stw_efsecundarios_graves_exantema));

                    //Frecuentes
                    sbResultadoFrecuentes.append(getString(R.string.stw_efsecundarios_no_tiene));

                    //Otros
                    sbResultadoOtros.append("- ").append(getString(R.string.stw_efsecundarios_otros_hepatitis_sensi));
                    break;
                case RALTEGRAVIR:
                    //Graves
                    sbResultadoGraves.append("- ").append(getString(R.string.stw_efsecundarios_graves_rabdomiolisis));

                    //Frecuentes
                    sbResultadoFrecuentes.append(getString(R.string.stw_efsecundarios_no_tiene));

                    //Otros
                    sbResultadoOtros.append("- ").append(getString(R.string.stw_efsecundarios_otros_nauseas)).append("<br>");
                    sbResultadoOtros.append("- ").append(getString(R.string.stw_efsecundarios_otros_miopatia)).append("<br>");
                    sbResultadoOtros.append("- ").append(getString(R.string.stw_efsecundarios_otros_cefalea));
                    break;
                case RILPIVIRINA:
                    //Graves
                    sbResultadoGraves.append(getString(R.string.stw_efsecundarios_no_tiene));

                    //Frecuentes
                    sbResultadoFrecuentes.append(getString(R.string.stw_efsecundarios_no_tiene));

                    //Otros
                    sbResultadoOtros.append("- ").append(getString(R.string.stw_efsecundarios_otros_exantema)).append("<br>");
                    sbResultadoOtros.append("- ").append(getString(R.string.stw_efsecundarios_otros_hepatitis)).append("<br>");
                    sbResultadoOtros.append("- ").append(getString(R.string.stw_efsecundarios_otros_depresion)).append("<br>");
                    sbResultadoOtros.append("- ").append(getString(R.string.stw_efsecundarios_otros_alteraciones)).append("<br>");
                    sbResultadoOtros.append("- ").append(getString(R.string.stw_efsecundarios_otros_cefalea));
                    break;
                case SAQUINAVIR:
                    //Graves
                    sbResultadoGraves.append(getString(R.string.stw_efsecundarios_no_tiene));

                    //Frecuentes
                    sbResultadoFrecuentes.append("- ").append(getString(R.string.stw_efsecundarios_frecuentes_nauseas)).append("<br>");
                    sbResultadoFrecuentes.append("- ").append(getString(R.string.stw_efsecundarios_frecuentes_diarrea)).append("<br>");
                    sbResultadoFrecuentes.append("- ").append(getString(R.string.stw_efsecundarios_frecuentes_dislipemia));

                    //Otros
                    sbResultadoOtros.append(getString(R.string.stw_efsecundarios_no_tiene));
                    break;
                // The otros list uses stw_efsecundarios_otros_disminucion_osea and
                // stw_efsecundarios_otros_disminucion as two separate resources, so both lines
                // appear.
                case TENOFOVIR_DISOPROXIL_FUMARATO:
                    //Graves
                    sbResultadoGraves.append("- ").append(getString(R.string.stw_efsecundarios_graves_fanconi)).append("<br>");
                    sbResultadoGraves.append("- ").append(getString(R.string.stw_efsecundarios_graves_fracturas));

                    //Frecuentes
                    sbResultadoFrecuentes.append(getString(R.string.stw_efsecundarios_no_tiene));

                    //Otros
                    sbResultadoOtros.append("- ").append(getString(R.string.stw_efsecundarios_otros_disminucion_osea)).append("<br>");
                    sbResultadoOtros.append("- ").append(getString(R.string.stw_efsecundarios_otros_osteomalacia)).append("<br>");
                    sbResultadoOtros.append("- ").append(getString(R.string.stw_efsecundarios_otros_disminucion));
                    break;
                case TIPRANAVIR:
                    //Graves
                    sbResultadoGraves.append("- ").append(getString(R.string.stw_efsecundarios_graves_hepatitis)).append("<br>");
                    sbResultadoGraves.append("- ").append(getString(R.string.stw_efsecundarios_graves_hemorragia)).append("<br>");
                    sbResultadoGraves.append("- ").append(getString(R.string.stw_efsecundarios_graves_dislipemia));

                    //Frecuentes
                    sbResultadoFrecuentes.append("- ").append(getString(R.string.stw_efsecundarios_frecuentes_nauseas)).append("<br>");
                    sbResultadoFrecuentes.append("- ").append(getString(R.string.stw_efsecundarios_frecuentes_diarrea));

                    //Otros
                    sbResultadoOtros.append(getString(R.string.stw_efsecundarios_no_tiene));
                    break;
                // The longest otros list: six entries joined by five <br> separators.
                case ZIDOVUDINA:
                    //Graves
                    sbResultadoGraves.append("- ").append(getString(R.string.stw_efsecundarios_graves_hiperlactatemia)).append("<br>");
                    sbResultadoGraves.append("- ").append(getString(R.string.stw_efsecundarios_graves_rabdomiolisis));

                    //Frecuentes
                    sbResultadoFrecuentes.append("- ").append(getString(R.string.stw_efsecundarios_frecuentes_lipoatrofia));

                    //Otros
                    sbResultadoOtros.append("- ").append(getString(R.string.stw_efsecundarios_otros_pigmentacion)).append("<br>");
                    sbResultadoOtros.append("- ").append(getString(R.string.stw_efsecundarios_otros_nauseas)).append("<br>");
                    sbResultadoOtros.append("- ").append(getString(R.string.stw_efsecundarios_otros_esteatosis)).append("<br>");
                    sbResultadoOtros.append("- ").append(getString(R.string.stw_efsecundarios_otros_miopatia)).append("<br>");
                    sbResultadoOtros.append("- ").append(getString(R.string.stw_efsecundarios_otros_dislipemia)).append("<br>");
                    sbResultadoOtros.append("- ").append(getString(R.string.stw_efsecundarios_otros_anemia));
                    break;
            }

            // Reached only after a valid selection has passed through the switch; the result panel
            // and disclaimer are shown together.
            super.showVisualizacionResultados();
            tx_disclaimer.setVisibility(View.VISIBLE);

            // Html.fromHtml turns each <br> into a line break. Any markup inside the string
            // resources is interpreted the same way, so those strings must be valid as HTML text.
            tx_graves.setText(Html.fromHtml(sbResultadoGraves.toString()));
            tx_frecuentes.setText(Html.fromHtml(sbResultadoFrecuentes.toString()));
            tx_otros.setText(Html.fromHtml(sbResultadoOtros.toString()));
        } else {
            // Logs the combo position for diagnosis; the missing-data view set at the start of the
            // method remains what the user sees.
            Log.e(TAG, "No hay dato de ARV seleccionado: " + comboSelectARV.getPosicionSeleccionada() + ". Salimos con mensaje de faltan datos.");
        }
    }

}
