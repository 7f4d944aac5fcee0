/*
 * Reads the catalogue's navigation index, and the active ingredients and medicines attached to its
 * nodes, from the database field of the parent data source. Each row is turned into a PaMed,
 * NavIndex or NavigationIndex object. Every query method builds SQL text, runs it with rawQuery,
 * walks the cursor from the first row until it is after the last, and closes it. Most methods
 * catch any exception, log it under TAG and return the rows gathered so far, an empty object or
 * null. Ingredient links are addressed by the tuple tipo, nivel, parent_id and id together, so
 * callers pass the values an earlier level listing returned. The stored Context is used only to
 * read the saved database version, which decides which pathology query runs.
 */
package com.cymezo.core.idoctus.model.db.indice;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import com.cymezo.core.idoctus.common.LogIdoctus;
import com.cymezo.core.idoctus.model.db.IdoctusDataSource;
import com.cymezo.core.idoctus.model.entities.indice.NavIndex;
import com.cymezo.core.idoctus.model.entities.indice.NavigationIndex;
import com.cymezo.core.idoctus.model.entities.indice.PaMed;
import com.cymezo.core.idoctus.model.entities.medicamentos.PrincipioActivo;

import java.util.ArrayList;
import java.util.List;

/**
 * Consultas sobre el índice de navegación del Catálogo.
 */
public class IndiceNavegacionDataSource extends IdoctusDataSource {

	// Logging variables
	protected static final String TAG = "IndiceNavegacionDataSource";
	
	/**
	 * Kept so that getMedFromIndexPatoloNivel1 can open the versionPrefs shared preferences; the
	 * parent constructor receives the same context.
	 */
	private Context context;

	/**
	 * Constructor
	 * @param ctx {@link Context}
	 */
	public IndiceNavegacionDataSource(Context ctx){
		super(ctx);
		context=ctx;
	}

	/*  **** Indice de navegación - Principios activos *** */
	
	/**
	 * Lee todos los principios activos asociados a un nodo del indice de navegación, 
	 * incluyendo los combinados de manera que, si se selecciona uno, redirija al nodo
	 * que contenga la asociación
	 * 
	 * @param tipo {@link String}.
	 * @param nivel {@link String}.
	 * @param id {@link String}.
	 * @return
	 */
	public ArrayList<PaMed> getPaFromIndex(String tipo, String nivel, String parent_id, String id) {
		ArrayList<PaMed> pas = new ArrayList<>();
		PaMed pa = null;
		// The UNION ALL below has two branches with four placeholders each, bound strictly in
		// order. Positions one to four feed the single-ingredient branch and positions five to
		// eight feed the combination branch, so the node tuple is repeated rather than shared.
		String[] selectionArgs = new String[]{tipo, nivel, parent_id, id, tipo, nivel, parent_id, id};
		
		// The first branch joins links with tipo 0 to the pa table, and the second joins links
		// with tipo 8 to asociaciones. Both expose the same seven columns so UNION ALL can stack
		// them. Sorting the outer query by tipo and then pa_nombre puts every tipo 0 row before
		// any tipo 8 row, each group alphabetically, and UNION ALL keeps duplicate rows.
		String buscarSQL = "select * from ("
				+ "select pa_id, pa_nombre, tipo, pa.filtro_embarazo, pa.filtro_lactancia, "
				+ "pa.filtro_insuficienciarenal, pa.filtro_insuficienciahepatica from indice_navegacion_has_pa "
				+ "inner JOIN pa ON pa.id = indice_navegacion_has_pa.pa_id and tipo=0 "
				+ "WHERE indice_navegacion_has_pa.tipo_indice = ? "
				+ "AND indice_navegacion_has_pa.nivel = ? "
				+ "AND indice_navegacion_has_pa.parent_id = ? "
				+ "AND indice_navegacion_has_pa.id = ? "
				+ "UNION ALL "
				+ "select pa_id, pa_nombre, tipo, a.filtro_embarazo, a.filtro_lactancia, a.filtro_insuficienciarenal, a.filtro_insuficienciahepatica from indice_navegacion_has_pa "
				+ "inner JOIN asociaciones as a ON a.id_asociacion = indice_navegacion_has_pa.pa_id and tipo=8 "
				+ "WHERE indice_navegacion_has_pa.tipo_indice = ? "
				+ "AND indice_navegacion_has_pa.nivel = ? "
				+ "AND indice_navegacion_has_pa.parent_id = ? "
				+ "AND indice_navegacion_has_pa.id = ?) Pas "
				+ " order by tipo, pa_nombre";
		
		try {
			Cursor cursor = database.rawQuery(buscarSQL, selectionArgs);
			// On an empty result moveToFirst leaves the cursor after the last row, so the loop
			// never runs and an empty list is returned.
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				pa = this.cursorToPa(cursor);
				pas.add(pa);
				cursor.moveToNext();
			}
			cursor.close();
		} catch (Exception e) {
			// Any failure during the query or the row mapping is logged, and the list holds only
			// the rows added before it.
			com.cymezo.core.idoctus.common.LogIdoctus.e(TAG, "error getPaFromIndex", e);
		}
		
