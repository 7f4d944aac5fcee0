/*
 * Keeps the single database manager for the vaccines database. initializeInstance must run before
 * getInstance, which throws IllegalStateException until it has. Only the first initializeInstance
 * call takes effect, and later helpers are ignored.
 */
package com.cymezo.android.apps.idoctus.vacunas.io.db;

import com.cymezo.core.idoctus.common.LogIdoctus;
import com.cymezo.core.idoctus.model.db.modulos.ModuleDataBaseManager;

public class DatabaseManagerVacunas extends ModuleDataBaseManager {

    private static DatabaseManagerVacunas instance;

    public static synchronized void initializeInstance(VacunasSQLiteHelper mDatabaseHelper) {
        if (instance == null) {
            LogIdoctus.e("localDDBB", "initializeInstance");
            instance = new DatabaseManagerVacunas();
            // This is an inherited field, so the open and close calls of the base manager work on
            // this helper.
            instance.mDatabaseHelper = mDatabaseHelper;
        }
    }

    public static synchronized DatabaseManagerVacunas getInstance() {
        if (instance == null) {
            LogIdoctus.e("localDDBB", "La instancia de DatabaseManager es null");
            throw new IllegalStateException(DatabaseManagerVacunas.class.getSimpleName()
                    + " is not initialized, call initializeInstance(..) method first.");
        }
        return instance;
    }
}
