/*
 * Diabetes calculator screen that shows one of several sections chosen by the section index from
 * getSeccionActual(): a menu of information buttons, text information pages, an embedded local
 * HTML page, or the calculator itself. onCreateView inflates the section's layout and wires its
 * buttons or the three STWCompound inputs. It then sets the navigator labels, the title and
 * paragraphs, and the font. calcularIfDatos reads the three inputs and walks a threshold tree to
 * pick one result string, plus optional notes reached through a button. It relies on fields that
 * only the CALCULADORA section assigns.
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
import android.widget.TextView;

import com.taldedor.android.threeways.stwidoctus.R;
import com.taldedor.android.threeways.stwidoctus.controles.STWCompound;
import com.taldedor.android.threeways.stwidoctus.enumeraciones.CALCULADORA;
import com.taldedor.android.threeways.stwidoctus.enumeraciones.SECCIONES;
import com.taldedor.android.threeways.stwidoctus.tools.STWConstantes;
import com.taldedor.android.threeways.stwidoctus.tools.STWControl;
import com.taldedor.android.threeways.stwidoctus.tools.STWFontManager;

/***
 * Pantalla de la calculadora DIABETES DGCO.
 */
public class STWFragmentDiabetesDGCO extends STWFragmentBase {

    private final static String TAG = "STWFragmentDiabetesDGCO";
    private final static boolean D = false;

    /**
     * Result text view, assigned only when the CALCULADORA section is built; calcularIfDatos
     * writes the chosen result string into it.
     */
    private TextView tx_resultado;

    /**
     * Extra-data button, visible only when the last calculation produced notes, and its click
     * listener is replaced on every calculation.
     */
    private ImageButton btnMasDatos;

    /**
     * The three calculator inputs, assigned only in the CALCULADORA section; calcularIfDatos
     * treats a null Float from any of them as "no value entered".
     */
    private STWCompound compoundGlucosa;
    private STWCompound compoundTolerancia;
    private STWCompound compoundHemoglobina;


    /**
     * Passing CALCULADORA.DIABETESDGCO to the base identifies this calculator, and
     * getCalculadora() hands it back when the menu buttons navigate.
     */
    public STWFragmentDiabetesDGCO() {
        super(CALCULADORA.DIABETESDGCO);
    }

    /**
     * Crea el fragment para la sección indicada.
     * @param seccion seccion en la que se colocará el fragment
     * @return el nuevo fragment instanciado
     */
    public static STWFragmentDiabetesDGCO newInstance(SECCIONES seccion){
        STWFragmentDiabetesDGCO fragment = new STWFragmentDiabetesDGCO();
        // With a null section no arguments are set, so the section shown is whatever
        // getSeccionActual() yields without them.
        if(seccion != null){
            Bundle args= new Bundle();
            // The section is stored by ordinal and mapped back through SECCIONES.values() in
            // onCreateView, so reordering the enum changes which screen a stored value opens.
            args.putInt("stw_arg_seccion_mostrando", seccion.ordinal());
            fragment.setArguments(args);
        }
        return fragment;
    }


    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View fragmentPadre;

        container.removeAllViews(); // Borrar las referencias que quedaron de la vista anterior

        // Identificar la pantalla que mostraremos.
        // En el caso de que intentemos abrir una sección no existente, abriremos la sección por defecto
        SECCIONES seccionActual;
        // Both too large and negative ordinals throw an IndexOutOfBoundsException subtype, so
        // either falls back to CALCULADORA instead of crashing.
        try {
            seccionActual = SECCIONES.values()[getSeccionActual()];
        }		catch (IndexOutOfBoundsException iobe){
            Log.e(TAG, "Sección solicitada no encontrada en el enum de secciones. Se recupera la sección por defecto");
            seccionActual = SECCIONES.CALCULADORA;
        }

        // Generar la vista de la sección que vamos a mostrar
        // Solo es necesario inflar el layout y definir los textos/imágenes según sea necesario
        int layoutApuntandoA = R.layout.stw_masinfo_item;
        // A null title means the paragraph-filling step after the switch is skipped; only the text
        // information sections set it, together with their paragraph list.
        Integer tituloResource = null;
        int[] paragraphsResources = new int[]{};

