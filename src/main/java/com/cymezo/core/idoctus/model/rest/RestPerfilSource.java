/*
 * Sends the profile-related web service requests and handles their JSON replies. Each public
 * method posts its parameters through the shared IdoctusRestClient and reacts in an anonymous
 * JsonHttpResponseHandler. Results reach the rest of the app as broadcast Intents built from the
 * ACTION_*_OK/KO constants, as toasts on the stored Context, and as writes to the "loginPrefs" and
 * "versionPrefs" SharedPreferences or to SettingsConstants. Adding a promo code chains into
 * doGetPatrocinadoresJSON to refresh the user's zone access. Profile and photo replies start a
 * SaveImagenTask that downloads the avatar again. Socket and connect timeouts are sent to
 * analytics under a per-call event path.
 */
package com.cymezo.core.idoctus.model.rest;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.cymezo.core.idoctus.R;
import com.cymezo.core.idoctus.analytics.AnalyticsTracks;
import com.cymezo.core.idoctus.common.IdoctusWS;
import com.cymezo.core.idoctus.common.LogIdoctus;
import com.cymezo.core.idoctus.common.settings.SettingsConstants;
import com.cymezo.core.idoctus.common.task.SaveImagenTask;
import com.cymezo.core.idoctus.common.task.SincronizePerfilUser;
import com.cymezo.core.idoctus.common.utils.Utils;
import com.cymezo.core.idoctus.model.IdoctusRestClient;
import com.cymezo.core.idoctus.model.entities.Especialidad;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.conn.ConnectTimeoutException;

import java.io.File;
import java.net.SocketTimeoutException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Clase que obtiene todos los datos relacionados con la información 
 * del perfil de un usuario de la aplicación y realiza todas las llamadas
 * al WS
 */
public class RestPerfilSource {

	/**
	 * Log tag passed to every LogIdoctus call in this class.
	 */
	protected static final String TAG = "RestUserSource";
	/**
	 * Broadcast action names that receivers filter on; each request method sends the OK or KO
	 * variant for its own area (profile, photo, interests, promo code) once its reply is handled.
	 */
	public static final String ACTION_PERFIL_OK ="com.cymezo.android.apps.idoctus.PERFIL_OK";
	public static final String ACTION_PERFIL_KO ="com.cymezo.android.apps.idoctus.PERFIL_KO";
	public static final String ACTION_PHOTO_OK ="com.cymezo.android.apps.idoctus.PHOTO_OK";
	public static final String ACTION_PHOTO_KO ="com.cymezo.android.apps.idoctus.PHOTO_KO";
	public static final String ACTION_INTERESES_OK ="com.cymezo.android.apps.idoctus.INTERESES_OK";
	public static final String ACTION_INTERESES_KO ="com.cymezo.android.apps.idoctus.INTERESES_KO";
    public static final String ACTION_PROM_CODE_OK ="com.cymezo.android.apps.idoctus.PROM_CODE_OK";
    public static final String ACTION_PROM_CODE_KO ="com.cymezo.android.apps.idoctus.PROM_CODE_KO";
	public final static int TIMEOUT = 6000;
	
	/**
	 * Context used for SharedPreferences, toasts, broadcasts, file paths and the background tasks
	 * started from the handlers.
	 */
	private Context mcontext;
	private IdoctusRestClient irc;
	/**
	 * Starts as "medico" and is overwritten by doGetPerfilRequest from the reply's "tipo_usuario".
	 * That happens before the profile broadcast, so the broadcast carries the server value, not
	 * this default.
	 */
	private String tipoUsuario = "medico";
	private AnalyticsTracks analytics;
	/**
	 * Builds full web service URLs from relative paths; here it is used only to reach the
	 * getAccesos service after a promo code is added.
	 */
	private IdoctusWS idoctusWS;
	
	
	/**
	 * Stores the context and client and creates the URL builder and analytics helper from the same
	 * context; no request is made until one of the do* methods is called.
	 */
	public RestPerfilSource(final Context context, final IdoctusRestClient idoctusRestClient)
	{
		super();
		mcontext = context;
		irc = idoctusRestClient;
		idoctusWS = new IdoctusWS(context);
		analytics = new AnalyticsTracks(context);
	}
	
