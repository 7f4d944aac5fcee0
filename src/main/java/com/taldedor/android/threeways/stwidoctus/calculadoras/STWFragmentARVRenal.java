/*
 * Shows one screen of a renal dose calculator, chosen by a SECCIONES value. The CALCULADORA
 * section inflates an input form; the other sections inflate a titled list of paragraphs, a menu
 * of navigation buttons, or a WebView that loads a bundled HTML page. In the form, calcularIfDatos
 * reads the ARV picked in comboSelectARV, the hemodialysis switch and, when that switch is off,
 * the glomerular filtration value from compoundFiltradoGlomerular. It then walks fixed branches
 * that append dose numbers and string resources into three StringBuilders: the result line, a
 * second line and the text of a notes dialog. The view fields are assigned in onCreateView and
 * read later by calcularIfDatos and onActivityResult, so both methods depend on the CALCULADORA
 * layout having been inflated first.
 */
package com.taldedor.android.threeways.stwidoctus.calculadoras;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taldedor.android.threeways.stwidoctus.R;
import com.taldedor.android.threeways.stwidoctus.controles.STWCombo;
import com.taldedor.android.threeways.stwidoctus.controles.STWCompound;
import com.taldedor.android.threeways.stwidoctus.controles.STWSwitchSiNoCustom;
import com.taldedor.android.threeways.stwidoctus.enumeraciones.ARVS_RENAL;
import com.taldedor.android.threeways.stwidoctus.enumeraciones.CALCULADORA;
import com.taldedor.android.threeways.stwidoctus.enumeraciones.SECCIONES;
import com.taldedor.android.threeways.stwidoctus.tools.STWConstantes;
import com.taldedor.android.threeways.stwidoctus.tools.STWControl;
import com.taldedor.android.threeways.stwidoctus.tools.STWFontManager;

/**
 * Extends STWFragmentBase, which supplies the controles list, the navigation callback, the
 * navigator views and the display helpers called here. Every view field declared below is assigned
 * only when the CALCULADORA section is inflated; in the informational sections they stay null.
 */
public class STWFragmentARVRenal extends STWFragmentBase
{
    /**
     * Tag used by every Log call in this class, including the section fallback message and the
     * missing-data messages in calcularIfDatos.
     */
    private static final String TAG = "STWFragmentARVRenal";
    /**
     * Not read anywhere in this class.
     */
    private static final boolean D = false;

    /**
     * Container of the hemodialysis switch. calcularIfDatos shows it for any selected ARV except
     * the three combination constants and ELVITEGRAVIR_COBICISTAT_T_E, and hides it when no valid
     * ARV is selected.
     */
    private LinearLayout grupoHemodialisis;
    /**
     * Container of the filtration input. It is shown only when the hemodialysis switch is off for
     * an ARV that uses the switch. It is hidden again whenever the switch is turned on or the ARV
     * needs no filtration value.
     */
    private RelativeLayout grupoFiltradoGlomerular;

    /**
     * Each of these three inputs is also added to the inherited controles list in onCreateView.
     * That list is what the focus-listener loop there walks.
     */
    private STWSwitchSiNoCustom switchHemodialisis;
    private STWCombo comboSelectARV;
    private STWCompound compoundFiltradoGlomerular;

    /**
     * tx_resultado receives builderResult. tx_resultado_second_line receives
     * builderResultSecondLine and is hidden when that builder ends up empty.
     */
    private TextView tx_resultado, tx_resultado_second_line;

    /**
     * Made visible only when a calculation produced notes text. Its click listener is replaced on
     * every calculation, so the dialog always shows the notes from the latest run.
     */
    private ImageButton btnMasDatos;
    /**
     * Button that opens the external calculator; it is wired to the inherited
     * listenerLaunchCalculadoraMDRD4 in onCreateView.
     */
    private ImageButton btnLaunchCalculadoraExterna;

    /**
     * Android re-creates fragments through a public no-argument constructor, so the starting
     * section travels as an argument set in newInstance rather than as a constructor parameter.
     * CALCULADORA.ARVRENAL is handed to the base class as this fragment's calculator.
     */
    public STWFragmentARVRenal()
    {
        super(CALCULADORA.ARVRENAL);
    }

    /**
     * Factory that attaches the starting section as a fragment argument. With a null section no
     * Bundle is set at all, so the section used later is whatever getSeccionActual yields without
     * this argument.
     */
    public static STWFragmentARVRenal newInstance(SECCIONES seccionInicial)
    {
        STWFragmentARVRenal f = new STWFragmentARVRenal();

        if (seccionInicial != null)
        {
            // Supply index input as an argument.
            Bundle args = new Bundle();
            // The ordinal is stored rather than the constant name. onCreateView turns the index
            // from getSeccionActual back into a constant through SECCIONES.values(), so the order
            // of SECCIONES decides which section a stored index opens.
            args.putInt("stw_arg_seccion_mostrando", seccionInicial.ordinal());
            // Arguments are set on the fresh instance before anything attaches it, which is when
            // Android allows setArguments.
            f.setArguments(args);
        }

        return f;
    }

    // INICIO: Métodos de la clase Fragment donde montaremos la vista.
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Empties the container before inflating. The new view is inflated with attachToRoot
        // false, so the framework adds the returned view to the container, not this method.
        container.removeAllViews();

        SECCIONES seccionInflar;

        try {    /* Obtenemos la sección que estamos mostrando */
            // An index outside SECCIONES, for example -1 or values().length, throws
            // ArrayIndexOutOfBoundsException, a subclass of the caught exception. In that case the
            // calculator section is shown instead of failing.
            seccionInflar = SECCIONES.values()[getSeccionActual()];
        }
        catch (IndexOutOfBoundsException e) {
            Log.e(TAG, "Sección solicitada no encontrada en el enum de secciones. Se recupera la sección por defecto");
            seccionInflar = SECCIONES.CALCULADORA;
        }

        // Assigned by the switch below, where each case inflates its own layout into it. Every
        // step after the switch works on this root.
        View result = null;

        // Atributos para el caso de las secciones informativas...
        Integer idRecursoTitulo = null;
        // Starts empty so the paragraph loop after the switch adds nothing for sections that never
        // fill it. It is read only when idRecursoTitulo is non-null.
        int[] arrayIdRecursoCuerpo = new int[]{};


