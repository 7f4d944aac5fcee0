/*
 * Handles consent to the privacy policy. checkPoliticasPrivacidadGDPR shows a dialog to logged-in
 * users who have not accepted, and the dialog's button records acceptance locally as two flags in
 * loginPrefs. pushPoliticasPrivacidadAceptadas later reports the acceptance to the backend and
 * clears the pending flag on success, and pendingPushGdpr tells callers whether that report is
 * still owed. The dialog field is shared state that keeps at most one dialog open at a time, and
 * serviceDelegate, when set, is told when the report request ends.
 */
package com.cymezo.android.apps.id2.common;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.cymezo.android.apps.id2.R;
import com.cymezo.core.idoctus.common.IdoctusServiceDelegate;
import com.cymezo.core.idoctus.common.IdoctusWS;
import com.cymezo.core.idoctus.common.LogIdoctus;
import com.cymezo.core.idoctus.common.settings.SettingsConstants;
import com.cymezo.core.idoctus.model.IdoctusRestClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

/**
 * Clase helper para el tema de gdpr
 */
public class GdprHelper {

  private static final String TAG = GdprHelper.class.getSimpleName();
  /**
   * Used both for preferences and as the Dialog's context, so it must be able to host a window
   * when the dialog is shown.
   */
  private Context context;
  private IdoctusWS idoctusWS;
  private IdoctusRestClient irc;
  /**
   * Optional. Only pushPoliticasPrivacidadAceptadas notifies it.
   */
  private IdoctusServiceDelegate serviceDelegate;
  /**
   * Non-null while a dialog is open. showModalPoliticasGDPR does nothing while it is set.
   */
  private Dialog dialogGdpr;

  /**
   * Constructor de la clase
   */
  public GdprHelper(Context context, IdoctusWS idoctusWS, IdoctusRestClient irc) {
    this.context = context;
    this.idoctusWS = idoctusWS;
    this.irc = irc;
  }

  /**
   * Setter serviceDelegate
   */
  public void setServiceDelegate(IdoctusServiceDelegate serviceDelegate) {
    this.serviceDelegate = serviceDelegate;
  }

  /**
   * Muestra el modal de politicas de privacidad si el usuario esta logueado
   * y no ha aceptado las condiciones
   */
  public void checkPoliticasPrivacidadGDPR() {
    Log.i(TAG, "checkPoliticasPrivacidadGDPR");
    //Si el usuario no se ha logueado no hago nada
    SharedPreferences sp = context.getSharedPreferences("loginPrefs", Context.MODE_PRIVATE);
    // A missing logued_in_v2 key counts as logged out, so nothing is shown before login.
    if (sp.getBoolean("logued_in_v2", false) == false) {
      return;
    }
    if (!SettingsConstants.getAceptaGdpr(context)) {
      showModalPoliticasGDPR();
    }
  }

  /**
   * Consulta si pendiente pushar a back la aceptación de politicas
   */
  public boolean pendingPushGdpr() {
    Log.i(TAG, "pendingPushGdpr");
    boolean aceptaGdpr = SettingsConstants.getAceptaGdpr(context);
    boolean aceptaGdprPendignPush = SettingsConstants.getAceptaGdprPendignPush(context);
    // True only when the policy was accepted and the backend has not yet confirmed it. For
    // example, accepted with the pending flag still true gives true; after a successful push
    // clears the flag it gives false.
    return (aceptaGdpr && aceptaGdprPendignPush);
  }

