/*
 * Builds database file paths under app-specific external storage or the public Downloads folder.
 * It also runs a file of SQL statements inside one transaction and creates a database through an
 * SQLiteOpenHelper only when a read-only open fails. executeQueriesFromFile deletes its input file
 * after every attempt that opened it, whether or not the statements succeeded. createDataBase
 * relies on checkDataBase, which probes the file by opening and at once closing it.
 */
package com.cymezo.core.idoctus.common.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.util.Log;

import com.cymezo.core.idoctus.common.LogIdoctus;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class DBUtils {

    /**
     * Single file name shared by every installed-path helper below.
     */
    private static final String DATABASE_FILENAME = "db.db";

    // Paths
    public static String getInstallationDirectory(Context context) {
        // Resolves to the databases folder under the app's external files directory; the unzipped
        // and installed paths build on it.
        return context.getExternalFilesDir(null).toString()+ "/databases";
    }

    public static String getUnzippedDatabasePath(Context context) {
        return getInstallationDirectory(context) + "/db";
    }

    public static String getInstalledDatabasePath(Context context) {
        return getInstallationDirectory(context) + "/"+DATABASE_FILENAME;
    }

    /**
     * Path under the external storage root, built from data/data, the application name from Utils
     * and a databases folder.
     */
    public static String getInstalledDatabasePathOld(Context context) {
        return Environment.getExternalStorageDirectory() + File.separator + "data/data"
                + File.separator + Utils.getApplicationName(context) + File.separator + "databases"
                + File.separator + DATABASE_FILENAME;
    }

    /**
     * Overload without a Context, pointing to a fixed folder inside the public Downloads
     * directory.
     */
    public static String getInstallationDirectory() {
        return Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS).toString() + "/com.cymezo.android.apps.idoctus";
    }

    public static String getInstalledDatabasePath() {
        return getInstallationDirectory() + "/" + DATABASE_FILENAME;
    }

    /**
     * Each line of the file must hold one complete statement, because lines go one at a time to
     * execSQL, so a statement split across lines fails. Any failure, or a file with no lines,
     * leaves the transaction unmarked, so endTransaction rolls every change back and the exception
     * reaches the caller.
     */
    public static void executeQueriesFromFile(String filename, SQLiteDatabase db) throws Exception {

        String tag = "executeQueriesFromFile";
        File dbFile = new File(filename);

        try {
            InputStream inputStream = new FileInputStream(dbFile);
            BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));

            db.beginTransaction();

            try {
                String sentence;
                int executed = 0;
                while ((sentence = br.readLine()) != null) {
                    db.execSQL(sentence);
                    executed++;
                }
                try {
                    if (executed > 0) {
                        db.setTransactionSuccessful();
                    } else {
                        // An empty file counts as a failure: the transaction is rolled back and
                        // the caller gets this exception.
                        throw new Exception("No se ejecutó ninguna instrucción.");
                    }
                } catch (Exception ex) {
                    throw ex;
                }
            } catch (IOException ex) {
                throw ex;
            } catch (Exception ex) {
                throw ex;
            } finally {
                // Commits only if setTransactionSuccessful ran; afterwards the source file is
                // closed and deleted, and errors there are only logged.
                db.endTransaction();

                try {
                    inputStream.close();
                    if (dbFile.exists()) {
                        dbFile.delete();
                    }

                } catch (Exception ex) {
                    Log.w(tag, "Error cerrando / borrando archivo. Ignorado. " + ex);
                }
            }
        } catch (FileNotFoundException ex) {
            throw ex;
        } catch (Exception ex) {
            throw ex;
        }

        Log.d(tag, "Archivo procesado con éxito");
    }

    /**
     * DB_PATH and DB_NAME are joined directly, so DB_PATH must end with a separator. When the
     * probe fails, getReadableDatabase makes the helper create the database.
     */
    public static void createDataBase(String DB_PATH, String DB_NAME, SQLiteOpenHelper openHelper) {

        boolean dbExist = checkDataBase(DB_PATH, DB_NAME);

        if(dbExist) {
            LogIdoctus.d("createDataBase", "base de datos existe:" + DB_NAME);
        }
        else {

            LogIdoctus.d("createDataBase", "base de datos NO existe:" + DB_NAME);
            openHelper.getReadableDatabase();
        }
    }

    private static boolean checkDataBase(String DB_PATH, String DB_NAME) {
        SQLiteDatabase checkDb = null;
        try{
            String myPath = DB_PATH + DB_NAME;
            // Any SQLiteException, such as a missing file, leaves checkDb null, so the method
            // returns false.
            checkDb = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);
        }catch(SQLiteException e){
            //database does't exist yet.
        }

        if(checkDb != null){
            checkDb.close();
        }
        return checkDb != null;
    }
}
