/*
 * Shows one severity-filtered list of interaction results inside the host activity, taking the
 * list, the filter type and the medication flag from its arguments. onCreateView inflates the
 * layout and keeps the info text and list view. onActivityCreated then builds the adapter, wires
 * row clicks and toggles the empty-state text, so it depends on those views already existing. On
 * every resume, the header markers on the first rows are rewritten by country and filter, and the
 * four filter buttons in the activity's layout are restyled to highlight the current filter.
 * Tapping a row opens the epigraph screen or the interaction description, depending on the row's
 * header marker and the country.
 */
package com.cymezo.android.apps.id2.ui.interacciones;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.cymezo.android.apps.id2.R;
import com.cymezo.android.apps.id2.ui.interacciones.adapter.MedicamentoInteraccionesResultadoAdapter;
import com.cymezo.core.idoctus.common.settings.SettingsConstants;
import com.cymezo.core.idoctus.model.entities.interacciones.LocalInteraccionResultado;
import com.cymezo.core.idoctus.tools.IdoctusActivity;
import com.cymezo.core.idoctus.tools.IdoctusFragment;

import java.util.ArrayList;

public class ListadoInterraccionesMedicamentoFragment extends IdoctusFragment {

  private TextView textoInfo;
  private ListView listSearch;


  /**
   * The list passed to the adapter; onResume changes the header markers of its first items in
   * place, so the adapter draws whatever markers were set last.
   */
  private ArrayList<LocalInteraccionResultado> searchList;
  /**
   * One of the FILTRO_ constants of the results activity; it picks both the highlighted button and
   * the header rule in onResume.
   */
  private String tipo;
  private MedicamentoInteraccionesResultadoAdapter interaccionesAdapter;
  /**
   * Only forwarded to the epigraph screen when an other-information row is tapped.
   */
  private boolean isMedicamento;


  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // The results activity always sets these arguments; without them, getArguments returns null
    // and the next line throws.
    Bundle bundle = this.getArguments();
    searchList = bundle.getParcelableArrayList("lista");
    tipo = bundle.getString("tipo");
    isMedicamento = bundle.getBoolean("isMedicamento");
    // Every country other than BR counts as Latam for the adapter, so ES is true here too, while
    // onResume splits on ES instead.
    boolean isLatam = !SettingsConstants.getCountryUser(getActivity()).equals("BR");


    interaccionesAdapter = new MedicamentoInteraccionesResultadoAdapter(getActivity(), searchList, isLatam);

