/*
 * Builds the screen for one section of a diabetes treatment calculator, choosing the layout from
 * the section index returned by getSeccionActual() and falling back to CALCULADORA when that index
 * is out of range. The CALCULADORA section shows an algorithm diagram: its boxes open text
 * dialogs, its diamonds toggle hidden labels, and a U-shaped line is resized 100 ms after
 * inflation, once the views have real widths. The info sections either fill a title and paragraphs
 * from string resources, load a bundled HTML page into a WebView, or show a menu whose buttons
 * navigate to other sections through their tags. After the switch, every section gets its
 * navigator labels set and a custom font applied to the whole view tree. newInstance stores the
 * initial section as its ordinal, which matches the values()[index] lookup used when the view is
 * built.
 */
package com.taldedor.android.threeways.stwidoctus.calculadoras;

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
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.taldedor.android.threeways.stwidoctus.R;
import com.taldedor.android.threeways.stwidoctus.enumeraciones.CALCULADORA;
import com.taldedor.android.threeways.stwidoctus.enumeraciones.SECCIONES;
import com.taldedor.android.threeways.stwidoctus.tools.STWFontManager;

/**
 * Passes CALCULADORA.DIABETESTTO to the base class, and overrides view creation so that one
 * fragment class serves every section of this calculator.
 */
public class STWFragmentDiabetesTTO extends STWFragmentBase {

    private static final String TAG = "STWFragmentDiabetesTTO";
    private static final boolean D = false;


    // Calculadora metformina
    RelativeLayout parentDialogoSuperpuesto;
    RelativeLayout dialogPhantom;
    RelativeLayout dialogSuperpuesto = null;

    private ScrollView algoritmoScrollView;
    /**
     * The clone fields are detached from their parent during CALCULADORA setup so that they can
     * later be given a new parent; the originals stay in the layout.
     */
    private TextView btn_metFormina;
    private TextView btnSulfonilureas;
    private TextView btn_metForminaClon;
    private TextView btnSulfonilureasClon;

    private View rombo1;
    private View rombo2;
    private TextView romboContent1;
    private TextView romboContent2;

    private ImageButton btnMasDatos;

    /**
     * The left and right margins of this line are set to half of btn_metFormina's width in
     * updateLineas, once layout has measured that button.
     */
    private View lineaU;
    private View lineaVertical;

    private RelativeLayout bloque4;


    /**
     * Created each time the CALCULADORA section is inflated and used only to post the delayed line
     * adjustment.
     */
    Handler handler;


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Clears whatever the container already holds so the new section's view does not sit on
        // top of an earlier one; every inflate below passes attachToRoot false, leaving attachment
        // to the fragment system.
        container.removeAllViews();

		/* Seleccionamos el layout que se va a mostrar en función de la sección
		 * de la calculadora que se quiere mostrar					 */

        SECCIONES nuevaSeccion;
        // The defaults mean "no text content": the paragraph block after the switch runs only when
        // a case sets a title, and an empty array would add no paragraphs.
        int[] nuevoContenidoParrafos = new int[0];
        Integer nuevoContenidoTitulo = null;
        View rootView = null;

        try {
            // The stored index is used as an enum ordinal, so 0 picks the first SECCIONES
            // constant; a negative index or one at least values().length throws
            // ArrayIndexOutOfBoundsException, a subclass of the caught exception.
            nuevaSeccion = SECCIONES.values()[getSeccionActual()];
        } catch(IndexOutOfBoundsException e) {
            // Si la sección proporcionada no coincide con ninguna, mostramos la sección por defecto
            Log.e(TAG, "Sección solicitada no encontrada en el enum de secciones. Se recupera la sección por defecto");
            nuevaSeccion = SECCIONES.CALCULADORA;
        }

