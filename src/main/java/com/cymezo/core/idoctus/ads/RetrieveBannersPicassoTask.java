/*
 * Fetches one ad banner for a zone on a background thread and shows it in a view on the UI thread.
 * doInBackground posts the screen width, zone, user id and any extra parameters to the banner
 * server, parses the XML reply into a Banner and, for GIFs, fills its Base64 data from the local
 * banner table or by download. onPostExecute draws it either as a Picasso-loaded image or as HTML
 * in a WebView, sends a tracking event and starts a stats sync. With no banner it hides the view
 * when online, or falls back to the stored banner for the zone when offline. mBanner, set by
 * drawBanner, is the banner that later click and touch handlers navigate to.
 */
package com.cymezo.core.idoctus.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Base64OutputStream;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.cymezo.core.idoctus.analytics.AnalyticsTracks;
import com.cymezo.core.idoctus.common.LogIdoctus;
import com.cymezo.core.idoctus.common.navigation.NavigationCore;
import com.cymezo.core.idoctus.common.settings.SettingsConstants;
import com.cymezo.core.idoctus.common.utils.ImageUtils;
import com.cymezo.core.idoctus.common.utils.Utils;
import com.cymezo.core.idoctus.model.db.ads.BannerDataSource;
import com.cymezo.core.idoctus.model.db.ads.StatsBannersDataSource;
import com.cymezo.core.idoctus.model.entities.ads.Banner;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * execute must be given the banner view (an ImageView or a BannerView), the zone name and a
 * HashMap of extra request parameters, in that order; being an AsyncTask, each instance runs once.
 */
public class RetrieveBannersPicassoTask extends AsyncTask<Object, Void, Banner> implements View.OnTouchListener {

	public static final String TAG = "RetrieveBannersPicassoTask";

	public static final String OS_NAME = "ANDROID";
	/**
	 * Extra request parameters copied into the POST body; replaced by the third execute argument,
	 * so this empty default only holds if doInBackground returns early.
	 */
	private HashMap<String, String> listaParam = new HashMap<>();

	private View bannerView;

	private String uid;
	private String affiliateName;
	private String zoneName;
	private NavigationCore navigation;

	private Context context;

	/**
	 * Banner currently drawn; read later by the Picasso callbacks and the click and touch
	 * handlers, which run on the UI thread after drawBanner returns.
	 */
	private Banner mBanner;

	/**
	 * Optional listener: onFinish follows every onPostExecute, even with a null banner, while
	 * didGetBanner comes only from the success callbacks of the local-file Picasso load.
	 */
	private ReviveDelegate reviveDelegate;

	
	public RetrieveBannersPicassoTask (Context context) {
		this.context = context;
	}
	
	@Override
	protected Banner doInBackground(Object... params) {
		
		// When Utils.isIdoctusPlus is true no request is made and null reaches onPostExecute.
		if (Utils.isIdoctusPlus(context))
			return null;

		// The casts rely on the argument order view, zone, parameter map; a wrong type throws
		// ClassCastException on the worker thread.
		bannerView = (View) params[0];
		zoneName = (String) params[1];
		listaParam = (HashMap<String, String>) params[2];
		
		navigation = new NavigationCore(context);
		
		uid = SettingsConstants.getUserID(context);
		// Chooses between the two affiliate names sent in the request.
		affiliateName = Utils.isIdoctusPediatrico(context) ? "IDOCTUS_PEDIATRICO":"IDOCTUS_MOBILE";

		LogIdoctus.d(TAG, "Buscando banner para zona: " + zoneName);
		LogIdoctus.d(TAG, "UID: " + uid);
		
		
		// Conexión a Base de datos para almacenamiento local
		Banner banner = obtenerAdsNew();
		// The local banner table acts as a cache of Base64 GIF data, looked up by image URL.
		BannerDataSource bds = new BannerDataSource(context);
		bds.open();
		Banner bannerBD = bds.getBannerByUrl(banner.getImageUrl());

		if (banner != null) {
			// Only GIF banners need Base64 data, which drawWebViewBanner embeds as a data URI;
			// other images are loaded by Picasso straight from their URL or a local file.
			if (banner.isGif() && banner.getImageUrl() != null) {
				// Reuses the stored Base64 only if a row for the same image URL has data;
				// otherwise the GIF is downloaded and encoded, and the result is set on the banner
				// without being written back to the table here.
				if (bannerBD != null && bannerBD.getImageUrl().equals(banner.getImageUrl())
						&& bannerBD.getB64Data() != null) {
					banner.setB64Data(bannerBD.getB64Data());
				} else {
					try {
						String b64Data = ImageUtils.getBase64FromGIF(banner.getImageUrl());
						if (b64Data != null) {
							LogIdoctus.d(TAG,  "Descargada la imagen (" + banner.getImageUrl() + ")");
							banner.setB64Data(b64Data);
						}
					} catch (Exception e) {
						// A failed download leaves the Base64 data unset, so drawWebViewBanner
						// falls through to the html branch, or shows nothing if that is null too.
						LogIdoctus.e(TAG, "Error al intentar guardar la imagen del banner alojada en: " + banner.getImageUrl());
					}
				}
			}
		}
		bds.close();

		return banner;
	}
	
