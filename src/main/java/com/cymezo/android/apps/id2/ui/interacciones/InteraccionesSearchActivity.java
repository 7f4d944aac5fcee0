/*
 * Lets the user search medicines, active ingredients and ingredient combinations, and add one of
 * them to the locally stored interaction list. It then works out and stores that item's
 * interactions with the entries already in the list. Each keystroke queries BuscadorDataSource for
 * types 0, 1 and 8 and rebuilds the adapter over searchList. A tap reads the tapped entry from
 * that same list, shows an alert if it is already stored, and blocks items whose origin is MX or
 * CO. An accepted item goes through gestionarInterracciones, which stores the item and its
 * per-ingredient rows, and then calculoInteracciones, which pairs its ingredients with the stored
 * entries and saves each interaction it finds; after that an analytics event is sent and the
 * activity finishes.
 */
package com.cymezo.android.apps.id2.ui.interacciones;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cymezo.android.apps.id2.R;
import com.cymezo.android.apps.id2.ui.interacciones.adapter.InteraccionesSearchAdapter;
import com.cymezo.core.idoctus.model.db.buscador.BuscadorDataSource;
import com.cymezo.core.idoctus.model.db.interacciones.InteraccionesDataSource;
import com.cymezo.core.idoctus.model.db.interacciones.LocalInteraccionesDataSource;
import com.cymezo.core.idoctus.model.db.medicamentos.MedicamentDataSource;
import com.cymezo.core.idoctus.model.db.medicamentos.PrincipioActivoDataSource;
import com.cymezo.core.idoctus.model.entities.buscador.LocalContenido;
import com.cymezo.core.idoctus.model.entities.interacciones.InteraccionPrincipioActivo;
import com.cymezo.core.idoctus.model.entities.interacciones.LocalInteraccion;
import com.cymezo.core.idoctus.model.entities.interacciones.LocalInteraccionResultado;
import com.cymezo.core.idoctus.model.entities.medicamentos.Medicamento;
import com.cymezo.core.idoctus.model.entities.medicamentos.PrincipioActivo;
import com.cymezo.core.idoctus.tools.IdoctusActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class InteraccionesSearchActivity extends IdoctusActivity {

    private Context contexto;

    /**
     * Results of the latest search. The click handler indexes into this list by row position, so
     * it has to be the same list the current adapter was built from; every place that replaces it
     * also builds a new adapter over it.
     */
    private ArrayList<LocalContenido> searchList;
    private EditText textoBuscado;
    private InteraccionesSearchAdapter searchAdapter;
    private ListView listSearch;
    private TextView textoInfo;

    /**
     * Método de creación de la vista
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.interaccion_search_activity);

        initializeToolbar();
        setTitleToolbar(getResources().getString(R.string.ID_3400_titulo_controller));

        this.searchList = new ArrayList<>();
        this.contexto = this;

        this.listSearch = (ListView) findViewById(R.id.listSearch);
        this.listSearch.setClickable(true);
        // searchAdapter is still null at this point, so the list starts with no adapter; the first
        // real adapter is set by the text watcher once the user types.
        listSearch.setAdapter(searchAdapter);
        // scrollListener is set by a field initializer, so it already exists when onCreate runs.
        listSearch.setOnScrollListener(scrollListener);

        this.textoInfo = (TextView) findViewById(R.id.texto_info_busqueda);
        establecerAcciones();
    }

    /**
     * Shows the no-results text when the list is null or empty, and hides it otherwise. Setting
     * the height to 0 is needed as well as INVISIBLE, because an INVISIBLE view still takes up its
     * layout space.
     */
    private void textoInfo(ArrayList<LocalContenido> resultadoInteracciones) {
        if (resultadoInteracciones == null || resultadoInteracciones.size() == 0) {
            textoInfo.setVisibility(TextView.VISIBLE);
            ViewGroup.LayoutParams mParams = textoInfo.getLayoutParams();
            mParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            textoInfo.setLayoutParams(mParams);
        } else {
            textoInfo.setVisibility(TextView.INVISIBLE);
            ViewGroup.LayoutParams mParams = textoInfo.getLayoutParams();
            mParams.height = 0;
            textoInfo.setLayoutParams(mParams);
        }
    }

    /**
     * Establecer a cada elemento la accion a realizar cuando sea pulsado, y
     * establecer textos.
     */
    private void establecerAcciones() {
        this.textoBuscado = (EditText) findViewById(R.id.texto_buscado);
        textoBuscado.setHint(R.string.ID_3400_hint_buscador);
        textoBuscado.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
                int tamaño = s.toString().length();

                // Any non-empty text, even a single character, runs a full database query on the
                // UI thread. The result replaces searchList, and a new adapter is built each time
                // rather than the old one being updated.
                if (tamaño >= 1) {
                    BuscadorDataSource datasource = new BuscadorDataSource(InteraccionesSearchActivity.this);
                    datasource.open();
                    // Types 0, 1 and 8 are the kinds the click handler tells apart: 0 is an active
                    // ingredient, 1 a medicine and 8 a combination.
                    searchList = (ArrayList) datasource.getSearch(s.toString(),
                            new int[]{0, 1, 8});

                    searchAdapter = new InteraccionesSearchAdapter(
                            contexto.getApplicationContext(), searchList);
                    listSearch.setAdapter(searchAdapter);
                    textoInfo(searchList);
                    datasource.close();
                } else if (tamaño == 0) {
                    // Clearing the box swaps in an empty list so the old results disappear; the
                    // info text is not updated on this path.
                    searchList = new ArrayList<LocalContenido>();
                    searchAdapter = new InteraccionesSearchAdapter(
                            contexto.getApplicationContext(), searchList);
                    listSearch.setAdapter(searchAdapter);
                }

            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        this.listSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3) {
                // Obtenemos datos de la interaccion clickada
                final ProgressDialog progreso = ProgressDialog.show(
                        InteraccionesSearchActivity.this, "", "Loading...");
                // The dialog cannot be cancelled, and each outcome below dismisses it; all the
                // work in between runs synchronously on this thread.
                progreso.setCancelable(false);
                final LocalContenido seleccionado = searchList.get(position);
                LocalInteraccionesDataSource datasource = new LocalInteraccionesDataSource(InteraccionesSearchActivity.this);
                datasource.open();
                // A non-null result means this item was already added. That leads to the "already
                // added" alert instead of a second insert.
                LocalInteraccion localInteraccion = datasource.getLocalInteraccion(seleccionado.getIdVinculante(), seleccionado.getTipoVinculante());
                datasource.close();
                // Si no esta lo añadimos, si ya esta mostramos alerta
                if (localInteraccion == null) {
                    // Tenemos que ver que PA esta disponible para poder mandar
                    // su origen
                    String origen = "";
                    String subTexto = "";
                    // For a medicine, its own country is only a fallback. The country of its
                    // ingredients replaces it when there are any, and becomes MIX when those
                    // ingredients come from more than one country.
                    if (seleccionado.getTipoVinculante() == 1) {
                        MedicamentDataSource medicamentDataSource = new MedicamentDataSource(InteraccionesSearchActivity.this);
                        medicamentDataSource.open();
                        Medicamento medicamento = medicamentDataSource.getMedicamentById(seleccionado.getIdVinculante());
                        origen = medicamento.getPaisOrigen();
                        ArrayList<PrincipioActivo> listaPAsFromMedicamento = medicamentDataSource.getPrincipiosActivosMedicamento(medicamento.getId());
                        if (listaPAsFromMedicamento.size() > 0) {
                            origen = getOrigenfromPAs(listaPAsFromMedicamento);
                            // Obtener origen de un conjunto de varios
                        }
                        medicamentDataSource.close();
                        subTexto = "medicamento";
                    } else if (seleccionado.getTipoVinculante() == 0) {
                        PrincipioActivoDataSource principioActivoDataSource = new PrincipioActivoDataSource(InteraccionesSearchActivity.this);
                        principioActivoDataSource.open();
                        PrincipioActivo principioActivo = principioActivoDataSource.getPrincipioActivoById(seleccionado.getIdVinculante());
                        // A missing ingredient record ends up here with an empty origin. An empty
                        // origin is not MX or CO, so the item falls through to the accepted
                        // branch.
                        try {
                            origen = principioActivo.getPaisOrigen();

                        } catch (Exception e) {
                            origen = "";

                        }
                        principioActivoDataSource.close();
                        subTexto = "principio activo";
                    } else {
                        // Any other type, in practice a combination (8), counts as ES. It is
                        // therefore never blocked, and subTexto stays empty.
                        origen = "ES";
                    }

                    // Si el origen es MX o CO (de alguno de los PA asociados al medicamento/pa), mostramos alerta
                    if (origen.equals("MX") || origen.equals("CO")) {
                        progreso.dismiss();
                        lanzarAlertaMX(subTexto);

                    } else {
                        // MIX is passed on as 1, which makes gestionarInterracciones put the names
                        // of the MX/CO ingredients into a warning instead of storing them.
                        // Example: ingredients from ES and MX give MIX, so the ES ingredient is
                        // stored as its own row and the MX ingredient's name goes into the
                        // warning.
                        boolean mixxtoMXCO = origen.equals("MIX");
                        gestionarInterracciones(seleccionado, mixxtoMXCO ? 1 : 0);
                        progreso.dismiss();

                        // Sent only after a successful insert, just before the activity finishes.
                        sendTrazaGA(seleccionado);

                        InteraccionesSearchActivity.this.finish();
                    }

                } else {
                    progreso.dismiss();
                    lanzarAlerta();
                }



            }
        });

    }

    /**
     * Picks the label key and event path from the item type: 1 gives the medicine id, 8 the
     * combination id, and anything else the ingredient id. Every exception is swallowed, so a
     * failure here never keeps the caller from finishing the activity.
     */
    private void sendTrazaGA(LocalContenido seleccionado) {
        try {
            JSONObject label = new JSONObject();
            String gaEvento = "";
            if (seleccionado.getTipoVinculante() == 1) {
                try {
                    label.put("id_medicamento", seleccionado.getIdVinculante());
                } catch (JSONException e) {
                }
                gaEvento = "/Interacciones/Evento/Agregar medicamento";
            } else if ((seleccionado.getTipoVinculante() == 8)) {
                try {
                    label.put("id_combinacion", seleccionado.getIdVinculante());
                } catch (JSONException e) {
                }
                gaEvento = "/Interacciones/Evento/Agregar combinación";
            } else {
                try {
                    label.put("id_pa", seleccionado.getIdVinculante());
                } catch (JSONException e) {
                }
                gaEvento = "/Interacciones/Evento/Agregar principio activo";
            }
            sendTrazaEvent(gaEvento, label);
        } catch (Exception e) {
        }

    }

    /**
     * Alert shown when the tapped item is already in the list; its OK button only closes the
     * dialog.
     */
    public void lanzarAlerta() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(R.string.ID_0000_aviso)
                .setMessage(R.string.ID_2120_añadido_interacciones)
                .setPositiveButton(R.string.ID_0000_aceptar, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {

                    }
                }).create().show();
    }

    public void lanzarAlertaMX(String subTexto) {
        // Obtener el mensaje de la alerta
        String text = String.format(getResources().getString(R.string.ID_3400_alerta_elemento_no_aemps), subTexto);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(R.string.ID_0000_aviso)
                .setMessage(text)
                .setPositiveButton(R.string.ID_0000_aceptar, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {

                    }
                }).create().show();
    }

    /*
     * Obtiene el origen de una mezcla de varios PAs Si es solo uno pasamos su
     * origen si son de origenes diferentes devuelve MIX
     */
    private String getOrigenfromPAs(ArrayList<PrincipioActivo> pAsFromMedicamento) {
        // Recorremos cada uno de los pas, localizamos su origen y guardamos si
        // no lo habia ya
        Map<String, String> origenes = new HashMap<String, String>();
        // The map ends up with one entry per distinct origin, keyed by the id of the first
        // ingredient seen with that origin.
        for (PrincipioActivo paActual : pAsFromMedicamento) {
            String origen = paActual.getPaisOrigen();
            if (!origenes.containsValue(origen)) {
                origenes.put(String.valueOf(paActual.getId()), origen);
            }
        }

        // The first ingredient is always stored, because the map is empty on its turn, so with a
        // single origin the lookup by its id returns that origin. Example: origins ES, ES give one
        // entry and return ES, while ES, MX give two entries and return MIX. The caller passes
        // only non-empty lists.
        return origenes.size() > 1 ? "MIX" : origenes.get(String.valueOf(pAsFromMedicamento.get(0).getId()));
    }

    /*
     * Hay que discenir que accion realizar para guardar el elemento compuesto,
     * medicamento con sus pas...
     */
    private void gestionarInterracciones(LocalContenido item, int mxtoMXCO) {
        // Guardamos un localInteraccion en local
        ArrayList<PrincipioActivo> listaPAs;
        // The datasource stays open for the whole method, because the per-ingredient rows and the
        // main row are all stored through it before it is closed.
        LocalInteraccionesDataSource datasource = new LocalInteraccionesDataSource(this);
        datasource.open();
        LocalInteraccion interaccion = LocalInteraccion.toLocalInteracion(item,
                                                                          mxtoMXCO, "");
        if (interaccion.getTipoVinculante() == 1) {
            MedicamentDataSource medicamentDataSource = new MedicamentDataSource(this);
            medicamentDataSource.open();
            ArrayList<PrincipioActivo> paFromMedicamento = medicamentDataSource.getPrincipiosActivosMedicamentoParaInteracciones(interaccion.getIdMedicamento());
            medicamentDataSource.close();
            listaPAs = new ArrayList<PrincipioActivo>();
            String idsPaSubTexto = "";
            int contador = 1;
            // Null ingredients are skipped, and the names of the rest are joined with ", " into
            // the row's subtext; contador only marks the first name. Example: A, null, B gives "A,
            // B".
            for (PrincipioActivo pAActual : paFromMedicamento) {
                if (pAActual != null) {
                    listaPAs.add(pAActual);
                    if (contador > 1) {
                        idsPaSubTexto = idsPaSubTexto + ", " + pAActual.getNombre();
                    } else {
                        idsPaSubTexto = pAActual.getNombre();
                    }
                    contador++;
                }
            }
            interaccion.setSubTexto(idsPaSubTexto);

            contador = 1;
            String advertencia = "";
            // Ingredients of MX or CO origin are never stored as rows of their own; when the mixed
            // flag is set, their names are joined into the warning instead. Every other ingredient
            // gets its own row derived from the main one. The whole of listaPAs, the MX/CO
            // ingredients included, is still passed on to calculoInteracciones.
            for (PrincipioActivo pa : listaPAs) {
                // Si el PA es de MX o CO aqui se pone la alerta
                if (pa.getPaisOrigen().equals("MX") || pa.getPaisOrigen().equals("CO")) {
                    if (mxtoMXCO == 1) {
                        if (contador > 1) {
                            advertencia = advertencia + ", " + pa.getNombre();
                        } else {
                            advertencia = pa.getNombre();
                        }
                        contador++;
                    }
                } else {

                    // insertamos uno a uno los pas
                    datasource.storeLocalInteraccion(LocalInteraccion.toLocalInteracion(interaccion, pa));

                }
            }
            interaccion.setAdvertencia(advertencia);

        } else if (interaccion.getTipoVinculante() == 8) {
            // A combination stores one row per ingredient with no origin check and an empty
            // warning; its subtext joins the non-null names in the same way as for a medicine.
            PrincipioActivoDataSource paDatasource = new PrincipioActivoDataSource(InteraccionesSearchActivity.this);
            paDatasource.open();
            listaPAs = paDatasource.getPAsFromCombinacionPAs(interaccion
                                                                     .getIdCombiPAs());

            String idsPaSubTexto = "";
            int contador = 1;
            for (PrincipioActivo pAActual : listaPAs) {
                if (pAActual != null) {
                    if (contador > 1) {
                        idsPaSubTexto = idsPaSubTexto + ", " + pAActual.getNombre();
                    } else {
                        idsPaSubTexto = pAActual.getNombre();
                    }
                    contador++;
                }
            }
            paDatasource.close();
            interaccion.setSubTexto(idsPaSubTexto);
            for (PrincipioActivo pa : listaPAs) {
                datasource.storeLocalInteraccion(LocalInteraccion.toLocalInteracion(interaccion, pa));

            }
            interaccion.setAdvertencia("");
        } else if (interaccion.getTipoVinculante() == 0) {
            listaPAs = new ArrayList<>();
            // A bare ingredient needs no lookup. calculoInteracciones queries interactions by
            // ingredient id, so a placeholder carrying just that id is used.
            PrincipioActivo noBD = new PrincipioActivo();
            noBD.setId(interaccion.getIdPa());
            listaPAs.add(noBD);

        } else {
            listaPAs = null;
        }
        // Insercion en base de datos
        datasource.storeLocalInteraccion(interaccion);
        datasource.close();

        calculoInteracciones(interaccion, listaPAs);

    }

    /**
     * For each stored entry and each ingredient of the new item, looks up an interaction between
     * the two ingredients and stores a result whenever one exists. Example: adding a medicine with
     * ingredients A and B to a list holding one entry C gives up to two results, A with C and B
     * with C.
     */
    private void calculoInteracciones(LocalInteraccion interaccion,
                                      ArrayList<PrincipioActivo> listaPAs) {
        LocalInteraccionesDataSource localInterDatasource = new LocalInteraccionesDataSource(InteraccionesSearchActivity.this);
        localInterDatasource.open();
        ArrayList<LocalInteraccion> listadoLocalExcetoInteraccion = null;
        if (interaccion.getTipoVinculante() == 1) {
            // Obtenemos el listado de PAs de interacciones exceptuando el
            // medicamento que se añade
            listadoLocalExcetoInteraccion = localInterDatasource.getLocalInteraccionesExcludeIdMed(
                    interaccion.getIdMedicamento());
        } else if (interaccion.getTipoVinculante() == 0) {
            // Obtenemos el listado de PAs de interaccioens exceptuando el PA
            // que se añade
            listadoLocalExcetoInteraccion = localInterDatasource.getLocalInteraccionesExcludeIdPa(
                    interaccion.getIdPa());
        } else if (interaccion.getTipoVinculante() == 8) {
            // Obtenemos el listado de PAs de interacciones exceptuando los Pas
            // que se añade.
            listadoLocalExcetoInteraccion = localInterDatasource.getLocalInteraccionesExcludeIdMed(
                    interaccion.getIdCombiPAs());
        }

        InteraccionesDataSource interData = new InteraccionesDataSource(
                InteraccionesSearchActivity.this);
        interData.open();
        // Por cada interaccion recibida obtenemos su detalle y lo guardamos
        for (LocalInteraccion resultado : listadoLocalExcetoInteraccion) {
            for (PrincipioActivo paInsertado : listaPAs) {
                ArrayList<InteraccionPrincipioActivo> lista = interData.getInteraccionPrincipioActivo(
                        paInsertado.getId(), resultado.getIdPa());
                if (lista != null && lista.size() > 0) {
                    LocalInteraccionResultado interListado = new LocalInteraccionResultado();
                    // When several interactions exist for the same pair, only the first one's id
                    // and severity are kept.
                    interListado.setInteraccion(lista.get(0).getId());
                    interListado.setSeveridad((lista.get(0)).getSeveridad());
                    interListado.setTexto1(interaccion.getTexto());
                    interListado.setSubtexto1(paInsertado.getNombre());
                    interListado.setTexto2(resultado.getTexto());
                    interListado.setSubtexto2(resultado.getSubTexto());
                    // id_vinculante records which added item produced the result: the medicine id,
                    // the ingredient id, or the combination id for any other type.
                    if (interaccion.getTipoVinculante() == 1) {
                        interListado.setId_vinculante(interaccion.getIdMedicamento());
                    } else if (interaccion.getTipoVinculante() == 0) {
                        interListado.setId_vinculante(interaccion.getIdPa());
                    } else {
                        interListado.setId_vinculante(interaccion.getIdCombiPAs());
                    }
                    // Guardar
                    localInterDatasource.storeInteraccionesResultado(interListado);

                }
            }

        }
        interData.close();

        localInterDatasource.close();
    }

    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

            // Whenever scrolling starts or stops, focus leaves the search box and the soft
            // keyboard is hidden.
            textoBuscado.clearFocus();
            view.requestFocus();
            hideSoftKeyboard(InteraccionesSearchActivity.this);
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's home button behaves like back.
        if (id == android.R.id.home) {
            super.onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

}