        switch (seccionActual) {
            case INFO_MENU:
                // Macro pantalla reservada para el menu de información adicional.
                layoutApuntandoA = R.layout.stw_masinfo_menu;

                // Every section except INFO_EN_QUE_SE_BASA passes false here; that section alone
                // passes true.
                callbackNavigation.setOrientacionForzada(false);

                // ---------  IMPORTANTE 1/2  --------
                // El BTN del layout debe contener como tag el ordinal del valor del enum SECCIONES correspondiente
                fragmentPadre = inflater.inflate(layoutApuntandoA, container, false);

                final Button btnDefi = (Button)fragmentPadre.findViewById(R.id.btn_masinfo_defiinicio);
                final Button btnparaque = (Button) fragmentPadre.findViewById(R.id.btn_masinfo_paraque);
                final Button btnenque = (Button) fragmentPadre.findViewById(R.id.btn_masinfo_enque);
                final Button btninter = (Button) fragmentPadre.findViewById(R.id.btn_masinfo_intepretacion);
                final Button btnbiblio = (Button) fragmentPadre.findViewById(R.id.btn_masinfo_bibliografia);

                // One listener is shared by all five buttons; the tapped view's String tag is
                // parsed as a SECCIONES ordinal, e.g. tag "2" navigates to SECCIONES.values()[2]
                // of this same calculator.
                final View.OnClickListener listenerBotonesMInfo = new View.OnClickListener() {
                    @Override
                    public void onClick(View seccion) {
                        try {
                            Integer tagSeccionPedida = Integer.valueOf((String)(seccion.getTag()));	// IMPORTANTE 2/2
                            if(tagSeccionPedida != null) {
                                SECCIONES seccionPedida = SECCIONES.values()[tagSeccionPedida];
                                callbackNavigation.navegarA(getCalculadora(), seccionPedida);
                            }
                        } catch (NullPointerException | NumberFormatException | IndexOutOfBoundsException iobe) {
                            // Tag no válido: no se navega
                        }
                    }
                };

                btnDefi.setOnClickListener(listenerBotonesMInfo);
                btnparaque.setOnClickListener(listenerBotonesMInfo);
                btnenque.setOnClickListener(listenerBotonesMInfo);
                btninter.setOnClickListener(listenerBotonesMInfo);
                btnbiblio.setOnClickListener(listenerBotonesMInfo);
                break;

            case INFO_DEFINICION:
                callbackNavigation.setOrientacionForzada(false);
                layoutApuntandoA = R.layout.stw_masinfo_item;
                fragmentPadre = inflater.inflate(layoutApuntandoA, container, false);
                tituloResource = R.string.stw_masinfo_definicion;
                paragraphsResources = new int[]{ R.string.stw_diabetesdgco_info_definicion_p1};
                break;

            case INFO_PARA_QUE_SE_USA:
                callbackNavigation.setOrientacionForzada(false);
                layoutApuntandoA = R.layout.stw_masinfo_item;
                fragmentPadre = inflater.inflate(layoutApuntandoA, container, false);
                tituloResource = R.string.stw_masinfo_paraque;
                paragraphsResources = new int[]{R.string.stw_diabetesdgco_info_paraque_p1};
                break;


            case INFO_EN_QUE_SE_BASA:
                callbackNavigation.setOrientacionForzada(true);
                layoutApuntandoA = R.layout.stw_webview_embedded;
                fragmentPadre = inflater.inflate(layoutApuntandoA, container, false);

                WebView webview = (WebView) fragmentPadre.findViewById(R.id.webview);
                webview.setWebChromeClient(new WebChromeClient());
                WebSettings ws = webview.getSettings();
                // Overview mode with a wide viewport makes the page fit the screen width, while
                // zoom support with built-in controls lets the user enlarge it.
                ws.setLoadWithOverviewMode(true);
                ws.setUseWideViewPort(true);
                ws.setSupportZoom(true);
                ws.setBuiltInZoomControls(true);
                // Passing true also clears disk-cached files, so the packaged page is loaded fresh
                // rather than from an earlier cached copy.
                webview.clearCache(true);
                String xurl = "file:///android_asset/html/diabetesdgco/STW_dgco_enquesebasa.html";
                webview.loadUrl(xurl);
                break;

            case INFO_INTERPRETACION:
                callbackNavigation.setOrientacionForzada(false);
                layoutApuntandoA = R.layout.stw_masinfo_item;
                fragmentPadre = inflater.inflate(layoutApuntandoA, container, false);
                tituloResource = R.string.stw_masinfo_interpretacion;
                // Each resource becomes its own paragraph view, added in this order by the loop
                // after the switch.
                paragraphsResources = new int[]{
                        R.string.stw_diabetesdgco_info_interpretacion_p1,
                        R.string.stw_diabetesdgco_info_interpretacion_p2,
                        R.string.stw_diabetesdgco_info_interpretacion_p3,
                        R.string.stw_diabetesdgco_info_interpretacion_p4,
                        R.string.stw_diabetesdgco_info_interpretacion_p5,
                        R.string.stw_diabetesdgco_info_interpretacion_p6
                };
                break;

            case INFO_BIBLIOGRAFIA:
                callbackNavigation.setOrientacionForzada(false);
                layoutApuntandoA = R.layout.stw_masinfo_item;
                fragmentPadre = inflater.inflate(layoutApuntandoA, container, false);
                tituloResource = R.string.stw_masinfo_bibliografia;
                paragraphsResources = new int[]{
                        R.string.stw_diabetesdgco_info_bibliografia_p1,
                        R.string.stw_diabetesdgco_info_bibliografia_p2,
                        R.string.stw_diabetesdgco_info_bibliografia_p3
                };
                break;

            case CALCULADORA:
                callbackNavigation.setOrientacionForzada(false);
                layoutApuntandoA = R.layout.stw_calculadora_diabetesdgco;
                fragmentPadre = inflater.inflate(layoutApuntandoA, container, false);

                asignarControlesResultados(fragmentPadre);
                tx_resultado = (TextView) fragmentPadre.findViewById(R.id.stw_result_content);

                btnMasDatos = (ImageButton) fragmentPadre.findViewById(R.id.stw_btn_mas_datos);

                compoundGlucosa = (STWCompound) fragmentPadre.findViewById(R.id.stw_diabetesdgco_compound_glucosa);
                compoundGlucosa.setFragmentCallback(this);
                // Each compound gets its warning bounds from STWConstantes, with the second and
                // fourth arguments passed as null; calcularIfDatos later asks the focused compound
                // to check them through validarWarnings().
                compoundGlucosa.setValoresWarning(
                        STWConstantes.getCte_warning_min_glucosa_basal(),
                        null,
                        STWConstantes.getCte_warning_max_glucosa_basal(),
                        null);
                // Adding to the inherited controles list is what lets the loop below attach the
                // focus-lost listener to this input.
                controles.add(compoundGlucosa);

                compoundTolerancia = (STWCompound) fragmentPadre.findViewById(R.id.stw_diabetesdgco_compound_tolerancia);
                compoundTolerancia.setFragmentCallback(this);
                compoundTolerancia.setValoresWarning(
                        STWConstantes.getCte_warning_min_tolerancia_glucosa_2h(),
                        null,
                        STWConstantes.getCte_warning_max_tolerancia_glucosa_2h(),
                        null);
                controles.add(compoundTolerancia);

                compoundHemoglobina = (STWCompound) fragmentPadre.findViewById(R.id.stw_diabetesdgco_compound_hemoglobina);
                compoundHemoglobina.setFragmentCallback(this);
                compoundHemoglobina.setValoresWarning(
                        STWConstantes.getCte_warning_min_hemoglobina_glicosilada(),
                        null,
                        STWConstantes.getCte_warning_max_hemoglobina_glicosilada(),
                        null);
                controles.add(compoundHemoglobina);

                // Assignamos el listener al EditText interno de cada COMPOUND que pierde el foco cuando se hace click fuera del mismo
                for(final STWControl thisControl : controles){
                    if(thisControl instanceof STWCompound){
                        final STWCompound thisCompound = (STWCompound)thisControl;
                        thisCompound.setFocoPerdidoListener(cambioDeFocoEnCompoundsListener);
                    }
                }
                break;

            default:
                // Any other section value leaves fragmentPadre null, and that null is what the
                // following steps and the return receive.
                fragmentPadre = null;
                break;
        }

