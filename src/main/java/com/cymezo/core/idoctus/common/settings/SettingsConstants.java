/*
 * Centralises the SharedPreferences file names and keys the app uses, and offers static getters
 * and setters over them. Data is split across several private preference files: login and profile
 * data, app settings and zone access flags, update timestamps, cookies and push registration.
 * Every accessor opens its file from the passed Context on each call. It then either reads with a
 * fixed default or writes through an Editor committed synchronously, so the class keeps no
 * in-memory state. deletePreferencesData resets a chosen set of keys across four of those files,
 * and the generic setLastUpdateDate/getLastUpdateDate pair works over any key in the version file.
 */
package com.cymezo.core.idoctus.common.settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.cymezo.core.idoctus.common.utils.Utils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashSet;

public class SettingsConstants {
	
	/**
	 * Login states stored under PREF_LOGIN_STATE; USER_STATE_LOGOUT (0) is also the value read
	 * back when nothing has been stored.
	 */
	public static final int USER_STATE_LOGOUT = 0;
	public static final int USER_STATE_LOGIN_NO_ACCESO = 1;
	public static final int USER_STATE_LOGIN_ACCESO = 2;	
	
	/**
	 * Name of the private file holding credentials and profile data; the PREF_LOGIN_* constants
	 * that follow are keys inside it.
	 */
	public static final String LOGIN_PREFERENCES = "loginPrefs";
	public static final String PREF_LOGIN_USERNAME = "username";
	public static final String PREF_LOGIN_PASSWORD = "password";	
	public static final String PREF_LOGIN_PASSWORD_CYPHER = "password_cypher";	
	public static final String PREF_LOGIN_STATE = "login_state";
	public static final String PREF_LOGIN_RESPONSE = "login_response";
	public static final String PREF_LOGIN_REGISTER_BLOCKED_TIME = "registerBlockedTime";
	public static final String PREF_LOGIN_PROM_CODE = "prom_code";
	public static final String PREF_LOGIN_ESPECIALIDAD = "especialidad";
	public static final String PREF_LOGIN_ESPECIALIDAD_ID = "especialidad_id";
	public static final String PREF_LOGIN_ESPECIALIDAD_PARENT_ID = "especialidad_parent_id";
	public static final String PREF_LOGIN_COHORTE = "cohorte";
	public static final String PREF_LOGIN_VAR1 = "variable1";
	public static final String PREF_LOGIN_VAR2 = "variable2";
	public static final String PREF_LOGIN_PATROCINADORES = "patrocinadores";	
	public static final String PREF_LOGIN_PHOTO_USER = "userphoto";
	public static final String PREF_LOGIN_UID = "uid";
	public static final String PREF_LOGIN_COUNTRY_NAME = "country_name";
	public static final String PREF_LOGIN_COUNTRY_USER = "country_user";
	public static final String PREF_LOGIN_ACEPTA_GDPR = "acepta_gdpr";
	public static final String PREF_LOGIN_ACEPTA_GDPR_PENDING_PUSH = "acepta_gdpr_pending_push";


	public static final String PREF_LOGIN_RAN = "ran";
	public static final String PREF_LOGIN_PUEDE_PRESCRIBIR = "puede_prescribir";

	
	/**
	 * File for app settings; besides the PREF_APP_* keys it also stores the zone access ints and
	 * their "_texto" strings, under keys built from the zone constants.
	 */
	public static final String APP_PREFERENCES = "appPreferences";
	public static final String PREF_APP_ALERT_SPONSOR = "alertSponsor";
	public static final String PREF_APP_TITLE_SPONSOR = "titleSponsor";
	public static final String PREF_APP_MSG_SPONSOR = "msgSponsor";
	public static final String PREF_APP_NOTIF_PUSH = "pushNotif";
	public static final String PREF_APP_PARAM_3G = "connect3G";
	public static final String PREF_APP_PERIODO_PRUEBA = "periodo_prueba";
	public static final String PREF_APP_PERIODO_PRUEBA_USADO = "periodo_prueba_usado";
	public static final String PREF_APP_ALERT_EXCIP = "alertExcipientes";
	public static final String PREF_APP_LAST_POSITION_SPONSOR = "lastPositionSponsor";
	public static final String PREF_APP_ACCESO_MOD_VACUNAS = "modulo_vacunas";
	public static final String PREF_APP_CADUCIDAD_CODIGO_TIMESTAMP = "caducidad_codigo_timestamp"; /*Fecha de caducidad del codigo app (codigo Idoctus)*/
	public static final String PREF_APP_LAST_AVISO_CADUCIDAD = "last_aviso_caducidad"; /*En caso de caducidad de codigo, timestamp con la última vez que se avisó al usuario*/
	public static final String PREF_APP_CODIGO_APP = "codigo_app"; /*Último código de acceso a la app*/
	
