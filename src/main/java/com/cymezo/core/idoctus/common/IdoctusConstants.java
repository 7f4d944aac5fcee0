/*
 * Holds shared compile-time constants: feature version thresholds, module ids, server domains per
 * country and environment, country codes, REST paths, cache folders and library ids. Relative
 * paths are joined by IdoctusWS to a domain picked from the country code, and "?version=166" is
 * then appended. The tracking V2 and banner URLs are already complete.
 */
package com.cymezo.core.idoctus.common;

/**
 * Every field is a static final primitive or String, so javac copies the values into the classes
 * that use them, and a change needs those classes to be recompiled too.
 */
public class IdoctusConstants {
	// VERSIONES
	public static final int VERSION_BOTONES_BIBLIOTECA = 243000;
	/**
	 * Integer thresholds in the same six-digit form as VERSION_BOTONES_BIBLIOTECA above.
	 */
	public static final int VERSION_BOTONES_MED = 212001;
	public static final int VERSION_BOTONES_COMBINACIONES = 224100;
	public static final int VERSION_BOTONES_PAS = 224000;
	public static final int VERSION_VISIBLE_KCS = 212001;
	public static final int VERSION_BUSQUEDAS_ESPONSORIZADAS = 219000;
	public static final int VERSION_RETOS_2019 = 231000;
	public static final int VERSION_LINK_APP = 216000;
	public static final int VERSION_BUZON_NOTIFICACIONES = 232000;
	public static final int VERSION_ID_MD_UNICO = 220000;
	public static final int VERSION_IMAGEN_DOCALERTS = 222000;
	
	/**
	 * Plain module identifiers with no shared prefix or format.
	 */
	public static final String MODULE_SEMI = "semi";
	public static final String MODULE_ACNE = "acne";
	public static final String MODULE_IDOCTUS = "idoctus";
	public static final String MODULE_COVID= "covid";
	public static final String MODULE_VACUNAS= "modulo_vacunas";

	// Trazas Android
	/**
	 * URL primera generación
	 */
	public static final String TRACKING_ANDROID = "/services/rest/accesslog/tracking_android";
	/**
	 * URL de trazas segunda generación
	 */
	public static final String TRACKING_ANDROID_V2 = "http://ws.android.healthnet.example";

	// Banners Adserver
	/**
	 * URL del adserver de carga de banners
	 */
	public static final String ADS_URL_PRO = "http://ads01.clinicportal.example/www/delivery/ws/get_banner.php";
	/**
	 * Already has a scheme and host, like ADS_URL_PRO, so it is not joined to a country domain the
	 * way the relative paths are.
	 */
	public static final String SEND_STATS_BANNERS = "http://ads01.clinicportal.example/www/delivery/ws/push_stats.php";

	/**
	 * Since this is a constant false, javac can drop code guarded by it in the classes that use
	 * it.
	 */
	public static final boolean REMOTE_CONFIGS_DEVELOPER_MODE_ENABLED = false;

	// PRO
	public static final String BASE_URL_PRO = "http://ws.clinicportal.example";
	/**
	 * getDominiobyCountryPro picks these by country code. BASE_URL_PRO is the result for null,
	 * unmatched and ES codes.
	 */
	public static final String MEXICO_URL_PRO = "http://mx.clinicportal.example";
	public static final String COLOMBIA_URL_PRO = "http://co.clinicportal.example";
	public static final String BRASIL_URL_PRO = "http://br.clinicportal.example";
	public static final String INT_URL_PRO = "http://int.clinicportal.example";


	// DVLP
	public static final String BASE_URL_DVLP = "http://dev.clinicportal.example";
	/**
	 * Every DVLP domain has the same value, so the country choice in getDominiobyCountryDvlp does
	 * not change its result.
	 */
	public static final String MEXICO_URL_DVLP = "http://dev.clinicportal.example";
	public static final String COLOMBIA_URL_DVLP = "http://dev.clinicportal.example";
	public static final String BRASIL_URL_DVLP = "http://dev.clinicportal.example";
	public static final String INT_URL_DVLP = "http://dev.clinicportal.example";

	/**
	 * Codigos para soporte multipaís
	 */
	public static final String ESPANA_CODE = "ES";
	/**
	 * getDominiobyCountryPro matches these ignoring case, while getBaseUrl compares ESPANA_CODE
	 * with exact equals.
	 */
	public static final String MEXICO_CODE = "MX";
	public static final String COLOMBIA_CODE = "CO";
	public static final String BRASIL_CODE = "BR";
	public static final String INTERNACIONAL_CODE = "INT";

	/**
	 * Paths from here on are relative and must start with "/". getUrlWebService builds domain +
	 * path + "?version=166", so a path must not carry its own query. For example, LOGIN_URL_JSON
	 * with country "mx" becomes MEXICO_URL_PRO followed by the path and the version query.
	 */
	public static final String LOGIN_URL_JSON = "/services/rest/user/login.json";
	public static final String LOGOUT_URL_JSON = "/services/rest/user/logout.json";
	public static final String REGENERATE_SESSION_URL_JSON = "/services/rest/session/regenerateSession.json";
	public static final String REMEMBER_PASSWORD_URL_JSON = "/services/rest/user/restorepassword.json";
	public static final String REGISTER_PUSH_GCM_URL = "/services/rest/push_notifications.json";
 

	public static final String CHECK_UPDATES_URL_JSON = "/services/rest/version/getVersionPlus";

