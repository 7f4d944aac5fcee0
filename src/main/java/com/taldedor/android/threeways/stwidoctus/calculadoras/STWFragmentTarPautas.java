/*
 * Builds the screens of one calculator, registered with the base class as CALCULADORA.TARPAUTAS,
 * choosing the screen from the section index returned by getSeccionActual. The main section shows
 * a header and eight note buttons, and each button opens an alert dialog made from string
 * resources. The info menu section has buttons that navigate to other sections using the number
 * stored in each button's tag. Four text sections each get a title and a list of paragraph ids,
 * which are turned into views after the switch. One section instead loads a bundled HTML page into
 * a WebView and forces landscape. Every section then gets its navigator labels set, and the font
 * is applied last.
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
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taldedor.android.threeways.stwidoctus.R;
import com.taldedor.android.threeways.stwidoctus.enumeraciones.CALCULADORA;
import com.taldedor.android.threeways.stwidoctus.enumeraciones.SECCIONES;
import com.taldedor.android.threeways.stwidoctus.tools.STWFontManager;

/**
 * Supplies the calculator identifier to the base fragment and fills in the base hooks for results
 * and calculation with empty bodies.
 */
public class STWFragmentTarPautas extends STWFragmentBase
{
    // Flag para mensajes de depuración.
    private static final boolean D = false;
    private static final String TAG = "STWFragmentTarPautas";

    /**
     * Header title view, found only when the CALCULADORA section is inflated, so it stays null
     * while an info section is showing.
     */
    private TextView captionCabecera;

    /**
     * The eight note buttons are assigned only in the CALCULADORA section, and listenerShowNota
     * identifies the clicked note by comparing the view against these fields.
     */
    private ImageButton btnNota1;
    private ImageButton btnNota2;
    private ImageButton btnNota3;
    private ImageButton btnNota4;
    private ImageButton btnNota5;
    private ImageButton btnNota6;
    private ImageButton btnNota7;
    private ImageButton btnNota8;

    /**
     * Constructor
     */
    public STWFragmentTarPautas()
    {
        // The calculator identifier is fixed here, and the INFO_MENU navigation passes it back
        // through getCalculadora.
        super(CALCULADORA.TARPAUTAS);
    }

    /**
     * Stores the section by its ordinal, so reordering the SECCIONES constants changes which
     * section an existing stored value means; a null section leaves the fragment without any
     * arguments bundle.
     */
    public static STWFragmentTarPautas newInstance(SECCIONES seccionActual)
    {
        STWFragmentTarPautas fragment = new STWFragmentTarPautas();

        if (seccionActual != null)
        {
            Bundle args = new Bundle();
            args.putInt("stw_arg_seccion_mostrando", seccionActual.ordinal());
            fragment.setArguments(args);
        }

        return fragment;
    }

