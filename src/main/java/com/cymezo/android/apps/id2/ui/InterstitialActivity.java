/*
 * Shows the screen that follows login: a greeting with the user's name, a sponsor banner and a
 * Continue button that leads to the next screen. On create it reads the login JSON from saved
 * state, from a static handoff string or from "loginPrefs". If the device is online it posts the
 * stored credentials to the getAccesos service, whose response caches zone access levels, sponsor
 * logos and the user's promotional codes. The sponsor area is first given to an async banner task,
 * and when its delegate callback reports no image, it falls back to rotating through locally
 * cached sponsors. Continue may first show an HTML sponsor popup whose title, message and "don't
 * show" choice persist in "appPreferences". Static methods sharing the lastTime stamp let other
 * code relaunch this screen after more than an hour away.
 */
package com.cymezo.android.apps.id2.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.cymezo.android.apps.id2.R;
import com.cymezo.core.idoctus.ads.BannerView;
import com.cymezo.core.idoctus.ads.RetrieveBannersPicassoTask;
import com.cymezo.core.idoctus.ads.RetrieveSponsorImageTask;
import com.cymezo.core.idoctus.ads.ReviveDelegate;
import com.cymezo.core.idoctus.common.LogIdoctus;
import com.cymezo.core.idoctus.common.settings.SettingsConstants;
import com.cymezo.core.idoctus.common.task.SaveImagenTask;
import com.cymezo.core.idoctus.common.utils.Utils;
import com.cymezo.core.idoctus.model.entities.ads.Banner;
import com.cymezo.core.idoctus.model.entities.user.CodigoUsuario;
import com.cymezo.core.idoctus.model.entities.user.ItemLogin;
import com.cymezo.core.idoctus.model.entities.user.ItemLoginCodigos;
import com.cymezo.core.idoctus.model.entities.user.ItemLoginPatrocinador;
import com.cymezo.core.idoctus.model.entities.user.Patrocinador;
import com.cymezo.core.idoctus.tools.CoreApp;
import com.cymezo.core.idoctus.tools.IdoctusActivity;
import com.cymezo.core.idoctus.views.download.VersionActivity;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.conn.ConnectTimeoutException;

import java.io.File;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnTouchListener so touches on the banner WebView count as sponsor clicks, and
 * ReviveDelegate so the banner retrieval task can report its result through onFinish.
 */
public class InterstitialActivity extends IdoctusActivity implements View.OnTouchListener, ReviveDelegate {
	
	private Button buttonContinuar;
	/**
	 * Set to true by the getAccesos response when any user code carries real popup content;
	 * nothing in this class sets it back to false, so Continue then builds the popup from the
	 * fresh code list.
	 */
	private boolean sponsor = false;
	
	/**
	 * Static, so the last parsed login JSON outlives this instance; onSaveInstanceState writes it
	 * to the bundle and onCreate reads it back first.
	 */
	private static String login_response = "";
	/**
	 * Static login model shared with notifyActivityOnResume, which treats a null value as a reason
	 * to relaunch.
	 */
	private static ItemLogin itemLogin;
	/**
	 * Public handoff of the raw login JSON; when non-empty it takes precedence over the copy
	 * stored in "loginPrefs".
	 */
	public static String responseLoginLoginActivity = "";
	/**
	 * Millisecond stamp of the last pause or resume, shared by instances and the static notify
	 * methods; 0 means cleared, which makes any later check think more than DELAY has passed.
	 */
	private static long lastTime = 0;
	
	// Tiempo (ms) tras el que se vuelve a mostrar el interstitial
	private static final long DELAY = 3600000L;
	
	/**
	 * Target opened by didTouchSponsor; only mostrarBannerLocal sets it, so remote banners leave
	 * it null unless a local one was shown.
	 */
	private String sponsorLink;
	private String sponsorName;
	
	private WebView webView;
	private ImageView imgSponsor;
	private LinearLayout containerSponsor;
	private LinearLayout cabeceraSponsor;
	private TextView txtSponsor;

	/**
	 * Passed to RetrieveSponsorImageTask by showGif, so mostrarBannerLocal must assign it before
	 * calling showImageSponsor, as it does.
	 */
	private ItemLoginPatrocinador currentPatrocinador;
	
	private static final String TAG = "InterstitialActivity";
	
