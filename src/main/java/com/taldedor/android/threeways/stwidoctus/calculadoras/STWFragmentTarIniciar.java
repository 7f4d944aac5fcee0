/*
 * Builds one screen of a clinical calculator for starting treatment, chosen by a section ordinal
 * held in the fragment arguments: the input form itself, a "more information" menu, text pages
 * built from string resources, or a local HTML page. On the form, a CD4 count typed into a numeric
 * compound control and a set of yes/no switches feed calcularIfDatos, which picks a recommendation
 * text and shows or hides three collapsible groups. Each group is a header button followed by its
 * content view in the same parent; the header's activated flag records whether the group is
 * expanded. Navigation, the control list and the result panels come from STWFragmentBase.
 */
package com.taldedor.android.threeways.stwidoctus.calculadoras;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taldedor.android.threeways.stwidoctus.R;
import com.taldedor.android.threeways.stwidoctus.controles.STWCompound;
import com.taldedor.android.threeways.stwidoctus.controles.STWSwitchSiNoCustom;
import com.taldedor.android.threeways.stwidoctus.enumeraciones.CALCULADORA;
import com.taldedor.android.threeways.stwidoctus.enumeraciones.SECCIONES;
import com.taldedor.android.threeways.stwidoctus.tools.STWControl;
import com.taldedor.android.threeways.stwidoctus.tools.STWFontManager;

/**
 * Form fragment; the switches, CD4 control, headers and result text are assigned only when the
 * calculator section is inflated, so they stay null on the information sections.
 */
public class STWFragmentTarIniciar extends STWFragmentBase {

    /**
     * Debug flag, kept false here.
     */
    private static final boolean D = false;
    private static final String TAG = "STWFragmentTarIniciar";
    // Controles

    private STWSwitchSiNoCustom
            switchInfeccion,
            switchReducir,
            switchSintomatica,
            switchAntecedentes,
            switchPrimaria,
            switchEmbarazo,
            switchNefropatia,
            switchDeterioro,
            switchLinfoma,
            switchPapiloma,
            switchOtros,
            switchAutoinmunitarias,
            switchAltoRiesgo,
            switchPrecisa,
            switchNoPrecisa,
            switchSiVHC,
            switchNoVHC;
    /**
     * Numeric input for the CD4 count; calcularIfDatos reads it through getDatoInt, and a null
     * value means no usable count yet.
     */
    private STWCompound compoundCD4;
    private Button
            iniciarTAR;

    /**
     * Receives the recommendation text chosen in calcularIfDatos.
     */
    private TextView tx_recomendacion;
    /**
     * Headers of the three collapsible groups; their activated state is the expanded flag read by
     * mostrarGrupoDesplegable and toggleDesplegar.
     */
    private Button desplegableCircunstancias;
    private Button desplegableOtras;
    private Button desplegableHepatitis;


    /**
     * Passes the calculator identifier to the base class, which getCalculadora later returns for
     * menu navigation.
     */
    public STWFragmentTarIniciar() {
        super(CALCULADORA.TARINICIAR);
    }

    /**
     * A null section leaves the fragment with no arguments; otherwise the enum ordinal is stored
     * under the key stw_arg_seccion_mostrando.
     */
    public static STWFragmentTarIniciar newInstance(SECCIONES seccion) {
        STWFragmentTarIniciar fragment = new STWFragmentTarIniciar();

        // Proporcionar los argumentos
        if (seccion != null) {
            Bundle args = new Bundle();
            args.putInt("stw_arg_seccion_mostrando", seccion.ordinal());
            fragment.setArguments(args);
        }

        return fragment;
    }