    /**
     * One listener serves all eight note buttons, and its paragraphs are joined as HTML line
     * breaks: "<br><br>" between paragraphs, a single "<br>" for note 7, for example. A view that
     * matches none of the buttons produces an empty message.
     */
    final private View.OnClickListener listenerShowNota = new View.OnClickListener()
    {
        @Override
         public void onClick(View v)
        {
            final StringBuilder info = new StringBuilder();

            if (v.equals(btnNota1))
            {
                info.append(getString(R.string.stw_tarpautas_nota1_p1)).append("<br><br>");
                info.append(getString(R.string.stw_tarpautas_nota1_p2)).append("<br><br>");
                info.append(getString(R.string.stw_tarpautas_nota1_p3)).append("<br><br>");
                info.append(getString(R.string.stw_tarpautas_nota1_p4));
            }
            else if (v.equals(btnNota2))
            {
                info.append(getString(R.string.stw_tarpautas_nota2_p1)).append("<br><br>");
                info.append(getString(R.string.stw_tarpautas_nota2_p2)).append("<br><br>");
                info.append(getString(R.string.stw_tarpautas_nota2_p3)).append("<br><br>");
                info.append(getString(R.string.stw_tarpautas_nota2_p4)).append("<br><br>");
                info.append(getString(R.string.stw_tarpautas_nota2_p5)).append("<br><br>");
                info.append(getString(R.string.stw_tarpautas_nota2_p6));
            }
            else if (v.equals(btnNota3))
            {
                info.append(getString(R.string.stw_tarpautas_nota3_p1)).append("<br><br>");
                info.append(getString(R.string.stw_tarpautas_nota3_p2));
            }
            else if (v.equals(btnNota4))
            {
                info.append(getString(R.string.stw_tarpautas_nota4_p1)).append("<br><br>");
                info.append(getString(R.string.stw_tarpautas_nota4_p2)).append("<br><br>");
                info.append(getString(R.string.stw_tarpautas_nota4_p3));
            }
            else if (v.equals(btnNota5))
            {
                info.append(getString(R.string.stw_tarpautas_nota5_p1)).append("<br><br>");
                info.append(getString(R.string.stw_tarpautas_nota5_p2)).append("<br><br>");
                info.append(getString(R.string.stw_tarpautas_nota5_p3)).append("<br><br>");
                info.append(getString(R.string.stw_tarpautas_nota5_p4));
            }
            else if (v.equals(btnNota6))
            {
                info.append(getString(R.string.stw_tarpautas_nota6_p1));
            }
            else if (v.equals(btnNota7))
            {
                info.append(getString(R.string.stw_tarpautas_nota7_p1)).append("<br>");
                info.append(getString(R.string.stw_tarpautas_nota7_p2));
            }
            else if (v.equals(btnNota8))
            {
                info.append(getString(R.string.stw_tarpautas_nota8_p1));
            }

            // The qualified super call is needed because this code runs inside an anonymous class,
            // where a plain super would refer to View.OnClickListener's supertype. The dialog is
            // given no title, only the assembled text.
            STWFragmentTarPautas.super.showAlertDialog(null, info.toString());

         }
     };


