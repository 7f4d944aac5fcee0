/*
 * Reads pathology content from a local SQLite database into entity objects: a main patologia
 * record, its bibliography, tables (cuadros), section headings (epigrafes), media, and two menu
 * tables. The constructor gets the shared helper and initializes DatabaseManager with it. open()
 * then fetches the database handle that every query method reads, and close() hands it back
 * through the same manager, so callers must call open() before any query and close() when they are
 * done. Each public query runs a selection with bound ? arguments, walks the cursor from first to
 * last, and converts each row through a private cursorTo_ method that reads columns by name. It
 * closes the cursor before returning.
 */
package com.cymezo.android.apps.id2.model.db.patologia;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.cymezo.android.apps.id2.model.entities.patologia.Item_bibliografia_patologia;
import com.cymezo.android.apps.id2.model.entities.patologia.Item_cuadropatologia;
import com.cymezo.android.apps.id2.model.entities.patologia.Item_epigrafepatologia;
import com.cymezo.android.apps.id2.model.entities.patologia.Item_mediapatologia;
import com.cymezo.android.apps.id2.model.entities.patologia.Item_menu_links_patologia;
import com.cymezo.android.apps.id2.model.entities.patologia.Item_menu_patologia;
import com.cymezo.android.apps.id2.model.entities.patologia.Item_patologia;
import com.cymezo.core.idoctus.model.db.DatabaseManager;
import com.cymezo.core.idoctus.model.db.MySQLiteHelper;

import java.util.ArrayList;

public class PatologiaDataSource {

	/**
	 * Set only by open(). It stays null until then, so any query method called before open()
	 * throws a NullPointerException at database.query.
	 */
	private SQLiteDatabase database;
	/**
	 * Used only in the constructor, where it is passed to DatabaseManager; the query methods never
	 * touch it directly.
	 */
	private MySQLiteHelper dbHelper;

	/**
	 * Projection for both bibliografia_patologia queries. cursorTo_bibliografia_patologia reads
	 * exactly these four names, so a column added to one must be added to the other.
	 */
	private String[] allColumns_bibliografia_patologia = { 
			"id",
			"texto",
			"patologia_id",
			"orden"
	};
	
	private String[] allColumns_cuadropatologia = { 
			"id",
			"title",
			"html",
			"patologia_id"
	};
	
	
	/**
	 * parent_id links a heading to its parent heading within the same patologia. It is the
	 * relation the two epigrafe queries filter on to build the chapter tree level by level.
	 */
	private String[] allColumns_epigrafepatologia = { 
			"id",
			"patologia_id",
			"parent_id",
			"orden",
			"title",
			"content",
			"tiene_subcapitulos"
	};
	
	private String[] allColumns_mediapatologia = { 
			"id",
			"tipomedia",
			"patologia_id",
			"label",
			"caption", 
			"figure_id",
			"link",
			"media_url"
	};
	
	/**
	 * Projection for menu_links_patologia; the query filters it by mlid, and the converter reads
	 * all four columns, including patid and codpat, as longs.
	 */
	private String[] allColumns_menu_links_patologia = { 
			"mlid",
			"patid",
			"codpat",
			"title"
	};
	
	/**
	 * plid holds the mlid of an entry's parent. getAll_menu_patologiaByID filters on it to list
	 * children, while depth lets getAll_menu_patologiaByDepth pick one level of the menu.
	 */
	private String[] allColumns_menu_patologia = { 
			"mlid",
			"plid",
			"link_title",
			"depth"
	};

	
	
    /**
     * Re-initializes the shared DatabaseManager each time a data source is created. No database
     * handle is opened here; that waits for open().
     */
    public PatologiaDataSource(Context context) {
        dbHelper = MySQLiteHelper.getInstance(context);
        
        // Initialize the DatabaseManager with the shared helper
        DatabaseManager.initializeInstance(dbHelper);
    }

    
    
    /**
     * Must run before any query method, because every query reads the database field that this
     * assigns.
     */
    public void open() throws SQLException {
        database = DatabaseManager.getInstance().openDatabase();
    }

    /**
     * Closes through DatabaseManager rather than on the handle itself. The database field keeps
     * its old reference after this call.
     */
    public void close() {
    	DatabaseManager.getInstance().closeDatabase();
    }
	
    // ############ TABLA "patologia" ############
    