        // Each case inflates its own layout and sets forced orientation through the navigation
        // callback; only INFO_EN_QUE_SE_BASA passes true.
        switch (nuevaSeccion) {

            case CALCULADORA:
                callbackNavigation.setOrientacionForzada(false);
                rootView = inflater.inflate(R.layout.stw_calculadora_diabetestto, container, false);


                // Localizamos los elemntos
                parentDialogoSuperpuesto = (RelativeLayout) rootView.findViewById(R.id.stw_calc_scrollview_inner);
                dialogPhantom = (RelativeLayout) rootView.findViewById(R.id.phantomDialog);
                algoritmoScrollView = (ScrollView) rootView.findViewById(R.id.stw_algoritmo_scrollview);
                btn_metFormina = (TextView) rootView.findViewById(R.id.diabetestto_bloque2);
                btnSulfonilureas = (TextView) rootView.findViewById(R.id.diabetestto_bloque3);
                btn_metForminaClon = (TextView) rootView.findViewById(R.id.diabetestto_bloque2_clon);
                btnSulfonilureasClon = (TextView) rootView.findViewById(R.id.diabetestto_bloque3_clon);
                romboContent1 = (TextView) rootView.findViewById(R.id.diabetestto_rombocontent1);
                romboContent2 = (TextView) rootView.findViewById(R.id.diabetestto_rombocontent2);

                rombo1 = rootView.findViewById(R.id.diabetestto_rombo1);
                rombo2 = rootView.findViewById(R.id.diabetestto_rombo2);

                lineaU = rootView.findViewById(R.id.diabtestto_lineau);
                btnMasDatos = (ImageButton) rootView.findViewById(R.id.stw_diabetestto_notas);

                lineaU = rootView.findViewById(R.id.diabtestto_lineau);
                lineaVertical = rootView.findViewById(R.id.diabtestto_lineavert);

                bloque4 = (RelativeLayout) rootView.findViewById(R.id.diabetestto_bloque4);

                // Traemos al frente los controles a los que no le interesa estar detrás de la línea U
                // y los rombos
                btn_metFormina.bringToFront();
                btnSulfonilureas.bringToFront();
                rombo1.bringToFront();
                rombo2.bringToFront();
                romboContent1.bringToFront();
                romboContent2.bringToFront();
                bloque4.bringToFront();

                // Nos aseguramos de que las etiquetas de los rombos siempre inician ocultas
                romboContent1.setVisibility(View.GONE);
                // toggleRombo only switches between VISIBLE and GONE, so starting at GONE makes
                // the first tap on a diamond show its label.
                romboContent2.setVisibility(View.GONE);

                // Nos aseguramos de que los controles clones no tengan padre, para poder asginarles uno
                ((ViewGroup) btn_metForminaClon.getParent()).removeView(btn_metForminaClon);
                ((ViewGroup) btnSulfonilureasClon.getParent()).removeView(btnSulfonilureasClon);


                // Manejador de clics
                rombo1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The diamond itself stays put; only its text label is shown or hidden on
                        // each tap.
                        toggleRombo(romboContent1);
                    }
                });


                rombo2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        toggleRombo(romboContent2);
                    }
                });

                btnMasDatos.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // The two notes are joined with an HTML line-break tag, and the dialog is
                        // shown with a null title.
                        String mensaje = getString(R.string.stw_diabetestto_nota) + "<br>" + getString(R.string.stw_diabetestto_nota2);
                        showAlertDialog(null, mensaje);
                    }
                });

                btn_metFormina.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        String p1 = getString(R.string.stw_diabetestto_metformina1);
                        String p2 = getString(R.string.stw_diabetestto_metformina2);
                        String p3 = getString(R.string.stw_diabetestto_metformina3);
                        String p4 = getString(R.string.stw_diabetestto_metformina4);
                        String p5 = getString(R.string.stw_diabetestto_metformina5);

                        // Five metformin paragraphs are concatenated in order with HTML breaks
                        // into one dialog message.
                        String mensaje = p1 + "<br>" + p2 + "<br>" + p3 + "<br>" + p4 + "<br>" + p5;

                        showAlertDialog(null, mensaje);
                    }
                });

                btnSulfonilureas.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        String p1 = getString(R.string.stw_diabetestto_sulfonilureas1);
                        String p2 = getString(R.string.stw_diabetestto_sulfonilureas2);

                        String mensaje = p1 + "<br>" + p2;

                        showAlertDialog(null, mensaje);
                    }
                });


                // Se ajustan las líneas con retardo, cuando los controles ya tienen medidas
                handler = new Handler();
                // Right after inflation the views are not yet laid out and getWidth() returns 0,
                // so the margin update is delayed until measurements exist.
                final Runnable r = new Runnable()
                {
                    public void run()
                    {
                        updateLineas();
                    }
                };

                // The no-argument Handler posts to the looper of the thread running onCreateView,
                // so updateLineas runs on that same thread about 100 ms later.
                handler.postDelayed(r, 100);

                break;

            case OBJETIVO:
                callbackNavigation.setOrientacionForzada(false);
                rootView = inflater.inflate(R.layout.stw_calculadora_diabetestto_objetivo, container, false);
                break;

            case INFO_MENU:
                callbackNavigation.setOrientacionForzada(false);
                rootView = inflater.inflate(R.layout.stw_masinfo_menu, container, false);

                // Asignamos eventos a los botones, que lanzarán la sección correspondiente
                Button btnDefinicion = (Button) rootView.findViewById(R.id.btn_masinfo_defiinicio);
                Button btnParaQue = (Button) rootView.findViewById(R.id.btn_masinfo_paraque);
                Button btnEnQue = (Button) rootView.findViewById(R.id.btn_masinfo_enque);
                Button btnInterpretacion = (Button) rootView.findViewById(R.id.btn_masinfo_intepretacion);
                Button btnBibliografia = (Button) rootView.findViewById(R.id.btn_masinfo_bibliografia);

                // Cada botón guarda en su campo tag el número del enum al que hace referencia.
                // Si se añade un nuevo botón, deberá seguir este patrón.
                // Manejador del evento para todos los botones
                View.OnClickListener onClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        try {
                            // A tag such as "3" selects the fourth SECCIONES constant and
                            // navigates there for this calculator; tags that cannot be parsed or
                            // fall out of range are swallowed by the catches below, so the tap
                            // does nothing.
                            Integer indice = Integer.valueOf((String) v.getTag());
                            if (indice != null) {
                                SECCIONES seccion = SECCIONES.values()[indice];
                                callbackNavigation.navegarA(getCalculadora(), seccion);
                            }
                        } catch (NullPointerException e) {
                            // No se ha especificado el campo tag en el Button, o se ha anulado el indice
                        } catch (NumberFormatException e) {
                            // Los datos en el campo tag del Button no se pueden parsear a Integer
                        } catch (IndexOutOfBoundsException e) {
                            // El indice del enum SECCIONES es incorrecto
                        }
                    }
                };

                // Nos suscribimos
                btnDefinicion.setOnClickListener(onClickListener);
                btnParaQue.setOnClickListener(onClickListener);
                btnEnQue.setOnClickListener(onClickListener);
                btnInterpretacion.setOnClickListener(onClickListener);
                btnBibliografia.setOnClickListener(onClickListener);

                break;

            case INFO_DEFINICION:
                callbackNavigation.setOrientacionForzada(false);
                rootView = inflater.inflate(R.layout.stw_masinfo_item, container, false);

                // Setting a title is what makes the paragraph-building block after the switch run
                // for this section.
                nuevoContenidoTitulo = R.string.stw_masinfo_definicion;
                nuevoContenidoParrafos = new int[]{
                        R.string.stw_diabetestto_info_definicion_p1
                };

                break;

            case INFO_PARA_QUE_SE_USA:
                callbackNavigation.setOrientacionForzada(false);
                rootView = inflater.inflate(R.layout.stw_masinfo_item, container, false);

                nuevoContenidoTitulo = R.string.stw_masinfo_paraque;
                nuevoContenidoParrafos = new int[]{
                        R.string.stw_diabetestto_info_paraque_p1,
                        R.string.stw_diabetestto_info_paraque_p2,
                };

                break;

            case INFO_EN_QUE_SE_BASA:
                // This is the only section that asks for a forced orientation, for the embedded
                // HTML page.
                callbackNavigation.setOrientacionForzada(true);
                rootView = inflater.inflate(R.layout.stw_webview_embedded, container, false);
                // Se monta el WebView dentro de la activity
                WebView myWebView = (WebView) rootView.findViewById(R.id.webview);
                // A WebChromeClient is set so that browser UI events from the page, such as
                // dialogs or progress, have a handler.
                myWebView.setWebChromeClient(new WebChromeClient());
                // Asignamos opciones de visualización y zoom
                WebSettings myWebSettings = myWebView.getSettings();
                // Together with the wide viewport below, the page is laid out at a wide width and
                // zoomed out to fit the screen on load.
                myWebSettings.setLoadWithOverviewMode(true);
                myWebSettings.setUseWideViewPort(true);
                myWebSettings.setSupportZoom(true);
                // Built-in pinch zoom is enabled; the cache is then cleared, including disk files,
                // so the asset page is read fresh on every load.
                myWebSettings.setBuiltInZoomControls(true);
                // Limpiamos la caché antes de cargar el webView
                myWebView.clearCache(true);
                // Carga el archivo
                myWebView.loadUrl("file:///android_asset/html/diabetestto/STW_dmtto_enquesebasa.html");

                break;

            case INFO_INTERPRETACION:
                callbackNavigation.setOrientacionForzada(false);
                rootView = inflater.inflate(R.layout.stw_masinfo_item, container, false);

                nuevoContenidoTitulo = R.string.stw_masinfo_interpretacion;
                nuevoContenidoParrafos = new int[]{
                        R.string.stw_diabetestto_info_interpretacion_p1,
                        R.string.stw_diabetestto_info_interpretacion_p2,
                        R.string.stw_diabetestto_info_interpretacion_p3
                };

                break;
            case INFO_BIBLIOGRAFIA:
                callbackNavigation.setOrientacionForzada(false);
                rootView = inflater.inflate(R.layout.stw_masinfo_item, container, false);

                nuevoContenidoTitulo = R.string.stw_masinfo_bibliografia;
                nuevoContenidoParrafos = new int[]{
                        R.string.stw_diabetestto_info_bibliografia_p1
                };
                break;
        }
        // The three navigator fields are bound by the base class from this section's view; each
        // label below is set only when its field is non-null after binding.
        asignarControlesNavigator(rootView, nuevaSeccion);
        if (navigatorMid != null) {
            navigatorMid.setText(R.string.stw_diabetestto_anchor_mid_navigator);
        }

        if (navigatorLeft != null) {
            navigatorLeft.setText(R.string.stw_diabetestto_anchor_left_navigator);
        }

        if (navigatorRight != null) {
            navigatorRight.setText(R.string.stw_diabetestto_anchor_right_navigator);
        }

        // Only the DEFINICION, PARA_QUE_SE_USA, INTERPRETACION and BIBLIOGRAFIA cases set a title,
        // and all of them inflate stw_masinfo_item, which holds the title and paragraph container
        // looked up here.
        if (nuevoContenidoTitulo != null) {

            TextView titulo = (TextView) rootView.findViewById(R.id.masinfo_item_title);
            LinearLayout linearLayoutParrafos = (LinearLayout) rootView.findViewById(R.id.masinfo_paragraph_container);


            // Ponemos el título
            titulo.setText(nuevoContenidoTitulo);

            // Ponemos los párrafos
            TextView parrahRaiz = null;
            // Both branches do the same work: inflate a paragraph view without attaching it, fill
            // it through AddLiksToTextViews, then append it. For example, INTERPRETACION yields
            // three TextViews in the order p1, p2, p3, and parrahRaiz keeps a reference to the
            // first.
            for (int parrafo: nuevoContenidoParrafos) {

                // Creamos el textview en función de si es el primer o el enésimo
                if(parrahRaiz == null) {
                    parrahRaiz = (TextView) inflater.inflate (R.layout.stw_masinfo_item_paragraph, linearLayoutParrafos, false);
                    AddLiksToTextViews(parrahRaiz, parrafo);
                    linearLayoutParrafos.addView(parrahRaiz);
                } else {
                    TextView enesimo = (TextView) inflater.inflate (R.layout.stw_masinfo_item_paragraph, linearLayoutParrafos, false);
                    AddLiksToTextViews(enesimo, parrafo);
                    linearLayoutParrafos.addView(enesimo);
                }
            }
        }

        // Nothing is restored from the saved state here; the section still comes from
        // getSeccionActual().
        if(savedInstanceState != null) {
            Log.i(TAG, "Fragment recreado con savedInstance no nula");

        }

        // Se establece la tipografía utilizada
        STWFontManager.setTipoFuente(rootView, STWFontManager.FuentesPersonalizadas.FUENTE_PROXIMA_NOVA);

        // The font is applied after the paragraphs have been added, so the dynamically inflated
        // TextViews get the custom typeface too.
        return rootView;
    }

    /**
     * Moves the U line in from each side by half the first box's width; for example, a 300 px wide
     * box gives margins of 150 px left and right. The null checks matter because these fields are
     * only assigned in the CALCULADORA section, and requestLayout is needed for the new margins to
     * take effect.
     */
    private void updateLineas() {

        if(btn_metFormina != null && lineaU != null) {
            int ancho = btn_metFormina.getWidth();

            // Only margin-capable layout params can take setMargins; with any other params the
            // line keeps its size.
            if (lineaU.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) lineaU.getLayoutParams();
                p.setMargins(ancho / 2, 0, ancho / 2, 0);
                lineaU.requestLayout();
            }
        }
    }

    /**
     * Flips a view between VISIBLE and GONE; a view that is INVISIBLE is left unchanged.
     */
    private void toggleRombo(View rombo) {
        if(rombo.getVisibility() == View.VISIBLE) {
            rombo.setVisibility(View.GONE);
        } else if(rombo.getVisibility() == View.GONE) {
            rombo.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A public no-argument constructor lets the framework recreate the fragment; it fixes the
     * calculator type passed to the base class.
     */
    public STWFragmentDiabetesTTO() {
        super(CALCULADORA.DIABETESTTO);
    }

    @Override
    public void calcularIfDatos() {

    }

    /**
     * With a null section no arguments Bundle is set, so the fragment gets no section argument;
     * otherwise the ordinal is stored as an int under "stw_arg_seccion_mostrando".
     */
    public static STWFragmentDiabetesTTO newInstance(SECCIONES seccionInicial) {
        STWFragmentDiabetesTTO f = new STWFragmentDiabetesTTO();
        // Guardamos como argumento la sección a mostrar
        if (seccionInicial != null) {
            Bundle args = new Bundle();
            args.putInt("stw_arg_seccion_mostrando", seccionInicial.ordinal());
            f.setArguments(args);
        }

        return f;
    }
}