		return pas;
	}
	
	/**
	 * Crea el objeto PA a partir del cursor.
	 * @param cursor {@link Cursor}.
	 * @return {@link PaMed}.
	 */
	private PaMed cursorToPa(Cursor cursor) {
		PaMed pa = new PaMed();
		// getColumnIndex returns -1 when a column is absent, so tipo is optional and defaults to 0
		// when the cursor lacks it.
		if(cursor.getColumnIndex("tipo")!= -1)
			pa.setTipo(cursor.getInt(cursor.getColumnIndex("tipo")));
		else
			pa.setTipo(0);
		// The remaining columns are read unconditionally, so any query passed here must select
		// pa_id, pa_nombre and the four filter columns under exactly those names.
		pa.setId(cursor.getInt(cursor.getColumnIndex("pa_id")));
		pa.setNombre(cursor.getString(cursor.getColumnIndex("pa_nombre")));
		pa.setFiltroEmbarazo(cursor.getInt(cursor.getColumnIndex("filtro_embarazo")));
		pa.setFiltroInsuficienciaHepatica(cursor.getInt(cursor.getColumnIndex("filtro_insuficienciahepatica")));
		pa.setFiltroInsuficienciaRenal(cursor.getInt(cursor.getColumnIndex("filtro_insuficienciarenal")));
		pa.setFiltroLactancia(cursor.getInt(cursor.getColumnIndex("filtro_lactancia")));
		return pa;
	}

	/*  **** Índice de navegación - Especialidad/Act. Farmacológica *** */
	
	/**
	 * Consulta los principios activos para un nodo del índice ESP_AF. 
	 * @param categoria_id {@link String}.
	 * @return {@link ArrayList}<{@link PaMed}>.
	 */
	public ArrayList<PaMed> getPafromEspAf(String categoria_id) {

		ArrayList<PaMed> listPAs = new ArrayList<>();
		PaMed pa = null;

		// Links the category to pa through categoria_has_pa and groups by pa.id, so an ingredient
		// linked several times to the category appears once, in name order.
		String buscarMed_sql = "SELECT "
				+ "pa.id, pa.nombre, "
				+ "pa.filtro_embarazo, pa.filtro_lactancia, pa.filtro_insuficienciarenal, filtro_insuficienciahepatica "
				+ "FROM categoria_has_pa "
				+ "JOIN pa as pa ON pa.id = categoria_has_pa.principioactivo_id "
				+ "WHERE categoria_has_pa.categoria_id = ?"
				+ " group by pa.id order by pa.nombre";

		try {
			Cursor cursor = database.rawQuery(buscarMed_sql, new String[]{categoria_id});
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				pa = new PaMed();
				// Every row here is a single ingredient, so tipo is fixed at 0. The columns are
				// named id and nombre, not the pa_ prefixed names cursorToPa expects, which is why
				// the mapping is written inline.
				pa.setTipo(0);
				pa.setId(cursor.getInt(cursor.getColumnIndex("id")));
				pa.setNombre(cursor.getString(cursor.getColumnIndex("nombre")));
				pa.setFiltroEmbarazo(cursor.getInt(cursor.getColumnIndex("filtro_embarazo")));
				pa.setFiltroInsuficienciaHepatica(cursor.getInt(cursor.getColumnIndex("filtro_insuficienciahepatica")));
				pa.setFiltroInsuficienciaRenal(cursor.getInt(cursor.getColumnIndex("filtro_insuficienciarenal")));
				pa.setFiltroLactancia(cursor.getInt(cursor.getColumnIndex("filtro_lactancia")));
				listPAs.add(pa);
				cursor.moveToNext();
			}
			cursor.close();
		} catch (Exception e) {
			com.cymezo.core.idoctus.common.LogIdoctus.e(TAG, "error en getPafromEspAf()", e);
		}

		return listPAs;
	}
	
	/** Consulta los medicamentos para un principio activo asociado a las categorías del índice ESP_AF.
		Si se especifica laboratorio_id se filtra por ese laboratorio
		@param categoria_id {@link String}.
		@param laboratorio_id {@link String}.
		@return {@link ArrayList}<{@link PaMed}>.
	 *  
	 */
	public ArrayList<PaMed> getMedFromPaEspAf(String categoria_id, String laboratorio_id) {

		ArrayList<PaMed> listPAs = new ArrayList<>();
		PaMed medicamento = null;

		// The inner query walks category, then ingredient, then medicine links, grouping by
		// medicine id to drop repeats reached through several ingredients. The outer query then
		// groups by name and keeps min(id), and SQLite fills the bare columns from the row holding
		// that minimum. For example, ids 12 and 7 sharing a name yield one row with id 7.
		String buscarMed_sql = "select min(id) as id, KK.nombre, comercial,"
				+ " filtro_embarazo, filtro_lactancia, filtro_insuficienciarenal, filtro_insuficienciahepatica from ( "
				+ "SELECT "
				+ "medicamento.id, medicamento.nombre, medicamento.comercial, "
				+ "medicamento.filtro_embarazo, medicamento.filtro_lactancia, medicamento.filtro_insuficienciarenal, medicamento.filtro_insuficienciahepatica "
				+ "FROM categoria_has_pa "
				+ "JOIN pa as pa ON pa.id = categoria_has_pa.principioactivo_id "
				+ "JOIN medicamento_has_principioactivo as medicamento_has_principioactivo ON medicamento_has_principioactivo.principioactivo_id = pa.id "
				+ "JOIN medicamento as medicamento ON medicamento.id = medicamento_has_principioactivo.medicamento_id "
				+ "WHERE categoria_has_pa.categoria_id = ?"
				+ " GROUP BY medicamento.id ORDER BY medicamento.nombre) KK group by nombre";
		String[] selectionArgs = new String[]{categoria_id};

		// A non-null laboratorio_id swaps in the same query with an extra condition on
		// medicamento.laboratorio_id. The argument array becomes categoria_id followed by
		// laboratorio_id, matching the placeholder order.
		if(laboratorio_id!= null){
			 buscarMed_sql = "select min(id) as id, KK.nombre, comercial,"
			 		+ " filtro_embarazo, filtro_lactancia, filtro_insuficienciarenal, filtro_insuficienciahepatica from ( "
					+ "SELECT "
					+ "medicamento.id, medicamento.nombre, medicamento.comercial, "
					+ "medicamento.filtro_embarazo, medicamento.filtro_lactancia, medicamento.filtro_insuficienciarenal, medicamento.filtro_insuficienciahepatica "
					+ "FROM categoria_has_pa "
					+ "JOIN pa as pa ON pa.id = categoria_has_pa.principioactivo_id "
					+ "JOIN medicamento_has_principioactivo as medicamento_has_principioactivo ON medicamento_has_principioactivo.principioactivo_id = pa.id "
					+ "JOIN medicamento as medicamento ON medicamento.id = medicamento_has_principioactivo.medicamento_id "
					+ "WHERE categoria_has_pa.categoria_id = ? "
					+ "AND medicamento.laboratorio_id= ?"
					+ " GROUP BY medicamento.id ORDER BY medicamento.nombre) KK group by nombre";
			selectionArgs = new String[]{categoria_id, laboratorio_id};
		}

		try {
			Cursor cursor = database.rawQuery(buscarMed_sql, selectionArgs);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				medicamento = new PaMed();
				// Each row becomes a PaMed with tipo 1, the same value cursorToMed sets for
				// medicines.
				medicamento.setTipo(1);
				medicamento.setId(cursor.getInt(cursor.getColumnIndex("id")));
				medicamento.setNombre(cursor.getString(cursor.getColumnIndex("nombre")));
				medicamento.setFiltroEmbarazo(cursor.getInt(cursor.getColumnIndex("filtro_embarazo")));
				medicamento.setFiltroInsuficienciaHepatica(cursor.getInt(cursor.getColumnIndex("filtro_insuficienciahepatica")));
				medicamento.setFiltroInsuficienciaRenal(cursor.getInt(cursor.getColumnIndex("filtro_insuficienciarenal")));
				medicamento.setFiltroLactancia(cursor.getInt(cursor.getColumnIndex("filtro_lactancia")));
				listPAs.add(medicamento);
				cursor.moveToNext();
			}
			cursor.close();
		} catch (Exception e) {
			com.cymezo.core.idoctus.common.LogIdoctus.e(TAG, "error en getMedFromPaEspAf()", e);
		}

		return listPAs;
	}

	/*  **** Índice de navegación - Patologías *** */
	
	/**
	 * Consulta los medicamentos para un principio activo asociado a las patologías 
	 * del índice PATOLO. 
	 * @param patologia_id {@link String}.
	 * @param laboratorio_id {@link String}.
	 * @return {@link ArrayList}<{@link PaMed}>.
	 */
	public ArrayList<PaMed> getMedFromIndexPatoloNivel1(String patologia_id, String laboratorio_id) {

		ArrayList<PaMed> medicamentos = new ArrayList<>();
		String[] selectionArgs = new String[1];
		selectionArgs[0] = patologia_id;
		// This default survives only if the preference read throws. A missing savedVersionDb key
		// yields "0", which parses to 0 and selects the older query.
		int versionApp = 210001;
		try {
			SharedPreferences versionPrefs = context.getSharedPreferences("versionPrefs", Context.MODE_PRIVATE);
			// A stored value that is not an integer throws NumberFormatException, which the empty
			// catch swallows, leaving 210001, which is also below the threshold.
			versionApp = Integer.parseInt(versionPrefs.getString("savedVersionDb", "0"));
		} catch (Exception e) {
		}

		// Con versiones de base de datos anteriores a la 214001 se usa la consulta antigua por id de patología.
		if(versionApp < 214001)
			medicamentos = getMedFromIndexPatolo(patologia_id, laboratorio_id);
		else {
			// Matches patolo_epigrafe_medicamento on the enfermedad column rather than
			// id_patologia and keeps only epigrafe_id 3. The optional laboratory condition is
			// appended before GROUP BY so the clauses stay in valid order.
			String buscarMed_sql = "SELECT min(m.id), m.id, m.nombre, m.comercial, filtro_embarazo, filtro_lactancia,"
					+ " filtro_insuficienciarenal, filtro_insuficienciahepatica "
					+ "FROM medicamento AS m "
					+ "INNER JOIN patolo_epigrafe_medicamento as p on p.medicamento_id = m.id "
					+ "WHERE p.enfermedad = ? and epigrafe_id = 3";
			if (laboratorio_id != null) {
				buscarMed_sql += " and m.laboratorio_id = ?";
				// The array is rebuilt so the bound values follow the placeholder order:
				// enfermedad first, then laboratorio_id.
				selectionArgs = new String[]{patologia_id, laboratorio_id};
			}
			buscarMed_sql += " GROUP BY m.nombre ORDER BY m.nombre";

			try {
				Cursor cursor = database.rawQuery(buscarMed_sql, selectionArgs);
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					medicamentos.add(this.cursorToMed(cursor));
					cursor.moveToNext();
				}
				cursor.close();
			} catch (Exception e) {
				// After logging, the older id_patologia query replaces the result entirely,
				// discarding any rows this query had already added.
				com.cymezo.core.idoctus.common.LogIdoctus.e(TAG, "error en getMedFromIndexPatoloNivel1()", e);
				// Failsafe
				medicamentos = getMedFromIndexPatolo(patologia_id, laboratorio_id);
			}
		}
		
		return medicamentos;
	}

	/**
	 * Consulta los medicamentos asociados a una patología/enfermedad VERSIÓN 1.
	 * @param patologia_id ID de la patología/enfermedad.
	 * @param laboratorio_id En caso de tener un filtro por Id de Laboratorio, es el ID.
	 * @return Array con los medicamentos.
	 */
	public ArrayList<PaMed> getMedFromIndexPatolo(String patologia_id, String laboratorio_id) {
		ArrayList<PaMed> medicamentos = new ArrayList<>();
		String[] selectionArgs = new String[1];
		selectionArgs[0] = patologia_id;

		// min(m.id) is selected next to m.id, so cursorToMed still finds a column named id. With
		// GROUP BY m.nombre, SQLite takes the bare columns from the row holding the minimum id,
		// giving one row per medicine name.
		String buscarMed_sql = "SELECT min(m.id), m.id, m.nombre, m.comercial, filtro_embarazo, filtro_lactancia,"
				+ " filtro_insuficienciarenal, filtro_insuficienciahepatica "
				+ "FROM medicamento AS m "
				+ "INNER JOIN patolo_epigrafe_medicamento as p on p.medicamento_id = m.id "
				+ "WHERE p.id_patologia = ? and epigrafe_id = 3";
		// A null laboratorio_id keeps the single placeholder; otherwise the condition goes in
		// before GROUP BY and a second argument is bound.
		if(laboratorio_id!= null){
			buscarMed_sql +=  " and m.laboratorio_id = ?";
			selectionArgs = new String[]{patologia_id, laboratorio_id};
		}
		buscarMed_sql += " GROUP BY m.nombre ORDER BY m.nombre";

		try {
			Cursor cursor = database.rawQuery(buscarMed_sql, selectionArgs);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				medicamentos.add(this.cursorToMed(cursor));
				cursor.moveToNext();
			}
			cursor.close();
		} catch (Exception e) {
			com.cymezo.core.idoctus.common.LogIdoctus.e(TAG, "error en getMedFromIndexPatolo()", e);
		}
		
		return medicamentos;
	}

	/*  **** Índice de navegación - ATC *** */
	
	/**
	 * Consulta los medicamentos para un principio activo asociado a los atc 
	 * del índice ATC. 
	 * @param atc {@link String}.
	 * @param laboratorio_id {@link String}.
	 * @return {@link ArrayList}<{@link PaMed}>.
	 */
	public ArrayList<PaMed> getMedFromIndexATC(String atc, String laboratorio_id) {
		
		ArrayList<PaMed> medicamentos = new ArrayList<>();
		// atc is bound twice, once inside length(?) and once as the compared value, which turns
		// the WHERE into a prefix match. For atc "X12" the length is 3, so every medicine whose
		// atc starts with X12 qualifies, however long its own code is.
		String[] selectionArgs = new String[]{atc, atc};
		// Grouping by nombre with min(id) aliased as id gives one entry per medicine name, the
		// form cursorToMed reads.
		String buscarMed_sql = "SELECT  min(id) as id,  nombre, atc, comercial, filtro_embarazo, filtro_lactancia, filtro_insuficienciarenal, filtro_insuficienciahepatica "
				+ "FROM medicamento "
				+ "WHERE substr(atc,1,length(?)) = ? "
				+ "GROUP BY nombre "
				+ "ORDER BY nombre";
		
		// The laboratory variant adds a third placeholder, so the arguments become atc, atc,
		// laboratorio_id in that order.
		if(laboratorio_id!= null){
			buscarMed_sql =  "SELECT min(id) as id, nombre, atc, comercial, filtro_embarazo, filtro_lactancia, filtro_insuficienciarenal, filtro_insuficienciahepatica "
					+ "FROM medicamento "
					+ "WHERE substr(atc,1,length(?)) = ? "
					+ "and laboratorio_id = ?"
					+ " GROUP BY nombre "
					+ "ORDER BY nombre";
			selectionArgs = new String[]{atc, atc, laboratorio_id};
		}
		
		try {
			Cursor cursor = database.rawQuery(buscarMed_sql, selectionArgs);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				PaMed medicamento = this.cursorToMed(cursor);
				medicamentos.add(medicamento);
				cursor.moveToNext();
			}
			cursor.close();
		} catch (Exception e) {
			com.cymezo.core.idoctus.common.LogIdoctus.e(TAG, "error en getMedFromIndexATC()", e);
		}
		

		return medicamentos;
	}
	
	/*  **** Índice de navegación - PAs *** */
	
	/**
	 * Consulta los medicamentos para un principio activo asociado a los pas 
	 * del índice PAs. 
	 * @param tipoIndice {@link String}.
	 * @param id {@link String}.
	 * @param laboratorio_id {@link String}.
	 * @return {@link ArrayList}<{@link PaMed}>.
	 */
	public ArrayList<PaMed> getMedFromPaIndex(String tipoIndice, String nivel, String parentId, String id, String laboratorio_id) {
		
		ArrayList<PaMed> medicamentos = new ArrayList<>();
		// The same eight-value layout as getPaFromIndex: the node tuple once for each UNION ALL
		// branch.
		String[] selectionArgs = new String[]{tipoIndice, nivel, parentId, id, tipoIndice, nivel, parentId, id};
		// The PAS branch reaches medicines directly through links with tipo 0. The COMBINACIONES
		// branch expands each link whose tipo is not 0 into its ingredients through
		// asociaciones_pas. It keeps a medicine only when the combination's ingredient count is at
		// most the number of those ingredients the medicine contains, so a two-ingredient
		// combination needs a medicine holding both. Each branch groups by name, but UNION ALL can
		// still return the same medicine from both branches.
		String buscarMed_sql = "select * from ( "
				+ "select min(m.id), m.id, m.nombre, m.comercial, m.filtro_embarazo, m.filtro_lactancia, m.filtro_insuficienciarenal, m.filtro_insuficienciahepatica "
				+ "from medicamento as m "
				+ "inner join medicamento_has_principioactivo as mp on mp.medicamento_id = m.id "
				+ "inner join indice_navegacion_has_pa as p on p.pa_id = mp.principioactivo_id "
				+ "where tipo_indice = ? "
				+ "AND nivel = ? "
				+ "AND parent_id = ? "
				+ "AND p.id = ?"
				+ " and tipo = 0 "
				+ "GROUP BY m.nombre "
				+ "ORDER BY m.nombre "
				+ ") PAS UNION ALL "
				+ "select * from ( "
				+ "select min(m.id), m.id, m.nombre, m.comercial, m.filtro_embarazo, m.filtro_lactancia, m.filtro_insuficienciarenal, m.filtro_insuficienciahepatica "
				+ "from indice_navegacion_has_pa as i "
				+ "inner join asociaciones_pas as ap on ap.id_asociacion = i.pa_id "
				+ "inner join pa as p on p.id = ap.id_pa "
				+ "inner join medicamento_has_principioactivo as mp on mp.principioactivo_id = p.id "
				+ "inner join medicamento as m on m.id = mp.medicamento_id "
				+ "where i.tipo_indice = ? "
				+ "AND i.nivel = ? "
				+ "AND i.parent_id = ? "
				+ "AND i.id = ? "
				+ "and i.tipo <> 0 "
				+ "and ( (select count(*) from asociaciones_pas where id_asociacion = i.pa_id) <= (select count(*) from medicamento as mm inner join medicamento_has_principioactivo as mmp on mmp.medicamento_id = mm.id where mmp.principioactivo_id in (select id_pa from asociaciones_pas where id_asociacion = ap.id_asociacion) and  mm.id = m.id) ) "
				+ "GROUP BY m.nombre "
				+ "ORDER BY m.nombre"
				+ ") COMBINACIONES";
		
		// With a laboratory filter, each branch gains a condition on m.laboratorio_id. The
		// argument array grows to ten values: the node tuple plus laboratorio_id, then the same
		// again.
		if(laboratorio_id!= null){
			buscarMed_sql = "select * from ( "
					+ "select min(m.id), m.id, m.nombre, m.comercial, m.filtro_embarazo, m.filtro_lactancia, m.filtro_insuficienciarenal, m.filtro_insuficienciahepatica "
					+ "from medicamento as m "
					+ "inner join medicamento_has_principioactivo as mp on mp.medicamento_id = m.id "
					+ "inner join indice_navegacion_has_pa as p on p.pa_id = mp.principioactivo_id "
					+ "where tipo_indice = ? "
					+ "AND nivel = ? "
					+ "AND parent_id = ? "
					+ "AND p.id = ?"
					+ " and tipo = 0 "
					+ "and m.laboratorio_id = ?"
					+ " GROUP BY m.nombre "
					+ "ORDER BY m.nombre "
					+ ") PAS UNION ALL "
					+ "select * from ( "
					+ "select min(m.id), m.id, m.nombre, m.comercial, m.filtro_embarazo, m.filtro_lactancia, m.filtro_insuficienciarenal, m.filtro_insuficienciahepatica "
					+ "from indice_navegacion_has_pa as i "
					+ "inner join asociaciones_pas as ap on ap.id_asociacion = i.pa_id "
					+ "inner join pa as p on p.id = ap.id_pa "
					+ "inner join medicamento_has_principioactivo as mp on mp.principioactivo_id = p.id "
					+ "inner join medicamento as m on m.id = mp.medicamento_id "
					+ "where i.tipo_indice = ? "
					+ "AND i.nivel = ? "
					+ "AND i.parent_id = ? "
					+ "AND i.id = ? "
					+ "and i.tipo <> 0  "
					+ "and m.laboratorio_id = ?"
					+ " and ( (select count(*) from asociaciones_pas where id_asociacion = i.pa_id) <= (select count(*) from medicamento as mm inner join medicamento_has_principioactivo as mmp on mmp.medicamento_id = mm.id where mmp.principioactivo_id in (select id_pa from asociaciones_pas where id_asociacion = ap.id_asociacion) and  mm.id = m.id) ) "
					+ "GROUP BY m.nombre "
					+ "ORDER BY m.nombre"
					+ ") COMBINACIONES";
			selectionArgs = new String[]{tipoIndice, nivel, parentId, id, laboratorio_id,
					tipoIndice, nivel, parentId, id, laboratorio_id};
		}

		try {
			Cursor cursor = database.rawQuery(buscarMed_sql, selectionArgs);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				PaMed medicamento = this.cursorToMed(cursor);
				medicamentos.add(medicamento);
				cursor.moveToNext();
			}
			cursor.close();
		} catch (Exception e) {
			com.cymezo.core.idoctus.common.LogIdoctus.e(TAG, "error en getMedFromPaIndex()", e);
		}

		return medicamentos;
	}

	/**
	 * Crea un objeto PA_MED a partir de un cursor.
	 * @param cursor {@link Cursor}
	 * @return {@link PaMed}
	 */
	private PaMed cursorToMed(Cursor cursor) {
		// Every object built here carries tipo 1. The calling queries must expose columns named id
		// and nombre and the four filter columns; a query that selects only min(...) without the
		// plain id column would make the id lookup fail.
		PaMed medicamento = new PaMed();
		medicamento.setTipo(1);
		medicamento.setId(cursor.getInt(cursor.getColumnIndex("id")));
		medicamento.setNombre(cursor.getString(cursor.getColumnIndex("nombre")));
		medicamento.setFiltroEmbarazo(cursor.getInt(cursor.getColumnIndex("filtro_embarazo")));
		medicamento.setFiltroInsuficienciaHepatica(cursor.getInt(cursor.getColumnIndex("filtro_insuficienciahepatica")));
		medicamento.setFiltroInsuficienciaRenal(cursor.getInt(cursor.getColumnIndex("filtro_insuficienciarenal")));
		medicamento.setFiltroLactancia(cursor.getInt(cursor.getColumnIndex("filtro_lactancia")));
		return medicamento;
	}

	/** Indice ATC */

	/** Primer nivel indice ATC **/
	public List<NavigationIndex> getATCIndex() {
		List<NavigationIndex> displayNodes = new ArrayList<>();
		String[] selectionArgs = new String[1];
		selectionArgs[0] = "atc";
		try {
			// Lists the top level, nivel 1, of the nodes whose tipo is "atc", ordered by id; on
			// error the list holds only the rows read before it.
			Cursor cursor = database.rawQuery(
					"SELECT tipo, nivel, parent_id, id, nombre, lbl_id, is_final "
							+ "FROM indice_navegacion "
							+ "WHERE tipo = ? "
							+ "AND nivel = 1 "
							+ "ORDER BY id",
					selectionArgs);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				NavigationIndex navIndex = this.cursorToNavIndex(cursor);
				displayNodes.add(navIndex);
				cursor.moveToNext();
			}
			cursor.close();
		} catch (Exception e) {
			LogIdoctus.e(TAG, "Error en getATCIndex", e);
		}
		return displayNodes;
	}

	public List<NavigationIndex> getATCIndexbyLevelId(String nivel, String parentId) {
		List<NavigationIndex> displayNodes = new ArrayList<>();
		String[] selectionArgs = new String[3];
		selectionArgs[0] = "atc";
		selectionArgs[1] = nivel;
		selectionArgs[2] = parentId;
		// Lists the children of one node: nivel is the level being listed and parentId the id of
		// the parent node. Both are bound as text, and the results are ordered by id.
		String buscarIndice_sql = "SELECT tipo, nivel, parent_id, id, nombre, lbl_id, is_final "
				+ "FROM indice_navegacion "
				+ "WHERE tipo = ? "
				+ "AND nivel = ? "
				+ "AND parent_id = ? "
				+ "ORDER BY id";
		try {
			Cursor cursor = database.rawQuery(
					buscarIndice_sql,
					selectionArgs);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				NavigationIndex navIndex = this.cursorToNavIndex(cursor);
				displayNodes.add(navIndex);
				cursor.moveToNext();
			}
			cursor.close();
		} catch (Exception e) {
			LogIdoctus.e(TAG, "Error en getATCIndexbyLevelId", e);
		}

		return displayNodes;
	}

	public NavigationIndex getATCIndexbyPaId(int paId, int indexTipo) {
		NavigationIndex displayNode = new NavigationIndex();
		String[] selectionArgs = new String[1];
		selectionArgs[0] = "atc";
		// paId and indexTipo are ints concatenated into the SQL text, while only the index type
		// "atc" is bound. The join keeps link rows at nivel 4 with the given tipo and returns the
		// index node sharing their id.
		String select = "SELECT indice.tipo, indice.nivel, indice.parent_id, "
				+ "indice.id, indice.nombre, indice.lbl_id, indice.is_final "
				+ "FROM indice_navegacion_has_pa "
				+ "inner join indice_navegacion as indice on indice.id = "
				+ "indice_navegacion_has_pa.id "
				+ "WHERE pa_id = " + paId + " "
				+ "and tipo_indice = ? "
				+ "and indice_navegacion_has_pa.nivel = 4 "
				+ "and indice_navegacion_has_pa.tipo = " + indexTipo;
		Cursor cursor = null;
		try {
			cursor = database.rawQuery(select, selectionArgs);
			// Only the first matching row is read. With no match, moveToFirst leaves the cursor
			// past the end, the getString calls throw, and the catch returns null instead of the
			// empty node.
			cursor.moveToFirst();
			displayNode.setId(cursor.getString(cursor.getColumnIndex("id")));
			displayNode.setName(cursor.getString(cursor.getColumnIndex("nombre")));
			displayNode.setParent_id(cursor.getString(cursor.getColumnIndex("parent_id")));
			cursor.moveToNext();
			cursor.close();
		} catch (Exception e) {
			LogIdoctus.e(TAG, "getATCIndexbyPaId", e);
			if (cursor != null) cursor.close();
			return null;
		}
		return displayNode;
	}

	public List<NavigationIndex> getATCIndexbyPas(ArrayList<PrincipioActivo> principios, int indexTipo) {
		List<NavigationIndex> displayNodes = new ArrayList<>();
		String[] selectionArgs = new String[1];
		selectionArgs[0] = "atc";
		// Builds a parenthesised IN list from the ingredient ids; for example, ids 5, 9 and 14
		// give "(5, 9, 14)". A null list throws before the try block is reached.
		String stringPas = "(";
		for(int i = 0; i<principios.size(); i++){
			if(i == 0)
				stringPas+= principios.get(i).getId();
			else
				stringPas+= ", "+principios.get(i).getId();
		}
		stringPas+=")";

		// GROUP BY indice.id returns each nivel 4 node once, even when several of the given
		// ingredients link to it.
		String select = "SELECT indice.tipo, indice.nivel, indice.parent_id, "
				+ "indice.id, indice.nombre, indice.lbl_id, indice.is_final "
				+ "FROM indice_navegacion_has_pa "
				+ "inner join indice_navegacion as indice on indice.id = "
				+ "indice_navegacion_has_pa.id "
				+ "WHERE pa_id IN " + stringPas
				+ " and tipo_indice = ? "
				+ "and indice_navegacion_has_pa.nivel = 4 "
				+ "and indice_navegacion_has_pa.tipo = " + indexTipo
				+ " GROUP BY indice.id";
		try {
			Cursor cursor = database.rawQuery(select, selectionArgs);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				NavigationIndex displayNode = new NavigationIndex();
				displayNode.setId(cursor.getString(cursor.getColumnIndex("id")));
				displayNode.setName(cursor.getString(cursor.getColumnIndex("nombre")));
				displayNode.setParent_id(cursor.getString(cursor.getColumnIndex("parent_id")));
				displayNode.setNivel(cursor.getString(cursor.getColumnIndex("nivel")));
				displayNodes.add(displayNode);
				cursor.moveToNext();
			}
			cursor.close();
		} catch (Exception e) {
			LogIdoctus.e(TAG, "getATCIndexbyPaId", e);
			// On failure this method returns the list read so far, whereas getATCIndexbyPaId
			// returns null.
			return displayNodes;
		}
		return displayNodes;
	}

	public NavigationIndex getATCIndexbyMedId(int medId) {
		NavigationIndex displayNode = new NavigationIndex();
		String[] selectionArgs = new String[1];
		selectionArgs[0] = String.valueOf(medId);
		Cursor cursor = null;
		try {
			// Maps a medicine to the index node whose id equals its grupo_terapeutico column; the
			// node is found by id alone, whatever its tipo.
			cursor = database.rawQuery(
					"SELECT indice.parent_id, indice.id, indice.nombre, indice.nivel "
							+ "FROM medicamento "
							+ "inner join indice_navegacion as indice on "
							+ "indice.id = medicamento.grupo_terapeutico "
							+ "WHERE medicamento.id = ?",
					selectionArgs);
			// An unknown medicine, or one whose grupo_terapeutico matches no node, leaves the
			// cursor empty; the reads then throw and the caller receives null.
			cursor.moveToFirst();
			displayNode.setId(cursor.getString(cursor.getColumnIndex("id")));
			displayNode.setName(cursor.getString(cursor.getColumnIndex("nombre")));
			displayNode.setParent_id(cursor.getString(cursor.getColumnIndex("parent_id")));
			displayNode.setNivel(cursor.getString(cursor.getColumnIndex("nivel")));
			cursor.close();
		} catch (Exception e) {
			LogIdoctus.e(TAG, "getATCIndexbyMedId", e);
			if (cursor != null) cursor.close();
			return null;
		}
		return displayNode;
	}

	/** Medicamento - Laboratorio */

	public ArrayList<NavIndex> getMedicamentbyLab(int labId) {
		ArrayList<NavIndex> displayNodes = new ArrayList<>();
		// labId is an int placed directly into the SQL, so no arguments are bound. Grouping by
		// nombre with min(id) gives one entry per medicine name, carrying the lowest id.
		String buscarMed_sql = "SELECT min(id) as id, nombre, comercial "
				+ "FROM medicamento "
				+ "WHERE laboratorio_id = " + labId + " "
				+ "GROUP BY nombre "
				+ "ORDER BY nombre ASC";
		// There is no try/catch here, so a database error propagates to the caller.
		Cursor cursor = database.rawQuery(buscarMed_sql, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			NavIndex displayNode = new NavIndex();
			// The id is read as an int and stored as text in NavIndex; every entry is marked as a
			// plain row, not a header.
			displayNode.setId(String.valueOf(cursor.getInt(cursor.getColumnIndex("id"))));
			displayNode.setName(cursor.getString(cursor.getColumnIndex("nombre")));
			displayNode.setHeader(false);
			displayNodes.add(displayNode);
			cursor.moveToNext();
		}
		cursor.close();
		return displayNodes;
	}

	public ArrayList<NavIndex> getMedicamentbyLabWihHeaders(int labId) {
		ArrayList<NavIndex> displayNodes = new ArrayList<>();
		ArrayList<NavIndex> comercial = new ArrayList<>();
		ArrayList<NavIndex> generico = new ArrayList<>();
		String buscarMed_sql = "SELECT min(id) as id, nombre, comercial "
				+ "FROM medicamento "
				+ "WHERE laboratorio_id = " + labId + " "
				+ "GROUP BY nombre "
				+ "ORDER BY nombre ASC";
		Cursor cursor = database.rawQuery(buscarMed_sql, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			NavIndex displayNode = new NavIndex();
			displayNode.setId(String.valueOf(cursor.getInt(cursor.getColumnIndex("id"))));
			displayNode.setName(cursor.getString(cursor.getColumnIndex("nombre")));
			displayNode.setHeader(false);
			// A comercial value of 1 puts the row in the commercial group. Any other value,
			// including NULL, which getInt reads as 0, puts it in the generic group.
			if(cursor.getInt(cursor.getColumnIndex("comercial"))==1)
				comercial.add(displayNode);
			else
				generico.add(displayNode);
			cursor.moveToNext();
		}

		// Each non-empty group is preceded by a header entry with id "0" and the header flag set.
		// Commercial names come before generics, each still in name order, and an empty group adds
		// no header. For example, three commercial rows and no generic ones give four entries.
		if(comercial.size()>0)	{
			NavIndex header = new NavIndex();
			header.setId("0");
			header.setName("Comerciales");
			header.setHeader(true);
			displayNodes.add(header);
			displayNodes.addAll(comercial);
		}

		if(generico.size()>0)	{
			NavIndex header = new NavIndex();
			header.setId("0");
			header.setName("Genéricos");
			header.setHeader(true);
			displayNodes.add(header);
			displayNodes.addAll(generico);
		}
		cursor.close();
		return displayNodes;
	}

	/** Indice Especialidad */
	public List<NavigationIndex> getEspecialidadesIndex(String tipo) {
		List<NavigationIndex> displayNodes = new ArrayList<>();
		String[] selectionArgs = new String[1];
		selectionArgs[0] = tipo;
		try {
			// Unlike the ATC levels, which sort by id, these nodes sort by name with Android's
			// LOCALIZED collation, so accented names follow the device locale.
			Cursor cursor = database.rawQuery(
					"SELECT tipo, nivel, parent_id, id, nombre, lbl_id, is_final "
							+ "FROM indice_navegacion "
							+ "WHERE tipo = ? AND nivel = 1 "
							+ "order by nombre collate LOCALIZED asc",
					selectionArgs);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				NavigationIndex navIndex = this.cursorToNavIndex(cursor);
				displayNodes.add(navIndex);
				cursor.moveToNext();
			}
			cursor.close();
		} catch (Exception e) {
			LogIdoctus.e(TAG, "Error getEspecialidadesIndex", e);
		}

		return displayNodes;
	}

	public List<NavigationIndex> getEspecialidadesIndexbyLevelId(String tipo, String nivel, String parentId) {
		List<NavigationIndex> displayNodes = new ArrayList<>();
		String[] selectionArgs = new String[3];
		selectionArgs[0] = tipo;
		selectionArgs[1] = nivel;
		selectionArgs[2] = parentId;
		// tipo is supplied by the caller, so the same listing serves any index type stored in
		// indice_navegacion, with nivel and parentId selecting the children of one node.
		String buscarIndice_sql = "SELECT tipo, nivel, parent_id, id, nombre, lbl_id, is_final "
				+ "FROM indice_navegacion "
				+ "WHERE tipo = ? "
				+ "AND nivel = ? "
				+ "AND parent_id = ? order by nombre collate LOCALIZED asc";
		try {
			Cursor cursor = database.rawQuery(
					buscarIndice_sql,
					selectionArgs);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				NavigationIndex navIndex = this.cursorToNavIndex(cursor);
				displayNodes.add(navIndex);
				cursor.moveToNext();
			}
			cursor.close();
		} catch (Exception e) {
			LogIdoctus.e(TAG, "Error en getEspecialidadesIndexbyLevelId", e);
		}

		return displayNodes;
	}

	private NavigationIndex cursorToNavIndex(Cursor cursor) {
		// Reads all seven columns that the index listings select. getATCIndexbyMedId selects only
		// four of them, so it fills its node by hand instead of calling this. is_final is read as
		// an int.
		NavigationIndex navIndex = new NavigationIndex();
		navIndex.setId(cursor.getString(cursor.getColumnIndex("id")));
		navIndex.setName(cursor.getString(cursor.getColumnIndex("nombre")));
		navIndex.setTipo(cursor.getString(cursor.getColumnIndex("tipo")));
		navIndex.setNivel(cursor.getString(cursor.getColumnIndex("nivel")));
		navIndex.setFinal(cursor.getInt(cursor.getColumnIndex("is_final")));
		navIndex.setParent_id(cursor.getString(cursor.getColumnIndex("parent_id")));
		navIndex.setLbl_id(cursor.getString(cursor.getColumnIndex("lbl_id")));
		return navIndex;
	}

	public NavigationIndex getNavigationIndexById(String indice_navegacion_id) {
		NavigationIndex navIndex = new NavigationIndex();
		// Filters on the indice_navegacion_id column rather than id. If several rows match, each
		// overwrites navIndex, so the last one wins. With no match, or on error, the empty
		// NavigationIndex created first is returned, never null.
		String buscarIndice_sql = "SELECT tipo, nivel, parent_id, id, nombre, lbl_id, is_final "
				+ "FROM indice_navegacion "
				+ "WHERE indice_navegacion_id = ?";
		try {
			Cursor cursor = database.rawQuery(
					buscarIndice_sql,
					new String[]{indice_navegacion_id});
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				navIndex = this.cursorToNavIndex(cursor);
				cursor.moveToNext();
			}
			cursor.close();
		} catch (Exception e) {
			LogIdoctus.e(TAG, "Error en getNavigationIndexById", e);
		}

		return navIndex;
	}

	public NavigationIndex getNavigationIndexByATC(String id) {
		NavigationIndex navIndex = new NavigationIndex();
		String[] selectionArgs = new String[]{id};
		// Finds the node by lbl_id instead of id, with the same last-row-wins and empty-object
		// behaviour as getNavigationIndexById.
		String buscarIndice_sql = "SELECT tipo, nivel, parent_id, id, nombre, lbl_id, is_final "
				+ "FROM indice_navegacion "
				+ "WHERE lbl_id = ?";
		try {
			Cursor cursor = database.rawQuery(
					buscarIndice_sql,
					selectionArgs);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				navIndex = this.cursorToNavIndex(cursor);
				cursor.moveToNext();
			}
			cursor.close();
		} catch (Exception e) {
			LogIdoctus.e(TAG, "Error en getNavigationIndexByATC", e);
		}

		return navIndex;
	}

	/** Indice Searchfield */

	public List<NavigationIndex> getActividadFarmabyPas(List<PrincipioActivo> pas) {
		List<NavigationIndex> actividades = new ArrayList<>();
		// The first flag puts a comma before every id except the first, so ids 3 and 8 give "(3,
		// 8) "; the trailing space separates the list from GROUP BY.
		String stringPas = "(";
		boolean first = true;
		for(PrincipioActivo pa:pas){
			if(first)
				stringPas+= pa.getId();
			else
				stringPas+= ", "+pa.getId();
			first = false;
		}
		stringPas+=") ";

		// LEFT JOIN keeps activity links that have no row in actividad_farmacologica, with nombre
		// then NULL. GROUP BY nombre merges activities that share a name, and all NULL names, into
		// single entries.
		String buscarActividad_sql ="SELECT f.id_actividad_farmacologica, af.nombre "
				+ "FROM pa_has_actividad_farmacologica AS f "
				+ "LEFT JOIN actividad_farmacologica AS af "
				+ "ON f.id_actividad_farmacologica = af.id "
				+ "WHERE f.id_pa IN " + stringPas
				+ "GROUP BY nombre ORDER BY nombre";

		try {
			Cursor cursor = database.rawQuery(buscarActividad_sql, null);
			cursor.moveToFirst();

			while (!cursor.isAfterLast()) {
				NavigationIndex navigationIndex = new NavigationIndex();
				navigationIndex.setId(cursor.getString(cursor.getColumnIndex("id_actividad_farmacologica")));
				navigationIndex.setName(cursor.getString(cursor.getColumnIndex("nombre")));
				actividades.add(navigationIndex);
				cursor.moveToNext();
			}
			cursor.close();
		} catch (Exception e) {
			LogIdoctus.e(TAG, "Error getActividadFarmabyPas", e);
			// Returns null on error but an empty list when nothing matches, so callers must handle
			// both.
			return null;
		}


		return actividades;
	}

	public List<NavigationIndex> getActividadFarmabyCombiPasId(List<PrincipioActivo> pas) {
		List<NavigationIndex> actividades = new ArrayList<>();
		String stringPas = "(";
		boolean first = true;
		for(PrincipioActivo pa:pas){
			if(first)
				stringPas+= pa.getId();
			else
				stringPas+= ", "+pa.getId();
			first = false;
		}
		stringPas+=") ";

		// Identical to the getActividadFarmabyPas query except that ordering uses the LOCALIZED
		// collation, so accented activity names sort by the device locale.
		String buscarActividad_sql ="SELECT f.id_actividad_farmacologica, af.nombre "
				+ "FROM pa_has_actividad_farmacologica AS f "
				+ "LEFT JOIN actividad_farmacologica AS af "
				+ "ON f.id_actividad_farmacologica = af.id "
				+ "WHERE f.id_pa IN " + stringPas
				+ "GROUP BY nombre ORDER BY nombre collate LOCALIZED asc";

		try {
			Cursor cursor = database.rawQuery(buscarActividad_sql, null);
			cursor.moveToFirst();

			while (!cursor.isAfterLast()) {
				NavigationIndex navigationIndex = new NavigationIndex();
				navigationIndex.setId(cursor.getString(cursor.getColumnIndex("id_actividad_farmacologica")));
				navigationIndex.setName(cursor.getString(cursor.getColumnIndex("nombre")));
				actividades.add(navigationIndex);
				cursor.moveToNext();
			}
			cursor.close();
		} catch (Exception e) {
			LogIdoctus.e(TAG, "Error en getActividadFarmabyCombiPasId", e);
			// As in getActividadFarmabyPas, an error yields null rather than a partial list.
			return null;
		}


		return actividades;
	}

	public ArrayList<NavIndex> getIndexPrincipal() {
		ArrayList<NavIndex> results = new ArrayList<>();

		try {
			// Entries come from indice_navegacion_orden sorted by orden, with its id and
			// descripcion columns mapped to the NavIndex id and name.
			Cursor cursor = database.rawQuery(
				"SELECT * FROM indice_navegacion_orden ORDER BY orden",
				null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				NavIndex index = new NavIndex();
				index.setId(cursor.getString(cursor.getColumnIndex("id")));
				index.setName(cursor.getString(cursor.getColumnIndex("descripcion")));
				results.add(index);
				cursor.moveToNext();
			}
			cursor.close();
		} catch (Exception e) {
			LogIdoctus.e(TAG, "error en getIndexPrincipal()", e);
			// Failsafe
			results = setNavigationIndexLevel0();
		}

		return results;
	}
	
	/**
	 * Establece los datos iniciales del nivel 0 para el índice de navegación.
	 */
	private ArrayList<NavIndex> setNavigationIndexLevel0() {
		// Builds the fallback top level in a fixed order: atc, esp-af, esp-pat, lab, each through
		// the two-argument NavIndex constructor.
		ArrayList<NavIndex> results = new ArrayList<NavIndex>();
		
		NavIndex result_atc = new NavIndex("atc", "Clasificación ATC");
		NavIndex result_esp_af = new NavIndex("esp-af", "Especialidad - Actividad farmacológica");
		NavIndex result_esp_pat = new NavIndex("esp-pat", "Especialidad - Patologías");
		NavIndex result_lab = new NavIndex("lab", "Laboratorios");
		
		results.add(result_atc);
		results.add(result_esp_af);
		results.add(result_esp_pat);
		results.add(result_lab);
		
		return results;
	}
	
	/**
	 ** Obtiene los identificadores de los algunos niveles de un nodo padre, consultándolo mediante
	 * su tipo, id y id del padre.
	 * @param indice {@link String}.
	 * @param indice_navegacion_id {@link String}.
	 * @param parent_id {@link String}.
	 * @return {@link ArrayList}<{@link String}>.
	 */
	public ArrayList<String> getIdsNivelesById(String indice, String indice_navegacion_id, String parent_id){
		ArrayList<String> results = new ArrayList<>();
		String[] selectionArgs = new String[3];
		selectionArgs[0] = indice;
		selectionArgs[1] = indice_navegacion_id;
		selectionArgs[2] = parent_id;
		// Each matching row contributes four strings, id_n1 to id_n4 in that order, with NULL
		// columns added as null. Two matching rows would give eight entries, and no match gives an
		// empty list.
		String buscarIndice_sql = "SELECT id_n1, id_n2, id_n3, id_n4 "
				+ "FROM indice_navegacion "
				+ "WHERE tipo = ? "
				+ "AND id = ? "
				+ "AND parent_id = ? "
				+ "ORDER BY id";
		
		try {
			Cursor cursor = database.rawQuery(
					buscarIndice_sql, 
					selectionArgs);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				results.add(cursor.getString(cursor.getColumnIndex("id_n1")));
				results.add(cursor.getString(cursor.getColumnIndex("id_n2")));
				results.add(cursor.getString(cursor.getColumnIndex("id_n3")));
				results.add(cursor.getString(cursor.getColumnIndex("id_n4")));
				cursor.moveToNext();
			}
			cursor.close();
		} catch (Exception e) {
			// On error the list keeps whatever ids were added before the failure, so its size may
			// not be a multiple of four.
			LogIdoctus.e(TAG, "Error en getIdsNivelesById", e);
		}
		
		return results;
	}
	
}
