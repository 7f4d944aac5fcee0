/*
 * The start screen decides on every resume whether stored credentials exist. With a saved username
 * and password it hands them to IdoctusAccountManager and launches HomeActivity. Without them it
 * shows the start layout with login and register buttons. Before that check, onResume rebuilds the
 * module download configuration list and initialises the topic viewer. Register opens a country
 * picker overlay added into layPadre, unless registration was blocked less than 1800 seconds ago.
 * A picked country goes to tryOpenRegistroRN, which consults Firebase Remote Config to choose
 * between a React registration activity for that country and the native RegistroActivity.
 */
package com.cymezo.android.apps.id2.ui;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;

import com.amplitude.api.Amplitude;
import com.crashlytics.android.Crashlytics;
import com.cymezo.android.apps.id2.MainApplication;
import com.cymezo.android.apps.id2.R;
import com.cymezo.android.apps.id2.enums.VT_CONTEXTOS;
import com.cymezo.android.apps.id2.react.RegistroBrasilReactActivity;
import com.cymezo.android.apps.id2.react.RegistroColombiaReactActivity;
import com.cymezo.android.apps.id2.react.RegistroEspanaReactActivity;
import com.cymezo.android.apps.id2.react.RegistroInternacionalReactActivity;
import com.cymezo.android.apps.id2.react.RegistroMexicoReactActivity;
import com.cymezo.android.apps.idoctus.acne.AcnePreferences;
import com.cymezo.android.apps.idoctus.acne.download.DownloadAcneProcessService;
import com.cymezo.android.apps.idoctus.covid.CovidPreferences;
import com.cymezo.android.apps.idoctus.covid.download.DownloadCovidProcessService;
import com.cymezo.android.apps.idoctus.gtam.GtamPreferences;
import com.cymezo.android.apps.idoctus.gtam.download.DownloadGtamProcessService;
import com.cymezo.android.apps.idoctus.vacunas.VacunasPreferences;
import com.cymezo.android.apps.idoctus.vacunas.download.DownloadVacunasProcessService;
import com.cymezo.core.idoctus.account.IdoctusAccountManager;
import com.cymezo.core.idoctus.common.LogIdoctus;
import com.cymezo.core.idoctus.common.utils.Utils;
import com.cymezo.core.idoctus.model.db.modulos.ModuleConfiguration;
import com.cymezo.core.idoctus.model.db.modulos.ModuleDonwloader;
import com.cymezo.core.idoctus.tools.IdoctusActivity;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.taldedor.android.stwidoctus.visortemas.tools.VisorTemasConfig;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.EnumSet;

/**
 * The shared fields alertDialog and layPadre tie the overlay code together: every path that closes
 * the overlay clears its children, detaches it from layPadre and sets it to null, so the next
 * showAlertDialog call inflates a fresh one.
 */
public class StartActivity extends IdoctusActivity {
	
	protected static final String TAG = "StartActivity";
	/**
	 * Default Amplitude key; onCreate switches to the key below when Utils.isIdoctusPediatrico
	 * returns true.
	 */
	private static final String AMPLITUDE_API_KEY_IDOCTUS = "YOUR_AMPLITUDE_API_KEY_IDOCTUS";
	private static final String AMPLITUDE_API_KEY_PEDIATRICO = "YOUR_AMPLITUDE_API_KEY_PEDIATRICO";
	/**
	 * Assigned in onCreate from "loginPrefs" and read in onResume, which the activity lifecycle
	 * always runs after onCreate.
	 */
	private SharedPreferences myPrefs;
	
	
	/**
	 * Country picker overlay; null means it is not currently shown.
	 */
	protected RelativeLayout alertDialog=null;
	/**
	 * Assigned only in the branch of onResume that shows the start layout, which is also the only
	 * branch whose buttons can open the overlay.
	 */
	protected RelativeLayout layPadre=null;
	/**
	 * One listener shared by the five country buttons inflated in showAlertDialog.
	 */
	View.OnClickListener btnPaisesListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Stays "ES" if the clicked view matches none of the five ids.
			String paisRegistro = "ES";
			
			if(v.getId()==R.id.btn_es){paisRegistro = "ES";}
			else if(v.getId()==R.id.btn_mx){paisRegistro = "MX";}
			else if(v.getId()==R.id.btn_co){paisRegistro = "CO";}
			else if(v.getId()==R.id.btn_br){paisRegistro = "BR";}
			else if(v.getId()==R.id.btn_int){paisRegistro = "INT";}
			
			// The overlay is torn down before navigating, so it is not still visible when the user
			// comes back.
			alertDialog.removeAllViews();
			layPadre.removeView(alertDialog);
			alertDialog = null;
			
