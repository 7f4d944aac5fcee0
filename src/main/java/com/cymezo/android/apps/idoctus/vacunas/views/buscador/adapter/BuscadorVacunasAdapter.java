/*
 * Supplies the rows of the search list from a list of LocalContenido that it shares with its
 * caller. getView reuses recycled rows and sets the title and an icon by type name, with
 * herramientas also checked by id. It shows the keywords subtitle only when the row's flag is 1
 * and the text is not empty, and it toggles the warning and alert markers. The count and the items
 * come straight from the list, and item ids are the positions.
 */
package com.cymezo.android.apps.idoctus.vacunas.views.buscador.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cymezo.android.apps.idoctus.vacunas.R;
import com.cymezo.core.idoctus.model.entities.buscador.LocalContenido;

import java.util.ArrayList;

public class BuscadorVacunasAdapter extends BaseAdapter implements
		View.OnClickListener {
	/**
	 * The caller's list object is kept without copying, so its contents at draw time are what
	 * appear.
	 */
	private final ArrayList<LocalContenido> searchList;
	private final Context context;

	public BuscadorVacunasAdapter(Context context,
			ArrayList<LocalContenido> ListaGrupos) {

		this.searchList = ListaGrupos;
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		LocalContenido localContenido = searchList.get(position);
		View vi = convertView;
		// Rows are recycled, which is why each branch below sets the state of every view
		// explicitly.
		if (vi == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			vi = inflater.inflate(R.layout.row_search_general, null);
		}

		TextView textView = (TextView) vi.findViewById(R.id.TextView01);
		textView.setText(localContenido.getDisplayText());

		ImageView icono = (ImageView) vi.findViewById(R.id.icono);
		// A type not listed here leaves the icon as the inflated or recycled row had it.
		if (localContenido.getNombreTipo().equals("medicamento")) {
			icono.setImageResource(R.drawable.icon_medicamentos);
		} else if (localContenido.getNombreTipo().equals("principio_activo")) {
			icono.setImageResource(R.drawable.ico_pa_list);
		} else if (localContenido.getNombreTipo().equals("patologias_v2")) {
			icono.setImageResource(R.drawable.ic_vacunas_patologias);
		} else if (localContenido.getNombreTipo().equals("herramientas")) {
			// Two herramientas ids have their own icons; every other id gets the generic tools
			// icon.
			if(localContenido.getIdVinculante() == 205){
				icono.setImageResource(R.drawable.ic_vacunas_calendario);
			}else if(localContenido.getIdVinculante() == 237){
				icono.setImageResource(R.drawable.ic_vacunas_consejero);
			}else{
				icono.setImageResource(R.drawable.icon_herramientas);
			}
		} else if (localContenido.getNombreTipo().equals("combinaciones")) {
			icono.setImageResource(R.drawable.ico_combi_pa_list);
		} else if (localContenido.getNombreTipo().equals("docalerts")) {
			icono.setImageResource(R.drawable.ic_vacunas_alertas);
		}
		TextView textView2 = (TextView) vi.findViewById(R.id.TextView02);
		String texto = "";
		// Only the value 1 shows the keywords; any other value collapses the subtitle, so the row
		// shrinks to the title.
		if (localContenido.getMostrarKeywords() == 1) {
			texto = localContenido.getKeywords();

			formatoSubtexto(textView2, texto);

		} else {
			textView2.setVisibility(View.INVISIBLE);
			ViewGroup.LayoutParams params = textView2.getLayoutParams();
			// Height 0 together with INVISIBLE removes the subtitle's space while keeping the view
			// available for later rows that show it.
			params.height = 0;
			textView2.setLayoutParams(params);
			texto = "";
			textView2.setText(texto);
		}

		ImageView iconoAdvertencia = (ImageView) vi
				.findViewById(R.id.advertencia);
		if (localContenido.getTieneAdvertencia() == 1) {
			iconoAdvertencia.setVisibility(View.VISIBLE);
		} else {
			// GONE lets the remaining views use the freed width when the marker is absent.
			iconoAdvertencia.setVisibility(View.GONE);
		}

		ImageView iconoAviso = (ImageView) vi.findViewById(R.id.aviso);
		if (localContenido.getTieneAlerta() == 1) {
			iconoAviso.setVisibility(View.VISIBLE);
		} else {
			iconoAviso.setVisibility(View.GONE);
		}

		return vi;
	}

	@Override
	public int getCount() {
		return searchList.size();
	}

	@Override
	public Object getItem(int index) {
		return searchList.get(index);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they do not identify the same content across different result
		// lists.
		return position;
	}

	private void formatoSubtexto(TextView textView2, String texto) {

		// Null or empty keywords collapse the subtitle the same way as a flag other than 1.
		if (texto != null && texto.length() != 0) {
			textView2.setVisibility(View.VISIBLE);
			ViewGroup.LayoutParams params = textView2.getLayoutParams();
			params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			textView2.setLayoutParams(params);

			textView2.setText(texto);
		} else {
			textView2.setVisibility(View.INVISIBLE);
			ViewGroup.LayoutParams params = textView2.getLayoutParams();
			params.height = 0;
			textView2.setLayoutParams(params);
			textView2.setText("");
		}

	}

	@Override
	public void onClick(View v) {

	}

}
