/*
 * Builds the view for one section of the nephrotoxicity calculator screen, chosen by a section
 * index. newInstance stores the section's ordinal in the arguments bundle, and onCreateView maps
 * the index from getSeccionActual back to a SECCIONES constant, inflates the matching layout and
 * wires it. The calculator section is a two-level accordion: three headers, each with four
 * buttons, where each header or button is the toggle for the panel placed right after it in the
 * same parent. Opening one item at a level closes any open sibling at that level, and each view's
 * activated flag records whether its panel is open. The menu section turns button tags into
 * navigation calls, one section shows a bundled HTML page in a WebView, and the others fill a
 * title with a list of paragraphs.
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
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taldedor.android.threeways.stwidoctus.R;
import com.taldedor.android.threeways.stwidoctus.enumeraciones.CALCULADORA;
import com.taldedor.android.threeways.stwidoctus.enumeraciones.SECCIONES;
import com.taldedor.android.threeways.stwidoctus.tools.STWFontManager;

/**
 * The header, button and array fields below are assigned only when the CALCULADORA section is
 * inflated, and the two accordion listeners read them on every click.
 */
public class STWFragmentNefrotoxicidad extends STWFragmentBase {

    @SuppressWarnings("unused")
    private static final boolean D = false;
    private static final String TAG = "STWFragmentNefrotoxi";

    // Botones desplegables tubulopatía
    private RelativeLayout cabeceraDesplegableTubulopatia;
    /**
     * Second-level toggles under the tubulopathy header; the panel of each one is the view that
     * follows it in its parent.
     */
    private Button despTubulopatiaDefinicion, despTubulopatiaSospecha,
            despTubulopatiaPruebas, despTubulopatiaCuando;
    /**
     * Image button that shows the tubulopathy note string in an alert dialog with no title.
     */
    private ImageButton stw_nefotoxicidad_tubulopatia_nota;
    /**
     * Holds the same four tubulopathy buttons so listenerToggleDesplegables can tell which group a
     * pressed button belongs to and close only that group's other buttons.
     */
    private Button[] botonesTubulopatia;

    // Botones desplegables nefrolitiasis
    private RelativeLayout cabeceraDesplegableNefrolitiasis;
    /**
     * Second-level toggles under the nephrolithiasis header, laid out like the tubulopathy ones.
     */
    private Button despNefrolitiasisDefinicion, despNefrolitiasisSospecha,
            despNefrolitiasisPruebas, despNefrolitiasisCuando;
    /**
     * Group array searched second by listenerToggleDesplegables when it looks for the owner of a
     * pressed button.
     */
    private Button[] botonesNefrolitiasis;

    // Botones desplegables nefritis
    private RelativeLayout cabeceraDesplegableNefritis;
    /**
     * Second-level toggles under the nephritis header.
     */
    private Button despNefritisDefinicion, despNefritisSospecha,
            despNefritisPruebas, despNefritisCuando;
    /**
     * Group array searched last; a view that is in none of the three arrays has no group.
     */
    private Button[] botonesNefritis;

    /**
     * The framework recreates fragments through a public no-argument constructor, so the
     * calculator type is fixed here and the section travels in the arguments bundle instead of a
     * constructor parameter.
     */
    public STWFragmentNefrotoxicidad() {
        super(CALCULADORA.NEFROTOXICIDAD);
    }

