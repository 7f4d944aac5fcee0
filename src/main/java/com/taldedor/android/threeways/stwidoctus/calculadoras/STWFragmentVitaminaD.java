/*
 * Builds every screen of a vitamin D calculator fragment, choosing one layout from the section
 * index that getSeccionActual returns. The CALCULADORA section wires text blocks and note buttons
 * to dialogs made of string resources joined with <br>. It also posts a delayed pass that fits a
 * connecting line to a block's width once layout has measured it. The info sections show one of
 * three things: a menu whose buttons navigate by their tag, a title with a list of paragraphs, or
 * a bundled HTML page in a WebView. After the switch, every section gets navigator controls with
 * custom labels, and the custom font is applied to the whole inflated tree.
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
import android.widget.ScrollView;
import android.widget.TextView;

import com.taldedor.android.threeways.stwidoctus.R;
import com.taldedor.android.threeways.stwidoctus.enumeraciones.CALCULADORA;
import com.taldedor.android.threeways.stwidoctus.enumeraciones.SECCIONES;
import com.taldedor.android.threeways.stwidoctus.tools.STWFontManager;

/**
 * One fragment class serves the calculator and all of its info sections. The constructor hands the
 * VITAMINAD constant to the base class, and getCalculadora() is later passed to navegarA from the
 * info menu.
 */
public class STWFragmentVitaminaD extends STWFragmentBase {
    public STWFragmentVitaminaD(){
        super(CALCULADORA.VITAMINAD);
    }


    /**
     * Log tag
     */
    private static final String TAG = "STWFragmentVitaminaD";
    /**
     * Activar trazas para debug.
     */
    private static final boolean D = false;





    private ScrollView algoritmoScrollView;
    private TextView btn_tratamientoLeft,btn_tratamientoRight;
    /**
     * These blocks are raised in z-order when the calculator is inflated. bloque3's measured width
     * sets the margins of lineaU in updateLineas.
     */
    private TextView bloque2,bloque3,bloque5;
    private ImageButton btnNota1,btnNota2;
    /**
     * These stay null until the CALCULADORA section has been inflated, which is why updateLineas
     * checks them for null.
     */
    private View lineaVertical,lineaU;





    /**
     * @return STWFragmentVitaminaD
     */
    public static STWFragmentVitaminaD newInstance(SECCIONES seccion) {
        // A null section attaches no Bundle at all. Otherwise the section is stored as its enum
        // ordinal, so reordering the SECCIONES constants changes which screen a stored ordinal
        // opens.
        STWFragmentVitaminaD fragment = new STWFragmentVitaminaD();
        Bundle args = null;
        if(seccion != null){
            args = new Bundle();
            args.putInt("stw_arg_seccion_mostrando", seccion.ordinal());
            fragment.setArguments(args);
        }
        return fragment;
    }

/***********************************************************************************************************


                                        Ciclo de Vida del Fragment


 ***********************************************************************************************************/     

    @Override
     public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Borrar las vistas del contenedor donde se va a insertar el inflado
        container.removeAllViews();
        // A non-null title later triggers the title and paragraph filling after the switch. The
        // empty default array keeps that loop harmless for sections that set no paragraphs.
        Integer textoTitulo = null;
        Integer[] textoParrafos = {};
        View vistaInflada = null;
        SECCIONES seccion;

        // An ordinal outside the enum, such as one equal to values().length, throws
        // ArrayIndexOutOfBoundsException. That is a subclass of IndexOutOfBoundsException, so the
        // screen falls back to CALCULADORA instead of crashing.
        try{
            seccion = SECCIONES.values()[getSeccionActual()];
        }catch(IndexOutOfBoundsException e){
            Log.e(TAG,"Sección solicitada no encontrada en el enum de secciones. Se recupera la sección por defecto");
            seccion = SECCIONES.CALCULADORA;
        }