	@Override
	protected void onPostExecute(Banner banner) {
		super.onPostExecute(banner);

		try {
			// A banner is drawn only when an image URL was set; parseBanner never sets one when
			// the reply lacked bannerContent.
			if (banner != null && banner.getImageUrl() != null && banner.getImageUrl() != "") {
				
				LogIdoctus.d(TAG, "Image URL: " + banner.getImageUrl());
				drawBanner(banner);
				// Enviamos las trazas y estadisticas al servidor de banners
				sendTraza(banner);
				// Sincronizamos las estadísticas de la última sesión offline
				SincronizeBannersStatsTask task = new SincronizeBannersStatsTask(context);
				// Runs on the shared thread pool so the stats sync does not queue behind other
				// AsyncTasks on the serial executor.
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				
			} else {
				LogIdoctus.d(TAG, "No hay banners");
				// Both children of a BannerView are hidden before deciding whether to hide the
				// whole view or redraw from the local table.
				if (bannerView instanceof BannerView) {
					ImageView imageView = ((BannerView)bannerView).getmImageView();
					WebView webview = ((BannerView)bannerView).getWebView();
					imageView.setVisibility(View.GONE);
					webview.setVisibility(View.GONE);
				}
				// Online with no banner means the server has none for this zone, so the stored one
				// is deleted; offline, the last stored banner for the zone is shown and its
				// impression is logged locally for a later sync.
				if (Utils.isOnline(context)) {
					bannerView.setVisibility(View.GONE);
					this.deleteBannerbyZone(zoneName);
				} else {
					// Obtenemos y establecemos el banner en su contenedor
					BannerDataSource bds = new BannerDataSource(context);
					bds.open();
					Banner mBanner = bds.getBannerByZone(zoneName);
					if (mBanner != null) {
						drawBanner(mBanner);
						this.saveEstadisticasOffLine(zoneName, mBanner.getBannerID());
					}
					bds.close();
				}
			}

		} catch (Exception e) {
			// Failures while drawing are only logged; the delegate is still notified below.
			LogIdoctus.e(TAG, "Exception", e);
		}

		if (reviveDelegate != null)
			reviveDelegate.onFinish(banner);

	}

