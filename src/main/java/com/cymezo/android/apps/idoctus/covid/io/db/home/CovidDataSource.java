/*
 * Reads the Covid navigation index, tool files and banners from the shared SQLite database and
 * turns cursor rows into model objects. A caller constructs the source, calls open so the database
 * field is set, runs queries, then calls close; getBanner performs that whole sequence itself.
 * Each lookup method catches and logs its own exceptions, so failures show up as an empty list or
 * a null result rather than a thrown error. Navigation rows all go through cursorToNavHome, shared
 * by getMenuHome, getMenuWithParentId and getMenuWithId, and getMenuWithId also walks parent ids
 * upward to choose sharing flags.
 */
package com.cymezo.android.apps.idoctus.covid.io.db.home;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.cymezo.android.apps.idoctus.covid.R;
import com.cymezo.android.apps.idoctus.covid.io.db.CovidSQLiteHelper;
import com.cymezo.android.apps.idoctus.covid.io.db.DatabaseManagerCovid;
import com.cymezo.android.apps.idoctus.covid.io.model.NavHome;
import com.cymezo.core.idoctus.common.LogIdoctus;
import com.cymezo.core.idoctus.common.navigation.NavigationCore;
import com.cymezo.core.idoctus.common.utils.DBUtils;
import com.cymezo.core.idoctus.common.utils.Utils;
import com.cymezo.core.idoctus.model.entities.ads.Banner;

import java.util.ArrayList;

/**
 * DataSource: Manejo de la base de Datos
 */
public class CovidDataSource {
    protected static final String TAG = "CovidDataSource";
    // Database fields
    private SQLiteDatabase database;
    /**
     * Helper obtained through CovidSQLiteHelper.getInstance and handed to DatabaseManagerCovid;
     * queries use the database field set by open, not this helper directly.
     */
    private CovidSQLiteHelper dbHelper;

    /**
     * Only registers the helper with DatabaseManagerCovid and opens nothing, so open must be
     * called before any query or the database field is still null.
     */
    public CovidDataSource(Context context) {
        dbHelper = CovidSQLiteHelper.getInstance(context);
        DatabaseManagerCovid.initializeInstance(dbHelper);
    }