    /**
     * Get a patologia by patologiaId
     * 
     * @param patologiaId
     *            , the patologia ID of the row to get
     * 
     * @return Item_patologia, empty if no row matches
     */
	public Item_patologia get_patologiaByID(long patologiaId) {
		
		Item_patologia item = new Item_patologia();
		
		// Passing null as the column list selects every column of patologia. That lets
		// cursorTo_patologia read columns such as fuente or referencias, which no projection array
		// lists. The id is bound as text, so 42 becomes "42".
		Cursor cursor = database.query("patologia", null,
                "id = ? ", new String[]{patologiaId + ""},null, null, null);
        cursor.moveToFirst();

        // Only the first matching row is converted; without a match the item created above is
        // returned as is.
        if (!cursor.isAfterLast()) {
       	 item = cursorTo_patologia(cursor);
        }

		// make sure to close the cursor
		cursor.close();
		return item;
	}
	
    /**
     * Generate Item_patologia for the cursor given
     * 
     */
    private Item_patologia cursorTo_patologia(Cursor cursor) {
        Item_patologia item = new Item_patologia();

        // Columns are found by name, so their order in the table does not matter. id, dtdversion
        // and the two tiene flags are read as longs, the rest as strings.
        item.set_id(cursor.getLong(cursor.getColumnIndex("id")));
		item.set_fuente(cursor.getString(cursor.getColumnIndex("fuente")));
		item.set_autores(cursor.getString(cursor.getColumnIndex("autores")));
		item.set_title(cursor.getString(cursor.getColumnIndex("title")));
		item.set_abstract(cursor.getString(cursor.getColumnIndex("abstract")));
		item.set_keywords(cursor.getString(cursor.getColumnIndex("keywords")));
		item.set_actualizaciones(cursor.getString(cursor.getColumnIndex("actualizaciones")));
		item.set_informacionsociedades(cursor.getString(cursor.getColumnIndex("informacionsociedades")));
		item.set_dtdversion(cursor.getLong(cursor.getColumnIndex("dtdversion")));
		item.set_tienemultimedia(cursor.getLong(cursor.getColumnIndex("tienemultimedia")));
		item.set_tienebibliografia(cursor.getLong(cursor.getColumnIndex("tienebibliografia")));
		
		item.set_caratula_multimedia_url(cursor.getString(cursor.getColumnIndex("caratula_multimedia_url")));
		item.set_fecha_ultima_actualizacion(cursor.getString(cursor.getColumnIndex("fecha_ultima_actualizacion")));
		item.set_copyright(cursor.getString(cursor.getColumnIndex("copyright")));
		
		// Las referencias pueden venir o no
		if (cursor.getColumnIndex("referencias") != -1)
			item.set_referencias(cursor.getString(cursor.getColumnIndex("referencias")));
		
        return item;
    }
    
    
    // ############ TABLA "bibliografia_patologia" ############
    
