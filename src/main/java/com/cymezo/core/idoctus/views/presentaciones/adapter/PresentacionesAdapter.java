/*
 * Turns a list of Medicamento into list rows using one of three layouts. A price row is used when
 * the precios flag is set; otherwise the user's country code picks a Mexico row or a generic row.
 * The price row shows name and description, two prices with placeholder values shown as "-", and
 * an icon driven by isPrecioMenor. The Mexico row adds a label chosen by getType. getItem and
 * getCount read the same list that is handed to the superclass.
 */
package com.cymezo.core.idoctus.views.presentaciones.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cymezo.core.idoctus.R;
import com.cymezo.core.idoctus.common.settings.SettingsConstants;
import com.cymezo.core.idoctus.model.entities.medicamentos.Medicamento;

import java.util.List;

public class PresentacionesAdapter extends ArrayAdapter<Medicamento> {

	private final Context context;
	private final List<Medicamento> presentaciones;
	/**
	 * Fixed at construction, it decides for every row whether the price layout is used.
	 */
	private boolean precios;

	/**
	 * Construye un adaptador de presentaciones.
	 *
 	 * @param context Contexto
	 * @param resource XML del layout
	 * @param presentaciones Lista de presentaciones
	 * @param precios Si se muestran los precios
	 */
	public PresentacionesAdapter(Context context, int resource, List<Medicamento> presentaciones, boolean precios) {
		super(context, resource, presentaciones);
		this.context = context;
		this.presentaciones = presentaciones;
		this.precios = precios;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Medicamento medicamento = presentaciones.get(position);
		// Each call inflates a new row and does not reuse convertView.
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		final View rowView;
		if (precios) {
			rowView = inflater.inflate(R.layout.row_price, parent, false);
			//Nombre
			TextView textView = (TextView) rowView.findViewById(R.id.nombre_presentacion);
			textView.setText(medicamento.getName() + " " + medicamento.getDescription());

			//Precio farma
			TextView precioIva = (TextView) rowView.findViewById(R.id.precio_iva);
			String priceWithIva = medicamento.getPriceWithIva();
			// Only these exact strings count as "no price" and become "-". For example, "-1,00" is
			// shown as the PVP label followed by " -", while "0.0" or "0,0" are shown unchanged.
			if (priceWithIva.equals("0") || priceWithIva.equals("-1") || priceWithIva.equals("0,00") || priceWithIva.equals("0.00") || priceWithIva.equals("-1,00") || priceWithIva.equals("-1.00")) {
				priceWithIva="-";
			}
			precioIva.setText(context.getResources().getString(R.string.ID_2500_pvp) + " " + priceWithIva);

			//Precio lab
			TextView precioLab = (TextView) rowView.findViewById(R.id.precio_lab);
			String precio=medicamento.getPriceLaboratorio();
			// Applies the same placeholder rule as the PVP price to the laboratory price.
			if (precio.equals("0") || precio.equals("-1") || precio.equals("0,00") || precio.equals("0.00") || precio.equals("-1,00") || precio.equals("-1.00")) {
				precio="-";
			}
			precioLab.setText(context.getResources().getString(R.string.ID_2500_pvl) + " " + precio);

			//Precio menor
			ImageView imageViewPrecio = (ImageView) rowView.findViewById(R.id.icono_precio_menor);
			if(medicamento.getIsPrecioMenor()==1){ //es baja de precio?
				imageViewPrecio.setVisibility(View.VISIBLE);
			}else{
				// INVISIBLE rather than GONE keeps the icon's space in the row layout.
				imageViewPrecio.setVisibility(View.INVISIBLE);
			}

		} else {
			// The country code is read for every row; "MX" picks the Mexico layout and any other
			// value picks the generic one.
			String countryCode = SettingsConstants.getCountryUser(context);
			//MEXICO
			if (countryCode.equals("MX")) {
				rowView = inflater.inflate(R.layout.row_presentaciones_mx, parent, false);
				//Nombre
				TextView textView = (TextView) rowView.findViewById(R.id.nombre_presentacion);
				textView.setText(medicamento.getName() + " " + medicamento.getDescription());
				//Tipo
				TextView textViewTipo = (TextView) rowView.findViewById(R.id.tipo);
				//RX
				if(medicamento.getType()==3){
					// Type 3 maps to the Rx string and 5 to the OTC string; any other type gets an
					// empty label.
					textViewTipo.setText(R.string.ID_2400_rx);
				}else if(medicamento.getType()==5){
					textViewTipo.setText(R.string.ID_2400_otc);
				}else{
					textViewTipo.setText("");
				}
			//LATAM Y EUROPA
			} else {
				rowView = inflater.inflate(R.layout.row_presentaciones, parent, false);
				//Nombre
				TextView textView = (TextView) rowView.findViewById(R.id.nombre_presentacion);
				textView.setText(medicamento.getName() + " " + medicamento.getDescription());
			}
		}
		return rowView;
	}

	@Override
	public Medicamento getItem(int i) {
		// Reads from the list held here; it is the same list that was passed to the superclass
		// constructor.
		return presentaciones.get(i);
	}

	@Override
	public int getCount() {
		return presentaciones.size();
	}
}
