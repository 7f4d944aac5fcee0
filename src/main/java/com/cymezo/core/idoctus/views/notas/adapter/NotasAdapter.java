/*
 * Binds a list of Nota objects to list rows, showing each note's title combined with its save date
 * on one line and its text on a second line.
 */
package com.cymezo.core.idoctus.views.notas.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.cymezo.core.idoctus.R;
import com.cymezo.core.idoctus.model.entities.notas.Nota;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class NotasAdapter extends ArrayAdapter<Nota> {
	  private final Context context;
	  private final List<Nota> notes;

	  public NotasAdapter(Context context, int resourceId, List<Nota> notas) {
	    super(context, resourceId, notas);
	    this.context = context;
	    this.notes = notas;   
	  }

	  @Override
	  public View getView(int position, View convertView, ViewGroup parent) {
	    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    View rowView = inflater.inflate(R.layout.row_notas, parent, false);
	    
	    String fecha = "";
	    String titulo = notes.get(position).getTitulo();
	    long timeStamp = notes.get(position).getTimestamp();
	    // A timestamp of 0 means the note has no save time and shows "---"; any other value is
	    // read as milliseconds since the epoch, as set from System.currentTimeMillis when the
	    // editor saves a note, and shown as dd/MM/yyyy in the device time zone.
	    if (timeStamp==0) fecha = "---";
	    else {
	    	SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
	    	Date myDate = new Date(timeStamp);
	    	fecha = sdf.format(myDate);
	    }
	    // The string resource takes the title and the formatted date as its two format arguments.
	    String displayTitulo = context.getString(R.string.ID_2600_notas_fecha, titulo, fecha);
	    
	    TextView textView = (TextView) rowView.findViewById(R.id.title_nota);
	    textView.setText(displayTitulo);
	    TextView contenido = (TextView) rowView.findViewById(R.id.content_nota);
	    contenido.setText((notes.get(position).getContenido()));

	    return rowView;
	  }

	@Override
	public int getCount() {
		// The count and the items come from the list reference given to the constructor, the same
		// one handed to the superclass.
		return notes.size();
	}

	@Override
	public Nota getItem(int position) {
		 return notes.get(position);
	}
}
