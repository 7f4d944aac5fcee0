/*
 * Reads and writes rows of the SQLite "applications" table and maps them to and from Apps objects.
 * A caller builds it with a Context, which registers the shared helper with DatabaseManager. It
 * must then call open() before any query, because every method uses the database field that open()
 * sets, and close() afterwards. Reads go through cursorToApps, which copies only the columns the
 * query returned. storeApps looks up an incoming app by id and either inserts it or, when its
 * timestamp is newer, refreshes the icon and updates it. cleanApps deletes rows whose ids are
 * absent from a given list.
 */
package com.cymezo.android.apps.id2.model.db.appskcs;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.cymezo.android.apps.id2.model.entities.appskcs.Apps;
import com.cymezo.core.idoctus.common.IdoctusConstants;
import com.cymezo.core.idoctus.common.LogIdoctus;
import com.cymezo.core.idoctus.common.utils.Utils;
import com.cymezo.core.idoctus.model.db.DatabaseManager;
import com.cymezo.core.idoctus.model.db.MySQLiteHelper;

import java.util.ArrayList;

public class AppsDataSource {
    protected static final String TAG = "AppsDataSource";


    // Database fields
    protected SQLiteDatabase database;
    protected final MySQLiteHelper dbHelper;

    private Context context;

    /**
     * Crea una nueva instancia de AppsDataSource
     *
     * @param context
     *            El contexto desde donde se realiza la operacion
     * @return La instancia de AppsDataSource
     */
    public AppsDataSource getInstance(final Context context) {
        // An instance method, so a caller needs an existing object; each call builds a fresh
        // instance rather than returning a shared one.
        return new AppsDataSource(context);
    }


    /**
     * Gets the helper from MySQLiteHelper.getInstance and hands it to
     * DatabaseManager.initializeInstance; the database is not opened until open() runs.
     */
    public AppsDataSource(final Context context) {
        this.context = context;
        dbHelper = MySQLiteHelper.getInstance(context);
        DatabaseManager.initializeInstance(dbHelper);
    }

    /**
     * Must be called before any read or write, since it assigns the database field that every
     * method here uses; pair each call with close().
     */
    public void open() throws SQLException {
        database = DatabaseManager.getInstance().openDatabase();
    }

    /**
     * Releases through DatabaseManager rather than closing the database field directly, so the
     * field still holds its old reference afterwards.
     */
    public void close() {
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Copies each column only if the query returned it, so a partial SELECT leaves the other
     * fields at their defaults. A missing visible column defaults to 1, and every row is marked as
     * not a header. Any exception yields null, which callers add or return as is.
     */
    private Apps cursorToApps(final Cursor cursor) {
        final Apps apps = new Apps();


        try {
            if (cursor.getColumnIndex("id") != -1) {
                apps.setId(cursor.getInt(cursor.getColumnIndex("id")));
            }
            if (cursor.getColumnIndex("title") != -1) {
                apps.setTitle(cursor.getString(cursor.getColumnIndex("title")));
            }
            if (cursor.getColumnIndex("description") != -1) {
                apps.setDescription(cursor.getString(cursor.getColumnIndex("description")));
            }
            if (cursor.getColumnIndex("link") != -1) {
                apps.setLink(cursor.getString(cursor.getColumnIndex("link")));
            }
            if (cursor.getColumnIndex("install_link") != -1) {
                apps.setInstallLink(cursor.getString(cursor.getColumnIndex("install_link")));
            }
            if (cursor.getColumnIndex("icon") != -1) {
                apps.setIconB64(cursor.getString(cursor.getColumnIndex("icon")));
            }
            if (cursor.getColumnIndex("changed") != -1) {
                apps.setTimestamp(cursor.getLong(cursor.getColumnIndex("changed")));
            }
            if (cursor.getColumnIndex("zona") != -1) {
                apps.setZona(cursor.getString(cursor.getColumnIndex("zona")));
            }
            if (cursor.getColumnIndex("visible") != -1) {
                apps.setVisible(cursor.getInt(cursor.getColumnIndex("visible")));
            } else {
                apps.setVisible(1);
            }
            apps.setIsCabecera(false);
            return apps;
        } catch (Exception e) {
            return null;
        }

    }

    /**
     * Returns android-platform rows sorted by the orden column, excluding one fixed install_link
     * value. Errors are logged and the rows read so far are returned, so an empty list can mean no
     * rows or a failure.
     */
    public ArrayList<Apps> getAllApps() {

        final ArrayList<Apps> listaApps = new ArrayList<Apps>();

        final String[] params = {"1" };
        try {
            final Cursor cursor = database.rawQuery("SELECT * FROM "
                    + "applications" + " WHERE plataforma = 'android' AND install_link != 'com.cymezo.android.apps.idoctus'" +  " ORDER BY orden", null);

            // On an empty result the cursor already sits after the last row, so the loop body
            // never runs.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                final Apps apps = cursorToApps(cursor);
                listaApps.add(apps);
                cursor.moveToNext();
            }
            cursor.close();
        } catch (Exception e) {
            LogIdoctus.e(TAG, "Error en apps", e);
        }

        return listaApps;
    }

    /**
     * Returns the row with the given id, or null when none exists or the query fails; if several
     * rows matched, the last one read wins.
     */
    public Apps getAppByID(int id) {
        Apps app = null;
        final String query = "SELECT * FROM applications WHERE id = " + id;
        try {
            final Cursor cursor = database.rawQuery(query, null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                app = cursorToApps(cursor);
                cursor.moveToNext();
            }
            cursor.close();
        } catch (Exception e) {
            LogIdoctus.e(TAG,"No hay apps",e);
            return null;
        }
        return app;
    }