	public ArrayList<Item_bibliografia_patologia> getAll_bibliografia_patologiaByPatologia_id(long idpat) {
        ArrayList<Item_bibliografia_patologia> itemList = new ArrayList<Item_bibliografia_patologia>();

        // The last argument orders rows by orden ascending. With no matching rows the loop below
        // never runs and an empty list is returned.
        Cursor cursor = database.query("bibliografia_patologia",
                allColumns_bibliografia_patologia, 
                "patologia_id = ? ", new String[]{idpat + ""},
                null, null, "orden");

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
       	 Item_bibliografia_patologia item = cursorTo_bibliografia_patologia(cursor);
       	 itemList.add(item);
       	 cursor.moveToNext();
        }
        // make sure to close the cursor
        cursor.close();
        return itemList;
    }    
	
	
	/**
	 * Both conditions must hold. id is a string bound next to the numeric pat_id, so pat_id 7 and
	 * id "b3" bind as {"7", "b3"}. With no match, the new empty item is returned, not null.
	 */
	public Item_bibliografia_patologia get_bibliografia_patologiaByPatologia_id_and_ID(long pat_id, String id) {
		
		Item_bibliografia_patologia item = new Item_bibliografia_patologia();

        Cursor cursor = database.query("bibliografia_patologia",
        		allColumns_bibliografia_patologia, 
                "patologia_id = ? AND  "
                		+ "id = ? ", 
        			new String[]{pat_id + "", id},
                null, null, null);
        cursor.moveToFirst();

        if (!cursor.isAfterLast()) {
        	item = cursorTo_bibliografia_patologia(cursor);
        }

		// make sure to close the cursor
		cursor.close();
		return item;
	}

	
	
    /**
     * Generate Item_bibliografia_patologia for the cursor given
     * 
     */
    private Item_bibliografia_patologia cursorTo_bibliografia_patologia(Cursor cursor) {
        Item_bibliografia_patologia item = new Item_bibliografia_patologia();

		// id is read as text here, while patologia_id and orden are read as longs.
		item.set_id(cursor.getString(cursor.getColumnIndex("id")));
		item.set_texto(cursor.getString(cursor.getColumnIndex("texto")));
		item.set_patologia_id(cursor.getLong(cursor.getColumnIndex("patologia_id")));
		item.set_orden(cursor.getLong(cursor.getColumnIndex("orden")));
			
        return item;
    }

    
    
    // ############ TABLA "cuadropatologia" ############


    
    public ArrayList<Item_cuadropatologia> get_cuadrospatologiaByID(long patologia_id) {
        ArrayList<Item_cuadropatologia> itemList = new ArrayList<Item_cuadropatologia>();

        // No ORDER BY is given, so the list follows whatever order SQLite returns the rows in. The
        // method returns every table of the patologia, not one by id.
        Cursor cursor = database.query("cuadropatologia",
        		allColumns_cuadropatologia, 
                "patologia_id = ? ", new String[]{patologia_id + ""},
                null, null, null);

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
       	 Item_cuadropatologia item = cursorTo_cuadropatologia(cursor);
       	 itemList.add(item);
       	 cursor.moveToNext();
        }
        // make sure to close the cursor
        cursor.close();
        return itemList;
    }    
    
	
	/**
	 * Same pattern as the bibliography lookup: both keys must match, id is bound as text, and a
	 * miss yields an empty Item_cuadropatologia.
	 */
	public Item_cuadropatologia get_cuadropatologiaByPatologia_id_and_ID(long id_patologia, String id) {
		
		Item_cuadropatologia item = new Item_cuadropatologia();

        Cursor cursor = database.query("cuadropatologia",
        		allColumns_cuadropatologia, 
                "patologia_id = ? AND  "
                		+ "id = ? ", 
        			new String[]{id_patologia + "", id},
                null, null, null);
        cursor.moveToFirst();

        if (!cursor.isAfterLast()) {
        	item = cursorTo_cuadropatologia(cursor);
        }

		// make sure to close the cursor
		cursor.close();
		return item;
	}

	
	
    /**
     * Generate Item_cuadropatologia for the cursor given
     * 
     */
    private Item_cuadropatologia cursorTo_cuadropatologia(Cursor cursor) {
        Item_cuadropatologia item = new Item_cuadropatologia();

		item.set_id(cursor.getString(cursor.getColumnIndex("id")));
		item.set_title(cursor.getString(cursor.getColumnIndex("title")));
		item.set_html(cursor.getString(cursor.getColumnIndex("html")));
		item.set_patologia_id(cursor.getLong(cursor.getColumnIndex("patologia_id")));
			
        return item;
    }

    
	// ############ TABLA "epigrafepatologia" ############
	
	/**
	 * Get the top-level epigrafepatologia (without parent) of a patologia,
	 * ordered by orden
	 * 
	 * @param patologia_id
	 *            , the patologia_id related to the epigrafes
	 * 
	 * @return ArrayList
	 */
    public ArrayList<Item_epigrafepatologia> get_epigrafeCapitulosByID(long patologia_id) {
        ArrayList<Item_epigrafepatologia> itemList = new ArrayList<Item_epigrafepatologia>();

        // A NULL test cannot use a bound ? (parent_id = NULL matches nothing in SQL), so only
        // patologia_id is bound. Top-level headings come back ordered by orden.
        Cursor cursor = database.query("epigrafepatologia", 
        		allColumns_epigrafepatologia,
                "patologia_id = ? AND  " 
                		+ "parent_id is null", 
                new String[]{patologia_id + ""},
                null, null, "orden");

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
           Item_epigrafepatologia item = cursorTo_epigrafepatologia(cursor);
       	   itemList.add(item);
           cursor.moveToNext();
        }
        
        // make sure to close the cursor
        cursor.close();
        return itemList;
    }

    /*
     * Get a selection of epigrafepatologia identified by patologia_id and 
     * the parent_id, ordered by orden
     * @param patologia_id
     * @param parent_id
     * @return ArrayList
     */
    public ArrayList<Item_epigrafepatologia> get_epigrafeCapitulosByIDandParentID(long patologia_id, String parent_id) {
        ArrayList<Item_epigrafepatologia> itemList = new ArrayList<Item_epigrafepatologia>();

        // parent_id + "" turns a null argument into the text "null", which matches only rows whose
        // parent_id is that literal string. Use get_epigrafeCapitulosByID for top-level headings.
        Cursor cursor = database.query("epigrafepatologia", 
        		allColumns_epigrafepatologia,
                "patologia_id = ? AND  " 
                		+ "parent_id = ? ", 
                new String[]{patologia_id + "", parent_id + ""},
                null, null, "orden");

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
           Item_epigrafepatologia item = cursorTo_epigrafepatologia(cursor);
       	   itemList.add(item);
           cursor.moveToNext();
        }
        
        // make sure to close the cursor
        cursor.close();
        return itemList;
    }
	
	
    /**
     * Generate Item_epigrafepatologia for the cursor given
     * 
     */
    private Item_epigrafepatologia cursorTo_epigrafepatologia(Cursor cursor) {
    	Item_epigrafepatologia item = new Item_epigrafepatologia();

		// id and parent_id are text, so a child's parent_id equals its parent's id string.
		// tiene_subcapitulos comes back as a number.
		item.set_id(cursor.getString(cursor.getColumnIndex("id")));
		item.set_patologia_id(cursor.getLong(cursor.getColumnIndex("patologia_id")));
		item.set_parent_id(cursor.getString(cursor.getColumnIndex("parent_id")));
		item.set_orden(cursor.getLong(cursor.getColumnIndex("orden")));
		item.set_title(cursor.getString(cursor.getColumnIndex("title")));
		item.set_content(cursor.getString(cursor.getColumnIndex("content")));
		item.set_tiene_subcapitulos(cursor.getLong(cursor.getColumnIndex("tiene_subcapitulos")));
        return item;
    }	
	

    // ############ TABLA "mediapatologia" ############
    
	/**
	 * Get a selection of mediapatologia identified by the patologia_id given
	 * 
	 * @param patologia_id
	 *            , the patologia_id related to the mediapatologia we are
	 *            looking for
	 * 
	 * @return ArrayList
	 */
	public ArrayList<Item_mediapatologia> getAll_mediapatologiaByID(long patologia_id) {
        ArrayList<Item_mediapatologia> itemList = new ArrayList<Item_mediapatologia>();

        // Unlike the bibliography and epigrafe queries, no ordering is requested; media come back
        // in SQLite's order.
        Cursor cursor = database.query("mediapatologia", 
        								allColumns_mediapatologia,
                "patologia_id = ? ", new String[]{ patologia_id + ""},
                null, null, null);

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            Item_mediapatologia item = cursorTo_mediapatologia(cursor);
       	    itemList.add(item);
       	    cursor.moveToNext();
        }
        // make sure to close the cursor
        cursor.close();
        return itemList;
	}

	
	/**
	 * Get a mediapatologia by patologia_id and figure_id
	 * 
	 * @param patologia_id
	 *            , the patologia_id related to the mediapatologia we are
	 *            looking for
	 * @param fig
	 *            , the figure_id of the mediapatologia
	 * 
	 * @return Item_mediapatologia, or null if no row matches
	 */
	public Item_mediapatologia get_mediapatologiaByIDandFig(long patologia_id, String fig) {
		
		// Starts as null, unlike the other single-row lookups that start from a new empty object.
		// Callers must check the result before using it.
		Item_mediapatologia item = null;

        Cursor cursor = database.query("mediapatologia", 
        		allColumns_mediapatologia,
                "patologia_id = ? AND  " + "figure_id = ? ", 
                new String[]{patologia_id + "", fig},
                null, null, null);

        cursor.moveToFirst();

        // With several rows sharing patologia_id and figure_id, only the first one SQLite returns
        // is used.
        if (!cursor.isAfterLast()) {
           item = cursorTo_mediapatologia(cursor);
        }

		// make sure to close the cursor
		cursor.close();
		return item;
	}	
	
	
    /**
     * Generate Item_mediapatologia for the cursor given
     * 
     */
    private Item_mediapatologia cursorTo_mediapatologia(Cursor cursor) {

    	Item_mediapatologia item = new Item_mediapatologia();

		// Here id is read as a long, while the bibliography, cuadro and epigrafe converters read
		// their ids as strings.
		item.set_id(cursor.getLong(cursor.getColumnIndex("id")));
		item.set_tipomedia(cursor.getString(cursor.getColumnIndex("tipomedia")));
		item.set_patologia_id(cursor.getLong(cursor.getColumnIndex("patologia_id")));
		item.set_label(cursor.getString(cursor.getColumnIndex("label")));
		item.set_caption(cursor.getString(cursor.getColumnIndex("caption")));
		item.set_figure_id(cursor.getString(cursor.getColumnIndex("figure_id")));
		item.set_link(cursor.getString(cursor.getColumnIndex("link")));
		item.set_media_url(cursor.getString(cursor.getColumnIndex("media_url")));

        return item;
    }


    
    
    
    // ############ TABLA "menu_links_patologia" ############


