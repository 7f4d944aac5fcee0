/*
 * Binds each LocalInteraccionResultado in the list to a row_interacciones_resultado row. getView
 * reuses or inflates the row, passes the four text fields through formatoSubtexto, shows or hides
 * the flecha view from the constructor flag, and picks a severity icon. The list is stored by
 * reference, so getCount and getItem always read the caller's current contents, and the caller
 * must notify the adapter after changing them.
 */
package com.cymezo.android.apps.id2.ui.interacciones.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cymezo.android.apps.id2.R;
import com.cymezo.core.idoctus.model.entities.interacciones.LocalInteraccionResultado;

import java.util.ArrayList;

/*
 * Buscador de Interacciones - Lista de resultados
 */

public class InteraccionesResultadoAdapter extends BaseAdapter{
		
	private final ArrayList<LocalInteraccionResultado> searchList;
	private final Context context;
	/**
	 * Fixed for the adapter's lifetime; getView reads it on every call to show or hide the flecha
	 * view.
	 */
	private boolean showGolondrina;
	

	public InteraccionesResultadoAdapter(Context context, ArrayList<LocalInteraccionResultado> searchList, boolean showGolondrina){
		this.searchList = searchList;
		this.context = context;
		
		this.showGolondrina = showGolondrina;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
				
		final LocalInteraccionResultado currentRule = searchList.get(position);	    
	    // A recycled convertView keeps the visibility, height and image left by the previous row,
	    // so the code below sets them again for each field on every call.
	    if (convertView == null) {
	    	LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    	convertView = inflater.inflate(R.layout.row_interacciones_resultado, null);
		}

		// Null fields become empty strings; formatoSubtexto treats null and empty alike and
		// collapses that TextView.
		String texto01 = "";
		String subtexto01 = "";
		String texto02 = "";
		String subtexto02 = "";
		
		if(currentRule.getTexto1()!=null){
			texto01 = currentRule.getTexto1();
		}
		
		if(currentRule.getSubtexto1()!=null){
			subtexto01 = currentRule.getSubtexto1();
		}
		
		if(currentRule.getTexto2()!=null){
			texto02 = currentRule.getTexto2();
		}
		
		if(currentRule.getSubtexto2()!=null){
			subtexto02 = currentRule.getSubtexto2();
		}
		
		final TextView textView01 = (TextView) convertView.findViewById(R.id.TextView01);			
		formatoSubtexto(textView01, texto01);		
		
		final TextView textView02 = (TextView) convertView.findViewById(R.id.TextView02);
		formatoSubtexto(textView02, subtexto01);
		
		final TextView textView03 = (TextView) convertView.findViewById(R.id.TextView03);	
		formatoSubtexto(textView03, texto02);
		
		final TextView textView04 = (TextView) convertView.findViewById(R.id.TextView04);
		formatoSubtexto(textView04, subtexto02);		 
		
		ImageView flecha = (ImageView) convertView.findViewById(R.id.flecha);
		
		//flecha se muestra según el valor de la variable showGolondrina que viene de lanzar el adaptador aqui
		if(showGolondrina){
			flecha.setVisibility(View.VISIBLE);
		} else{
			flecha.setVisibility(View.GONE);
		}
		
		//comprobar la severidad y añadir su icono de color correspondiente
		ImageView imgGravedad = (ImageView) convertView.findViewById(R.id.imgGravedad);
		// Severity bands: up to 3 is green, above 3 up to 6 is yellow, and above 6 up to 10 is
		// red. For example, 5 fails the first test and passes the second, so it gets yellow. A
		// value above 10 matches no branch, and the image stays as it was.
		if(currentRule.getSeveridad()<=3){
			imgGravedad.setImageResource(R.drawable.square_green_line_5);
		}else if(currentRule.getSeveridad() > 3 && currentRule.getSeveridad() <= 6){
			imgGravedad.setImageResource(R.drawable.square_yellow_line_5);
		}else if(currentRule.getSeveridad() > 6 && currentRule.getSeveridad() <= 10){
			imgGravedad.setImageResource(R.drawable.square_red_line_5);
		}
		
	    return convertView;
	}
	
	/**
	 * An empty or null text makes the view INVISIBLE with height 0, so it takes no space.
	 * Otherwise the view gets WRAP_CONTENT height back, which is needed because a recycled row may
	 * still carry the 0 height from an earlier empty field.
	 */
	private void formatoSubtexto(TextView tv, String textoSubtexto){
		
		if(textoSubtexto == null || textoSubtexto.length() == 0){
			tv.setVisibility(View.INVISIBLE);
			ViewGroup.LayoutParams params = tv.getLayoutParams();
			params.height = 0;
			tv.setLayoutParams(params);
			tv.setText("");
		} else{
			tv.setVisibility(View.VISIBLE);
			ViewGroup.LayoutParams params = tv.getLayoutParams();
			params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			tv.setLayoutParams(params);
			tv.setText(textoSubtexto);
		}
	}
		
	@Override
    public int getCount() {
		return this.searchList.size();
    }
	
    @Override
    public Object getItem(int position) {
    	return this.searchList.get(position);
    }
    
    @Override
    public long getItemId(int position) {
    	// The position doubles as the id, so an item's id changes if the list is reordered.
    	return position;
    }	
}