    /**
     * Matches on either the link or the title of app2; the title pattern has no wildcards, so it
     * acts as an equality test that ignores ASCII case in SQLite. When several rows match, the
     * last one read is returned.
     */
    public Apps getAppByLink(Apps app2) {
        Apps app = null;
        final String query = "SELECT * FROM applications WHERE link = ? OR title like ?";
        // String.valueOf turns a null link or title into the text "null" before binding.
        final String[] args = {String.valueOf(app2.getLink()), String.valueOf(app2.getTitle())};
        try {
            final Cursor cursor = database.rawQuery(query, args);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                app = cursorToApps(cursor);
                cursor.moveToNext();
            }
            cursor.close();
        } catch (Exception e) {
            LogIdoctus.e(TAG,"No hay apps",e);
            return null;
        }
        return app;
    }

    /**
     * Inserts when getAppByID finds no row or the lookup fails. Otherwise it updates only when the
     * incoming changed value is strictly greater: 1500 over a stored 1400 updates, while equal
     * values are skipped. Before the update the icon is downloaded again as Base64, and a download
     * failure stores an empty icon. Every path returns -1.
     */
    public long storeApps(final Apps apps) {
        final Apps dbApp = getAppByID(apps.getId());
        if (dbApp == null) {
            createApp(apps);
        } else {
            if (apps.getTimestamp () > dbApp.getTimestamp ()) {
                try {
                    final String iconB64 = Utils.saveImagesInBase64(apps.getIconUrl());
                    apps.setIconB64(iconB64);
                } catch (Exception e) {
                    apps.setIconB64("");
                }
                updateApp(apps);
            }
        }
        return -1;
    }


    /**
     * Downloads the icon as Base64 (empty on failure), then inserts every column. It returns the
     * row id from SQLiteDatabase.insert, or -1 when the insert fails.
     */
    private long createApp(final Apps app) {
        ContentValues values;
        try {
            final String iconB64 = Utils.saveImagesInBase64(app.getIconUrl());
            app.setIconB64(iconB64);
        } catch (Exception e) {
            app.setIconB64("");
        }
        // Kept only when reading or parsing the preference throws; a missing key yields the
        // default "0", which parses to 0 rather than this value.
        int dbVersionInt = 210001;
        try {
            final SharedPreferences sharedPreferenceTime = context.getSharedPreferences("versionPrefs", Context.MODE_PRIVATE);
            final String dbVersionString = sharedPreferenceTime.getString("savedVersionDb", "0");
            dbVersionInt = Integer.parseInt(dbVersionString);
        }catch (Exception ex) {
            // Version de BD no valida: se mantiene la version por defecto
        }
        values = new ContentValues();
        values.put("id", app.getId());
        values.put("title", app.getTitle());
        values.put("description", app.getDescription());
        values.put("link", app.getLink());
        values.put("install_link", app.getInstallLink());
        values.put("changed", app.getTimestamp());
        values.put("icon", app.getIconB64());
        values.put("orden", app.getOrden());
        values.put("plataforma", app.getPlataforma());
        values.put("zona", app.getZona());
        // With a lower or missing stored version, the insert names no visible column at all.
        if (dbVersionInt >= IdoctusConstants.VERSION_VISIBLE_KCS) {
            values.put("visible", app.getVisible());
        }
        return database.insert("applications", null, values);
    }


    /**
     * Builds the same column set and version check as createApp and updates the row whose id
     * matches, rewriting id with its own value. It does not fetch the icon; storeApps does that
     * before calling it.
     */
    public void updateApp(final Apps app) {
        LogIdoctus.d(TAG, "Actualizada app");
        int dbVersionInt = 210001;
        try {
            final SharedPreferences sharedPreferenceTime = context.getSharedPreferences("versionPrefs", Context.MODE_PRIVATE);
            final String dbVersionString = sharedPreferenceTime.getString("savedVersionDb", "0");
            dbVersionInt = Integer.parseInt(dbVersionString);
        }catch (Exception ex) {
            // Version de BD no valida: se mantiene la version por defecto
        }

        final ContentValues values = new ContentValues();
        values.put("id", app.getId());
        values.put("title", app.getTitle());
        values.put("description", app.getDescription());
        values.put("link", app.getLink());
        values.put("install_link", app.getInstallLink());
        values.put("changed", app.getTimestamp());
        values.put("icon", app.getIconB64());
        values.put("orden", app.getOrden());
        values.put("plataforma", app.getPlataforma());
        values.put("zona", app.getZona());
        if (dbVersionInt >= IdoctusConstants.VERSION_VISIBLE_KCS) {
            values.put("visible", app.getVisible());
        }

        final String whereClauseLike = "id" + "=?";
        final String[] args = {String.valueOf(app.getId()) };
        database.update("applications", values, whereClauseLike, args);
    }

    /**
     * Deletes every row whose id is not in the list, joining the ids with commas; for example, [3,
     * 7] builds "id NOT IN (3, 7)".
     */
    public void cleanApps(ArrayList<Integer> array) {

        final StringBuilder sb = new StringBuilder();
        sb.append("id"+" NOT IN (");
        for (int i = 0; i < array.size(); i++) {
            sb.append(""+String.valueOf(array.get(i)));
            if ((i+1) < array.size()) {
                sb.append(", ");
            }
        }
        sb.append(")");

        database.delete("applications",sb.toString(),null);
    }
}