    /**
     * Inflates one of six layouts depending on the current section, wires its listeners, sets the
     * shared navigator labels and, on the form, runs a first calculation so restored inputs show a
     * result at once.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup contenedor, Bundle savedInstanceState) {

        // Eliminar las vistas previas del frame para mantener siempre controlado la última
        contenedor.removeAllViews();


        // Obtener la sección
        SECCIONES seccion = SECCIONES.CALCULADORA;
        // An ordinal outside the enum, negative or too large, raises an index exception; it is
        // logged and the form section is kept as the fallback.
        try {
            seccion = SECCIONES.values()[getSeccionActual()];
        } catch (IndexOutOfBoundsException e) {
            Log.e(TAG, "Secci\u00f3n solicitada no encontrada en el enum de secciones. Se recupera la secci\u00f3n por defecto");
        }

        // Utilidades para mostrar la información
        View view = null;
        // Only the text-page sections fill these; tituloId stays null for the form, menu and HTML
        // page, which skips the paragraph block further down.
        Integer tituloId = null;
        int[] parrafosIds = new int[]{};


        // Se genera la pantalla, dependiendo de la sección solicitada
        switch (seccion) {
            case CALCULADORA:
                callbackNavigation.setOrientacionForzada(false);

                // Every control found below is also added to the base list controles, which the
                // listener loop walks right afterwards.
                view = inflater.inflate(R.layout.stw_calculadora_tariniciar, contenedor, false);
                asignarControlesResultados(view);

                iniciarTAR = view.findViewById(R.id.stw_tariniciar_btn_iniciar);

                tx_recomendacion = view.findViewById(R.id.tariniciar_result);

                desplegableCircunstancias = view.findViewById(R.id.stw_tariniciar_desplegable1);
                desplegableOtras = view.findViewById(R.id.stw_tariniciar_desplegable2);
                desplegableHepatitis = view.findViewById(R.id.stw_tariniciar_desplegable3);

                switchInfeccion = view.findViewById(R.id.stw_switch_tariniciar_infeccion_vih);
                controles.add(switchInfeccion);

                switchReducir = view.findViewById(R.id.stw_switch_tariniciar_reducir);
                controles.add(switchReducir);

                switchSintomatica = view.findViewById(R.id.stw_switch_tariniciar_sintomatica);
                controles.add(switchSintomatica);

                switchAntecedentes = view.findViewById(R.id.stw_switch_tariniciar_antecedentes);
                controles.add(switchAntecedentes);

                switchPrimaria = view.findViewById(R.id.stw_switch_tariniciar_primaria);
                controles.add(switchPrimaria);

                switchEmbarazo = view.findViewById(R.id.stw_switch_tariniciar_embarazo);
                controles.add(switchEmbarazo);

                switchNefropatia = view.findViewById(R.id.stw_switch_tariniciar_nefropatia);
                controles.add(switchNefropatia);

                switchDeterioro = view.findViewById(R.id.stw_switch_tariniciar_deterioro);
                controles.add(switchDeterioro);

                switchLinfoma = view.findViewById(R.id.stw_switch_tariniciar_linfoma);
                controles.add(switchLinfoma);

                switchPapiloma = view.findViewById(R.id.stw_switch_tariniciar_papiloma);
                controles.add(switchPapiloma);

                switchOtros = view.findViewById(R.id.stw_switch_tariniciar_otros);
                controles.add(switchOtros);

                switchAutoinmunitarias = view.findViewById(R.id.stw_switch_tariniciar_autoinmunitarias);
                controles.add(switchAutoinmunitarias);

                switchAltoRiesgo = view.findViewById(R.id.stw_switch_tariniciar_altoriesgo);
                controles.add(switchAltoRiesgo);

                // The same switch is looked up and added to controles a second time here, so it
                // appears twice in the list.
                switchAntecedentes = view.findViewById(R.id.stw_switch_tariniciar_antecedentes);
                controles.add(switchAntecedentes);

                switchPrecisa = view.findViewById(R.id.stw_switch_tariniciar_precisa);
                controles.add(switchPrecisa);

                switchNoPrecisa = view.findViewById(R.id.stw_switch_tariniciar_noprecisa);
                controles.add(switchNoPrecisa);

                switchSiVHC = view.findViewById(R.id.stw_switch_tariniciar_sivhc);
                controles.add(switchSiVHC);

                switchNoVHC = view.findViewById(R.id.stw_switch_tariniciar_novhc);
                controles.add(switchNoVHC);

                compoundCD4 = view.findViewById(R.id.stw_tariniciar_compound_cd4);
                // Registers this fragment with the CD4 control before its focus-lost listener is
                // set in the loop below.
                compoundCD4.setFragmentCallback(this);
                controles.add(compoundCD4);

                desplegableCircunstancias.setOnClickListener(listenerToggleDesplegables);
                desplegableOtras.setOnClickListener(listenerToggleDesplegables);
                desplegableHepatitis.setOnClickListener(listenerToggleDesplegables);

                // Initial state: only the first group starts expanded; mostrarGrupoDesplegable
                // uses these flags to decide group visibility.
                desplegableCircunstancias.setActivated(true);
                desplegableOtras.setActivated(false);
                desplegableHepatitis.setActivated(false);

                // Listeners
                for (STWControl control : controles) {
                    // Compound inputs report through a focus-lost listener, switches through a
                    // checked-change listener; anything else in controles gets none.
                    if (control instanceof STWCompound) {
                        ((STWCompound) control).setFocoPerdidoListener(cambioDeFocoEnCompoundsListener);
                    } else if (control instanceof STWSwitchSiNoCustom) {
                        ((STWSwitchSiNoCustom) control).setOnCheckedChangeListener(listenerCheckedChange);
                    }
                }


                // Registered after the generic loop; with the single-listener setter of
                // CompoundButton this replaces listenerCheckedChange for this switch. Checking it
                // unchecks its partner, so at most one of the pair is on, and the partner's own
                // listener then recalculates as well.
                switchPrecisa.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if(isChecked) {
                            switchNoPrecisa.setChecked(false);
                        }
                        calcularIfDatos();
                    }
                });

                // Mirror of the previous listener: checking this switch clears switchPrecisa
                // before recalculating.
                switchNoPrecisa.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if(isChecked){
                            switchPrecisa.setChecked(false);
                        }
                        calcularIfDatos();
                    }
                });


                // Second exclusive pair, same pattern: checking the yes switch clears the no
                // switch.
                switchSiVHC.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if(isChecked){
                            switchNoVHC.setChecked(false);
                        }
                        calcularIfDatos();
                    }
                });

                // Checking the no switch clears the yes switch, then recalculates.
                switchNoVHC.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if(isChecked){
                            switchSiVHC.setChecked(false);
                        }
                        calcularIfDatos();
                    }
                });

                // Moves to the form of another calculator, not to a section of this one.
                iniciarTAR.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        callbackNavigation.navegarA(CALCULADORA.TARPAUTAS, SECCIONES.CALCULADORA);
                    }
                });


                break;
            case INFO_MENU:
                callbackNavigation.setOrientacionForzada(false);

                view = inflater.inflate(R.layout.stw_masinfo_menu, contenedor, false);

                // Botones del menú de más información
                Button altInfoDefinicion = view.findViewById(R.id.btn_masinfo_defiinicio);
                Button altInfoParaQueSeUsa = view.findViewById(R.id.btn_masinfo_paraque);
                Button altInfoEnQueSeBasa = view.findViewById(R.id.btn_masinfo_enque);
                Button altInfoInterpretacion = view.findViewById(R.id.btn_masinfo_intepretacion);
                Button altInfoBibliografia = view.findViewById(R.id.btn_masinfo_bibliografia);

                // Each menu button's tag holds a section ordinal as a string; a missing or
                // non-numeric tag or an out-of-range ordinal is silently ignored, so the tap does
                // nothing.
                View.OnClickListener listenerMasInfo = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            Integer seleccion = Integer.valueOf((String) v.getTag());

                            if (seleccion != null) {
                                SECCIONES seccion = SECCIONES.values()[seleccion];
                                callbackNavigation.navegarA(getCalculadora(), seccion);
                            }
                        } catch (NullPointerException ignored) {
                        } catch (NumberFormatException ignored) {
                        } catch (IndexOutOfBoundsException ignored) {
                        }
                    }
                };

                altInfoDefinicion.setOnClickListener(listenerMasInfo);
                altInfoParaQueSeUsa.setOnClickListener(listenerMasInfo);
                altInfoEnQueSeBasa.setOnClickListener(listenerMasInfo);
                altInfoInterpretacion.setOnClickListener(listenerMasInfo);
                altInfoBibliografia.setOnClickListener(listenerMasInfo);

                break;

            case INFO_DEFINICION:
                callbackNavigation.setOrientacionForzada(false);
                view = inflater.inflate(R.layout.stw_masinfo_item, contenedor, false);
                tituloId = R.string.stw_masinfo_definicion;
                parrafosIds = new int[]{R.string.stw_tariniciar_info_definicion_p1};
                break;

            case INFO_PARA_QUE_SE_USA:
                callbackNavigation.setOrientacionForzada(false);
                view = inflater.inflate(R.layout.stw_masinfo_item, contenedor, false);
                tituloId = R.string.stw_masinfo_paraque;
                parrafosIds = new int[]{R.string.stw_tariniciar_info_paraque_p1};
                break;
            case INFO_EN_QUE_SE_BASA:
                // Only this section forces orientation, passing true, while every other case
                // passes false.
                callbackNavigation.setOrientacionForzada(true);
                view = inflater.inflate(R.layout.stw_webview_embedded, contenedor, false);
                WebView webView = view.findViewById(R.id.webview);
                webView.setWebChromeClient(new WebChromeClient());
                WebSettings webSettings = webView.getSettings();
                // Overview mode with a wide viewport fits the page to the screen width; zoom and
                // the built-in controls let the user enlarge it.
                webSettings.setLoadWithOverviewMode(true);
                webSettings.setUseWideViewPort(true);

                webSettings.setSupportZoom(true);
                webSettings.setBuiltInZoomControls(true);

                // Passing true also clears cached files on disk, so the bundled asset is read
                // afresh.
                webView.clearCache(true);
                // Loads a page packaged in the app's assets, so no network is needed.
                webView.loadUrl("file:///android_asset/html/tariniciar/TAR_inicioTto_enquesebasa.html");
                break;
            case INFO_INTERPRETACION:
                callbackNavigation.setOrientacionForzada(false);
                view = inflater.inflate(R.layout.stw_masinfo_item, contenedor, false);
                tituloId = R.string.stw_masinfo_interpretacion;
                // Six paragraphs are added below the title in this array order.
                parrafosIds = new int[]{
                        R.string.stw_tariniciar_info_interpretacion_p1,
                        R.string.stw_tariniciar_info_interpretacion_p2,
                        R.string.stw_tariniciar_info_interpretacion_p3,
                        R.string.stw_tariniciar_info_interpretacion_p4,
                        R.string.stw_tariniciar_info_interpretacion_p5,
                        R.string.stw_tariniciar_info_interpretacion_p6
                };
                break;
            case INFO_BIBLIOGRAFIA:
                callbackNavigation.setOrientacionForzada(false);
                view = inflater.inflate(R.layout.stw_masinfo_item, contenedor, false);
                tituloId = R.string.stw_masinfo_bibliografia;
                parrafosIds = new int[]{R.string.stw_tariniciar_info_bibliografia_p1};
                break;
        }
        // Base helper that finds the navigator views in the inflated layout; the null checks below
        // handle layouts where a navigator view is not found.
        asignarControlesNavigator(view, seccion);


        // Middle navigator hidden; left and right get this calculator's labels on every section.
        if (navigatorMid != null) {
            navigatorMid.setVisibility(View.GONE);
        }
        if (navigatorLeft != null) {
            navigatorLeft.setText(R.string.stw_tariniciar_anchor_left_navigator);
        }
        if (navigatorRight != null) {
            navigatorRight.setText(R.string.stw_tariniciar_anchor_right_navigator);
        }

        // Mostrar información común a diferentes partes de la calculadora
        if (tituloId != null) {
            // Both ids must exist in stw_masinfo_item, the only layout these sections inflate when
            // tituloId is set.
            TextView masInfoTitle = view.findViewById(R.id.masinfo_item_title);
            LinearLayout masInfoParrafosContainer = view.findViewById(R.id.masinfo_paragraph_container);

            masInfoTitle.setText(tituloId);

            TextView masInfoParrafo;
            for (int parrafoId : parrafosIds) {
                // Each paragraph gets a fresh TextView inflated without attaching, is filled by
                // AddLiksToTextViews, then appended so the order matches parrafosIds.
                masInfoParrafo = (TextView) inflater.inflate(R.layout.stw_masinfo_item_paragraph, masInfoParrafosContainer, false);
                AddLiksToTextViews(masInfoParrafo, parrafoId);
                masInfoParrafosContainer.addView(masInfoParrafo);
            }
        }

        if (savedInstanceState != null) {
            Log.i(TAG, "Fragment recreado con savedInstance no nula");
        }

        // The font is applied to the whole inflated tree after all dynamic paragraphs are in
        // place, so they get it too.
        STWFontManager.setTipoFuente(view, STWFontManager.FuentesPersonalizadas.FUENTE_PROXIMA_NOVA);

        // Runs after the listeners are wired so that controls holding values produce a result at
        // once.
        if (seccion.equals(SECCIONES.CALCULADORA)) {
            calcularIfDatos();
        }

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * Chooses the recommendation from the CD4 count and switches. It gives up early while the
     * focused field has validation warnings, resets to the missing-data view, then shows results
     * only when a count is present.
     */
    @Override
    public void calcularIfDatos() {
        // Comprobaciones previas
        View foco = getActivity().getCurrentFocus();
        // Only a focused EditText whose direct parent is an STWCompound is validated; if
        // validarWarnings reports problems the previous display is left untouched.
        if (foco != null) {
            if (foco instanceof EditText && foco.getParent() instanceof STWCompound) {
                if (((STWCompound) foco.getParent()).validarWarnings()) {
                    // Si hay errores de validación no se realiza el cálculo
                    return;
                }
            }
        }

        // Called before any branch, so the results view appears only where a branch below calls
        // showVisualizacionResultados.
        super.showVisualizacionFaltanDatos();

        // Recuperar los valores en variables
        Boolean recomendacion = null;
        // Starts true and is not changed, so at 350 or more with no matching switch the
        // "considera" text is shown instead of "recomienda".
        Boolean considera = true;

        Integer CD4 = null;

        CD4 = compoundCD4.getDatoInt();


        // Example with 420 and only switchNoPrecisa on: 350 ≤ 420 ≤ 500 sets recomendacion, giving
        // "recomienda"; with 600 the upper bound fails and the "considera" text is shown.
        if(CD4 != null){
            // At 350 or more the three groups are shown so the extra circumstances can be
            // answered; each keeps its own expanded or collapsed state.
            if(CD4 >= 350){

                mostrarGrupoDesplegable(desplegableCircunstancias);
                mostrarGrupoDesplegable(desplegableOtras);
                mostrarGrupoDesplegable(desplegableHepatitis);

                // Any one of these six switches is enough for a firm recommendation whatever the
                // count above 350.
                if (switchSintomatica.isChecked()){
                    recomendacion = true;
                }
                if (switchEmbarazo.isChecked()){
                    recomendacion = true;
                }
                if (switchNefropatia.isChecked()){
                    recomendacion = true;
                }
                if (switchDeterioro.isChecked()){
                    recomendacion = true;
                }
                if (switchLinfoma.isChecked()){
                    recomendacion = true;
                }
                if (switchPapiloma.isChecked()){
                    recomendacion = true;
                }

                // Of the switches, only these nine are read in this method; the rest do not change
                // the text chosen here.
                if (switchPrecisa.isChecked()){
                    recomendacion = true;
                }
                if (switchNoPrecisa.isChecked()){
                    // The lower bound is already known from the outer branch; only the upper limit
                    // of 500 decides here, so 501 or more leaves recomendacion unset.
                    if ((CD4 >= 350) && (CD4 <= 500)) {
                        recomendacion = true;
                    }
                }

                if (switchSiVHC.isChecked()){
                    if ((CD4 >= 350) && (CD4 <= 500)) {
                        recomendacion = true;
                    }
                }

                if (switchNoVHC.isChecked()){
                    if ((CD4 >= 350) && (CD4 <= 500)) {
                        recomendacion = true;
                    }
                }
                // Because considera is never null this condition always holds, so the results view
                // is shown in every count of 350 or more.
                if(recomendacion != null || considera != null){
                    if(recomendacion != null){
                        tx_recomendacion.setText(this.getString(R.string.stw_tariniciar_resultado_recomienda));
                    }else if(considera != null){
                        tx_recomendacion.setText(this.getString(R.string.stw_tariniciar_resultado_considera));
                    }
                    super.showVisualizacionResultados();
                }
            }else if(CD4 < 350){
                ocultarGrupoDesplegable(desplegableCircunstancias);
                ocultarGrupoDesplegable(desplegableOtras);
                ocultarGrupoDesplegable(desplegableHepatitis);

                tx_recomendacion.setText(this.getString(R.string.stw_tariniciar_resultado_recomienda));

                super.showVisualizacionResultados();
            }

        } else {
            // With no count the groups are shown again, undoing any hiding from a previous low
            // count, and the view stays in missing-data mode.
            mostrarGrupoDesplegable(desplegableCircunstancias);
            mostrarGrupoDesplegable(desplegableOtras);
            mostrarGrupoDesplegable(desplegableHepatitis);
        }

    }

