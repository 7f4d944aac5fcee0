package com.taldedor.android.stwidoctus.visortemas.datamanager;

import android.content.Context;
import android.content.res.Resources.Theme;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldedor.android.stwidoctus.visortemas.R;
import com.taldedor.android.stwidoctus.visortemas.tools.FontManager;

/**
 * CursorAdapter personalizado que nos permitirá enlazar el cursor con la
 * <code>ListView</code> de una manera trivial.
 * 
 */
public class AreasConocimientoCursorAdapter extends CursorAdapter {

	private static final String TAG = "AreasConocimientoCursorAdapter";
	private static final boolean D = false;

	public AreasConocimientoCursorAdapter(Context context, Cursor c, int flags) {
		// The flags argument is not forwarded. The superclass always gets 0, so it registers no
		// content observer and never requeries by itself. The caller must swap or change the
		// cursor to refresh the list.
		super(context, c, 0);

	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// attachToRoot is false because the ListView attaches each row view itself. newView only
		// builds the row, and bindView fills it each time the row is reused.
		View v = LayoutInflater.from(context).inflate(
				R.layout.list_item_contenido, parent, false);

		// Tipo de letra.
		FontManager.setTipoFuente(v,
				FontManager.FuentesPersonalizadas.FUENTE_AVANT_GARDE);

		return v;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {

		// TXT: Área de conocimiento.
		TextView txAreaConocimiento = (TextView) view
				.findViewById(R.id.tx_contenido);

		// getColumnIndexOrThrow throws if the cursor does not project area_conocimiento. The
		// cursor must come from a query that returns this column and the "_id" alias, such as
		// findAreasDeConocimiento.
		String area_conocimiento = cursor.getString(cursor
				.getColumnIndexOrThrow(BDAreasConocimientoAdapter.KEY_AREA_CONOCIMIENTO));

		txAreaConocimiento.setText(area_conocimiento);

		// Bind del resto de datos:
		ImageView icono_area_conocimiento = (ImageView) view
				.findViewById(R.id.icon);

		// ============= Recursos (imgs) dependientes el tema ==================
		
		// Obtenemos el id del recurso para el icono correspondiente a la imagen
		// de la vista de las áreas de conocimiento.
		Theme theme = context.getTheme();
		// The array holds a single attribute, so it is read back at index 0.
		TypedArray a = theme
				.obtainStyledAttributes(new int[] { R.attr.vt_icono_areas_conocimiento });
		// If the current theme does not define vt_icono_areas_conocimiento, the default drawable
		// is shown.
		int ico_areas_conocimiento = a.getResourceId(0,
				R.drawable.menta_ic_areas_conocimiento);
		a.recycle();
		
		// ==============================================================
		
		icono_area_conocimiento.setImageResource(ico_areas_conocimiento);
	}

}