    /**
     * Activity results are ignored by this fragment.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {}

    /**
     * There is nothing to calculate here, so the base class's calculation trigger does nothing.
     */
    @Override
    public void calcularIfDatos()
    {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                Bundle savedInstanceState)
    {
        // layout es la variable inflada
        View layout= null;

        // Variable que contiene el titulo (null si no hay)
        Integer idTitulo = null;

        // Array de int con los id de los párrafos
        int[] listaParrafos = {};

        SECCIONES seccionMostrando;

        // Clears whatever the container already holds before the new section's layout is inflated
        // into it.
        container.removeAllViews();

        try {
            // Maps the stored ordinal back to the enum. A negative or too-large index throws
            // ArrayIndexOutOfBoundsException, a subclass of the caught type, and the fragment
            // falls back to the calculator screen.
            seccionMostrando = SECCIONES.values()[getSeccionActual()];
        } catch (IndexOutOfBoundsException e) {
            Log.e(TAG, "Sección solicitada no encontrada en el enum de secciones. Se recupera la sección por defecto");
            seccionMostrando = SECCIONES.CALCULADORA;
        }

        // Each branch sets the forced orientation first; only INFO_EN_QUE_SE_BASA passes true.
        switch (seccionMostrando)
        {
            case CALCULADORA:
            {
                // Parecer embebido
                callbackNavigation.setOrientacionForzada(false);

                layout = inflater.inflate(R.layout.stw_calculadora_tarpautas,
                        container, false);

                asignarControlesResultados(layout);

                captionCabecera = (TextView) layout.findViewById(R.id.stw_tarpautas_titulo);

                btnNota1 = (ImageButton) layout.findViewById(R.id.stw_tarpautas_nota1);
                btnNota2 = (ImageButton) layout.findViewById(R.id.stw_tarpautas_nota2);
                btnNota3 = (ImageButton) layout.findViewById(R.id.stw_tarpautas_nota3);
                btnNota4 = (ImageButton) layout.findViewById(R.id.stw_tarpautas_nota4);
                btnNota5 = (ImageButton) layout.findViewById(R.id.stw_tarpautas_nota5);
                btnNota6 = (ImageButton) layout.findViewById(R.id.stw_tarpautas_nota6);
                btnNota7 = (ImageButton) layout.findViewById(R.id.stw_tarpautas_nota7);
                btnNota8 = (ImageButton) layout.findViewById(R.id.stw_tarpautas_nota8);

                // The title string is parsed as HTML so that markup inside the resource is
                // rendered as styling.
                captionCabecera.setText(Html.fromHtml(getString(R.string.stw_tarpautas_title)));

                btnNota1.setOnClickListener(listenerShowNota);
                btnNota2.setOnClickListener(listenerShowNota);
                btnNota3.setOnClickListener(listenerShowNota);
                btnNota4.setOnClickListener(listenerShowNota);
                btnNota5.setOnClickListener(listenerShowNota);
                btnNota6.setOnClickListener(listenerShowNota);
                btnNota7.setOnClickListener(listenerShowNota);
                btnNota8.setOnClickListener(listenerShowNota);

                break;
            }
            case INFO_MENU: {

                // Parecer embebido
                callbackNavigation.setOrientacionForzada(false);

                layout = inflater.inflate(R.layout.stw_masinfo_menu, container, false);

                Button boton1 = (Button) layout.findViewById(R.id.btn_masinfo_defiinicio);
                Button boton2 = (Button) layout.findViewById(R.id.btn_masinfo_paraque);
                Button boton3 = (Button) layout.findViewById(R.id.btn_masinfo_enque);
                Button boton4 = (Button) layout.findViewById(R.id.btn_masinfo_intepretacion);
                Button boton5 = (Button) layout.findViewById(R.id.btn_masinfo_bibliografia);

                // Each menu button's tag must be a decimal string holding a SECCIONES ordinal; a
                // tag of "2", for example, navigates to SECCIONES.values()[2]. A missing or
                // non-numeric tag makes Integer.valueOf throw NumberFormatException, and an
                // out-of-range number throws IndexOutOfBoundsException; both are swallowed, so the
                // click simply does nothing.
                View.OnClickListener listenerNavegar = new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        try {

                            Integer numero = Integer.valueOf((String) v.getTag());

                            if (numero != null) {

                                SECCIONES seccionDestino = SECCIONES.values()[numero.intValue()];

                                callbackNavigation.navegarA(getCalculadora(), seccionDestino);
                            }
                        } catch (NullPointerException e)
                        {} catch (NumberFormatException e)
                        {} catch (IndexOutOfBoundsException e)
                        {}
                    }
                };

                boton1.setOnClickListener(listenerNavegar);
                boton2.setOnClickListener(listenerNavegar);
                boton3.setOnClickListener(listenerNavegar);
                boton4.setOnClickListener(listenerNavegar);
                boton5.setOnClickListener(listenerNavegar);

                break;
            }
            case INFO_DEFINICION: {

                callbackNavigation.setOrientacionForzada(false);

                layout = inflater.inflate(R.layout.stw_masinfo_item, container, false);

                // A non-null idTitulo marks this branch as a text page, and the title and
                // paragraph views are filled in after the switch.
                idTitulo = R.string.stw_masinfo_definicion;

                // The paragraph ids are shown in array order, one TextView each.
                listaParrafos = new int[]{

                        R.string.stw_tarpautas_info_definicion_p1

                };

                break;
            }
            case INFO_PARA_QUE_SE_USA: {

                callbackNavigation.setOrientacionForzada(false);

                layout = inflater.inflate(R.layout.stw_masinfo_item, container, false);

                idTitulo = R.string.stw_masinfo_paraque;

                listaParrafos = new int[]{

                        R.string.stw_tarpautas_info_paraque_p1

                };

                break;
            }
            case INFO_EN_QUE_SE_BASA: {

                //Forzar vista a horizontal

                callbackNavigation.setOrientacionForzada(true);

                //Inflar layout con web view

                layout = inflater.inflate(R.layout.stw_webview_embedded, container, false);

                //Conseguir el elemento (unmarco) de dentro de stw_webview_embedded

                WebView webViewInfo = (WebView) layout.findViewById(R.id.webview);

                //Acceder y configurar opciones de webView

                webViewInfo.setWebChromeClient(new WebChromeClient());

                // Overview mode together with a wide viewport makes the page fit the screen width,
                // while zoom with the built-in controls lets the user enlarge it again.
                WebSettings webSettings = webViewInfo.getSettings();

                webSettings.setLoadWithOverviewMode(true);
                webSettings.setUseWideViewPort(true);
                webSettings.setSupportZoom(true);
                webSettings.setBuiltInZoomControls(true);

                // Passing true also removes cached disk files, so the page is read again from the
                // asset on every visit to this section.
                webViewInfo.clearCache(true);

                webViewInfo.loadUrl("file:///android_asset/html/tarpautas/TAR_farmacos_enquesebasa.html");

                break;
            }