	/**
	 * Actualiza el password del usuario en el WS
	 *  
	 * @param url
	 * @param params
	 * @param newPass
	 */
    public void doUpdatePasswordRequest(final String url, final RequestParams params, final String newPass) {
 
        // newPass is used only locally: once the server reports success, it replaces the saved
        // "password" entry in loginPrefs.
        irc.post(url, params, new JsonHttpResponseHandler() {
 
            //Si hay respuesta success (código 200)
            @Override
            public void onSuccess(int statusCode, Header[] headers,
                    JSONObject jsonIn) {
                super.onSuccess(statusCode, headers, jsonIn);
 
                String message = "";
                String result = "";
                
                try {
                    // Both fields are read before anything else. A reply missing "result" or
                    // "message" jumps to the catch, so no toast is shown and nothing is stored.
                    result = jsonIn.getString("result");
                    message = jsonIn.getString("message");
                    
                    // Only result "1" counts as success. Any other value still shows the server
                    // message below but keeps the old stored password. commit() writes
                    // synchronously, so the new value is stored before the toast appears.
                    if (result.equals("1")){
                    	SharedPreferences loginPreferences = 
                    			mcontext.getSharedPreferences("loginPrefs", Context.MODE_PRIVATE);
                    	SharedPreferences.Editor loginEditor = loginPreferences.edit();
                    	loginEditor.putString("password", newPass);
                    	loginEditor.commit();
                    }
                    
                    
                    // The server's own message is shown for both accepted and refused changes.
                    Toast.makeText(mcontext, message, Toast.LENGTH_LONG).show();
     
                } catch (JSONException e) {
                	LogIdoctus.e(TAG, "JSONException - doRestCheckUpdatesRequest()", e);
                }

            }
 
            //Si no hay OK hay error
            @Override
            public void onFailure(int statusCode, Header[] headers,
                    String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                // A non-JSON error reply shows only the generic web service error and records no
                // analytics event.
                Toast.makeText(mcontext, R.string.ID_4100_error_llamada_ws, Toast.LENGTH_LONG).show();
            }
 
            //Cuando pete el servidor
            @Override
            public void onFailure(int statusCode, Header[] headers,
                    Throwable throwable, JSONObject error) {
                super.onFailure(statusCode, headers, throwable, error);
                Toast.makeText(mcontext, R.string.ID_4100_error_llamada_ws, Toast.LENGTH_LONG).show();
                
                // Read timeouts and connect timeouts record the same event path. Other failures,
                // such as an HTTP error with a JSON body, only show the toast above.
                if (throwable instanceof SocketTimeoutException){
                	analytics.sendTrazaEvent("/Evento/Timeout/updatePassword", null);
                }
                else if (throwable instanceof ConnectTimeoutException){
                	analytics.sendTrazaEvent("/Evento/Timeout/updatePassword", null);
                }
                
            }
        },5000);
    }
    
	
	/**
	 * Añade un código promocional y vuelve a pedir los accesos del usuario
	 * @param url
	 * @param params
	 */
	public void doAddPromoCodeRequest(final String url,final RequestParams params) {

		// On success the work is done once per entry of "messages", not once per request. Each
		// entry shows a toast, re-requests the access zones and broadcasts PROM_CODE_OK. A reply
		// with two messages triggers two getAccesos requests and two OK broadcasts; an empty array
		// triggers none.
		irc.post(url, params, new JsonHttpResponseHandler() {

			// Si hay respuesta success (código 200)
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject jsonBack) {
				super.onSuccess(statusCode, headers, jsonBack);

				try {
					// Reading "result" first means that a reply without it, or without "messages",
					// skips the whole loop and the sponsor reset.
					String result = jsonBack.getString("result");
					
					JSONArray jsonMessages = jsonBack
							.getJSONArray("messages");
									
					for (int i = 0; i < jsonMessages.length(); i++) {
						try 
						{
								// Each entry is cast to JSONObject. An entry that is not an
								// object, or lacks "key" or "message", is logged by the inner
								// catches and skipped, and later entries still run.
								JSONObject row = (JSONObject) jsonMessages.get(i);

								String key = row.getString("key");
								String message = row.getString("message");
								
								LogIdoctus.d(TAG, "Response: " + message);
								Toast
										.makeText(mcontext, message,
												Toast.LENGTH_LONG).show();
 
								// Credentials for the access request come from loginPrefs: the
								// stored username goes as usermail and the "password_cypher" entry
								// as password. Missing entries fall back to empty strings.
								SharedPreferences loginPreferences = mcontext.
                                        getSharedPreferences("loginPrefs", Context.MODE_PRIVATE);
								
								String username   = loginPreferences.getString("username",      "");
                                String password   = loginPreferences.getString("password_cypher", "");
								RequestParams     robj = new RequestParams();
								robj.put("usermail",username);
                                robj.put("password",password);
								
								// doGetPatrocinadoresJSON reports only through its own handler, so
								// a receiver of the OK broadcast below cannot assume the new zone
								// access is stored yet.
								doGetPatrocinadoresJSON(idoctusWS.getUrlWebService("/services/rest/codigospromocionales/getAccesos"),robj);
								
								// The Intent is restricted to this app's package before it is
								// sent.
								Intent iData = new Intent("PromCodeIntent");
								iData.setAction(ACTION_PROM_CODE_OK);
								iData.setPackage(mcontext.getPackageName());
								mcontext.sendBroadcast(iData);

							} catch (JSONException e) {
								LogIdoctus.e(TAG, "JSONException en doAddPromoCodeRequest()", e);	
							} catch (Exception e) {
								LogIdoctus.e(TAG, "Exception en doAddPromoCodeRequest()", e);
							}
					}
					
				// Called once after the loop, whether or not any entry succeeded.
				SettingsConstants.resetLastSponsorUpdate(mcontext);
				
				}
				catch (JSONException e) {
					LogIdoctus.e(TAG, "JSONException - doAddPromoCodeRequest()", e);
				} catch (Exception e) {
					LogIdoctus.e(TAG, "Exception en doAddPromoCodeRequest()", e);
				}
			}

			// Cuando pete el servidor
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject error) {
				super.onFailure(statusCode, headers, throwable, error);
				
				// A timeout is recorded first; then, as in the other failure overloads,
				// PROM_CODE_KO is broadcast and the generic error is shown.
				if (throwable instanceof SocketTimeoutException){
                	analytics.sendTrazaEvent("/Evento/Timeout/addCodigoPromocional", null);
                }
                else if (throwable instanceof ConnectTimeoutException){
                	analytics.sendTrazaEvent("/Evento/Timeout/addCodigoPromocional", null);
                }
				
				Intent iData = new Intent("PromCodeIntent");
				iData.setAction(ACTION_PROM_CODE_KO);
				mcontext.sendBroadcast(iData);

				Toast.makeText(mcontext, R.string.ID_4100_error_llamada_ws,
						Toast.LENGTH_LONG).show();
			}

			// Si no hay OK hay error
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				// Handles replies whose body is not JSON. It does the same as the other failure
				// overloads but records no analytics event.
				super.onFailure(statusCode, headers, responseString, throwable);

				Intent iData = new Intent("PromCodeIntent");
				iData.setAction(ACTION_PROM_CODE_KO);
				mcontext.sendBroadcast(iData);

				Toast.makeText(mcontext, R.string.ID_4100_error_llamada_ws,
						Toast.LENGTH_LONG).show();
			}

