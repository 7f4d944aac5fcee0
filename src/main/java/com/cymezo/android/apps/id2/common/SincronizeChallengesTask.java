/*
 * Background task that requests the weekly challenges from the getRetos.json service through
 * RestRetoSource, then, on the UI thread, records lastRetosUpdate in versionPrefs and notifies an
 * optional delegate. The constructor prepares the shared REST client first and builds the
 * challenge source on top of it. The delegate must be set before the task finishes to receive the
 * completion call.
 */
package com.cymezo.android.apps.id2.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.cymezo.android.apps.id2.model.entities.reto.Challenge;
import com.cymezo.android.apps.id2.model.rest.RestRetoSource;
import com.cymezo.core.idoctus.analytics.AnalyticsTracks;
import com.cymezo.core.idoctus.common.IdoctusServiceDelegate;
import com.cymezo.core.idoctus.common.IdoctusWS;
import com.cymezo.core.idoctus.common.LogIdoctus;
import com.cymezo.core.idoctus.model.IdoctusRestClient;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

public class SincronizeChallengesTask extends AsyncTask<Void, Void, Void>{
	/**
	 * constant to show log
	 */
	protected static final String TAG = SincronizeChallengesTask.class.getSimpleName();

	//variables globales
	private IdoctusWS idoctusWS;
	/**
	 * context
	 */
	private Context mcontext;
	private ArrayList<Challenge> challenges = new ArrayList<Challenge>();
	private RestRetoSource restReto;
	private IdoctusRestClient irc;
	private AnalyticsTracks analytics;
	private IdoctusServiceDelegate serviceDelegate;
	

	/**
	 *Constructor
	 */
	public SincronizeChallengesTask(Context context) {

		this.mcontext = context;
		this.irc=IdoctusRestClient.getInstance();
		
		// The singleton client is initialised with this context on every construction, before
		// RestRetoSource receives it.
		this.irc.initClient(context);
		this.restReto = new RestRetoSource(context, irc);
		
		this.idoctusWS=new IdoctusWS(context);
		this.analytics=new AnalyticsTracks(context);
	}
	
	/**
	 * Leaving this unset means completion is not reported to anyone.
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
		try {

			LogIdoctus.d(TAG, "Sincronizamos retos");
			RequestParams params= new RequestParams();
			// The only parameter sent is reto_publico_enabled with the string value 1.
			params.put("reto_publico_enabled", "1");
			restReto.doRestChallengesRequest(idoctusWS.getUrlWebService("/services/rest/retosemana/getRetos.json"),params);
			
		} catch (Exception e) {
			// Only a fixed message is logged and the exception detail is dropped; the task still
			// reaches onPostExecute normally.
			LogIdoctus.e(TAG, "Error sincronizando retos");
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		//Guardamos la ultima actualización
		SharedPreferences settings = mcontext.getSharedPreferences("versionPrefs", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		// Unlike the library task, the time is written unconditionally, so it is recorded even
		// when the request threw.
		editor.putLong("lastRetosUpdate",System.currentTimeMillis());
		editor.commit();
		
		//Avisamos de que hemos terminado de ejecutar las tareas!
		if(this.serviceDelegate!=null){
			// The delegate is notified after the commit, on the UI thread, whatever the outcome of
			// the request.
			this.serviceDelegate.didFinishTasks();
		}
	}

	
}
