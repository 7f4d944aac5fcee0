/*
 * Shows a cancer-screening calculator and its info pages inside one fragment, choosing what to
 * inflate from the section index resolved in onCreateView. For the calculator section it looks up
 * the inputs, the result groups and the note buttons, and wires the switch, focus-loss and click
 * listeners. It then runs calcularIfDatos once, so the result area matches the current inputs as
 * soon as the view is built. calcularIfDatos turns sex, age and four yes/no switches into
 * visibility flags for six result groups, or into a single no-screening message when none apply.
 * The info sections show a menu of navigation buttons, a bundled HTML page in a WebView, or a
 * title with paragraphs taken from string resources.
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
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taldedor.android.threeways.stwidoctus.R;
import com.taldedor.android.threeways.stwidoctus.controles.STWCompound;
import com.taldedor.android.threeways.stwidoctus.controles.STWHombreOMujer;
import com.taldedor.android.threeways.stwidoctus.controles.STWSwitchSiNoCustom;
import com.taldedor.android.threeways.stwidoctus.enumeraciones.CALCULADORA;
import com.taldedor.android.threeways.stwidoctus.enumeraciones.SECCIONES;
import com.taldedor.android.threeways.stwidoctus.tools.STWConstantes;
import com.taldedor.android.threeways.stwidoctus.tools.STWControl;
import com.taldedor.android.threeways.stwidoctus.tools.STWFontManager;

public class STWFragmentCribadoNeoplasias extends STWFragmentBase {

    /**
     * Log tag used by the Log.e and Log.i calls in onCreateView.
     */
    private static final String TAG = "STWFragmentCribadoNeopl";
    private static final boolean D = false;


    /**
     * Opens the explanation for the switch shown only to men (switchHSM); it has its own inline
     * listener instead of going through showNota.
     */
    private ImageButton btnNotaHSH;
    /**
     * Each note button N pairs with result group N below it. Button N calls showNota(N), and group
     * N is shown or hidden by the flag activoN in calcularIfDatos.
     */
    private ImageButton btnNeoNota1;
    private RelativeLayout resultsG1;

    private ImageButton btnNeoNota2;
    private RelativeLayout resultsG2;

    private ImageButton btnNeoNota3;
    private RelativeLayout resultsG3;

    private ImageButton btnNeoNota4;
    private RelativeLayout resultsG4;

    private ImageButton btnNeoNota5;
    private RelativeLayout resultsG5;

    private ImageButton btnNeoNota6;
    private RelativeLayout resultsG6;

    /**
     * These are the inputs read by calcularIfDatos. Like the buttons and groups above, they are
     * assigned only in the CALCULADORA branch of onCreateView and stay null for the info sections.
     */
    private STWHombreOMujer switchHombreMujer;
    private STWCompound compoundEdad;
    private STWSwitchSiNoCustom switchHSM, switchMSA, switchCirrosis, switchHepatitis;
    /**
     * These hold switchHSM and switchMSA. calcularIfDatos keeps exactly one of them visible:
     * grupoHSM for men and grupoMSA for women.
     */
    private LinearLayout grupoHSM, grupoMSA;
    /**
     * Visible only when calcularIfDatos finds all six group flags false, and hidden whenever at
     * least one group is shown.
     */
    private TextView resultsNoSeRecomiendaCribado;

    /**
     * Passes the CRIBNEOPLASIAS calculator identifier to the base class constructor.
     */
    public STWFragmentCribadoNeoplasias() {
        super(CALCULADORA.CRIBNEOPLASIAS);
    }
    /**
     * Builds the fragment for a given section. A null section leaves the arguments unset, so
     * onCreateView then uses whatever getSeccionActual returns without them.
     */
    public static STWFragmentCribadoNeoplasias newInstance(SECCIONES seccionMostrar) {
        STWFragmentCribadoNeoplasias fragment = new STWFragmentCribadoNeoplasias();
        if (seccionMostrar != null) {
            Bundle args = new Bundle();
            // The section is stored as its enum ordinal, so the stored number depends on the
            // declaration order of SECCIONES. Reordering the enum changes which section an
            // existing argument opens.
            args.putInt("stw_arg_seccion_mostrando", seccionMostrar.ordinal());
            fragment.setArguments(args);
        }
        return fragment;
    }

    /**
     * Builds the view for one section. It resolves the section, inflates its layout and wires its
     * controls, then applies the shared navigator texts, the info paragraphs and the font. For the
     * calculator only, it finishes with a first calculation.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Obtenemos la referencia a la view contenedora
        View currentView = null;
        // Obtenemos el título, texto y layout a mostrar según la sección solicitada
        SECCIONES mymlSeccionActual = null;
        // getSeccionActual gives an index into SECCIONES.values(). An index that is negative, or
        // not less than the number of constants, throws ArrayIndexOutOfBoundsException, which is
        // caught below through its parent IndexOutOfBoundsException.
        try {
            mymlSeccionActual = SECCIONES.values()[getSeccionActual()];
        }catch (IndexOutOfBoundsException e){
            // Any unknown index falls back to the calculator section instead of failing the whole
            // view creation.
            Log.e(TAG, "Sección solicitada no encontrada en el enum de secciones. Se recupera la sección por defecto");
            mymlSeccionActual = SECCIONES.CALCULADORA;
        }

        // These stay null and empty unless a text info section sets them. The paragraph block
        // after the navigator setup runs only when tituloIntro is not null.
        Integer tituloIntro = null;
        int[] strings = new int[0];

        // Clears the container before inflating. Every inflate below passes attachToRoot false, so
        // the returned view is attached by the caller, not here.
        container.removeAllViews();
        switch (mymlSeccionActual){
            case CALCULADORA:
                // Every section except INFO_EN_QUE_SE_BASA passes false to setOrientacionForzada.
                callbackNavigation.setOrientacionForzada(false);

                currentView = inflater.inflate(R.layout.stw_calculadora_cribneoplasias, container, false);
                asignarControlesResultados(currentView);
                btnNotaHSH = (ImageButton) currentView.findViewById(R.id.stw_cribneoplasias_btnnota_hsh);
                btnNeoNota1 = (ImageButton) currentView.findViewById(R.id.stw_cribneoplasias_btnnota_1);
                resultsG1 = (RelativeLayout)currentView.findViewById(R.id.stw_cribneoplasias_resultado1);
                btnNeoNota2 = (ImageButton) currentView.findViewById(R.id.stw_cribneoplasias_btnnota_2);
                resultsG2 = (RelativeLayout)currentView.findViewById(R.id.stw_cribneoplasias_resultado2);
                btnNeoNota3 = (ImageButton) currentView.findViewById(R.id.stw_cribneoplasias_btnnota_3);
                resultsG3 = (RelativeLayout)currentView.findViewById(R.id.stw_cribneoplasias_resultado3);
                btnNeoNota4 = (ImageButton) currentView.findViewById(R.id.stw_cribneoplasias_btnnota_4);
                resultsG4 = (RelativeLayout)currentView.findViewById(R.id.stw_cribneoplasias_resultado4);
                btnNeoNota5 = (ImageButton) currentView.findViewById(R.id.stw_cribneoplasias_btnnota_5);
                resultsG5 = (RelativeLayout)currentView.findViewById(R.id.stw_cribneoplasias_resultado5);
                btnNeoNota6 = (ImageButton) currentView.findViewById(R.id.stw_cribneoplasias_btnnota_6);
                resultsG6 = (RelativeLayout)currentView.findViewById(R.id.stw_cribneoplasias_resultado6);

                grupoHSM = (LinearLayout) currentView.findViewById(R.id.stw_cribneoplasias_grupo_hsm);
                grupoMSA = (LinearLayout) currentView.findViewById(R.id.stw_cribneoplasias_grupo_msa);

                switchHSM = (STWSwitchSiNoCustom) currentView.findViewById(R.id.stw_switch_hsm);
                switchMSA = (STWSwitchSiNoCustom) currentView.findViewById(R.id.stw_switch_msa);
                switchCirrosis = (STWSwitchSiNoCustom) currentView.findViewById(R.id.stw_switch_cirrosis);
                switchHepatitis = (STWSwitchSiNoCustom) currentView.findViewById(R.id.stw_switch_hepatitis);
                switchHombreMujer = (STWHombreOMujer) currentView.findViewById(R.id.stw_cribneoplasias_hombre_mujer);
                // The sex selector and the age compound both receive this fragment as their
                // callback.
                switchHombreMujer.setFragmentCallback(this);
                compoundEdad = (STWCompound) currentView.findViewById(R.id.stw_cribneoplasias_compound_edad);
                compoundEdad.setFragmentCallback(this);
                compoundEdad.setValoresWarning(STWConstantes.getCte_warning_min_edad(), null, STWConstantes.getCte_warning_max_edad(), null);
                // compoundEdad must be in controles before the loop further down, because that
                // loop attaches the focus-lost listener to each STWCompound in the list.
                controles.add(compoundEdad);


                // All four switches share the single listenerCheckedChange instance.
                switchHSM.setOnCheckedChangeListener(listenerCheckedChange);
                switchMSA.setOnCheckedChangeListener(listenerCheckedChange);
                switchCirrosis.setOnCheckedChangeListener(listenerCheckedChange);
                switchHepatitis.setOnCheckedChangeListener(listenerCheckedChange);

                // Each note button gets its own listener field, declared at the end of the class
                // and created with the fragment instance, so the fields already exist when this
                // wiring runs.
                btnNeoNota1.setOnClickListener(listenerClickNota1);
                btnNeoNota2.setOnClickListener(listenerClickNota2);
                btnNeoNota3.setOnClickListener(listenerClickNota3);
                btnNeoNota4.setOnClickListener(listenerClickNota4);
                btnNeoNota5.setOnClickListener(listenerClickNota5);
                btnNeoNota6.setOnClickListener(listenerClickNota6);

                // The qualified super call reaches STWFragmentBase.showAlertDialog from inside the
                // anonymous listener, where a bare super would mean the listener's own superclass.
                // The title is null and the body is the explanation string.
                btnNotaHSH.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        STWFragmentCribadoNeoplasias.super.showAlertDialog(null, getString(R.string.stw_cribneoplasias_hsm_expl));
                    }
                });

                // Only STWCompound entries get the focus-lost listener; other STWControl kinds in
                // controles are left unchanged.
                for (STWControl control : controles) {
                    if(control instanceof STWCompound)
                        ((STWCompound) control).setFocoPerdidoListener(cambioDeFocoEnCompoundsListener);
                }

                // This lookup comes last in the branch, but calcularIfDatos runs only after the
                // switch statement, so the field is assigned before its first use.
                resultsNoSeRecomiendaCribado = (TextView) currentView.findViewById(R.id.stw_cribneoplasias_no_recomienda_cribado);
                break;
            // A menu of five buttons, each of which navigates to another section of this
            // calculator.
            case INFO_MENU:
                callbackNavigation.setOrientacionForzada(false);
                int menuLayout = R.layout.stw_masinfo_menu;
                currentView = inflater.inflate(menuLayout, container, false);

                Button btnDefinicion = (Button) currentView.findViewById(R.id.btn_masinfo_defiinicio);
                Button btnPara_que = (Button) currentView.findViewById(R.id.btn_masinfo_paraque);
                Button btnEn_que = (Button) currentView.findViewById(R.id.btn_masinfo_enque);
                Button btnIntepretacion = (Button) currentView.findViewById(R.id.btn_masinfo_intepretacion);
                Button btnBibliografia = (Button) currentView.findViewById(R.id.btn_masinfo_bibliografia);

                // One listener serves all five buttons. The target section comes from the clicked
                // button's tag, not from which button was clicked.
                View.OnClickListener opcionListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // The tag must be a String holding a SECCIONES ordinal; for example, a
                            // tag of "3" opens SECCIONES.values()[3]. A missing or non-numeric tag
                            // makes Integer.valueOf throw NumberFormatException, and an
                            // out-of-range number throws in the array access. All of these are
                            // caught below, and the click then does nothing.
                            Integer posicion = Integer.valueOf((String)v.getTag());
                            SECCIONES seccion = null;
                            if(posicion != null) {
                                seccion = SECCIONES.values()[posicion];
                                callbackNavigation.navegarA(getCalculadora(), seccion);
                            }
                        }catch (NullPointerException | NumberFormatException | IndexOutOfBoundsException e){
                        }
                    }
                };

                btnDefinicion.setOnClickListener(opcionListener);
                btnPara_que.setOnClickListener(opcionListener);
                btnEn_que.setOnClickListener(opcionListener);
                btnIntepretacion.setOnClickListener(opcionListener);
                btnBibliografia.setOnClickListener(opcionListener);
                break;
            // The four text sections only set a title, paragraph ids and the shared item layout
            // here. Their text is filled in after the navigator setup.
            case INFO_DEFINICION:
                callbackNavigation.setOrientacionForzada(false);
                tituloIntro = R.string.stw_masinfo_definicion;
                strings = new int[] { R.string.stw_cribneoplasias_info_definicion_p1 };
                currentView = inflater.inflate(R.layout.stw_masinfo_item, container, false);
                break;
            case INFO_PARA_QUE_SE_USA:
                callbackNavigation.setOrientacionForzada(false);
                tituloIntro = R.string.stw_masinfo_paraque;
                strings = new int[] { R.string.stw_cribneoplasias_info_paraque_p1};
                currentView = inflater.inflate(R.layout.stw_masinfo_item, container, false);
                break;
            case INFO_EN_QUE_SE_BASA:
                // This is the only section that passes true to setOrientacionForzada.
                callbackNavigation.setOrientacionForzada(true);
                int wviewCustom = R.layout.stw_webview_embedded;
                currentView = inflater.inflate(wviewCustom, container, false);

                final WebView webview = (WebView)currentView.findViewById(R.id.webview);
                webview.setWebChromeClient(new WebChromeClient());
                WebSettings webSettings = webview.getSettings();
                // Overview mode with a wide viewport fits the page width to the screen. Zoom with
                // built-in controls lets the reader enlarge it.
                webSettings.setLoadWithOverviewMode(true);
                webSettings.setUseWideViewPort(true);
                webSettings.setSupportZoom(true);
                webSettings.setBuiltInZoomControls(true);
                // clearCache(true) also deletes the disk cache files, so no cached copy is reused
                // when the page loads.
                webview.clearCache(true);
                webview.loadUrl("file:///android_asset/html/cribneoplasias/STW_neoplasia_enquesebasa.html");
                break;
            case INFO_INTERPRETACION:
                callbackNavigation.setOrientacionForzada(false);
                tituloIntro = R.string.stw_masinfo_interpretacion;
                strings = new int[] { R.string.stw_cribneoplasias_info_interpretacion_p1, R.string.stw_cribneoplasias_info_interpretacion_p2, R.string.stw_cribneoplasias_info_interpretacion_p3 };
                currentView = inflater.inflate(R.layout.stw_masinfo_item, container, false);
                break;
            case INFO_BIBLIOGRAFIA:
                callbackNavigation.setOrientacionForzada(false);
                tituloIntro = R.string.stw_masinfo_bibliografia;
                strings = new int[] { R.string.stw_cribneoplasias_info_bibliografia_p1};
                currentView = inflater.inflate(R.layout.stw_masinfo_item, container, false);
                break;
        }

        // Cargamos el anchor y los listeners de los botones de navegación
        asignarControlesNavigator(currentView, mymlSeccionActual);
        // Each navigator view is checked for null before use. When present, the middle one is
        // hidden, and the left and right ones get this calculator's anchor texts.
        if(navigatorMid != null)
            navigatorMid.setVisibility(View.GONE);
        if(navigatorLeft != null)
            navigatorLeft.setText(R.string.stw_cribneoplasias_anchor_left_navigator);
        if(navigatorRight != null)
            navigatorRight.setText(R.string.stw_cribneoplasias_anchor_right_navigator);

        // Asignamos el texto y listo
        if(tituloIntro != null) {
            // These ids must exist in stw_masinfo_item, the layout inflated by every section that
            // sets tituloIntro.
            TextView tvTitulo = (TextView)currentView.findViewById(R.id.masinfo_item_title);
            LinearLayout bodyContainer = (LinearLayout)currentView.findViewById(R.id.masinfo_paragraph_container);

            tvTitulo.setText(tituloIntro);
            // Creates one paragraph view per id in strings, in array order. INFO_INTERPRETACION
            // gives three paragraphs; the other text sections give one each.
            for (int j : strings) {
                // Inflated against bodyContainer for its layout params but not attached. It is
                // added explicitly after AddLiksToTextViews has received the view and the string
                // id.
                TextView tv = (TextView)inflater.inflate(R.layout.stw_masinfo_item_paragraph, bodyContainer, false);
                super.AddLiksToTextViews(tv, j);
                bodyContainer.addView(tv);
            }
        }

        // savedInstanceState only selects a log message; nothing is restored from it here.
        if(savedInstanceState == null){
            // La calculadora ha sido creada por primera vez
            Log.i(TAG, "Fragment recreado con savedInstance nula");
        }else{
            // La calculadora se está recreando
            Log.i(TAG, "Fragment recreado con savedInstance no nula");
        }

        // Recargamos el tipo de fuente a la actual
        STWFontManager.setTipoFuente(currentView, STWFontManager.FuentesPersonalizadas.FUENTE_PROXIMA_NOVA);

        // Runs only for the calculator, since the inputs and result views that calcularIfDatos
        // uses are assigned only in that branch. The font call just above comes after the
        // paragraph loop, so the added paragraphs get the font too.
        if(mymlSeccionActual.equals(SECCIONES.CALCULADORA))
            calcularIfDatos();
        // Return the modified View
        return currentView;
    }

    /**
     * Muestra el grupo de opciones según el sexo. Si el campo con foco no tiene warnings,
     * calcula qué cribados se recomiendan según edad, sexo y factores de riesgo y los muestra.
     */
    @Override
    public void calcularIfDatos() {
        View edittextFocus;
        // Starts true and becomes false only when the focused field reports warnings, which ends
        // the method before any result changes.
        boolean todosFocus = true;

        // Recuperamos datos de los switches
        boolean isHombre = switchHombreMujer.isHombreSelected();
        boolean hsm = switchHSM.isChecked();
        boolean msa = switchMSA.isChecked();
        boolean cir = switchCirrosis.isChecked();
        boolean vhc = switchHepatitis.isChecked();
        // Group visibility follows the sex selector before validation, so it updates even when the
        // method returns early.
        if(isHombre) {
            grupoMSA.setVisibility(View.GONE);
            grupoHSM.setVisibility(View.VISIBLE);
        }
        else {
            grupoMSA.setVisibility(View.VISIBLE);
            grupoHSM.setVisibility(View.GONE);
        }
        // Recuperamos la edad
        Integer edad = compoundEdad.getDatoInt();

        // Only an EditText whose direct parent is an STWCompound is validated. Focus on any other
        // view, or no focus at all, skips validation.
        edittextFocus = getActivity().getCurrentFocus();
        if(edittextFocus != null && edittextFocus instanceof EditText && edittextFocus.getParent() instanceof STWCompound){
            if(((STWCompound)edittextFocus.getParent()).validarWarnings())
                todosFocus = false;
        }
        // On warnings the results shown earlier stay as they were; nothing is hidden.
        if(!todosFocus){
            return;
        }

        // Todos los campos son correctos. Activamos el cálculo de resultados
        super.showVisualizacionFaltanDatos();

        // si es hombre se pueden mostrar los grupos 1,4,5,6
        // si es mujer se pueden mostrar los grupos 2,3,4,5
        boolean activo1 = false;
        boolean activo2 = false;
        boolean activo3 = false;
        boolean activo4 = false;
        boolean activo5 = false;
        boolean activo6 = false;

        // With no age, only the cirrhosis and hepatitis rows are made visible and no result group
        // changes. showVisualizacionFaltanDatos has already been called by this point.
        if(edad == null){
            ((LinearLayout)switchCirrosis.getParent()).setVisibility(View.VISIBLE);
            ((LinearLayout)switchHepatitis.getParent()).setVisibility(View.VISIBLE);
            return;
        }
        // Both branches make the two risk rows visible; the age range only decides group 4, which
        // is on for ages 50 to 70 inclusive. For ages 50 or 70, activo4 is true; for 49 or 71, it
        // is false.
        if(edad < 50 ||edad > 70){
            ((LinearLayout)switchCirrosis.getParent()).setVisibility(View.VISIBLE);
            ((LinearLayout)switchHepatitis.getParent()).setVisibility(View.VISIBLE);
        }
        else {
            ((LinearLayout)switchCirrosis.getParent()).setVisibility(View.VISIBLE);
            ((LinearLayout)switchHepatitis.getParent()).setVisibility(View.VISIBLE);
            activo4 = true;
        }

        // Group 5 depends only on the cirrhosis or hepatitis switches, for either sex and any age.
        activo5 = (cir || vhc);

        // Both sex-specific switches are read for either sex, but hsm feeds group 1 only for men
        // and msa feeds group 3 only for women. A hidden switch left on therefore has no effect.
        if(isHombre) {
            activo1 = hsm;
            activo3 = false;
            // Strictly greater than 50, unlike the inclusive range for groups 2 and 4. A man of 50
            // gets group 4 but not group 6, a man of 51 gets both, and a man of 75 gets group 6
            // without group 4.
            activo6 = (edad > 50);
        } else {
            // Uses the same inclusive 50 to 70 range as group 4, so a woman in that range always
            // gets groups 2 and 4 together. For example, a woman of 60 with every switch off gets
            // exactly those two.
            activo2 = (edad >= 50 && edad <= 70);
            activo3 = msa;
            activo1 = false;
        }

        // activamos y desactivamos grupos. Si alguno hace falta mostrar la cabecera tambien
        if(!activo1 && !activo2 && !activo3 && !activo4 && !activo5 && !activo6){
            // se ocultan todos y se muestra el mensaje de que no hay cribado
            resultsG1.setVisibility(View.GONE);
            // Reached when no flag is set, for example for a man of 45 with every switch off.
            // Every group is hidden before the message is made visible.
            resultsG2.setVisibility(View.GONE);
            resultsG3.setVisibility(View.GONE);
            resultsG4.setVisibility(View.GONE);
            resultsG5.setVisibility(View.GONE);
            resultsG6.setVisibility(View.GONE);

            super.showVisualizacionResultados();
            resultsNoSeRecomiendaCribado.setVisibility(View.VISIBLE);
        }
        else {
            // Each group is set explicitly either way, so groups from an earlier calculation
            // disappear when their flag turns false.
            if(activo1)
                resultsG1.setVisibility(View.VISIBLE);
            else
                resultsG1.setVisibility(View.GONE);
            if(activo2)
                resultsG2.setVisibility(View.VISIBLE);
            else
                resultsG2.setVisibility(View.GONE);
            if(activo3)
                resultsG3.setVisibility(View.VISIBLE);
            else
                resultsG3.setVisibility(View.GONE);
            if(activo4)
                resultsG4.setVisibility(View.VISIBLE);
            else
                resultsG4.setVisibility(View.GONE);
            if(activo5)
                resultsG5.setVisibility(View.VISIBLE);
            else
                resultsG5.setVisibility(View.GONE);
            if(activo6)
                resultsG6.setVisibility(View.VISIBLE);
            else
                resultsG6.setVisibility(View.GONE);

            // The message is hidden in this branch because at least one group is shown.
            resultsNoSeRecomiendaCribado.setVisibility(View.GONE);
            super.showVisualizacionResultados();
        }
    }



    /**
     * Builds an HTML note for result group numero: a bold title, then four paragraphs separated by
     * double line breaks, all taken from string resources. Numbers 1 to 6 match the note buttons;
     * any other number appends nothing, and the dialog is still shown.
     */
    private void showNota(int numero){
        StringBuilder nota = new StringBuilder();
        switch (numero){
            case 1:
                nota.append("<b>");
                nota.append(getString(R.string.stw_cribneoplasias_neo_anal));
                nota.append("</b>");
                nota.append("<br><br>");
                nota.append(getString(R.string.stw_cribneoplasias_neo_anal1));
                nota.append("<br><br>");
                nota.append(getString(R.string.stw_cribneoplasias_neo_anal2));
                nota.append("<br><br>");
                nota.append(getString(R.string.stw_cribneoplasias_neo_anal3));
                nota.append("<br><br>");
                nota.append(getString(R.string.stw_cribneoplasias_neo_anal4));

                break;
            case 2:
                nota.append("<b>");
                nota.append(getString(R.string.stw_cribneoplasias_neo_mamaria));
                nota.append("</b>");
                nota.append("<br><br>");
                nota.append(getString(R.string.stw_cribneoplasias_neo_mamaria1));
                nota.append("<br><br>");
                nota.append(getString(R.string.stw_cribneoplasias_neo_mamaria2));
                nota.append("<br><br>");
                nota.append(getString(R.string.stw_cribneoplasias_neo_mamaria3));
                nota.append("<br><br>");
                nota.append(getString(R.string.stw_cribneoplasias_neo_mamaria4));
                break;
            case 3:
                nota.append("<b>");
                nota.append(getString(R.string.stw_cribneoplasias_neo_cuello));
                nota.append("</b>");
                nota.append("<br><br>");
                nota.append(getString(R.string.stw_cribneoplasias_neo_cuello1));
                nota.append("<br><br>");
                nota.append(getString(R.string.stw_cribneoplasias_neo_cuello2));
                nota.append("<br><br>");
                nota.append(getString(R.string.stw_cribneoplasias_neo_cuello3));
                nota.append("<br><br>");
                nota.append(getString(R.string.stw_cribneoplasias_neo_cuello4));
                break;
            case 4:
                nota.append("<b>");
                nota.append(getString(R.string.stw_cribneoplasias_neo_colorectal));
                nota.append("</b>");
                nota.append("<br><br>");
                nota.append(getString(R.string.stw_cribneoplasias_neo_colorectal1));
                nota.append("<br><br>");
                nota.append(getString(R.string.stw_cribneoplasias_neo_colorectal2));
                nota.append("<br><br>");
                nota.append(getString(R.string.stw_cribneoplasias_neo_colorectal3));
                nota.append("<br><br>");
                nota.append(getString(R.string.stw_cribneoplasias_neo_colorectal4));
                break;
            case 5:
                nota.append("<b>");
                nota.append(getString(R.string.stw_cribneoplasias_carci_hepato));
                nota.append("</b>");
                nota.append("<br><br>");
                nota.append(getString(R.string.stw_cribneoplasias_carci_hepato1));
                nota.append("<br><br>");
                nota.append(getString(R.string.stw_cribneoplasias_carci_hepato2));
                nota.append("<br><br>");
                nota.append(getString(R.string.stw_cribneoplasias_carci_hepato3));
                nota.append("<br><br>");
                nota.append(getString(R.string.stw_cribneoplasias_carci_hepato4));
                break;

            case 6:
                nota.append("<b>");
                nota.append(getString(R.string.stw_cribneoplasias_cancer_prostata));
                nota.append("</b>");
                nota.append("<br><br>");
                nota.append(getString(R.string.stw_cribneoplasias_cancer_prostata1));
                nota.append("<br><br>");
                nota.append(getString(R.string.stw_cribneoplasias_cancer_prostata2));
                nota.append("<br><br>");
                nota.append(getString(R.string.stw_cribneoplasias_cancer_prostata3));
                nota.append("<br><br>");
                nota.append(getString(R.string.stw_cribneoplasias_cancer_prostata4));
                break;
            default:
                break;
        }
        // Passes a null title and the HTML text to the base class dialog.
        super.showAlertDialog(null, nota.toString());
    }

    /**
     * Created as instance fields when the fragment is constructed, so they can be assigned to the
     * note buttons in onCreateView. Each one only calls showNota with its group number.
     */
    View.OnClickListener listenerClickNota1 = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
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

    View.OnClickListener listenerClickNota5 = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            showNota(5);
        }
    };

    View.OnClickListener listenerClickNota6 = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            showNota(6);
        }
    };

    /**
     * Results delivered to this fragment are ignored; the method body is empty.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

}
