package com.cymezo.android.apps.idoctus.covid.io.db;

import com.cymezo.core.idoctus.common.LogIdoctus;
import com.cymezo.core.idoctus.model.db.modulos.ModuleDataBaseManager;

/**
 * Clase DatabaseManager para Módulo COVID. Esta clase se encarga de gestionar
 * la obtención de la DataBase para toda la aplicación.
 * <p>
 * Es un puntero al CovidSQLiteHelper del módulo.
 */
public class DatabaseManagerCovid extends ModuleDataBaseManager {

    private static DatabaseManagerCovid instance;

    /**
     * Inicializar la instancia de la gestión de la base de datos.
     */
    public static synchronized void initializeInstance(CovidSQLiteHelper mDatabaseHelper) {

        // Only the first call stores a helper. Later calls with another helper leave the existing
        // instance unchanged.
        if (instance == null) {
            LogIdoctus.e("localDDBB", "initializeInstance");
            instance = new DatabaseManagerCovid();
            // mDatabaseHelper is the field inherited from ModuleDataBaseManager.
            instance.mDatabaseHelper = mDatabaseHelper;
        }
    }

    /**
     * Devuelve la instancia.
     */
    public static synchronized DatabaseManagerCovid getInstance() {

        // getInstance never creates the instance. initializeInstance must run first, or this
        // throws IllegalStateException.
        if (instance == null) {
            LogIdoctus.e("localDDBB", "La instancia de DatabaseManager es null");
            throw new IllegalStateException(DatabaseManagerCovid.class.getSimpleName() +
                    " is not initialized, call initializeInstance(..) method first.");
        }
        return instance;
    }
}
