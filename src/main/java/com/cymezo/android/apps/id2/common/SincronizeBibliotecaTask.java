/*
 * Background task that asks the library REST source to fetch the document list from the
 * getDocumentos.json service, then, on the UI thread, updates the library timestamp in
 * versionPrefs and notifies an optional delegate. The constructor wires the shared REST client,
 * set up with the given context, into the source before any request can run. A delegate is only
 * told about completion if setServiceDelegate was called before the task finishes.
 */
package com.cymezo.android.apps.id2.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.cymezo.android.apps.id2.model.entities.reto.Challenge;
import com.cymezo.android.apps.id2.model.rest.RestBibliotecaSource;
import com.cymezo.core.idoctus.analytics.AnalyticsTracks;
import com.cymezo.core.idoctus.common.IdoctusServiceDelegate;
import com.cymezo.core.idoctus.common.IdoctusWS;
import com.cymezo.core.idoctus.common.LogIdoctus;
import com.cymezo.core.idoctus.model.IdoctusRestClient;

import java.util.ArrayList;

public class SincronizeBibliotecaTask extends AsyncTask<Void, Void, Void>{
	/**
	 * constant to show log
	 */
	protected static final String TAG = SincronizeBibliotecaTask.class.getSimpleName();

	//variables globales
	private IdoctusWS idoctusWS;
	/**
	 * context
	 */
	private Context mcontext;
	private ArrayList<Challenge> challenges = new ArrayList<Challenge>();
	private RestBibliotecaSource restBibliotecaSource;
	private IdoctusRestClient irc;
	private AnalyticsTracks analytics;
	private IdoctusServiceDelegate serviceDelegate;
	

	/**
	 *Constructor
	 */
	public SincronizeBibliotecaTask(Context context) {

		this.mcontext = context;
		// The client is a shared singleton; initClient runs with this context on every
		// construction, before the REST source that depends on it is built.
		this.irc = IdoctusRestClient.getInstance();
		irc.initClient(context);
		this.restBibliotecaSource = new RestBibliotecaSource(context, irc);
		this.idoctusWS=new IdoctusWS(context);
		this.analytics=new AnalyticsTracks(context);
	}
	
	/**
	 * A null delegate, the default, means onPostExecute notifies no one.
	 */
	public void setServiceDelegate (IdoctusServiceDelegate serviceDelegate){
		this.serviceDelegate=serviceDelegate;
	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see android.os.AsyncTask#doInBackground(Object[])
	 */
	@Override
	protected Void doInBackground(Void... arg0) {
		// Any exception is only logged, so onPostExecute still runs.
		try {

			LogIdoctus.d(TAG, "Sincronizamos biblioteca");
			// No query parameters are sent; IdoctusWS turns the relative path into the full
			// service URL.
			restBibliotecaSource.doRestBibliotecaRequest(idoctusWS.getUrlWebService("/services/rest/biblioteca/getDocumentos.json"),null);
			
		} catch (Exception e) {
			LogIdoctus.e(TAG, "Error sincronizando biblioteca");
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		//Guardamos la ultima actualización
		SharedPreferences settings = mcontext.getSharedPreferences("versionPrefs", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		// A failed request has reset the date to 0: keep it so that the next check retries.
		if (settings.getLong("lastBibliotecaUpdate", 0) != 0) {
			// Only a stored non-zero value is replaced, so a missing key, which reads as 0, also
			// stays absent after this sync.
			editor.putLong("lastBibliotecaUpdate",System.currentTimeMillis());
			editor.commit();
		}
		
		//Avisamos de que hemos terminado de ejecutar las tareas!
		if(this.serviceDelegate!=null){
			// This runs after the timestamp is committed, even when the request threw, so the
			// delegate cannot tell success from failure.
			this.serviceDelegate.didFinishTasks();
		}
	}


}