        // Navigator views are resolved per layout and any of them may be absent, hence the null
        // check before each one is touched.
        asignarControlesNavigator(fragmentPadre, seccionActual);
        if(navigatorMid != null )
            navigatorMid.setVisibility(View.GONE);

        if(navigatorLeft != null )
            navigatorLeft.setText(R.string.stw_diabetesdgco_anchor_left_navigator);

        if(navigatorRight != null )
            navigatorRight.setText(R.string.stw_diabetesdgco_anchor_right_navigator);

        if(tituloResource != null) {
            // AÑADIR la información de texto al layout inflado según nuestras necesidades.
            TextView title = (TextView)fragmentPadre.findViewById(R.id.masinfo_item_title);
            LinearLayout paragraphContainer = (LinearLayout)fragmentPadre.findViewById(R.id.masinfo_paragraph_container);
            title.setText(tituloResource);
            for(int thisParagraph : paragraphsResources) {
                // Inflating with the container but attachToRoot false gives the paragraph the
                // container's layout params; addView then attaches it exactly once.
                TextView textParagraph = (TextView)inflater.inflate(R.layout.stw_masinfo_item_paragraph, paragraphContainer, false);
                AddLiksToTextViews(textParagraph, thisParagraph);
                paragraphContainer.addView(textParagraph);
            }
        }

