/*
 * Keeps one process-wide database manager for the acne module, bound to an AcneSQLiteHelper;
 * initializeInstance must run before getInstance, and each data source here calls it in its
 * constructor.
 */
package com.cymezo.android.apps.idoctus.acne.io.db;

import com.cymezo.core.idoctus.common.LogIdoctus;
import com.cymezo.core.idoctus.model.db.modulos.ModuleDataBaseManager;

public class DatabaseManagerAcne extends ModuleDataBaseManager {
    private static DatabaseManagerAcne instance;

    /**
     * Only the first call binds a helper; later calls, made by each new data source, leave the
     * existing manager and helper untouched.
     */
    public static synchronized void initializeInstance(AcneSQLiteHelper helper) {
        if (instance == null) {
            LogIdoctus.e("localDDBB", "initializeInstance");
            instance = new DatabaseManagerAcne();
            instance.mDatabaseHelper = helper;
        }
    }

    /**
     * Throws IllegalStateException instead of returning null when initializeInstance has not run
     * yet.
     */
    public static synchronized DatabaseManagerAcne getInstance() {
        if (instance == null) {
            LogIdoctus.e("localDDBB", "La instancia de DatabaseManager es null");
            throw new IllegalStateException(DatabaseManagerAcne.class.getSimpleName() +
                    " is not initialized, call initializeInstance(..) method first.");
        }

        return instance;
    }

}