			// Handles error replies whose JSON body is an array, which do not reach the JSONObject
			// or String overloads.
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONArray errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);

				Intent iData = new Intent("PromCodeIntent");
				iData.setAction(ACTION_PROM_CODE_KO);
				mcontext.sendBroadcast(iData);

				Toast.makeText(mcontext, R.string.ID_4100_error_llamada_ws,
						Toast.LENGTH_LONG).show();
			}
		},5000);
	}
	
	/**
	 * Añade un código promocional durante el registro y notifica
	 * si el resultado fue correcto
	 * @param url
	 * @param params
	 */
	public void doAddPromoCodeRequestInRegister(final String url,final RequestParams params) {

		// Unlike doAddPromoCodeRequest, this variant does not re-request access zones and does not
		// broadcast per message. It sends exactly one OK or KO broadcast after the loop, chosen by
		// "result".
		irc.post(url, params, new JsonHttpResponseHandler() {

			// Si hay respuesta success (código 200)
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject jsonBack) {
				super.onSuccess(statusCode, headers, jsonBack);

				try {
					
					String result = jsonBack.getString("result");
					
					JSONArray jsonMessages = jsonBack
							.getJSONArray("messages");
									
					for (int i = 0; i < jsonMessages.length(); i++) {
						try 
						{
								// As in doAddPromoCodeRequest, a malformed entry is logged and
								// skipped without stopping the loop.
								JSONObject row = (JSONObject) jsonMessages.get(i);

								String key = row.getString("key");
								String message = row.getString("message");
								
								LogIdoctus.d(TAG, "Response: " + message);
								// Messages are shown with the app's custom toast helper instead of
								// a plain Toast.
								Utils.showCustomToast(message, mcontext);
 
							} catch (JSONException e) {
								LogIdoctus.e(TAG, "JSONException en doAddPromoCodeRequest()", e);	
							} catch (Exception e) {
								LogIdoctus.e(TAG, "Exception en doAddPromoCodeRequest()", e);
							}
					}
					
					// Reset whatever the result is, as long as "result" and "messages" were both
					// present.
					SettingsConstants.resetLastSponsorUpdate(mcontext);
										
					Intent iData = new Intent("PromCodeIntent");
					// result "1" gives OK and any other value, for example "0", gives KO. A reply
					// missing "result" or "messages" goes to the catch, and no broadcast is sent
					// at all.
					if (result.equals("1")){
						iData.setAction(ACTION_PROM_CODE_OK);
					}
					else{
						iData.setAction(ACTION_PROM_CODE_KO);
					}
					// Both outcomes of the success path are restricted to this app's package.
					iData.setPackage(mcontext.getPackageName());
					mcontext.sendBroadcast(iData);
				
				}
				catch (JSONException e) {
					LogIdoctus.e(TAG, "JSONException - doAddPromoCodeRequest()", e);
				} catch (Exception e) {
					LogIdoctus.e(TAG, "Exception en doAddPromoCodeRequest()", e);
				}
			}

			// Cuando pete el servidor
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject error) {
				super.onFailure(statusCode, headers, throwable, error);
				
				// Timeout events use the same path as doAddPromoCodeRequest, so the two promo code
				// flows cannot be told apart in analytics.
				if (throwable instanceof SocketTimeoutException){
                	analytics.sendTrazaEvent("/Evento/Timeout/addCodigoPromocional", null);
                }
                else if (throwable instanceof ConnectTimeoutException){
                	analytics.sendTrazaEvent("/Evento/Timeout/addCodigoPromocional", null);
                }
				
				Intent iData = new Intent("PromCodeIntent");
				iData.setAction(ACTION_PROM_CODE_KO);
				mcontext.sendBroadcast(iData);

				Toast.makeText(mcontext, R.string.ID_4100_error_llamada_ws,
						Toast.LENGTH_LONG).show();
			}

			// Si no hay OK hay error
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				// A non-JSON error reply broadcasts KO and shows the generic error without an
				// analytics event.
				super.onFailure(statusCode, headers, responseString, throwable);

				Intent iData = new Intent("PromCodeIntent");
				iData.setAction(ACTION_PROM_CODE_KO);
				mcontext.sendBroadcast(iData);

				Toast.makeText(mcontext, R.string.ID_4100_error_llamada_ws,
						Toast.LENGTH_LONG).show();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONArray errorResponse) {
				// An error reply with a JSON array body is handled the same way as the String
				// overload.
				super.onFailure(statusCode, headers, throwable, errorResponse);

				Intent iData = new Intent("PromCodeIntent");
				iData.setAction(ACTION_PROM_CODE_KO);
				mcontext.sendBroadcast(iData);

				Toast.makeText(mcontext, R.string.ID_4100_error_llamada_ws,
						Toast.LENGTH_LONG).show();
			}
		},5000);
	}
	
	
	/**
	 * Método para recuperar las Zonas a las que acceso 
	 * el usuario
	 * @param url
	 * @param params
	 */
		public void doGetPatrocinadoresJSON (final String url, final RequestParams params) {
	 
			// doAddPromoCodeRequest calls this with usermail and password parameters. The reply
			// object is stored whole, and its "zonas" array is copied into SettingsConstants.
			irc.post(url, params, new JsonHttpResponseHandler() {
			
	
				//Si hay respuesta success (código 200)
	            @Override
	            public void onSuccess(int statusCode, Header[] headers, JSONObject jsonBack) {
	                super.onSuccess(statusCode, headers, jsonBack);
		
	    			//Guardar el resultado en SharedPreferences
	    			
	    			SharedPreferences loginPreferences = 
	    					mcontext.getSharedPreferences("loginPrefs", Context.MODE_PRIVATE);
	    			SharedPreferences.Editor loginEditor = loginPreferences.edit();
	    			// The raw JSON is saved under "patrocinadores" before parsing, so it is kept
	    			// even when the zones below fail to parse.
	    			loginEditor.putString("patrocinadores", jsonBack.toString());
	    			loginEditor.commit();
					
					//Pasar las zonas a SettingsConstants	    			
	    			try 
		            {

							// A reply without "zonas" ends in the empty catch; the stored JSON is
							// kept and no access level changes.
							JSONArray jsonZonas = jsonBack.getJSONArray("zonas");

							for (int i = 0; i < jsonZonas.length(); i++) {
									
								// "acceso" arrives as a string and is parsed with Integer.valueOf.
								// For example, {"zona":"a","acceso":"2"} stores level 2 for zone
								// "a". A non-numeric value throws and ends the loop, so earlier
								// zones keep their new values and later ones keep their old
								// values.
								String zona=jsonZonas.getJSONObject(i).getString("zona");
				    			String acceso=jsonZonas.getJSONObject(i).getString("acceso");
				    			
				    			SettingsConstants.setAccesoZona(mcontext, zona, Integer.valueOf(acceso));
							}
							
						
					}
	                catch (Exception e) {}
					
					
	            }

	   //Cuando pete el servidor
	            @Override
	            public void onFailure(int statusCode, Header[] headers,
	                        Throwable throwable, JSONObject error) {
	            // Failures only record timeouts. No toast or broadcast is shown, and previously
	            // stored access levels stay as they were.
	            super.onFailure(statusCode, headers, throwable, error);
	            
	            if (throwable instanceof SocketTimeoutException){
                	analytics.sendTrazaEvent("/Evento/Timeout/getAccesos", null);
                }
                else if (throwable instanceof ConnectTimeoutException){
                	analytics.sendTrazaEvent("/Evento/Timeout/getAccesos", null);
                }
	            }

	        },5000);
	        
		}
	
	
	/**
	 * Método para actualizar las especialidades el servidor
	 * @param url
	 * @param params
	 */
	public void doUpdateEspecialidades (final String url, final RequestParams params) {
 
		// Any 200 reply with a JSON object counts as success; its contents are not examined.
		irc.post(url, params, new JsonHttpResponseHandler() {

			//Si hay respuesta success (código 200)
            @Override
            public void onSuccess(int statusCode, Header[] headers,JSONObject jsonIn) 
            {
                super.onSuccess(statusCode, headers, jsonIn);
                
				SharedPreferences versionPreferences = 
						mcontext.getSharedPreferences("versionPrefs", Context.MODE_PRIVATE);
				SharedPreferences.Editor versionEditor = versionPreferences.edit();
				// Zeroes "lastUpdate" in versionPrefs with a synchronous commit, the same reset
				// doUpdateIntereses performs on success, before the toast and the sync task.
				versionEditor.putLong("lastUpdate", 0);
				versionEditor.commit();
                
                Toast.makeText(mcontext, R.string.ID_4100_actualizadas_especialidad, Toast.LENGTH_LONG).show();
                // A new SincronizePerfilUser is created and started with the context as its
                // argument after the stored timestamp has been reset.
                new SincronizePerfilUser().execute(mcontext);
            }

  //Si no hay OK hay error
            @Override
            public void onFailure(int statusCode, Header[] headers,
                        String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
 
                // A non-JSON error reply shows the generic error and records no analytics event.
                Toast.makeText(mcontext, R.string.ID_4100_error_llamada_ws, Toast.LENGTH_LONG).show();
            }

  //Cuando pete el servidor
            @Override
            public void onFailure(int statusCode, Header[] headers,
                        Throwable throwable, JSONObject error) {
            super.onFailure(statusCode, headers, throwable, error);
 
            	Toast.makeText(mcontext, R.string.ID_4100_error_llamada_ws, Toast.LENGTH_LONG).show();
            	
            	// Only timeouts are recorded; the toast above is shown for every failure handled
            	// here.
            	if (throwable instanceof SocketTimeoutException){
                	analytics.sendTrazaEvent("/Evento/Timeout/updateEspecialidades", null);
                }
                else if (throwable instanceof ConnectTimeoutException){
                	analytics.sendTrazaEvent("/Evento/Timeout/updateEspecialidades", null);
                }
            }

        },5000);
        
	}
	
	
	/**
	 * Método que recupera los intereses disponibles
	 * @param url
	 * @param params
	 */
	public void doGetInteresesRequest(final String url, final RequestParams params) {
 
		// Expects a JSON array. Each element becomes an Especialidad, and the whole list is
		// broadcast with INTERESES_OK.
		irc.post(url, params, new JsonHttpResponseHandler() {
        //Si hay respuesta success (código 200)
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray jsonInt) {
                super.onSuccess(statusCode, headers, jsonInt);
 
                ArrayList<Especialidad> intereses = new ArrayList<Especialidad>();
                
                for (int i = 0; i < jsonInt.length(); i++) {
                    JSONObject row;
                    try 
                    {
                        // A bad element is skipped, not fatal, because its exception is caught
                        // inside the loop. Three rows where one lacks "id", or has a non-numeric
                        // "id", yield a list of two.
                        row = (JSONObject) jsonInt.get(i);
                    	
                			Especialidad interes = new Especialidad();
                			// The id is sent as a string and parsed with Integer.valueOf, so "12"
                			// becomes 12.
                			interes.setId(Integer.valueOf(row.getString("id")));
                			interes.setEspecialidad(row.getString("especialidad"));
                			intereses.add(interes);
						
					} 
                    catch (JSONException e) 
                    {
                    	LogIdoctus.e(TAG, "JSONException - doGetInteresesRequest()", e);
					}
                    catch (Exception e) {}
                    
                }
                
                // The OK broadcast goes out even when the list is empty, for example for an empty
                // array reply. The list travels as the "intereses" parcelable extra.
                Intent iData = new Intent("InteresesIntent");
                iData.setAction(ACTION_INTERESES_OK);
                iData.putParcelableArrayListExtra("intereses", intereses);
                iData.setPackage(mcontext.getPackageName());
                mcontext.sendBroadcast(iData);
                
                
            }
 
  //Cuando pete el servidor
            @Override
            public void onFailure(int statusCode, Header[] headers,
                        Throwable throwable, JSONArray errorResponse) {
                // Each of the three failure overloads sends INTERESES_KO; only the JSONObject one
                // also records timeouts.
                super.onFailure(statusCode, headers, throwable, errorResponse);
 
                Intent iData = new Intent("InteresesIntent");
            	iData.setAction(ACTION_INTERESES_KO);
            	mcontext.sendBroadcast(iData);
            	            	
            }
 
  //Si no hay OK hay error
            @Override
            public void onFailure(int statusCode, Header[] headers,
                        String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                
                Intent iData = new Intent("InteresesIntent");
                iData.setAction(ACTION_INTERESES_KO);
                mcontext.sendBroadcast(iData);  
                
            }
 
  //Cuando pete el servidor
            @Override
            public void onFailure(int statusCode, Header[] headers,
                        Throwable throwable, JSONObject error) {
            super.onFailure(statusCode, headers, throwable, error);
            
            if (throwable instanceof SocketTimeoutException){
            	analytics.sendTrazaEvent("/Evento/Timeout/getIntereses", null);
            }
            else if (throwable instanceof ConnectTimeoutException){
            	analytics.sendTrazaEvent("/Evento/Timeout/getIntereses", null);
            }
    			
            Intent iData = new Intent("InteresesIntent");
            iData.setAction(ACTION_INTERESES_KO);
            mcontext.sendBroadcast(iData);       	            
            }
 
        },5000);
		 
	}
	
	
	/**
	 * Método que recupera el perfil del usuario(especialidad e intereses,
	 * elegidas)
	 * @param url
	 * @param params
	 */
	public void doGetPerfilRequest(final String url, final RequestParams params) 
	{
		// On success the reply is read field by field: user type, photo URL, specialties and
		// interests. The result is broadcast with PERFIL_OK, and then the stored avatar is deleted
		// and downloaded again.
		irc.post(url, params, new JsonHttpResponseHandler() {
        //Si hay respuesta success (código 200)
           @Override
           public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObj) {
               super.onSuccess(statusCode, headers, jsonObj);
               
               
               
               // Fresh lists are created for every reply, so a broadcast never carries entries
               // from an earlier request.
               ArrayList<Especialidad> especialidades = new ArrayList<Especialidad>();
				ArrayList<Especialidad> intereses = new ArrayList<Especialidad>();
               
               // "tipo_usuario", "foto", "especialidad_pais" and "intereses" are read in that
               // order. A missing one aborts the rest, so no broadcast or download happens,
               // although tipoUsuario and the stored photo URL may already have been updated.
               try 
               {
            	    /*tipo de usuario*/ 
    				tipoUsuario = jsonObj.getString("tipo_usuario");
    				
    				/*Foto del usuario*/    				
    				String fotoUser = jsonObj.getString("foto");
    				//Guardar la url en SharedPreferences
    				SettingsConstants.setPhotoUser(mcontext, fotoUser);
    				
    				//Obtener especialidades
    				JSONArray jsonEspUser = jsonObj.getJSONArray("especialidad_pais");
    				// Specialties read their id from "tid" and their name from "especialidad". A
    				// row that fails, for example one with a non-numeric tid, is dropped by the
    				// continue in the catch.
    				for (int i = 0; i < jsonEspUser.length(); i++) {
    					Especialidad especialidad = new Especialidad();
    					try {

    						JSONObject row = (JSONObject) jsonEspUser.get(i);

    						especialidad.setId(Integer.valueOf(row.getString("tid")));
    						especialidad.setEspecialidad(row.getString("especialidad"));
    						especialidades.add(especialidad);

    					} catch (Exception e) {
    						continue;
    					}
    				}
    				
    				//obtener intereses
    				JSONArray jsonIntUser = jsonObj.getJSONArray("intereses");
    				// Interests use the same "tid" key but read the name from "interes", unlike
    				// doGetInteresesRequest, which reads "id" and "especialidad".
    				for (int i = 0; i < jsonIntUser.length(); i++) {
    					Especialidad interes = new Especialidad();
    					try {

    						JSONObject row = (JSONObject) jsonIntUser.get(i);

    						interes.setId(Integer.valueOf(row.getString("tid")));
    						interes.setEspecialidad(row.getString("interes"));
    						intereses.add(interes);

    					} catch (Exception e) {
    						continue;
    					}
    				}
    				
    				//Notificar fin de llamada
    				Intent iDataF = new Intent("PerfilIntent");
				    // The extras carry both lists, the photo URL and the user type, and delivery
				    // is limited to this app's package.
				    iDataF.setAction(ACTION_PERFIL_OK);
				    iDataF.putParcelableArrayListExtra("especialidadesUser", especialidades);
					iDataF.putParcelableArrayListExtra("interesesUser", intereses);
					iDataF.putExtra("fotoUser", fotoUser);
					iDataF.putExtra("tipoUsuario", tipoUsuario);
					iDataF.setPackage(mcontext.getPackageName());
					mcontext.sendBroadcast(iDataF);
					
					
					//Borrar la foto guardada del usuario y volver a descargarla
		    			File file;
		    			// The cached avatar is located in the app's private files directory by the
		    			// file name Utils derives from the URL. It is deleted before
		    			// SaveImagenTask is started with that same URL and name.
		    			file = mcontext.getFileStreamPath(Utils.getFileName(fotoUser));
		            	if(file.exists()){
		            		file.delete();
		            	}
		            	
		            	ArrayList <String> ufotoUser = new ArrayList<String>();
		        		ArrayList <String> nfotoUser = new ArrayList<String>();
						ufotoUser.add(fotoUser);
						nfotoUser.add(Utils.getFileName(fotoUser));
						
						// SaveImagenTask receives a two-element array: the list of URLs first and
						// the list of file names second, matched by index.
						Object[] arguments = new Object[2];
						arguments[0] = ufotoUser;
						arguments[1] = nfotoUser;
		            	
						SaveImagenTask ImagenTask = new SaveImagenTask(mcontext);
		        		ImagenTask.execute(arguments);	    
				    					
               } 
               catch (JSONException e) 
               {
            	   LogIdoctus.e(TAG, "JSONException en onSuccess()", e);
               }
               catch (Exception e) {}
               
               
           }
           
 
   //Cuando pete el servidor
           @Override
           public void onFailure(int statusCode, Header[] headers,
                       Throwable throwable, JSONObject error) {
           super.onFailure(statusCode, headers, throwable, error);
           
           // Profile failures are only logged, and here timeouts are also recorded. No broadcast
           // is sent, so receivers learn nothing from a failed request.
           LogIdoctus.e(TAG, "onFailure()", throwable);
           
           if (throwable instanceof SocketTimeoutException){
           	analytics.sendTrazaEvent("/Evento/Timeout/getPerfil", null);
           }
           else if (throwable instanceof ConnectTimeoutException){
           	analytics.sendTrazaEvent("/Evento/Timeout/getPerfil", null);
           }
           }
           
           
 
  //Si no hay OK hay error
           @Override
           public void onFailure(int statusCode, Header[] headers,
                       String responseString, Throwable throwable) {
               // A non-JSON error reply is only logged.
               super.onFailure(statusCode, headers, responseString, throwable);
               
               LogIdoctus.e(TAG, "onFailure()", throwable);
           }
 
        //Cuando pete el servidor
           @Override
           public void onFailure(int statusCode, Header[] headers,
        		   Throwable throwable, JSONArray errorResponse) {
               // An error reply with a JSON array body is only logged.
               super.onFailure(statusCode, headers, throwable, errorResponse);
               
               LogIdoctus.e(TAG, "onFailure()", throwable);
           }
           
           
       },5000);
        
	}
	
	
	/**
	 * Actualiza los intereses del usuario en el servidor
	 * @param url
	 * @param params
	 */
	public void doUpdateIntereses (final String url, final RequestParams params) {
 
		// Success is decided by the numeric "result" field, not by the HTTP status alone.
		irc.post(url, params, new JsonHttpResponseHandler() {

			//Si hay respuesta success (código 200)
            @Override
            public void onSuccess(int statusCode, Header[] headers,JSONObject jsonIn) 
            {
                super.onSuccess(statusCode, headers, jsonIn);
                
                // result starts at 0, so a reply without a readable "result" is treated as a
                // failure and shows the error toast below.
                int result=0;
                try {
					result = jsonIn.getInt("result");
				} catch (JSONException e) {
					
				}
                
                // Only 1 counts as success. It shows the confirmation and zeroes versionPrefs
                // "lastUpdate", as doUpdateEspecialidades does, but starts no sync task.
                if (result==1){
                	Toast.makeText(mcontext, R.string.ID_4100_actualizados_intereses, Toast.LENGTH_LONG).show();
                	
                	SharedPreferences versionPreferences = 
    						mcontext.getSharedPreferences("versionPrefs", Context.MODE_PRIVATE);
    				SharedPreferences.Editor versionEditor = versionPreferences.edit();
    				versionEditor.putLong("lastUpdate", 0);
    				versionEditor.commit();
                }
                else{
                	Toast.makeText(mcontext, R.string.ID_4100_error_actualizando_intereses, Toast.LENGTH_LONG).show();
                }
            }

  //Si no hay OK hay error
            @Override
            public void onFailure(int statusCode, Header[] headers,
                        String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                // A non-JSON error reply shows the generic error without analytics.
                Toast.makeText(mcontext, R.string.ID_4100_error_llamada_ws, Toast.LENGTH_LONG).show();
            }

   //Cuando pete el servidor
            @Override
            public void onFailure(int statusCode, Header[] headers,
                        Throwable throwable, JSONObject error) {
            super.onFailure(statusCode, headers, throwable, error);
 
            	Toast.makeText(mcontext, R.string.ID_4100_error_llamada_ws, Toast.LENGTH_LONG).show();
            	
            	// Timeouts record the "updateIntereses" event; the toast above is shown for every
            	// failure handled here.
            	if (throwable instanceof SocketTimeoutException){
                	analytics.sendTrazaEvent("/Evento/Timeout/updateIntereses", null);
                }
                else if (throwable instanceof ConnectTimeoutException){
                	analytics.sendTrazaEvent("/Evento/Timeout/updateIntereses", null);
                }
            }

        },5000);
        
	}
	
	
	/**
	 * Actualiza la foto del perfil del usuario en el servidor
	 * @param url
	 * @param params
	 */
	public void doUpdatePhotoUser (final String url, final RequestParams params) {
 
		// The reply is expected to contain the new photo URL. It is stored and the avatar is
		// downloaded again, and then PHOTO_OK is broadcast.
		irc.post(url, params, new JsonHttpResponseHandler() {

			//Si hay respuesta success (código 200)
            @Override
            public void onSuccess(int statusCode, Header[] headers,JSONObject jsonIn) 
            {
                super.onSuccess(statusCode, headers, jsonIn);
                
                // Holds the URL from the reply and hides the request url parameter inside this
                // handler.
                String url = "";
                
                try {
					url = jsonIn.getString("url");
				} catch (JSONException e) {
					
				}
                
                // An empty or missing "url" skips storing and downloading, but PHOTO_OK is still
                // broadcast below.
                if (!url.equals("")){
                	
                	//Guardar la url en SharedPreferences
    				SettingsConstants.setPhotoUser(mcontext, url);
    				
    				//Borrar la foto guardada del usuario y volver a descargarla
		    			File file;
		            	// The same delete-then-download steps as in doGetPerfilRequest, keyed by
		            	// the file name derived from the new URL.
		            	file = mcontext.getFileStreamPath(Utils.getFileName(url));
		            	if(file.exists()){
		            		file.delete();
		            	}
		            	
		            	ArrayList <String> ufotoUser = new ArrayList<String>();
		        		ArrayList <String> nfotoUser = new ArrayList<String>();
						ufotoUser.add(url);
						nfotoUser.add(Utils.getFileName(url));
						
						Object[] arguments = new Object[2];
						arguments[0] = ufotoUser;
						arguments[1] = nfotoUser;
		            	
						SaveImagenTask ImagenTask = new SaveImagenTask(mcontext);
		        		ImagenTask.execute(arguments);	    
                }
                
                
            	// Sent after the download task has been started, not after it finishes.
            	Intent iData = new Intent("FotoIntent");
            	iData.setAction(ACTION_PHOTO_OK);
            	iData.setPackage(mcontext.getPackageName());
            	mcontext.sendBroadcast(iData);
            }

  //Si no hay OK hay error
            @Override
            public void onFailure(int statusCode, Header[] headers,
                        String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                
                // A non-JSON error reply broadcasts PHOTO_KO without an analytics event.
                Intent iData = new Intent("FotoIntent");
                iData.setAction(ACTION_PHOTO_KO);
                mcontext.sendBroadcast(iData);

            }

   //Cuando pete el servidor
            @Override
            public void onFailure(int statusCode, Header[] headers,
                        Throwable throwable, JSONObject error) {
            
            super.onFailure(statusCode, headers, throwable, error);
           
            
            	// Timeouts record the "uploadAvatar" event before the KO broadcast.
            	if (throwable instanceof SocketTimeoutException){
                	analytics.sendTrazaEvent("/Evento/Timeout/uploadAvatar", null);
                }
                else if (throwable instanceof ConnectTimeoutException){
                	analytics.sendTrazaEvent("/Evento/Timeout/uploadAvatar", null);
                }
            	
            	Intent iData = new Intent("FotoIntent");
                iData.setAction(ACTION_PHOTO_KO);
                mcontext.sendBroadcast(iData);

            }

            
            
            
            // An error reply with a JSON array body also ends in PHOTO_KO, so each failure
            // overload defined here notifies receivers.
            @Override
            public void onFailure(int statusCode, Header[] headers,
            		Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
               
                Intent iData = new Intent("FotoIntent");
                iData.setAction(ACTION_PHOTO_KO);
                mcontext.sendBroadcast(iData);

            }
            
        },5000);
        
	}
	
	
}