public ArrayList<Item_menu_links_patologia> getAll_menu_links_patologiaByID(long mlid) {
    ArrayList<Item_menu_links_patologia> itemList = new ArrayList<Item_menu_links_patologia>();

    // Filters on mlid, not patid, and returns every matching row as a list; an unknown mlid gives
    // an empty list.
    Cursor cursor = database.query("menu_links_patologia",
    		allColumns_menu_links_patologia, 
            "mlid = ? ", new String[]{mlid + ""},
            null, null, null);

    cursor.moveToFirst();

    while (!cursor.isAfterLast()) {
   	 Item_menu_links_patologia item = cursorTo_menu_links_patologia(cursor);
   	 itemList.add(item);
   	 cursor.moveToNext();
    }
    // make sure to close the cursor
    cursor.close();
    return itemList;
}    
	

private Item_menu_links_patologia cursorTo_menu_links_patologia(Cursor cursor) {
    Item_menu_links_patologia item = new Item_menu_links_patologia();

	// patid and codpat are both read as longs.
	item.set_mlid(cursor.getLong(cursor.getColumnIndex("mlid")));
	item.set_patid(cursor.getLong(cursor.getColumnIndex("patid")));
	item.set_codpat(cursor.getLong(cursor.getColumnIndex("codpat")));
	item.set_title(cursor.getString(cursor.getColumnIndex("title")));

    return item;
}	

