/*
 * Uploads locally stored banner statistics to an ad server and removes them locally once the
 * server confirms. doInBackground reads every stored row, turns it into a JSON array and posts it
 * with a fixed affiliate name. doSendStatsBanners attaches a handler whose success callback parses
 * the XML reply and deletes rows up to the last ID sent. The database is opened and closed
 * separately in the background pass and in the callback.
 */
package com.cymezo.core.idoctus.ads;

import android.content.Context;
import android.os.AsyncTask;

import com.cymezo.core.idoctus.common.LogIdoctus;
import com.cymezo.core.idoctus.model.IdoctusRestClient;
import com.cymezo.core.idoctus.model.db.ads.StatsBannersDataSource;
import com.cymezo.core.idoctus.model.entities.ads.OpenXstat;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.StringReader;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class SincronizeBannersStatsTask extends AsyncTask<Void, Void, Void> {
	
	protected static final String TAG = SincronizeBannersStatsTask.class.getSimpleName();

	private Context context;
	private IdoctusRestClient irc;
	
	public SincronizeBannersStatsTask(Context context) {
		this.context = context;
	}

	@Override
	protected Void doInBackground(Void... params) {
		// The client is fetched and initialised with the context on every run, before any post is
		// made.
		irc = IdoctusRestClient.getInstance();
		irc.initClient(this.context);

		StatsBannersDataSource statsDb = new StatsBannersDataSource(context);
		// Opened before the query and closed after the send is started, whether or not there were
		// rows.
		statsDb.open();
		
		List<OpenXstat> listStats = statsDb.getAllStatsBanners();
		// With no stored rows nothing is posted and nothing is deleted.
		if (listStats.size() > 0) {
			
			//GENERAMOS ARRAY DE STATS
			JSONArray statsArray = new JSONArray();
			
			for (int i = 0; i < listStats.size(); i++) {
				OpenXstat stat = listStats.get(i);
				JSONObject stObject = new JSONObject();
				// A JSONException is swallowed, so a partly filled object is still added to the
				// array rather than skipped.
				try {
					stObject.put("stat_id", stat.getStatID());
					stObject.put("timestamp", stat.getTimestamp());
					stObject.put("zone_name", stat.getZoneName());
					stObject.put("banner_id", stat.getBannerID());
				} catch (JSONException e) {}
				statsArray.put(stObject);
			}
			
			try {
				//PARAMETROS LLAMADA
		        RequestParams params2 = new RequestParams();
				params2.put("affiliate_name", "IDOCTUS_MOBILE");
				params2.put("stats", statsArray.toString());
				
				// The ID of the last row in the list becomes the deletion bound. For example, rows
				// with IDs 3, 7 and 9 give 9, so a confirmed reply deletes up to 9.
				doSendStatsBanners("http://ads01.adserver.example/www/delivery/ws/push_stats.php", params2,
						listStats.get(listStats.size() - 1).getStatID());
				
			} catch (Exception e) {
				// Only exceptions thrown while building and starting the request end up here; a
				// failed request goes to onFailure instead.
				LogIdoctus.e(TAG,"Error sincronizando banners");
			}
		}
		statsDb.close();
		
		return null;
	}
	
    protected void doSendStatsBanners(String url, final RequestParams params2, final int lastStatID) {

		irc.post(url, params2, new AsyncHttpResponseHandler() {

    		@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
    			// Decoded with the platform default charset.
    			String strResponse = new String(responseBody);
    			LogIdoctus.d(TAG, "Sincronizado correctamente: " + strResponse);
    			
    			// The sent rows are deleted only when parsing yields true. Any other response keeps
    			// them so they can be sent again; rows stored meanwhile wait for the next run.
    			if (parseResponse(strResponse)) {
    				//BORRAMOS LAS ENVIADAS
        			StatsBannersDataSource statsDb = new StatsBannersDataSource(context);
        			statsDb.open();
        			statsDb.deleteStatsBannersUpTo(lastStatID);
        			statsDb.close();
        			LogIdoctus.d(TAG, "Borrados datos de OpenX");
    			}
    		}
    		
    		@Override
    		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
    			LogIdoctus.e(TAG, "handleFailureMessage Error en " +
    					"logout: " + responseBody, error);
    		}
    		
    		// Returns the success flag of the last root element in the reply. A reply with no root
    		// element, or one that fails to parse, gives false.
    		private boolean parseResponse(String response) {
    			boolean success = false;
    			try {
    				DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
    				// Entity expansion is turned off, and DOCTYPE declarations are rejected where
    				// the parser supports that feature.
    				dbFactory.setExpandEntityReferences(false);
    				try {
    					dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
    				} catch (ParserConfigurationException e) {
    					// Feature not supported by this parser; entity expansion is already off
    				}
    				DocumentBuilder db = dbFactory.newDocumentBuilder();
    				InputSource is = new InputSource();
    				is.setCharacterStream(new StringReader(response));

    				Document doc = db.parse(is); 
    				NodeList nodes = doc.getElementsByTagName("root");

    				for (int iLine = 0; iLine < nodes.getLength(); iLine++) {
    					Element element = (Element) nodes.item(iLine);
    					String result = getValue(element, "success");
    					// A missing or empty success element yields an empty string, so only the
    					// exact text 1 counts as success.
    					if (result.equals("1")) {
    						success = true;
    					} else {
    						success = false;
    					}
    				}
    			} catch (Exception e) {
    				LogIdoctus.e(TAG, "parseBanner", e);
    			}
    			return success;
    		}

    		public String getValue(Element item, String str) {
    			NodeList n = item.getElementsByTagName(str);
    			return getElementValue(n.item(0));
    		}

    		// Returns the first text child of the node, or an empty string for a null node, a node
    		// without children or one whose children are not text.
    		public final String getElementValue(Node elem) {
    			Node child;
    			if (elem != null) {
    				if (elem.hasChildNodes()) {
    					for (child = elem.getFirstChild(); child != null; child = child.getNextSibling()) {
    						if (child.getNodeType() == Node.TEXT_NODE) {
    							return child.getNodeValue();
    						}
    					}
    				}
    			}
    			return "";
    		}
    	});
    }
}
