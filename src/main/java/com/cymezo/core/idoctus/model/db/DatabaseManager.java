/*
 * Shares one writable SQLiteDatabase from MySQLiteHelper through a reference count.
 * initializeInstance must run before getInstance, which otherwise throws. openDatabase opens the
 * database on the first open and hands the same handle to later callers. closeDatabase closes it
 * only when every open has been matched by a close.
 */
package com.cymezo.core.idoctus.model.db;

import android.database.sqlite.SQLiteDatabase;

import com.cymezo.core.idoctus.common.LogIdoctus;

import java.util.concurrent.atomic.AtomicInteger;

public class DatabaseManager {

    private static final String TAG = "DatabaseManager";

    private static DatabaseManager instance;
    /**
     * Static, and set only when initializeInstance creates a new manager; later calls with another
     * helper are ignored.
     */
    private static MySQLiteHelper mDatabaseHelper;
    private SQLiteDatabase mDatabase;

    /**
     * Number of openDatabase calls not yet matched by closeDatabase.
     */
    private AtomicInteger mOpenCounter = new AtomicInteger();

    public static synchronized void initializeInstance(final MySQLiteHelper databaseHelper) {
        if (instance == null) {
            LogIdoctus.e("vacunasDDBB","initializeInstance");
            instance = new DatabaseManager();
            mDatabaseHelper = databaseHelper;
        }
    }

    public static synchronized DatabaseManager getInstance() {
        if (instance == null) {
            LogIdoctus.e("vacunasDDBB","La instancia de DatabaseManager es null");
            throw new IllegalStateException(DatabaseManager.class.getSimpleName() +
                    " is not initialized, call initializeInstance(..) method first.");
        }

        return instance;
    }
    /**
     * After this, the next initializeInstance builds a new manager with a zero counter and adopts
     * the helper it is given.
     */
    public static synchronized void refresDatabaseManagerInstance() {
        instance=null;

    }

    public synchronized SQLiteDatabase openDatabase() {
        // If opening fails, the counter is restored and null is returned, so the next open
        // tries again.
        if ( mOpenCounter.incrementAndGet() == 1 ) {
            try {
                mDatabase = mDatabaseHelper.getWritableDatabase();
            }catch (Exception e){
                LogIdoctus.w(TAG, "Error al intentar abrir la base de datos.");
                mDatabase = null;
                mOpenCounter.decrementAndGet();
            }

        }
        // Later callers get the stored handle without reopening it.
        return mDatabase;
    }

    /**
     * Example: open, open, close leaves a count of 1 and the database open; one more close brings
     * it to 0 and closes it. An extra close would reach -1 and resets the counter to 0.
     */
    public synchronized void closeDatabase() {
        int openCount = mOpenCounter.decrementAndGet();
        if ( openCount == 0 ) {
            if(mDatabase!=null) {
                mDatabase.close();
            }
        }else if(openCount < 0){
            mOpenCounter=new AtomicInteger();
        }
    }

}