	//Zonas posibles de la APP
	//PREF_APP_ACCESO_ZONA = 0 --> En caso de logout o no conseguir acceso a la zona evitar y poner NO DISPONIBLE
	//PREF_APP_ACCESO_ZONA = 1 --> Acceso OK 
	//PREF_APP_ACCESO_ZONA = 2 --> Debe entregar códigos adicionales para zona (aplica en zonas ISA y VIH)
	public static final String PREF_APP_LAST_CARRUSEL_IMGS = "last_carrusel_imgs"; /*Array con las últimas imágenes del carrusel mostradas*/
	public static final String PREF_APP_CARRUSEL_BATCH = "carrusel_batch"; /*Último lote que se usó de imágenes del carrusel*/	
	/**
	 * Zone keys, passed as the zona argument of the access and text methods and used as preference
	 * keys as they stand; each holds 0, 1 or 2 as described above.
	 */
	public static final String PREF_APP_ACCESO_AAOS = "aaos";
	public static final String PREF_APP_ACCESO_IDP = "idoctus_ped"; /*Idoctus pediatría*/
	public static final String PREF_APP_ACCESO_VACUNAS = "vacunas";
	public static final String PREF_APP_ACCESO_GTAM = "gtam";
	public static final String PREF_APP_ACCESO_ANTICOAGULANTES = "anticoagulantes";
	public static final String PREF_APP_ACCESO_CORTICOIDES = "corticoides";
	public static final String PREF_APP_ACCESO_DOSIS_PED = "dosis";
	public static final String PREF_APP_ACCESO_MORFICOS = "morficos";
	public static final String PREF_APP_ACCESO_HERRAMIENTAS = "herramientas";
	public static final String PREF_APP_ACCESO_VIH = "kcvih";
	public static final String PREF_APP_ACCESO_ACNE = "acne";
	public static final String PREF_APP_ACCESO_SEMI = "semi";
	public static final String PREF_APP_ACCESO_PATOLOGIA_VIH = "manejo_vih";
	

	public static final String PREF_APP_FIRST_LOGIN = "first_login";
	public static final String PREF_APP_PATH_PHOTO_CAMERA = "path_photo";
	public static final String PREF_APP_REFRESH_DOCALERTS = "refresh";
	public static final String PREF_APP_SESSION_TIMESTAMP = "session_timestamp"; /*Timestamp del último login válido*/

	
	
	/**
	 * File for version data and update timestamps; the PREF_VERSION_LAST_* keys are read with
	 * getLong, and 0 stands for no update recorded.
	 */
	public static final String VERSION_PREFERENCES = "versionPrefs";
	public static final String PREF_VERSION_SAVED_DB = "savedVersionDb";
	public static final String PREF_VERSION_DID_UPDATE_DB = "didUpdateDB";
	public static final String PREF_VERSION_IS_DOWNLOAD = "downloadDB";
	public static final String PREF_VERSION_URI_DB = "uriDB";
	public static final String PREF_VERSION_REQUIRED_DB = "wsRequireUpdateDB";
	public static final String PREF_VERSION_LAST_DOCALERT_UPDATE = "lastUpdate"; /*Docalerts sponsors de la app*/
	public static final String PREF_VERSION_LAST_SPONSOR_UPDATE = "lastSponsorUpdate"; /*Sponsorizando de la última noticia*/
	public static final String PREF_VERSION_LAST_RETOS_UPDATE = "lastRetosUpdate"; /*Retos*/
	public static final String PREF_VERSION_LAST_COVID_MODULO_UPDATE = "lastCovidModuloUpdate"; /*Módulo Covid*/
	public static final String PREF_VERSION_LAST_VACUNAS_MODULO_UPDATE = "lastVacunasModuloUpdate"; /*Módulo Vacunas*/
	public static final String PREF_VERSION_LAST_VACUNAS_CABECERA_UPDATE = "lastVacunasCabeceraUpdate";
	public static final String PREF_VERSION_LAST_ACNE_MODULO_UPDATE = "lastAcneModuloUpdate"; /*Docalerts fijo del módulo Acne*/
	public static final String PREF_VERSION_LAST_ACNE_CABECERA_UPDATE = "lastAcneCabeceraUpdate";
	public static final String PREF_VERSION_LAST_GTAM_MODULO_UPDATE = "lastGtamModuloUpdate";/*Texto cabecera del módulo gestión tratamiento del anciano multipunción*/
	public static final String PREF_VERSION_LAST_NOTICIAS_UPDATE = "lastNoticiasUpdate"; /*Última actualización de la versión de las noticias*/
	public static final String PREF_VERSION_LAST_CHECK_DB = "lastCheckDDBB"; /*Última actualización del check de requerimiento de upgrade para la base de datos*/
	public static final String PREF_VERSION_LAST_FAVORITOS_UPDATE = "lastFavoritesUpdate"; /*Última actualización del favoritos*/
	public static final String PREF_VERSION_LAST_DB_UPDATE = "lastDBUpdate"; /*Último update de la base de datos*/
	public static final String PREF_VERSION_LAST_NOTAS_UPDATE = "lastNotasUpdate"; /*Última actualización de notas*/
	public static final String PREF_VERSION_LAST_APPS_UPDATE = "lastAppsUpdate"; /*Última actualización de las Apps*/
	public static final String PREF_VERSION_LAST_IMAGES_UPDATE = "lastImagesUpdate"; /*Última actualiación de las images del calendario de lanzamientos*/
	public static final String PREF_VERSION_WS_DB = "wsVersionDB"; /*Caducidad del checker DBD*/
	public static final String PREF_VERSION_LAST_LOCATION_UPDATE = "lastLocationUpdate"; /*Última localización registrada*/
	public static final String PREF_VERSION_LAST_UPDATE_DOCALERTS_MEDIAS = "lastUpdateDocalertsMedias"; /*Última actualización de las imágenes de docalerts*/
	public static final String PREF_VERSION_DB_SDCARD = "versionSDcardDB"; /*Versión de la base de datos en la SD card*/
	public static final String PREF_VERSION_LAST_CHECK_SESSION = "lastCheckSession"; /*Última vez que se comprobó si el usuario sigue activo si están activas las zonas privadas dentro de la app*/
	public static final String PREF_VERSION_LAST_MY_DOCLAERTS_UPDATE = "lastMyDocalertsUpdate"; /*Última actualización de mis docalerts*/	
	public static final String PREF_VERSION_LAST_DOCALERTS_UPDATE = "lastDocalertsUpdate"; /*Última vez que se actualizó los docalerts rápidos */	
	public static final String PREF_VERSION_LAST_DOCALERTS_ACNE_UPDATE = "lastDocalertsAcneUpdate"; /*Última vez que se actualizó los docalerts rápidos de Acne*/	
	public static final String PREF_VERSION_LAST_DOCALERTS_VACUNAS_UPDATE = "lastDocalertsVacunasUpdate"; /*Última vez que se actualizó los docalerts rápidos de vacunas*/	
	public static final String PREF_VERSION_LAST_NOTIFICATIONS_UPDATE = "lastNotificationsUpdate";	/** Última vez que se actualizo el contador de notificaciones*/	
	public static final String PREF_VERSION_LAST_GDPR_UPDATE = "lastGdprUpdate"; /** Última vez que se actualizo el texto de GDPR*/	
	public static final String PREF_VERSION_LAST_UPDATE_NOTIFICACIONES = "lastNotificacionesUpdate"; /*Última vez que se actualizo las notificaciones*/	
	public static final String PREF_VERSION_LAST_BIBLIOTECA_UPDATE = "lastBibliotecaUpdate"; /*Última vez que se actualizo la biblioteca*/
	public static final String PREF_VERSION_LAST_USER_BLOCKED_UPDATE = "lastUserBlockedUpdate";