	/**
	 * Builds the screen in a fixed order: views, the async getAccesos request, the first-run
	 * marker, login restore (with an early return on failure), the one-hour check, the Continue
	 * handler, the greeting and finally the banner request.
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		SettingsConstants.setRefreshDocalerts(this, true);
		setContentView(R.layout.interstitial_main);

		containerSponsor = (LinearLayout) findViewById(R.id.ll_sponsor);
		// The single-argument Resources.getColor is deprecated, which is what the method-level
		// deprecation suppression covers.
		containerSponsor.setBackgroundColor(getResources().getColor(R.color.app_color));

		cabeceraSponsor = (LinearLayout) findViewById(R.id.ll_cabecera_sponsor);
		txtSponsor  = (TextView) findViewById(R.id.txt_sponsor);
		this.imgSponsor = (ImageView) this.findViewById(R.id.img_sponsor);
		webView = (WebView) findViewById(R.id.gif_sponsor);
		webView.setBackgroundColor(Color.TRANSPARENT);
		// The WebView showing GIF or HTML banners can lie over the image, so its touches are
		// routed to didTouchSponsor through onTouch.
		webView.setOnTouchListener(this);
		
		buttonContinuar = (Button)findViewById(R.id.buttonInterstitialContinuar);
		
		final long lastSponsorUpdate = SettingsConstants.getLastSponsorUpdate(this);
		final long date = System.currentTimeMillis();
		final SharedPreferences loginPrefs = getSharedPreferences("loginPrefs", MODE_PRIVATE);
		String usuario = loginPrefs.getString("username", "");
		// Missing keys give empty strings, which are still posted as usermail and password.
		String password = loginPrefs.getString("password_cypher", "");
		
		RequestParams params = new RequestParams();
		params.put("usermail", usuario);
		params.put("password", password);
		/*
		**************************************************************************
		**** COMPROBACIÓN DE QUE PASA EL TIEMPO DE TEARDOWN PARA PATROCINADORES**
		**************************************************************************
		*/
		int diffTearDow = Long.compare(lastSponsorUpdate + Utils.FETCH_PERIOD_PATROCINADORES_LONG, date);
		// The response arrives asynchronously, so sponsor and codigosUserList may still be empty
		// when the user presses Continue.
		if(Utils.isOnline(this))
		  doGetAccesosJSON(idoctusWS.getUrlWebService("/services/rest/codigospromocionales/getAccesos"), params);

		/*
		**************************************************************************
		**** COMPROBACIÓN DE SI ES LA PRIMERA VEZ QUE SE INICIA LA APP         ****
		**************************************************************************
		*/

		String saludo = getResources().getString(R.string.ID_0400_bienvenido);
		
		SharedPreferences setupPrefs = getSharedPreferences("loginPrefs", MODE_PRIVATE);
		String x = setupPrefs.getString("ran", null);
		// The "ran" key is written with "1" only when absent, so it marks that onCreate has run at
		// least once with these preferences.
		if(x == null){
			setupPrefs = getSharedPreferences("loginPrefs", MODE_PRIVATE);
			SharedPreferences.Editor editor = setupPrefs.edit();
			editor.putString("ran", "1");
			editor.commit();
		}
		
		/*
		**************************************************************************
		**** COMPROBACIÓN DE LOGIN                                             ****
		**************************************************************************
		*/
		Bundle extras = getIntent().getExtras(); 
		// activityThis puts the current static stamp here; a launch without the key resets
		// lastTime to 0.
		if(extras != null)
			lastTime = extras.getLong("lastTime", 0);

		String responseCodigos = "";
		// Precedence is saved state, then the static handoff, then "loginPrefs"; the cached codes
		// JSON is read only in the last case, so a handoff login starts without codes from the
		// cache.
		if(savedInstanceState != null){
			login_response = savedInstanceState.getString("login_response");
		}else{
			login_response = responseLoginLoginActivity;
			if(login_response.equals("")){
				setupPrefs = getSharedPreferences("loginPrefs", MODE_PRIVATE);
				login_response = setupPrefs.getString("login_response", "");
				responseCodigos = setupPrefs.getString("patrocinadores", "");
			}
		}
		
		// An empty or malformed string makes the JSONObject constructor throw, which ends the
		// session and returns before any listener or view text is set.
		try {
			itemLogin = new ItemLogin(new JSONObject(login_response));
		} catch (Exception e) {
			goStartActivity();
			return;
		}
		// The "patrocinadores" entry holds the raw getAccesos response saved by doGetAccesosJSON;
		// a parse error is ignored and leaves the codes already in itemLogin.
		if(!responseCodigos.isEmpty()){
			try {
				itemLogin.setCodigos(new ItemLoginCodigos(new JSONObject(responseCodigos)));
			} catch (Exception e) {
			}
		};		
				
		long time = System.currentTimeMillis();
		// Finishes when less than DELAY has passed since lastTime, e.g. a stamp 20 minutes old
		// gives 1,200,000 ms, under 3,600,000; finish() does not return, so the rest of onCreate
		// still runs.
		if(lastTime + DELAY > time){
			finish();
		}
		
		/*
		**************************************************************************
		**** INICIO ELEMENTOS VISUALES                                          ****
		**************************************************************************
		*/
		TextView textBienvenido = (TextView)findViewById(R.id.textInterstitialBienvenido);

