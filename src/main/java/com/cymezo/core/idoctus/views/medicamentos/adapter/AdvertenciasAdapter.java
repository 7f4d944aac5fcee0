/*
 * Renders each warning as a list row: it reuses or inflates the row_advertencia layout, shows the
 * trimmed text, shows or hides a section header from the item's header marker, and picks an icon
 * from the item's category string. The public category strings and CABECERA_* markers are what
 * getView compares each Advertencia against. mostrarCabecera is the helper that both header kinds
 * share to reveal the divider and title.
 */
package com.cymezo.core.idoctus.views.medicamentos.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cymezo.core.idoctus.R;
import com.cymezo.core.idoctus.model.entities.medicamentos.Advertencia;

import java.util.ArrayList;

public class AdvertenciasAdapter extends ArrayAdapter<Advertencia> {

	private final Context context;
    /**
     * Same list that is handed to super, so indexing it by pos matches the count ArrayAdapter
     * reports.
     */
    private final ArrayList<Advertencia> advertencias;
    
    /**
     * Compared with equals against Advertencia.getCategoria(); a category matching none of these
     * still gets the generic icon_atencion.
     */
    public static String CATEGORIA_FOTOSENSIBILIDAD = "FOTOSENSIBILIDAD";
    public static String CATEGORIA_LACTANCIA = "LACTANCIA";
    public static String CATEGORIA_CONDUCCION = "CONDUCCION";
    public static String CATEGORIA_EMBARAZO = "EMBARAZO";
    public static String CATEGORIA_DOPAJE = "DOPAJE";
    public static String CATEGORIA__HEPATICA = "INSUFICIENCIA_HEPATICA";
    public static String CATEGORIA_RENAL = "INSUFICIENCIA_RENAL";
    public static String CATEGORIA_OTRAS = "OTRAS_ADVERTENCIAS";
    public static String CATEGORIA_ALERTA = "ALERTA";
    
    /**
     * Compared with getCabeceraLista(): 0 hides the header, 1 shows the pharmacological alert
     * title, 2 shows the safety warning title.
     */
    public static int CABECERA_NO = 0;
    public static int CABECERA_ALERTA = 1;
    public static int CABECERA_ADVERTENCIA = 2;

    
    public AdvertenciasAdapter(Context context, int resources, ArrayList<Advertencia> advertencias) {
    	super(context, resources, advertencias);
    	this.advertencias = advertencias;
        this.context = context;        
    }
    
    @Override
    public View getView(final int pos, View convertView, ViewGroup parent) {
    	// A recycled row keeps the header visibility of the item it showed before, which is why
    	// the header branches below set visibility explicitly rather than trusting the layout
    	// default.
    	if (convertView == null) {
    		LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    		convertView = inflater.inflate(R.layout.row_advertencia, null);
    	}
    	Advertencia adv = this.advertencias.get(pos);
    	TextView titulo = (TextView) convertView.findViewById(R.id.TextView01); 
    	// trim() drops leading and trailing whitespace from the text; a null text would throw
    	// here.
    	titulo.setText(adv.getTexto().trim());
    	
    	// CABECERA_NO hides both the header title and its divider line, while the other two
    	// markers show them through mostrarCabecera with different string resources.
    	if (adv.getCabeceraLista() == AdvertenciasAdapter.CABECERA_NO) {
    		convertView.findViewById(R.id.TextCabecera).setVisibility(View.GONE);
    		convertView.findViewById(R.id.line_cabecera).setVisibility(View.GONE);
    	}
    	else if (adv.getCabeceraLista() == AdvertenciasAdapter.CABECERA_ALERTA) {
    		mostrarCabecera(convertView, R.string.ID_2105_alerta_farmacologica);
    	}
    	else if (adv.getCabeceraLista() == AdvertenciasAdapter.CABECERA_ADVERTENCIA) {
    		mostrarCabecera(convertView, R.string.ID_2105_advertencia_seguridad);
    	}
    	
		ImageView icono = (ImageView) convertView.findViewById(R.id.icono);
		// equals is called on the item's category, so a null category throws NullPointerException.
		// CONDUCCION, DOPAJE, FOTOSENSIBILIDAD and OTRAS share icon_atencion; for example
		// "INSUFICIENCIA_RENAL" matches CATEGORIA_RENAL and gets ic_ir_advertencias.
		if (adv.getCategoria().equals(CATEGORIA_CONDUCCION))
			icono.setImageResource(R.drawable.icon_atencion);
		else if (adv.getCategoria().equals(CATEGORIA_DOPAJE))
			icono.setImageResource(R.drawable.icon_atencion);
		else if (adv.getCategoria().equals(CATEGORIA_EMBARAZO))
			icono.setImageResource(R.drawable.ic_embarazo_advertencias);
		else if (adv.getCategoria().equals(CATEGORIA_FOTOSENSIBILIDAD))
			icono.setImageResource(R.drawable.icon_atencion);
		else if (adv.getCategoria().equals(CATEGORIA__HEPATICA))
			icono.setImageResource(R.drawable.ic_ih_advertencias);
		else if (adv.getCategoria().equals(CATEGORIA_RENAL))
			icono.setImageResource(R.drawable.ic_ir_advertencias);
		else if (adv.getCategoria().equals(CATEGORIA_LACTANCIA))
			icono.setImageResource(R.drawable.ic_lactancia_advertencias);
		else if (adv.getCategoria().equals(CATEGORIA_OTRAS))
			icono.setImageResource(R.drawable.icon_atencion);
		else if (adv.getCategoria().equals(CATEGORIA_ALERTA))
			icono.setImageResource(R.drawable.ico_farmacovigilancia);
		else 
			icono.setImageResource(R.drawable.icon_atencion);
		
    	return convertView;
    }

    /**
     * Makes the divider and the title visible together and sets the title from a string resource
     * id, so a reused row that had them hidden shows them again.
     */
    private void mostrarCabecera(View view, int id_titulo) {
        view.findViewById(R.id.line_cabecera).setVisibility(View.VISIBLE);
    	TextView cabecera = (TextView) view.findViewById(R.id.TextCabecera);
    	cabecera.setVisibility(View.VISIBLE);
    	cabecera.setText(id_titulo);
    }
}
