package com.cymezo.core.idoctus.common.task;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.cymezo.core.idoctus.common.LogIdoctus;
import com.cymezo.core.idoctus.common.utils.TooltipUtils;
import com.cymezo.core.idoctus.common.utils.Utils;
import com.cymezo.core.idoctus.model.db.alertas.DocalertLocalDataSource;
import com.cymezo.core.idoctus.model.db.alertas.DocalertsDataSource;
import com.cymezo.core.idoctus.model.db.interacciones.LocalInteraccionesDataSource;
import com.cymezo.core.idoctus.model.db.notifications.NotificationsDataSource;
import com.cymezo.core.idoctus.model.db.notifications.NotificationsHelper;
import com.cymezo.core.idoctus.model.db.patrocinadores.PatrocinadoresDataSource;

/**
 * Clears the user's local data on a background thread. The end is only logged, and no caller is
 * notified.
 */
public class DeleteBBDDuserAsyncTask extends AsyncTask<Void, Void, Void> {

    protected final static String TAG = "DeleteBBDDuserAsyncTask";
    private Context mcontext;

    public DeleteBBDDuserAsyncTask(Context mcontext) {
        this.mcontext = mcontext;
    }

    @Override
    protected Void doInBackground(Void... params) {
        LogIdoctus.d(TAG, "Inicio borrado de datos");

        // One try covers every step, so the first exception is logged and skips all the steps after it.
        try {
            /* BORRAMOS LOS TOTALES DE INTERACCIONES GUARDADOS EN LOCAL */
            LocalInteraccionesDataSource ldstotal = new LocalInteraccionesDataSource(this.mcontext);
            ldstotal.open();
            ldstotal.resetTotal();
            ldstotal.close();

            /* BORRAMOS LAS ALERTAS GUARDADAS EN LOCAL */
            DocalertLocalDataSource dsDocalertsLocal = new DocalertLocalDataSource(this.mcontext);
            dsDocalertsLocal.open();
            dsDocalertsLocal.deleteAllDocAlerts();
            dsDocalertsLocal.close();

            /* BORRAMOS LAS ALERTAS DEL USUARIO DOCUMENTAL (Las quitamos como favoritas) */
            DocalertsDataSource dsDocAlerts = new DocalertsDataSource(this.mcontext);
            dsDocAlerts.open();
            // Documental alerts are kept but unmarked, not deleted.
            dsDocAlerts.updateDocAlertMyDocalertstoZero();
            dsDocAlerts.close();

            /* BORRAMOS LOS PATROCINADORES GUARDADOS EN LOCAL */
            PatrocinadoresDataSource dsPatrocinadores = new PatrocinadoresDataSource(this.mcontext);
            dsPatrocinadores.open();
            dsPatrocinadores.deleteAllPatrocinadores();
            dsPatrocinadores.close();

            /* BORRAMOS LAS NOTIFICACIONES GUARDADAS LOCALMENTE */
            if(NotificationsHelper.buzonNotificacionesEnabled(this.mcontext)) {
                final NotificationsDataSource dsNotifications = new NotificationsDataSource(this.mcontext);
                dsNotifications.open();
                dsNotifications.clearTable();
                dsNotifications.close();
            }

            /* BORRADO DE CACHÉ */
            Utils.deleteCache("iDoctus_cache/");
            Utils.deleteCache("pdfs/");
            Utils.deleteContentsDir(this.mcontext.getFilesDir());

            /* BORRADO PREFERENCIAS DE TOOLTIPS DE LA APP */
            TooltipUtils.clearAll(this.mcontext);

        } catch (Exception e) {
            Log.e(TAG, "Error en borrado de datos", e);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        LogIdoctus.d(TAG, "Finalizado borrado de datos");
    }
}