        // Each case inflates its layout and tells the navigation callback whether to force
        // orientation. Only INFO_EN_QUE_SE_BASA passes true; every other case passes false.
        switch (seccionInflar)
        {
            case CALCULADORA:
                // Calculator case: inflate the form, collect the views calcularIfDatos needs,
                // register the inputs and their listeners, then start with both optional groups
                // hidden.
                callbackNavigation.setOrientacionForzada(false);

                result = inflater.inflate(R.layout.stw_calculadora_arvrenal, container, false);

                // The inherited helper gets the freshly inflated root before any of the lookups
                // below.
                asignarControlesResultados(result);
                // Hemos de obtener las referencias:
                grupoHemodialisis                       = (LinearLayout) result.findViewById(R.id.stw_arvrenal_grupo_hemodialisis);
                // Both group containers are kept in fields so calcularIfDatos can toggle their
                // visibility each time the inputs change.
                grupoFiltradoGlomerular                 = (RelativeLayout) result.findViewById(R.id.stw_arvrenal_grupo_filtrado_glomerular);

                // The two result text views filled at the end of calcularIfDatos.
                tx_resultado                            = (TextView) result.findViewById(R.id.stw_result_content);
                tx_resultado_second_line                = (TextView) result.findViewById(R.id.stw_result_content_second_line);

                // btnMasDatos opens the notes dialog. Its listener is set per calculation in
                // calcularIfDatos, not here.
                btnMasDatos                             = (ImageButton) result.findViewById(R.id.stw_btn_mas_datos);
                btnLaunchCalculadoraExterna             = (ImageButton) result.findViewById(R.id.stw_arvrenal_btn_launch_calc);

                // Each input is looked up and then added to the inherited controles list; the loop
                // below walks that list to attach focus listeners.
                switchHemodialisis                      = (STWSwitchSiNoCustom) result.findViewById(R.id.stw_switch_hemodialisis);
                controles.add(switchHemodialisis);
                comboSelectARV                          = (STWCombo) result.findViewById(R.id.stw_arvrenal_select_arv);
                controles.add(comboSelectARV);
                compoundFiltradoGlomerular              = (STWCompound) result.findViewById(R.id.stw_arvrenal_compound_filtrado_glomerular);
                // The filtration compound receives this fragment as its callback.
                compoundFiltradoGlomerular.setFragmentCallback(this);
                // Warning bounds for the filtration input come from STWConstantes; the second and
                // fourth arguments are passed as null. calcularIfDatos later asks a focused
                // compound to validarWarnings before it computes anything.
                compoundFiltradoGlomerular.setValoresWarning(STWConstantes.getCte_warning_min_filtrado_glomerular(), null, STWConstantes.getCte_warning_max_filtrado_glomerular(), null);
                controles.add(compoundFiltradoGlomerular);

                // A change of ARV reaches the inherited combo listener.
                comboSelectARV.setOnItemSelectedListener(listenerSTWComboChangeListener);

                // Toggling hemodialysis reaches the inherited checked-change listener.
                switchHemodialisis.setOnCheckedChangeListener(listenerCheckedChange);

                // Clicks on the launch button go to the inherited listenerLaunchCalculadoraMDRD4.
                btnLaunchCalculadoraExterna.setOnClickListener(listenerLaunchCalculadoraMDRD4);

                // Metemos el listener para cuando cambia el foco
                for (STWControl c : controles)
                {
                    // Only entries that are STWCompound receive the focus-lost listener. The combo
                    // and the switch got their change listeners directly above.
                    if (c instanceof STWCompound)
                    {
                        ((STWCompound) c).setFocoPerdidoListener(cambioDeFocoEnCompoundsListener);
                    }
                }

                // Both optional groups start hidden. calcularIfDatos reveals them once an ARV that
                // needs them is selected.
                grupoHemodialisis.setVisibility(View.GONE);
                grupoFiltradoGlomerular.setVisibility(View.GONE);

                break;

            case INFO_MENU:
                // Menu case: five buttons share one listener that navigates to the section number
                // stored in each button's tag.
                callbackNavigation.setOrientacionForzada(false);

                result = inflater.inflate(R.layout.stw_masinfo_menu, container, false);

                Button btnDefinicion = (Button) result.findViewById(R.id.btn_masinfo_defiinicio);
                Button btnParaQue = (Button) result.findViewById(R.id.btn_masinfo_paraque);
                Button btnEnQue = (Button) result.findViewById(R.id.btn_masinfo_enque);
                Button btnInterpretacion = (Button) result.findViewById(R.id.btn_masinfo_intepretacion);
                Button btnBibliografia = (Button) result.findViewById(R.id.btn_masinfo_bibliografia);

                // The listener reads the clicked view's tag as a decimal string holding a
                // SECCIONES ordinal. For example, a tag of "2" navigates to SECCIONES.values()[2]
                // within this calculator.
                View.OnClickListener botonesIrSeccionListener = new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Al id del botón clickado, le hemos metido, en el tag, el número de la sección a la que ir.
                        try{
                            // Integer.valueOf throws NumberFormatException for a null or
                            // non-numeric string. An ordinal outside SECCIONES throws
                            // IndexOutOfBoundsException. Both are caught below, and the click then
                            // does nothing.
                            Integer numeroSeccion = Integer.valueOf((String) v.getTag());
                            if (numeroSeccion != null)
                            {
                                SECCIONES seccion = SECCIONES.values()[numeroSeccion];
                                // Navigation is delegated to the callback with this fragment's
                                // calculator and the chosen section; this fragment does not swap
                                // views itself.
                                callbackNavigation.navegarA(getCalculadora(), seccion);
                            }
                        }
                        catch (NullPointerException | NumberFormatException | IndexOutOfBoundsException e)
                        {
                            // Tag no válido: se ignora el clic
                        }
                    }
                };
                // The same listener instance serves all five buttons; only their tags differ.
                btnDefinicion.setOnClickListener(botonesIrSeccionListener);
                btnParaQue.setOnClickListener(botonesIrSeccionListener);
                btnEnQue.setOnClickListener(botonesIrSeccionListener);
                btnInterpretacion.setOnClickListener(botonesIrSeccionListener);
                btnBibliografia.setOnClickListener(botonesIrSeccionListener);

                break;

            case INFO_DEFINICION:
                // Definition section. Only the title and paragraph ids are chosen here; the shared
                // block after the switch fills the text views.
                callbackNavigation.setOrientacionForzada(false);

                result = inflater.inflate(R.layout.stw_masinfo_item, container, false);
                idRecursoTitulo = R.string.stw_masinfo_definicion;
                // One paragraph resource. Adding more ids here adds more paragraphs, shown in
                // array order.
                arrayIdRecursoCuerpo = new int[]{
                        R.string.stw_arvrenal_info_definicion_p1
                };
                break;

            case INFO_PARA_QUE_SE_USA:
                // Same masinfo_item layout as the definition section, with its own title and
                // paragraph ids.
                callbackNavigation.setOrientacionForzada(false);

                result = inflater.inflate(R.layout.stw_masinfo_item, container, false);
                idRecursoTitulo = R.string.stw_masinfo_paraque;
                arrayIdRecursoCuerpo = new int[]{
                        R.string.stw_arvrenal_info_paraque_p1
                };
                break;

            case INFO_EN_QUE_SE_BASA:
                // The only section that forces orientation. It shows a bundled HTML page in a
                // WebView instead of text views.
                callbackNavigation.setOrientacionForzada(true);

                result = inflater.inflate(R.layout.stw_webview_embedded, container, false);

                WebView myWebView = (WebView) result.findViewById(R.id.webview);
                // A plain WebChromeClient is attached before the page loads.
                myWebView.setWebChromeClient(new WebChromeClient());
                WebSettings webSettings = myWebView.getSettings();
                // Overview mode together with a wide viewport fits the page width to the screen;
                // the zoom settings let the user enlarge it with the built-in controls.
                webSettings.setLoadWithOverviewMode(true);
                webSettings.setUseWideViewPort(true);
                webSettings.setSupportZoom(true);
                webSettings.setBuiltInZoomControls(true);
                // clearCache(true) also removes disk-cached files, so the page is read again from
                // the asset each time this section opens.
                myWebView.clearCache(true);
                myWebView.loadUrl("file:///android_asset/html/arvrenal/STW_ir_enquesebasa.html");

                break;

            case INFO_INTERPRETACION:
                // Interpretation section, filled by the shared masinfo_item block after the
                // switch.
                callbackNavigation.setOrientacionForzada(false);

                result = inflater.inflate(R.layout.stw_masinfo_item, container, false);
                idRecursoTitulo = R.string.stw_masinfo_interpretacion;
                arrayIdRecursoCuerpo = new int[]{
                        R.string.stw_arvrenal_info_interpretacion_p1
                };
                break;

            case INFO_BIBLIOGRAFIA:
                // Bibliography section, filled by the shared masinfo_item block after the switch.
                callbackNavigation.setOrientacionForzada(false);

                result = inflater.inflate(R.layout.stw_masinfo_item, container, false);
                idRecursoTitulo = R.string.stw_masinfo_bibliografia;
                arrayIdRecursoCuerpo = new int[]{
                        R.string.stw_arvrenal_info_bibliografia_p1
                };
                break;
        }

        // Navigator views are assigned for every section, after the switch, from whichever layout
        // was inflated.
        asignarControlesNavigator(result, seccionInflar);

        // The inherited navigator views are null-checked before use. The middle one is hidden, and
        // the side ones get this calculator's labels.
        if (navigatorMid != null) { navigatorMid.setVisibility(View.GONE);}

        if (navigatorLeft != null) { navigatorLeft.setText(R.string.stw_arvrenal_anchor_left_navigator);}

        if (navigatorRight != null) { navigatorRight.setText(R.string.stw_arvrenal_anchor_right_navigator);}

        // Only the definition, usage, interpretation and bibliography cases set a title, so only
        // the masinfo_item layout reaches this block and its two lookups.
        if (idRecursoTitulo != null)
        {
            // Entramos aquí si tiene estructura de masinfo item
            TextView masinfo_item_title = (TextView) result.findViewById(R.id.masinfo_item_title);
            LinearLayout masinfo_paragraph_container = (LinearLayout) result.findViewById(R.id.masinfo_paragraph_container);
            masinfo_item_title.setText(idRecursoTitulo);
            // Paragraphs are added in array order, one TextView per resource id; with the
            // single-id arrays above that is one paragraph.
            int tamano = arrayIdRecursoCuerpo.length;
            for (int i = 0; i < tamano; i++)
            {
                int unResId = arrayIdRecursoCuerpo[i];
                // Inflated with the paragraph container as parent so its layout params apply, but
                // not attached. addView below attaches it after its text is set.
                TextView unParrafo = (TextView) inflater.inflate(R.layout.stw_masinfo_item_paragraph, masinfo_paragraph_container, false);
                // The inherited AddLiksToTextViews receives the paragraph and its resource id
                // before the paragraph joins the container.
                AddLiksToTextViews(unParrafo, unResId);
                masinfo_paragraph_container.addView(unParrafo);
            }
        }

        if (savedInstanceState == null)
        {
            Log.i(TAG, "Fragment recreado con savedInstance no nula");
        }
        // The font pass runs last so it reaches the whole tree, including the paragraphs added
        // just above and the views of every section.
        STWFontManager.setTipoFuente(result, STWFontManager.FuentesPersonalizadas.FUENTE_PROXIMA_NOVA);
        return result;
    }

    /**
     * Receives a filtration value back from another activity and places it into
     * compoundFiltradoGlomerular.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only request code 1 with RESULT_OK is handled; any other request code or result code is
        // ignored.
        if (requestCode == 1)
        {
            if(resultCode == Activity.RESULT_OK)
            {
                // -1 is the default when the extra is absent, so a missing value fails the test
                // below; 0 or any positive float passes.
                final float valor = data.getFloatExtra("stw.mdrd4.result", -1);
                if (valor >= 0)
                {
                    // The no-argument Handler posts to the looper of the current thread, which is
                    // the main thread for activity results. setValor therefore runs 500 ms later
                    // on that thread instead of immediately.
                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // valor is final so the Runnable can capture it. The field
                            // compoundFiltradoGlomerular is read when the Runnable runs, not when
                            // it was posted.
                            compoundFiltradoGlomerular.setValor(valor);
                        }
                    }, 500);
                }
            }
        }
    }

    /**
     * Recomputes the result from the current inputs. A focused filtration compound can first stop
     * the run through its warnings. After that, the missing-data view is shown, and it is replaced
     * by results only when an ARV is chosen and, on the filtration path, a non-negative filtration
     * value exists. Group visibility is updated on every path so the form shows only the inputs
     * the chosen ARV uses.
     */
    @Override
    public void calcularIfDatos()
    {
        // The host activity's currently focused view, or null when nothing has focus.
        View v = getActivity().getCurrentFocus();
        // Only a focused EditText whose direct parent is an STWCompound triggers the warning
        // check; an EditText nested deeper does not match.
        if (v != null && v instanceof EditText)
        {
            EditText currentEditText = (EditText) v;
            Object parent = currentEditText.getParent();
            if (parent instanceof STWCompound)
            {
                // Si el foco lo tiene un compound de los controles
                STWCompound compound = (STWCompound) parent;
                // When validarWarnings returns true the method stops before the missing-data view
                // is shown, so the previous result stays on screen untouched.
                if(compound.validarWarnings()) {return;}
            }
        }

        // Pillamos los datos, validamos y si se cumplen los requisitos hacemos el cálculo
        // Empezamos asumiendo que no tenemos datos
        super.showVisualizacionFaltanDatos();

        // The missing-data view set just above stays in place whenever one of the returns below
        // fires, so each early return only has to fix group visibility.
        if (comboSelectARV.hasDato())
        {
            ARVS_RENAL arvSelected = null;
            // Recogemos la solución del ARV seleccionado
            try {    /* Obtenemos el ARV seleccionado en el combo */
                // The combo position is used as an ARVS_RENAL ordinal: position 0 selects
                // values()[0], position 5 selects values()[5]. A position outside the enum, such
                // as -1, lands in the catch.
                arvSelected = ARVS_RENAL.values()[comboSelectARV.getPosicionSeleccionada()];
            }
            catch (IndexOutOfBoundsException e) {
                Log.e(TAG, "Seleccionado un ARV que está fuera de los límites de la enumeración: " + comboSelectARV.getPosicionSeleccionada()+ ". Salimos con mensaje de faltan datos.");
                // On a bad position both groups are hidden, so the form does not show inputs for
                // an ARV that could not be resolved.
                grupoHemodialisis.setVisibility(View.GONE);
                grupoFiltradoGlomerular.setVisibility(View.GONE);
                return;
            }

            // Lógica y obtención del resultado
            StringBuilder builderResult = new StringBuilder();
            // builderResult becomes the main line, builderResultSecondLine the optional second
            // line, and builderTextForMasDatos the notes dialog text. An empty second-line or
            // notes builder hides its line or button at the end.
            StringBuilder builderResultSecondLine = new StringBuilder();
            // Declared final because the click listener created at the end captures it.
            final StringBuilder builderTextForMasDatos = new StringBuilder();

            // The three combination constants skip both optional groups and show the same
            // individual-use text whatever the switch or filtration value is.
            if (arvSelected.equals(ARVS_RENAL.ABACAVIR_LAMIVUDINA)
                    || arvSelected.equals(ARVS_RENAL.ZIDOVUDINA_LAMIVUDINA)
                    || arvSelected.equals(ARVS_RENAL.ZIDOVUDINA_LAMIVUDINA_ABACAVIR))
            {
                grupoHemodialisis.setVisibility(View.GONE);
                grupoFiltradoGlomerular.setVisibility(View.GONE);

                // Miramos si el ARV seleccionado es uno de los que solo se pueden usar individualmente.
                builderResult.append(getString(R.string.stw_arvrenal_result_usar_individual));
            }
            else
            {
                // Como no lo es, estudiamos el resto de ARV
                if (arvSelected.equals(ARVS_RENAL.ELVITEGRAVIR_COBICISTAT_T_E))
                {   // Este se sale de la regla general...
                    // ELVITEGRAVIR_COBICISTAT_T_E also skips both groups and uses its own fixed
                    // text.
                    grupoHemodialisis.setVisibility(View.GONE);
                    grupoFiltradoGlomerular.setVisibility(View.GONE);
                    builderResult.append(getString(R.string.stw_arvrenal_result_elvitegravir_cte));
                }
                else
                {
                    // Every other ARV shows the hemodialysis switch, and the switch's state picks
                    // between the hemodialysis table and the filtration bands.
                    grupoHemodialisis.setVisibility(View.VISIBLE);

                    // With the switch on, the filtration group is hidden and its value is never
                    // read, so an empty filtration field does not block the result.
                    if (switchHemodialisis.isChecked())
                    {
                        // Es hemodiálisis
                        // Eliminamos la parte del grupo de filtrado glomerular.
                        grupoFiltradoGlomerular.setVisibility(View.GONE);

                        // Empezamos con la lógica para los casos de hemodiálisis:
                        switch (arvSelected)
                        {
                            // These cases share the individual-use text. TENOFOVIR_EMTRICITABINA
                            // gets a dose only in the filtration bands at 30 or above.
                            case TENOFOVIR_EMTRICITABINA:
                            case ABACAVIR_LAMIVUDINA:
                            case ZIDOVUDINA_LAMIVUDINA:
                            case ZIDOVUDINA_LAMIVUDINA_ABACAVIR:
                                // combinaciones  --> Usar individualmente     --> Filtrado glomerular irrelevante
                                builderResult.append(getString(R.string.stw_arvrenal_result_usar_individual));
                                break;
                            // Under hemodialysis, abacavir shows the no_se_recomienda text and
                            // adds the technical-sheet note. With the switch off it gets 300 mg_12
                            // down to filtration 10.
                            case ABACAVIR_ABC:
                                // abacavir               --> No se recomienda         --> Filtrado glomerular irrelevante
                                builderResult.append(getString(R.string.stw_arvrenal_result_no_se_recomienda));
                                builderTextForMasDatos.append(getString(R.string.stw_arvrenal_notas_recomendacion_ficha_tecnica));
                                break;
                            // Two lines joined by a newline. builderResult becomes the si_mayor
                            // text, then 100 and the mg_24 text; after the newline come the
                            // si_menor text, 75 and the mg_24 text. Single spaces separate each
                            // piece.
                            case DIDANOSINA_DDI: // didanosina           --> >100 mg/24h diario  -- <=75 mg/24h diario   --> Filtrado glomerular irrelevante
                                builderResult.append(getString(R.string.stw_arvrenal_result_si_mayor));
                                builderResult.append(" ");
                                builderResult.append(100);
                                builderResult.append(" ");
                                builderResult.append(getString(R.string.stw_arvrenal_result_mg_24));
                                builderResult.append("\n");
                                builderResult.append(getString(R.string.stw_arvrenal_result_si_menor));
                                builderResult.append(" ");
                                builderResult.append(75);
                                builderResult.append(" ");
                                builderResult.append(getString(R.string.stw_arvrenal_result_mg_24));
                                break;
                            // Same two-line pattern as didanosina but with 20 and 15, and the
                            // despues_dialisis text appended to both lines.
                            case ESTAVUDINA_D4T:
                                // d4T                --> >20 mg/24h diario   -- <= 15 mg/24h diario, después de la diálisis   --> Filtrado glomerular irrelevante
                                builderResult.append(getString(R.string.stw_arvrenal_result_si_mayor));
                                builderResult.append(" ");
                                builderResult.append(20);
                                builderResult.append(" ");
                                builderResult.append(getString(R.string.stw_arvrenal_result_mg_24));
                                builderResult.append(" ");
                                builderResult.append(getString(R.string.stw_arvrenal_result_despues_dialisis));
                                builderResult.append("\n");
                                builderResult.append(getString(R.string.stw_arvrenal_result_si_menor));
                                builderResult.append(" ");
                                builderResult.append(15);
                                builderResult.append(" ");
                                builderResult.append(getString(R.string.stw_arvrenal_result_mg_24));
                                builderResult.append(" ");
                                builderResult.append(getString(R.string.stw_arvrenal_result_despues_dialisis));
                                break;
                            // A single line: 200 followed by the mg_96 text, with no second line
                            // and no notes. The band below 10 produces the same text.
                            case EMTRICITABINA_FTC:
                                // emtricitabina - ftc --> 200 mg cada 96 horas   -> Filtrado glomerular irrelevante
                                builderResult.append(200);
                                builderResult.append(" ");
                                builderResult.append(getString(R.string.stw_arvrenal_result_mg_96));
                                break;
                            // The range is appended as the literal "25-50". despues_dialisis goes
                            // on the second line, and the dosis_carga note makes the notes button
                            // appear.
                            case LAMIVUDINA_3TC:// lamivudina - 25-50 mg/día  --> Filtrado glomerular irrelevante y "No dar más de 150-200 mg/día en mayores de 50 kg.
                                builderResult.append("25-50");
                                builderResult.append(" ");
                                builderResult.append(getString(R.string.stw_arvrenal_result_mg_24));
                                builderResultSecondLine.append(getString(R.string.stw_arvrenal_result_despues_dialisis));
                                builderTextForMasDatos.append(getString(R.string.stw_arvrenal_notas_dosis_carga));
                                break;
                            // Tenofovir under hemodialysis: 300 with the mg_7_dias unit,
                            // despues_dialisis on the second line, and the nephrotoxicity note.
                            case TENOFOVIR_TDF:
                                // tenofovir - 300 mg cada 7 días - --> Filtrado glomerular irrelevante
                                builderResult.append(300);
                                builderResult.append(" ");
                                builderResult.append(getString(R.string.stw_arvrenal_result_mg_7_dias));
                                builderResultSecondLine.append(getString(R.string.stw_arvrenal_result_despues_dialisis));
                                builderTextForMasDatos.append(getString(R.string.stw_arvrenal_notas_asociado_nefrotoxicidad));
                                break;
                            // Zidovudina: 100 followed by the mg_8 text, the same result as the
                            // filtration band below 10.
                            case ZIDOVUDINA_AZT: // zidovudina  - 100 mg/8h --> Filtrado glomerular irrelevante
                                builderResult.append(100);
                                builderResult.append(" ");
                                builderResult.append(getString(R.string.stw_arvrenal_result_mg_8));
                                break;
                            // Efavirenz, nevirapina and etravirina share one pattern: number, unit
                            // text, then no_ajuste_dosis on the second line, with no notes.
                            case EFAVIRENZ:
                                // efavirenz --> 600-C mg/24h --> Filtrado glomerular irrelevante
                                builderResult.append(600);
                                builderResult.append(" ");
                                builderResult.append(getString(R.string.stw_arvrenal_result_mg_c_24));
                                builderResultSecondLine.append(getString(R.string.stw_arvrenal_result_no_ajuste_dosis));
                                break;
                            case NEVIRAPINA:
                                // nevirapina --> 200 mg/12h --> Filtrado glomerular irrelevante
                                builderResult.append(200);
                                builderResult.append(" ");
                                builderResult.append(getString(R.string.stw_arvrenal_result_mg_12));
                                builderResultSecondLine.append(getString(R.string.stw_arvrenal_result_no_ajuste_dosis));
                                break;
                            case ETRAVIRINA:
                                // etravirina --> 200 mg/12h --> Filtrado glomerular irrelevante
                                builderResult.append(200);
                                builderResult.append(" ");
                                builderResult.append(getString(R.string.stw_arvrenal_result_mg_12));
                                builderResultSecondLine.append(getString(R.string.stw_arvrenal_result_no_ajuste_dosis));
                                break;
                            // Rilpivirina shows only the precaucion text plus the technical-sheet
                            // note, as it does in the filtration bands below 30.
                            case RILPIVIRINA: // No tenemos datos para saber si hay que hacer ajuste de dosis en hemodiálisis
                                // rilpivirina --> Precaución --> No tenemos datos
                                builderResult.append(getString(R.string.stw_arvrenal_result_precaucion));
                                builderTextForMasDatos.append(getString(R.string.stw_arvrenal_notas_recomendacion_ficha_tecnica));
                                break;
                            // Paired doses are appended as literal slash strings such as
                            // "300/100", so the slash reaches the screen as written. Atazanavir
                            // takes the IP nephrotoxicity note, while the other paired entries
                            // take pocos_datos.
                            case ATAZANAVIR_RITONAVIR:
                                // atazanavir + ritonavir --> 300 / 100 mg/24h --> Filtrado glomerular irrelevante
                                builderResult.append("300/100");    // mantener las barras, no traducir
                                builderResult.append(" ");
                                builderResult.append(getString(R.string.stw_arvrenal_result_mg_24));
                                builderResultSecondLine.append(getString(R.string.stw_arvrenal_result_no_ajuste_dosis));
                                builderTextForMasDatos.append(getString(R.string.stw_arvrenal_notas_asociado_nefrotoxicidad_IP));
                                break;
                            // Two alternatives on one line: "800/100", the mg_24 text, the or
                            // text, then "600/100" and the mg_12 text. The same layout is repeated
                            // in every filtration band.
                            case DARUNAVIR_RITONAVIR:
                                // darunavir + ritonavir --> 800 / 100 mg/24h o bien 600/100 mg/12h --> Filtrado glomerular irrelevante
                                builderResult.append("800/100");    // mantener las barras, no traducir
                                builderResult.append(" ");
                                builderResult.append(getString(R.string.stw_arvrenal_result_mg_24));
                                builderResult.append(" ");
                                builderResult.append(getString(R.string.stw_arvrenal_or));
                                builderResult.append("600/100");    // mantener las barras, no traducir
                                builderResult.append(" ");
                                builderResult.append(getString(R.string.stw_arvrenal_result_mg_12));
                                builderResultSecondLine.append(getString(R.string.stw_arvrenal_result_no_ajuste_dosis));
                                builderTextForMasDatos.append(getString(R.string.stw_arvrenal_notas_pocos_datos));
                                break;
                            // Fosamprenavir, lopinavir, saquinavir and tipranavir pairs each give
                            // their slash string with mg_12, no_ajuste_dosis and the pocos_datos
                            // note.
                            case FOSAMPRENAVIR_RITONAVIR:
                                // fosamprenavir + ritonavir --> 700 / 100 cada 12 horas   --> Filtrado glomerular irrelevante
                                builderResult.append("700/100");    // mantener las barras, no traducir
                                builderResult.append(" ");
                                builderResult.append(getString(R.string.stw_arvrenal_result_mg_12));
                                builderResultSecondLine.append(getString(R.string.stw_arvrenal_result_no_ajuste_dosis));
                                builderTextForMasDatos.append(getString(R.string.stw_arvrenal_notas_pocos_datos));
                                break;
                            case LOPINAVIR_RITONAVIR:
                                // lopinavir + ritonavir --> 400 / 100 cada 12 horas   --> Filtrado glomerular irrelevante
                                builderResult.append("400/100");    // mantener las barras, no traducir
                                builderResult.append(" ");
                                builderResult.append(getString(R.string.stw_arvrenal_result_mg_12));
                                builderResultSecondLine.append(getString(R.string.stw_arvrenal_result_no_ajuste_dosis));
                                builderTextForMasDatos.append(getString(R.string.stw_arvrenal_notas_pocos_datos));
                                break;
                            case SAQUINAVIR_RITONAVIR:
                                // saquinavir + ritonavir --> 1000 / 100 cada 12 horas   --> Filtrado glomerular irrelevante
                                builderResult.append("1000/100");    // mantener las barras, no traducir
                                builderResult.append(" ");
                                builderResult.append(getString(R.string.stw_arvrenal_result_mg_12));
                                builderResultSecondLine.append(getString(R.string.stw_arvrenal_result_no_ajuste_dosis));
                                builderTextForMasDatos.append(getString(R.string.stw_arvrenal_notas_pocos_datos));
                                break;
                            case TIPRANAVIR_RITONAVIR:
                                // tipranavir + ritonavir --> 500 / 200 cada 12 horas   --> Filtrado glomerular irrelevante
                                builderResult.append("500/200");    // mantener las barras, no traducir
                                builderResult.append(" ");
                                builderResult.append(getString(R.string.stw_arvrenal_result_mg_12));
                                builderResultSecondLine.append(getString(R.string.stw_arvrenal_result_no_ajuste_dosis));
                                builderTextForMasDatos.append(getString(R.string.stw_arvrenal_notas_pocos_datos));
                                break;
                            // Enfuvirtide uses the subcutaneous unit string mg_12_sc and produces
                            // identical text in every branch.
                            case ENFUVIRTIDE:
                                // enfuvirtida --> 90 mg cada 12 horas - subcutáneos --> Filtrado glomerular irrelevante
                                builderResult.append(90);
                                builderResult.append(" ");
                                builderResult.append(getString(R.string.stw_arvrenal_result_mg_12_sc)); // S.C. SUBCUTANEA
                                builderResultSecondLine.append(getString(R.string.stw_arvrenal_result_no_ajuste_dosis));
                                builderTextForMasDatos.append(getString(R.string.stw_arvrenal_notas_recomendacion_ficha_tecnica));
                                break;
                            // Maraviroc shows maraviroc_resto here, the same text used for
                            // filtration below 50. Only the band at 50 or above uses maraviroc_1.
                            case MARAVIROC: // no tenemos datos para saber si hay que hacer ajuste de dosis en hemodiálisis
                                // maraviroc       --> Se desconoce
                                builderResult.append(getString(R.string.stw_arvrenal_result_maraviroc_resto));
                                builderTextForMasDatos.append(getString(R.string.stw_arvrenal_notas_maraviroc));
                                break;
                            // Raltegravir: 400 with mg_12, no_ajuste_dosis and the pocos_datos
                            // note, identical in every branch.
                            case RALTEGRAVIR:
                                // raltegravir     --> 400 mg/12h --> Filtrado glomerular irrelevante
                                builderResult.append(400);
                                builderResult.append(" ");
                                builderResult.append(getString(R.string.stw_arvrenal_result_mg_12));
                                builderResultSecondLine.append(getString(R.string.stw_arvrenal_result_no_ajuste_dosis));
                                builderTextForMasDatos.append(getString(R.string.stw_arvrenal_notas_pocos_datos));
                                break;
                            // Elvitegravir shows its fixed text and the technical-sheet note in
                            // every branch.
                            case ELVITEGRAVIR:
                                // elvitegravir    --> Recomendación estudio REBHATE: No se sabe
                                builderResult.append(getString(R.string.stw_arvrenal_result_elvitegravir));
                                builderTextForMasDatos.append(getString(R.string.stw_arvrenal_notas_recomendacion_ficha_tecnica));
                                break;
                            case ELVITEGRAVIR_COBICISTAT_T_E: // elvitegravir + cobicistat + FTC/TDF --> Usar solo si es imprescindible (escaso beneficio y alta toxicidad) --> Filtrado glomerular irrelevante
                                builderResult.append(getString(R.string.stw_arvrenal_result_elvitegravir_cte));
                                break;
                            // Dolutegravir shows no_datos under hemodialysis, whereas each
                            // filtration band gives 50 with mg_24 and no_ajuste_dosis.
                            case DOLUTEGRAVIR: // dolutegravir  --> No datos disponibles
                                builderResult.append(getString(R.string.stw_arvrenal_result_no_datos));
                                builderTextForMasDatos.append(getString(R.string.stw_arvrenal_notas_recomendacion_ficha_tecnica));
                                break;
                        }
                    }
                    else
                    {
                        // Es IR
                        grupoFiltradoGlomerular.setVisibility(View.VISIBLE);
                        //No tenemos el dato en hemodiálisis, preguntamos por el filtrado glomerular:
                        Float filtradoGlomerular = compoundFiltradoGlomerular.getDatoFloat();
                        // A null or negative filtration value returns with the missing-data view
                        // still shown. The filtration group was made visible just before, so the
                        // user can fill it in.
                        if (filtradoGlomerular == null || filtradoGlomerular < 0)
                        {   // No tenemos dato obligatorio del filtrado glomerular
                            // Salimos, ya dejamos todo listo
                            Log.e(TAG, "No hay dato de filtrado glomerular. Salimos con mensaje de faltan datos.");
                            return;
                        }

                        // Si el filtrado glomerular es >= 50
                        if (filtradoGlomerular >= 50)
                        {
                            // Band for filtration of 50 and above. A value of exactly 50 falls
                            // here, while 49.9 falls to the next band.
                            switch (arvSelected)
                            {   // Empezamos con la lógica para los casos IR
                                // Abacavir and zidovudina keep 300 with mg_12 and no_ajuste_dosis
                                // in this band and the next two; they change only below 10.
                                case ABACAVIR_ABC: // abacavir  - 300 mg/12h  --> No se ajusta en IR
                                    builderResult.append(300);
                                    builderResult.append(" ");
                                    builderResult.append(getString(R.string.stw_arvrenal_result_mg_12));
                                    builderResultSecondLine.append(getString(R.string.stw_arvrenal_result_no_ajuste_dosis));
                                    break;
                                case ZIDOVUDINA_AZT:
                                    //zidovudina - 300 mg/12h --> No se ajusta en IR
                                    builderResult.append(300);
                                    builderResult.append(" ");
                                    builderResult.append(getString(R.string.stw_arvrenal_result_mg_12));
                                    builderResultSecondLine.append(getString(R.string.stw_arvrenal_result_no_ajuste_dosis));
                                    break;
                                // Tenofovir's schedule changes as filtration falls: 300 with mg_24
                                // here and 300 with mg_48 from 30 to 50. Below 30 the fixed
                                // tenofovir_3 text is used, and below 10 tenofovir_4. The
                                // nephrotoxicity note is added in every band.
                                case TENOFOVIR_TDF: // tenofovir - 300 mg/24h - -> Indicar factor c si concomitante con inhibidor de la proteasa -> text
                                    builderResult.append(300);
                                    builderResult.append(" ");
                                    builderResult.append(getString(R.string.stw_arvrenal_result_mg_24));
                                    builderTextForMasDatos.append(getString(R.string.stw_arvrenal_notas_asociado_nefrotoxicidad));
                                    break;
                                // Emtricitabina stays at 200 while the unit text changes per band:
                                // mg_24, mg_48, mg_72, then mg_96 below 10.
                                case EMTRICITABINA_FTC: // emtricitabina - 200 mg/24h --> No se ajusta en IR
                                    builderResult.append(200);
                                    builderResult.append(" ");
                                    builderResult.append(getString(R.string.stw_arvrenal_result_mg_24));
                                    break;
                                // Lamivudina's amount drops per band: 300, then 150, then 100,
                                // then the range "25-50" below 10, all with mg_24.
                                case LAMIVUDINA_3TC: // lamivudina - 300 mg/24h --> No se ajusta en IR
                                    builderResult.append(300);
                                    builderResult.append(" ");
                                    builderResult.append(getString(R.string.stw_arvrenal_result_mg_24));
                                    break;
                                // Didanosina gives a higher and a lower value per band, all with
                                // mg_24: 400 and 250 here, 200 and 125, 150 and 100, then 100 and
                                // 75 below 10.
                                case DIDANOSINA_DDI:
                                    //didanosina - si <60 kg: >250mg/24h.    si>60kg: >400mg/24h. ->text
                                    builderResult.append(getString(R.string.stw_arvrenal_result_si_mayor));
                                    builderResult.append(" ");
                                    builderResult.append(400);
                                    builderResult.append(" ");
                                    builderResult.append(getString(R.string.stw_arvrenal_result_mg_24));
                                    builderResult.append("\n");
                                    builderResult.append(getString(R.string.stw_arvrenal_result_si_menor));
                                    builderResult.append(" ");
                                    builderResult.append(250);
                                    builderResult.append(" ");
                                    builderResult.append(getString(R.string.stw_arvrenal_result_mg_24));
                                    break;
                                // Estavudina gives 40 and 30 with mg_12 here, and 20 and 15 with
                                // mg_12 from 30 to 50. Below 30 it gives 20 and 15 with mg_24.
                                case ESTAVUDINA_D4T:
                                    //d4T - si<60kg: >30mg/12h.      si>60kg: >40mg/12h. ->text
                                    builderResult.append(getString(R.string.stw_arvrenal_result_si_mayor));
                                    builderResult.append(" ");
                                    builderResult.append(40);
                                    builderResult.append(" ");
                                    builderResult.append(getString(R.string.stw_arvrenal_result_mg_12));
                                    builderResult.append("\n");
                                    builderResult.append(getString(R.string.stw_arvrenal_result_si_menor));
                                    builderResult.append(" ");
                                    builderResult.append(30);
                                    builderResult.append(" ");
                                    builderResult.append(getString(R.string.stw_arvrenal_result_mg_12));
                                    break;
                                // Efavirenz, nevirapina and etravirina keep the same number, unit
                                // and no_ajuste_dosis line in every band.
                                case EFAVIRENZ: //efavirenz --> 600-C mg/24h --> No se ajusta en IR
                                    builderResult.append(600);
                                    builderResult.append(" ");
                                    builderResult.append(getString(R.string.stw_arvrenal_result_mg_c_24));
                                    builderResultSecondLine.append(getString(R.string.stw_arvrenal_result_no_ajuste_dosis));
                                    break;
                                case NEVIRAPINA: // nevirapina --> 200 mg/12h --> No se ajusta en IR
                                    builderResult.append(200);
                                    builderResult.append(" ");
                                    builderResult.append(getString(R.string.stw_arvrenal_result_mg_12));
                                    builderResultSecondLine.append(getString(R.string.stw_arvrenal_result_no_ajuste_dosis));
                                    break;
                                case ETRAVIRINA: // etravirina --> 200 mg/12h --> No se ajusta en IR
                                    builderResult.append(200);
                                    builderResult.append(" ");
                                    builderResult.append(getString(R.string.stw_arvrenal_result_mg_12));
                                    builderResultSecondLine.append(getString(R.string.stw_arvrenal_result_no_ajuste_dosis));
                                    break;
                                // Rilpivirina gets 25 with mg_24 at 30 and above, and the
                                // precaucion text below 30. The technical-sheet note is added in
                                // all bands.
                                case RILPIVIRINA: // rilpivirina --> 25 mg/24h --> No se ajusta en IR
                                    builderResult.append(25);
                                    builderResult.append(" ");
                                    builderResult.append(getString(R.string.stw_arvrenal_result_mg_24));
                                    builderResultSecondLine.append(getString(R.string.stw_arvrenal_result_no_ajuste_dosis));
                                    builderTextForMasDatos.append(getString(R.string.stw_arvrenal_notas_recomendacion_ficha_tecnica));
                                    break;
                                case ATAZANAVIR_RITONAVIR:
                                    // atazanavir + ritonavir --> 300 / 100 mg/24h --> No se ajusta en IR
                                    builderResult.append("300/100");    //mantener las barras en este y en todos los siguientes, no traducir
                                    builderResult.append(" ");
                                    builderResult.append(getString(R.string.stw_arvrenal_result_mg_24));
                                    builderResultSecondLine.append(getString(R.string.stw_arvrenal_result_no_ajuste_dosis));
                                    builderTextForMasDatos.append(getString(R.string.stw_arvrenal_notas_asociado_nefrotoxicidad_IP));
                                    break;
                                case DARUNAVIR_RITONAVIR:
                                    // darunavir + ritonavir --> 800 /100 mg/24h o bien 600/100 mg/12h --> No se ajusta en IR
                                    builderResult.append("800/100");    //mantener las barras en este y en todos los siguientes, no traducir
                                    builderResult.append(" ");
                                    builderResult.append(getString(R.string.stw_arvrenal_result_mg_24));
                                    builderResult.append(" ");
                                    builderResult.append(getString(R.string.stw_arvrenal_or));
                                    builderResult.append("600/100");    //mantener las barras en este y en todos los siguientes, no traducir
                                    builderResult.append(" ");
                                    builderResult.append(getString(R.string.stw_arvrenal_result_mg_12));
                                    builderResultSecondLine.append(getString(R.string.stw_arvrenal_result_no_ajuste_dosis));
                                    builderTextForMasDatos.append(getString(R.string.stw_arvrenal_notas_pocos_datos));
                                    break;
                                case FOSAMPRENAVIR_RITONAVIR: // fosamprenavir + ritonavir --> 700 / 100 cada 12 horas   --> No se ajusta en IR
                                    builderResult.append("700/100");
                                    builderResult.append(" ");
                                    builderResult.append(getString(R.string.stw_arvrenal_result_mg_12));
                                    builderResultSecondLine.append(getString(R.string.stw_arvrenal_result_no_ajuste_dosis));
                                    builderTextForMasDatos.append(getString(R.string.stw_arvrenal_notas_pocos_datos));
                                    break;
                                case LOPINAVIR_RITONAVIR: //lopinavir + ritonavir --> 400 / 100 cada 12 horas   --> No se ajusta en IR
                                    builderResult.append("400/100");
                                    builderResult.append(" ");
                                    builderResult.append(getString(R.string.stw_arvrenal_result_mg_12));
                                    builderResultSecondLine.append(getString(R.string.stw_arvrenal_result_no_ajuste_dosis));
                                    builderTextForMasDatos.append(getString(R.string.stw_arvrenal_notas_pocos_datos));
                                    break;
                                case SAQUINAVIR_RITONAVIR: // saquinavir + ritonavir --> 1000 / 100 cada 12 horas   --> No se ajusta en IR
                                    builderResult.append("1000/100");
                                    builderResult.append(" ");
                                    builderResult.append(getString(R.string.stw_arvrenal_result_mg_12));
                                    builderResultSecondLine.append(getString(R.string.stw_arvrenal_result_no_ajuste_dosis));
                                    builderTextForMasDatos.append(getString(R.string.stw_arvrenal_notas_pocos_datos));
                                    break;
                                case TIPRANAVIR_RITONAVIR: // tipranavir + ritonavir --> 500 / 200 cada 12 horas   --> No se ajusta en IR
                                    builderResult.append("500/200");
                                    builderResult.append(" ");
                                    builderResult.append(getString(R.string.stw_arvrenal_result_mg_12));
                                    builderResultSecondLine.append(getString(R.string.stw_arvrenal_result_no_ajuste_dosis));
                                    builderTextForMasDatos.append(getString(R.string.stw_arvrenal_notas_pocos_datos));
                                    break;
                                // Tenofovir plus emtricitabina gives 1 with mg_c_24 here and 1
                                // with mg_c_48 from 30 to 50. Below 30 it shows the individual-use
                                // text.
                                case TENOFOVIR_EMTRICITABINA://tenofovir + emtricitabina - 1 c/24h --> No se ajusta en IR
                                    builderResult.append(1);
                                    builderResult.append(" ");
                                    builderResult.append(getString(R.string.stw_arvrenal_result_mg_c_24));
                                    break;
                                case ABACAVIR_LAMIVUDINA: // abacavir + lamivudina --> Usar individualmente     --> Filtrado glomerular irrelevante
                                    builderResult.append(getString(R.string.stw_arvrenal_result_usar_individual));
                                    break;
                                case ZIDOVUDINA_LAMIVUDINA:// zidovudina + lamivudina --> Usar individualmente     --> Filtrado glomerular irrelevante
                                    builderResult.append(getString(R.string.stw_arvrenal_result_usar_individual));
                                    break;
                                case ZIDOVUDINA_LAMIVUDINA_ABACAVIR: // abacavir + lamivudina + zidovudina  --> Usar individualmente     --> Filtrado glomerular irrelevante
                                    builderResult.append(getString(R.string.stw_arvrenal_result_usar_individual));
                                    break;
                                case ENFUVIRTIDE:
                                    // enfuvirtida --> 90 mg cada 12 horas - subcutáneos --> Filtrado glomerular irrelevante
                                    builderResult.append(90);
                                    builderResult.append(" ");
                                    builderResult.append(getString(R.string.stw_arvrenal_result_mg_12_sc)); // S.C. SUBCUTANEA
                                    builderResultSecondLine.append(getString(R.string.stw_arvrenal_result_no_ajuste_dosis));
                                    builderTextForMasDatos.append(getString(R.string.stw_arvrenal_notas_recomendacion_ficha_tecnica));
                                    break;
                                // maraviroc_1 appears only in this band; every lower band and
                                // hemodialysis use maraviroc_resto.
                                case MARAVIROC: //maraviroc       --> (FG > 50 ml/min) 300 mg/12h
                                    builderResult.append(getString(R.string.stw_arvrenal_result_maraviroc_1));
                                    builderTextForMasDatos.append(getString(R.string.stw_arvrenal_notas_maraviroc));
                                    break;
                                case RALTEGRAVIR: // raltegravir     --> 400 mg/12h --> Filtrado glomerular irrelevante
                                    builderResult.append(400);
                                    builderResult.append(" ");
                                    builderResult.append(getString(R.string.stw_arvrenal_result_mg_12));
                                    builderResultSecondLine.append(getString(R.string.stw_arvrenal_result_no_ajuste_dosis));
                                    builderTextForMasDatos.append(getString(R.string.stw_arvrenal_notas_pocos_datos));
                                    break;
                                case ELVITEGRAVIR:
                                    // elvitegravir    --> Sin datos disponibles, recomendación estudio REBHATE: 85 mg/24h (dosis TB con rifampizina)
                                    builderResult.append(getString(R.string.stw_arvrenal_result_elvitegravir));
                                    builderTextForMasDatos.append(getString(R.string.stw_arvrenal_notas_recomendacion_ficha_tecnica));
                                    break;
                                case ELVITEGRAVIR_COBICISTAT_T_E: // elvitegravir + cobicistat + FTC/TDF --> Usar solo si es imprescindible (escaso beneficio y alta toxicidad) --> Filtrado glomerular irrelevante
                                    builderResult.append(getString(R.string.stw_arvrenal_result_elvitegravir_cte));
                                    break;
                                // Dolutegravir gives 50 with mg_24 and no_ajuste_dosis in all
                                // three filtration bands below this one as well.
                                case DOLUTEGRAVIR: // dolutegravir  --> No datos disponibles, recomendación estudio REBHATE 50 mg/24h
                                    builderResult.append(50);
                                    builderResult.append(" ");
                                    builderResult.append(getString(R.string.stw_arvrenal_result_mg_24));
                                    builderResultSecondLine.append(getString(R.string.stw_arvrenal_result_no_ajuste_dosis));
                                    builderTextForMasDatos.append(getString(R.string.stw_arvrenal_notas_recomendacion_ficha_tecnica));
                                    break;
                            }
                        }
                        else if (filtradoGlomerular >= 30 && filtradoGlomerular < 50)
                        {
                            // Band from 30 inclusive to 50 exclusive. For example, 30.0 lands here
                            // and 29.99 in the next band.
                            switch (arvSelected)
                            {   // Empezamos con la lógica para los casos IR
                                case ABACAVIR_ABC: // abacavir  - OK
                                    builderResult.append(300);
                                    builderResult.append(" ");
                                    builderResult.append(getString(R.string.stw_arvrenal_result_mg_12));
                                    builderResultSecondLine.append(getString(R.string.stw_arvrenal_result_no_ajuste_dosis));
                                    break;
                                case ZIDOVUDINA_AZT:
                                    //zidovudina - OK
                                    builderResult.append(300);
                                    builderResult.append(" ");
                                    builderResult.append(getString(R.string.stw_arvrenal_result_mg_12));
                                    builderResultSecondLine.append(getString(R.string.stw_arvrenal_result_no_ajuste_dosis));
                                    break;
                                // Same 300 as the band above, with the mg_48 unit text in place of
                                // mg_24.
                                case TENOFOVIR_TDF:
                                    // tenofovir - 300 mg cada 48 horas - > indicar factor c si concomitante con inhibidor de la proteasa -> text
                                    builderResult.append(300);
                                    builderResult.append(" ");
                                    builderResult.append(getString(R.string.stw_arvrenal_result_mg_48));
                                    builderTextForMasDatos.append(getString(R.string.stw_arvrenal_notas_asociado_nefrotoxicidad));
                                    break;
                                // 200 with mg_48; the amount is unchanged, only the unit text
                                // moves.
                                case EMTRICITABINA_FTC: // emtricitabina - 200 mg/48h
                                    builderResult.append(200);
                                    builderResult.append(" ");
                                    builderResult.append(getString(R.string.stw_arvrenal_result_mg_48));
                                    break;
                                // 150 with mg_24, half the 300 of the band above.
                                case LAMIVUDINA_3TC: // lamivudina - 150 mg/24h
                                    builderResult.append(150);
                                    builderResult.append(" ");
                                    builderResult.append(getString(R.string.stw_arvrenal_result_mg_24));
                                    break;
                                // Didanosina pair for this band: 200 on the si_mayor line and 125
                                // on the si_menor line.
                                case DIDANOSINA_DDI:
                                    //didanosina - si <60 kg: >125mg/24h.    si>60kg: >200mg/24h. ->text
                                    builderResult.append(getString(R.string.stw_arvrenal_result_si_mayor));
                                    builderResult.append(" ");
                                    builderResult.append(200);
                                    builderResult.append(" ");
                                    builderResult.append(getString(R.string.stw_arvrenal_result_mg_24));
                                    builderResult.append("\n");
                                    builderResult.append(getString(R.string.stw_arvrenal_result_si_menor));
                                    builderResult.append(" ");
                                    builderResult.append(125);
                                    builderResult.append(" ");
                                    builderResult.append(getString(R.string.stw_arvrenal_result_mg_24));
                                    break;
                                // Values drop to 20 and 15 while the unit stays mg_12; the next
                                // band keeps these values but switches to mg_24.
                                case ESTAVUDINA_D4T:
                                    //d4T - si<60kg: >15mg/12h.      si>60kg: >20mg/12h. ->text
                                    builderResult.append(getString(R.string.stw_arvrenal_result_si_mayor));
                                    builderResult.append(" ");
                                    builderResult.append(20);
                                    builderResult.append(" ");
                                    builderResult.append(getString(R.string.stw_arvrenal_result_mg_12));
                                    builderResult.append("\n");
                                    builderResult.append(getString(R.string.stw_arvrenal_result_si_menor));
                                    builderResult.append(" ");
                                    builderResult.append(15);
                                    builderResult.append(" ");
                                    builderResult.append(getString(R.string.stw_arvrenal_result_mg_12));

                                    break;
                                case EFAVIRENZ: //efavirenz - OK
                                    builderResult.append(600);
                                    builderResult.append(" ");
                                    builderResult.append(getString(R.string.stw_arvrenal_result_mg_c_24));
                                    builderResultSecondLine.append(getString(R.string.stw_arvrenal_result_no_ajuste_dosis));
                                    break;
                                case NEVIRAPINA: // nevirapina --> 200 mg/12h --> ok
                                    builderResult.append(200);
                                    builderResult.append(" ");
                                    builderResult.append(getString(R.string.stw_arvrenal_result_mg_12));
                                    builderResultSecondLine.append(getString(R.string.stw_arvrenal_result_no_ajuste_dosis));
                                    break;
                                case ETRAVIRINA: // etravirina --> 200 mg/12h --> ok
                                    builderResult.append(200);
                                    builderResult.append(" ");
                                    builderResult.append(getString(R.string.stw_arvrenal_result_mg_12));
                                    builderResultSecondLine.append(getString(R.string.stw_arvrenal_result_no_ajuste_dosis));
                                    break;
                                // The last band in which rilpivirina gets a numeric dose.
                                case RILPIVIRINA: // rilpivirina --> 25 mg/24h --> No se ajusta en IR
                                    builderResult.append(25);
                                    builderResult.append(" ");
                                    builderResult.append(getString(R.string.stw_arvrenal_result_mg_24));
                                    builderResultSecondLine.append(getString(R.string.stw_arvrenal_result_no_ajuste_dosis));
                                    builderTextForMasDatos.append(getString(R.string.stw_arvrenal_notas_recomendacion_ficha_tecnica));
                                    break;
                                case ATAZANAVIR_RITONAVIR:
                                    // atazanavir + ritonavir --> 300 / 100 mg/24h --> ok
                                    builderResult.append("300/100");    //mantener las barras en este y en todos los siguientes, no traducir
                                    builderResult.append(" ");
                                    builderResult.append(getString(R.string.stw_arvrenal_result_mg_24));
                                    builderResultSecondLine.append(getString(R.string.stw_arvrenal_result_no_ajuste_dosis));
                                    builderTextForMasDatos.append(getString(R.string.stw_arvrenal_notas_asociado_nefrotoxicidad_IP));
                                    break;
                                case DARUNAVIR_RITONAVIR:
                                    // darunavir + ritonavir --> 800 /100 mg/24h o bien 600/100 mg/12h --> ok
                                    builderResult.append("800/100");    //mantener las barras en este y en todos los siguientes, no traducir
                                    builderResult.append(" ");
                                    builderResult.append(getString(R.string.stw_arvrenal_result_mg_24));
                                    builderResult.append(" ");
                                    builderResult.append(getString(R.string.stw_arvrenal_or));
                                    builderResult.append("600/100");    //mantener las barras en este y en todos los siguientes, no traducir
                                    builderResult.append(" ");
                                    builderResult.append(getString(R.string.stw_arvrenal_result_mg_12));
                                    builderResultSecondLine.append(getString(R.string.stw_arvrenal_result_no_ajuste_dosis));
                                    builderTextForMasDatos.append(getString(R.string.stw_arvrenal_notas_pocos_datos));
                                    break;
                                case FOSAMPRENAVIR_RITONAVIR: // fosamprenavir + ritonavir --> 700 / 100 cada 12 horas   --> ok
                                    builderResult.append("700/100");
                                    builderResult.append(" ");
                                    builderResult.append(getString(R.string.stw_arvrenal_result_mg_12));
                                    builderResultSecondLine.append(getString(R.string.stw_arvrenal_result_no_ajuste_dosis));
                                    builderTextForMasDatos.append(getString(R.string.stw_arvrenal_notas_pocos_datos));
                                    break;
                                case LOPINAVIR_RITONAVIR: //lopinavir + ritonavir --> 400 / 100 cada 12 horas   --> ok
                                    builderResult.append("400/100");
                                    builderResult.append(" ");
                                    builderResult.append(getString(R.string.stw_arvrenal_result_mg_12));
                                    builderResultSecondLine.append(getString(R.string.stw_arvrenal_result_no_ajuste_dosis));
                                    builderTextForMasDatos.append(getString(R.string.stw_arvrenal_notas_pocos_datos));
                                    break;
                                case SAQUINAVIR_RITONAVIR: // saquinavir + ritonavir --> 1000 / 100 cada 12 horas   --> ok
                                    builderResult.append("1000/100");
                                    builderResult.append(" ");
                                    builderResult.append(getString(R.string.stw_arvrenal_result_mg_12));
                                    builderResultSecondLine.append(getString(R.string.stw_arvrenal_result_no_ajuste_dosis));
                                    builderTextForMasDatos.append(getString(R.string.stw_arvrenal_notas_pocos_datos));
                                    break;
                                case TIPRANAVIR_RITONAVIR: // tipranavir + ritonavir --> 500 / 200 cada 12 horas   --> ok
                                    builderResult.append("500/200");
                                    builderResult.append(" ");
                                    builderResult.append(getString(R.string.stw_arvrenal_result_mg_12));
                                    builderResultSecondLine.append(getString(R.string.stw_arvrenal_result_no_ajuste_dosis));
                                    builderTextForMasDatos.append(getString(R.string.stw_arvrenal_notas_pocos_datos));
                                    break;
                                // 1 with mg_c_48: the last band in which this pair gets a dose
                                // rather than the individual-use text.
                                case TENOFOVIR_EMTRICITABINA://tenofovir + emtricitabina - 1 c/48h
                                    builderResult.append(1);
                                    builderResult.append(" ");
                                    builderResult.append(getString(R.string.stw_arvrenal_result_mg_c_48));
                                    break;
                                case ABACAVIR_LAMIVUDINA: // abacavir + lamivudina --> Usar individualmente     --> Filtrado glomerular irrelevante
                                    builderResult.append(getString(R.string.stw_arvrenal_result_usar_individual));
                                    break;
                                case ZIDOVUDINA_LAMIVUDINA:// zidovudina + lamivudina --> Usar individualmente     --> Filtrado glomerular irrelevante
                                    builderResult.append(getString(R.string.stw_arvrenal_result_usar_individual));
                                    break;
                                case ZIDOVUDINA_LAMIVUDINA_ABACAVIR: // abacavir + lamivudina + zidovudina  --> Usar individualmente     --> Filtrado glomerular irrelevante
                                    builderResult.append(getString(R.string.stw_arvrenal_result_usar_individual));
                                    break;
                                case ENFUVIRTIDE:
                                    // enfuvirtida --> 90 mg cada 12 horas - subcutáneos --> Filtrado glomerular irrelevante
                                    builderResult.append(90);
                                    builderResult.append(" ");
                                    builderResult.append(getString(R.string.stw_arvrenal_result_mg_12_sc)); // S.C. SUBCUTANEA
                                    builderResultSecondLine.append(getString(R.string.stw_arvrenal_result_no_ajuste_dosis));
                                    builderTextForMasDatos.append(getString(R.string.stw_arvrenal_notas_recomendacion_ficha_tecnica));
                                    break;
                                // From this band down, maraviroc shows maraviroc_resto, the same
                                // text as under hemodialysis.
                                case MARAVIROC:
                                    //maraviroc       --> (FG 30 - 50 ml/min) 150 mg/12h
                                    builderResult.append(getString(R.string.stw_arvrenal_result_maraviroc_resto));
                                    builderTextForMasDatos.append(getString(R.string.stw_arvrenal_notas_maraviroc));
                                    break;
                                case RALTEGRAVIR: // raltegravir     --> 400 mg/12h --> ok
                                    builderResult.append(400);
                                    builderResult.append(" ");
                                    builderResult.append(getString(R.string.stw_arvrenal_result_mg_12));
                                    builderResultSecondLine.append(getString(R.string.stw_arvrenal_result_no_ajuste_dosis));
                                    builderTextForMasDatos.append(getString(R.string.stw_arvrenal_notas_pocos_datos));
                                    break;
                                case ELVITEGRAVIR:
                                    // elvitegravir    --> Sin datos disponibles, recomendación estudio REBHATE: 85 mg/24h (dosis TB con rifampizina)
                                    builderResult.append(getString(R.string.stw_arvrenal_result_elvitegravir));
                                    builderTextForMasDatos.append(getString(R.string.stw_arvrenal_notas_recomendacion_ficha_tecnica));
                                    break;
                                case ELVITEGRAVIR_COBICISTAT_T_E: // elvitegravir + cobicistat + FTC/TDF --> Usar solo si es imprescindible (escaso beneficio y alta toxicidad) --> Filtrado glomerular irrelevante
                                    builderResult.append(getString(R.string.stw_arvrenal_result_elvitegravir_cte));
                                    break;
                                case DOLUTEGRAVIR: // dolutegravir  --> No datos disponibles, recomendación estudio REBHATE 50 mg/24h
                                    builderResult.append(50);
                                    builderResult.append(" ");
                                    builderResult.append(getString(R.string.stw_arvrenal_result_mg_24));
                                    builderResultSecondLine.append(getString(R.string.stw_arvrenal_result_no_ajuste_dosis));
                                    builderTextForMasDatos.append(getString(R.string.stw_arvrenal_notas_recomendacion_ficha_tecnica));
                                    break;
                            }
                        }
                        else if (filtradoGlomerular >= 10 && filtradoGlomerular < 30)
                        {
                            // Band from 10 inclusive to 30 exclusive. A value of 10.0 lands here,
                            // while 9.99 goes to the last band.
                            switch (arvSelected)
                            {   // Empezamos con la lógica para los casos IR
                                case ABACAVIR_ABC: // abacavir  - OK
                                    builderResult.append(300);
                                    builderResult.append(" ");
                                    builderResult.append(getString(R.string.stw_arvrenal_result_mg_12));
                                    builderResultSecondLine.append(getString(R.string.stw_arvrenal_result_no_ajuste_dosis));
                                    break;
                                case ZIDOVUDINA_AZT:
                                    //zidovudina - OK
                                    builderResult.append(300);
                                    builderResult.append(" ");
                                    builderResult.append(getString(R.string.stw_arvrenal_result_mg_12));
                                    builderResultSecondLine.append(getString(R.string.stw_arvrenal_result_no_ajuste_dosis));
                                    break;
                                // A fixed tenofovir_3 text replaces the number-and-unit pattern,
                                // with the nephrotoxicity note kept.
                                case TENOFOVIR_TDF:
                                    // tenofovir - OK
                                    builderResult.append(getString(R.string.stw_arvrenal_result_tenofovir_3));
                                    builderTextForMasDatos.append(getString(R.string.stw_arvrenal_notas_asociado_nefrotoxicidad));
                                    break;
                                // 200 with mg_72, between the mg_48 above and the mg_96 below.
                                case EMTRICITABINA_FTC: // emtricitabina - 200 mg/72h
                                    builderResult.append(200);
                                    builderResult.append(" ");
                                    builderResult.append(getString(R.string.stw_arvrenal_result_mg_72));
                                    break;
                                case LAMIVUDINA_3TC: // lamivudina - 100 mg/24h
                                    builderResult.append(100);
                                    builderResult.append(" ");
                                    builderResult.append(getString(R.string.stw_arvrenal_result_mg_24));
                                    // Lamivudina gains the dosis_carga note in this band and in
                                    // the last one.
                                    builderTextForMasDatos.append(getString(R.string.stw_arvrenal_notas_dosis_carga));
                                    break;
                                case DIDANOSINA_DDI:
                                    //didanosina - si <60 kg: >100mg/24h.    si>60kg: >150mg/24h. ->text
                                    builderResult.append(getString(R.string.stw_arvrenal_result_si_mayor));
                                    builderResult.append(" ");
                                    builderResult.append(150);
                                    builderResult.append(" ");
                                    builderResult.append(getString(R.string.stw_arvrenal_result_mg_24));
                                    builderResult.append("\n");
                                    builderResult.append(getString(R.string.stw_arvrenal_result_si_menor));
                                    builderResult.append(" ");
                                    builderResult.append(100);
                                    builderResult.append(" ");
                                    builderResult.append(getString(R.string.stw_arvrenal_result_mg_24));
                                    break;
                                // The unit switches from mg_12 to mg_24 while the values 20 and 15
                                // stay.
                                case ESTAVUDINA_D4T:
                                    //d4T - si<60kg: >15mg/24h.      si>60kg: >20mg/24h. ->text
                                    builderResult.append(getString(R.string.stw_arvrenal_result_si_mayor));
                                    builderResult.append(" ");
                                    builderResult.append(20);
                                    builderResult.append(" ");
                                    builderResult.append(getString(R.string.stw_arvrenal_result_mg_24));
                                    builderResult.append("\n");
                                    builderResult.append(getString(R.string.stw_arvrenal_result_si_menor));
                                    builderResult.append(" ");
                                    builderResult.append(15);
                                    builderResult.append(" ");
                                    builderResult.append(getString(R.string.stw_arvrenal_result_mg_24));
                                    break;
                                case EFAVIRENZ: //efavirenz - OK
                                    builderResult.append(600);
                                    builderResult.append(" ");
                                    builderResult.append(getString(R.string.stw_arvrenal_result_mg_c_24));
                                    builderResultSecondLine.append(getString(R.string.stw_arvrenal_result_no_ajuste_dosis));
                                    break;
                                case NEVIRAPINA: // nevirapina --> 200 mg/12h --> ok
                                    builderResult.append(200);
                                    builderResult.append(" ");
                                    builderResult.append(getString(R.string.stw_arvrenal_result_mg_12));
                                    builderResultSecondLine.append(getString(R.string.stw_arvrenal_result_no_ajuste_dosis));
                                    break;
                                case ETRAVIRINA: // etravirina --> 200 mg/12h --> ok
                                    builderResult.append(200);
                                    builderResult.append(" ");
                                    builderResult.append(getString(R.string.stw_arvrenal_result_mg_12));
                                    builderResultSecondLine.append(getString(R.string.stw_arvrenal_result_no_ajuste_dosis));
                                    break;
                                // Rilpivirina switches from a numeric dose to the precaucion text
                                // below 30.
                                case RILPIVIRINA: // rilpivirina --> Precaución, sin datos
                                    builderResult.append(getString(R.string.stw_arvrenal_result_precaucion));
                                    builderTextForMasDatos.append(getString(R.string.stw_arvrenal_notas_recomendacion_ficha_tecnica));
                                    break;
                                case ATAZANAVIR_RITONAVIR:
                                    // atazanavir + ritonavir --> 300 / 100 mg/24h --> ok
                                    builderResult.append("300/100");    //mantener las barras en este y en todos los siguientes, no traducir
                                    builderResult.append(" ");
                                    builderResult.append(getString(R.string.stw_arvrenal_result_mg_24));
                                    builderResultSecondLine.append(getString(R.string.stw_arvrenal_result_no_ajuste_dosis));
                                    builderTextForMasDatos.append(getString(R.string.stw_arvrenal_notas_asociado_nefrotoxicidad_IP));
                                    break;
                                case DARUNAVIR_RITONAVIR:
                                    // darunavir + ritonavir --> 800 /100 mg/24h o bien 600/100 mg/12h --> ok
                                    builderResult.append("800/100");    //mantener las barras en este y en todos los siguientes, no traducir
                                    builderResult.append(" ");
                                    builderResult.append(getString(R.string.stw_arvrenal_result_mg_24));
                                    builderResult.append(" ");
                                    builderResult.append(getString(R.string.stw_arvrenal_or));
                                    builderResult.append("600/100");    //mantener las barras en este y en todos los siguientes, no traducir
                                    builderResult.append(" ");
                                    builderResult.append(getString(R.string.stw_arvrenal_result_mg_12));
                                    builderResultSecondLine.append(getString(R.string.stw_arvrenal_result_no_ajuste_dosis));
                                    builderTextForMasDatos.append(getString(R.string.stw_arvrenal_notas_pocos_datos));
                                    break;
                                case FOSAMPRENAVIR_RITONAVIR: // fosamprenavir + ritonavir --> 700 / 100 cada 12 horas   --> ok
                                    builderResult.append("700/100");
                                    builderResult.append(" ");
                                    builderResult.append(getString(R.string.stw_arvrenal_result_mg_12));
                                    builderResultSecondLine.append(getString(R.string.stw_arvrenal_result_no_ajuste_dosis));
                                    builderTextForMasDatos.append(getString(R.string.stw_arvrenal_notas_pocos_datos));
                                    break;
                                case LOPINAVIR_RITONAVIR: //lopinavir + ritonavir --> 400 / 100 cada 12 horas   --> ok
                                    builderResult.append("400/100");
                                    builderResult.append(" ");
                                    builderResult.append(getString(R.string.stw_arvrenal_result_mg_12));
                                    builderResultSecondLine.append(getString(R.string.stw_arvrenal_result_no_ajuste_dosis));
                                    builderTextForMasDatos.append(getString(R.string.stw_arvrenal_notas_pocos_datos));
                                    break;
                                case SAQUINAVIR_RITONAVIR: // saquinavir + ritonavir --> 1000 / 100 cada 12 horas   --> ok
                                    builderResult.append("1000/100");
                                    builderResult.append(" ");
                                    builderResult.append(getString(R.string.stw_arvrenal_result_mg_12));
                                    builderResultSecondLine.append(getString(R.string.stw_arvrenal_result_no_ajuste_dosis));
                                    builderTextForMasDatos.append(getString(R.string.stw_arvrenal_notas_pocos_datos));
                                    break;
                                case TIPRANAVIR_RITONAVIR: // tipranavir + ritonavir --> 500 / 200 cada 12 horas   --> ok
                                    builderResult.append("500/200");
                                    builderResult.append(" ");
                                    builderResult.append(getString(R.string.stw_arvrenal_result_mg_12));
                                    builderResultSecondLine.append(getString(R.string.stw_arvrenal_result_no_ajuste_dosis));
                                    builderTextForMasDatos.append(getString(R.string.stw_arvrenal_notas_pocos_datos));
                                    break;
                                // Tenofovir plus emtricitabina turns to the individual-use text
                                // below 30.
                                case TENOFOVIR_EMTRICITABINA://tenofovir + emtricitabina - usar individual.
                                    builderResult.append(getString(R.string.stw_arvrenal_result_usar_individual));
                                    break;
                                case ABACAVIR_LAMIVUDINA: // abacavir + lamivudina --> Usar individualmente     --> Filtrado glomerular irrelevante
                                    builderResult.append(getString(R.string.stw_arvrenal_result_usar_individual));
                                    break;
                                case ZIDOVUDINA_LAMIVUDINA:// zidovudina + lamivudina --> Usar individualmente     --> Filtrado glomerular irrelevante
                                    builderResult.append(getString(R.string.stw_arvrenal_result_usar_individual));
                                    break;
                                case ZIDOVUDINA_LAMIVUDINA_ABACAVIR: // abacavir + lamivudina + zidovudina  --> Usar individualmente     --> Filtrado glomerular irrelevante
                                    builderResult.append(getString(R.string.stw_arvrenal_result_usar_individual));
                                    break;
                                case ENFUVIRTIDE:
                                    // enfuvirtida --> 90 mg cada 12 horas - subcutáneos --> Filtrado glomerular irrelevante
                                    builderResult.append(90);
                                    builderResult.append(" ");
                                    builderResult.append(getString(R.string.stw_arvrenal_result_mg_12_sc)); // S.C. SUBCUTANEA
                                    builderResultSecondLine.append(getString(R.string.stw_arvrenal_result_no_ajuste_dosis));
                                    builderTextForMasDatos.append(getString(R.string.stw_arvrenal_notas_recomendacion_ficha_tecnica));
                                    break;
                                case MARAVIROC:
                                    //maraviroc       --> mismo texto que para el resto de casos con FG < 50 ml/min
                                    builderResult.append(getString(R.string.stw_arvrenal_result_maraviroc_resto));
                                    builderTextForMasDatos.append(getString(R.string.stw_arvrenal_notas_maraviroc));
                                    break;
                                case RALTEGRAVIR: // raltegravir     --> 400 mg/12h --> ok
                                    builderResult.append(400);
                                    builderResult.append(" ");
                                    builderResult.append(getString(R.string.stw_arvrenal_result_mg_12));
                                    builderResultSecondLine.append(getString(R.string.stw_arvrenal_result_no_ajuste_dosis));
                                    builderTextForMasDatos.append(getString(R.string.stw_arvrenal_notas_pocos_datos));
                                    break;
                                case ELVITEGRAVIR:
                                    // elvitegravir    --> Sin datos disponibles, recomendación estudio REBHATE: 85 mg/24h (dosis TB con rifampizina)
                                    builderResult.append(getString(R.string.stw_arvrenal_result_elvitegravir));
                                    builderTextForMasDatos.append(getString(R.string.stw_arvrenal_notas_recomendacion_ficha_tecnica));
                                    break;
                                case ELVITEGRAVIR_COBICISTAT_T_E: // elvitegravir + cobicistat + FTC/TDF --> Usar solo si es imprescindible (escaso beneficio y alta toxicidad) --> Filtrado glomerular irrelevante
                                    builderResult.append(getString(R.string.stw_arvrenal_result_elvitegravir_cte));
                                    break;
                                case DOLUTEGRAVIR: // dolutegravir  --> No datos disponibles, recomendación estudio REBHATE 50 mg/24h
                                    builderResult.append(50);
                                    builderResult.append(" ");
                                    builderResult.append(getString(R.string.stw_arvrenal_result_mg_24));
                                    builderResultSecondLine.append(getString(R.string.stw_arvrenal_result_no_ajuste_dosis));
                                    builderTextForMasDatos.append(getString(R.string.stw_arvrenal_notas_recomendacion_ficha_tecnica));
                                    break;
                            }
                        }
                        else   // filtradoGlomerular < 10
                        {
                            // Last band: any filtration below 10, including 0. Negative values
                            // never reach here because of the earlier return.
                            switch (arvSelected)
                            {   // Empezamos con la lógica para los casos IR
                                // Abacavir changes only in this band, from 300 with mg_12 to the
                                // no_se_recomienda text with the technical-sheet note.
                                case ABACAVIR_ABC: // abacavir - no se recomienda            --> Filtrado glomerular irrelevante
                                    builderResult.append(getString(R.string.stw_arvrenal_result_no_se_recomienda));
                                    builderTextForMasDatos.append(getString(R.string.stw_arvrenal_notas_recomendacion_ficha_tecnica));
                                    break;
                                // Zidovudina changes to 100 with mg_8 and drops the second line,
                                // matching the hemodialysis result.
                                case ZIDOVUDINA_AZT:
                                    //zidovudina - >100 mg/8h            --> Filtrado glomerular irrelevante
                                    builderResult.append(100);
                                    builderResult.append(" ");
                                    builderResult.append(getString(R.string.stw_arvrenal_result_mg_8));
                                    break;
                                // tenofovir_4 text for this band, with the nephrotoxicity note.
                                case TENOFOVIR_TDF:
                                    // tenofovir --> texto específico para FG < 10
                                    builderResult.append(getString(R.string.stw_arvrenal_result_tenofovir_4));
                                    builderTextForMasDatos.append(getString(R.string.stw_arvrenal_notas_asociado_nefrotoxicidad));
                                    break;
                                // 200 with mg_96, the same as under hemodialysis.
                                case EMTRICITABINA_FTC: // emtricitabina - >200 mg/96h --> Filtrado glomerular irrelevante
                                    builderResult.append(200);
                                    builderResult.append(" ");
                                    builderResult.append(getString(R.string.stw_arvrenal_result_mg_96));
                                    break;
                                // "25-50" with mg_24 as under hemodialysis, with the dosis_carga
                                // note but without the despues_dialisis second line.
                                case LAMIVUDINA_3TC: // lamivudina - 25-50 mg/24h -- Filtrado glomerular irrelevante y "# No dar más de 150-200 mg/día en mayores de 50 kg.
                                    builderResult.append("25-50");
                                    builderResult.append(" ");
                                    builderResult.append(getString(R.string.stw_arvrenal_result_mg_24));
                                    builderTextForMasDatos.append(getString(R.string.stw_arvrenal_notas_dosis_carga));
                                    break;
                                // 100 and 75 with mg_24, the same pair as under hemodialysis.
                                case DIDANOSINA_DDI:
                                    //didanosina - si <60 kg: >75mg/24h.    si>60kg: >100mg/24h. ->text
                                    builderResult.append(getString(R.string.stw_arvrenal_result_si_mayor));
                                    builderResult.append(" ");
                                    builderResult.append(100);
                                    builderResult.append(" ");
                                    builderResult.append(getString(R.string.stw_arvrenal_result_mg_24));
                                    builderResult.append("\n");
                                    builderResult.append(getString(R.string.stw_arvrenal_result_si_menor));
                                    builderResult.append(" ");
                                    builderResult.append(75);
                                    builderResult.append(" ");
                                    builderResult.append(getString(R.string.stw_arvrenal_result_mg_24));
                                    break;
                                // Same 20 and 15 with mg_24 as the band from 10 to 30.
                                case ESTAVUDINA_D4T:
                                    //d4T - si<60kg: >15mg/24h.      si>60kg: >20mg/24h. ->text
                                    builderResult.append(getString(R.string.stw_arvrenal_result_si_mayor));
                                    builderResult.append(" ");
                                    builderResult.append(20);
                                    builderResult.append(" ");
                                    builderResult.append(getString(R.string.stw_arvrenal_result_mg_24));
                                    builderResult.append("\n");
                                    builderResult.append(getString(R.string.stw_arvrenal_result_si_menor));
                                    builderResult.append(" ");
                                    builderResult.append(15);
                                    builderResult.append(" ");
                                    builderResult.append(getString(R.string.stw_arvrenal_result_mg_24));
                                    break;
                                case EFAVIRENZ: //efavirenz           --> 600-C mg/24h            --> Filtrado glomerular irrelevante
                                    builderResult.append(600);
                                    builderResult.append(" ");
                                    builderResult.append(getString(R.string.stw_arvrenal_result_mg_c_24));
                                    builderResultSecondLine.append(getString(R.string.stw_arvrenal_result_no_ajuste_dosis));
                                    break;
                                case NEVIRAPINA: // nevirapina         --> 200 mg/12h             --> Filtrado glomerular irrelevante
                                    builderResult.append(200);
                                    builderResult.append(" ");
                                    builderResult.append(getString(R.string.stw_arvrenal_result_mg_12));
                                    builderResultSecondLine.append(getString(R.string.stw_arvrenal_result_no_ajuste_dosis));
                                    break;
                                case ETRAVIRINA: // etravirina          --> 200 mg/12h              --> Filtrado glomerular irrelevante
                                    builderResult.append(200);
                                    builderResult.append(" ");
                                    builderResult.append(getString(R.string.stw_arvrenal_result_mg_12));
                                    builderResultSecondLine.append(getString(R.string.stw_arvrenal_result_no_ajuste_dosis));
                                    break;
                                // As in the band from 10 to 30, rilpivirina shows only the
                                // precaucion text and the technical-sheet note.
                                case RILPIVIRINA: // rilpivirina        --> Precaución              --> no datos
                                    builderResult.append(getString(R.string.stw_arvrenal_result_precaucion));
                                    builderTextForMasDatos.append(getString(R.string.stw_arvrenal_notas_recomendacion_ficha_tecnica));
                                    break;
                                case ATAZANAVIR_RITONAVIR:
                                    // atazanavir + ritonavir --> 300 / 100 mg/24h                --> Filtrado glomerular irrelevante
                                    builderResult.append("300/100");    //mantener las barras en este y en todos los siguientes, no traducir
                                    builderResult.append(" ");
                                    builderResult.append(getString(R.string.stw_arvrenal_result_mg_24));
                                    builderResultSecondLine.append(getString(R.string.stw_arvrenal_result_no_ajuste_dosis));
                                    builderTextForMasDatos.append(getString(R.string.stw_arvrenal_notas_asociado_nefrotoxicidad_IP));
                                    break;
                                case DARUNAVIR_RITONAVIR:
                                    // darunavir + ritonavir --> 800 /100 mg/24h o bien 600/100 mg/12h -- Filtrado glomerular irrelevante
                                    builderResult.append("800/100");    //mantener las barras en este y en todos los siguientes, no traducir
                                    builderResult.append(" ");
                                    builderResult.append(getString(R.string.stw_arvrenal_result_mg_24));
                                    builderResult.append(" ");
                                    builderResult.append(getString(R.string.stw_arvrenal_or));
                                    builderResult.append("600/100");    //mantener las barras en este y en todos los siguientes, no traducir
                                    builderResult.append(" ");
                                    builderResult.append(getString(R.string.stw_arvrenal_result_mg_12));
                                    builderResultSecondLine.append(getString(R.string.stw_arvrenal_result_no_ajuste_dosis));
                                    builderTextForMasDatos.append(getString(R.string.stw_arvrenal_notas_pocos_datos));
                                    break;
                                case FOSAMPRENAVIR_RITONAVIR: // fosamprenavir + ritonavir --> 700 / 100 cada 12 horas   --> Filtrado glomerular irrelevante
                                    builderResult.append("700/100");
                                    builderResult.append(" ");
                                    builderResult.append(getString(R.string.stw_arvrenal_result_mg_12));
                                    builderResultSecondLine.append(getString(R.string.stw_arvrenal_result_no_ajuste_dosis));
                                    builderTextForMasDatos.append(getString(R.string.stw_arvrenal_notas_pocos_datos));
                                    break;
                                case LOPINAVIR_RITONAVIR: //lopinavir + ritonavir --> 400 / 100 cada 12 horas   --> Filtrado glomerular irrelevante
                                    builderResult.append("400/100");
                                    builderResult.append(" ");
                                    builderResult.append(getString(R.string.stw_arvrenal_result_mg_12));
                                    builderResultSecondLine.append(getString(R.string.stw_arvrenal_result_no_ajuste_dosis));
                                    builderTextForMasDatos.append(getString(R.string.stw_arvrenal_notas_pocos_datos));
                                    break;
                                case SAQUINAVIR_RITONAVIR: // saquinavir + ritonavir --> 1000 / 100 cada 12 horas   --> Filtrado glomerular irrelevante
                                    builderResult.append("1000/100");
                                    builderResult.append(" ");
                                    builderResult.append(getString(R.string.stw_arvrenal_result_mg_12));
                                    builderResultSecondLine.append(getString(R.string.stw_arvrenal_result_no_ajuste_dosis));
                                    builderTextForMasDatos.append(getString(R.string.stw_arvrenal_notas_pocos_datos));
                                    break;
                                case TIPRANAVIR_RITONAVIR: // tipranavir + ritonavir --> 500 / 200 cada 12 horas   --> Filtrado glomerular irrelevante
                                    builderResult.append("500/200");
                                    builderResult.append(" ");
                                    builderResult.append(getString(R.string.stw_arvrenal_result_mg_12));
                                    builderResultSecondLine.append(getString(R.string.stw_arvrenal_result_no_ajuste_dosis));
                                    builderTextForMasDatos.append(getString(R.string.stw_arvrenal_notas_pocos_datos));
                                    break;
                                case TENOFOVIR_EMTRICITABINA: //tenofovir + emtricitabina - usar individual.
                                    builderResult.append(getString(R.string.stw_arvrenal_result_usar_individual));
                                    break;
                                case ABACAVIR_LAMIVUDINA: // abacavir + lamivudina --> Usar individualmente         --> Filtrado glomerular irrelevante
                                    builderResult.append(getString(R.string.stw_arvrenal_result_usar_individual));
                                    break;
                                case ZIDOVUDINA_LAMIVUDINA: // zidovudina + lamivudina --> Usar individualmente     --> Filtrado glomerular irrelevante
                                    builderResult.append(getString(R.string.stw_arvrenal_result_usar_individual));
                                    break;
                                case ZIDOVUDINA_LAMIVUDINA_ABACAVIR: // abacavir + lamivudina + zidovudina -->Usar individualmente    --> Filtrado glomerular irrelevante
                                    builderResult.append(getString(R.string.stw_arvrenal_result_usar_individual));
                                    break;
                                case ENFUVIRTIDE:
                                    // enfuvirtida --> 90 mg cada 12 horas - subcutáneos --> Filtrado glomerular irrelevante
                                    builderResult.append(90);
                                    builderResult.append(" ");
                                    builderResult.append(getString(R.string.stw_arvrenal_result_mg_12_sc)); // S.C. SUBCUTANEA
                                    builderResultSecondLine.append(getString(R.string.stw_arvrenal_result_no_ajuste_dosis));
                                    builderTextForMasDatos.append(getString(R.string.stw_arvrenal_notas_recomendacion_ficha_tecnica));
                                    break;
                                case MARAVIROC:
                                    //maraviroc       --> mismo texto que para el resto de casos con FG < 50 ml/min
                                    builderResult.append(getString(R.string.stw_arvrenal_result_maraviroc_resto));
                                    builderTextForMasDatos.append(getString(R.string.stw_arvrenal_notas_maraviroc));
                                    break;
                                case RALTEGRAVIR: // raltegravir     --> 400 mg/12h --> Filtrado glomerular irrelevante
                                    builderResult.append(400);
                                    builderResult.append(" ");
                                    builderResult.append(getString(R.string.stw_arvrenal_result_mg_12));
                                    builderResultSecondLine.append(getString(R.string.stw_arvrenal_result_no_ajuste_dosis));
                                    builderTextForMasDatos.append(getString(R.string.stw_arvrenal_notas_pocos_datos));
                                    break;
                                case ELVITEGRAVIR:
                                    // elvitegravir    --> Sin datos disponibles, recomendación estudio REBHATE: 85 mg/24h (dosis TB con rifampizina)
                                    builderResult.append(getString(R.string.stw_arvrenal_result_elvitegravir));
                                    builderTextForMasDatos.append(getString(R.string.stw_arvrenal_notas_recomendacion_ficha_tecnica));
                                    break;
                                case ELVITEGRAVIR_COBICISTAT_T_E: // elvitegravir + cobicistat + FTC/TDF --> Usar solo si es imprescindible (escaso beneficio y alta toxicidad) --> Filtrado glomerular irrelevante
                                    builderResult.append(getString(R.string.stw_arvrenal_result_elvitegravir_cte));
                                    break;
                                case DOLUTEGRAVIR: // dolutegravir  --> No datos disponibles, recomendación estudio REBHATE 50 mg/24h
                                    builderResult.append(50);
                                    builderResult.append(" ");
                                    builderResult.append(getString(R.string.stw_arvrenal_result_mg_24));
                                    builderResultSecondLine.append(getString(R.string.stw_arvrenal_result_no_ajuste_dosis));
                                    builderTextForMasDatos.append(getString(R.string.stw_arvrenal_notas_recomendacion_ficha_tecnica));
                                    break;
                            }
                        }
                    }
                }
            }

            // Reached after any branch that did not return; it switches from the missing-data view
            // to the results view before the texts are set. If the active switch had no case for
            // the selected constant, builderResult is empty and an empty main line is shown.
            super.showVisualizacionResultados();
            // Metemos el texto calculado
            tx_resultado.setText(builderResult.toString());

            // The second line is cleared as well as hidden, so text from an earlier calculation
            // does not reappear when a later result has no second line.
            if (builderResultSecondLine.length() > 0)
            {
                tx_resultado_second_line.setText(builderResultSecondLine.toString());
                tx_resultado_second_line.setVisibility(View.VISIBLE);
            }
            else
            {
                tx_resultado_second_line.setText("");
                tx_resultado_second_line.setVisibility(View.GONE);
            }

            // The notes button appears only when the chosen branch appended a note.
            if (builderTextForMasDatos.length() > 0)
            {
                btnMasDatos.setVisibility(View.VISIBLE);
                // A new listener per calculation captures this run's builder and replaces the
                // previous listener, so the dialog never shows notes from an older selection.
                btnMasDatos.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The qualified super call reaches the base class method from inside the
                        // anonymous class. The title argument is null, and the notes text is the
                        // message.
                        STWFragmentARVRenal.super.showAlertDialog(null, builderTextForMasDatos.toString());
                    }
                });
            }
            else
            {
                // Hidden and its listener cleared, so a stale notes text cannot be opened.
                btnMasDatos.setVisibility(View.GONE);
                btnMasDatos.setOnClickListener(null);
            }
        }
        else
        {   // No tenemos dato obligatorio de combo de ARV y el tipo
            // Salimos, ya dejamos todo listo
            Log.e(TAG, "No hay dato de ARV seleccionado: " + comboSelectARV.getPosicionSeleccionada() + ". Salimos con mensaje de faltan datos.");
            // With no ARV selected, both groups are hidden, and the missing-data view set at the
            // start stays on screen.
            grupoHemodialisis.setVisibility(View.GONE);
            grupoFiltradoGlomerular.setVisibility(View.GONE);
        }
    }
}