            case INFO_INTERPRETACION: {

                callbackNavigation.setOrientacionForzada(false);

                layout = inflater.inflate(R.layout.stw_masinfo_item, container, false);

                idTitulo = R.string.stw_masinfo_interpretacion;

                listaParrafos = new int[]{

                        R.string.stw_tarpautas_info_interpretacion_p1,
                        R.string.stw_tarpautas_info_interpretacion_p2,
                        R.string.stw_tarpautas_info_interpretacion_p3,
                        R.string.stw_tarpautas_info_interpretacion_p4,
                        R.string.stw_tarpautas_info_interpretacion_p5,
                        R.string.stw_tarpautas_info_interpretacion_p6
                };

                break;
            }

            case INFO_BIBLIOGRAFIA: {

                callbackNavigation.setOrientacionForzada(false);

                layout = inflater.inflate(R.layout.stw_masinfo_item, container, false);

                idTitulo = R.string.stw_masinfo_bibliografia;

                listaParrafos = new int[]{

                        R.string.stw_tarpautas_info_bibliografia_p1,
                        R.string.stw_tarpautas_info_bibliografia_p2,
                        R.string.stw_tarpautas_info_bibliografia_p3,
                        R.string.stw_tarpautas_info_bibliografia_p4
                };

                break;
            }
        }

        // Navigator controls are bound for every section once the switch has run. The null checks
        // allow a layout that lacks one of the navigator views; the middle control is hidden and
        // the side ones get fixed labels.
        asignarControlesNavigator(layout, seccionMostrando);

        if (navigatorMid != null) {
            navigatorMid.setVisibility(View.GONE);
        }
        if (navigatorLeft != null) {
            navigatorLeft.setText(R.string.stw_tarpautas_anchor_left_navigator);
        }

        if (navigatorRight != null) {
            navigatorRight.setText(R.string.stw_tarpautas_anchor_right_navigator);
        }

        //Si tiene "idTitulo" (si no está vacio) quiere decir que tenemos que inflar, dar valor a los textos
        //etc.

        if (idTitulo != null) {
            //Asignar al textView el titulo masinfo_item_title, lo que sea que esté en "idTitulo"

            TextView tituloContenido = (TextView) layout.findViewById(R.id.masinfo_item_title);
            // Paragraph views are inflated with attachToRoot false and then added explicitly, so
            // they appear in the same order as listaParrafos.
            LinearLayout containerParrafos = (LinearLayout) layout.findViewById(R.id.masinfo_paragraph_container);

            // The cast unboxes the Integer so that the setText overload taking a string resource
            // id is the one applied.
            tituloContenido.setText((int) idTitulo);

            //Recorrer equis párrafos según lo que quepa en el array

            for (int idParrafo : listaParrafos)
            {
                //Inflar y dar valor a un TextView para cada párrafo
                TextView nuevoParrafo = (TextView) inflater.inflate(R.layout.stw_masinfo_item_paragraph, containerParrafos, false);
                // The new paragraph view and its string id are passed to the base helper before
                // the view is attached to the container.
                AddLiksToTextViews(nuevoParrafo, idParrafo);
                containerParrafos.addView(nuevoParrafo);
            }
        }

        // Only logged; this fragment restores no state of its own from the bundle.
        if (savedInstanceState != null)
            Log.i(TAG, "Fragment recreado con savedInstance no nula");

        // The font is applied after all paragraph views have been added, so the whole finished
        // layout is passed in.
        STWFontManager.setTipoFuente(layout, STWFontManager.FuentesPersonalizadas.FUENTE_PROXIMA_NOVA);

        return layout;
    }

}
