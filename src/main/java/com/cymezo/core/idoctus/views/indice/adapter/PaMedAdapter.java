/*
 * Renders each PaMed entry as a row with its name, a type icon, up to four colored level icons and
 * an optional group header. getView reuses a recycled row when it is given one. It then sets the
 * name, the icons and the header from the item, using mostrarCabecera for the header and the four
 * setIcono helpers for the icon choice. The four static filter flags are shared by every instance
 * and read on each getView call, so changing them alters how later rows are drawn. The CABECERA
 * constants are the header codes compared against each item's getIdCabeceraFiltro().
 */
package com.cymezo.core.idoctus.views.indice.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cymezo.core.idoctus.R;
import com.cymezo.core.idoctus.model.entities.indice.PaMed;

import java.util.ArrayList;
import java.util.List;

public class PaMedAdapter extends ArrayAdapter<PaMed>{
	
	private final Context context;
	private List<PaMed> pamedList = new ArrayList<PaMed>();
	
	/**
	 * These flags are static, so one setting serves all instances. By default only the pregnancy
	 * icon is set. The other three slots are made INVISIBLE, which keeps their space in the
	 * layout.
	 */
	public static boolean FILTRO_EMBARAZO = true;
	public static boolean FILTRO_LACTANCIA = false;
	public static boolean FILTRO_RENAL = false;
	public static boolean FILTRO_HEPATICA = false;
	
	/**
	 * The header codes do not follow declaration order, so GRIS is 2 and NARANJA is 3. Each code
	 * maps to one string in getView.
	 */
	public static int CABECERA_NO = 0;
	public static int CABECERA_VERDE = 1;
	public static int CABECERA_NARANJA = 3;
	public static int CABECERA_ROJA = 4;
	public static int CABECERA_GRIS = 2;
	
	public PaMedAdapter(Context context, int textViewResourceId, List<PaMed> pamedList) {
		super(context, textViewResourceId, pamedList);
		this.pamedList = pamedList;
		this.context = context;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		//si la vista no existe,entonces se crea
		if(rowView==null){
			//traer el inflador
			LayoutInflater inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView=inflater.inflate(R.layout.row_pamed,null);
		}
		//traer el item de la lista por su posicion
		PaMed myItem=this.pamedList.get(position);
		//asignar los atributos de la clase al row
		(((TextView)rowView.findViewById(R.id.TextView01))).setText(myItem.getNombre());
		
		// Type 0 picks ico_pa_list, type 1 picks icon_medicamentos, and any other value, negative
		// included, picks ico_combi_pa_list.
		ImageView icon = (ImageView)rowView.findViewById(R.id.icono_pm);
		if (myItem.getTipo() == 0)
			icon.setImageResource(R.drawable.ico_pa_list);
		else if (myItem.getTipo() == 1)
			icon.setImageResource(R.drawable.icon_medicamentos);
		else
			icon.setImageResource(R.drawable.ico_combi_pa_list);
		
		ImageView icon_embarazo = (ImageView)rowView.findViewById(R.id.icono_embarazo);
		ImageView icon_lactancia = (ImageView)rowView.findViewById(R.id.icono_lactancia);
		ImageView icon_renal = (ImageView)rowView.findViewById(R.id.icono_renal);
		ImageView icon_hepatica = (ImageView)rowView.findViewById(R.id.icono_hepatica);
		
		// A disabled filter hides its icon with INVISIBLE rather than GONE, so the slot keeps its
		// space in the row.
		if (FILTRO_EMBARAZO) 
			setIconoEmbarazo(icon_embarazo, myItem);
		else
			icon_embarazo.setVisibility(View.INVISIBLE);
		
		if (FILTRO_LACTANCIA) 
			setIconoLactancia(icon_lactancia, myItem);
		else
			icon_lactancia.setVisibility(View.INVISIBLE);
			
		if (FILTRO_RENAL) 
			setIconoRenal(icon_renal, myItem);
		else
			icon_renal.setVisibility(View.INVISIBLE);
		
		if (FILTRO_HEPATICA) 
			setIconoHepatica(icon_hepatica, myItem);
		else
			icon_hepatica.setVisibility(View.INVISIBLE);
		
		
		// Code 0 hides the header and sets its height to 0 so it takes no space. A recycled row
		// may have shown a header, so the height has to be set explicitly. For example, code 3
		// shows the ID_1600_uso_precautorio string.
		if (myItem.getIdCabeceraFiltro() == CABECERA_NO) {
			TextView textCabecera = (TextView)rowView.findViewById(R.id.TextCabecera);
			textCabecera.setVisibility(View.INVISIBLE);
			ViewGroup.LayoutParams params = textCabecera.getLayoutParams();
			params.height = 0;
			textCabecera.setLayoutParams(params);	
		}
		else if (myItem.getIdCabeceraFiltro() == CABECERA_VERDE) {
			mostrarCabecera(rowView, R.string.ID_1600_uso_seguro);
		}
		else if (myItem.getIdCabeceraFiltro() == CABECERA_NARANJA) {
			mostrarCabecera(rowView, R.string.ID_1600_uso_precautorio);
		}
		else if (myItem.getIdCabeceraFiltro() == CABECERA_ROJA) {
			mostrarCabecera(rowView, R.string.ID_1600_uso_contraindicado);
		}
		else if (myItem.getIdCabeceraFiltro() == CABECERA_GRIS) {
			mostrarCabecera(rowView, R.string.ID_1600_sin_evidencia_suficiente);
		}
		
		return rowView;
	}