	public static final String PREF_APP_LAST_TRAZAS_BACK_UPDATE = "backUpdate";
	
	
	/**
	 * Cookie strings are kept as one string set in a file of their own.
	 */
	public static final String COOKIES_PREFERENCES = "cookiesPrefs";
	public static final String PREF_COOKIES = "cookies";
	
	public static final String ACNE_PREFERENCES = "acnePreferences";
	public static final String VACUNAS_PREFERENCES = "vacunasPreferences";
	

	/**
	 * Push registration file, holding the registration id and the app version it belongs to.
	 */
	public static final String GCM_PREFERENCES = "gcmPrefs";
	public static final String PREF_GCM_REG_ID = "registration_id";
	public static final String PREF_GCM_APP_VERSION = "appVersion";	
	
	public static final String WALKTHOUGH_SEEN = "walkthrough_seen";
	
	public static final String GTAM_WELLCOME_SEEN = "gtamWellcomeSeen";

	/**
	 * Returns the stored cookie strings, or a new empty set when none were saved;
	 * SharedPreferences does not expect callers to modify the set it returns, so copy it before
	 * editing.
	 */
	public static HashSet<String> getCookies(Context context) {
		SharedPreferences settings = context.getSharedPreferences(COOKIES_PREFERENCES, Context.MODE_PRIVATE);
		return (HashSet<String>) settings.getStringSet(PREF_COOKIES, new HashSet<String>());
	}
	
	/**
	 * Replaces the whole cookie set under a single key in one commit; entries are not merged with
	 * the previous set.
	 */
	public static void setCookies(Context context, HashSet<String> cookies) {
		SharedPreferences settings = context.getSharedPreferences(COOKIES_PREFERENCES, Context.MODE_PRIVATE);
	    SharedPreferences.Editor editor = settings.edit();
	    editor.putStringSet(PREF_COOKIES, cookies);
	    editor.commit();
	}
	
	/**
	 * Stores the database version string as given; getSavedVersionDB returns an empty string until
	 * this is first called, and deletePreferencesData leaves it in place.
	 */
	public static void setSavedVersionDB(Context context, String version){
		SharedPreferences settings = context.getSharedPreferences(VERSION_PREFERENCES, Context.MODE_PRIVATE);
	    SharedPreferences.Editor editor = settings.edit();
	    editor.putString(PREF_VERSION_SAVED_DB, version);
	    editor.commit();
	}
	
	
	public static String getSavedVersionDB(Context context){	
		SharedPreferences settings = context.getSharedPreferences(VERSION_PREFERENCES, Context.MODE_PRIVATE);
		return settings.getString(PREF_VERSION_SAVED_DB, "");
	}
	
	/**
	 * The user id is kept as a string, and "0" is both the default when none was saved and the
	 * value deletePreferencesData writes.
	 */
	public static String getUserID(Context context){
		SharedPreferences settings = context.getSharedPreferences(LOGIN_PREFERENCES, Context.MODE_PRIVATE);
		return settings.getString(PREF_LOGIN_UID, "0");
	}

	/* Devuelve el pais  iso de 2 digitos al hacer login en la app*/
	public static String getCountryUser(Context context){
		SharedPreferences settings = context.getSharedPreferences(LOGIN_PREFERENCES, Context.MODE_PRIVATE);
		return settings.getString(PREF_LOGIN_COUNTRY_USER, "");
	}

