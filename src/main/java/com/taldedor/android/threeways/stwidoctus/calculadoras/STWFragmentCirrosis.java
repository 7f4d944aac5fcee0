/*
 * Builds the screen for one section of the cirrosis calculator, picking the section from the
 * ordinal that getSeccionActual returns. onCreateView inflates that section's layout and wires its
 * buttons, which mostly ask callbackNavigation to move to another section; text sections only set
 * a title and string ids, and a shared loop after the switch turns those into paragraphs. The
 * varices screen sizes a U-shaped line from a block's measured width once layout has run. The
 * ascitis screen holds three collapsible groups, and opening one closes any other that is open.
 * Child-Pugh and MELD values come back through onActivityResult and are written into the
 * STWCompound kept from the section that was inflated.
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taldedor.android.threeways.stwidoctus.R;
import com.taldedor.android.threeways.stwidoctus.controles.STWCompound;
import com.taldedor.android.threeways.stwidoctus.enumeraciones.CALCULADORA;
import com.taldedor.android.threeways.stwidoctus.enumeraciones.SECCIONES;
import com.taldedor.android.threeways.stwidoctus.tools.STWFontManager;

/**
 * Fields that hold views are set only by the switch case that inflates their layout and stay null
 * for every other section, which is why the later callbacks check them for null.
 */
public class STWFragmentCirrosis extends STWFragmentBase {

    private static final String TAG = "STWFragmentCirrosis";
    private static final boolean D = false;

    /**
     * Set only in the ascitis section; it receives the Child-Pugh value in onActivityResult.
     */
    private STWCompound compoundChildPugh;
    /**
     * Set only in the transplant section; it receives the MELD value in onActivityResult.
     */
    private STWCompound compoundMeld;

    /**
     * The three ascitis header buttons, in layout order; listenerToggleDesplegables walks this
     * array to close the groups that are open.
     */
    private Button[] botonesDesplegablesAscitis;
    /**
     * Created in the varices section to run updateLineas after a delay.
     */
    Handler handler;
    /**
     * Varices views kept as fields so that callbacks running after onCreateView can reach them;
     * updateLineas reads bloque3 and lineaU.
     */
    private View rombo1;
    private View lineaU;
    private View lineaVertical;
    private View lineaVertical2;
    private TextView bloque3;

    /**
     * Passes CALCULADORA.CIRROSIS to the base class; the framework recreates fragments through
     * this public no-argument constructor.
     */
    public STWFragmentCirrosis() {
        super(CALCULADORA.CIRROSIS);
    }

