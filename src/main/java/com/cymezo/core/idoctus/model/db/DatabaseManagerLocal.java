/*
 * Process-wide singleton that reference-counts one writable SQLite connection: the first
 * openDatabase gets it from the helper, later opens return the same object, and the close that
 * brings the count back to zero closes it. initializeInstance must run before getInstance, and
 * each openDatabase should be paired with one closeDatabase.
 */
package com.cymezo.core.idoctus.model.db;

import android.database.sqlite.SQLiteDatabase;

import com.cymezo.core.idoctus.common.LogIdoctus;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * {@link DatabaseManager} for the app's own database (local.db, {@link LocalSQLiteHelper}): one
 * shared connection, opened by the first open and closed by the last close.
 */
public class DatabaseManagerLocal {

    private static final String TAG = "DatabaseManagerLocal";

    private static DatabaseManagerLocal instance;
    private static LocalSQLiteHelper mDatabaseHelper;
    private SQLiteDatabase mDatabase;

    private AtomicInteger mOpenCounter = new AtomicInteger();

    /** Later calls are ignored: the first helper stays in use. */
    public static synchronized void initializeInstance(final LocalSQLiteHelper databaseHelper) {
        if (instance == null) {
            instance = new DatabaseManagerLocal();
            mDatabaseHelper = databaseHelper;
        }
    }

    public static synchronized DatabaseManagerLocal getInstance() {
        if (instance == null) {
            throw new IllegalStateException(DatabaseManagerLocal.class.getSimpleName() +
                    " is not initialized, call initializeInstance(..) method first.");
        }
        return instance;
    }

    public synchronized SQLiteDatabase openDatabase() {
        if (mOpenCounter.incrementAndGet() == 1) {
            try {
                // If opening fails, the counter is rolled back so the next call tries again, and
                // null is returned, so callers must check for it.
                mDatabase = mDatabaseHelper.getWritableDatabase();
            } catch (Exception e) {
                LogIdoctus.w(TAG, "Error al intentar abrir la base de datos local.");
                mDatabase = null;
                mOpenCounter.decrementAndGet();
            }
        }
        return mDatabase;
    }

    public synchronized void closeDatabase() {
        int openCount = mOpenCounter.decrementAndGet();
        // After the last close, mDatabase still points to the closed connection until the next
        // first open replaces it.
        if (openCount == 0) {
            if (mDatabase != null) {
                mDatabase.close();
            }
        } else if (openCount < 0) {
            mOpenCounter = new AtomicInteger();
        }
    }
}