        switch (seccion) {


            case CALCULADORA:
                // Every case sets the orientation flag, and only INFO_EN_QUE_SE_BASA passes true,
                // so leaving that page releases the forced orientation again.
                callbackNavigation.setOrientacionForzada(false);
                // attachToRoot is false because the fragment framework adds the returned view to
                // the container itself.
                vistaInflada = inflater.inflate(R.layout.stw_calculadora_vitaminad, container, false);

                algoritmoScrollView=(ScrollView)vistaInflada.findViewById(R.id.stw_algoritmo_scrollview);

                btn_tratamientoLeft = (TextView) vistaInflada.findViewById(R.id.vitaminad_bloque7);
                btn_tratamientoRight = (TextView) vistaInflada.findViewById(R.id.vitaminad_bloque8);
                bloque2=(TextView)vistaInflada.findViewById(R.id.vitaminad_bloque2);
                bloque3=(TextView)vistaInflada.findViewById(R.id.vitaminad_bloque3);
                bloque5=(TextView)vistaInflada.findViewById(R.id.vitaminad_bloque5);

                btnNota1=(ImageButton)vistaInflada.findViewById(R.id.stw_vitaminad_notas);
                btnNota2=(ImageButton)vistaInflada.findViewById(R.id.stw_vitaminad_notas2);

                lineaU=vistaInflada.findViewById(R.id.vitaminad_lineau);
                lineaVertical=vistaInflada.findViewById(R.id.vitaminad_lineavert);

                // bringToFront moves each block to the end of its parent's child order, so it
                // draws above any overlapping sibling views.
                bloque2.bringToFront();
                bloque3.bringToFront();
                bloque5.bringToFront();

                // Ten deficiency strings are fetched when the block is tapped, joined in order
                // with <br> between them, and shown in a dialog with a null title.
                btn_tratamientoLeft.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        String r1 = getString(R.string.stw_vitaminad_deficiencia1);
                        String r2 = getString(R.string.stw_vitaminad_deficiencia2);
                        String r3 = getString(R.string.stw_vitaminad_deficiencia3);
                        String r4 = getString(R.string.stw_vitaminad_deficiencia4);
                        String r5 = getString(R.string.stw_vitaminad_deficiencia5);
                        String r6 = getString(R.string.stw_vitaminad_deficiencia6);
                        String r7 = getString(R.string.stw_vitaminad_deficiencia7);
                        String r8 = getString(R.string.stw_vitaminad_deficiencia8);
                        String r9 = getString(R.string.stw_vitaminad_deficiencia9);
                        String r10 = getString(R.string.stw_vitaminad_deficiencia10);

                        showAlertDialog(null, "" + r1+"<br>"+r2+"<br>"+r3+"<br>"+r4+"<br>"+r5+"<br>"+r6+
                                "<br>"+r7+"<br>"+r8+"<br>"+r9+"<br>"+r10);


                    }
                });

                // Same pattern as the left block, with the seven insufficiency strings.
                btn_tratamientoRight.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        String r1 = getString(R.string.stw_vitaminad_insuficiencia1);
                        String r2 = getString(R.string.stw_vitaminad_insuficiencia2);
                        String r3 = getString(R.string.stw_vitaminad_insuficiencia3);
                        String r4 = getString(R.string.stw_vitaminad_insuficiencia4);
                        String r5 = getString(R.string.stw_vitaminad_insuficiencia5);
                        String r6 = getString(R.string.stw_vitaminad_insuficiencia6);
                        String r7 = getString(R.string.stw_vitaminad_insuficiencia7);

                        showAlertDialog(null, "" + r1+"<br>"+r2+"<br>"+r3+"<br>"+r4+"<br>"+r5+"<br>"+r6+"<br>"+r7);


                    }
                });

                // The first note button shows the sixteen "solicitar" strings, in resource order
                // and separated by <br>.
                btnNota1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        String r1 = getString(R.string.stw_vitaminad_solicitar1);
                        String r2 = getString(R.string.stw_vitaminad_solicitar2);
                        String r3 = getString(R.string.stw_vitaminad_solicitar3);
                        String r4 = getString(R.string.stw_vitaminad_solicitar4);
                        String r5 = getString(R.string.stw_vitaminad_solicitar5);
                        String r6 = getString(R.string.stw_vitaminad_solicitar6);
                        String r7 = getString(R.string.stw_vitaminad_solicitar7);
                        String r8 = getString(R.string.stw_vitaminad_solicitar8);
                        String r9 = getString(R.string.stw_vitaminad_solicitar9);
                        String r10 = getString(R.string.stw_vitaminad_solicitar10);
                        String r11 = getString(R.string.stw_vitaminad_solicitar11);
                        String r12 = getString(R.string.stw_vitaminad_solicitar12);
                        String r13 = getString(R.string.stw_vitaminad_solicitar13);
                        String r14 = getString(R.string.stw_vitaminad_solicitar14);
                        String r15 = getString(R.string.stw_vitaminad_solicitar15);
                        String r16 = getString(R.string.stw_vitaminad_solicitar16);

                        showAlertDialog(null, "" + r1+"<br>"+r2+"<br>"+r3+"<br>"+r4+"<br>"+r5+"<br>"+r6+
                                "<br>"+r7+"<br>"+r8+"<br>"+r9+"<br>"+r10+"<br>"+r11+"<br>"+r12+
                                "<br>"+r13+"<br>"+r14+"<br>"+r15+"<br>"+r16);


                    }
                });

                // The second note button shows a single string, so no joining is needed.
                btnNota2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        String r1 = getString(R.string.stw_vitaminad_nota);


                        showAlertDialog(null, "" + r1);


                    }
                });

                // A new Handler is created on each calculator inflation and kept in a field so the
                // posted runnable outlives this method.
                handler = new Handler();

                // Widths are 0 until the first layout pass. If that pass has not finished within
                // the 100 ms delay, updateLineas reads a width of 0 and sets zero margins, and
                // nothing schedules it again.
                final Runnable r = new Runnable() {
                    public void run() {
                        updateLineas();
                    }
                };

                // Se actualizan las líneas tras un breve retardo, cuando ya se conoce el ancho de los bloques
                handler.postDelayed(r, 100);


                break;

            // The menu screen's five buttons share one listener that reads the destination from
            // each button's tag.
            case INFO_MENU:
                callbackNavigation.setOrientacionForzada(false);
                vistaInflada = inflater.inflate(R.layout.stw_masinfo_menu, container, false);
                Button btn_definicion = (Button)vistaInflada.findViewById(R.id.btn_masinfo_defiinicio);
                Button btn_paraQue = (Button)vistaInflada.findViewById(R.id.btn_masinfo_paraque);
                Button btn_enQueSeBasa = (Button)vistaInflada.findViewById(R.id.btn_masinfo_enque);
                Button btn_interpretacion = (Button)vistaInflada.findViewById(R.id.btn_masinfo_intepretacion);
                Button btn_bibliografia = (Button)vistaInflada.findViewById(R.id.btn_masinfo_bibliografia);
                View.OnClickListener listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try{
                            // A tag is expected to be a string holding a SECCIONES ordinal; for
                            // example "3" navigates to values()[3]. A missing or non-numeric tag
                            // throws NumberFormatException, and an out-of-range number throws
                            // IndexOutOfBoundsException. Both are caught below, so such a tap does
                            // nothing.
                            Integer idSeccion = Integer.valueOf((String)v.getTag());
                            if(idSeccion != null){
                                SECCIONES sitioDestino = SECCIONES.values()[idSeccion];
                                callbackNavigation.navegarA(getCalculadora(),sitioDestino);
                            }
                        }
                        catch(NullPointerException | NumberFormatException | IndexOutOfBoundsException ex){
                        }
                    }
                };
                btn_definicion.setOnClickListener(listener);
                btn_paraQue.setOnClickListener(listener);
                btn_enQueSeBasa.setOnClickListener(listener);
                btn_interpretacion.setOnClickListener(listener);
                btn_bibliografia.setOnClickListener(listener);
                break;

            // Paragraph sections only choose a title and paragraph resource ids here. The shared
            // code after the switch inflates and fills the paragraphs.
            case INFO_DEFINICION:
                callbackNavigation.setOrientacionForzada(false);
                vistaInflada = inflater.inflate(R.layout.stw_masinfo_item, container, false);
                textoTitulo = R.string.stw_masinfo_definicion;
                textoParrafos = new Integer[]{R.string.stw_vitaminad_info_definicion_p1};
                break;

            case INFO_PARA_QUE_SE_USA:
                callbackNavigation.setOrientacionForzada(false);
                vistaInflada = inflater.inflate(R.layout.stw_masinfo_item, container, false);
                textoTitulo = R.string.stw_masinfo_paraque;
                textoParrafos = new Integer[]{R.string.stw_vitaminad_info_paraque_p1};
                break;

            case INFO_EN_QUE_SE_BASA:
                // The web page is the only section that asks for a forced orientation.
                callbackNavigation.setOrientacionForzada(true);
                vistaInflada = inflater.inflate(R.layout.stw_webview_embedded, container, false);
                WebView webView = (WebView)vistaInflada.findViewById(R.id.webview);
                webView.setWebChromeClient(new WebChromeClient());
                WebSettings webSettings = webView.getSettings();
                // Overview mode together with a wide viewport scales the page to fit the screen
                // width. Zoom support with built-in controls lets the user enlarge it.
                webSettings.setLoadWithOverviewMode(true);
                webSettings.setUseWideViewPort(true);
                webSettings.setSupportZoom(true);
                webSettings.setBuiltInZoomControls(true);
                // Passing true also clears disk-cached files, so the page is read fresh from the
                // bundled assets each time.
                webView.clearCache(true);
                webView.loadUrl("file:///android_asset/html/vitaminad/STW_vd_enquesebasa.html");
                break;

            case INFO_INTERPRETACION:
                callbackNavigation.setOrientacionForzada(false);
                vistaInflada = inflater.inflate(R.layout.stw_masinfo_item, container, false);
                textoTitulo = R.string.stw_masinfo_interpretacion;
                // The six interpretation paragraphs are added in this array order.
                textoParrafos = new Integer[]{R.string.stw_vitaminad_info_interpretacion_p1
                        ,R.string.stw_vitaminad_info_interpretacion_p2
                        ,R.string.stw_vitaminad_info_interpretacion_p3
                        ,R.string.stw_vitaminad_info_interpretacion_p4
                        ,R.string.stw_vitaminad_info_interpretacion_p5
                        ,R.string.stw_vitaminad_info_interpretacion_p6};
                break;

            case INFO_BIBLIOGRAFIA:
                callbackNavigation.setOrientacionForzada(false);
                vistaInflada = inflater.inflate(R.layout.stw_masinfo_item, container, false);
                textoTitulo = R.string.stw_masinfo_bibliografia;
                textoParrafos = new Integer[]{R.string.stw_vitaminad_info_bibliografia_p1};
                break;

        }

        // Se añaden las acciones para los controles de navegación
        asignarControlesNavigator(vistaInflada, seccion);


        // Se ocultan los anchor que no se usan
        if(navigatorMid != null) {
            // The navigator views are inherited fields that may be null, so each is checked before
            // use. The middle anchor is hidden and the side anchors get labels specific to this
            // calculator.
            navigatorMid.setVisibility(View.GONE);
        }
        // Se ponen los textos personalizados
        if(navigatorLeft != null) {
            navigatorLeft.setText(R.string.stw_vitaminad_anchor_left_navigator);
        }
        if(navigatorRight != null) {
            navigatorRight.setText(R.string.stw_vitaminad_anchor_right_navigator);
        }

        // Only sections that inflate stw_masinfo_item set a title, and that layout must provide
        // both the title view and the paragraph container looked up here.
        if(textoTitulo != null){
            TextView tituloView = (TextView)vistaInflada.findViewById(R.id.masinfo_item_title);
            LinearLayout layoutParrafosPadre = (LinearLayout)vistaInflada.findViewById(R.id.masinfo_paragraph_container);
            TextView nuevoParrafo;
            tituloView.setText(textoTitulo);
            for(Integer textoID : textoParrafos){
                // Each paragraph is inflated against the container so it gets the container's
                // layout params, but it is not attached yet. AddLiksToTextViews fills it from the
                // resource id, and then the paragraph is added explicitly, in array order.
                nuevoParrafo = (TextView)inflater.inflate(R.layout.stw_masinfo_item_paragraph, layoutParrafosPadre, false);
                AddLiksToTextViews(nuevoParrafo, textoID);
                layoutParrafosPadre.addView(nuevoParrafo);
            }
        }


        // The saved state is only logged; nothing is restored from it.
        if(savedInstanceState != null){
            Log.i(TAG,"Fragment recreado con savedInstance no nula");
        }
        // The font is applied last so the dynamically added paragraphs receive it as well.
        STWFontManager.setTipoFuente(vistaInflada, STWFontManager.FuentesPersonalizadas.FUENTE_PROXIMA_NOVA);
        return vistaInflada;

    }





    /**
     * Empty because the screen has no inputs to calculate from; its results are the fixed texts
     * shown in dialogs.
     */
    @Override
    public void calcularIfDatos(){
    }




    /**
     * Empty: this fragment starts no activities that return a result.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }
    /**
     * Holds the Handler used to post the delayed line update from onCreateView.
     */
    Handler handler;



    /**
     * Sets lineaU's left and right margins to half of bloque3's width, using integer division. For
     * example, a width of 201 px gives margins of 100 px on each side. If the layout params do not
     * support margins, nothing changes. requestLayout is needed because editing the params object
     * in place does not trigger a new layout pass.
     */
    private void updateLineas(){
        if(bloque3 != null && lineaU != null) {
            int nueva = bloque3.getWidth();

            if(lineaU.getLayoutParams() instanceof ViewGroup.MarginLayoutParams){
                ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) lineaU.getLayoutParams();
                p.setMargins(nueva/2, 0, nueva/2, 0);
                lineaU.requestLayout();
            }
        }
    }


}
