/*
 * Runs the first-launch setup as a chain of web calls, each started from the previous one's
 * callback: logout, login, an optional second login for users whose country is not "ES", profile,
 * sponsor access codes, docalerts, and finally docalert images. Each step that succeeds shows one
 * progress icon and calls the next "...OK" method. A failed step calls setupKO, which shows the
 * retry and exit buttons. The sponsor step and the docalert parsing continue even when they fail.
 * Steps share the "loginPrefs" preferences, where login stores the uid, country and
 * "password_cypher" that later requests read back. The setupEnCurso flag stops onResume from
 * starting a second chain while one is already running.
 */
package com.cymezo.core.idoctus.views.download;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cymezo.core.idoctus.R;
import com.cymezo.core.idoctus.account.IdoctusAccountManager;
import com.cymezo.core.idoctus.common.LogIdoctus;
import com.cymezo.core.idoctus.common.settings.SettingsConstants;
import com.cymezo.core.idoctus.common.task.DeleteBBDDuserAsyncTask;
import com.cymezo.core.idoctus.common.task.SaveImagenTask;
import com.cymezo.core.idoctus.common.utils.Utils;
import com.cymezo.core.idoctus.model.db.alertas.DocAlertParser;
import com.cymezo.core.idoctus.model.db.alertas.DocalertLocalDataSource;
import com.cymezo.core.idoctus.model.entities.alertas.DocAlert;
import com.cymezo.core.idoctus.model.entities.user.Patrocinador;
import com.cymezo.core.idoctus.tools.IdoctusActivity;
import com.cymezo.core.idoctus.views.docalerts.SincronizeDocalertsImagenes;
import com.cymezo.core.idoctus.views.docalerts.SincronizeDocalertsImagesDelegate;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.conn.ConnectTimeoutException;

import java.io.File;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * ACTIVITY QUE CONFIGURA INICIALMENTE LA HOME DE LA APLICACIÓN
 * 
 */

public class SetupAppActivity extends IdoctusActivity implements SincronizeDocalertsImagesDelegate {
	
	/**
	 * Form field names for both login requests, the default-country one and the per-country second
	 * login.
	 */
	private static String PARAM_LOGIN_USERNAME = "username";
	private static String PARAM_LOGIN_PASSWORD = "password";
	
	/**
	 * Not read or written anywhere in this class.
	 */
	private HashMap<String, String> appData;
	private Button btnReintentar;
	private Button btnSalir;
	private TextView txtInfo;
	private ImageView imgLogin;
	private ImageView imgPerfil;
	private ImageView imgEspec;
	private ImageView imgImagenes;
	private LinearLayout llBotones;
	/**
	 * Tag used in most log calls here. The login handlers log under "LOGIN_WS" instead.
	 */
	protected static final String TAG = "SetupAppActivity";