  /**
   * Muestra el modal de la politica de privacidad
   */
  private void showModalPoliticasGDPR() {
    Log.i(TAG, "showModalPoliticasGDPR");
    String countryUser;
    // Guards against stacking a second dialog when the check runs again while one is open.
    if (dialogGdpr == null) {
      countryUser = SettingsConstants.getCountryUser(context);
      String message;
      // Users whose country code is BR get Portuguese text. Every other code gets the Spanish
      // text.
      if (countryUser.equals("BR")) {
        message = "<html><body><p align='justify'>" +
            "Conforme o novo regulamento geral de proteção de dados da Europa, o GDPR (Regulamento Geral de Proteção de Dados), o informatics de nuestros " +
            "<a href='http://public.medsite.example/pagina=terminos-servicio/dominio=[DOMINIO]'> Termos do Serviço </a>, " +
            "<a href='http://public.medsite.example/pagina=aviso-legal/dominio=[DOMINIO]'> Aviso Legal </a> y " +
            "nuestra <a href='http://public.medsite.example/pagina=politica-privacidad/dominio=[DOMINIO]'> Política de Privacidad </a>. " +
            "Aceitando, consentiu o tratamento e a comunicação de dados pessoais establecidos e manifiesta em conformidade com o mesmo." +
            "</p></body></html>";
      } else {
        message = "<html><body><p align='justify'>" +
            "Conforme al nuevo reglamento general de protección de datos de Europa, GDPR (General Data Protection Regulation), le informamos de nuestros <a href='http://public.medsite.example/pagina=terminos-servicio/dominio=[DOMINIO]'>Términos del Servicio</a>, nuestro <a href='http://public.medsite.example/pagina=aviso-legal/dominio=[DOMINIO]'>Aviso Legal</a> y nuestra <a href='http://public.medsite.example/pagina=politica-privacidad/dominio=[DOMINIO]'>Política de Privacidad</a>. Aceptando, usted da su consentimiento para el tratamiento y comunicación de sus datos personales establecidos y manifiesta su conformidad al respecto." +
            "</p></body></html>";
      }

      // Every [DOMINIO] placeholder in the three links becomes the user's country code. For
      // example, BR gives dominio=BR in each link.
      message = message.replace("[DOMINIO]", countryUser);
      dialogGdpr = new Dialog(context, R.style.Theme_Dialog);
      dialogGdpr.setContentView(R.layout.dialog_gdpr);
      // Touching outside does not close the dialog. The back key still cancels it without setting
      // any flag, so the next check shows it again.
      dialogGdpr.setCanceledOnTouchOutside(false);
      dialogGdpr.setOnDismissListener(new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
          // Clears the field only when the dismissed dialog is the current one, so a late dismiss
          // of an older dialog cannot drop a newer reference.
          if (dialogGdpr == dialog) {
            dialogGdpr = null;
          }
        }
      });
      WebView contenido = (WebView) dialogGdpr.findViewById(R.id.contenido);
      // The HTML is passed with an explicit UTF-8 charset so accented characters render correctly.
      contenido.loadData(message, "text/html; charset=utf-8", "utf-8");

      Button b = (Button) dialogGdpr.findViewById(R.id.boton_ok);
      b.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // commit writes synchronously, so the flags are stored before the dialog closes. Setting
          // acceptance and pending push together makes pendingPushGdpr true until the backend is
          // told.
          SharedPreferences sp = context.getSharedPreferences("loginPrefs", Context.MODE_PRIVATE);
          SharedPreferences.Editor spe = sp.edit();
          spe.putBoolean("acepta_gdpr", true);
          spe.putBoolean("acepta_gdpr_pending_push", true);
          spe.commit();
          // cancel also dismisses the dialog, which runs the listener above and clears the field
          // before the direct assignment below.
          dialogGdpr.cancel();
          dialogGdpr = null;
        }
      });
      dialogGdpr.show();
    }
  }

  /**
   * Método que pushea a back que el usuario ha aceptado la politica de privacidad
   */
  public void pushPoliticasPrivacidadAceptadas() {
    Log.i(TAG, "pushPoliticasPrivacidadAceptadas");
    String url =
        idoctusWS.getUrlWebService("/services/rest/perfilusuario/aceptaPoliticasPrivacidad.json");
    RequestParams rp = new RequestParams();
    // The backend receives acepta=1 as a form parameter of a POST to the consent endpoint.
    rp.put("acepta", "1");
    irc.post(url, rp, new JsonHttpResponseHandler() {

      @Override
      public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        super.onSuccess(statusCode, headers, response);
        LogIdoctus.d(TAG, "Result status:" + statusCode);
        SharedPreferences sp = context.getSharedPreferences("loginPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor spe = sp.edit();
        // Only the success callback clears the pending flag. After any failure it stays true, so
        // pendingPushGdpr keeps reporting the push as owed.
        spe.putBoolean("acepta_gdpr_pending_push", false);
        spe.commit();
      }

      @Override
      public void onFailure(int statusCode, Header[] headers, Throwable throwable,
          JSONObject errorResponse) {
        super.onFailure(statusCode, headers, throwable, errorResponse);
      }

      @Override
      public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
        super.onFailure(statusCode, headers, res, t);
      }

      @Override
      public void onFinish() {
        super.onFinish();
        // onFinish runs after success and after failure, so the delegate hears of completion
        // either way.
        if (serviceDelegate != null) {
          serviceDelegate.didFinishTasks();
        }
      }
    });
  }

}
