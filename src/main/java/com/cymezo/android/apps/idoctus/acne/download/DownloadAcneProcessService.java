/*
 * Configures the generic module download service for Acne on every start command, then delegates
 * to it. It also supplies the step that runs the SQL statements file against the Acne database.
 */
package com.cymezo.android.apps.idoctus.acne.download;

import android.content.Intent;
import android.util.Log;

import com.cymezo.android.apps.idoctus.acne.AcnePreferences;
import com.cymezo.android.apps.idoctus.acne.io.db.home.AcneDataSource;
import com.cymezo.core.idoctus.common.task.DownloadModuleService;

public class DownloadAcneProcessService extends DownloadModuleService{

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// These fields are assigned before calling super.onStartCommand, so the base class sees
		// this module's values on every start.
		TAG = "DownloadAcneProcessService";
        appName = "android_acne_es";
        versionAPP = "2.1.2";
        modulePreferences = new AcnePreferences();
        // versionDB is reread from preferences on each start, so it reflects the version stored at
        // that moment.
        versionDB = modulePreferences.getVersionDB(this);
		sentencesFile = "sqlsentencesAcne";

		return super.onStartCommand(intent, flags, startId);
	}

	@Override
    protected boolean executeQueries(String sentencesFile){
        // The data source is opened before the try block and always closed in finally. Any
        // exception from the statements is logged and reported as false, and success returns true.
        AcneDataSource dataSource = new AcneDataSource(this);
        dataSource.open();
        try
        {
            dataSource.executeQueriesFromFile(sentencesFile);
        }
        catch(Exception ex)
        {
            Log.w(TAG,"Error ejecutando sentencias del fichero " + sentencesFile + ":" + ex);
            return false;
        }
        finally
        {
            dataSource.close();
        }
        return true;
    }

}