    // listSearch was set in onCreateView, which runs before onActivityCreated.
    listSearch.setAdapter(interaccionesAdapter);
    establecerAcciones();
    textoInfo();
  }



  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View root = inflater.inflate(R.layout.interacciones_resultado_fragment, container, false);


    textoInfo = root.findViewById(R.id.texto_info);
    listSearch = root.findViewById(R.id.list_search);

    return root;
  }


  @Override
  public void onResume() {
    super.onResume();

    // Every country except ES, including BR, takes the Latam header rules.
    if (!SettingsConstants.getCountryUser(getActivity()).equals("ES")) {
      setCabecerasForLatam();

    } else {
      setCabecerasForES();
    }
  }



  /**
   * In the all list, the interaction header goes on the first row, or on the second row when the
   * first row is the other-information header. For example, with [otra info, A, B], A is marked.
   * In the filtered lists, the first row's header is cleared. Repeating this on each resume sets
   * the same values again.
   */
  private void setCabecerasForES() {

    // Throws if tipo is null, so every fragment needs a "tipo" argument.
    if (tipo.equals(MedicamentoInteraccionesResultadosActivity.FILTRO_TODAS)) {
      this.botonSeleccionado(R.id.boton_todas);
      if (searchList != null && searchList.size() > 0) {
        if (searchList.get(0).getCabeceraLista() == MedicamentoInteraccionesResultadoAdapter.CABECERA_INTERACCION_OTRA_INFORMACION) {
          // A list that holds only the other-information row gets no interaction header.
          if (searchList.size() > 1) {
            searchList.get(1).setCabeceraLista(MedicamentoInteraccionesResultadoAdapter.CABECERA_INTERACCION);
          }
        } else {
          searchList.get(0).setCabeceraLista(MedicamentoInteraccionesResultadoAdapter.CABECERA_INTERACCION);
        }

      }
    } else {
      if (tipo.equals(MedicamentoInteraccionesResultadosActivity.FILTRO_GRAVES)) {
        this.botonSeleccionado(R.id.boton_grave);
        if (searchList != null && searchList.size() > 0) {
          // Filtered lists show no section header, so their first row is set to CABECERA_NO.
          searchList.get(0).setCabeceraLista(MedicamentoInteraccionesResultadoAdapter.CABECERA_NO);
        }
      } else if (tipo.equals(MedicamentoInteraccionesResultadosActivity.FILTRO_MODERADAS)) {
        this.botonSeleccionado(R.id.boton_moderada);
        if (searchList != null && searchList.size() > 0) {
          searchList.get(0).setCabeceraLista(MedicamentoInteraccionesResultadoAdapter.CABECERA_NO);
        }
      } else if (tipo.equals(MedicamentoInteraccionesResultadosActivity.FILTRO_LEVES)) {
        this.botonSeleccionado(R.id.boton_leve);
        if (searchList != null && searchList.size() > 0) {
          searchList.get(0).setCabeceraLista(MedicamentoInteraccionesResultadoAdapter.CABECERA_NO);
        }
      }
    }
  }

  /**
   * The Latam all list can start with an other-information row followed by a disclaimer row. For
   * [otra info, X, Y], X becomes the disclaimer and Y takes the interaction header. If the list
   * starts with a disclaimer, its second row takes the interaction header. Otherwise the first row
   * does.
   */
  private void setCabecerasForLatam() {

    if (tipo.equals(MedicamentoInteraccionesResultadosActivity.FILTRO_TODAS)) {
      this.botonSeleccionado(R.id.boton_todas);
      if (searchList != null && searchList.size() > 0) {
        if (searchList.get(0).getCabeceraLista() == MedicamentoInteraccionesResultadoAdapter.CABECERA_INTERACCION_OTRA_INFORMACION) {
          // Needs three rows; with exactly two, neither the disclaimer nor the interaction header
          // is set.
          if (searchList.size() > 2) {
            searchList.get(1).setCabeceraLista(MedicamentoInteraccionesResultadoAdapter.CABECERA_DISCLAIMER);
            searchList.get(2).setCabeceraLista(MedicamentoInteraccionesResultadoAdapter.CABECERA_INTERACCION);
          }
        } else if (searchList.get(0).getCabeceraLista() == MedicamentoInteraccionesResultadoAdapter.CABECERA_DISCLAIMER) {
          if (searchList.size() > 1) {
            searchList.get(1).setCabeceraLista(MedicamentoInteraccionesResultadoAdapter.CABECERA_INTERACCION);
          }
        } else {
          searchList.get(0).setCabeceraLista(MedicamentoInteraccionesResultadoAdapter.CABECERA_INTERACCION);
        }
      }
    } else {
      if (tipo.equals(MedicamentoInteraccionesResultadosActivity.FILTRO_GRAVES)) {
        this.botonSeleccionado(R.id.boton_grave);
        if (searchList != null && searchList.size() > 0) {
          searchList.get(0).setCabeceraLista(MedicamentoInteraccionesResultadoAdapter.CABECERA_NO);
        }
      } else if (tipo.equals(MedicamentoInteraccionesResultadosActivity.FILTRO_MODERADAS)) {
        this.botonSeleccionado(R.id.boton_moderada);
        if (searchList != null && searchList.size() > 0) {
          searchList.get(0).setCabeceraLista(MedicamentoInteraccionesResultadoAdapter.CABECERA_NO);
        }
      } else if (tipo.equals(MedicamentoInteraccionesResultadosActivity.FILTRO_LEVES)) {
        this.botonSeleccionado(R.id.boton_leve);
        if (searchList != null && searchList.size() > 0) {
          searchList.get(0).setCabeceraLista(MedicamentoInteraccionesResultadoAdapter.CABECERA_NO);
        }
      }
    }
  }




  /**
   * Modifica el background del elemento seleccionado
   * @param tipoBoton de elemento que cambia
   */
  private void botonSeleccionado(int tipoBoton) {
    Button buttonSelect = null;
    Button buttonLeve;
    Button buttonModerada;
    Button buttonGrave;
    Button buttonTodas;


    // The buttons are looked up in the activity's view hierarchy, not in this fragment's root,
    // because the filter bar belongs to the activity.
    buttonSelect = getActivity().findViewById(tipoBoton);

    // All four buttons are first reset to their unselected selector and app colour. The chosen
    // button, which is one of them, is then overridden below, so this order must stay.
    buttonLeve = getActivity().findViewById(R.id.boton_leve);
    buttonLeve.setBackgroundResource(R.drawable.botonera_ios_leve_selector);
    buttonLeve.setTextColor(getResources().getColor(R.color.app_color));

    buttonModerada = getActivity().findViewById(R.id.boton_moderada);
    buttonModerada.setBackgroundResource(R.drawable.botonera_ios_moderada_selector);
    buttonModerada.setTextColor(getResources().getColor(R.color.app_color));

    buttonGrave = getActivity().findViewById(R.id.boton_grave);
    buttonGrave.setBackgroundResource(R.drawable.botonera_ios_grave_selector);
    buttonGrave.setTextColor(getResources().getColor(R.color.app_color));

    buttonTodas = getActivity().findViewById(R.id.boton_todas);
    buttonTodas.setBackgroundResource(R.drawable.botonera_ios_todas_selector);
    buttonTodas.setTextColor(getResources().getColor(R.color.app_color));

    // Si el elemento seleccionado es todas...
    if (tipoBoton == R.id.boton_todas) {

      buttonSelect.setBackgroundResource(R.drawable.background_interacc_inicio);

    } else if (tipoBoton == R.id.boton_leve) {
      buttonSelect.setBackgroundResource(R.drawable.background_interacc_final);

    } else if (tipoBoton == R.id.boton_moderada) {
      buttonSelect.setBackgroundResource(R.drawable.background_interacc_moderado);

    } else if (tipoBoton == R.id.boton_grave) {
      buttonSelect.setBackgroundResource(R.drawable.background_interacc_grave);

    }
    // The white text is applied whichever branch matched.
    buttonSelect.setTextColor(Color.WHITE);
  }

  /**
   * Establece las acciones a realizar con los elementos clickables de la pantalla
   */
  private void establecerAcciones() {
    // Assumes the host is an IdoctusActivity; the module name is read once here and captured by
    // both listeners.
    IdoctusActivity activityParent = ((IdoctusActivity) getActivity());

    final String modulo = activityParent.getModulo();


    // Outside BR, every row except a disclaimer opens a screen. In BR, only other-information rows
    // react.
    if (!SettingsConstants.getCountryUser(getActivity()).equals("BR")) {
      listSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
          // position is used directly as an index into searchList, so this relies on the adapter
          // showing that list's rows one-to-one, header rows included.
          int idInteraccion = searchList.get(position).getInteraccion();

          if (searchList.get(position).getCabeceraLista() == MedicamentoInteraccionesResultadoAdapter.CABECERA_INTERACCION_OTRA_INFORMACION) {
            Intent intent = new Intent(getActivity(), MedicamentoEpigrafeInteraccionActivity.class);
            intent.putExtra("id", searchList.get(position).getId_vinculante());
            intent.putExtra("isMedicamento", isMedicamento);
            intent.putExtra("modulo", modulo);
            startActivity(intent);
          } else if (searchList.get(position).getCabeceraLista() != MedicamentoInteraccionesResultadoAdapter.CABECERA_DISCLAIMER) {
            Intent intent = new Intent(getActivity(), InteraccionDescripcionActivity.class);
            intent.putExtra("interaccion", idInteraccion);
            intent.putExtra("modulo", modulo);

            startActivity(intent);
          }
        }
      });
    } else {
      listSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
          searchList.get(position).getInteraccion();
          // In BR, only the other-information row responds.
          if (searchList.get(position).getCabeceraLista() == MedicamentoInteraccionesResultadoAdapter.CABECERA_INTERACCION_OTRA_INFORMACION) {
            Intent intent = new Intent(getActivity(), MedicamentoEpigrafeInteraccionActivity.class);
            intent.putExtra("id", searchList.get(position).getId_vinculante());
            intent.putExtra("isMedicamento", isMedicamento);
            intent.putExtra("modulo", modulo);
            startActivity(intent);
          }
        }
      });
    }
  }


  /**
   * When the list is null or empty, the info text is shown at wrap-content height. Otherwise it is
   * hidden and collapsed, so the list gets the full space.
   */
  private void textoInfo() {
    // no hay items en la busqueda => presento el texto de información
    if (searchList == null || searchList.size() == 0) {

      this.textoInfo.setVisibility(View.VISIBLE);
      ViewGroup.LayoutParams params = this.textoInfo.getLayoutParams();
      params.height = ViewGroup.LayoutParams.WRAP_CONTENT; //WRAP_CONTENT = -2
      this.textoInfo.setLayoutParams(params);

    } else { //se elimina el texto de informacion al tener datos

      this.textoInfo.setVisibility(View.INVISIBLE);
      ViewGroup.LayoutParams params = this.textoInfo.getLayoutParams();
      // Height is forced to 0 because INVISIBLE alone would still keep the view's space in the
      // layout.
      params.height = 0;
      this.textoInfo.setLayoutParams(params);
    }
  }




}
