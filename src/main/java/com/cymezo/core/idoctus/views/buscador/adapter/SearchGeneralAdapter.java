/*
 * Renders each search result as a list row: a title, an icon chosen from the item's tipoVinculante
 * code (and, for code 11, from its app URL), an optional keyword subtext, and two flag icons.
 * getView reuses a recycled row when one is passed in and inflates row_search_general otherwise.
 * The row controls are located by id on every call, and each one is set on every call, so nothing
 * from a row's previous item survives reuse. The adapter reads the list handed to its constructor;
 * it keeps no other state.
 */
package com.cymezo.core.idoctus.views.buscador.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cymezo.core.idoctus.R;
import com.cymezo.core.idoctus.model.entities.buscador.LocalContenido;

import java.util.ArrayList;

public class SearchGeneralAdapter extends BaseAdapter implements View.OnClickListener {

	/**
	 * Backing list, held by reference; getCount, getItem and getView all read it directly, so
	 * callers must notify the adapter after changing it.
	 */
	private final ArrayList<LocalContenido> searchList;
	private final Context context;

	public SearchGeneralAdapter(Context context,
			ArrayList<LocalContenido> searchList) {
		this.searchList = searchList;
		this.context = context;
	}

	@Override
	public void onClick(View view) {
	}

	@Override
	public int getCount() {
		return searchList.size();
	}

	@Override
	public Object getItem(int position) {
		return searchList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are only stable while the list order is
		// unchanged.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final LocalContenido contenido = searchList.get(position);
		// A non-null convertView is a previously built row being recycled; only a null one costs
		// an inflation.
		View rowView = convertView;
		if (rowView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(R.layout.row_search_general, null);
		}

		TextView tvNombre = (TextView) rowView
				.findViewById(R.id.TextView01);
		tvNombre.setText(contenido.getDisplayText());
		ImageView imageView = (ImageView) rowView.findViewById(R.id.icono);

		// Each known tipoVinculante code selects one drawable.
		if (contenido.getTipoVinculante() == 1) {
			imageView.setImageResource(R.drawable.icon_medicamentos);

		} else if (contenido.getTipoVinculante() == 0) {
			imageView.setImageResource(R.drawable.ico_pa_list);

		} else if (contenido.getTipoVinculante() == 2) {
			imageView.setImageResource(R.drawable.icon_patologias);

		} else if (contenido.getTipoVinculante() == 3) {
			imageView.setImageResource(R.drawable.icon_multimedia);
			// Code 3 also clears the item's keyword flag, so the subtext check below always hides
			// the subtext for these items; the change is written to the entity itself.
			contenido.setMostrarKeywords(0);

		} else if (contenido.getTipoVinculante() == 10) {
			imageView.setImageResource(R.drawable.ico_aaos_list);

		} else if (contenido.getTipoVinculante() == 4) {
			imageView.setImageResource(R.drawable.icon_herramientas);

		} else if (contenido.getTipoVinculante() == 5) {
			imageView.setImageResource(R.drawable.ico_atc);

		} else if (contenido.getTipoVinculante() == 6) {
			imageView.setImageResource(R.drawable.ico_pa_patologia);

		} else if (contenido.getTipoVinculante() == 8) {
			imageView.setImageResource(R.drawable.ico_combi_pa_list);

		} else if (contenido.getTipoVinculante() == 9) {
			imageView.setImageResource(R.drawable.icon_noticias_actualizacion);

		} else if (contenido.getTipoVinculante() == 7) {
			imageView.setImageResource(R.drawable.icon_reto_de_la_semana);

		} else if (contenido.getTipoVinculante() == 11) {
			try{
				// The app URL is compared exactly, so any other value, including a different
				// suffix or case, falls through to icon_kc.
				if(contenido.getUrlApp().equals("kcvih://")){
					imageView.setImageResource(R.drawable.icon_app_kc_vih);
				}else if(contenido.getUrlApp().equals("semi://")){
					imageView.setImageResource(R.drawable.ic_enguardia);
				}else if(contenido.getUrlApp().equals("idp://")){
					imageView.setImageResource(R.drawable.ic_idp);
				}else if(contenido.getUrlApp().equals("idoctus://aaos/inicio")){
					imageView.setImageResource(R.drawable.ico_aaos_list);
				}else if(contenido.getUrlApp().equals("idoctus://manejo_vih")){
					imageView.setImageResource(R.drawable.icon_patologias);
				}else if(contenido.getUrlApp().equals("idoctus://acne")){
					imageView.setImageResource(R.drawable.ic_acne_home);
				}else if(contenido.getUrlApp().equals("idoctus://gtam")){
					imageView.setImageResource(R.drawable.ic_gtam);
				}else if(contenido.getUrlApp().equals("idoctus://covid/home")){
					imageView.setImageResource(R.drawable.ic_covid_kc);
				}else{
					imageView.setImageResource(R.drawable.icon_kc);
				}
			}catch (Exception e){
				// A null URL makes equals throw, which lands here and shows the same icon_kc as an
				// unmatched URL.
				imageView.setImageResource(R.drawable.icon_kc);
			}

		}

		final TextView tvSubtexto = (TextView) rowView
				.findViewById(R.id.TextView02);
		// Only a flag of 1 shows keywords; any other value collapses the subtext.
		if (contenido.getMostrarKeywords() == 1) {
			formatoSubtexto(tvSubtexto, contenido.getKeywords());
		} else {
			// INVISIBLE alone would still reserve space, so the height is also forced to 0 and the
			// text cleared to collapse the line.
			tvSubtexto.setVisibility(View.INVISIBLE);
			ViewGroup.LayoutParams params = tvSubtexto.getLayoutParams();
			params.height = 0;
			tvSubtexto.setLayoutParams(params);
			tvSubtexto.setText("");
		}

		ImageView iconoAdv = (ImageView) rowView.findViewById(R.id.advertencia);
		if (contenido.getTieneAdvertencia() == 1) {
			iconoAdv.setVisibility(View.VISIBLE);
		} else {
			// GONE rather than INVISIBLE removes the icon from layout when the flag is not 1.
			iconoAdv.setVisibility(View.GONE);
		}

		ImageView iconoAviso = (ImageView) rowView.findViewById(R.id.aviso);
		if (contenido.getTieneAlerta() == 1) {
			iconoAviso.setVisibility(View.VISIBLE);
		} else {
			iconoAviso.setVisibility(View.GONE);
		}
		return rowView;
	}

	/**
	 * Shows the text at wrap-content height when it is non-empty; null or empty text gets the same
	 * collapse as the hidden case in getView.
	 */
	private void formatoSubtexto(TextView tvSubtexto, String text) {
		if (text != null && text.length() != 0) {
			tvSubtexto.setVisibility(View.VISIBLE);
			ViewGroup.LayoutParams params = tvSubtexto.getLayoutParams();
			params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			tvSubtexto.setLayoutParams(params);
			tvSubtexto.setText(text);

		} else {
			tvSubtexto.setVisibility(View.INVISIBLE);
			ViewGroup.LayoutParams params = tvSubtexto.getLayoutParams();
			params.height = 0;
			tvSubtexto.setLayoutParams(params);
			tvSubtexto.setText("");
		}
	}

}
