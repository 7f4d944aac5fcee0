/*
 * Builds the view for one section of the CALCULADORA.OPIOIDES screen, which shows fixed content
 * and performs no calculation. newInstance stores the chosen SECCIONES value as its ordinal in the
 * arguments bundle, and onCreateView turns the index from getSeccionActual() back into a SECCIONES
 * value, falling back to CALCULADORA when that index is out of range. Each case of the switch
 * inflates its own layout and then wires buttons, names a title and paragraphs, or loads a bundled
 * HTML page in a WebView. After the switch, the navigator controls, the text paragraphs and the
 * font are applied to whatever view was built. On the main section, four note buttons open alert
 * dialogs whose text showNota assembles from string resources.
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

public class STWFragmentOpioides extends STWFragmentBase
{
    // Debuging
    private static final String TAG = "STWFragmentOpioides";
    private static final boolean D = false;

    ///////////////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////////////

    private ImageButton btnNota1, btnNota2, btnNota3, btnNota4;

    ///////////////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////////////

    public STWFragmentOpioides()
    {
        // Passes CALCULADORA.OPIOIDES to the base class; the navigation calls below identify this
        // calculator through getCalculadora().
        super(CALCULADORA.OPIOIDES);
    }

    /**
     * With a null section no arguments bundle is set at all. Otherwise the section travels as its
     * ordinal, so a stored number keeps its meaning only while the order of the SECCIONES
     * constants stays the same.
     */
    public static STWFragmentOpioides newInstance(SECCIONES seccionMostrar)
    {
        STWFragmentOpioides fragment = new STWFragmentOpioides();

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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Limpiamos el viewGroup para que no se nos queden vistas acumuladas innecesarias.
        container.removeAllViews();

        SECCIONES seccionActual;
        try
        {
            // values()[i] throws ArrayIndexOutOfBoundsException, a subclass of the caught
            // IndexOutOfBoundsException, for a negative index or one past the last constant, so
            // any such index lands on the CALCULADORA section.
            seccionActual = SECCIONES.values()[getSeccionActual()];
        }
        catch (IndexOutOfBoundsException ioobe)
        {
            seccionActual = SECCIONES.CALCULADORA;
            Log.e(TAG, "Sección solicitada no encontrada en el enum de secciones. Se recupera la sección por defecto");
        }

        // Stays null for any SECCIONES value without a case below, such as INFO_INTERPRETACION,
        // which this switch does not handle.
        View vista = null;

        // -1 marks a section with no title and paragraphs. Only the cases that inflate
        // stw_masinfo_item set a real resource ID, and the text block after the switch runs only
        // for those.
        int tituloResourceID = -1;
        // Starts empty, so the paragraph loop adds nothing unless a case supplies resource IDs.
        int[] parrafosResourceID = new int[]{};

        switch (seccionActual) {
            case CALCULADORA:
                
                // Every section here passes false except INFO_EN_QUE_SE_BASA, the WebView page,
                // which passes true.
                callbackNavigation.setOrientacionForzada(false);
                
                // attachToRoot is false because the fragment returns this view and the framework
                // adds it to the container; inflating with true would attach it here as well.
                vista = inflater.inflate(R.layout.stw_calculadora_opioides, container, false);

                btnNota1 = (ImageButton)vista.findViewById(R.id.stw_opioides_nota1);
                btnNota2 = (ImageButton)vista.findViewById(R.id.stw_opioides_nota2);
                btnNota3 = (ImageButton)vista.findViewById(R.id.stw_opioides_nota3);
                btnNota4 = (ImageButton)vista.findViewById(R.id.stw_opioides_nota4);

                // Each note button has its own listener that calls showNota with a fixed number
                // from 1 to 4, matching the cases of that method's switch.
                btnNota1.setOnClickListener(listenerClickNota1);
                btnNota2.setOnClickListener(listenerClickNota2);
                btnNota3.setOnClickListener(listenerClickNota3);
                btnNota4.setOnClickListener(listenerClickNota4);

                break;

            case INFO_MENU:

                callbackNavigation.setOrientacionForzada(false);

                vista = inflater.inflate(R.layout.stw_masinfo_menu, container, false);

                Button btnDefinicion = (Button)vista.findViewById(R.id.btn_masinfo_defiinicio);
                Button btnParaQue = (Button)vista.findViewById(R.id.btn_masinfo_paraque);
                Button btnEnQue = (Button)vista.findViewById(R.id.btn_masinfo_enque);
                Button btnInterpretacion = (Button)vista.findViewById(R.id.btn_masinfo_intepretacion);
                Button btnBibliografia = (Button)vista.findViewById(R.id.btn_masinfo_bibliografia);

                // The interpretation button is hidden by hiding its parent row, and it also gets
                // no listener below, since this screen has no interpretation section.
                LinearLayout ll_botones_interpretacion = (LinearLayout)btnInterpretacion.getParent();
                ll_botones_interpretacion.setVisibility(View.GONE);

                View.OnClickListener itemListener = new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        try
                        {
                            // The tag must be a String holding a SECCIONES ordinal; for example, a
                            // tag of "1" navigates to SECCIONES.values()[1]. A tag that is not a
                            // number, or an ordinal outside the enum, is caught and the screen
                            // stays where it is.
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
                btnBibliografia.setOnClickListener(itemListener);

                break;

            case INFO_DEFINICION:

                callbackNavigation.setOrientacionForzada(false);

                vista = inflater.inflate(R.layout.stw_masinfo_item, container, false);

                tituloResourceID = R.string.stw_masinfo_definicion;
                parrafosResourceID = new int[]{
                        R.string.stw_opioides_info_definicion_p1
                };

                break;

            case INFO_PARA_QUE_SE_USA:

                callbackNavigation.setOrientacionForzada(false);

                vista = inflater.inflate(R.layout.stw_masinfo_item, container, false);

                tituloResourceID = R.string.stw_masinfo_paraque;
                parrafosResourceID = new int[]{
                        R.string.stw_opioides_info_paraque_p1
                };

                break;

            case INFO_EN_QUE_SE_BASA:

                callbackNavigation.setOrientacionForzada(true);

                vista = inflater.inflate(R.layout.stw_webview_embedded, container, false);

                final WebView webView = (WebView) vista.findViewById(R.id.webview);

                webView.setWebChromeClient(new WebChromeClient());

                WebSettings webSettings = webView.getSettings();
                // Overview mode together with a wide viewport makes the page start zoomed out to
                // fit its full width, and the zoom settings let the user enlarge it with the
                // built-in controls.
                webSettings.setLoadWithOverviewMode(true);
                webSettings.setUseWideViewPort(true);
                webSettings.setSupportZoom(true);
                webSettings.setBuiltInZoomControls(true);
                // clearCache(true) also deletes the cached files on disk, so the page is loaded
                // fresh each time this section is built.
                webView.clearCache(true);

                String urlUTF = "file:///android_asset/html/opioides/STW_opioide_enquesebasa.html";

                webView.loadUrl(urlUTF);

                break;

            case INFO_BIBLIOGRAFIA:

                callbackNavigation.setOrientacionForzada(false);

                vista = inflater.inflate(R.layout.stw_masinfo_item, container, false);

                tituloResourceID = R.string.stw_masinfo_bibliografia;
                parrafosResourceID = new int[]{
                        R.string.stw_opioides_info_bibliografia_p1
                };

                break;
        }

        // Runs for every section. Afterwards, the middle navigator control is hidden and the left
        // and right controls get this calculator's labels, each one only when its field is not
        // null.
        asignarControlesNavigator(vista, seccionActual);

        if (navigatorMid != null)
            navigatorMid.setVisibility(View.GONE);

        if (navigatorLeft != null)
            navigatorLeft.setText(R.string.stw_opioides_anchor_left_navigator);

        if (navigatorRight != null)
            navigatorRight.setText(R.string.stw_opioides_anchor_right_navigator);

        // For the text sections, the title is set and one paragraph view is inflated for each
        // resource ID. Passing parrafos as the parent gives the new view the container's layout
        // parameters, while attachToRoot false leaves the adding to addView.
        if (tituloResourceID != -1) {
            TextView titulo = (TextView) vista.findViewById(R.id.masinfo_item_title);
            LinearLayout parrafos = (LinearLayout) vista.findViewById(R.id.masinfo_paragraph_container);
            titulo.setText(tituloResourceID);
            for (int parrafoResourceID : parrafosResourceID) {
                TextView newParrafo = (TextView) inflater.inflate(R.layout.stw_masinfo_item_paragraph, parrafos, false);
                // The paragraph's content is filled by handing the new view and its resource ID to
                // AddLiksToTextViews before the view is attached.
                AddLiksToTextViews(newParrafo, parrafoResourceID);
                parrafos.addView(newParrafo);
            }
        }

        if (savedInstanceState == null)
        {
            Log.i(TAG, "Fragment recreado con savedInstance no nula");
        }

        // Comes after every paragraph has been added, so the font call receives the complete view
        // tree.
        STWFontManager.setTipoFuente(vista, STWFontManager.FuentesPersonalizadas.FUENTE_PROXIMA_NOVA);
        return vista;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////////////
    // LISTENERS
    ///////////////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////////////

    View.OnClickListener listenerClickNota1 = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Note 1 is the five-part message built in case 1 of showNota.
            showNota(1);
        }
    };

    View.OnClickListener listenerClickNota2 = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            showNota(2);
        }
    };

    View.OnClickListener listenerClickNota3 = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            showNota(3);
        }
    };

    View.OnClickListener listenerClickNota4 = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            showNota(4);
        }
    };

    ///////////////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////////////
    // PRIVATE METHODS
    ///////////////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////////////

    private void showNota(final int numeroNota)
    {
        // The parts are joined with "<br>" tags rather than newlines, so the message is HTML-style
        // text. Case 1 gives five strings separated by four breaks, cases 3 and 4 give two strings
        // each, and case 2 gives one. Any number outside 1 to 4 leaves the message empty.
        StringBuilder message = new StringBuilder();
        // The title stays null for every note; only the message differs between them.
        String title = null;

        switch (numeroNota)
        {
            case 1:

                message.append(getString(R.string.stw_opioides_interacciones_metadona_nota1));
                message.append("<br>");
                message.append(getString(R.string.stw_opioides_interacciones_metadona_nota2));
                message.append("<br>");
                message.append(getString(R.string.stw_opioides_interacciones_metadona_nota3));
                message.append("<br>");
                message.append(getString(R.string.stw_opioides_interacciones_metadona_nota4));
                message.append("<br>");
                message.append(getString(R.string.stw_opioides_interacciones_metadona_nota5));

                break;
            case 2:

                message.append(getString(R.string.stw_opioides_interacciones_buprenorfina2_nota));
                break;

            case 3:

                message.append(getString(R.string.stw_opioides_interacciones_buprenorfina3_nota1));
                message.append("<br>");
                message.append(getString(R.string.stw_opioides_interacciones_buprenorfina3_nota2));

                break;

            case 4:

                message.append(getString(R.string.stw_opioides_riesgos_metadona2_nota1));
                message.append("<br>");
                message.append(getString(R.string.stw_opioides_riesgos_metadona2_nota2));
                break;
        }

        // Hands the null title and the joined message to the base class dialog.
        super.showAlertDialog(title, message.toString());
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////////////
    // ABSTRACT METHODS
    ///////////////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void calcularIfDatos()
    {
        //Esta calculadora no tiene datos ni hace calculos, por lo que
        //no implementamos este método.
    }

    /**
     * Left empty; this class does nothing with activity results.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }
}