	/**
	 * Never returns null: offline or on a network error it returns an empty Banner, and when the
	 * reply lacks bannerContent an empty Banner with only the zone set. The whole request holds
	 * the task's monitor.
	 */
	private Banner obtenerAdsNew() {
		synchronized(this) {
			
			HttpURLConnection connection = null;
			OutputStreamWriter request = null;

			URL url;

			BufferedReader reader = null;
			
			Banner resultado = new Banner();

			if (Utils.isOnline(context)) {

				// The cast needs the task to be built with an Activity context; width is sent in
				// pixels as w.
				DisplayMetrics metrics = new DisplayMetrics();
				((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
				int width = metrics.widthPixels;

				Map<String, String> parametros = new HashMap<>();
				parametros.put("affiliate_name", affiliateName);
				parametros.put("zone_name", zoneName);
				parametros.put("uid", uid);
				parametros.put("os", OS_NAME);
				parametros.put("w", String.valueOf(width));
				parametros.put("ve", "1");
				parametros.put("app_version", "2.4.4");

				// Se añade cualquier parametro personalizado
				for (String key : listaParam.keySet()) {
					// Custom parameters are put last, so a key such as zone_name or w overrides
					// the default set above.
					parametros.put(key, listaParam.get(key));
				}

				// Becomes the form-encoded POST body, such as zone_name=home&os=ANDROID, in
				// HashMap iteration order.
				String urlParameters = getEncodedData(parametros);

				try {

					url = new URL("https://ads01.example/www/delivery/ws/get_banner.php");

					connection = (HttpURLConnection) url.openConnection();
					connection.setRequestMethod("POST");
					// setDoOutput lets a body be written; writing to the output stream and then
					// opening the input stream sends the POST.
					connection.setDoOutput(true);

					request = new OutputStreamWriter(connection.getOutputStream());
					request.write(urlParameters);
					request.flush();

					StringBuilder sb = new StringBuilder();
					reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));

					String line = null;

					// A newline is appended to each line read, so the reply keeps its line
					// structure for the XML parser.
					while ((line = reader.readLine()) != null) {
						// Append server response in string
						sb.append(line + "\n");
					}

					String serverResponse = sb.toString();

					// Si hay banner parseo el xml de respuesta para obtener las direcciones y enlace asociado
					if (serverResponse.contains("bannerContent")) {
						// A plain substring test decides whether to parse; without it the empty
						// Banner is kept.
						resultado = parseBanner(serverResponse);
					}
					resultado.setZone(zoneName);

				} catch (Exception ex) {
					LogIdoctus.e(TAG, "UnsupportedEncodingException", ex);
				} finally {
					// Reader and writer are closed in separate try blocks so a failure closing one
					// still lets the other close and the connection disconnect.
					try {
						if (reader != null) {
							reader.close();
						}
					} catch (IOException exception2) {
						exception2.printStackTrace();
					}
					try {
						if (request != null) {
							request.close();
						}
					} catch (IOException exception3) {
						exception3.printStackTrace();
					}
					if (connection != null) {
						connection.disconnect();
					}
				}
			}

			return resultado;
		}

	}

	/**
	 * Dado un map de parametros devuelve esos parametros codificados para hacer la llamada al servidor
	 * @param content
	 * @return String
	 */
	private String getEncodedData(Map<String,String> content) {
		// Only values are URL-encoded; keys go in as they are. A null value makes URLEncoder
		// throw, which the outer catch swallows, so the pairs built so far are returned.
		StringBuilder data = new StringBuilder();
		try {
			for (String key : content.keySet()) {
				String val = null;
				try {
					val = URLEncoder.encode(content.get(key), "UTF-8");
				} catch (UnsupportedEncodingException ex) {
				}
				// Puts & before every pair but the first, so two entries give a=1&b=2.
				if (data.length() > 0){
					data.append("&");
				}
				data.append(key + "=" + val);
			}
		} catch (Exception e) {
		}
		return data.toString();
	}

