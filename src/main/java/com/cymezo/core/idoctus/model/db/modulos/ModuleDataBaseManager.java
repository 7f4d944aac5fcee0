/*
 * Reference-counts shared access to one SQLite database opened through a module helper. The first
 * openDatabase call asks the helper to create or copy the database file, then opens it writable;
 * later calls reuse the same handle. Each openDatabase must be paired with one closeDatabase, and
 * the handle is closed only when the count returns to zero.
 */
package com.cymezo.core.idoctus.model.db.modulos;

import android.database.sqlite.SQLiteDatabase;

import com.cymezo.core.idoctus.common.LogIdoctus;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

public class ModuleDataBaseManager {

    protected SQLiteDatabase mDatabase;
    protected ModuleSQLiteHelper mDatabaseHelper;

    private AtomicInteger mOpenCounter = new AtomicInteger();

    public synchronized SQLiteDatabase openDatabase() {
        if (mOpenCounter.incrementAndGet() == 1) {
            try {
                mDatabaseHelper.createDataBase();
            } catch (IOException e) {
                LogIdoctus.e("BBDD", "Excepción creando y copiando la base de datos. Posiblemente la db no exista todavía y se copiará desde el directorio assets");
            }
            // Runs even when createDataBase failed, so the helper still opens whatever database
            // file it points to.
            mDatabase = mDatabaseHelper.getWritableDatabase();
        }
        return mDatabase;
    }

    public synchronized void closeDatabase() {
        // A close without a matching open drives the count below zero; the counter is then reset
        // to zero instead of closing anything.
        if (mOpenCounter.decrementAndGet() == 0) {
            // Closing database
            mDatabase.close();

        } else if (mOpenCounter.get() < 0) {
            //existe algun error, ponemos el contador a 0.
            mOpenCounter = new AtomicInteger();
        }
    }
}