	/**
	 * Undoes the collapse done for CABECERA_NO. Visibility and WRAP_CONTENT height are restored
	 * before the text is set, since the recycled row may have had height 0.
	 */
	private void mostrarCabecera(View rowView, int stringId) {
		TextView textCabecera = (TextView)rowView.findViewById(R.id.TextCabecera);
		textCabecera.setVisibility(View.VISIBLE);
		ViewGroup.LayoutParams params = textCabecera.getLayoutParams();
		params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		textCabecera.setLayoutParams(params);
		textCabecera.setText(stringId);
	}

	/**
	 * Maps the item's pregnancy level to an icon: 0 gives verde, 1 amarillo, 2 rojo and any other
	 * value gris. The three other helpers follow the same 0/1/2/else scheme for their own level.
	 */
	private void setIconoEmbarazo(ImageView icon_embarazo, PaMed myItem) {
		if(myItem.getFiltroEmbarazo() == 0 ){
			icon_embarazo.setImageResource(R.drawable.embarazo_verde);
		}
		else if(myItem.getFiltroEmbarazo() == 1 ){
			icon_embarazo.setImageResource(R.drawable.embarazo_amarillo);
		}
		else if (myItem.getFiltroEmbarazo() == 2){
			icon_embarazo.setImageResource(R.drawable.embarazo_rojo);
		}
		else {
			icon_embarazo.setImageResource(R.drawable.embarazo_gris);
		}
		
	}
	
	private void setIconoLactancia(ImageView icon_lactancia, PaMed myItem) {
		if(myItem.getFiltroLactancia() == 0 ){
			icon_lactancia.setImageResource(R.drawable.lactancia_verde);
		}
		else if(myItem.getFiltroLactancia() == 1 ){
			icon_lactancia.setImageResource(R.drawable.lactancia_amarillo);
		}
		else if (myItem.getFiltroLactancia() == 2){
			icon_lactancia.setImageResource(R.drawable.lactancia_rojo);
		}
		else {
			icon_lactancia.setImageResource(R.drawable.lactancia_gris);
		}
		
	}
	
	private void setIconoRenal(ImageView icon_renal, PaMed myItem) {
		if(myItem.getFiltroInsuficienciaRenal() == 0 ){
			icon_renal.setImageResource(R.drawable.renal_verde);
		}
		else if(myItem.getFiltroInsuficienciaRenal() == 1 ){
			icon_renal.setImageResource(R.drawable.renal_amarillo);
		}
		else if (myItem.getFiltroInsuficienciaRenal() == 2){
			icon_renal.setImageResource(R.drawable.renal_rojo);
		}
		else {
			icon_renal.setImageResource(R.drawable.renal_gris);
		}
		
	}
	
	private void setIconoHepatica(ImageView icon_hepatica, PaMed myItem) {
		if(myItem.getFiltroInsuficienciaHepatica() == 0 ){
			icon_hepatica.setImageResource(R.drawable.hepatica_verde);
		}
		else if(myItem.getFiltroInsuficienciaHepatica() == 1 ){
			icon_hepatica.setImageResource(R.drawable.hepatica_amarillo);
		}
		else if (myItem.getFiltroInsuficienciaHepatica() == 2){
			icon_hepatica.setImageResource(R.drawable.hepatica_rojo);
		}
		else {
			icon_hepatica.setImageResource(R.drawable.hepatica_gris);
		}
		
	}
}