        // Asignamos la fuente correspondiente
        STWFontManager.setTipoFuente(fragmentPadre, STWFontManager.FuentesPersonalizadas.FUENTE_PROXIMA_NOVA);

        // After a configuration change the saved state is non-null, so no recalculation is started
        // from here.
        if(savedInstanceState == null ) {
            Log.i(TAG, "Fragment recreado con savedInstance nula");
            // En el caso de volver desde INFO a CALCU podemos necesitar volver a calcular
            // ya que pudimos ver el resultado antes de navegar a INFO.
            if( seccionActual.equals(SECCIONES.CALCULADORA) ) {
                calcularIfDatos();
            }
        } else {
            Log.i(TAG, "Fragment recreado desde una configuración anterior");
        }
        return fragmentPadre;
    }

    @Override
    public void calcularIfDatos() {

        // If the user is still typing in a compound whose validarWarnings() returns true, the
        // calculation is abandoned and the screen is left exactly as it was.
        final View campoEditandose = getActivity().getCurrentFocus();
        if (campoEditandose != null && campoEditandose instanceof EditText) {
            if (campoEditandose.getParent() instanceof STWCompound) {
                STWCompound enfocadoEstaEnCompound = (STWCompound) campoEditandose.getParent();
                if (enfocadoEstaEnCompound.validarWarnings()) {
                    return;
                }
            }
        }

        // The missing-data view is shown first, so every early return below leaves it on screen;
        // only reaching showVisualizacionResultados replaces it.
        super.showVisualizacionFaltanDatos();

        StringBuilder notas = new StringBuilder();
        StringBuilder res = new StringBuilder();
        Float glucosaAyunas = compoundGlucosa.getDatoFloat();
        Float tololerancia = compoundTolerancia.getDatoFloat();
        Float hemoglobina = compoundHemoglobina.getDatoFloat();

        // Without the first value, a lone second value is not enough and exits with missing data;
        // otherwise only the third value decides, e.g. 6.0 falls in [5.7, 6.5) and gives
        // prediabetes3.
        if(glucosaAyunas==null) {
            if(tololerancia!=null) {
                Log.e(TAG,"Salimos con mensaje de faltan datos.");
                return;
            }
            if(hemoglobina==null) {
                Log.e(TAG,"Salimos con mensaje de faltan datos.");
                return;
            }
            if(hemoglobina >= (float)6.5) {
                res.append(getString(R.string.stw_diabetesdgco_result_diabetes));
            } else if(hemoglobina >= (float)5.7 && hemoglobina < (float)6.5) {
                res.append(getString(R.string.stw_diabetesdgco_result_prediabetes3));
            } else if(hemoglobina < (float)5.7) {
                res.append(getString(R.string.stw_diabetesdgco_result_hba1c_normal));
            }
        }
        else if(glucosaAyunas >= (float)126) {
            res.append(getString(R.string.stw_diabetesdgco_result_diabetes));
            notas.append(getString(R.string.stw_diabetesdgco_result_nota));
        }
        else if(glucosaAyunas >= (float)100 && glucosaAyunas < (float)126) {
            notas.append(getString(R.string.stw_diabetesdgco_result_nota));
            if(tololerancia==null) {
                if(hemoglobina==null) {
                    res.append(getString(R.string.stw_diabetesdgco_result_glucemia));
                } else if(hemoglobina >= (float)6.5) {
                    res.append(getString(R.string.stw_diabetesdgco_result_diabetes));
                } else if(hemoglobina < (float)6.5) {
                    res.append(getString(R.string.stw_diabetesdgco_result_glucemia2));
                }
            } else if(tololerancia < (float)140 ) {
                if(hemoglobina==null) {
                    res.append(getString(R.string.stw_diabetesdgco_result_glucemia4));
                } else if(hemoglobina >= (float)6.5) {
                    res.append(getString(R.string.stw_diabetesdgco_result_diabetes));
                } else if(hemoglobina < (float)6.5) {
                    res.append(getString(R.string.stw_diabetesdgco_result_glucemia3));
                }
            } else if(tololerancia >= (float)140 && tololerancia < (float)200) {
                if (hemoglobina == null) {
                    res.append(getString(R.string.stw_diabetesdgco_result_intolerancia2));
                } else if (hemoglobina >= (float)6.5) {
                    res.append(getString(R.string.stw_diabetesdgco_result_diabetes));
                } else if (hemoglobina < (float)6.5) {
                    res.append(getString(R.string.stw_diabetesdgco_result_intolerancia));
                }
            } else if(tololerancia >= (float)200) {
                res.append(getString(R.string.stw_diabetesdgco_result_diabetes));
            }

        }

        else if(glucosaAyunas < (float)100) {

            if(tololerancia==null) {
                if(hemoglobina==null) {
                    res.append(getString(R.string.stw_diabetesdgco_result_glucemia5));
                } else if(hemoglobina >= (float)6.5) {
                    res.append(getString(R.string.stw_diabetesdgco_result_diabetes));
                } else if(hemoglobina < (float)6.5 && hemoglobina >= (float)5.7) {
                    res.append(getString(R.string.stw_diabetesdgco_result_prediabetes2));
                } else if(hemoglobina < (float)5.7) {
                    res.append(getString(R.string.stw_diabetesdgco_result_normalidad));
                }
            } else if(tololerancia < (float)140) {
                if(hemoglobina==null) {
                    res.append(getString(R.string.stw_diabetesdgco_result_normalidad2));
                } else if(hemoglobina >= (float)6.5) {
                    res.append(getString(R.string.stw_diabetesdgco_result_diabetes));
                    notas.append(getString(R.string.stw_diabetesdgco_result_nota));
                } else if(hemoglobina < (float)6.5 && hemoglobina >= (float)5.7) {
                    res.append(getString(R.string.stw_diabetesdgco_result_prediabetes));
                } else if(hemoglobina < (float)5.7) {
                    res.append(getString(R.string.stw_diabetesdgco_result_normalidad));
                }
            } else if(tololerancia >= (float)140 && tololerancia < (float)200) {
                // This pairing (first value under 100, second in [140, 200)) cannot be classified
                // without the third value, so it exits showing missing data.
                if(hemoglobina==null) {
                	Log.e(TAG,"Salimos con mensaje de faltan datos.");
                	return;
                }else if(hemoglobina >= (float)6.5) {
                    res.append(getString(R.string.stw_diabetesdgco_result_diabetes));
                } else if(hemoglobina < (float)6.5){
                    res.append(getString(R.string.stw_diabetesdgco_result_intolerancia));
                }
            } else if(tololerancia >= (float)200) {
                res.append(getString(R.string.stw_diabetesdgco_result_diabetes));
            }

        }
       	
        // Reached only when no early return fired, so the results view replaces the missing-data
        // view before the text is written.
        super.showVisualizacionResultados();

        tx_resultado.setText(res.toString());

        // The listener captures this call's notas builder, so a later tap shows the notes of the
        // calculation that installed it; when there are no notes the old listener is removed along
        // with the button.
        if (notas.length() > 0){
            btnMasDatos.setVisibility(View.VISIBLE);
            btnMasDatos.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    STWFragmentDiabetesDGCO.super.showAlertDialog(null, notas.toString());
                }
            });
        } else {
            btnMasDatos.setVisibility(View.GONE);
            btnMasDatos.setOnClickListener(null);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }
}