	/**
	 * Credentials read from "loginPrefs" in startSetup and sent again by loginCorrecto when a
	 * second, country-specific login is needed.
	 */
	private String username;
	private String password;
	private Context context;
	/**
	 * Set true when a chain starts and false only in setupKO. onResume checks it, so coming back
	 * to the activity mid-setup does not start a parallel chain. After a failure, resuming
	 * restarts setup on its own.
	 */
	private boolean setupEnCurso = false;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setup);

		this.context = this;
		
		// Crea y define la 'Toolbar'
        initializeToolbar();
        // Home/up navigation is disabled so the user can't leave the screen from the toolbar while
        // setup runs.
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		getSupportActionBar().setHomeButtonEnabled(false);
		setTitleToolbar(getResources().getString(R.string.ID_1200_titulo_controller));

		// Keeps the screen awake for the whole chain, which can span several network calls and an
		// image download.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		txtInfo = (TextView) findViewById(R.id.txt_info_dw);
		
		imgLogin = (ImageView) findViewById(R.id.icon_info_user);
		imgPerfil = (ImageView) findViewById(R.id.icon_perfil_user);
		imgEspec = (ImageView) findViewById(R.id.icon_espec_user);
		imgImagenes = (ImageView) findViewById(R.id.icon_img_user);
		
		// Pediatric builds override the default progress text set in the layout.
		if (Utils.isIdoctusPediatrico(context))
			txtInfo.setText("Configurando iDoctus Pediatría");
				
		llBotones = (LinearLayout) findViewById(R.id.ll_botones);
		
		btnReintentar = (Button) findViewById(R.id.btn_reintentar);
		// Retry restores the "configuring" text that setupKO replaced with the error message, then
		// starts a fresh chain. startSetup hides the buttons again.
		btnReintentar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				txtInfo.setText(R.string.ID_1200_configurando_idoctus);
				startSetup();
			}
		});
		
		btnSalir = (Button) findViewById(R.id.btn_salir);
		btnSalir.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				
				// Logs out against both the "ES" server and the default one, because loginCorrecto
				// may have logged in to a country-specific server as well. A null second argument
				// is passed for both calls.
				restUser.doRestLogoutRequest(idoctusWS.getUrlWebService("/services/rest/user/logout.json", "ES"), null);
				restUser.doRestLogoutRequest(idoctusWS.getUrlWebService("/services/rest/user/logout.json"), null);
				
				// Local data is wiped right after the logout requests are sent, without waiting
				// for their responses. Then the login screen opens with the back stack cleared.
				deleteUserData();
				navigation.goLoginActivityClearStack(false);
			}
		});
	}	
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on first display and on every later resume unless a chain is already in progress.
		if (!setupEnCurso)
			startSetup();
	}
	
	
	/**
	 * INICIO DE SETUP DE LA APP
	 */
	
	private void startSetup() {
		// Marks the chain as running and hides the retry/exit buttons until a step fails.
		setupEnCurso = true;
		llBotones.setVisibility(View.GONE);
		
		// Saved credentials are required. If either is missing, setup is skipped and the user is
		// sent to the login screen.
		SharedPreferences p = getSharedPreferences("loginPrefs", MODE_PRIVATE);
		username = p.getString("username", null);
		password = p.getString("password", null);
		
		if(username != null && password != null) {
			RequestParams params = new RequestParams();
			params.put(PARAM_LOGIN_USERNAME, username);
			params.put(PARAM_LOGIN_PASSWORD, password);
			// Setup always begins with a logout. Every outcome of that logout, success or failure,
			// then calls doRestLoginRequest with these params.
			doRestLogoutRequest(idoctusWS.getUrlWebService("/services/rest/user/logout.json"), idoctusWS.getUrlWebService("/services/rest/user/login.json"), params);

		} else
			navigation.goLoginActivityClearStack(false);
	}
	
	/**
	 * First step after a successful login (and after the second login, when one runs). It shows
	 * the login icon and requests the profile for the stored user id.
	 */
	private void loginOK() {
		imgLogin.setVisibility(View.VISIBLE);

		RequestParams params = new RequestParams();
		params.put("uid", SettingsConstants.getUserID(this));
		// Sent with a fixed value of "1" on every profile request.
		params.put("app_gdpr", "1");
		doGetPerfilRequest(idoctusWS.getUrlWebService("/services/rest/perfilusuario/getPerfil"), params);
	}
	
	/**
	 * Runs after the profile has been parsed and stored. It asks for the user's sponsor access
	 * codes using the mail and the "password_cypher" saved by loginCorrecto.
	 */
	private void perfilOK() {
		SharedPreferences p = getSharedPreferences("loginPrefs", MODE_PRIVATE);
		String username = p.getString("username", "");
		String pass = p.getString("password_cypher", "");
		
		RequestParams params = new RequestParams();
		params.put("usermail", username);
		params.put("password", pass);
		
		doGetPatrocinadoresJSON(idoctusWS.getUrlWebService("/services/rest/codigospromocionales/getAccesos"), params);
		
		// The "logued_in_v2" flag is written as soon as the access-code request is sent, before
		// its response arrives, so it stays set even if a later step fails.
		SharedPreferences.Editor editor = context.getSharedPreferences(
				"loginPrefs", Context.MODE_PRIVATE).edit();
		editor.putBoolean("logued_in_v2", true);
		editor.commit();
	}
	
	/**
	 * Reached on every outcome of the access-code request, so a failure there never stops setup.
	 */
	private void accesosOK() {
        imgPerfil.setVisibility(View.VISIBLE);

		SharedPreferences p = getSharedPreferences("loginPrefs", MODE_PRIVATE);
		String username = p.getString("username", "");
		String pass = p.getString("password_cypher", "");
		
		RequestParams params = new RequestParams();
		params.put("usermail", username);
		params.put("password", pass);
		
		// Pediatric builds replace the mail/password params with just the uid before the docalert
		// request.
		if (Utils.isIdoctusPediatrico(context)){
			params = new RequestParams();
			params.put("uid", SettingsConstants.getUserID(this));
		}

		doRestUpdateDocalerts(idoctusWS.getWsURLCarrousel(), params);
	}
	
	/**
	 * Marks the docalert step done and moves on to the image download. Its result comes back
	 * through didUpdateImages.
	 */
	private void docalertsOK() {
		imgEspec.setVisibility(View.VISIBLE);
		
		SharedPreferences p = getSharedPreferences("loginPrefs", MODE_PRIVATE);
		String username = p.getString("username", "");
		String pass = p.getString("password_cypher", "");
		
		RequestParams params = new RequestParams();
		params.put("usermail", username);
		params.put("password", pass);

		downloadImages();
	}
	
	
	/**
	 * Callback target of didUpdateImages, and the last step before setup completes.
	 */
	private void imagenesOK() {
		imgImagenes.setVisibility(View.VISIBLE);
		
		setupOK();
	}
	
	/**
	 * Clears the first-login flag so the next launch does not run this setup again. It then
	 * replaces this screen with VersionActivity.
	 */
	private void setupOK() {
		SettingsConstants.setFirstLogin(this, false);
		
		finish();
		Intent i = new Intent(this, VersionActivity.class);
		startActivity(i);
	}
	
	
	/**
	 * ERROR EN ALGUN PASO DEL SETUP
	 */
	
	private void setupKO() {
		// Ends the chain so onResume or the retry button can start a new one.
		setupEnCurso = false;

		txtInfo.setText(R.string.ID_0010_error_conexion_generico);
		
		llBotones.setVisibility(View.VISIBLE);
		
		// All four progress icons are hidden, because a retry runs the whole chain again from the
		// logout step.
		imgLogin.setVisibility(View.GONE);
		imgPerfil.setVisibility(View.GONE);
		imgEspec.setVisibility(View.GONE);
		imgImagenes.setVisibility(View.GONE);
		
	}
	
	
	/**
	 * LOGIN CORRECTO 
	 */
	
	private void loginCorrecto(JSONObject response) {
		// Parses the login response and saves its values. It then either runs a second login
		// against the user's country server or moves straight to loginOK.
		SharedPreferences pref = getSharedPreferences("loginPrefs", MODE_PRIVATE);

		// These defaults are what gets stored when a field can't be read. A JSONException stops
		// reading at that point, so fields after the failing one keep "".
		String uid = "";
		String pass = "";
		String contry = "";

		try {
			// Reads "uid", then "country", then "pass". If "country" is missing, it stays "" and
			// the branch below takes the second-login path.
			JSONObject result = response.getJSONObject("user");
			uid = result.getString("uid");
			contry = result.getString("country");
			pass = result.getString("pass");
					
			// < FOTO DE PERFIL
			try {
			// Builds the profile picture URL from the file name. The inner try means a user
			// without a picture still gets zone access codes applied.
			String profilePicture = "http://static01.app.example/sites/default/files/styles/user_picture/public/"
					+ response.getJSONObject("user")
							.getJSONObject("picture")
							.getString("filename");
				SettingsConstants.setPhotoUser(this, profilePicture);
			} 
			catch (JSONException je) {
				LogIdoctus.d(TAG, "error en json codigos");
			}
			// FOTO DE PERFIL >
			
			// < CODIGOS
			
			JSONObject codigos = response.getJSONObject("codigos");
			LogIdoctus.d("ZONA", "CODIGOS: "+codigos);
			JSONArray zonas = codigos.getJSONArray("zonas");
			
			// Each zone entry stores its "acceso" value parsed as an integer. For example,
			// {"zona":"X","acceso":"2"} gives setAccesoZona(X, 2).
			for (int i = 0; i < zonas.length(); i++) {
				// < ZONA ACCESO
				SettingsConstants.setAccesoZona(this, zonas.getJSONObject(i).getString("zona"), Integer.valueOf(zonas.getJSONObject(i).getString("acceso")));
			}

			// CODIGOS >
		} catch (JSONException je) {
			LogIdoctus.d(TAG, "error en json codigos");
		}

		SharedPreferences.Editor editor = pref.edit();
		// These values are saved whether or not the parsing above succeeded. Later steps read
		// "password_cypher" and "uid" from here.
		editor.putString("password_cypher", pass);
		editor.putString("login_response", response.toString());
		editor.putString("country_user", contry);
		editor.putString("uid", uid);
		editor.commit();

		// Any country other than "ES" triggers a second login on that country's server with the
		// same credentials. For "FR" the URL comes from getUrlWebService(path, "FR"). An empty
		// country also takes this branch.
		if (!contry.equals("ES")) {
			
			RequestParams params = new RequestParams();
			params.put(PARAM_LOGIN_USERNAME, username);
			params.put(PARAM_LOGIN_PASSWORD, password);
			
			doRestLoginRequestSecond(idoctusWS.getUrlWebService("/services/rest/user/login.json", contry), params);
		} else
			loginOK();
	}
	

	/*****************************************************************/


	/**
	 * LOGIN REQUESTS
	 */
	
	public void doRestLoginRequest(final String urlServer, final RequestParams params) {
		irc.post(urlServer, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				
				LogIdoctus.d("LOGIN_WS", "setup first Login OK");
				
				loginCorrecto(response);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable e, JSONArray response) {
				super.onFailure(statusCode, headers, e, response);
				LogIdoctus.d("LOGIN_WS", "setup first Login KO");

				// A 401 means the stored credentials were rejected. Local user data is wiped, the
				// client is marked expired, and a blocking dialog sends the user back to the login
				// screen instead of offering retry.
				if (statusCode == 401) {
					deleteUserData();
					irc.isExpired(true);
					irc.setExpired(true);

					alertaPasswordInvalid();

				} else if(statusCode == 406) {
					setupKO();

				} else setupKO();
			}

			// A failure with a JSON object body is the one branch that records timeouts. Socket
			// and connect timeouts both go to the same "/Evento/Timeout/login" event.
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, e, errorResponse);

				LogIdoctus.d("LOGIN_WS", "setup first Login KO");
				setupKO();
				
				if(e instanceof SocketTimeoutException)
					analytics.sendTrazaEvent("/Evento/Timeout/login", null);
				
				else if(e instanceof ConnectTimeoutException)
					analytics.sendTrazaEvent("/Evento/Timeout/login", null);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String response, Throwable e) {
				super.onFailure(statusCode, headers, response, e);
				LogIdoctus.d("LOGIN_WS", "setup first Login KO");
				
				setupKO();
			}
		}, Utils.TIMEOUT);
	}
	
	
	/*****************************************************************/
	
	protected void alertaPasswordInvalid() {

		final Dialog dialog = new Dialog(this, R.style.Theme_Dialog);
		dialog.setContentView(R.layout.dialog_un_boton);

		TextView contenido = (TextView) dialog.findViewById(R.id.contenido);
		contenido.setText("Error de validación. Su usario y clave no son válidos.");

		Button dialogButton = (Button) dialog.findViewById(R.id.boton_ok);
		dialogButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
				navigation.goLoginActivityClearStack(false);
			}
		});

		dialog.setCancelable(false);
		dialog.show();
	}
	
	
	/**
	 * SEGUNDO LOGIN NECESARIO EN CASO DE USUARIOS DE OTROS PAISES
	 */
	
	public void doRestLoginRequestSecond(final String urlServer, final RequestParams params) {
		irc.post(urlServer, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);

				LogIdoctus.d("LOGIN_WS", "setup second Login OK");

				loginOK();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable e, JSONArray response) {
				super.onFailure(statusCode, headers, e, response);
				LogIdoctus.d("LOGIN_WS", "setup second Login KO");
				
				// The first element of a JSON array error body is checked for "Already logged". An
				// existing session on that server counts as success. Anything else, including an
				// unreadable body that leaves mess as "", fails setup.
				String mess = "";
				try {
					mess = response.getString(0);
			    } catch (JSONException ignored) {}
				
				// Si ya hay sesión abierta se continúa con el setup
				if(mess.contains("Already logged")) {
					LogIdoctus.d("LOGIN_WS", "Already logged");
					loginOK();
				}
				else {
					setupKO();
				}
				
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, e, errorResponse);
				LogIdoctus.d("LOGIN_WS", "setup second Login KO");
				
				setupKO();
				
				if(e instanceof SocketTimeoutException)
					analytics.sendTrazaEvent("/Evento/Timeout/login", null);
				
				else if(e instanceof ConnectTimeoutException)
					analytics.sendTrazaEvent("/Evento/Timeout/login", null);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String response, Throwable e) {
				super.onFailure(statusCode, headers, response, e);
				
				LogIdoctus.d("LOGIN_WS", "setup second Login KO");
				setupKO();
			}
		}, Utils.TIMEOUT);
	}
	
	/**
	 * LOGOUT REQUEST
	 */
	
	public void doRestLogoutRequest(final String urlServerLogout, final String urlServerLogin, final RequestParams paramsLogin) {
		irc.post(urlServerLogout, null, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				
				LogIdoctus.d(TAG, "Logout OK");
				
				// After a successful logout, the client's session is marked expired before the new
				// login is attempted.
				irc.isExpired(true);
				irc.setExpired(true);
				
				// < FUNCIÓN DE LOGIN
				doRestLoginRequest(idoctusWS.getUrlWebService("/services/rest/user/login.json"), paramsLogin);
				// FUNCIÓN DE LOGIN >
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
				super.onSuccess(statusCode, headers, response);
				
				LogIdoctus.d(TAG, "Logout OK");
				
				irc.isExpired(true);
				irc.setExpired(true);
				
				// < FUNCIÓN DE LOGIN
				doRestLoginRequest(idoctusWS.getUrlWebService("/services/rest/user/login.json"), paramsLogin);
				// FUNCIÓN DE LOGIN >
			}

			// Logout timeouts are only recorded for analytics. The login still proceeds.
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, e, errorResponse);
				
				LogIdoctus.d(TAG, "Logout KO");
				
				// < FUNCIÓN DE LOGIN
				doRestLoginRequest(idoctusWS.getUrlWebService("/services/rest/user/login.json"), paramsLogin);
				// FUNCIÓN DE LOGIN >
				
				// TIMEOUT LOGOUT
				if(e instanceof SocketTimeoutException)
					analytics.sendTrazaEvent("/Evento/Timeout/logout", null);
				
				else if(e instanceof ConnectTimeoutException)
					analytics.sendTrazaEvent("/Evento/Timeout/logout", null);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable e, JSONArray errorResponse) {
				super.onFailure(statusCode, headers, e, errorResponse);
				
				LogIdoctus.d(TAG, "Logout KO");
				
				// < FUNCIÓN DE LOGIN
				doRestLoginRequest(idoctusWS.getUrlWebService("/services/rest/user/login.json"), paramsLogin);
				// FUNCIÓN DE LOGIN >
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, String response, Throwable e) {
				super.onFailure(statusCode, headers, response, e);
				// < FUNCIÓN DE LOGIN
				doRestLoginRequest(idoctusWS.getUrlWebService("/services/rest/user/login.json"), paramsLogin);
				// FUNCIÓN DE LOGIN >
				
			}
		});
	}
	
	
	/*****************************************************************/
	
		
	/**
	 * BORRADO DE LOS DATOS DEL USUARIO Y DE LA BBDD
	 */
	
	protected void deleteUserData() {
		LogIdoctus.d("LOGOUT", "deleteUserData");
		try {
			SharedPreferences p = getSharedPreferences("loginPrefs", MODE_PRIVATE);
			// The username is read before deletePreferencesData runs so the account removal below
			// gets the value stored at that point.
			String username = p.getString("username", null);
			
			SettingsConstants.deletePreferencesData(this);
			
			new DeleteBBDDuserAsyncTask(this).execute();
			
			IdoctusAccountManager.deleteIdoctusAccount(this, username);
			
		} catch (Exception e) { }
	}
	
	
	/**
	 * REQUESTS PARA EL PROCESO DE SETUP
	 */
	
	//OBTENER DATOS DEL PERFIL DEL USUARIO
	protected void doGetPerfilRequest(final String url, final RequestParams params) {
		// Posts with a 5000 ms timeout. "foto", "especialidades" and "especialidad_pais" must be
		// present, or a JSONException ends setup. The other fields fall back to their defaults.
		irc.post(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);

				String especialidad = "";
				int tidEspecialidad = 0;
				int tidEspecialidadPais = 0;
				String created = "";
				String country = "";
				String variable1 = "";
				String variable2 = "";
				boolean isGdprEnable = false;
				boolean isPuedePrescribir = false;
				String foto;
				
				try {
					foto = response.getString("foto");
					JSONArray especialidades = response.getJSONArray("especialidades");
					// Only the first entry of each specialty array is used. A null "tid" leaves
					// the id at 0.
					if (especialidades.length() > 0) {
						JSONObject espec = (JSONObject) especialidades.get(0);
						if (!espec.isNull("tid"))
							tidEspecialidad = espec.getInt("tid");
					}
					
					JSONArray especialidadesPais = response.getJSONArray("especialidad_pais");
					if (especialidadesPais.length() > 0) {
						JSONObject espec = (JSONObject) especialidadesPais.get(0);
						especialidad = espec.getString("especialidad");
						if (!espec.isNull("tid"))
							tidEspecialidadPais = espec.getInt("tid");
					}

					try {
						created = response.getString("created");
					} catch (JSONException je) { }
					
					try {
						variable1 = response.getString("variable1");
					} catch (JSONException je) { }
					
					try {
						variable2 = response.getString("variable2");
					} catch (JSONException je) { }
					
					// Si falta 'politica_gdpr' tampoco se lee 'puede_prescribir'
					try {
						int iGDPR = response.getInt("politica_gdpr");
						isGdprEnable = (iGDPR == 1);

						int iPuedePrescribir = response.getInt("puede_prescribir");
						isPuedePrescribir = (iPuedePrescribir == 1);

					} catch (Exception e) {
						LogIdoctus.e(TAG, "Error al obtener el campo 'politica_gdpr'");
					}

					try {
						// The country code is upper-cased, so "es" is stored as "ES".
						country = response.getString("pais");
						if (country != null)
							country = country.toUpperCase();
					}
					catch (Exception e) {
						LogIdoctus.e(TAG, "Error al obtener el campo 'country'");
					}
					
					SettingsConstants.setPerfilData(SetupAppActivity.this, especialidad, tidEspecialidadPais, tidEspecialidad, created, variable1, variable2, isGdprEnable, isPuedePrescribir, country);
					
					//ACTUALIZA LA IMAGEN DEL USUARIO
						SettingsConstants.setPhotoUser(SetupAppActivity.this, foto);
						
						// Any cached copy of the photo is deleted first, so SaveImagenTask stores
						// a fresh one under the same file name.
						File file = getFileStreamPath(Utils.getFileName(foto));
						if (file.exists()) 
							file.delete();
						
						ArrayList<String> urls = new ArrayList<String>();
						ArrayList<String> names = new ArrayList<String>();
						
						urls.add(foto);
						names.add(Utils.getFileName(foto));

						// SaveImagenTask takes two parallel lists: URLs and the file names to save
						// them as.
						Object[] objs = { urls, names };
						
						new SaveImagenTask(SetupAppActivity.this).execute(objs);

				    // The chain moves on without waiting for the photo download to finish.
				    perfilOK();
					
				} catch (JSONException e) {
					LogIdoctus.e(TAG,"JSONException en onSuccess()", e);
				    setupKO();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, e, errorResponse);
				LogIdoctus.d(TAG,"Perfil KO");
				setupKO();

				if(e instanceof SocketTimeoutException)
					analytics.sendTrazaEvent("/Evento/Timeout/getPerfil", null);
				
				else if(e instanceof ConnectTimeoutException)
					analytics.sendTrazaEvent("/Evento/Timeout/getPerfil", null);
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable e, JSONArray errorResponse) {
				super.onFailure(statusCode, headers, e, errorResponse);
				LogIdoctus.d(TAG,"Perfil KO");
				setupKO();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String response, Throwable e) {
				super.onFailure(statusCode, headers, response, e);
				LogIdoctus.d(TAG,"Perfil KO");
				setupKO();
			}
		}, 5000);
	}
	

	
	//OBTENER LOS PATROCINADORES DEL USUARIO
	protected void doGetPatrocinadoresJSON(final String url, final RequestParams params) {
		// Fetches sponsors and zone access codes with a 5000 ms timeout. Every outcome, success or
		// any failure, ends in accesosOK, so this step is never fatal.
		irc.post(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);

				SharedPreferences p = getSharedPreferences("loginPrefs", MODE_PRIVATE);
				SharedPreferences.Editor edit = p.edit();
				// The raw response is saved before parsing, so it is stored even if the parsing
				// below fails.
				edit.putString("patrocinadores", response.toString());
				edit.commit();
				
				ArrayList<Patrocinador> lista = new ArrayList<Patrocinador>();
				
				try {
					JSONArray zonas = response.getJSONArray("zonas");	    
				    // Zone access values here are applied on top of those set during login,
				    // through the same setAccesoZona call.
				    for (int j = 0; j < zonas.length(); j++) {
						// < ZONA ACCESO
				    	String zona = zonas.getJSONObject(j).getString("zona");
                        String acc = zonas.getJSONObject(j).getString("acceso");
				   		SettingsConstants.setAccesoZona(SetupAppActivity.this, zona, Integer.valueOf(acc));
				   	}
				    
				    JSONArray patrocinadores = response.getJSONArray("patrocinadores");	    
				    for (int j = 0; j < patrocinadores.length(); j++) {
				    	JSONObject patrocinador = (JSONObject) patrocinadores.get(j);
				    	
				    	Patrocinador p1 = new Patrocinador();
				    	p1.setName(patrocinador.getString("patrocinador"));
                        p1.setUrlLogo(patrocinador.getString("url_logotipo"));
                        p1.setUrlLogo2(patrocinador.getString("url_logotipo2"));
                        p1.setDescription(patrocinador.getString("texto"));
				   	    
				   		lista.add(p1);
				   	}

					//IMAGENES
					final ArrayList<String> urls = new ArrayList<String>();
					ArrayList<String> names = new ArrayList<String>();
					
					// Picks one logo per sponsor. The second logo is preferred, and the first is
					// used only when the second is empty or the literal text "null". For example,
					// url_logotipo2 = "null" with url_logotipo = "a.png" saves "a.png". A sponsor
					// with neither gets no image. The file is named after the sponsor.
					for (int i = 0; i < lista.size(); i++) {
						if (!lista.get(i).getUrlLogo2().isEmpty() && !lista.get(i).getUrlLogo2().equals("null")) {
							urls.add(lista.get(i).getUrlLogo2());
							names.add(lista.get(i).getName());
						} else if (!lista.get(i).getUrlLogo().isEmpty() && !lista.get(i).getUrlLogo().equals("null")) {
							urls.add(lista.get(i).getUrlLogo());
							names.add(lista.get(i).getName());
						}
					}

					Object[] objs = { urls, names };

					new SaveImagenTask(SetupAppActivity.this).execute(objs);
					
				} catch (Exception e) { }
				
				accesosOK();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, e, errorResponse);
				accesosOK();
				
				if(e instanceof SocketTimeoutException)
					analytics.sendTrazaEvent("/Evento/Timeout/getAccesos", null);
				
				else if(e instanceof ConnectTimeoutException)
					analytics.sendTrazaEvent("/Evento/Timeout/getAccesos", null);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable e, JSONArray errorResponse) {
				super.onFailure(statusCode, headers, e, errorResponse);
				accesosOK();
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, String response, Throwable e) {
				super.onFailure(statusCode, headers, response, e);
				
				accesosOK();
			}
		}, 5000);
	}
	
	
	//OBTENER LAS DOCALERTS DEL USUARIO
	protected void doRestUpdateDocalerts(final String url, final RequestParams params) {
		// Handles only a JSON array on success. Each element is parsed into a DocAlert and all are
		// bulk-inserted into the local table.
		irc.post(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
				super.onSuccess(statusCode, headers, response);
				
				LogIdoctus.d(TAG, "onSuccess doRestUpdateMyDocalerts");
									
				LinkedList<DocAlert> mDocAlerts = new LinkedList<DocAlert>();
		
				try {
					DocalertLocalDataSource mDocalertDS = new DocalertLocalDataSource(SetupAppActivity.this);
					mDocalertDS.open();
					
					//rellena el objeto con cada uno de los mensajes recibidos
					for (int i = 0; i < response.length(); i++) {
						JSONObject docalert;
						// A bad element is logged and skipped, and the rest are still stored.
						try {
							docalert = (JSONObject) response.get(i);
						
							//parsea el json y lo rellena en el objeto correspondiente
							DocAlert mDocAlert = DocAlertParser.parseJSON(docalert, TAG);
							// Order is 1-based by position in the response. Element 0 gets order
							// 1. Skipped elements leave gaps in the sequence.
							mDocAlert.setOrder(i+1);
							mDocAlerts.add(mDocAlert);
						} catch (JSONException e) {
							LogIdoctus.e(TAG, "JSONException", e);
						} catch ( Exception e ) {
							LogIdoctus.e(TAG, "Exception", e);
						}
					}
									
					//Graba en la tabla todos los elementos obtenidos en el servicio web
					mDocalertDS.bulkInsertAlertas( mDocAlerts );
					mDocalertDS.close();
					
				} catch ( Exception e ) { 
					// A database error is only logged. docalertsOK still runs, so setup carries on
					// with whatever was inserted.
					LogIdoctus.e(TAG, "Error abriendo BD", e);
				}
				
				docalertsOK();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, e, errorResponse);
				
				// Unlike the sponsor step, a failed docalert request ends the chain.
				setupKO();
					
				if(e instanceof SocketTimeoutException)
					analytics.sendTrazaEvent("/Evento/Timeout/getUpdateMyDocalerts", null);
				
				else if(e instanceof ConnectTimeoutException)
					analytics.sendTrazaEvent("/Evento/Timeout/getUpdateMyDocalerts", null);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable e, JSONArray errorResponse) {
				super.onFailure(statusCode, headers, e, errorResponse);
				
				setupKO();
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, String response, Throwable e) {
				super.onFailure(statusCode, headers, response, e);
				
				setupKO();
			}
		}, Utils.TIMEOUT);
	}

	
	/****** DESCARGA DE IMAGENES ******/
	
	/**
	 * Descarga todas las imágenes incluídas en el listado y las guarda en local
	 */
	private void downloadImages() {
		SincronizeDocalertsImagenes sincro = new SincronizeDocalertsImagenes(this);
		sincro.setDelegate(this);
		sincro.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	@Override
	public void didUpdateImages() {
		imagenesOK();
	}


	@Override
	public void onBackPressed() {
		// No hace nada: se ignora la pulsación de atrás.
	}
	
}
