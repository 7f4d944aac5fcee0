/*
 * Asks the web service whether the logged-in user's account is blocked and, if it is, forces a
 * logout. doInBackground reads the stored uid from the loginPrefs preferences and posts it to the
 * isBlocked service. The response handler sets the shared isBlocked flag when the JSON field
 * blocked equals 1. onPostExecute records the check time in versionPrefs, shows a dialog that
 * cannot be cancelled when the flag is set, and then notifies the delegate if one was given.
 * Confirming the dialog runs logout, which calls the logout service, wipes local user data and
 * returns to the start screen.
 */
package com.cymezo.core.idoctus.common.task;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.cymezo.core.idoctus.R;
import com.cymezo.core.idoctus.account.IdoctusAccountManager;
import com.cymezo.core.idoctus.common.IdoctusServiceDelegate;
import com.cymezo.core.idoctus.common.IdoctusWS;
import com.cymezo.core.idoctus.common.LogIdoctus;
import com.cymezo.core.idoctus.common.navigation.NavigationCore;
import com.cymezo.core.idoctus.common.settings.SettingsConstants;
import com.cymezo.core.idoctus.model.IdoctusRestClient;
import com.cymezo.core.idoctus.model.db.favoritos.FavoritosDataSource;
import com.cymezo.core.idoctus.model.db.notas.NotasDataSource;
import com.cymezo.core.idoctus.model.rest.RestUserSource;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

public class CheckUserBlocked extends AsyncTask<Void, Void, Void> {

    protected final static String TAG = "CheckUserBlocked";
    private Context mcontext;
    protected NavigationCore navigation;

    private IdoctusWS idoctusWS;
    private IdoctusRestClient irc;

    private IdoctusServiceDelegate delegate;

    /**
     * Written by the response handler and read by onPostExecute. It stays false unless the service
     * returns blocked == 1, so a failed request or a parse error leaves the user logged in.
     */
    private boolean isBlocked = false;

    private RestUserSource restUser;

    /**
     * Every collaborator is built up front because doInBackground, onPostExecute and logout all
     * use the same context, client and URL builder. The shared client is initialised with this
     * context before any request is made.
     */
    public CheckUserBlocked(Context context) {
        mcontext = context;
        navigation = new NavigationCore(mcontext);
        irc = IdoctusRestClient.getInstance();
        irc.initClient(this.mcontext);
        idoctusWS = new IdoctusWS(mcontext);
    }

    /**
     * Optional; when it is null, onPostExecute simply skips the completion callback.
     */
    public void setDelegate(IdoctusServiceDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    protected Void doInBackground(Void... params) {
        SharedPreferences loginPreferences = mcontext.getSharedPreferences("loginPrefs", Context.MODE_PRIVATE);
        // A missing uid becomes an empty string, and that empty value is still posted.
        String uid = loginPreferences.getString("uid", "");

        try {
            RequestParams rp = new RequestParams();
            rp.put("uid", uid);
            String serviceName = "/services/rest/perfilusuario/isBlocked.json";
            String url = idoctusWS.getUrlWebService(serviceName);
            irc.post(url, rp, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    try {
                        // getInt throws if blocked is missing or not numeric; the catch only logs
                        // and leaves isBlocked false. For example, {"blocked":1} gives true, while
                        // {"blocked":0} or {"blocked":2} gives false.
                        int _usuariobloqueado = response.getInt("blocked");
                        isBlocked = (_usuariobloqueado == 1) ? true : false;
                    } catch (Exception e) {
                        LogIdoctus.e(TAG, "[NullPointerException]");
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    // Failures are only logged and do not touch isBlocked, so a failed check never
                    // logs the user out.
                    LogIdoctus.d("doRegenerateSession", "onFailure");
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String res, Throwable throwable) {
                    super.onFailure(statusCode, headers, res, throwable);
                    LogIdoctus.d("doRegenerateSession", "onFailure");
                }
            }, 5 * 1000);
        } catch (Exception e) {
            LogIdoctus.e(TAG, "[CheckUserBlocked][doInBackground] Error");
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);

		/* Store long */
        SharedPreferences versionPreferences = mcontext.getSharedPreferences("versionPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = versionPreferences.edit();
        // The timestamp is written on every run, whatever the request returned, so it marks the
        // last attempt rather than the last confirmed answer.
        editor.putLong("lastUserBlockedUpdate", System.currentTimeMillis());
        editor.commit();

        if (isBlocked) {
            LogIdoctus.d(TAG, "Hay que echar al usuario");
            // Because setCancelable(false) is set, the back button cannot dismiss the dialog; the
            // only way out is the accept button, which calls logout.
            new AlertDialog.Builder(this.mcontext).setTitle(R.string.ID_0000_aviso).setMessage("Su cuenta de usuario ha sido cancelada.").setPositiveButton(R.string.ID_0000_aceptar, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface arg0, int arg1) {
                    logout();
                }
            }).setCancelable(false).create().show();
        }

        // The delegate is notified right after the dialog is shown, without waiting for the user
        // to answer it.
        if (delegate != null) {
            delegate.didFinishTasks();
        }
    }

    /**
     * The server logout request is sent first. Local data and the account are removed next, then
     * the client is marked expired, and only then does navigation return to the start activity.
     */
    private void logout() {
        restUser = new RestUserSource(this.mcontext, irc);
        restUser.doRestLogoutRequest(idoctusWS.getUrlWebService("/services/rest/user/logout.json"), null);
        deleteUserData();
        irc.isExpired(true);
        irc.setExpired(true);
        navigation.goStartActivity();
    }

    private void deleteUserData() {
        LogIdoctus.d("LOGOUT", "deleteUserData");
        SharedPreferences loginPrefs = this.mcontext.getSharedPreferences("loginPrefs", Context.MODE_PRIVATE);
        // The username is read before SettingsConstants.deletePreferencesData runs, so the value
        // passed to the account deletion at the end is taken before that call.
        String username = loginPrefs.getString("username", null);
        SettingsConstants.deletePreferencesData(this.mcontext);
        // Notes and favourites are cleared inside one try. An exception from either is swallowed
        // and skips the rest of the block, but the account deletion after it still runs.
        try {
            NotasDataSource ds = new NotasDataSource(this.mcontext);
            ds.open();
            ds.deleteAllNotas();
            ds.close();
            FavoritosDataSource dsFav = new FavoritosDataSource(this.mcontext);
            dsFav.open();
            dsFav.deleteAllFavoritos();
            dsFav.close();
        } catch (Exception e) {
        }
        IdoctusAccountManager.deleteIdoctusAccount(this.mcontext, username);
    }
}