    /**
     * If the section is null, no arguments bundle is attached, and the section shown is whatever
     * getSeccionActual returns without one.
     */
    public static STWFragmentNefrotoxicidad newInstance(SECCIONES seccion) {
        STWFragmentNefrotoxicidad fragment = new STWFragmentNefrotoxicidad();
        // Añadir la sección al bundle que contiene los argumentos recuperables
        if (seccion != null) {
            Bundle args = new Bundle();
            // The ordinal is the inverse of SECCIONES.values()[sec] in onCreateView; for example,
            // the constant at ordinal 0 maps back to values()[0], so reordering the enum changes
            // which section a stored number opens.
            args.putInt("stw_arg_seccion_mostrando", seccion.ordinal());
            fragment.setArguments(args);
        }
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Clears anything already in the container before this fragment returns its new view for
        // it.
        container.removeAllViews();

        int sec = getSeccionActual();
        SECCIONES seccionAMostrar;

        // An index outside the enum, such as -1 or values().length, throws
        // ArrayIndexOutOfBoundsException, which is an IndexOutOfBoundsException, so the screen
        // falls back to the calculator section.
        try {
            seccionAMostrar = SECCIONES.values()[sec];
        } catch (IndexOutOfBoundsException iobe) {
            Log.e(TAG, "Sección solicitada no encontrada en el enum de secciones. " +
                    "Se recupera la sección por defecto");
            seccionAMostrar = SECCIONES.CALCULADORA;
        }

        // idTitulo stays null for the calculator, menu and WebView sections, and that skips the
        // title and paragraph filling further down.
        Integer idTitulo = null;
        int[] idParrafos = new int[0];

        View viewAInflar = null;

        switch (seccionAMostrar) {
            /* C A L C U L A D O R A */
            case CALCULADORA:
                // se permite reorientar en esta pantalla
                callbackNavigation.setOrientacionForzada(false);
                // EN ESTE CASO, inflar la vista de la calculadora en vez de la del menu de más info
                viewAInflar = inflater.inflate(
                        R.layout.stw_calculadora_nefrotoxicidad, container, false);
                /*
                Hemos comprometido el fragment a ofrecer una vista y unos componentes,
                no podemos seguir sin ellos
                 */

                // definición, sospecha, pruebas a solicitar, cuándo sospechar
                // Tubulopatia
                cabeceraDesplegableTubulopatia = (RelativeLayout) viewAInflar.findViewById(R.id.stw_nefotoxicidad_desp_tubulopatia);
                // Each button's panel is found later as its next sibling in the parent, so these
                // ids only work if the layout keeps that order.
                despTubulopatiaDefinicion = (Button) viewAInflar.findViewById(R.id.stw_nefotoxicidad_desp_tubulopatia_definicion);
                despTubulopatiaSospecha = (Button) viewAInflar.findViewById(R.id.stw_nefotoxicidad_desp_tubulopatia_sospecha);
                despTubulopatiaPruebas = (Button) viewAInflar.findViewById(R.id.stw_nefotoxicidad_desp_tubulopatia_pruebas);
                despTubulopatiaCuando = (Button) viewAInflar.findViewById(R.id.stw_nefotoxicidad_desp_tubulopatia_cuando);
                stw_nefotoxicidad_tubulopatia_nota = (ImageButton) viewAInflar.findViewById(R.id.stw_nefotoxicidad_tubulopatia_nota);
                // The listener reads the note string at click time, not when the view is built.
                stw_nefotoxicidad_tubulopatia_nota.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String nota = getString(R.string.stw_nefrotoxicidad_tubulopatia_nota);
                        String message = "" + nota;
                        showAlertDialog(null, message);
                    }
                });
                // The array order is the order listenerToggleDesplegables checks and closes the
                // buttons; it has no effect on their order on screen.
                botonesTubulopatia = new Button[]{
                        despTubulopatiaDefinicion, despTubulopatiaSospecha,
                        despTubulopatiaPruebas, despTubulopatiaCuando};

                // Nefrolitiasis
                cabeceraDesplegableNefrolitiasis = (RelativeLayout) viewAInflar.findViewById(R.id.stw_nefotoxicidad_desp_nefrolitiasis);
                despNefrolitiasisDefinicion = (Button) viewAInflar.findViewById(R.id.stw_nefotoxicidad_desp_nefrolitiasis_definicion);
                despNefrolitiasisSospecha = (Button) viewAInflar.findViewById(R.id.stw_nefotoxicidad_desp_nefrolitiasis_sospecha);
                despNefrolitiasisPruebas = (Button) viewAInflar.findViewById(R.id.stw_nefotoxicidad_desp_nefrolitiasis_pruebas);
                despNefrolitiasisCuando = (Button) viewAInflar.findViewById(R.id.stw_nefotoxicidad_desp_nefrolitiasis_cuando);
                botonesNefrolitiasis = new Button[]{
                        despNefrolitiasisDefinicion, despNefrolitiasisSospecha,
                        despNefrolitiasisPruebas, despNefrolitiasisCuando};

                // Nefritis
                cabeceraDesplegableNefritis = (RelativeLayout) viewAInflar.findViewById(R.id.stw_nefotoxicidad_desp_nefritis);
                despNefritisDefinicion = (Button) viewAInflar.findViewById(R.id.stw_nefotoxicidad_desp_nefritis_definicion);
                despNefritisSospecha = (Button) viewAInflar.findViewById(R.id.stw_nefotoxicidad_desp_nefritis_sospecha);
                despNefritisPruebas = (Button) viewAInflar.findViewById(R.id.stw_nefotoxicidad_desp_nefritis_pruebas);
                despNefritisCuando = (Button) viewAInflar.findViewById(R.id.stw_nefotoxicidad_desp_nefritis_cuando);
                botonesNefritis = new Button[]{
                        despNefritisDefinicion, despNefritisSospecha,
                        despNefritisPruebas, despNefritisCuando};

                // Agregar listeners
                // Para las cabeceras de los botones desplegables
                cabeceraDesplegableTubulopatia.setOnClickListener(listenerToggleDesplegablesFirstLevel);
                cabeceraDesplegableNefrolitiasis.setOnClickListener(listenerToggleDesplegablesFirstLevel);
                cabeceraDesplegableNefritis.setOnClickListener(listenerToggleDesplegablesFirstLevel);
                // Para los botones desplegables tubulopatia
                for (Button b : botonesTubulopatia) {
                    b.setOnClickListener(listenerToggleDesplegables);
                }
                // Para los botones desplegables nefrolitiasis
                for (Button b : botonesNefrolitiasis) {
                    b.setOnClickListener(listenerToggleDesplegables);
                }
                // Para los botones desplegables nefritis
                for (Button b : botonesNefritis) {
                    b.setOnClickListener(listenerToggleDesplegables);
                }
                break;
            /* M E N U */
            case INFO_MENU:
                // se permite reorientar en esta pantalla
                callbackNavigation.setOrientacionForzada(false);
                // EN ESTE CASO, inflar la vista del menú de más info en vez de la de la calculadora
                viewAInflar = inflater.inflate(R.layout.stw_masinfo_menu, container, false);
                /*
                Hemos comprometido el fragment a ofrecer una vista y unos componentes,
                no podemos seguir sin ellos. Volvemos a recuperar la vista ofrecida
                 */
                // Los botones
                Button btn_definicion = (Button) viewAInflar.findViewById(R.id.btn_masinfo_defiinicio);
                Button btn_para_que = (Button) viewAInflar.findViewById(R.id.btn_masinfo_paraque);
                Button btn_en_que = (Button) viewAInflar.findViewById(R.id.btn_masinfo_enque);
                Button btn_interpretacion = (Button) viewAInflar.findViewById(R.id.btn_masinfo_intepretacion);
                Button btn_bibliografia = (Button) viewAInflar.findViewById(R.id.btn_masinfo_bibliografia);
                // El listener
                View.OnClickListener listenerNavigator = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Recuperar de la vista clicada, la sección destino de la navegación
                        try {
                            // The tag must be a decimal string holding a SECCIONES ordinal; for
                            // example, tag "3" opens SECCIONES.values()[3]. A missing tag skips
                            // navigation, and a tag that is not a number or is out of range is
                            // caught below, so the click does nothing.
                            String slabel = (String) v.getTag();
                            Integer idSiguienteSection = null;
                            if (slabel != null)
                                idSiguienteSection = Integer.valueOf(slabel);
                            if (idSiguienteSection != null) {
                                SECCIONES seccion = SECCIONES.values()[idSiguienteSection];
                                // Navigates within this same calculator to the chosen section,
                                // through the inherited navigation callback.
                                callbackNavigation.navegarA(getCalculadora(), seccion);
                            }
                        } catch (NullPointerException npe) {
                        } catch (NumberFormatException nfe) {
                        } catch (IndexOutOfBoundsException e) {
                        }
                    }
                };
                // Los listeners
                btn_definicion.setOnClickListener(listenerNavigator);
                btn_para_que.setOnClickListener(listenerNavigator);
                btn_en_que.setOnClickListener(listenerNavigator);
                btn_interpretacion.setOnClickListener(listenerNavigator);
                btn_bibliografia.setOnClickListener(listenerNavigator);
                break;
            /* INFORMACION */
            // definición
            case INFO_DEFINICION:
                // se permite reorientar en esta pantalla
                callbackNavigation.setOrientacionForzada(false);
                viewAInflar = inflater.inflate(R.layout.stw_masinfo_item, container, false);
                idTitulo = R.string.stw_masinfo_definicion;
                idParrafos = new int[]{R.string.stw_nefrotoxicidad_info_definicion_p1};
                break;
            // para qué se usa
            case INFO_PARA_QUE_SE_USA:
                // se permite reorientar en esta pantalla
                callbackNavigation.setOrientacionForzada(false);
                viewAInflar = inflater.inflate(R.layout.stw_masinfo_item, container, false);
                idTitulo = R.string.stw_masinfo_paraque;
                idParrafos = new int[]{R.string.stw_nefrotoxicidad_info_paraque_p1};
                break;
            // en qué se basa
            case INFO_EN_QUE_SE_BASA:
                // se fuerza la orientación en esta pantalla
                callbackNavigation.setOrientacionForzada(true);
                viewAInflar = inflater.inflate(R.layout.stw_webview_embedded, container, false);

                WebView myWebView = (WebView) viewAInflar.findViewById(R.id.webview);

                // A plain WebChromeClient lets the page use browser-chrome features such as
                // dialogs and progress, which a WebView does not handle without one.
                myWebView.setWebChromeClient(new WebChromeClient());
                WebSettings webSettings = myWebView.getSettings();
                // With overview mode and a wide viewport, the page is zoomed out to fit its full
                // width, and the user can then pinch or use the built-in controls to zoom in.
                webSettings.setLoadWithOverviewMode(true);
                webSettings.setUseWideViewPort(true);
                webSettings.setSupportZoom(true);
                webSettings.setBuiltInZoomControls(true);
                // Passing true also removes disk-cached files, so the asset page is read again on
                // every visit.
                myWebView.clearCache(true);

                myWebView.loadUrl("file:///android_asset/html/nefrotoxicidad/TAR_nefrotoxicidad_enquesebasa.html");
                break;
            // Interpretación
            case INFO_INTERPRETACION:
                // se permite reorientar en esta pantalla
                callbackNavigation.setOrientacionForzada(false);
                viewAInflar = inflater.inflate(R.layout.stw_masinfo_item, container, false);
                idTitulo = R.string.stw_masinfo_interpretacion;
                // The paragraphs appear in the order of this array.
                idParrafos = new int[]{
                        R.string.stw_nefrotoxicidad_info_interpretacion_p1,
                        R.string.stw_nefrotoxicidad_info_interpretacion_p2,
                        R.string.stw_nefrotoxicidad_info_interpretacion_p3
                };
                break;
            // Bibliografía y agradecimientos
            case INFO_BIBLIOGRAFIA:
                // se permite reorientar en esta pantalla
                callbackNavigation.setOrientacionForzada(false);
                viewAInflar = inflater.inflate(R.layout.stw_masinfo_item, container, false);
                idTitulo = R.string.stw_masinfo_bibliografia;
                idParrafos = new int[]{
                        R.string.stw_nefrotoxicidad_info_bibliografia_p1,
                        R.string.stw_nefrotoxicidad_info_bibliografia_p2,
                        R.string.stw_nefrotoxicidad_info_bibliografia_p3,
                        R.string.stw_nefrotoxicidad_info_bibliografia_p4
                };
                break;
        }

        // Procesar la inserción de la cabecera
        asignarControlesNavigator(viewAInflar, seccionAMostrar);

        // The middle navigator is hidden, and the left and right ones get this calculator's
        // labels.
        if (navigatorMid != null)
            navigatorMid.setVisibility(View.GONE);
        if (navigatorLeft != null)
            navigatorLeft.setText(R.string.stw_nefrotoxicidad_anchor_left_navigator);
        if (navigatorRight != null)
            navigatorRight.setText(R.string.stw_nefrotoxicidad_anchor_right_navigator);

        // Only the list sections set idTitulo, and their layout stw_masinfo_item provides the
        // title and paragraph container looked up here.
        if (idTitulo != null) {
            TextView titulo = (TextView) viewAInflar.findViewById(R.id.masinfo_item_title);
            LinearLayout layout = (LinearLayout) viewAInflar.findViewById(R.id.masinfo_paragraph_container);
            titulo.setText(idTitulo);

            // Each paragraph is inflated with the container as parent but not attached, so it
            // takes its layout params from that parent; it is given its string id through
            // AddLiksToTextViews and then added, which keeps the order of idParrafos.
            for (int index = 0, l = idParrafos.length; index < l; index++) {
                final int idParrafo = idParrafos[index];
                final TextView parrafo = (TextView) inflater.inflate(R.layout.stw_masinfo_item_paragraph, layout, false);
                AddLiksToTextViews(parrafo,idParrafo);
                layout.addView(parrafo);
            }
        }

        // A restored state is only logged; the section still comes from getSeccionActual and the
        // accordion starts fully closed.
        if (savedInstanceState != null) {
            Log.i(TAG, "Fragment recreado con savedInstance no nula");
        }

        // Runs after the paragraphs have been added, so they are inside the view tree passed to
        // the font manager.
        STWFontManager.setTipoFuente(viewAInflar, STWFontManager.FuentesPersonalizadas.FUENTE_PROXIMA_NOVA);
        return viewAInflar;
    }

    // Listener generico para interceptar los botones desplegables y lanzar sobre
    // la vista pulsada la animacion asociada
    View.OnClickListener listenerToggleDesplegablesFirstLevel = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            /*
            Por simplicidad permitimos colapsar todos los desplegables
            de cabeceras cada vez que cambias de contexto dentro de ellos
             */
            if (v instanceof RelativeLayout) {
                // Si v es diferente a los demás botones y estaba desplegado lo colapsamos
                // Primera cabecera
                if (!v.equals(cabeceraDesplegableTubulopatia)) {
                    if (cabeceraDesplegableTubulopatia.isActivated()) {
                        cabeceraDesplegableTubulopatia.setActivated(false);
                        findGrupoDesplegableDeCabecera(cabeceraDesplegableTubulopatia).setVisibility(View.GONE);
                    }
                }
                // Segunda cabecera
                if (!v.equals(cabeceraDesplegableNefrolitiasis)) {
                    if (cabeceraDesplegableNefrolitiasis.isActivated()) {
                        cabeceraDesplegableNefrolitiasis.setActivated(false);
                        findGrupoDesplegableDeCabecera(cabeceraDesplegableNefrolitiasis).setVisibility(View.GONE);
                    }
                }
                // Tercera cabecera
                if (!v.equals(cabeceraDesplegableNefritis)) {
                    if (cabeceraDesplegableNefritis.isActivated()) {
                        cabeceraDesplegableNefritis.setActivated(false);
                        findGrupoDesplegableDeCabecera(cabeceraDesplegableNefritis).setVisibility(View.GONE);
                    }
                }
                // Hacemos la animación sobre la cabecera pulsada
                toggleDesplegar((RelativeLayout) v);
            }
        }
    };

    // Listener generico para interceptar los botones desplegables y lanzar sobre
    // la vista pulsada la animacion asociada
    View.OnClickListener listenerToggleDesplegables = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            /*
            Por simplicidad permitimos colapsar todos los botones
            de la misma cabecera cada vez que cambias de contexto
             */
            if (v instanceof Button || v instanceof RelativeLayout) {
                Button[] grupo = null;
                // Comprobamos que grupo es el propietario para ir contrayendo
                // solo las vistas del mismo grupo
                for (Button b : botonesTubulopatia) {
                    if (v.equals(b)) {
                        grupo = botonesTubulopatia;
                        break;
                    }
                }
                // Si no formaba parte del grupo anterior, miramos si forma parte
                // del grupo de botones de nefrolitiasis
                if (grupo == null) {
                    for (Button b : botonesNefrolitiasis) {
                        if (v.equals(b)) {
                            grupo = botonesNefrolitiasis;
                            break;
                        }
                    }
                }
                // Si no formaba parte del grupo anterior, miramos si forma parte
                // del grupo de botones de nefritis
                if (grupo == null) {
                    for (Button b : botonesNefritis) {
                        if (v.equals(b)) {
                            grupo = botonesNefritis;
                            break;
                        }
                    }
                }
                // Procedemos a colapsar todos los botones pertenecientes a la misma
                // cabecera. Dejamos abierto el que se ha pulsado
                if (grupo != null) {
                    // For example, with Definicion open in the nephritis group, tapping Pruebas
                    // hides the Definicion panel instantly, clears its flag and then slides
                    // Pruebas open; tapping Definicion again skips itself here and slides it
                    // closed.
                    for (Button b : grupo) {
                        if (!v.equals(b) && b.isActivated()) {
                            b.setActivated(false);
                            findGrupoDesplegableDeCabecera(b).setVisibility(View.GONE);
                        }
                    }
                }
                // Hacemos la animación sobre el botón pulsado
                toggleDesplegar(v);
            }
        }
    };

    /**
     * The activated flag decides the direction: if it is set the panel slides up, and if it is not
     * set the panel slides down.
     */
    private void toggleDesplegar(View cabecera) {
        if (cabecera.isActivated())
            replegarDeCabecera(cabecera);
        else
            desplegarDeCabecera(cabecera);
    }

    /**
     * Returns the sibling right after v in its parent, so every header or button must be followed
     * directly by its panel; ViewGroup.getChildAt returns null when v is the last child.
     */
    private View findGrupoDesplegableDeCabecera(View v) {
        int indice = ((ViewGroup) v.getParent()).indexOfChild(v);
        View grupoDesplegable =
                ((ViewGroup) v.getParent()).getChildAt(indice + 1);
        return grupoDesplegable;
    }

    /**
     * The flag is set before the animation starts, so a second tap during the slide-down is
     * treated as a request to close.
     */
    private void desplegarDeCabecera(View v) {
        if (!v.isActivated()) {
            final View grupoDesplegable = findGrupoDesplegableDeCabecera(v);
            v.setActivated(true);
            // The animation is loaded again on every call, so each panel gets its own instance and
            // listener.
            final Animation animacion = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_down);
            if (animacion != null) {
                animacion.reset();
                if (grupoDesplegable != null) {
                    animacion.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            // The panel becomes visible as the slide starts, so it is seen moving
                            // into place instead of popping in.
                            grupoDesplegable.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // Clearing and resetting at the end detach the finished animation from
                            // the panel, so the next slide starts from the beginning.
                            grupoDesplegable.clearAnimation();
                            animacion.reset();
                        }
                    });
                    grupoDesplegable.startAnimation(animacion);
                }
            }
        }
    }

    /**
     * Unlike expanding, the flag is cleared and the panel hidden only when the slide-up ends, so
     * the panel stays visible while it moves out and still counts as open until then.
     */
    private void replegarDeCabecera(final View cabecera) {
        if (cabecera.isActivated()) {
            final View grupoDesplegable = findGrupoDesplegableDeCabecera(cabecera);
            final Animation animacion = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_up);
            if (animacion != null) {
                animacion.reset();
                animacion.setAnimationListener(new Animation.AnimationListener() {
                    public void onAnimationStart(Animation animation) {
                    }

                    public void onAnimationRepeat(Animation animation) {
                    }

                    public void onAnimationEnd(Animation animation) {
                        cabecera.setActivated(false);
                        grupoDesplegable.setVisibility(View.GONE);
                        grupoDesplegable.clearAnimation();
                        animacion.reset();
                    }
                });
                // The animation has no start action; the panel is already visible, and it
                // disappears only in onAnimationEnd.
                grupoDesplegable.startAnimation(animacion);
            }
        }
    }

    /**
     * This screen reads no inputs, so the calculation override does nothing.
     */
    @Override
    public void calcularIfDatos() {
    }

    /**
     * Results from launched activities are ignored by this fragment.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }


}