	/**
	 * Recibe un String con la respuesta del servidor de banners y lo trocea en varias etiquetas
	 * @param xml
	 * @return Banner banner - Se ubica en un DIV que contiene todos los elementos del banner que se quiere reproducir
	 */
	private Banner parseBanner (String xml) {

		// The returned Banner is never null; its fields stay unset when there is no root element
		// or the parse throws first.
		Banner banner = new Banner();

		String clickUrl, title;
		String bannerContent;
		boolean allowsClick;
		String html, prepend, append, type;
		
		try {
			
			DocumentBuilderFactory domFactory = DocumentBuilderFactory.newInstance();
			// Evitamos la resolución de entidades externas en la respuesta del servidor
			try {
				// Disallowing DOCTYPE rejects documents that declare entities; a parser without
				// this feature throws ParserConfigurationException, which is ignored so parsing
				// goes on with entity expansion off.
				domFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (ParserConfigurationException ignored) {
			}
			domFactory.setExpandEntityReferences(false);
			DocumentBuilder builder = domFactory.newDocumentBuilder();
			InputSource is = new InputSource();
			is.setCharacterStream(new StringReader(xml));

			NodeList rootNodes = builder.parse(is).getElementsByTagName("root");

			// Every root element writes into the same Banner, so with several roots the last one
			// wins.
			for (int j = 0; j < rootNodes.getLength(); j++) {

				Element rootNode = (Element) rootNodes.item(j);

				// clickUrl arrives URL-encoded; a missing tag gives "", which decodes to "".
				clickUrl = URLDecoder.decode(getValue(rootNode, "clickUrl"),"UTF-8");

				// Only the exact text 1 enables clicking; anything else, including a missing tag,
				// disables it.
				allowsClick = getValue(rootNode, "allowsClick").equals("1") ? true : false;
				
				// A missing or non-numeric bannerId makes Integer.valueOf throw, caught below,
				// leaving none of this root's fields set.
				banner.setBannerID(Integer.valueOf(getValue(rootNode, "bannerId")));
				banner.setClickUrl(clickUrl);
				
				bannerContent = getValue(rootNode, "bannerContent");
				
				// bannerContent holds the image URL that the rest of the class loads and looks up
				// by.
				banner.setImageUrl(bannerContent);
				banner.setAllowsClick(allowsClick);

				title = getValue(rootNode, "title");
				banner.setTitle(title);
				
				String subtitle = getValue(rootNode, "subtitle");
				banner.setSubtitle(subtitle);
				
				html = getValue(rootNode, "html");
				banner.setHtml(html);
				
				prepend = getValue(rootNode, "prepend");
				banner.setPrepend(prepend);
				
				append = getValue(rootNode, "append");
				banner.setAppend(append);
				
				type = getValue(rootNode, "type");
				banner.setType(type);
				
				LogIdoctus.d(TAG, "Banner clickUrl: " + clickUrl);
			}

		} catch (Exception e) {
			LogIdoctus.e(TAG, "parseBanner", e);
		}

		return banner;
	}

	/**
	 * Método para sacar el valor de un tag en el xml
	 */
	public String getValue(Element item, String name) {
		// Takes the first element with that tag at any depth below item; item(0) is null when none
		// exists, which getElementValue turns into "".
		return this.getElementValue(item.getElementsByTagName(name).item(0));
	}

	/**
	 * Dado un elemento devuelve el getNodeValue 
	 * @param elem
	 * @return String
	 */
	public final String getElementValue(Node elem) {
		Node child;
		if (elem != null) {
			if (elem.hasChildNodes()) {
				// Returns the first direct text child only, so for <a>x<b/>y</a> the result is x;
				// an element with no text child gives "".
				for (child = elem.getFirstChild(); child != null; child = child.getNextSibling()) {
					if (child.getNodeType() == Node.TEXT_NODE) {
						return (child.getNodeValue());
					}
				}
			}
		}
		return "";
	}
	
	/**
	 * Borra de DB los banners almacenados para la zona
	 * @param zone
	 */
	private void deleteBannerbyZone(String zone) {
		BannerDataSource bds = new BannerDataSource(context);
		bds.open();
		bds.deleteBannerByZone(zone);
		bds.close();
	}
	
	private void saveEstadisticasOffLine(String zone, int bannerID) {
		StatsBannersDataSource sds = new StatsBannersDataSource(context);
		sds.open();
		// Whole seconds since the epoch; 5,500 ms would give 5.
		int date = (int)(System.currentTimeMillis() / 1000);
		sds.addStatsBanner(date, zone, bannerID);
		sds.close();
	}
	
	/**
	 * Logs a click event for mBanner, then navigates to the banner passed in; every caller passes
	 * mBanner, so both refer to the same banner.
	 */
	private void navigateBanner (Banner banner) {
		
		AnalyticsTracks tracks = new AnalyticsTracks(context);
		tracks.sendTrazaEvent("/Banner/" + mBanner.getBannerID() + "/Click", null);
		
		navigation.navigateBanner(banner);
		
	}
	
	/**
	 * Sends an impression event with the banner id and uid; any JSON or tracking exception is
	 * logged as a warning here, so onPostExecute still starts the stats sync.
	 */
	private void sendTraza(Banner banner) {
		
		try {
			JSONObject params = new JSONObject();
			params.put("id_banner", banner.getBannerID());
			params.put("uid", uid);
	
			AnalyticsTracks tracks = new AnalyticsTracks(context);
			tracks.sendTrazaEvent("/Banner/" + banner.getBannerID(), params);
			
		} catch (Exception e) {
			LogIdoctus.w(TAG, "Error al enviar trazas al servidor de banners");
		}
	}

    private void drawBanner(Banner banner) {

		// Stored for the callbacks and handlers that run after this method returns.
		mBanner = banner;

		// A plain ImageView always gets the Picasso path, even for GIF or HTML banners; a
		// BannerView chooses between its WebView and its ImageView.
		if (bannerView instanceof ImageView) {
			ImageView imageBanner = (ImageView) bannerView;
			drawImageBanner(imageBanner);
		} else if (bannerView instanceof BannerView) {
			ImageView imageBanner = ((BannerView)bannerView).getmImageView();
			WebView webviewBanner = ((BannerView)bannerView).getWebView();

			// Both children are hidden first so only the one chosen below becomes visible, and the
			// image only once it has loaded.
			imageBanner.setVisibility(View.GONE);
			webviewBanner.setVisibility(View.GONE);

			bannerView.setVisibility(View.VISIBLE);

			if (mBanner.isGif() || mBanner.isHtml()) {
				drawWebViewBanner(webviewBanner);
			} else {
				// For image banners the prepend and append markup loads in the hidden WebView
				// before the image is drawn.
				drawPixels(webviewBanner);
				drawImageBanner (imageBanner);
			}
		}
	}

	private void drawImageBanner (final ImageView imageBanner) {

		try {
			// A missing local file fails in Picasso, and onError then loads the image URL; if that
			// fails too the image is hidden.
			File localImage = context.getFileStreamPath("banner_" + mBanner.getBannerID());
			if (localImage != null) {
				Picasso.with(context)
						.load(localImage)
						.into(imageBanner, new Callback() {
							@Override
							public void onSuccess() {
								imageBanner.setVisibility(View.VISIBLE);
								if (reviveDelegate != null) {
									reviveDelegate.didGetBanner(mBanner);
								}
							}

							@Override
							public void onError() {
								Picasso.with(context)
										.load(mBanner.getImageUrl())
										.into(imageBanner, new Callback() {
											@Override
											public void onSuccess() {
												imageBanner.setVisibility(View.VISIBLE);
												if (reviveDelegate != null) {
													// Only when a delegate is set is the bitmap of the
													// loaded drawable stored on the banner, just before
													// the delegate receives it.
													Bitmap mBitmap = ((BitmapDrawable)imageBanner.getDrawable()).getBitmap();
													mBanner.setBitmap(mBitmap);
													reviveDelegate.didGetBanner(mBanner);
												}
											}

											@Override
											public void onError() {
												hideBanner(imageBanner);
											}
										});
							}
						});
			} else {
				Picasso.with(context)
						.load(mBanner.getImageUrl())
						.into(imageBanner, new Callback() {
							@Override
							public void onSuccess() {
								imageBanner.setVisibility(View.VISIBLE);
							}

							@Override
							public void onError() {
								hideBanner(imageBanner);
							}
						});
			}

			// The listener is attached only when clicks are allowed and reads mBanner at click
			// time.
			if (mBanner.isAllowsClick()) {

				final String clickUrl = mBanner.getClickUrl();
				final String clickTitle = mBanner.getTitle();

				imageBanner.setOnClickListener(new View.OnClickListener() {
						@Override
					public void onClick(View v) {
						navigateBanner(mBanner);
					}
				});
			}

		} catch (Exception e) {
			LogIdoctus.e(TAG, "Exception", e);
		}
	}

	private void hideBanner(ImageView imageView) {
		imageView.setVisibility(View.GONE);
	}

	/**
	 * Loads the prepend markup followed by the append markup into the WebView while keeping it
	 * hidden, so the markup runs without being shown; with both empty nothing loads.
	 */
	private void drawPixels (WebView webview) {

		String html = "";

		if (mBanner.getPrepend() != null && !mBanner.getPrepend().equals("")) {
			html += mBanner.getPrepend();
		}

		if (mBanner.getAppend() != null && !mBanner.getAppend().equals("")) {
			html += mBanner.getAppend();
		}

		if (!"".equals(html)) {
			webview.setVisibility(View.GONE);
			webview.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
		}
	}

	/**
	 * GIF data is embedded as a Base64 data URI between the prepend and append markup; otherwise
	 * the banner's html is wrapped. With neither, the WebView stays hidden.
	 */
	private void drawWebViewBanner (WebView webview) {

		WebSettings webSettings = webview.getSettings();
		// Enabled before any content loads, so scripts in the prepend, append or html markup can
		// run.
		webSettings.setJavaScriptEnabled(true);

		webview.setWebViewClient(new WebViewClient(){
			// Any navigation the loaded page starts, such as a tapped link, is counted as a click
			// and handed to an ACTION_VIEW activity; returning true keeps the WebView on the
			// banner.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				AnalyticsTracks tracks = new AnalyticsTracks(context);
				tracks.sendTrazaEvent("/Banner/" + mBanner.getBannerID() + "/Click", null);

				if ("html".equals(mBanner.getType())) {
					// Enviamos los items pixel
					SendTrackingPixelTask pingbackTask = new SendTrackingPixelTask(context, mBanner.getOriginalClickUrl());
					// doInBackground is called directly, so it runs on the calling thread rather
					// than as a separate task.
					pingbackTask.doInBackground();
				}
				
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				context.startActivity(i);

				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}
		});

		if (mBanner.getB64Data() != null) {

		 	String webviewHTML = "<style>";


			webviewHTML += "html, body { height: 100%; margin: 0; padding: 0; }";

			webviewHTML += "div { position: relative; width: 100%; height: 100%; }";

			// The image is centred horizontally, pinned to the bottom and scaled down to fit
			// without being stretched.
			webviewHTML += "img {position: absolute; top: 0; left: 0; right: 0; bottom: 0; width: auto; height: auto; max-width: 100%; " +
					" max-height: 100%; margin: auto auto 0; }";

			webviewHTML += "</style>";

			webviewHTML += "<div>";

			if (mBanner.getPrepend() != null && !mBanner.getPrepend().equals("")) {
				webviewHTML += mBanner.getPrepend();
			}

			webviewHTML +=  "<img src='data:image/gif;base64," + mBanner.getB64Data() + "'>";

			if (mBanner.getAppend() != null && !mBanner.getAppend().equals("")) {
				webviewHTML += mBanner.getAppend();
			}

			webviewHTML += "</div>";

			webview.loadDataWithBaseURL(null, webviewHTML, "text/html", "UTF-8", null);
			webview.setVisibility(View.VISIBLE);

			// Returning false from onTouch lets the WebView still handle the touch after the
			// banner's own navigation.
			webview.setOnTouchListener(this);

		} else if (mBanner.getHtml() != null) {

            // Overview mode with a wide viewport zooms the html out to fit the view width.
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setUseWideViewPort(true);

			String webviewHTML = "<style>";

			webviewHTML += "html, body { height: 100%; margin: 0; padding: 0; }";

			webviewHTML += "div { position: relative; width: 100%; height: 100%; }";

			webviewHTML += "img, ins {position: absolute; top: 0; left: 0; right: 0; bottom: 0; width: auto; height: auto; max-width: 100%; " +
					" max-height: 100%; margin: auto auto 0; }";

			webviewHTML += "</style>";

			webviewHTML += "<div>";

			webviewHTML += mBanner.getHtml();

			webviewHTML += "</div>";

			webview.loadDataWithBaseURL(null, webviewHTML, "text/html", "UTF-8", null);
			webview.setVisibility(View.VISIBLE);

			webview.setOnTouchListener(this);

		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		// Only ACTION_DOWN counts, so a tap navigates once rather than on every move event of the
		// gesture.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			didTouchBanner();
		}

		return false;

	}

	private void didTouchBanner() {

		if (mBanner.isAllowsClick()) {
			navigateBanner(mBanner);
		}

	}

	//reads the contents of the file and returns it Base64 encoded
	public String getStringFile(File f) {
		String result = "";
		InputStream inputStream = null;
		try {
			inputStream = new FileInputStream(f.getAbsolutePath());

			byte[] buffer = new byte[1024 * 10];
			int len = 0;
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// Base64.DEFAULT inserts line breaks; closing the encoder flushes the last partial
			// group with padding, so out holds complete Base64. Any I/O error returns "".
			Base64OutputStream base64 = new Base64OutputStream(out, Base64.DEFAULT);
			while ((len = inputStream.read(buffer)) != -1) {
				base64.write(buffer, 0, len);
			}
			base64.close();
			return out.toString();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}

	/**
	 * Must be set before the task finishes, or onFinish and didGetBanner are missed.
	 */
	public void setReviveDelegate(ReviveDelegate reviveDelegate) {
		this.reviveDelegate = reviveDelegate;
	}
}