			if (paisRegistro.equals("ES")
				|| paisRegistro.equals("MX")
				|| paisRegistro.equals("CO")
				|| paisRegistro.equals("INT")
				|| paisRegistro.equals("BR")
			) {
				tryOpenRegistroRN(paisRegistro);
			} else {
				Intent i = new Intent(StartActivity.this,RegistroActivity.class);
				i.putExtra("paisRegistro", paisRegistro);
				startActivity(i);
				overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
			}
		}
		
	};

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Crashlytics is initialised first so that failures in the rest of onCreate are reported.
		Fabric.with(this, new Crashlytics());

		myPrefs = getSharedPreferences("loginPrefs", MODE_PRIVATE);
		
		// Create a NotificationChannel
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			createChannel();
		}

		String amplitudeKey = AMPLITUDE_API_KEY_IDOCTUS;

		// si es el idoctus de pediatria, entonces apuntamos a otra clave
		if (Utils.isIdoctusPediatrico(this)) {
			amplitudeKey = AMPLITUDE_API_KEY_PEDIATRICO;
		}

		// initialize must come before enableForegroundTracking, which uses the application to
		// record sessions as the app moves between foreground and background.
		Amplitude.getInstance()
				.initialize(this, amplitudeKey)
				.enableForegroundTracking(getApplication());
	}
	
	@Override
	public void onResume(){
		super.onResume();

		// This block runs on every resume and assigns a new array to the static
		// ModuleDonwloader.modulesConfigurations field, replacing whatever list was there before.
		ModuleConfiguration confVacunas = new ModuleConfiguration();
		confVacunas.flagAccesoAlModulo = "modulo_vacunas";								// Este es el parametro que se busca en el json de permisos para ver si tiene permiso a este modulo.
		confVacunas.preferenciasModulo =  new VacunasPreferences();   					// El objeto donde se encuentran los campos donde se guardan las preferencias y si se actualizo el modulo.
		confVacunas.preferenciaUltimoUpdate = "lastVacunasModuloUpdate";				// El nombre del campo del objeto anterior
		confVacunas.servicioDownload = DownloadVacunasProcessService.class;    					// Cada modulo deberá tener su clase Service de donwload asociada, ya que es propia de cada modulo el modo y los parametros con las que se debe descargar.
		//
		ModuleConfiguration confGTAM = new ModuleConfiguration();
		confGTAM.flagAccesoAlModulo = "gtam";								// Este es el parametro que se busca en el json de permisos para ver si tiene permiso a este modulo.
		confGTAM.preferenciasModulo =  new GtamPreferences();
		confGTAM.preferenciaUltimoUpdate = "lastGtamModuloUpdate";
		confGTAM.servicioDownload = DownloadGtamProcessService.class;
		//
		ModuleConfiguration confAcne = new ModuleConfiguration();
		confAcne.flagAccesoAlModulo = "acne";								// Este es el parametro que se busca en el json de permisos para ver si tiene permiso a este modulo.
		confAcne.preferenciasModulo =  new AcnePreferences();
		confAcne.preferenciaUltimoUpdate = "lastAcneModuloUpdate";
		confAcne.servicioDownload = DownloadAcneProcessService.class;
		//
		ModuleConfiguration confCovid = new ModuleConfiguration();
		confCovid.flagAccesoAlModulo = "covid";								// Este es el parametro que se busca en el json de permisos para ver si tiene permiso a este modulo.
		confCovid.preferenciasModulo =  new CovidPreferences();
		confCovid.preferenciaUltimoUpdate = "lastCovidModuloUpdate";
		confCovid.servicioDownload = DownloadCovidProcessService.class;

		// Modules are listed in this order: vaccines, GTAM, acne, covid.
		ModuleDonwloader.modulesConfigurations = new ModuleConfiguration[]{confVacunas,confGTAM,confAcne,confCovid};

		/*
		 * Necesario para inicializar el módulo visor temas, crear las carpetas necesarias... etc
		 */
		VisorTemasConfig.inicializar(getApplicationContext(), new ArrayList<VT_CONTEXTOS>(EnumSet.allOf(VT_CONTEXTOS.class)));
		/*
		 * Añadir a los módulos que usen el visor su contexto correspondiente
		 * (Obligatorio para que el visode temas se abra)
		 */
		GtamPreferences.setContextoVisor(VT_CONTEXTOS.GTAM);
		VacunasPreferences.setContextoVisor(VT_CONTEXTOS.VACUNAS);
		CovidPreferences.setContextoVisor(VT_CONTEXTOS.COVID);

		String username = myPrefs.getString("username", null);
		String userpassword = myPrefs.getString("password", null);
		// Both values must be present; if either is missing, the start layout is shown instead.
		if (username != null && userpassword != null) {
			IdoctusAccountManager.manageAccounts(this,username, userpassword);
			String pais = myPrefs.getString("country_user", null);
			// Accounts saved without a country get "ES". commit writes synchronously before
			// HomeActivity starts.
			if (pais==null) {
				SharedPreferences.Editor editor = myPrefs.edit();
				editor.putString("country_user", "ES");
				editor.commit();
			}
			
			// This activity is not finished here, so HomeActivity is launched again on each resume
			// while credentials remain stored.
			Intent i = new Intent(this, HomeActivity.class);
			startActivity(i);

			// Any exception from tagging the crash report with the uid is swallowed, so it never
			// blocks startup.
			try {
				Crashlytics.setString("uid", myPrefs.getString("uid", ""));
			}catch (Exception e){
			}
		} else {

			// The layout is set only when there are no credentials, so the views looked up below
			// exist only in this branch.
			setContentView(R.layout.activity_start);

			layPadre = (RelativeLayout)findViewById(R.id.relative_padre);

			Button registro = (Button) findViewById(R.id.btn_registro);
			Button login = (Button) findViewById(R.id.btn_login);

			registro.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showAlertDialog();
				}
			});

			login.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(StartActivity.this,LoginActivity.class);
					startActivity(i);
					overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
				}
			});

			// customizar varios detallitos visuales
			if (Utils.isIdoctusPediatrico(this)) {
				idoctusPediatriaCustomizations();
			}
		}
	}

	/**
	 * Hides one subtitle, shows the other, and replaces the background drawable of rlBackground.
	 */
	private void idoctusPediatriaCustomizations() {
		RelativeLayout rlBkg = (RelativeLayout) findViewById(R.id.rlBackground);
		TextView subtitleIdoctus = (TextView) findViewById(R.id.txtSubtitleIdoctus);
		TextView subtitlePediatria = (TextView) findViewById(R.id.txtSubtitlePediatria);

		// mover el texto y cambiar el background
		subtitleIdoctus.setVisibility(View.GONE);
		subtitlePediatria.setVisibility(View.VISIBLE);

		// setBackground exists only from API 16 (Jelly Bean); older devices use the deprecated
		// setBackgroundDrawable.
		if(android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			//noinspection deprecation
			rlBkg.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.fondo_inicio_pediatria));
		}else{
			rlBkg.setBackground(ContextCompat.getDrawable(this, R.drawable.fondo_inicio_pediatria));
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Removes a picker left open when the activity goes to the background.
		if (alertDialog!=null) {
			alertDialog.removeAllViews();
			layPadre.removeView(alertDialog);
			alertDialog = null;
		}
	}

	/**
	 * Either shows a one-button blocked-registration dialog or adds the country picker overlay.
	 */
	protected void showAlertDialog() {

		/* Primero miramos si la cuenta esta sepultada o no */
		boolean sepultar = false;
		SharedPreferences prefs = getSharedPreferences("loginPrefs", MODE_PRIVATE);
		// 0, the default, means registration was never blocked.
		long cuando = prefs.getLong("registerBlockedTime", 0);
		if (cuando > 0) {
			// For example, a block set 600000 ms ago gives 600 seconds, below 1800, so
			// registration stays blocked; 2000000 ms gives 2000 seconds, so the stored time is
			// reset to 0 and the picker opens.
			long diff = System.currentTimeMillis() - cuando;
			long segs = diff/1000;
			LogIdoctus.d(TAG, "Registro bloqueado hace "+segs+" de "
					+1800+" segundos.");
			if (segs < 1800) {
				sepultar = true;
			} else {
				LogIdoctus.d(TAG, "Desbloqueado el registro.");
				SharedPreferences.Editor editor = prefs.edit();
				editor.putLong("registerBlockedTime", 0);
				editor.commit();
			}
		}

		// The dialog only explains the block; returning here means the picker is never shown.
		if (sepultar) {
			LogIdoctus.d(TAG, "El registro está bloqueado.");
			final Dialog dialog = new Dialog(StartActivity.this, R.style.Theme_Dialog);
			dialog.setContentView(R.layout.dialog_un_boton);

			TextView txt_body = (TextView) dialog.findViewById(R.id.contenido);
			txt_body.setText(getResources().getText(R.string.ID_0200_error_validacion_sep_4_veces));

			Button cancel_btn = (Button) dialog.findViewById(R.id.boton_ok);
			cancel_btn.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					dialog.dismiss();
				}
			});

			dialog.show();
			return;
		}

		try {
	        // Inflated with a null parent, so the view is attached only by addView below.
	        if(alertDialog==null){
	        	LayoutInflater inflater = getLayoutInflater();
	    		alertDialog = (RelativeLayout) inflater.inflate(R.layout.alert_dialog_paises, null);
	        }
			
			TextView btn_es = (TextView) alertDialog.findViewById(R.id.btn_es);
			btn_es.setOnClickListener(btnPaisesListener);
			TextView btn_mx = (TextView) alertDialog.findViewById(R.id.btn_mx);
			btn_mx.setOnClickListener(btnPaisesListener);
			TextView btn_co = (TextView) alertDialog.findViewById(R.id.btn_co);
			btn_co.setOnClickListener(btnPaisesListener);
			TextView btn_br = (TextView) alertDialog.findViewById(R.id.btn_br);
			btn_br.setOnClickListener(btnPaisesListener);
			TextView btn_intl = (TextView) alertDialog.findViewById(R.id.btn_int);
			btn_intl.setOnClickListener(btnPaisesListener);
			// Tapping the overlay's background closes it without choosing a country.
			alertDialog.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					alertDialog.removeAllViews();
					layPadre.removeView(alertDialog);
					alertDialog = null;
				}
			});
		
		layPadre.addView(alertDialog);
		int height = layPadre.getHeight();
		// The top padding is half the parent's current height, pushing the buttons into the lower
		// half. For example, a height of 1600 px gives 800 px of padding. The height is 0 if
		// layPadre has not been laid out yet.
		alertDialog.setPadding(alertDialog.getPaddingLeft(),height/2,alertDialog.getPaddingRight(),alertDialog.getPaddingBottom());
		}catch(Exception e){

		}
	}

	/**
	 * Esta función se encarga de intentar abrir la activity de registro
	 * correspondiente al país. Pero primero va comprobar que el registro con
	 * react está operativo en el país que el usuario desea registrarse. En
	 * caso de que no esté operativo se abre la activity de registro nativa.
	 * @param countryCode código de país
	 */
	private void tryOpenRegistroRN(final String countryCode) {
		final MainApplication app = (MainApplication)getApplication();
		final FirebaseRemoteConfig firebaseRemoteConfig = app.getFirebaseRemoteConfig();
		// Binding the listener to this activity means the Tasks API removes it when the activity
		// stops, so no registration screen starts from a stopped activity.
		firebaseRemoteConfig.fetch(app.getFirebaseCacheExpiration())
			.addOnCompleteListener(this, new OnCompleteListener<Void>() {
				@Override
				public void onComplete(@NonNull Task<Void> task) {
					// Activation happens only after a successful fetch; on failure the previously
					// active or default values are read below.
					if (task.isSuccessful()) {
						firebaseRemoteConfig.activate();
					}

					// For example, "MX" gives the key "register_rn_mx" and "INT" gives
					// "register_rn_int".
					String remoteConfig = "register_rn_"+countryCode.toLowerCase();

					Intent i;

					if (countryCode.equals("ES")) {
						i = new Intent(StartActivity.this, RegistroEspanaReactActivity.class);
					} else if (countryCode.equals("MX")) {
						i = new Intent(StartActivity.this, RegistroMexicoReactActivity.class);
					} else if (countryCode.equals("CO")) {
						i = new Intent(StartActivity.this, RegistroColombiaReactActivity.class);
					} else if (countryCode.equals("BR")) {
						i = new Intent(StartActivity.this, RegistroBrasilReactActivity.class);
					} else {
						i = new Intent(StartActivity.this, RegistroInternacionalReactActivity.class);
					}

					// Remote Config returns false for a key with no value, so countries without
					// the flag fall back to the native screen, which receives the country code as
					// "paisRegistro".
					if (firebaseRemoteConfig.getBoolean(remoteConfig)) {
						startActivity(i);
					} else {
						i = new Intent(StartActivity.this,RegistroActivity.class);
						i.putExtra("paisRegistro", countryCode);
						startActivity(i);
						overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
					}
				}
			});
	}
	
	@Override
	public void onBackPressed() {
		// Back sends the user to the launcher's home screen instead of finishing this activity.
		final Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
		irc.isExpired(true);
	}

	@RequiresApi(api = Build.VERSION_CODES.O)
	private void createChannel() {
		NotificationManager mNotificationManager =
				(NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);

		String name = "Buz\u00f3n de notificaciones";
		// The channel is registered under this id, and the older id is deleted below.
		String channelId = "idoctus_notification_channel_2";
		String description = "";
		// Low importance means notifications on this channel make no sound.
		int importance = NotificationManager.IMPORTANCE_LOW;

		NotificationChannel mChannel = new NotificationChannel(channelId, name, importance);

		// Configure the notification channel.
		mChannel.setDescription(description);
		mChannel.setShowBadge(true);
		mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

		mNotificationManager.createNotificationChannel(mChannel);

		// Failures while deleting the older channel are only logged; the new channel has already
		// been created.
		try {
			String nombrecanal = "idoctus_notification_channel";
			mNotificationManager.deleteNotificationChannel(nombrecanal);
		} catch (Exception e) {
			LogIdoctus.w(TAG, "Error al eliminar el canal de notificaciones: idoctus_notification_channel");
		}

	}
}
