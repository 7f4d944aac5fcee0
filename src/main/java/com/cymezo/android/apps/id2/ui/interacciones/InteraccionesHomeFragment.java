/*
 * Shows the locally saved list of items chosen for an interaction check. The user can open each
 * item, delete one or all of them, and open the results screen when saved results exist.
 * onCreateView wires the views, onActivityCreated stores the activity in the static contexto, and
 * onResume reloads the list from LocalInteraccionesDataSource, rebuilds the adapter and refreshes
 * both the empty-state text and the results button. The list, the adapter and the key views live
 * in static fields, so the static methods can run without an instance, but only after onCreateView
 * and onActivityCreated have set those fields.
 */
package com.cymezo.android.apps.id2.ui.interacciones;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.cymezo.android.apps.id2.R;
import com.cymezo.android.apps.id2.ui.interacciones.adapter.InteraccionesAdapter;
import com.cymezo.core.idoctus.ads.BannerView;
import com.cymezo.core.idoctus.analytics.AnalyticsTracks;
import com.cymezo.core.idoctus.common.LogIdoctus;
import com.cymezo.core.idoctus.common.settings.SettingsConstants;
import com.cymezo.core.idoctus.model.db.interacciones.LocalInteraccionesDataSource;
import com.cymezo.core.idoctus.model.entities.interacciones.LocalInteraccion;
import com.cymezo.core.idoctus.tools.IdoctusFragment;
import com.cymezo.core.idoctus.views.comun.ShowDisclaimerActvity;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class InteraccionesHomeFragment extends IdoctusFragment {
    protected static final String TAG = "InteraccionesActivity";
    private ListView listSearch;
    /**
     * Shared by all instances of the fragment. onResume fills it and hands it to a new adapter.
     * removeItemList and accionBorrarTodo change it in place and then call notifyDataSetChanged on
     * that adapter.
     */
    private static ArrayList<LocalInteraccion> searchList = null;
    private static TextView textoInfo = null;
    private static ImageView btnBorrarTodo = null;
    private static Button btnResultados = null;
    /**
     * Set in onActivityCreated. The static dialogs and removeItemList use it to build dialogs and
     * open the database, so they depend on that callback having run.
     */
    private static Context contexto = null;
    private static InteraccionesAdapter interaccionesAdapter = null;
    private BannerView banner;

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        // Needed so that this fragment's onCreateOptionsMenu and onOptionsItemSelected are called
        // at all.
        setHasOptionsMenu(true);
        final View view = inflater.inflate(R.layout.interacciones_home, container, false);
        String title = getResources().getString(R.string.ID_3400_titulo_controller);
        setTitleToolbar(title);

        // Tapping the search bar opens InteraccionesSearchActivity; when the user returns,
        // onResume reloads the list from the database.
        RelativeLayout rlBuscador = ((RelativeLayout) view.findViewById(R.id.rl_buscador));
        rlBuscador.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        Intent explorador = new Intent(getActivity(), InteraccionesSearchActivity.class);
                        startActivity(explorador);
                    }
                });

        listSearch = (ListView) view.findViewById(R.id.lista);
        listSearch.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    public void onItemClick(final AdapterView<?> parent, View v, int posicion,
                                            long id) {
                        // The item's tipoVinculante picks both the detail screen and the analytics
                        // key. A value of 0 calls goFichaPA with getIdPa, 1 calls goFichaMed with
                        // getIdMedicamento, and 8 calls goFichaCombiPA with getIdCombiPAs; any
                        // other value does nothing. Navigation happens before the trace, and the
                        // try blocks keep analytics failures inside the click handler.
                        int tipoVinculante = searchList.get(posicion).getTipoVinculante();
                        if (tipoVinculante == 0) {
                            navigation.goFichaPA(callbackNavigation, searchList.get(posicion).getIdPa());
                            try {
                                JSONObject variables = new JSONObject();
                                try {
                                    variables.put("id_pa", searchList.get(posicion).getIdPa());
                                } catch (JSONException ex) {
                                    // Nothing to do.
                                }
                                // Start AnalyticsTracks
                                sendTrazaScreen("/Interacciones/Ver principio activo", variables);
                            } catch (Exception e) {
                                // analytics error
                            }
                            // End AnalyticsTracks
                        } else if (tipoVinculante == 1) {
                            navigation.goFichaMed(callbackNavigation, searchList.get(posicion).getIdMedicamento());
                            try {
                                JSONObject variables = new JSONObject();
                                try {
                                    variables.put("id_medicamento",
                                            searchList.get(posicion).getIdMedicamento());
                                } catch (JSONException ex) {
                                    // Nothing to do.
                                }
                                // Start AnalyticsTracks
                                sendTrazaScreen("/Interacciones/Ver medicamento", variables);
                            } catch (Exception e) {
                                // analytics error
                            }
                            // End AnalyticsTracks

                        } else if (tipoVinculante == 8) {
                            navigation.goFichaCombiPA(callbackNavigation, searchList.get(posicion).getIdCombiPAs());
                            try {
                                JSONObject variables = new JSONObject();
                                try {
                                    variables.put("id_combinacion",
                                            searchList.get(posicion).getIdCombiPAs());
                                } catch (JSONException ex) {
                                    // Nothing to do.
                                }
                                // Start AnalyticsTracks
                                sendTrazaScreen("/Interacciones/Ver combinacion", variables);
                            } catch (Exception e) {
                                // analytics error
                            }
                            // End AnalyticsTracks
                        }
                    }
                }
        );

        // These three views are stored in static fields so that capaInfo and
        // actualizarEstadoBotonInteracciones can reach them from static code.
        textoInfo = (TextView) view.findViewById(R.id.texto_info);
        btnBorrarTodo = (ImageView) view.findViewById(R.id.btn_borrar_todo);
        btnBorrarTodo.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        lanzarAlertaBorrarTodo();
                    }
                }
        );

        TextView disclaimer = (TextView) view.findViewById(R.id.disclaimer_short);
        // A country of "ES", compared case-insensitively, gets the no_mx short text and every
        // other country gets the mx one. Each text is followed by the "see more" label and " >".
        String pais = SettingsConstants.getCountryUser(getActivity());
        if (pais.equalsIgnoreCase("ES")) {
            disclaimer.setText(getResources().getString(R.string.ID_3400_disclaimer_short_no_mx) + " " +
                    getResources().getString(R.string.ID_0000_ver_mas) + " >");
        } else {
            disclaimer.setText(getResources().getString(R.string.ID_3400_disclaimer_short_mx) + " " +
                    getResources().getString(R.string.ID_0000_ver_mas) + " >");
        }
        disclaimer.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {

                        String textoDisclaimer;
                        // The country is read again at click time, so the full text follows the
                        // setting in force at the moment of the tap.
                        String pais = SettingsConstants.getCountryUser(getActivity());
                        if (pais.equalsIgnoreCase("ES")) {
                            textoDisclaimer = getResources().getString(R.string.ID_3500_disclaimer_no_mx);
                        } else {
                            textoDisclaimer = getResources().getString(R.string.ID_3400_disclaimer_mx);
                        }

                        // ShowDisclaimerActvity receives the full text under "texto" and the
                        // analytics path under "screen".
                        Intent disclaimerActvity = new Intent(getActivity(), ShowDisclaimerActvity.class);
                        disclaimerActvity.putExtra("texto",
                                textoDisclaimer);
                        disclaimerActvity.putExtra("screen", "/Interacciones");
                        startActivity(disclaimerActvity);
                    }
                }
        );


        // Later enabled or disabled by actualizarEstadoBotonInteracciones, depending on how many
        // saved results the database holds.
        btnResultados = (Button) view.findViewById(R.id.boton_results);
        btnResultados.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Intent interaccionesResultado = new Intent(getActivity(), InteraccionesResultadosActivity.class);
                        startActivity(interaccionesResultado);
                    }
                }
        );

        // Add Ads section
        banner = (BannerView) view.findViewById(R.id.banner_view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Stored here so that the static dialogs and removeItemList have a context. Because the
        // field is static, the value outlives this fragment instance until it is overwritten.
        contexto = getActivity();
        // BANNERS
        getBanners(banner,"/Interacciones", null);
        // Fin BANNERS
    }

    @Override
    public void onResume() {
        // The saved list is read on every resume, so changes made on other screens appear when the
        // user comes back.
        final LocalInteraccionesDataSource db = new LocalInteraccionesDataSource(getActivity());

        try {
            db.open();
            searchList = (ArrayList<LocalInteraccion>) db.getLocalInteracciones();
            db.close();
        } catch (Exception e) {
            db.close();
            LogIdoctus.e(TAG, "Error:" + e.getCause());
            alertaErrorInstalacion().show();
        }

        // A new adapter is built on every resume, around the list just read.
        interaccionesAdapter = new InteraccionesAdapter(getActivity(), searchList);
        listSearch.setAdapter(interaccionesAdapter);

        // Desactivar botón si no hay items
        actualizarEstadoBotonInteracciones(getActivity());

        capaInfo();

        super.onResume();
    }



    /**
     * Toggles the empty state. With a null or empty list, the info text is shown at wrap-content
     * height and the delete-all icon is hidden. Otherwise the text is made invisible with height
     * 0, so it takes no space, and the icon is shown. It relies on textoInfo and btnBorrarTodo
     * having been set in onCreateView.
     */
    public static void capaInfo() {
        if (searchList == null || searchList.size() == 0) {
            textoInfo.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams layoutParams = textoInfo.getLayoutParams();
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            textoInfo.setLayoutParams(layoutParams);
            btnBorrarTodo.setVisibility(View.GONE);
        } else {
            textoInfo.setVisibility(View.INVISIBLE);
            ViewGroup.LayoutParams layoutParams = textoInfo.getLayoutParams();
            layoutParams.height = 0;
            textoInfo.setLayoutParams(layoutParams);
            btnBorrarTodo.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs only after the user confirms in lanzarAlertaBorrarTodo. inicializarLocal resets the
     * local data, and the list is emptied in place so the existing adapter can be notified. The
     * method then recomputes the results button from the database and sets the same empty state
     * that capaInfo gives an empty list, before sending the delete-all event.
     */
    private void accionBorrarTodo() {
        LocalInteraccionesDataSource db = new LocalInteraccionesDataSource(getActivity());
        db.open();
        db.inicializarLocal();
        db.close();
        searchList.clear();
        interaccionesAdapter.notifyDataSetChanged();
        actualizarEstadoBotonInteracciones(getActivity());
        textoInfo.setVisibility(View.VISIBLE);
        ViewGroup.LayoutParams layoutParams = textoInfo.getLayoutParams();
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        textoInfo.setLayoutParams(layoutParams);
        btnBorrarTodo.setVisibility(View.GONE);
        sendTrazaEvent("/Interacciones/Evento/Borrar todos", null);
    }

    public void lanzarAlertaBorrarTodo() {
        // Only the accept button calls accionBorrarTodo; the cancel listener is empty, so that
        // button just closes the dialog.
        AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());
        adb.setTitle(R.string.ID_0000_aviso);
        adb.setMessage(R.string.ID_3400_desea_eliminar_todos);
        adb.setPositiveButton(
                R.string.ID_0000_aceptar,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        accionBorrarTodo();
                    }
                });
        adb.setNegativeButton(
                R.string.ID_0000_cancelar,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                });
        adb.show();
    }

    public static void lanzarAlertaBorrarItem(final String nombre) {
        // Uses the static contexto rather than an activity. On accept it passes the item's text to
        // removeItemList, which matches that text against LocalInteraccion.getTexto.
        AlertDialog.Builder adb = new AlertDialog.Builder(contexto);
        adb.setTitle(R.string.ID_0000_aviso);
        adb.setMessage(R.string.ID_3400_desea_borrar_item);
        adb.setPositiveButton(
                R.string.ID_0000_aceptar,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        removeItemList(nombre);
                    }
                });
        adb.setNegativeButton(
                R.string.ID_0000_cancelar,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                });
        adb.show();
    }

    public static void lanzarAlertaExclamacion(String nombre) {
        // Inserts nombre into the ID_3400_info_excepcion_comprobador format string. The dialog has
        // a single accept button with an empty listener, so accepting only dismisses it.
        String msg = String.format(contexto.getResources().getString
                (R.string.ID_3400_info_excepcion_comprobador), nombre);

        AlertDialog.Builder adb = new AlertDialog.Builder(contexto);
        adb.setTitle(R.string.ID_0000_aviso);
        adb.setMessage(msg);
        adb.setPositiveButton(
                R.string.ID_0000_aceptar,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                });
        adb.show();
    }

    // Borrado de item de listado y su gestión en base de datos
    public static void removeItemList(final String nombre) {
        // Deletes the entry by its text from both local stores, the saved items and their results,
        // before removing it from the in-memory list.
        LocalInteraccionesDataSource db = new LocalInteraccionesDataSource(contexto);
        db.open();
        db.removeLocalInteracciones(nombre);
        db.removeLocalInteraccionesResultado(nombre);
        db.close();

        // The loop keeps the last item whose text equals nombre, so when texts repeat only that
        // item leaves the list. If nothing matches, itemEliminar stays null, remove(null) changes
        // nothing, and the analytics block below ends in its catch without sending an event.
        LocalInteraccion itemEliminar = null;
        for (LocalInteraccion item : searchList) {
            if (item.getTexto().equals(nombre)) {
                itemEliminar = item;
            }
        }
        searchList.remove(itemEliminar);
        interaccionesAdapter.notifyDataSetChanged();

        // Revisar el botón
        actualizarEstadoBotonInteracciones(contexto);
        // Results were deleted as well, so both the button state and the empty-state layer are
        // recomputed.
        capaInfo();

        try {
            JSONObject variables = new JSONObject();

            String trazaItem = "";
            // The event path and id key follow tipoVinculante. A value of 1 is logged as a
            // medication with id_medicamento and 8 as a combination with id_combinacion. Any other
            // value, including 0, is logged as an active ingredient with id_pa.
            if (itemEliminar.getTipoVinculante() == 1) {
                try {
                    variables.put("id_medicamento", itemEliminar.getIdMedicamento());
                } catch (JSONException ex) {
                    // Nothing to do.
                }
                trazaItem = "/Interacciones/Evento/Eliminar medicamento";
            }
            else if (itemEliminar.getTipoVinculante() == 8){
                try {
                    variables.put("id_combinacion", itemEliminar.getIdCombiPAs());
                } catch (JSONException ex) {
                    // Nothing to do.
                }
                trazaItem = "/Interacciones/Evento/Eliminar combinacion";
            }
            else{
                try {
                    variables.put("id_pa", itemEliminar.getIdPa());
                } catch (JSONException ex) {
                    // Nothing to do.
                }
                trazaItem = "/Interacciones/Evento/Eliminar principio activo";
            }
            // Start AnalyticsTracks
            new AnalyticsTracks(contexto).sendTrazaEvent(trazaItem, variables);
        } catch (Exception e) {
            // analytics error
        }
    }

    /**
     * Reads the count of saved interaction results from the database, not from the in-memory list.
     * Any count above 0 gives a red, enabled button with white text; a count of 0 gives a grey,
     * disabled button with dark grey text and the no-interactions label. Each call opens and
     * closes its own connection.
     */
    private static void actualizarEstadoBotonInteracciones(Context context) {
        LocalInteraccionesDataSource db = new LocalInteraccionesDataSource(context);
        db.open();
        int numero = db.getCountInteraccionesResultado();
        db.close();
        if (numero > 0) {
            btnResultados.setBackgroundResource(R.drawable.btn_red_selector);
            btnResultados.setText(R.string.ID_3400_ver_interacciones_encontradas);
            btnResultados.setTextColor(Color.WHITE);
            btnResultados.setEnabled(true);
        } else {
            btnResultados.setBackgroundResource(R.color.light_grey);
            btnResultados.setText(R.string.ID_3400_no_hay_interacciones);
            btnResultados.setTextColor(Color.DKGRAY);
            btnResultados.setEnabled(false);
        }
    }

    // Control de opciones de menú
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Existing items are cleared first, so the menu holds only the items from menu_home.
        menu.clear();
        inflater.inflate(R.menu.menu_home, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    // Navegación en función de las opciones del menú
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The help item opens a dialog with the explanatory text for interactions; every other
        // item goes to the superclass.
        if (id == R.id.menu_help) {
            showAlertDialog(getResources().getString(R.string.ID_0210_ayuda),
                    getResources().getString(R.string.ID_3400_texto_explicativo));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds the dialog without showing it; onResume shows it after a failed read. It is not
     * cancelable, so it closes only through its single button, whose empty listener leaves the
     * default dismissal as the only effect.
     */
    private AlertDialog alertaErrorInstalacion() {
        return new AlertDialog.Builder(getActivity())
                .setTitle(getResources().getString(R.string.ID_0000_aviso))
                .setMessage(getResources().getString(R.string.ID_1200_instalacion_error))
                .setPositiveButton(getResources().getString(
                        R.string.ID_1200_reinstalar),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        })
                .setCancelable(false)
                .create();
    }
}
