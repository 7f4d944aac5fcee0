/*
 * Builds the screen for one section of the depression screening calculator, choosing the section
 * from an ordinal that newInstance stores in the fragment arguments. onCreateView turns the index
 * from getSeccionActual back into a SECCIONES value and inflates that section's layout. It wires
 * buttons to callbackNavigation.navegarA, which passes this calculator and a target section. It
 * also sets the forced-orientation flag. Code shared by all sections then sets up the navigator
 * bar, fills the paragraph list for text sections and applies the custom font.
 */
package com.taldedor.android.threeways.stwidoctus.calculadoras;

import android.content.Intent;
import android.os.Bundle;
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
import android.widget.TextView;

import com.taldedor.android.threeways.stwidoctus.R;
import com.taldedor.android.threeways.stwidoctus.enumeraciones.CALCULADORA;
import com.taldedor.android.threeways.stwidoctus.enumeraciones.SECCIONES;
import com.taldedor.android.threeways.stwidoctus.tools.STWFontManager;

public class STWFragmentCribDepresion extends STWFragmentBase {
    private static final String TAG = "STWFragmentCribDepre";
    private static final boolean D = false;
    private Button btnPoblacion;
    private Button btnDetectar;

    public STWFragmentCribDepresion() {
        // Ties this fragment to CRIBDEPRESION, and every navigation request below sends
        // getCalculadora() along with the target section. One fragment class therefore serves the
        // main screen, the info screens and both screening screens.
        super(CALCULADORA.CRIBDEPRESION);
    }