// ############ TABLA "menu_patologia" ############


/**
 * Get the menu_patologia entries with the depth given
 * 
 * @param depth
 *            , the depth of the menu entries
 * 
 * @return ArrayList
 */
public ArrayList<Item_menu_patologia> getAll_menu_patologiaByDepth(int depth) {
   ArrayList<Item_menu_patologia> itemList = new ArrayList<Item_menu_patologia>();

   // depth is bound as its decimal text, so 1 becomes "1". Entries at that level come back
   // unordered.
   Cursor cursor = database.query("menu_patologia",
		   allColumns_menu_patologia, 
           "depth = ? ", new String[]{depth + ""},
           null, null, null);
   

   cursor.moveToFirst();

   while (!cursor.isAfterLast()) {
 	 Item_menu_patologia item = cursorTo_menu_patologia(cursor);
 	 itemList.add(item);
 	 cursor.moveToNext();
   }
   // make sure to close the cursor
   cursor.close();
   return itemList;
}

/**
 * Get the menu_patologia entries whose parent is the plid given
 * 
 * @param plid
 *            , the parent link id of the menu entries
 * 
 * @return ArrayList
 */
public ArrayList<Item_menu_patologia> getAll_menu_patologiaByID(long plid) {
   ArrayList<Item_menu_patologia> itemList = new ArrayList<Item_menu_patologia>();

   // Returns the rows whose plid equals the argument, that is, the entries listed directly under
   // the menu entry with that mlid. An entry with no children gives an empty list.
   Cursor cursor = database.query("menu_patologia",
   		allColumns_menu_patologia, 
           "plid = ? ", new String[]{plid + ""},
           null, null, null);
   

   cursor.moveToFirst();

   while (!cursor.isAfterLast()) {
 	 Item_menu_patologia item = cursorTo_menu_patologia(cursor);
 	 itemList.add(item);
 	 cursor.moveToNext();
   }
   // make sure to close the cursor
   cursor.close();
   return itemList;
}  

/**
 * Shared by both menu_patologia queries, so both return the same four fields per row.
 */
private Item_menu_patologia cursorTo_menu_patologia(Cursor cursor) {
   Item_menu_patologia item = new Item_menu_patologia();
 
	item.set_mlid(cursor.getLong(cursor.getColumnIndex("mlid")));
	item.set_plid(cursor.getLong(cursor.getColumnIndex("plid")));
	item.set_link_title(cursor.getString(cursor.getColumnIndex("link_title")));
	// depth is read as a long, although getAll_menu_patologiaByDepth takes it as an int.
	item.set_depth(cursor.getLong(cursor.getColumnIndex("depth")));

	
   return item;
}	


	
}