		// Decision on press: with a live sponsor, an opted-out user gets compareSponsorMessages
		// and others the dialog; without one, an empty cached message goes straight on, and a
		// cached message shows unless opted out.
		buttonContinuar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				final SharedPreferences settings = getSharedPreferences("appPreferences",Context.MODE_PRIVATE);
				// True once the user chose the "no mostrar aviso" button in either dialog, and
				// reset to false by compareSponsorMessages when the message changes.
				boolean alertSponsor = settings.getBoolean("alertSponsor", false);
				String titleSponsor = settings.getString("titleSponsor", "");
				String msgSponsor = settings.getString("msgSponsor", "");

				//Si hay sponsor llamada a service
				if(sponsor){
					//El usuario ha pulsado no mostrar aviso, del sponsor
					if(alertSponsor){
						compareSponsorMessages();
					}else{
						showSponsorDialog();
					}
				}else if(msgSponsor.equals("")){
					goNextScreen();
				}else{
					if(alertSponsor){
						goNextScreen();
					}else{
						showSponsorDialogCache(titleSponsor, msgSponsor);
					}
				}
			}
		});
		
		// A missing user or name also triggers goStartActivity, but without a return, so the
		// greeting is still set, possibly without a name.
		try {
			saludo = saludo + " " + itemLogin.getUser().getNombreApellidos().trim();
		} catch (Exception e) {
			goStartActivity();
		}
		
		textBienvenido.setText(saludo);

		
		// The pediatric variant requests no remote banner and swaps the Idoctus subtitle for the
		// pediatric one.
		if(!Utils.isIdoctusPediatrico(this))
			searchBannerOpenX();

		if(Utils.isIdoctusPediatrico(this)){
			TextView textIdoctus = (TextView)findViewById(R.id.txtSubtitleIdoctus);
			textIdoctus.setVisibility(View.GONE);
			TextView textIdoctusPediatrico = (TextView)findViewById(R.id.txtSubtitlePediatria);
			textIdoctusPediatrico.setVisibility(View.VISIBLE);
		}	


	}

	/**
	 * 
	 * Se obtiene el banner local de los patrocinadores guardados y se muestra.
	 */
	private void mostrarBannerLocal() {

		containerSponsor.setVisibility(View.VISIBLE);
		this.imgSponsor.setVisibility(View.VISIBLE);

		// Runs only with at least one cached sponsor; otherwise the container and image are left
		// visible but unchanged.
		if(itemLogin.getCodigos().getPatrocinadoresSize() > 0){
			ItemLoginCodigos codigos = itemLogin.getCodigos();

			// ############# QUITAR PATROCINADORES SIN IMAGEN LOGO ################
			ArrayList<ItemLoginPatrocinador> patrocinadores = codigos.patrocinadores;
			// The loop drops sponsors whose second logo URL is the literal "null", and i--
			// re-checks the index the next element shifted into; e.g. [A null, B url, C null]
			// becomes [B].
			ItemLoginPatrocinador backup = patrocinadores.get(0);
			for(int i = 0; i < patrocinadores.size(); ++i){
				if("null".equals(patrocinadores.get(i).getUrlLogotipo2())){
					patrocinadores.remove(i--);
				}
			}
			// If every sponsor was dropped the first original one is put back, so the rotation
			// below always has an element to pick.
			if(patrocinadores.size() < 1){
				patrocinadores.add(backup);
			}
			// #######################################################################
			int lastPositionSponsor = SettingsConstants.getLastPositionSponsor(this);
			// Picks the sponsor after the stored one, wrapping to 0 at or past the last index;
			// with a size of 3, stored 1 gives 2 and stored 2 or 7 gives 0.
			int position = (lastPositionSponsor >= codigos.getPatrocinadoresSize()-1) ? 0 : lastPositionSponsor + 1;
			currentPatrocinador = codigos.patrocinadores.get(position);			

			// Cabecera para la imágen del sponsor
			String textoTmp = codigos.getTextoPatrocinador2(position);
			// JSON nulls arrive as the text "null", so both it and an empty string hide the
			// header.
			if(textoTmp.equals("") || textoTmp.equals("null")) {
				cabeceraSponsor.setVisibility(View.GONE);
			} else {
				cabeceraSponsor.setVisibility(View.VISIBLE);
				txtSponsor.setText(textoTmp);
			}

			String url = codigos.getUrl_logotipoPatrocinador2(position);

			// Only a usable logo URL leads to display, the screen trace, the click target and the
			// stored position; otherwise the position is not saved and the next launch picks the
			// same sponsor.
			if(url != null && !"null".equals(url)){
				haySponsor = true;
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("nombre_sponsor", codigos.getNombrePatrocinador(position));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				showImageSponsor(url, codigos.getNombrePatrocinador(position));
				sendTrazaScreen("/Sponsor/" + codigos.getNombrePatrocinador(position), jsonObject);
				sponsorLink = itemLogin.getCodigos().getLink_imagenPatrocinador(position);
				sponsorName = codigos.getNombrePatrocinador(position);
				
				imgSponsor.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						didTouchSponsor();
					}
				});
				
				// Persisting the shown index makes the next launch advance to the following
				// sponsor.
				SettingsConstants.setLastPositionSponsor(this, position);
			}

		}

	}

	/**
	 * Binds a BannerView to the existing WebView and ImageView and asks the task for the
	 * "/Sponsor" zone with no extra parameters; this activity is the delegate whose onFinish
	 * handles the result.
	 */
	private void searchBannerOpenX(){
		containerSponsor.setVisibility(View.VISIBLE);
		BannerView banner = new BannerView(this);
		banner.setWebView(webView);
		banner.setImageView(imgSponsor);
		Map<String, String> extra = new HashMap<String, String>();
		Object[] params = {banner, "/Sponsor", extra};
		RetrieveBannersPicassoTask task = new RetrieveBannersPicassoTask(this);
		task.setReviveDelegate(this);
		// THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks instead of queuing on
		// the default serial executor.
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
	}

	/**
	 * Se muestra el mensaje de patrocinador sino existe en caché.
	 */
	private void compareSponsorMessages() {
		// Used when the user had opted out: an unchanged message skips the dialog, while a changed
		// one clears the opt-out, caches the new title and message and shows the dialog again.
		SharedPreferences settings = getSharedPreferences("appPreferences",Context.MODE_PRIVATE);
		
		String msgSponsor = getMessageSponsor();
		if(msgSponsor.equals(settings.getString("msgSponsor", ""))){
			goNextScreen();
		}else{
			SharedPreferences.Editor editor = settings.edit();
			editor.putBoolean("alertSponsor", false);
			editor.putString("titleSponsor", getTitleSponsor());
			editor.putString("msgSponsor", msgSponsor);
			editor.commit();
			showSponsorDialog();
		}
	}

	private void showImageSponsor(String url, String idPatrocinador){
		// Any URL containing "gif" in any letter case goes to the WebView path; every other URL is
		// shown in the ImageView.
		if(url.toLowerCase().contains("gif")){
			showGif(url);
		}else{
			// The cached image is looked up in the app's private files directory under the name
			// the caller passes, here the sponsor name.
			File file = getFileStreamPath(idPatrocinador);
			try{
				// An empty or "null" URL deletes any stale cached file first, so the checks below
				// then hide the sponsor area.
				if(url.isEmpty() || url.equals("null")){
					if(file.exists()){
						file.delete();
					}
				}
			}catch (Exception e) {

			}
			// A locally cached file is preferred over downloading the URL again.
			if(file.exists()){
				if(file != null){
					Picasso.with(this).load(file).into(imgSponsor, new Callback() {

						@Override
						public void onSuccess() {

						}
						@Override
						public void onError() {

							// When the image can't load, the sponsor area is hidden and Continue
							// is restyled as a white button with blue text.
							containerSponsor.setVisibility(View.GONE);
							buttonContinuar.setTextColor(ContextCompat.getColor(InterstitialActivity.this, R.color.idoctus_blue));
							buttonContinuar.setBackgroundResource(R.drawable.btn_white_selector);
						}

					});
				}else{
					containerSponsor.setVisibility(View.GONE);
					buttonContinuar.setTextColor(ContextCompat.getColor(InterstitialActivity.this, R.color.idoctus_blue));
					buttonContinuar.setBackgroundResource(R.drawable.btn_white_selector);
				}
			}else{
				// Without a cached file, Picasso downloads the URL directly; the same
				// hide-and-restyle fallback applies on error.
				if(!url.isEmpty() && !url.equals("null")){
					Picasso.with(this).load(url).into(imgSponsor, new Callback() {

						@Override
						public void onSuccess() {

						}
						@Override
						public void onError() {
							containerSponsor.setVisibility(View.GONE);
							buttonContinuar.setTextColor(ContextCompat.getColor(InterstitialActivity.this, R.color.idoctus_blue));
							buttonContinuar.setBackgroundResource(R.drawable.btn_white_selector);
						}

					});
				}else{
					containerSponsor.setVisibility(View.GONE);
					buttonContinuar.setTextColor(ContextCompat.getColor(this, R.color.idoctus_blue));
					buttonContinuar.setBackgroundResource(R.drawable.btn_white_selector);
				}
			}
		}
	}

	/**
	 * Muestra la imagen animada del patrocinador actual en el WebView.
	 */
	private void showGif(String urlPatrocinador) {

		// The WebView takes the place of the ImageView; the task receives currentPatrocinador,
		// which must already be set by the caller.
		this.imgSponsor.setVisibility(View.GONE);
		webView.setVisibility(View.VISIBLE);

		Object[] params = {webView, currentPatrocinador};
		RetrieveSponsorImageTask task = new RetrieveSponsorImageTask(this);
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);

	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saving the JSON lets a recreated instance reparse the same login even if the static
		// handoff was cleared.
		outState.putString("login_response", login_response);
	}
	
	void goStartActivity(){
		// Called when the login or user name can't be read; passes true to irc.isExpired and
		// closes this screen.
		irc.isExpired(true);
		finish();
	}
	
	/**
	 * Metodo que notifica al InterstitialActivity que ha sido llamado de nuevo en el ciclo de vida y deberia comprobar su estado y hacer una acción.
	 */
	public static boolean notifyActivityOnResume(Context context){
		//Check if last time is lower time than current time - delay
		long time = System.currentTimeMillis();
		
		// Relaunches when no login has been parsed yet or when more than DELAY passed since
		// lastTime; a null login also clears lastTime, so both checks agree. Returns whether the
		// activity was started.
		boolean onResume = false; 
		
		if(itemLogin == null){
			try {
				itemLogin = new ItemLogin(new JSONObject(responseLoginLoginActivity));
			} catch (Exception e) {

			}
			LogIdoctus.d(TAG, "il es null");
			onResume = true;
			notifyClear();
		}
		// Strictly greater than an hour is needed; e.g. a stamp 90 minutes old gives 5,400,000 ms,
		// over 3,600,000, so the activity is started.
		if(lastTime + DELAY < time){
			LogIdoctus.d(TAG, "lastTime:" + lastTime);
			LogIdoctus.d(TAG, "delay:" + DELAY);
			LogIdoctus.d(TAG, "time:" + time);
			onResume = true;
		}
		if(onResume)
			activityThis(context);
		return onResume;
	}
	
	/**
	 * Metodo que limpia el estado del InterstitialActivity para su uso
	 */
	public static void notifyClear(){
		// A zero stamp makes the next notifyActivityOnResume call relaunch this screen.
		lastTime = 0;
	}
	
	/**
	 * Metodo que notifica al InterstitialActivity que ha sido pausado.
	 */
	public static void notifyActivityOnPause(){
		// Starts the one-hour window from the moment of pausing.
		lastTime = System.currentTimeMillis();
	}
	
	private static void activityThis(Context context){
		// FLAG_ACTIVITY_CLEAR_TOP reuses an existing instance in the task and removes activities
		// above it; the stamp goes along as the "lastTime" extra read in onCreate.
		Intent intent = new Intent(context, InterstitialActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		Bundle extras = new Bundle();
		extras.putLong("lastTime", lastTime);
		intent .putExtras(extras);
		
		context.startActivity(intent);
	}
	
	@Override
	protected void onResume() {
		// Stamping here too means time spent on this screen never counts toward the one-hour
		// window.
		lastTime = System.currentTimeMillis();
		
		// A pending go-to-URL request is consumed once and this screen finishes instead of staying
		// in front.
		if(((CoreApp)getApplication()).goToUrl()){
			((CoreApp)getApplication()).setGoToUrl(false);
			finish();
		}
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		lastTime = System.currentTimeMillis();
		super.onPause();
	}
	
	protected void doGetPatrocinadoresJSON(String url, RequestParams params){
		
		irc.post(url, params, new JsonHttpResponseHandler(){
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);

				SharedPreferences setupPrefs;
				setupPrefs = getSharedPreferences("loginPrefs", MODE_PRIVATE);
				SharedPreferences.Editor editor = setupPrefs.edit();
				editor.putString("patrocinadores", response.toString());
				editor.commit();
				
				ArrayList<Patrocinador> patrocinadores = null;
				try {
					JSONArray array = response.getJSONArray("zonas");
					for (int i = 0; i < array.length(); i++) {
						String zona = array.getJSONObject(i).getString("zona");
						String acceso = array.getJSONObject(i).getString("acceso");
						// Integer.valueOf throws on a non-numeric "acceso", which jumps to the
						// empty catch and stops all remaining parsing.
						SettingsConstants.setAccesoZona(InterstitialActivity.this, zona, Integer.valueOf(acceso));
					}
					JSONArray patrocinadores_data = response.getJSONArray("patrocinadores");
					patrocinadores = new ArrayList<>();
					for (int i = 0; i < patrocinadores_data.length(); i++) {
						JSONObject object = (JSONObject) patrocinadores_data.get(i);
						Patrocinador patro = new Patrocinador();
						patro.setName(object.getString("patrocinador"));
						patro.setUrlLogo(object.getString("url_logotipo"));
						patro.setUrlLogo2(object.getString("url_logotipo2"));
						patro.setDescription(object.getString("texto"));
						patrocinadores.add(patro);
					}
					ArrayList<String> urls = new ArrayList<String>();
					ArrayList<String> nombres= new ArrayList<String>();
					for(int i = 0; i < patrocinadores.size(); i++){
						// The second logo is preferred and the first used as fallback; sponsors
						// with neither are skipped, and urls and nombres stay index-aligned for
						// SaveImagenTask.
						if(!patrocinadores.get(i).getUrlLogo2().isEmpty() && !patrocinadores.get(i).getUrlLogo2().equals("null")){
							urls.add(patrocinadores.get(i).getUrlLogo2());
							nombres.add(patrocinadores.get(i).getName());
						}else if(!patrocinadores.get(i).getUrlLogo().isEmpty() && !patrocinadores.get(i).getUrlLogo().equals("null")){
							urls.add(patrocinadores.get(i).getUrlLogo());
							nombres.add(patrocinadores.get(i).getName());
						}
					}
					Object[] params = {urls, nombres};
					SaveImagenTask task = new SaveImagenTask(InterstitialActivity.this);
					task.execute(params);
				} catch (Exception e) {

				}
				
				// The update time is stored whether or not parsing succeeded.
				SettingsConstants.setLastSponsorUpdate(InterstitialActivity.this);
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				
				// Both timeout types are reported as the same getAccesos event; other failures are
				// not reported.
				if(throwable instanceof SocketTimeoutException){
					analytics.sendTrazaEvent("/Evento/Timeout/getAccesos", null);
				}else if(throwable instanceof ConnectTimeoutException){
					analytics.sendTrazaEvent("/Evento/Timeout/getAccesos", null);
				}
				
			}
		}, 5000);
		
	}
	
	protected void doGetAccesosJSON(String url, RequestParams params){
		
		irc.post(url, params, new JsonHttpResponseHandler(){
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);

				ArrayList<CodigoUsuario> codigosList = new ArrayList<>();
				ArrayList<Patrocinador> patrocinadores = new ArrayList<>();
				SharedPreferences setupPrefs;
				setupPrefs = getSharedPreferences("loginPrefs", MODE_PRIVATE);
				SharedPreferences.Editor editor = setupPrefs.edit();
				editor.putString("patrocinadores", response.toString());
				editor.commit();
				
				/*
				* GUARDAMOS EN CACHE LOS DATOS DE LAS ZONAS
				* */
				try {
					JSONArray array = response.getJSONArray("zonas");
					for (int i = 0; i < array.length(); i++) {
						String zona = array.getJSONObject(i).getString("zona");
						String acceso = array.getJSONObject(i).getString("acceso");
						SettingsConstants.setAccesoZona(InterstitialActivity.this, zona, Integer.valueOf(acceso));
					}
				} catch (Exception e) {

				}
				
				// Stored after zones regardless of their parsing result.
				SettingsConstants.setLastSponsorUpdate(InterstitialActivity.this);

				try {
					/* 
					* GUARDAMOS EN CACHE LOS DATOS DE LOS PATROCINADORES
					* */
					JSONArray patrocinadores_data = response.getJSONArray("patrocinadores");
					// getString throws when a key is missing, which abandons the rest of the
					// sponsors and all codes; the catch below logs it.
					for (int i = 0; i < patrocinadores_data.length(); i++) {
						JSONObject object = (JSONObject) patrocinadores_data.get(i);
						Patrocinador patro = new Patrocinador();
						patro.setName(object.getString("patrocinador"));
						patro.setUrlLogo(object.getString("url_logotipo"));
						patro.setUrlLogo2(object.getString("url_logotipo2"));
						patro.setDescription(object.getString("texto"));
						patrocinadores.add(patro);
					}
					/* 
					* Codigos del usuario
					* */
					JSONArray codigos_array = response.getJSONArray("codigos_usuario");
					for (int i = 0; i < codigos_array.length(); i++) {
						JSONObject object = (JSONObject) codigos_array.get(i);
						CodigoUsuario codigo = new CodigoUsuario();
						String codigoPromocional = object.getString("codigo_promocional");
						codigo.setCodigoPromocional(codigoPromocional);
						codigo.setFechaActivacion(object.getString("fecha_activacion"));
						// Only the first code in the array is stored as the promotional code.
						if(i == 0) {
							SettingsConstants.setPromotionalCode(InterstitialActivity.this, codigoPromocional);
						}

						String title = "";
						String content = "";
						// A missing key leaves this code with an empty popup title and content.
						try{
							title = object.getString("app_mobile_popup_title");
							content = object.getString("app_mobile_popup_content");
							// A literal "null" or empty content does not count as a sponsor
							// message.
							if (content != null && !content.equals("") && !content.equals("null")) {
								sponsor = true;
							}
						}catch (NullPointerException | JSONException nullPointerException){
							LogIdoctus.e(TAG, "mensaje de sponsor vacio");
							title = "";
							content = "";
						}
						
						codigo.setPopupTitle(title);
						codigo.setPopupContent(content);
						codigo.setTipoPatrocinador(object.getString("tipo_patrocinador"));
						// Feeds getTitleSponsor and getMessageSponsor, which build the popup from
						// this list.
						codigosUserList.add(codigo);
					}
					
					SharedPreferences settings = getSharedPreferences("appPreferences",Context.MODE_PRIVATE);
					// The popup text is cached only while the user hasn't opted out; after opting
					// out, compareSponsorMessages compares against the older cached text.
					if(sponsor && !settings.getBoolean("alertSponsor", false)){
						SharedPreferences.Editor editorMsg = settings.edit();
						editorMsg.putString("titleSponsor", getTitleSponsor());				
						editorMsg.putString("msgSponsor", getMessageSponsor());
						editorMsg.commit();
					}
					
					/* 
					* GUARDAMOS EN CACHE LAS IMAGENES DE LOS PATROCINADORES
					* */
					ArrayList<String> urls = new ArrayList<>();
					ArrayList<String> nombres= new ArrayList<>();
					for(int i = 0; i < patrocinadores.size(); i++){
						if(!patrocinadores.get(i).getUrlLogo2().isEmpty() && !patrocinadores.get(i).getUrlLogo2().equals("null")){
							urls.add(patrocinadores.get(i).getUrlLogo2());
							nombres.add(patrocinadores.get(i).getName());
						}else if(!patrocinadores.get(i).getUrlLogo().isEmpty() && !patrocinadores.get(i).getUrlLogo().equals("null")){
							urls.add(patrocinadores.get(i).getUrlLogo());
							nombres.add(patrocinadores.get(i).getName());
						}
					}
					Object[] params = {urls, nombres};
					SaveImagenTask task = new SaveImagenTask(InterstitialActivity.this);
					task.execute(params);
					
				} catch (Exception e) {
					LogIdoctus.e(TAG, "Error parseando datos de getAccesos", e);
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				LogIdoctus.e(TAG, "Failure JSONObject", throwable);
				
				// Timeouts are reported here and errors logged; the flags and caches are left as
				// they were.
				if(throwable instanceof SocketTimeoutException){
					analytics.sendTrazaEvent("/Evento/Timeout/getAccesos", null);
				}else if(throwable instanceof ConnectTimeoutException){
					analytics.sendTrazaEvent("/Evento/Timeout/getAccesos", null);
				}
				
			}
			
			// Plain-text failures only go to the superclass handler, without logging or analytics.
			@Override
			public void onFailure(int statusCode, Header[] headers,
								  String res, Throwable throwable) {
				super.onFailure(statusCode, headers, res, throwable);
			}
			
			@Override
			public void onFinish() {
				super.onFinish();
			}
		}, 5000);
		
	}
	
	/**
	 * Filled only by the getAccesos response, so before it arrives the popup title and message are
	 * both empty.
	 */
	private ArrayList<CodigoUsuario> codigosUserList = new ArrayList<>();
	private boolean haySponsor = false;

	//Mezclamos todos los codigos promocionales activos en uno solo mostrado con mensaje y un botón
	private String getTitleSponsor(){
		// Returns the title of the first code whose content isn't "null"; an empty title keeps the
		// search going, e.g. titles ["", "B"] with real contents give "B".
		String toreturn = "";
		for(int i = 0; i < codigosUserList.size(); i++){
			if(toreturn.equals("") && !codigosUserList.get(i).getPopupContent().equals("null")){
				toreturn = codigosUserList.get(i).getPopupTitle();
			}
		}
		return toreturn;
	}
	
	private String getMessageSponsor(){
		// Wraps each non-"null" content in a paragraph, e.g. contents ["Hola", "null", "Adiós"]
		// give "<p>Hola</p><p>Adiós</p>".
		String toreturn = "";
		for(int i = 0; i < codigosUserList.size(); i++){

			if(!codigosUserList.get(i).getPopupContent().equals("null")){
				toreturn += "<p>" + codigosUserList.get(i).getPopupContent() + "</p>";
			}
		}
		return toreturn;
	}
	
	/**
	 * Muestra un mensaje personalizado para los usuarios con código promocional.<br>
	 * El mensaje es un HTML recogido de la web, muchos de los mensajes mostrados
	 * son overrideados por la librería de Android por lo que no se muestra el estilo
	 * perfectamente y en algunos casos la imagen mostrada puede ser escogida por el
	 * navegador de Android alterando el funcionamiento esperado, por lo que hay que
	 * revisar muy bien los mensajes de cada patrocinador.
	 */
	private void showSponsorDialog(){
		// Both strings are rebuilt at show time, so they reflect the codes received so far.
		final String title = getTitleSponsor();
		final String content = getMessageSponsor();

		// The single-argument Html.fromHtml renders a limited set of HTML tags into styled text
		// for the title and message.
		AlertDialog alertHTML = new AlertDialog.Builder(this)
		  .setTitle(Html.fromHtml(title))
		  .setMessage(Html.fromHtml(content))
		  .setPositiveButton(R.string.ID_0000_aceptar, new DialogInterface.OnClickListener() {
			   @Override
			    public void onClick(DialogInterface dialog, int which) {
			   	    final SharedPreferences settings = getSharedPreferences("appPreferences",Context.MODE_PRIVATE);
			    	SharedPreferences.Editor editor = settings.edit();
			    	// Accepting caches the text but leaves alertSponsor as it was, so a later
			    	// press without a live sponsor shows the cached dialog again.
			    	editor.putString("titleSponsor", title);
			    	editor.putString("msgSponsor", content);
			    	editor.commit();
			    	goNextScreen();
			    }
		   })
		   .setNegativeButton(R.string.ID_0400_no_mostrar_aviso, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                	SharedPreferences settings = getSharedPreferences("appPreferences",Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = settings.edit();
                    // Opting out also caches the text, which compareSponsorMessages later uses to
                    // detect a changed message.
                    editor.putBoolean("alertSponsor", true);
        	    	editor.putString("titleSponsor", title);
        	    	editor.putString("msgSponsor", content);
                    editor.commit();
                    goNextScreen();
                }
            })
		  .show();		
	}
	
	/**
	 * Muestra un mensaje personalizado para los usuarios con código promocional,
	 * a partir del título y el mensaje guardados en caché.
	 */
	private void showSponsorDialogCache(final String titleSponsor, final String msgSponsor){
		// Se quita el título cuando no lo trae el patrocinador para que no se vea feo.
		final String title;
		// A null or literal "null" title becomes empty, so the dialog shows no title text.
		title = titleSponsor != null && !titleSponsor.equals("null") ? titleSponsor : "";

		AlertDialog alertHTML = new AlertDialog.Builder(this)
				.setTitle(Html.fromHtml(title))
				.setMessage(Html.fromHtml(msgSponsor))
				.setPositiveButton(R.string.ID_0000_aceptar, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						goNextScreen();
					}
				})
				.setNegativeButton(R.string.ID_0400_no_mostrar_aviso, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The cached text is already stored, so opting out here only sets the
						// flag.
						SharedPreferences settings = getSharedPreferences("appPreferences",Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = settings.edit();
						editor.putBoolean("alertSponsor", true);
						editor.commit();
						goNextScreen();
					}
				})
				.show();
	}
	
	/**
	 * Método para ir al siguiente activity. Esta controlado si es por url o nomral.
	 */
	private void goNextScreen(){
		// With a pending go-to-URL request this screen finishes after clearing the flag; otherwise
		// VersionActivity starts and this activity stays in the back stack.
		if(((CoreApp)getApplication()).goToUrl()){
			((CoreApp)getApplication()).setGoToUrl(false);
			finish();
		}else{
			Intent i = new Intent (this, VersionActivity.class);
			startActivity(i);
		}
	}

	@Override
	public boolean onTouch(View arg0, MotionEvent event) {

		// Only the initial press counts as a click; returning false leaves the event unconsumed so
		// the WebView still receives it.
		if(event.getAction() == MotionEvent.ACTION_DOWN){

			didTouchSponsor();

		}

		return false;

	}

	/**
	 * Se llama al tocar el sponsor, tanto desde la imagen como desde el WebView,
	 * para evitar que la primera quede tapada por el segundo.
	 */
	private void didTouchSponsor(){

		// Needs a real link and a non-empty "savedVersionDb" in "versionPrefs"; if dispatching
		// throws, the exception is swallowed and no click trace is sent.
		if(this.sponsorLink != null && !this.sponsorLink.equals("") && !this.sponsorLink.equals("null")
				&& !this.getSharedPreferences("versionPrefs", Context.MODE_PRIVATE).getString("savedVersionDb", "").equals("")){
			try {
				navigation.goIdoctusUrlDispatcher(sponsorLink, "");
				sendTrazaEvent("/Sponsor/" + sponsorName + "/Evento/Click", null);
			} catch (Exception e) {
			}
		}

	}

	/**
	 * Nothing happens here; the result is handled in onFinish.
	 */
	@Override
	public void didGetBanner(Banner banner) {

	}

	@Override
	public void onFinish(Banner banner) {
		// No banner or no image URL hides the container and falls back to the cached sponsors,
		// whose method makes the container visible again at its start.
		try {

		    if (banner == null || banner.getImageUrl() == null) {
		    	containerSponsor.setVisibility(View.GONE);
		    	mostrarBannerLocal();
		    }

			// An HTML banner mentioning "wistia" hides Continue until a 5-second timer ends; the
			// once-a-second ticks do nothing.
			if (banner != null && "html".equals(banner.getType()) && banner.getHtml().contains("wistia")) {
				// For wistia HTML banners, Continue is hidden for 5 seconds. INVISIBLE keeps its
				// layout space.
				buttonContinuar.setVisibility(View.INVISIBLE);
				new CountDownTimer(5000, 1000) {
					@Override
					public void onTick(long millisUntilFinished) {

					}

					@Override
					public void onFinish() {
						// runOnUiThread makes sure the view change runs on the UI thread.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								buttonContinuar.setVisibility(View.VISIBLE);
							}
						});

					}
				}.start();

			}



		} catch (Exception e) {

			// Any exception, such as a null HTML body or a failure in the local fallback, leaves
			// Continue visible so the user can still move on.
			buttonContinuar.setVisibility(View.VISIBLE);

		}



	}


}