	// Registro Usuario.
	public static final String REGISTER_STEP_ONE_URL = "/services/rest/perfilusuario/checkRegister.json";
	/**
	 * Paths with and without the ".json" suffix are joined in the same way, so the suffix must be
	 * kept exactly as the server expects.
	 */
	public static final String REGISTER_USER_URL = "/services/rest/perfilusuario/register";
	public static final String REGISTER_USER_URL_ESTUDIANTE = "/services/rest/perfilusuario/registroEstudiantes.json";
	public static final String REGISTER_PAISES_URL = "/services/rest/perfilusuario/getPaises";
	public static final String REGISTER_ESPECIALIDADES_URL = "/services/rest/perfilusuario/getEspecialidades";
	public static final String REGISTER_ESPECIALIDADES_TIPO_USUARIO_URL = "/services/rest/perfilusuario/getEspecialidadesTipoUsuario";
	public static final String REGISTER_VALIDATE_SEP = "/services/rest/perfilusuario/validateSep.json";

	public static final String REGENERATE_CHECK_USER_BLOCKED = "/services/rest/perfilusuario/isBlocked.json";

	public static final String UPLOAD_AVATAR_URL = "/services/rest/perfilusuario/uploadAvatar.json";
	public static final String GET_PERFIL_URL = "/services/rest/perfilusuario/getPerfil";
	public static final String UPDATE_PASS_URL = "/services/rest/perfilusuario/updatePassword";
	public static final String UPDATE_SPECIALITY_URL = "/services/rest/perfilusuario/updateEspecialidades";
	public static final String GET_INTEREST_URL = "/services/rest/intereses/getIntereses";
	public static final String UPDATE_INTEREST_URL = "/services/rest/perfilusuario/updateIntereses";

	public static final String URL_GET_CARRUSEL = "/services/rest/multimedia/getCarrusel.json";

	
	// CHALLENGES
	public static final String CHALLENGES_URL_JSON = "/services/rest/retosemana/getRetos.json";
	public static final String GET_CHALLENGE_URL_JSON = "/services/rest/retosemana/getReto.json";
	public static final String ANSWER_CHALLENGE_URL_JSON = "/services/rest/retosemana/answerReto.json";
	public static final String CHALLENGES_PUSH_VALORACION = "/services/rest/retosemana/valorarReto.json";
	
	// DOCALERTS
	public static final String DOCALERT_READ_URL_JSON = "/services/rest/docalerts/markAsRead.json";

	public static final String SHARE_BY_WHATS_APP =
			"/services/rest/docalerts/compartirWhatssap.json";

	public static final String NOTICIAS_ABBOTT_URL_JSON = "/services/rest/noticias_abbott/getNoticias";

	/**
	 * getWsURLCarrousel uses this one unless the app is the paediatric one.
	 */
	public static final String DOCALERTS_CARROUSEL_URL_JSON =
			"/services/rest/docalerts/getUpdateMyDocalerts.json";
	/**
	 * getWsURLCarrousel strips the version query from the URL built with this path.
	 */
	public static final String DOCALERTS_CARROUSEL_PEDIATRICO_URL_JSON =
			"/services/rest/docalerts_pediatricas/docalerts_V2.json";
	
	public static final String DOCALERTS_GET_ALERT_URL_JSON =
			"/services/rest/docalerts/getDocalert.json";
	
	public static final String DOCALERTS_GET_MODULO_DOCALERTS =
			"/services/rest/docalerts/getModuleDocalerts.json";
	public static final String DOCALERTS_GET_MY_DOCALERTS =
			"/services/rest/docalerts/getMyDocalerts.json";
	public static final String DOCALERTS_GET_UPDATE_DOCALERTS =
			"/services/rest/docalerts/getUpdateDocalerts.json";

	public static final String NOTIFICACIONES_GET = "/services/rest/notificaciones/getNotifications.json";
	public static final String NOTIFICACIONES_MARK_AS_READ = "/services/rest/notificaciones/markAsRead.json";
	

	// IDATABASE
	public static final String BIBLIOTECA_URL_JSON = "/services/rest/biblioteca/getDocumentos.json";
	
	// FAVORITOS
	public static final String URL_GET_FAV = "/services/rest/favoritos/getfavoritos";
	public static final String URL_FAV = "/services/rest/favoritos/bookmark";
	public static final String URL_UN_FAV = "/services/rest/favoritos/unbookmark";
	
	// NOTAS
	public static final String URL_GET_NOTES = "/services/rest/notas/getNotas";
	public static final String URL_SET_NOTE = "/services/rest/notas/setNota";
	public static final String URL_DEL_NOTE = "/services/rest/notas/delNota";
	
	public static final String URL_GET_APPS = "/services/rest/general_data/getApps.json";
	
	//CODIGOS PROMOCIONALES
	public static final String URL_GET_ACCESOS = "/services/rest/codigospromocionales/getAccesos";
	public static final String ADD_PROMO_CODE_URL = "/services/rest/perfilusuario/addCodigoPromocional";

	//push location
	public static final String PUSH_LOCATION = "/services/rest/perfilusuario/saveLocation.json";
	
	// cache pdfs
	public static final String PATH_CACHE = "iDoctus_cache/";
	/**
	 * Both end in "/", so joining PATH_CACHE, PATH_PDFS and a file name gives a nested path.
	 */
	public static final String PATH_PDFS = "pdfs/";
	
	// IDS BIBLIOTECA
	public static final int ID_ANTICOAGULANTES = 202;
	/**
	 * Consecutive ids from 202 (ID_ANTICOAGULANTES) to 206.
	 */
	public static final int ID_CORTICOIDES = 203;
	public static final int ID_MORFICOS = 204;
	public static final int ID_VACUNAS = 205;
	public static final int ID_PED_DOSIS = 206;

	public static final String URL_ACEPTA_GDPR = "/services/rest/perfilusuario/aceptaPoliticasPrivacidad.json";

}