    public static STWFragmentCribDepresion newInstance(SECCIONES seccion) {
        STWFragmentCribDepresion fragment = new STWFragmentCribDepresion();

        // With a null section no arguments bundle is attached at all.
        if (seccion != null) {
            Bundle args = new Bundle();
            // Only the ordinal is stored, so reordering SECCIONES changes which section a stored
            // index resolves to.
            args.putInt("stw_arg_seccion_mostrando", seccion.ordinal());
            fragment.setArguments(args);

        }
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Clears whatever the container already holds before the new view for this section is
        // inflated into it.
        container.removeAllViews();

        SECCIONES seccionMostrando;
        try {
            // An index below zero or at least values().length throws an
            // ArrayIndexOutOfBoundsException, which is caught below. With five constants, an index
            // of 7 falls back to the CALCULADORA section.
            seccionMostrando = SECCIONES.values()[getSeccionActual()];
        } catch (IndexOutOfBoundsException e) {
            Log.e(TAG, "Sección solicitada no encontrada en el enum de secciones. Se recupera la sección por defecto");
            seccionMostrando = SECCIONES.CALCULADORA;
        }

        View rootview = null;
        // titulo stays null except in the three plain-text info sections, and that null check
        // later decides whether paragraphs are added.
        Integer titulo = null;
        int[] textos = {};
        switch (seccionMostrando) {
            case CALCULADORA:
                // Every case sets the orientation flag, and only INFO_EN_QUE_SE_BASA passes true.
                callbackNavigation.setOrientacionForzada(false);
                rootview = inflater.inflate(R.layout.stw_calculadora_cribdepresion, container, false);

                this.btnPoblacion = (Button) rootview.findViewById(R.id.stw_cribdepresion_btn_poblacion);
                this.btnDetectar = (Button) rootview.findViewById(R.id.stw_cribdepresion_btn_detectar);

                this.btnPoblacion.setOnClickListener(new View.OnClickListener() {
                    //Abro la sección de cribado en población
                    @Override
                    public void onClick(View v) {
                        callbackNavigation.navegarA(getCalculadora(), SECCIONES.DEPRESION_POBLACION);
                    }
                });

                this.btnDetectar.setOnClickListener(new View.OnClickListener() {
                    //Abro la sección de detección
                    @Override
                    public void onClick(View v) {
                        callbackNavigation.navegarA(getCalculadora(), SECCIONES.DEPRESION_DETECTAR);
                    }
                });
                break;
            case INFO_MENU:
                callbackNavigation.setOrientacionForzada(false);
                rootview = inflater.inflate(R.layout.stw_masinfo_menu, container, false);
                final Button btnDefinicion = (Button) rootview.findViewById(R.id.btn_masinfo_defiinicio);
                final Button btnParaQue = (Button) rootview.findViewById(R.id.btn_masinfo_paraque);
                final Button btnEnQue = (Button) rootview.findViewById(R.id.btn_masinfo_enque);
                final Button btnIntepretacion = (Button) rootview.findViewById(R.id.btn_masinfo_intepretacion);
                final Button btnBibliografia = (Button) rootview.findViewById(R.id.btn_masinfo_bibliografia);

                // The interpretation entry is hidden, so this menu shows four buttons.
                btnIntepretacion.setVisibility(View.GONE);

                // One listener serves all four menu buttons and reads the target section from the
                // clicked view's tag. The tag must be a string holding a SECCIONES ordinal, so a
                // tag of "3" opens values()[3]. A missing tag, a non-numeric tag or an
                // out-of-range index is caught, and the click then does nothing.
                View.OnClickListener clicklistener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            Integer seccion = Integer.valueOf((String) view.getTag());
                            if (seccion != null) {
                                SECCIONES seccionAMostrar = SECCIONES.values()[seccion];
                                callbackNavigation.navegarA(getCalculadora(), seccionAMostrar);
                            }
                        } catch (NullPointerException e) {
                        } catch (NumberFormatException e) {
                        } catch (IndexOutOfBoundsException e) {
                        }
                    }
                };

                btnDefinicion.setOnClickListener(clicklistener);
                btnParaQue.setOnClickListener(clicklistener);
                btnEnQue.setOnClickListener(clicklistener);
                btnBibliografia.setOnClickListener(clicklistener);

                break;
            case INFO_DEFINICION:
                callbackNavigation.setOrientacionForzada(false);
                rootview = inflater.inflate(R.layout.stw_masinfo_item, container, false);
                titulo = R.string.stw_masinfo_definicion;
                textos = new int[]{
                        R.string.stw_cribdepresion_info_definicion_p1
                };
                break;
            case INFO_PARA_QUE_SE_USA:
                callbackNavigation.setOrientacionForzada(false);
                rootview = inflater.inflate(R.layout.stw_masinfo_item, container, false);
                titulo = R.string.stw_masinfo_paraque;
                textos = new int[]{
                        R.string.stw_cribdepresion_info_paraque_p1,
                        R.string.stw_cribdepresion_info_paraque_p2,
                        R.string.stw_cribdepresion_info_paraque_p3
                };
                break;
            case INFO_EN_QUE_SE_BASA:
                callbackNavigation.setOrientacionForzada(true);
                rootview = inflater.inflate(R.layout.stw_webview_embedded, container, false);
                WebView webView = (WebView) rootview.findViewById(R.id.webview);
                // Overview mode plus a wide viewport scale the page to fit the screen width, and
                // zoom is enabled for reading detail. clearCache(true) drops cached content so the
                // page is loaded fresh.
                webView.setWebChromeClient(new WebChromeClient());
                WebSettings settings = webView.getSettings();
                settings.setLoadWithOverviewMode(true);
                settings.setUseWideViewPort(true);
                settings.setSupportZoom(true);
                settings.setBuiltInZoomControls(true);
                webView.clearCache(true);

                // The page comes from the app's bundled assets rather than the network.
                webView.loadUrl("file:///android_asset/html/cribdepresion/depresion_cribado_enquesebasa.html");
                break;
            case INFO_BIBLIOGRAFIA:
                callbackNavigation.setOrientacionForzada(false);
                rootview = inflater.inflate(R.layout.stw_masinfo_item, container, false);
                titulo = R.string.stw_masinfo_bibliografia;
                textos = new int[]{
                        R.string.stw_cribdepresion_info_bibliografia_p1
                };
                break;
            case DEPRESION_POBLACION:
                callbackNavigation.setOrientacionForzada(false);
                rootview = inflater.inflate(R.layout.stw_calculadora_cribdepresion_poblacion,
                        container, false);
                //Botón que muestra la nota adicional
                final ImageButton btnNota = (ImageButton) rootview.findViewById(R.id.stw_cribdepresion_btnnota);
                btnNota.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The four note paragraphs are read when the button is tapped and joined
                        // with <br> separators. The result goes to the base class dialog with a
                        // null title.
                        String nota_p1 = getString(R.string.stw_cribdepresion_poblacion_nota_p1);
                        String nota_p2 = getString(R.string.stw_cribdepresion_poblacion_nota_p2);
                        String nota_p3 = getString(R.string.stw_cribdepresion_poblacion_nota_p3);
                        String nota_p4 = getString(R.string.stw_cribdepresion_poblacion_nota_p4);
                        String textoNota = nota_p1 + "<br>" + nota_p2 + "<br>" + nota_p3 + "<br>" + nota_p4;
                        STWFragmentCribDepresion.super.showAlertDialog(null, textoNota);
                    }
                });

                break;
            case DEPRESION_DETECTAR:
                // This section only inflates its layout, and no listeners are attached here.
                callbackNavigation.setOrientacionForzada(false);
                rootview = inflater.inflate(R.layout.stw_calculadora_cribdepresion_detectar,
                        container, false);
                break;
            default:
                break;
        }
        // Binds the shared navigator controls for whichever section was built. The checks below
        // skip any navigator view that is still null after this call.
        asignarControlesNavigator(rootview, seccionMostrando);


        // The middle navigator entry is hidden, and the left and right entries get this
        // calculator's own labels.
        if (navigatorMid != null)
            navigatorMid.setVisibility(View.GONE);

        if (navigatorLeft != null)
            navigatorLeft.setText(R.string.stw_cribdepresion_anchor_left_navigator);

        if (navigatorRight != null)
            navigatorRight.setText(R.string.stw_cribdepresion_anchor_right_navigator);

        // Only the layout inflated for the text sections is used here, and it must contain both
        // the title view and the paragraph container.
        if (titulo != null) {
            TextView tituloSeccion = (TextView) rootview.findViewById(R.id.masinfo_item_title);
            LinearLayout contenedor = (LinearLayout) rootview.findViewById(R.id.masinfo_paragraph_container);
            tituloSeccion.setText(titulo);

            // Each string resource becomes its own TextView, inflated from the paragraph layout
            // and appended in array order. INFO_PARA_QUE_SE_USA therefore adds three paragraphs
            // and INFO_DEFINICION adds one.
            int fils = textos.length;
            for (int i = 0; i < fils; i++) {
                int parrafo = textos[i];
                // Passing contenedor with attachToRoot false gives the inflated view the
                // container's layout params without adding it; addView attaches it afterwards.
                TextView textview = (TextView) inflater.inflate(R.layout.stw_masinfo_item_paragraph, contenedor, false);
                // AddLiksToTextViews receives the resource id instead of a ready string.
                AddLiksToTextViews(textview, parrafo);
                contenedor.addView(textview);
            }
        }

        if (savedInstanceState == null) {
            Log.i(TAG, "Fragment recreado con savedInstance no nula");
        }

        //Pongo Proxima Nova como fuente en la vista
        STWFontManager.setTipoFuente(rootview, STWFontManager.FuentesPersonalizadas.FUENTE_PROXIMA_NOVA);

        return rootview;
    }

    @Override
    public void calcularIfDatos() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