    /**
     * Stores the section as its enum ordinal, so reordering the SECCIONES constants changes which
     * section a saved argument maps to; a null section sets no arguments at all.
     */
    public static STWFragmentCirrosis newInstance(SECCIONES deSeccion) {
        STWFragmentCirrosis fragment = new STWFragmentCirrosis();
        if (deSeccion != null) {
            Bundle args = new Bundle();
            args.putInt("stw_arg_seccion_mostrando", deSeccion.ordinal());
            fragment.setArguments(args);
        }
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View calculadora;
        final TextView title;
        final LinearLayout paragraphContainer;

        SECCIONES deSeccion;

        Integer titulo = null;
        int[] paragraphTextIds = new int[] {};

        // Clears whatever the container already shows before the new layout is inflated; container
        // must be non-null here.
        container.removeAllViews();

        // An ordinal outside SECCIONES, negative or equal to values().length, is caught here, and
        // the main calculator menu is shown instead.
        try {
            deSeccion = SECCIONES.values()[getSeccionActual()];
        } catch (IndexOutOfBoundsException ex) {
            Log.e(TAG, "Sección solicitada no encontrada en el enum de secciones. Se recupera la sección por defecto");
            deSeccion = SECCIONES.CALCULADORA;
        }

        // Every case calls setOrientacionForzada, and only INFO_EN_QUE_SE_BASA passes true.
        // Text-only cases set titulo and paragraphTextIds and leave the filling to the loop after
        // the switch.
        switch (deSeccion) {
            case INFO_MENU :
                callbackNavigation.setOrientacionForzada(false);
                calculadora = inflater.inflate(R.layout.stw_masinfo_menu, container, false);
                final Button defini = (Button) calculadora.findViewById(R.id.btn_masinfo_defiinicio);
                final Button paraque = (Button) calculadora.findViewById(R.id.btn_masinfo_paraque);
                final Button enque = (Button) calculadora.findViewById(R.id.btn_masinfo_enque);
                final Button interpr = (Button) calculadora.findViewById(R.id.btn_masinfo_intepretacion);
                final Button biblio = (Button) calculadora.findViewById(R.id.btn_masinfo_bibliografia);
                // Interpretation is hidden in this menu and gets no listener, so only four buttons
                // navigate.
                interpr.setVisibility(View.GONE);

                // Each menu button carries the ordinal of its target section in its tag
                final View.OnClickListener botones = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Integer.valueOf throws NumberFormatException for a missing or
                            // non-numeric tag, and the catch below turns that, or an out-of-range
                            // ordinal, into a click that does nothing.
                            Integer idSE = Integer.valueOf((String) v.getTag());
                            if (idSE != null) {
                                SECCIONES seccion = SECCIONES.values()[idSE];
                                callbackNavigation.navegarA(getCalculadora(), seccion);
                            }
                        } catch (NullPointerException | NumberFormatException | IndexOutOfBoundsException ex) {
                        }
                    }
                };

                defini.setOnClickListener(botones);
                paraque.setOnClickListener(botones);
                enque.setOnClickListener(botones);
                biblio.setOnClickListener(botones);
                break;
            // Generic info layout with a single paragraph, filled by the loop after the switch.
            case INFO_DEFINICION :
                callbackNavigation.setOrientacionForzada(false);
                calculadora = inflater.inflate(R.layout.stw_masinfo_item, container, false);
                titulo = R.string.stw_masinfo_definicion;
                paragraphTextIds = new int[] {R.string.stw_cirrosis_info_definicion_p1};
                break;
            case INFO_PARA_QUE_SE_USA :
                callbackNavigation.setOrientacionForzada(false);
                calculadora = inflater.inflate(R.layout.stw_masinfo_item, container, false);
                titulo = R.string.stw_masinfo_paraque;
                paragraphTextIds = new int[] {R.string.stw_cirrosis_info_paraque_p1, R.string.stw_cirrosis_info_paraque_p2};
                break;
            // The only section that forces orientation; it shows a bundled HTML page instead of
            // native views.
            case INFO_EN_QUE_SE_BASA :
                callbackNavigation.setOrientacionForzada(true);
                calculadora = inflater.inflate(R.layout.stw_webview_embedded, container, false);
                WebView wv = (WebView) calculadora.findViewById(R.id.webview);
                wv.setWebChromeClient(new WebChromeClient());
                WebSettings settings = wv.getSettings();
                // Overview mode together with a wide viewport fits the page to the screen width,
                // and zoom controls let the user enlarge it.
                settings.setLoadWithOverviewMode(true);
                settings.setUseWideViewPort(true);
                settings.setSupportZoom(true);
                settings.setBuiltInZoomControls(true);
                // Passing true also drops the disk cache, so the asset page is read fresh each
                // time this section is built.
                wv.clearCache(true);
                wv.loadUrl("file:///android_asset/html/cirrosis/cirrosis_enquesebasa.html");
                break;
            case INFO_BIBLIOGRAFIA :
                callbackNavigation.setOrientacionForzada(false);
                calculadora = inflater.inflate(R.layout.stw_masinfo_item, container, false);
                titulo = R.string.stw_masinfo_bibliografia;
                paragraphTextIds = new int[] {R.string.stw_cirrosis_info_bibliografia_p1};
                break;
            // Main menu: each of the nine buttons navigates to one fixed cirrosis subsection.
            case CALCULADORA :
                callbackNavigation.setOrientacionForzada(false);
                calculadora = inflater.inflate(R.layout.stw_calculadora_cirrosis, container, false);
                Button iranalgesia = (Button) calculadora.findViewById(R.id.stw_cirrosis_launch_analgesia);
                Button irascitis = (Button) calculadora.findViewById(R.id.stw_cirrosis_launch_ascitis);
                Button ircarcinoma = (Button) calculadora.findViewById(R.id.stw_cirrosis_launch_carcinoma);
                Button irencefalopatia = (Button) calculadora.findViewById(R.id.stw_cirrosis_launch_encefalopatia);
                Button irhiponatremia = (Button) calculadora.findViewById(R.id.stw_cirrosis_launch_hiponatremia);
                Button irnutricion = (Button) calculadora.findViewById(R.id.stw_cirrosis_launch_nutricion);
                Button irsindrome = (Button) calculadora.findViewById(R.id.stw_cirrosis_launch_sindrome);
                Button irtrasplante = (Button) calculadora.findViewById(R.id.stw_cirrosis_launch_transplante);
                Button irvarices = (Button) calculadora.findViewById(R.id.stw_cirrosis_launch_varices);

                iranalgesia.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callbackNavigation.navegarA(getCalculadora(), SECCIONES.CIRROSIS_ANALGESIA);
                    }
                });
                irascitis.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callbackNavigation.navegarA(getCalculadora(), SECCIONES.CIRROSIS_ASCITIS);
                    }
                });
                ircarcinoma.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callbackNavigation.navegarA(getCalculadora(), SECCIONES.CIRROSIS_CARCINOMA);
                    }
                });
                irencefalopatia.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callbackNavigation.navegarA(getCalculadora(), SECCIONES.CIRROSIS_ENCEFALOPATIA);
                    }
                });
                irhiponatremia.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callbackNavigation.navegarA(getCalculadora(), SECCIONES.CIRROSIS_HIPONATREMIA);
                    }
                });
                irnutricion.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callbackNavigation.navegarA(getCalculadora(), SECCIONES.CIRROSIS_NUTRICION);
                    }
                });
                irsindrome.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callbackNavigation.navegarA(getCalculadora(), SECCIONES.CIRROSIS_SINDROME);
                    }
                });
                irtrasplante.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callbackNavigation.navegarA(getCalculadora(), SECCIONES.CIRROSIS_TRANSPLANTE);
                    }
                });
                irvarices.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callbackNavigation.navegarA(getCalculadora(), SECCIONES.CIRROSIS_VARICES);
                    }
                });


                break;
            // Keeps compoundMeld for the MELD value that comes back later; the image button starts
            // that calculator through listenerLaunchCalculadoraMeld.
            case CIRROSIS_TRANSPLANTE:
                callbackNavigation.setOrientacionForzada(false);
                calculadora = inflater.inflate(R.layout.stw_calculadora_cirrosis_transplante, container, false);
                compoundMeld = ((STWCompound) calculadora.findViewById(R.id.stw_cirrosis_compound_meld));
                ((ImageButton) calculadora.findViewById(R.id.stw_cirrosis_btn_launch_calc)).setOnClickListener(listenerLaunchCalculadoraMeld);
                break;
            case CIRROSIS_ANALGESIA:
                callbackNavigation.setOrientacionForzada(false);
                // This layout also goes through the title and paragraph loop, so it must contain
                // masinfo_item_title and masinfo_paragraph_container.
                calculadora = inflater.inflate(R.layout.stw_masinfo_cirrosis_item, container, false);
                titulo = R.string.stw_cirrosis_menu_analgesia;
                paragraphTextIds = new int[] {R.string.stw_cirrosis_analgesia1, R.string.stw_cirrosis_analgesia2};
                break;
            case CIRROSIS_NUTRICION:
                callbackNavigation.setOrientacionForzada(false);
                // Layout only; this section wires no listeners.
                calculadora = inflater.inflate(R.layout.stw_calculadora_cirrosis_nutricion, container, false);
                break;
            case CIRROSIS_VARICES:
                callbackNavigation.setOrientacionForzada(false);
                calculadora = inflater.inflate(R.layout.stw_calculadora_cirrosis_varices, container, false);

                TextView t1 = (TextView) calculadora.findViewById(R.id.cirrosis_bloque1);
                TextView t2 = (TextView) calculadora.findViewById(R.id.cirrosis_bloque2);
                // bloque3 is a field because updateLineas reads its width after this method has
                // returned.
                bloque3 = (TextView) calculadora.findViewById(R.id.cirrosis_bloque3);
                FrameLayout f = (FrameLayout) calculadora.findViewById(R.id.cirrosis_bloque4);
                TextView t5 = (TextView) calculadora.findViewById(R.id.cirrosis_bloque5);
                rombo1 = calculadora.findViewById(R.id.cirrosis_rombo1);
                final TextView romboContent1 = (TextView) calculadora.findViewById(R.id.cirrosis_rombocontent1);
                lineaU = calculadora.findViewById(R.id.cirrosis_lineau);
                lineaVertical = calculadora.findViewById(R.id.cirrosis_lineavert);
                lineaVertical2 = calculadora.findViewById(R.id.cirrosis_lineavert2);

                // Each bringToFront moves a view to the top of its parent's drawing order, so
                // views raised later draw over those raised earlier, and the diamond content ends
                // up on top.
                t1.bringToFront();
                t2.bringToFront();
                bloque3.bringToFront();
                f.bringToFront();
                t5.bringToFront();
                rombo1.bringToFront();
                romboContent1.bringToFront();

                // Starts hidden, so the first tap on the diamond shows it.
                romboContent1.setVisibility(View.GONE);

                rombo1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toggleRombo(romboContent1);
                    }
                });

                // Wait for the layout pass so bloque3 has a measured width
                handler = new Handler();
                // 100 ms after onCreateView, updateLineas runs on the thread that created the
                // handler.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        updateLineas();
                    }
                }, 100);

                break;
            case CIRROSIS_ENCEFALOPATIA:
                callbackNavigation.setOrientacionForzada(false);
                calculadora = inflater.inflate(R.layout.stw_calculadora_cirrosis_encefalopatia, container, false);
                break;
            case CIRROSIS_HIPONATREMIA:
                callbackNavigation.setOrientacionForzada(false);
                calculadora = inflater.inflate(R.layout.stw_calculadora_cirrosis_hiponatremia, container, false);
                break;
            case CIRROSIS_ASCITIS:
                callbackNavigation.setOrientacionForzada(false);
                calculadora = inflater.inflate(R.layout.stw_calculadora_cirrosis_ascitis, container, false);
                // The three headers share one listener, and the array built below keeps them in
                // the same order.
                Button desplegableM1 = (Button) calculadora.findViewById(R.id.stw_cirrosis_despl_general);
                Button desplegableM2 = (Button) calculadora.findViewById(R.id.stw_cirrosis_despl_especifico);
                Button desplegableM3 = (Button) calculadora.findViewById(R.id.stw_cirrosis_despl_objetivos);
                desplegableM1.setOnClickListener(listenerToggleDesplegables);
                desplegableM2.setOnClickListener(listenerToggleDesplegables);
                desplegableM3.setOnClickListener(listenerToggleDesplegables);
                botonesDesplegablesAscitis = new Button[] {desplegableM1, desplegableM2, desplegableM3};

                // Keeps compoundChildPugh for the Child-Pugh value that comes back later; the
                // image button starts that calculator.
                compoundChildPugh = ((STWCompound) calculadora.findViewById(R.id.stw_cirrosis_compound_child_pugh));
                ((ImageButton) calculadora.findViewById(R.id.stw_cirrosis_btn_launch_calc)).setOnClickListener(listenerLaunchCalculadoraChildPugh);
                break;
            case CIRROSIS_CARCINOMA:
                callbackNavigation.setOrientacionForzada(false);
                calculadora = inflater.inflate(R.layout.stw_masinfo_cirrosis_item, container, false);
                titulo = R.string.stw_cirrosis_menu_carcinoma;
                paragraphTextIds = new int[] {R.string.stw_cirrosis_carcinoma1, R.string.stw_cirrosis_carcinoma2};
                break;
            case CIRROSIS_SINDROME:
                callbackNavigation.setOrientacionForzada(false);
                calculadora = inflater.inflate(R.layout.stw_calculadora_cirrosis_sindrome, container, false);
                break;
            default:
                // A section with no case here yields no view.
                calculadora = null;
        }

        // Navigator controls are assigned for every section; afterwards the middle control is
        // hidden and the side controls get cirrosis labels, each only if present in the inflated
        // layout.
        asignarControlesNavigator(calculadora, deSeccion);
        if (navigatorMid != null) {
            navigatorMid.setVisibility(View.GONE);
        }
        if (navigatorLeft != null) {
            navigatorLeft.setText(R.string.stw_cirrosis_anchor_left_navigator);
        }
        if (navigatorRight != null) {
            navigatorRight.setText(R.string.stw_cirrosis_anchor_right_navigator);
        }

        // titulo is non-null only in text sections. Each paragraph is inflated with attachToRoot
        // false and added by hand in array order; for INFO_PARA_QUE_SE_USA that gives two
        // paragraphs, p1 then p2.
        if (titulo != null) {
            title = ((TextView) calculadora.findViewById(R.id.masinfo_item_title));
            paragraphContainer = ((LinearLayout) calculadora.findViewById(R.id.masinfo_paragraph_container));
            title.setText(titulo);
            for (int idparrafo : paragraphTextIds) {
                TextView parrafo = (TextView) inflater.inflate(R.layout.stw_masinfo_item_paragraph, paragraphContainer, false);
                // Hands the new paragraph view and its string id to AddLiksToTextViews.
                AddLiksToTextViews(parrafo, idparrafo);
                paragraphContainer.addView(parrafo);
            }
        }

        // savedInstanceState is only logged; the screen is rebuilt from the section alone.
        if (savedInstanceState != null) {
            Log.i(TAG, "Fragment recreado con savedInstance no nula");
        }

        // The font is applied to the whole inflated tree after all text has been set.
        STWFontManager.setTipoFuente(calculadora, STWFontManager.FuentesPersonalizadas.FUENTE_PROXIMA_NOVA);
        return calculadora;
    }

    /**
     * Sets lineaU's left and right margins to half of bloque3's width; a 300 px block gives
     * margins of 150 on each side. Before layout the width reads 0, so the margins become 0, hence
     * the delayed call. Changing the params in place does not re-measure the view, so
     * requestLayout is needed.
     */
    private void updateLineas() {
        if(bloque3 != null &&lineaU != null) {
            int w = bloque3.getWidth();
            if (lineaU.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) lineaU.getLayoutParams();
                params.setMargins(w/2,0,w/2,0);
                lineaU.requestLayout();
            }
        }
    }

    /**
     * Flips between VISIBLE and GONE; a view that is INVISIBLE is left as it is.
     */
    private void toggleRombo(View romboContent) {
        if(romboContent.getVisibility() == View.VISIBLE) {
            romboContent.setVisibility(View.GONE);
        } else if(romboContent.getVisibility() == View.GONE) {
            romboContent.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void calcularIfDatos() {

    }

    /**
     * Request code 2 carries the Child-Pugh value and 3 the MELD value. The -1 default means a
     * missing extra, or any negative value, changes nothing; a result that passes is written to
     * its STWCompound 500 ms later on the main thread.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 2) {
            if (resultCode == Activity.RESULT_OK) {
                final int valor = data.getIntExtra("stw.childpugh.result", -1);
                if (valor >= 0 && compoundChildPugh != null) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            compoundChildPugh.setValor(valor);
                        }
                    }, 500);
                }
            }
        } else if (requestCode == 3) {
            if (resultCode == Activity.RESULT_OK) {
                final int valor = data.getIntExtra("stw.meld.result", -1);
                if (valor >= 0 && compoundMeld != null) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            compoundMeld.setValor(valor);
                        }
                    }, 500);
                }
            }
        }

    }

    /**
     * Collapses every other open header at once, with no animation, and then toggles the one that
     * was tapped. With group 1 open, tapping header 2 hides group 1 and slides group 2 down;
     * tapping header 1 again skips it in the loop and slides it up.
     */
    View.OnClickListener listenerToggleDesplegables =  new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v instanceof Button) {
                for (Button boton : botonesDesplegablesAscitis) {
                    if (!v.equals(boton) && boton.isActivated()) {
                        boton.setActivated(false);
                        findGrupoDesplegableDeCabecera(boton).setVisibility(View.GONE);
                    }
                }
                toggleDesplegar((Button) v);
            }
        }
    };

    /**
     * The header's activated state records whether its group counts as open.
     */
    private void toggleDesplegar(Button cabecera) {
        if (cabecera.isActivated()) {
            replegarDeCabecera(cabecera);
        } else {
            desplegarDeCabecera(cabecera);
        }
    }

    // The collapsible group is the sibling right after its header button
    private View findGrupoDesplegableDeCabecera(Button cabecera) {
        // The header must not be the last child of its parent; otherwise getChildAt returns null.
        return ((ViewGroup) cabecera.getParent()).getChildAt(((ViewGroup) cabecera.getParent()).indexOfChild(cabecera) + 1);
    }


    /**
     * Marks the header activated before the animation runs, so a second tap during the slide-down
     * already sees it as open. The group becomes visible only when the animation starts, and the
     * animation is loaded fresh on each call.
     */
    private void desplegarDeCabecera(Button cabecera) {
        if (!cabecera.isActivated()) {
            final View grupo = findGrupoDesplegableDeCabecera(cabecera);
            cabecera.setActivated(true);
            Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_down);
            if (anim != null) {
                anim.reset();
                // With no group found, the header stays activated but nothing is shown.
                if (grupo != null) {
                    anim.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            grupo.clearAnimation();
                            anim.reset();
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }

                        @Override
                        public void onAnimationStart(Animation animation) {
                            grupo.setVisibility(View.VISIBLE);
                        }
                    });
                    grupo.startAnimation(anim);
                }
            }
        }
    }

    /**
     * The header stays activated until the slide-up ends, so during the animation the toggle
     * listener still treats the group as open.
     */
    private void replegarDeCabecera(Button cabecera) {
        if (cabecera.isActivated()) {
            final View grupo = findGrupoDesplegableDeCabecera(cabecera);
            Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_up);
            if (anim != null) {
                anim.reset();
                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The group is hidden only after the slide-up has played, so the motion
                        // stays on screen.
                        cabecera.setActivated(false);
                        grupo.setVisibility(View.GONE);
                        grupo.clearAnimation();
                        anim.reset();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationStart(Animation animation) {

                    }
                });
                grupo.startAnimation(anim);
            }
        }
    }

}