    /**
     * Hides header and content together regardless of the expanded flag, which is kept for when
     * the group is shown again.
     */
    private void ocultarGrupoDesplegable(Button cabecera){
        cabecera.setVisibility(View.GONE);
        findGrupoDesplegableDeCabecera(cabecera).setVisibility(View.GONE);
    }

    /**
     * Shows the header and makes the content match the header's activated flag, without animation.
     */
    private void mostrarGrupoDesplegable(Button cabecera){
        cabecera.setVisibility(View.VISIBLE);
        View grupoDesplegable = findGrupoDesplegableDeCabecera(cabecera);
        if (cabecera.isActivated()) {
            grupoDesplegable.setVisibility(View.VISIBLE);
        } else {
            grupoDesplegable.setVisibility(View.GONE);
        }
    }

    /*
     * Fuera de los métodos Override
     * */

    View.OnClickListener listenerToggleDesplegables = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(view instanceof Button){
                toggleDesplegar((Button)view);
            }
        }
    };

    /**
     * Uses the activated flag as the expanded state: an expanded group collapses, a collapsed one
     * expands.
     */
    private void toggleDesplegar(Button cabecera) {
        if (cabecera.isActivated()) {
            replegarDeCabecera(cabecera);
        } else {
            desplegarDeCabecera(cabecera);
        }
    }

    // El grupo desplegable es la vista siguiente a la cabecera dentro de su contenedor
    private View findGrupoDesplegableDeCabecera(Button cabecera) {
        // Requires the header's parent to be a ViewGroup with the content view placed directly
        // after it; getChildAt gives null when the header is the last child.
        ViewGroup grupo = (ViewGroup) cabecera.getParent();
        return grupo.getChildAt(grupo.indexOfChild(cabecera) + 1);
    }


    /**
     * The flag is set before the animation runs, so a second tap during the slide-down already
     * counts as expanded and starts a collapse.
     */
    private void desplegarDeCabecera(final Button cabecera) {

        if (!cabecera.isActivated()) {
            final View grupo = findGrupoDesplegableDeCabecera(cabecera);

            cabecera.setActivated(true);
            // The content is made visible when the slide starts, not before, so it appears as it
            // slides in; with no group found, only the flag changes.
            final Animation animacion = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_down);
            if (animacion != null) {
                animacion.reset();
                if (grupo != null) {
                    animacion.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            grupo.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // Clearing and resetting on end leaves the view without an animation,
                            // ready for the next toggle.
                            grupo.clearAnimation();
                            animacion.reset();
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                    grupo.startAnimation(animacion);
                }
            }
        }
    }

    /**
     * Unlike expanding, the flag is cleared only when the slide-up ends, so taps during the
     * animation still find the group expanded.
     */
    private void replegarDeCabecera(final Button cabecera) {
        if (cabecera.isActivated()) {
            final View grupo = findGrupoDesplegableDeCabecera(cabecera);
            final Animation animacion = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_up);
            if (animacion != null) {
                animacion.reset();
                animacion.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The content stays visible while it slides up and is set to GONE only
                        // here, once the animation has finished.
                        cabecera.setActivated(false);
                        grupo.setVisibility(View.GONE);
                        grupo.clearAnimation();
                        animacion.reset();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                grupo.startAnimation(animacion);
            }
        }
    }


}