	/*Devuelve el pais de CSN*/
	public static String getPaisUser(Context context){
		SharedPreferences settings = context.getSharedPreferences(LOGIN_PREFERENCES, Context.MODE_PRIVATE);
		return settings.getString("pais", "");
	}

	/* Guarda el pais  iso de 2 digitos al hacer login en la app*/
	public static void setCountryUser(Context context, String pais) {
		SharedPreferences settings = context.getSharedPreferences(LOGIN_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(PREF_LOGIN_COUNTRY_USER, pais);
		editor.commit();
	}

	public static String getPhotoUser(Context context){
		SharedPreferences settings = context.getSharedPreferences(LOGIN_PREFERENCES, Context.MODE_PRIVATE);
		return settings.getString(PREF_LOGIN_PHOTO_USER, "");
	}

	/*Guarda la foto del usuario que llega en json*/
	public static void setPhotoUser(Context context, String photo) {
		SharedPreferences settings = context.getSharedPreferences(LOGIN_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(PREF_LOGIN_PHOTO_USER, photo);
		editor.commit();
	}

	/* Promocode usado en el registro */
	public static String getPromotionalCode(Context context){
		// Mode 0 equals Context.MODE_PRIVATE, so this opens the same file the setter writes.
		SharedPreferences settings = context.getSharedPreferences(LOGIN_PREFERENCES, 0);
		return settings.getString(PREF_LOGIN_PROM_CODE, "");
	}
		
	/* Promocode usado en el registro */
	public static void setPromotionalCode(Context context, String code) {
		SharedPreferences settings = context.getSharedPreferences(LOGIN_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(PREF_LOGIN_PROM_CODE, code);
		editor.commit();
	}
			
	/* Estado actual del usuario en el login */
	public static void setStateUser(Context context, int estado){
		SharedPreferences settings = context.getSharedPreferences(LOGIN_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(PREF_LOGIN_STATE, estado);
		editor.commit();
	}
	
	/**
	 * Defaults to USER_STATE_LOGOUT when no state has been saved, the same value
	 * deletePreferencesData writes.
	 */
	public static int getStateUser(Context context){
		SharedPreferences settings = context.getSharedPreferences(LOGIN_PREFERENCES, 0);
		return settings.getInt(PREF_LOGIN_STATE, USER_STATE_LOGOUT);
	}
	
	public static String getEspecialidad(Context context){
		SharedPreferences settings = context.getSharedPreferences(LOGIN_PREFERENCES, Context.MODE_PRIVATE);
		return settings.getString(PREF_LOGIN_ESPECIALIDAD, "");
	}
	
	/**
	 * ID 0 is both the default and the value deletePreferencesData writes, so 0 cannot be told
	 * apart from no specialty stored.
	 */
	public static int getEspecialidadID(Context context){
		SharedPreferences settings = context.getSharedPreferences(LOGIN_PREFERENCES, Context.MODE_PRIVATE);
		return settings.getInt(PREF_LOGIN_ESPECIALIDAD_ID, 0);
	}

	public static int getEspecialidadIDparent(Context context){

		// A null Context yields 0, the same as no stored parent specialty, instead of throwing;
		// the other accessors here dereference context without this check.
		if (context == null) {
			return 0;
		}

		SharedPreferences settings = context.getSharedPreferences(LOGIN_PREFERENCES, Context.MODE_PRIVATE);
		return settings.getInt(PREF_LOGIN_ESPECIALIDAD_PARENT_ID, 0);
	}

	public static String getCohorte(Context context){
		SharedPreferences settings = context.getSharedPreferences(LOGIN_PREFERENCES, Context.MODE_PRIVATE);
		return settings.getString(PREF_LOGIN_COHORTE, "");
	}
	
	public static String getVariable1(Context context){
		SharedPreferences settings = context.getSharedPreferences(LOGIN_PREFERENCES, Context.MODE_PRIVATE);
		return settings.getString(PREF_LOGIN_VAR1, "");
	}
	
	public static String getVariable2(Context context){
		SharedPreferences settings = context.getSharedPreferences(LOGIN_PREFERENCES, Context.MODE_PRIVATE);
		return settings.getString(PREF_LOGIN_VAR2, "");
	}

	/**
	 * Writes all profile fields in one editor and one commit, so readers see either the whole old
	 * profile or the whole new one. The GDPR flag is only ever set to true here: passing false
	 * leaves an earlier true in place, and only deletePreferencesData clears it. Example: a call
	 * with aceptaGdpr=true followed by one with false still leaves getAceptaGdpr returning true.
	 */
	public static void setPerfilData(Context context, String especialidad, int especialidadId, int especialidadParentId, String cohorte, String variable1, String variable2, boolean aceptaGdpr, boolean puedePrescribir, String pais) {
		SharedPreferences settings = context.getSharedPreferences(LOGIN_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(PREF_LOGIN_ESPECIALIDAD, especialidad);
		editor.putInt(PREF_LOGIN_ESPECIALIDAD_ID, especialidadId);
		editor.putInt(PREF_LOGIN_ESPECIALIDAD_PARENT_ID, especialidadParentId);
		editor.putString(PREF_LOGIN_COHORTE, cohorte);
		editor.putString(PREF_LOGIN_VAR1, variable1);
		editor.putString(PREF_LOGIN_VAR2, variable2);
		if(aceptaGdpr){
			editor.putBoolean(PREF_LOGIN_ACEPTA_GDPR, true);
		}
		editor.putBoolean(PREF_LOGIN_PUEDE_PRESCRIBIR, puedePrescribir);
		editor.putString("pais",pais);
		editor.commit();
	}
	
	/**
	 * Exposes the push registration file directly, so callers can read PREF_GCM_REG_ID and
	 * PREF_GCM_APP_VERSION, which have no dedicated getters in this class.
	 */
	public static SharedPreferences getGCMPreferences(Context context) {
        return context.getSharedPreferences(GCM_PREFERENCES, Context.MODE_PRIVATE);
    }
	
    /**
     * Saves the registration id together with the app version it was obtained under, in one
     * commit, so the pair stays consistent; deletePreferencesData resets them to an empty id and
     * version 0.
     */
    public static void storeRegistrationId(Context context, int appVersion, String registrationId) {
    	SharedPreferences settings = context.getSharedPreferences(GCM_PREFERENCES, Context.MODE_PRIVATE);
	    SharedPreferences.Editor editor = settings.edit();
	    editor.putString(PREF_GCM_REG_ID, registrationId);
	    editor.putInt(PREF_GCM_APP_VERSION, appVersion);
	    editor.commit();	    
    }
	
	/**
	 * Returns the milliseconds since the epoch of the last sponsor refresh, or 0 if none was
	 * recorded or after a reset.
	 */
	public static long getLastSponsorUpdate(Context context){
		SharedPreferences settings = context.getSharedPreferences(VERSION_PREFERENCES, Context.MODE_PRIVATE);
		return settings.getLong(PREF_VERSION_LAST_SPONSOR_UPDATE, 0);
	}
	
	/**
	 * Records the current time in milliseconds, the same unit setLastUpdateDate uses, so
	 * getLastUpdateDate with PREF_VERSION_LAST_SPONSOR_UPDATE reads this value too.
	 */
	public static void setLastSponsorUpdate(Context context){
		SharedPreferences settings = context.getSharedPreferences(VERSION_PREFERENCES, Context.MODE_PRIVATE);
	    SharedPreferences.Editor editor = settings.edit();
	    editor.putLong(PREF_VERSION_LAST_SPONSOR_UPDATE, System.currentTimeMillis());
	    editor.commit();
	}

	/**
	 * Writing 0 instead of removing the key makes getLastSponsorUpdate return the same value as if
	 * no update had ever been stored.
	 */
	public static void resetLastSponsorUpdate(Context context){
		SharedPreferences settings = context.getSharedPreferences(VERSION_PREFERENCES, Context.MODE_PRIVATE);
	    SharedPreferences.Editor editor = settings.edit();
	    editor.putLong(PREF_VERSION_LAST_SPONSOR_UPDATE, 0);
	    editor.commit();
	}
	
	/**
	 * -1 is both the default and the value restored by deletePreferencesData, and it is distinct
	 * from any non-negative position.
	 */
	public static int getLastPositionSponsor(Context context){
		SharedPreferences settings = context.getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
		return settings.getInt(PREF_APP_LAST_POSITION_SPONSOR, -1);
	}
	
	public static void setLastPositionSponsor(Context context, int last){
		SharedPreferences settings = context.getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
	    SharedPreferences.Editor editor = settings.edit();
	    editor.putInt(PREF_APP_LAST_POSITION_SPONSOR, last);
	    editor.commit();
	}

	/**
	 * Stored as an int rather than a long, so it holds whatever int the caller passes;
	 * deletePreferencesData resets it to 0.
	 */
	public static int getCaducidadCodigoTimestamp(Context context){
		SharedPreferences settings = context.getSharedPreferences(APP_PREFERENCES, 0);
		return settings.getInt(PREF_APP_CADUCIDAD_CODIGO_TIMESTAMP, 0);
	}

	public static void setCaducidadCodigoTimestamp(Context context, int caducidad){
		SharedPreferences settings = context.getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(PREF_APP_CADUCIDAD_CODIGO_TIMESTAMP, caducidad);
		editor.commit();
	}

	/**
	 * An empty string is both the default and the value deletePreferencesData writes.
	 */
	public static String getCodigoApp(Context context){
		SharedPreferences settings = context.getSharedPreferences(APP_PREFERENCES, 0);
		return settings.getString(PREF_APP_CODIGO_APP, "");
	}

	public static void setCodigoApp(Context context, String codigo){
		SharedPreferences settings = context.getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(PREF_APP_CODIGO_APP, codigo);
		editor.commit();
	}
	

	
	/**
	 * Resolves access to a zone, with zona used directly as the key in APP_PREFERENCES. When
	 * Utils.isIdoctusPlus reports true, the stored value is ignored and 1 is returned (access OK,
	 * per the zone notes above). Otherwise a zone that was never written reads as 0, not
	 * available. Example: for "kcvih" never written, a user who is not plus gets 0.
	 */
	public static int getAccesoZonaCodigo(Context context, String zona){

		SharedPreferences settings = context.getSharedPreferences(APP_PREFERENCES, 0);

		if (Utils.isIdoctusPlus(context)) {
			return 1;
		} else {
			return settings.getInt(zona, 0);
		}
	}
	
	/**
	 * Same lookup as getAccesoZonaCodigo, but without the Utils.isIdoctusPlus override and with a
	 * zone that was never written reading as 1. Example: an unwritten zone returns 1 here, while
	 * getAccesoZonaCodigo returns 0 for a user who is not plus. After setAccesoZona(ctx, zona, 0),
	 * both return 0, apart from the plus override.
	 */
	public static int getAccesoZonaDefault(Context context, String zona){
		SharedPreferences settings = context.getSharedPreferences(APP_PREFERENCES, 0);
		return settings.getInt(zona, 1); //Predeterminado OK
	}
	
	/*Actualiza el acceso a una zona --> 0,1 o 2*/
	public static void setAccesoZona(Context context, String zona, int acceso){
		SharedPreferences settings = context.getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
	    SharedPreferences.Editor editor = settings.edit();
	    editor.putInt(zona, (int) acceso);
	    editor.commit();
	}
	
	
	
	/**Obtiene el texto a mostrar para determinada zona en caso de no estar disponible**/
	public static String getTextoZona(Context context, String zona){		
		SharedPreferences settings = context.getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
		return settings.getString(zona + "_texto", "");
	}
	
	/*Actualiza el texto a mostrar para una zona*/
	public static void setTextoZona(Context context, String zona, String texto){
		SharedPreferences settings = context.getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
	    SharedPreferences.Editor editor = settings.edit();
	    editor.putString(zona + "_texto", texto);
	    editor.commit();
	}

	/**
	 * Returns 0 when no carousel batch has been stored.
	 */
	public static int getCarruselBatch(Context context){
		SharedPreferences settings = context.getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
		return settings.getInt(PREF_APP_CARRUSEL_BATCH, 0);
	}

	/**
	 * Overwrites the stored batch number; deletePreferencesData does not reset it.
	 */
	public static void setCarruselBatch(Context context, int last){
		SharedPreferences settings = context.getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
	    SharedPreferences.Editor editor = settings.edit();
	    editor.putInt(PREF_APP_CARRUSEL_BATCH, last);
	    editor.commit();
	}

	/*Devuelve un listado de posibles imágenes que no se deberían repetir en el carrusel
	* (para evitar que lo que se ve en el panel principal y en el popup coincida)*/
	public static ArrayList<Integer> getLastCarruselImgs(Context context){
		SharedPreferences settings = context.getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
		String lastCarruselImgsStr = settings.getString(PREF_APP_LAST_CARRUSEL_IMGS, "");

		Gson gson = new Gson();
		Type type = new TypeToken<ArrayList<Integer>>() {}.getType();
		ArrayList<Integer> lastCarruselImgs = gson.fromJson(lastCarruselImgsStr, type);

		if(lastCarruselImgs==null) return new ArrayList<Integer>();
		else return lastCarruselImgs;
	}

	/*Inserta un listado de posibles imágenes que no se deberían repetir en el carrusel
	 * (para evitar que lo que se ve en el panel principal y en el popup coincida)*/
	public static void setLastCarruselImgs(Context context, ArrayList<Integer> imgs){
		SharedPreferences settings = context.getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		Gson gson = new Gson();
		editor.putString(PREF_APP_LAST_CARRUSEL_IMGS, gson.toJson(imgs));
		editor.commit();
	}
	
	/**
	 * Defaults to true, so a fresh install reports a first login until setFirstLogin(false) is
	 * stored; deletePreferencesData leaves this key unchanged.
	 */
	public static boolean getFirstLogin(Context context){
		SharedPreferences settings = context.getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
		return settings.getBoolean(PREF_APP_FIRST_LOGIN, true);
	}
	
	public static void setFirstLogin(Context context, boolean value){
		SharedPreferences settings = context.getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
	    SharedPreferences.Editor editor = settings.edit();
	    editor.putBoolean(PREF_APP_FIRST_LOGIN, value);
	    editor.commit();
	}
	
	/**
	 * Defaults to true, so this reports that a refresh is needed until a caller stores false.
	 */
	public static boolean getRefreshDocalerts(Context context){
		SharedPreferences settings = context.getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
		return settings.getBoolean(PREF_APP_REFRESH_DOCALERTS, true);
	}
	
	public static void setRefreshDocalerts(Context context, boolean value){
		SharedPreferences settings = context.getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
	    SharedPreferences.Editor editor = settings.edit();
	    editor.putBoolean(PREF_APP_REFRESH_DOCALERTS, value);
	    editor.commit();
	}
	
	
	/**
	 * Milliseconds of the last database upgrade check, 0 if none was recorded;
	 * deletePreferencesData resets it to 0.
	 */
	public static long getLastCheckDDBB(Context context){
		SharedPreferences settings = context.getSharedPreferences(VERSION_PREFERENCES, Context.MODE_PRIVATE);
		return settings.getLong(PREF_VERSION_LAST_CHECK_DB, 0);
	}
	
	/**
	 * Stamps the current time in milliseconds; getLastUpdateDate with PREF_VERSION_LAST_CHECK_DB
	 * returns the same value.
	 */
	public static void setLastCheckDDBB(Context context){
		SharedPreferences settings = context.getSharedPreferences(VERSION_PREFERENCES, Context.MODE_PRIVATE);
	    SharedPreferences.Editor editor = settings.edit();
	    editor.putLong(PREF_VERSION_LAST_CHECK_DB, System.currentTimeMillis());
	    editor.commit();
	}

	/*Devuelve el timestamp del timestamp en el que se inició la sesión lanzada contra ws o 0 si no se lanzó*/
	public static long getSessionTimestamp(Context context){
		SharedPreferences settings = context.getSharedPreferences(APP_PREFERENCES, 0);
		return settings.getLong(PREF_APP_SESSION_TIMESTAMP, 0);
	}

	/*Inserta el timestamp en el que se inició la sesión lanzada contra ws*/
	public static void setSessionTimestamp(Context context){
		SharedPreferences settings = context.getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		// Integer division truncates, e.g. 5,432 ms is stored as 5; the long cast has no effect
		// because the division is already done in long arithmetic.
		editor.putLong(PREF_APP_SESSION_TIMESTAMP, (long) (System.currentTimeMillis()/1000));
		editor.commit();
	}

	/**
	 * Returns the last camera photo path stored by setCurrentPathPhoto, or an empty string if none
	 * was set.
	 */
	public static String getCurrentPathPhoto(Context context){
		SharedPreferences settings = context.getSharedPreferences(SettingsConstants.APP_PREFERENCES, Context.MODE_PRIVATE);
		return settings.getString(PREF_APP_PATH_PHOTO_CAMERA,"");
	}
	
	public static void setCurrentPathPhoto(Context context, String path){
		SharedPreferences settings = context.getSharedPreferences(SettingsConstants.APP_PREFERENCES, Context.MODE_PRIVATE);
	    SharedPreferences.Editor editor = settings.edit();
	    editor.putString(PREF_APP_PATH_PHOTO_CAMERA, path);
	    editor.commit();
	}

	/**
	 * False until setPerfilData receives aceptaGdpr=true, and false again after
	 * deletePreferencesData.
	 */
	public static boolean getAceptaGdpr(Context context){
		SharedPreferences settings = context.getSharedPreferences(SettingsConstants.LOGIN_PREFERENCES, Context.MODE_PRIVATE);
		return settings.getBoolean(PREF_LOGIN_ACEPTA_GDPR, false);
	}

	/**
	 * Defaults to false, and deletePreferencesData writes false.
	 */
	public static boolean getAceptaGdprPendignPush(Context context){
		SharedPreferences settings = context.getSharedPreferences(SettingsConstants.LOGIN_PREFERENCES, Context.MODE_PRIVATE);
		return settings.getBoolean(PREF_LOGIN_ACEPTA_GDPR_PENDING_PUSH, false);
	}
	
		
	/**
	 * Reset across four files, each with its own commit, so the files are not updated together
	 * atomically. Explicit default values are written rather than clearing the files. Keys not
	 * listed keep their values, such as "pais", PREF_LOGIN_COUNTRY_USER,
	 * PREF_LOGIN_PUEDE_PRESCRIBIR, PREF_APP_FIRST_LOGIN and most zone flags. The values written
	 * match the getters' defaults, e.g. uid "0" and sponsor position -1.
	 */
	public static void deletePreferencesData(Context context){
		SharedPreferences settings = context.getSharedPreferences(LOGIN_PREFERENCES, Context.MODE_PRIVATE);
	    SharedPreferences.Editor editor = settings.edit();
	    // Passing null to putString removes the key, so username and password are deleted rather
	    // than set to empty, unlike the cipher entry below.
	    editor.putString(PREF_LOGIN_USERNAME, null);
	    editor.putString(PREF_LOGIN_PASSWORD, null);
	    editor.putString(PREF_LOGIN_PASSWORD_CYPHER, "");
	    // Back to USER_STATE_LOGOUT, the same value getStateUser returns for a missing key.
	    editor.putInt(PREF_LOGIN_STATE, USER_STATE_LOGOUT);
		editor.putString(PREF_LOGIN_COUNTRY_NAME, "");
	    editor.putString(PREF_LOGIN_RESPONSE, "");
	    editor.putString(PREF_LOGIN_PATROCINADORES, "");	    
	    editor.putString(PREF_LOGIN_UID, "0");
	    editor.putString(PREF_LOGIN_PROM_CODE, "");
	    editor.putString(PREF_LOGIN_ESPECIALIDAD, "");
	    editor.putInt(PREF_LOGIN_ESPECIALIDAD_ID, 0);
		editor.putInt(PREF_LOGIN_ESPECIALIDAD_PARENT_ID, 0);
	    editor.putString(PREF_LOGIN_COHORTE, "");
	    editor.putString(PREF_LOGIN_VAR1, "");
	    editor.putString(PREF_LOGIN_VAR2, "");
	    editor.putString(PREF_LOGIN_PHOTO_USER, "");
	    editor.putBoolean(PREF_LOGIN_ACEPTA_GDPR, false);
		editor.putBoolean(PREF_LOGIN_ACEPTA_GDPR_PENDING_PUSH, false);
	    // These popup counters use literal keys with no constant in this class, so any reader must
	    // use exactly the same spelling.
	    editor.putInt("count_popup_geolocation", 0);
		editor.putInt("count_popup_covid", 0);

	    editor.commit();
	    
	    // App file: sponsor alert off, push notifications back on, sponsor position -1, and only
	    // the AAOS zone and both VIH zone flags set to 0; the other zone flags and all zone texts
	    // are kept.
	    settings = context.getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
	    editor = settings.edit();
	    editor.putBoolean(PREF_APP_ALERT_SPONSOR, false);
	    editor.putString(PREF_APP_MSG_SPONSOR, "");
	    editor.putBoolean(PREF_APP_NOTIF_PUSH, true);
	    editor.putInt(PREF_APP_LAST_POSITION_SPONSOR, -1);
	    editor.putInt(PREF_APP_ACCESO_AAOS, 0);
	    editor.putInt(PREF_APP_ACCESO_VIH, 0);
	    editor.putInt(PREF_APP_ACCESO_PATOLOGIA_VIH, 0);
	    editor.putInt(PREF_APP_CADUCIDAD_CODIGO_TIMESTAMP, 0);
		editor.putLong(PREF_APP_LAST_AVISO_CADUCIDAD, 0);
		editor.putString(PREF_APP_CODIGO_APP, "");

		editor.commit();
	    
	    
	    // Version file: most last-update timestamps go to 0, so their getters return the same as
	    // if never updated. PREF_VERSION_SAVED_DB, the database download keys and several others,
	    // such as the noticias and location timestamps, are left unchanged.
	    settings = context.getSharedPreferences(VERSION_PREFERENCES, Context.MODE_PRIVATE);
	    editor = settings.edit();
	    editor.putLong(PREF_VERSION_LAST_DOCALERT_UPDATE, 0);
	    editor.putLong(PREF_VERSION_LAST_SPONSOR_UPDATE, 0);
	    editor.putLong(PREF_VERSION_LAST_RETOS_UPDATE, 0);
	    editor.putLong(PREF_VERSION_LAST_CHECK_DB, 0);
	    editor.putLong(PREF_VERSION_LAST_FAVORITOS_UPDATE, 0);
	    editor.putLong(PREF_VERSION_LAST_NOTAS_UPDATE, 0);
	    editor.putLong(PREF_VERSION_LAST_APPS_UPDATE, 0);
	    editor.putLong(PREF_VERSION_LAST_IMAGES_UPDATE, 0);
	    editor.putLong(PREF_VERSION_LAST_UPDATE_DOCALERTS_MEDIAS, 0);
	    editor.putLong(PREF_VERSION_LAST_CHECK_SESSION, 0);
	    editor.putLong(PREF_VERSION_LAST_MY_DOCLAERTS_UPDATE, 0);
	    editor.putLong(PREF_VERSION_LAST_DOCALERTS_UPDATE, 0);
		editor.putLong(PREF_VERSION_LAST_DOCALERTS_ACNE_UPDATE, 0);
		editor.putLong(PREF_VERSION_LAST_DOCALERTS_VACUNAS_UPDATE, 0);
	    editor.putLong(PREF_VERSION_LAST_VACUNAS_MODULO_UPDATE, 0);
	    editor.putLong(PREF_VERSION_LAST_VACUNAS_CABECERA_UPDATE, 0);
	    editor.putLong(PREF_VERSION_LAST_ACNE_MODULO_UPDATE, 0);
	    editor.putLong(PREF_VERSION_LAST_ACNE_CABECERA_UPDATE, 0);
	    editor.putLong(PREF_VERSION_LAST_GTAM_MODULO_UPDATE, 0);
	    editor.putLong(PREF_VERSION_LAST_NOTIFICATIONS_UPDATE, 0);
		editor.putLong(PREF_VERSION_LAST_GDPR_UPDATE, 0);
		editor.putLong(PREF_VERSION_LAST_UPDATE_NOTIFICACIONES, 0);
		editor.putLong(PREF_VERSION_LAST_BIBLIOTECA_UPDATE, 0);
	    editor.commit();
	    
	    // Push registration is reset to an empty id and version 0; these values are written
	    // instead of removing the keys.
	    settings = context.getSharedPreferences(GCM_PREFERENCES, Context.MODE_PRIVATE);
	    editor = settings.edit();
	    editor.putString(PREF_GCM_REG_ID, "");
	    editor.putInt(PREF_GCM_APP_VERSION, 0);
	    editor.commit();
	    
	}

	/**
	 * Generic timestamp setter for any key in VERSION_PREFERENCES, in milliseconds; for example,
	 * setLastUpdateDate(ctx, PREF_VERSION_LAST_CHECK_DB) has the same effect as setLastCheckDDBB.
	 * The key must only ever hold a long, or later reads throw ClassCastException.
	 */
	public static void setLastUpdateDate(Context context, String valueReference){
		SharedPreferences settings = context.getSharedPreferences(SettingsConstants.VERSION_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putLong(valueReference, System.currentTimeMillis());
		editor.commit();
	}

	/**
	 * Returns 0 for a key that was never written, matching the value deletePreferencesData writes
	 * for the timestamps it resets.
	 */
	public static long getLastUpdateDate(Context context, String valueReference){
		SharedPreferences settings = context.getSharedPreferences(SettingsConstants.VERSION_PREFERENCES, Context.MODE_PRIVATE);
		return settings.getLong(valueReference, 0);
	}


}