    /**
     * Fills bannerView with banner 1 for the device type taken from the tipo_device string
     * resource, opening and closing its own data source around the lookup. The view is made
     * visible whenever a banner row exists, even if the image fails to decode; with no row the
     * view is left untouched.
     */
    public static void getBanner(final Context context, final ImageView bannerView) {
        CovidDataSource covidDataSource = new CovidDataSource(context);
        covidDataSource.open();
        Banner bannerImage = covidDataSource.getBannerByID(1, context.getResources().getString(R.string.tipo_device));

        // Declared final so the click listener below can capture it.
        final NavigationCore navCore = new NavigationCore(context);

        if (bannerImage != null) {
            // The value stored as imageUrl is passed to decodeB64, so the imagen column is treated
            // as Base64 image data; a null or empty bitmap leaves the view's current image in
            // place.
            Bitmap myBitmap = Utils.decodeB64(bannerImage.getImageUrl());
            if (myBitmap != null && myBitmap.getByteCount() > 0) {
                bannerView.setImageBitmap(myBitmap);
            }
            final String clickUrl = bannerImage.getClickUrl();
            // Without a url value no listener is attached, so tapping the banner does nothing.
            if (clickUrl != null){
                bannerView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        navCore.goIdoctusUrlDispatcher(clickUrl, context.getString(R.string.title_acne), "covid", "");
                    }
                });
            }
            bannerView.setVisibility(View.VISIBLE);
        }

        // Pairs with the open call at the start of this method.
        covidDataSource.close();
    }

    /**
     * Sets the database that every query method reads, so it has to run before them.
     */
    public void open() throws SQLException {
        database = DatabaseManagerCovid.getInstance().openDatabase();
    }

    /**
     * Hands the release to DatabaseManagerCovid; the database field keeps its reference
     * afterwards, and getBanner matches each open with one close.
     */
    public void close() {
        DatabaseManagerCovid.getInstance().closeDatabase();
    }

    /**
     * Copies each column present in the row into a new NavHome, leaving a field at its default
     * when its column is absent, and returns null if any read throws.
     */
    private NavHome cursorToNavHome(Cursor cursor) {
        NavHome navHome;
        try {
            navHome = new NavHome();

            int columnIndex = cursor.getColumnIndex("id_padre");
            if (columnIndex != -1) {
                navHome.setParentId(cursor.getInt(columnIndex));
            }
            columnIndex = cursor.getColumnIndex("id");
            if(columnIndex != -1){
                navHome.setId(cursor.getInt(columnIndex));
            }
            columnIndex = cursor.getColumnIndex("titulo");
            if(columnIndex != -1){
                navHome.setTitulo(cursor.getString(columnIndex));
            }
            columnIndex = cursor.getColumnIndex("subtitulo");
            if(columnIndex != -1){
                navHome.setSubtitulo(cursor.getString(columnIndex));
            }

            columnIndex = cursor.getColumnIndex("deeplink");
            if(columnIndex != -1){
                navHome.setDeeplink(cursor.getString(columnIndex));
            }
            if (navHome.getDeeplink() == null) {
                navHome.setDeeplink("idoctus://covid/indice/"+navHome.getId());
            }

            columnIndex = cursor.getColumnIndex("icono");
            if(columnIndex != -1){
                String imageByName = cursor.getString(columnIndex);
                if (imageByName != null) {
                    // Hyphens become underscores, e.g. ic-home is stored as ic_home.
                    imageByName = imageByName.replace("-", "_");
                    navHome.setImageName(imageByName);
                }
            }
            columnIndex = cursor.getColumnIndex("tipo_fila");
            if(columnIndex != -1){
                navHome.setTipoFila(cursor.getString(columnIndex));
            }
            columnIndex = cursor.getColumnIndex("tipo_contenido");
            if(columnIndex != -1){
                navHome.setTipoContenido(cursor.getString(columnIndex));
            }
            columnIndex = cursor.getColumnIndex("navegable");
            if(columnIndex != -1){
                int navegable = cursor.getInt(columnIndex);
                // Only the value 1 counts as navigable; any other number gives false.
                if (navegable == 1) {
                    navHome.setNavegable(true);
                }else {
                    navHome.setNavegable(false);
                }
            }

        }catch (Exception e) {
            return null;
        }

        return navHome;
    }

    /**
     * @return lista del menu principal
     */
    public ArrayList<NavHome> getMenuHome(){
        ArrayList<NavHome> navHomeArrayList = new ArrayList<>();
        // Top-level entries are those whose parent is 1, returned in orden order.
        String sqlQuery = "select * from indice_navegacion where id_padre = 1 order by orden";
        try {

            Cursor cursor = database.rawQuery(sqlQuery, null);
            if (cursor != null) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    // A row that fails to map is added as null, unlike the child loop in
                    // getMenuWithParentId, which skips it.
                    NavHome navHome = cursorToNavHome(cursor);
                    navHomeArrayList.add(navHome);
                    cursor.moveToNext();
                }
                // make sure to close the cursor
                cursor.close();

            }
        }catch (Exception e) {
            LogIdoctus.e(TAG, "Error en getMenuHome", e);
        }


        // On a query error the entries gathered so far, possibly none, are returned.
        return navHomeArrayList;

    }


    /**
     * Loads the entry whose id equals id_parent, then attaches its direct children, ordered by
     * orden, through setHijos. A failure in the first query returns at once; a failure in the
     * second only logs, leaving the children unset.
     */
    public NavHome getMenuWithParentId(long id_parent){
        NavHome home = null;
        String sqlQuery = "select * from indice_navegacion where id = " + id_parent;
        try {

            Cursor cursor = database.rawQuery(sqlQuery, null);
            if (cursor != null) {
                cursor.moveToFirst();
                // Only the first matching row is mapped.
                if (!cursor.isAfterLast()) {
                    home = cursorToNavHome(cursor);
                }
                // make sure to close the cursor
                cursor.close();

            }
        }catch (Exception e) {
            LogIdoctus.e(TAG, "Error en getMenuHome", e);
            return home;
        }

        try {
            sqlQuery = "select * from indice_navegacion where id_padre = "+ id_parent +" order by orden";
            Cursor cursor = database.rawQuery(sqlQuery, null);
            ArrayList<NavHome> navHomeArrayList = new ArrayList<>();
            if (cursor != null) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    NavHome navHome = cursorToNavHome(cursor);
                    if (navHome != null)
                        navHomeArrayList.add(navHome);
                    cursor.moveToNext();
                }
                // make sure to close the cursor
                cursor.close();

            }
            home.setHijos(navHomeArrayList);
        }catch (Exception e) {
            LogIdoctus.e(TAG, "Error en getMenuHome", e);
        }

        return home;

    }

    /**
     * Loads the entry with the given id and, when its parent is above 0, climbs the ancestors to
     * decide whether WhatsApp or setShareCorreo sharing applies. If several rows share the id, the
     * last one that maps wins; with none, null is returned and no walk happens.
     */
    public NavHome getMenuWithId(long id){
        NavHome home = null;
        String sqlQuery = "select * from indice_navegacion where id = " + id;
        try {

            Cursor cursor = database.rawQuery(sqlQuery, null);
            if (cursor != null) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    NavHome aux = cursorToNavHome(cursor);
                    if (aux != null)
                        home = aux;
                    cursor.moveToNext();
                }
                // make sure to close the cursor
                cursor.close();

            }
        }catch (Exception e) {
            LogIdoctus.e(TAG, "Error en getMenuHome", e);
        }

        if (home != null && home.getParentId() > 0) {
            int finalId = home.getParentId();
            // Each pass replaces finalId with the parent of the current node and stops at the
            // first id of 7 or below, or when the parent cannot be resolved to a different id.
            // For example, parent 42 leads to 15 and then to 3, which sets
            // WhatsApp sharing. A direct parent of 7 or below is tested without any lookup.
            while (finalId> 7) {
                // Remembering the id before the lookup lets the loop stop when the id has no row
                // or names itself as parent, either of which would otherwise repeat the same
                // lookup forever.
                int previousId = finalId;
                try {
                    sqlQuery = "select * from indice_navegacion where id = " + finalId;
                    Cursor cursor = database.rawQuery(sqlQuery, null);
                    if (cursor != null) {
                        cursor.moveToFirst();
                        while (!cursor.isAfterLast()) {
                            int columnIndex = cursor.getColumnIndex("id_padre");
                            if (columnIndex != -1) {
                                // With several rows for one id, the parent from the last row is
                                // the one kept.
                                finalId = cursor.getInt(columnIndex);
                                LogIdoctus.d(TAG, "ID: "+ cursor.getInt(cursor.getColumnIndex("id")) + ", parent: "+ finalId);
                            }
                            cursor.moveToNext();
                        }
                        // make sure to close the cursor
                        cursor.close();

                    }
                }catch (Exception e) {
                    LogIdoctus.e(TAG, "Error en getMenuHome", e);
                }
                if (finalId == previousId) {
                    break;
                }

            }

            // A walk ending at any other id, such as 1, sets neither flag.
            if (finalId == 3) {
                home.setShareWhatsApp(true);
            }

            if (finalId == 7) {
                home.setShareCorreo(true);
            }

        }

        return home;

    }

    /**
     * Returns the filename and nombre of each matching row as consecutive entries, so two rows
     * give [filename1, nombre1, filename2, nombre2]; no row or an error gives an empty list.
     */
    public ArrayList<String> getHerramientaFileById(int id) {
        ArrayList<String> list = new ArrayList<>();
        String sqlQuery = "SELECT * FROM herramientas WHERE id = " + id;

        try {
            Cursor cursor = database.rawQuery(sqlQuery, null);

            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                String imageURL = cursor.getString(cursor.getColumnIndex("filename"));
                list.add(imageURL);

                String outComeURL = cursor.getString(cursor.getColumnIndex("nombre"));
                list.add(outComeURL);

                cursor.moveToNext();
            }
            // make sure to close the cursor
            cursor.close();

        } catch (Exception e) {
            LogIdoctus.e(TAG, "exception en getHerramientaById", e);
        }

        return list;
    }

    /**
     * Builds a Banner from the url and imagen of rows matching both the id and the device type,
     * which is passed as a bound argument; the last row wins, and no row or an error gives null.
     */
    public Banner getBannerByID(int id, String type) {
        Banner bannerObj = null;
        String sqlQuery = "SELECT * FROM banners WHERE id = " + id + " AND dispositivo = ?";

        try {
            Cursor cursor = database.rawQuery(sqlQuery, new String[]{type});

            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                bannerObj = new Banner();
                bannerObj.setClickUrl(cursor.getString(cursor.getColumnIndex("url")));
                bannerObj.setImageUrl(cursor.getString(cursor.getColumnIndex("imagen")));
                cursor.moveToNext();
            }
            // make sure to close the cursor
            cursor.close();

        } catch (Exception e) {
            LogIdoctus.e(TAG, "exception en getBannerByID", e);
        }

        return bannerObj;
    }


    /**
     * Runs the statements in fileName against the opened database through DBUtils, so open must
     * have been called first; exceptions reach the caller.
     */
    public void executeQueriesFromFile(final String fileName)
            throws Exception {
        DBUtils.executeQueriesFromFile(fileName, database);
    }


}
