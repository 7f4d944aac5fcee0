/*
 * Reads tools and their categories from the inherited database handle and turns each row into a
 * Tool or an Especialidad. The two tool-list queries first read a stored database version from the
 * "versionPrefs" shared preferences, and only at 202001 or above do they keep just rows with
 * visible = 1. Each public method catches any exception, logs it under TAG and returns what it has
 * so far: a list that may be empty or partial, a null tool, or a default title.
 */
package com.cymezo.android.apps.id2.model.db.tools;

import android.content.Context;
import android.database.Cursor;

import com.cymezo.android.apps.id2.model.entities.tools.Tool;
import com.cymezo.core.idoctus.common.LogIdoctus;
import com.cymezo.core.idoctus.model.db.IdoctusDataSource;
import com.cymezo.core.idoctus.model.entities.Especialidad;

import java.util.ArrayList;

public class ToolsDataSource extends IdoctusDataSource {

	protected static final String TAG = "AppsDataSource";
	/**
	 * Kept alongside the superclass so the query methods can reach shared preferences.
	 */
	private Context context;


	public ToolsDataSource(Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * Maps only the row the caller has moved the cursor to. Name and description are trimmed, so a
	 * null in either throws, and the caller's catch then returns just the rows read before it. Any
	 * nonzero nativo value becomes true.
	 */
	private Tool cursorToTool(Cursor cursor) {
		Tool tool = new Tool();
		tool.setId(cursor.getInt(cursor.getColumnIndex("id")));
		tool.setName(cursor.getString(cursor.getColumnIndex("nombre")).trim());
		tool.setDescription(cursor.getString(cursor.getColumnIndex("descripcion")).trim());
		tool.setFilename(cursor.getString(cursor.getColumnIndex("filename")));
		tool.setKeywords(cursor.getString(cursor.getColumnIndex("keywords")));
		tool.setNativo(cursor.getInt(cursor.getColumnIndex("nativo")) != 0);
		return tool;
	}

	public ArrayList<Tool> getAllTools() {
		ArrayList<Tool> toolList = new ArrayList<Tool>();
		// Kept only when reading or parsing the stored version throws. A missing preference gives
		// "0", which parses to 0, so both cases use the unfiltered query.
		int versionDB = 200001;
		try {
			String versionDBS = context.getSharedPreferences("versionPrefs",
					Context.MODE_PRIVATE).getString("savedVersionDb", "0");
			versionDB = Integer.parseInt(versionDBS);
		} catch (Exception e) {

		}

		try {
			String query = "";
			// Example: a stored "202001" picks the visible = 1 query, while "202000" or the
			// default 0 lists every tool.
			if(versionDB<202001){
				 query =  "SELECT * FROM herramienta ORDER BY nombre COLLATE UNICODE";
			}else {
				 query =  "SELECT * FROM herramienta WHERE visible = 1 ORDER BY nombre COLLATE UNICODE";
			}
			Cursor cursor = database.rawQuery(query, null);
			try {
				cursor.moveToFirst();
				while (cursor.isAfterLast() == false) {
					Tool tool = cursorToTool(cursor);
					toolList.add(tool);
					cursor.moveToNext();
				}
			} finally {
				cursor.close();
			}
			
		} catch (Exception e) {
			LogIdoctus.e(TAG, "No hay herramientas", e);
		}
		return toolList;
	}
	
	public ArrayList<Tool> getAllToolsFromCategoria(int idCategoria) {
		ArrayList<Tool> toolList = new ArrayList<Tool>();
		int versionDB = 200001;
		try {
			String versionDBS = context.getSharedPreferences("versionPrefs",
					Context.MODE_PRIVATE).getString("savedVersionDb", "0");
			versionDB = Integer.parseInt(versionDBS);
		} catch (Exception e) {

		}
		// The visible filter is the default here and is replaced below for lower versions.
		// Ordering here uses plain nombre, without the UNICODE collation of getAllTools.
		String query = "SELECT * FROM herramienta as h INNER JOIN herramienta_categoria as hc " +
				"on h.id = hc.id_herramienta " +
				"WHERE hc.id_categoria = " +idCategoria
				+" AND visible = 1"
				+ " ORDER BY nombre";
		if(versionDB<202001) {
		query = "SELECT * FROM herramienta as h INNER JOIN herramienta_categoria as hc " +
				"on h.id = hc.id_herramienta " +
				"WHERE hc.id_categoria = " +idCategoria
				+ " ORDER BY nombre";
		}
		try {
			
			Cursor cursor = database.rawQuery(query, null);
			try {
				cursor.moveToFirst();
				while (cursor.isAfterLast() == false) {
					Tool tool = cursorToTool(cursor);
					toolList.add(tool);
					cursor.moveToNext();
				}
			} finally {
				cursor.close();
			}
			
		} catch (Exception e) {
			LogIdoctus.e(TAG, "No hay herramientas", e);
		}
		return toolList;
	}
	
	public ArrayList<Especialidad> getAllCategories() {
		ArrayList<Especialidad> categories = new ArrayList<Especialidad>();
		try {
			String query = "SELECT * FROM categoria_de_herramienta as cat "
					+ "INNER JOIN herramienta_categoria as her "
					+ "ON her.id_categoria = cat.id_categoria "
					+ "group by cat.id_categoria " //Solo las categorias que tienen alguna herramienta
					+ "order by orden";
			
			Cursor cursor = database.rawQuery(query, null);
			cursor.moveToFirst();
			while (cursor.isAfterLast() == false) {
				Especialidad category = cursorToSpeciality(cursor);
				categories.add(category);
				cursor.moveToNext();
			}
			cursor.close();
			
		} catch (Exception e) {
			LogIdoctus.e(TAG, "No hay categorias", e);
		}
		return categories;
	}
	
	
	/**
	 * Both sides of the category join carry id_categoria with equal values, so whichever column
	 * getColumnIndex finds gives the same id.
	 */
	private Especialidad cursorToSpeciality(Cursor cursor) {
		Especialidad especialidad = new Especialidad();
		especialidad.setId(cursor.getInt(cursor.getColumnIndex("id_categoria")));
		especialidad.setEspecialidad(cursor.getString(cursor.getColumnIndex("nombre")));
		return especialidad;
	}

	public Tool getHerramientaById(int toolId) {
		Tool herramienta = null;
		String query = "SELECT * FROM herramienta WHERE id = "+toolId;
		try {
			Cursor cursor = database.rawQuery(query, null);
			try {
				cursor.moveToFirst();
				// Matching rows overwrite one another, so the last one wins; with no row,
				// herramienta stays null.
				while(cursor.isAfterLast()==false){
					herramienta = cursorToTool(cursor);
					cursor.moveToNext();
				}
			} finally {
				cursor.close();
			}
		} catch (Exception e) {
			LogIdoctus.e(TAG, "exception en getHerramientaById", e);			
		}
		return herramienta;
	}

	public String getHerramientaTitleByFilename(String filenameHerramienta) {
		// Returned unchanged when no row matches or the query fails.
		String titulo = "Herramienta";
		// The filename is passed as a bound argument rather than spliced into the SQL text.
		String query = "SELECT nombre FROM herramienta WHERE filename = ?";
		try {
			Cursor cursor = database.rawQuery(query, new String[]{filenameHerramienta});
			cursor.moveToFirst();
			while(cursor.isAfterLast()==false){
				titulo = cursor.getString(cursor.getColumnIndex("nombre"));
				cursor.moveToNext();
			}
			cursor.close();
		} catch (Exception e) {
			LogIdoctus.e(TAG, "exception getHerramientaTitleByFilename", e);			
		}
		return titulo;
	}

}
