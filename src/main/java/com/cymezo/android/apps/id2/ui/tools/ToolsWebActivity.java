/*
 * Shows one HTML tool from the app's bundled assets in three stacked WebViews: a calculator view,
 * a complementary-information view and a result view laid over the calculator. onCreate resolves
 * the tool's asset name and title from the intent or the tools database, builds a country query
 * string, and gives all three views one shared WebViewClient. That client intercepts every link
 * and either loads it into one of the views or hands it to the navigation helper. The two buttons
 * and calcActive choose which view is on top and where info links open, and onBackPressed walks
 * each view's history before leaving. Page JavaScript reaches the activity through
 * WebAppResultInterface, and the menu toggles the tool as a favorite both locally and through a
 * REST call.
 */
package com.cymezo.android.apps.id2.ui.tools;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebBackForwardList;
import android.webkit.WebHistoryItem;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.cymezo.android.apps.id2.R;
import com.cymezo.android.apps.id2.model.db.tools.ToolsDataSource;
import com.cymezo.android.apps.id2.model.entities.tools.Tool;
import com.cymezo.android.apps.id2.ui.InterstitialActivity;
import com.cymezo.android.apps.id2.ui.tools.webviews.WebViewCalculadora;
import com.cymezo.android.apps.id2.ui.tools.webviews.WebViewClientCalculadoras;
import com.cymezo.android.apps.id2.ui.tools.webviews.WebViewInfo;
import com.cymezo.android.apps.idoctus.gtam.GtamPreferences;
import com.cymezo.core.idoctus.ads.BannerView;
import com.cymezo.core.idoctus.common.LogIdoctus;
import com.cymezo.core.idoctus.common.settings.SettingsConstants;
import com.cymezo.core.idoctus.common.utils.Utils;
import com.cymezo.core.idoctus.model.db.favoritos.FavoritosDataSource;
import com.cymezo.core.idoctus.model.entities.favoritos.Favorito;
import com.cymezo.core.idoctus.tools.IdoctusActivity;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class ToolsWebActivity extends IdoctusActivity {

	protected static final String TAG = "ToolsWebActivity";

	/**
	 * Asset folder prefix that every local tool URL is built on; it is 35 characters long, which
	 * setTitleNombreHerramienta relies on when it cuts a file name out of a URL.
	 */
	public static final String DIRECTORY_HERR = "file:///android_asset/herramientas/";

	private Button bCalculadora;
	private Button bInformacion;

	private WebViewCalculadora mWebViewCalc;
	private WebViewInfo mWebViewInfo;
	private WebViewInfo mWebViewResult;
	
	private BannerView banner;
	
	/**
	 * Base asset name of the tool; the activity opens page + "Index.html" and page +
	 * "InformacionComplementaria.html" from DIRECTORY_HERR, and the same name feeds the analytics
	 * paths.
	 */
	private String page;
	private String title;
	private int id;

	/**
	 * Query string appended to every local page, for example "?country=ES"; it stays empty on API
	 * 15 and lower and for countries getIdioma does not map.
	 */
	private String queryPais = "";
	private boolean isFav=false;

	/**
	 * Static, so a result stored by the page's JavaScript outlives this instance and can be read
	 * back by any later instance's interface until another result replaces it.
	 */
	private static String ResultToForward;

	private String linkIndex;
	private String linkInfo;

	private WebBackForwardList mWebBackForwardList;

	/**
	 * True while the calculator tab is selected; openUrl links then load into the result view, and
	 * otherwise into the info view.
	 */
	private boolean calcActive = true;

	/**
	 * One-shot flag: set when the result view is about to be shown fresh, and consumed by the next
	 * onPageFinished, which wipes the result view's history so that back from it returns to the
	 * calculator.
	 */
	boolean clearHistory = false;

	String modulo = null;
	String bannerImg = null;
	String bannerClick = null;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tool_web_new);
        initializeToolbar();
        
        // An id of 0 means no database row is given, so page and title must come from the "page"
        // and "title" extras.
        id = getIntent().getIntExtra("id", 0);
        modulo = getIntent().getStringExtra("modulo");
        if(modulo != null){
        	setModuleStyle(modulo, false);
        }
        bannerImg = getIntent().getStringExtra("banner_img");
        bannerClick = getIntent().getStringExtra("banner_click");

		if(id == 0){
			page = getIntent().getStringExtra("page");
			title = getIntent().getStringExtra("title");
		}else{
			ToolsDataSource dataSource = new ToolsDataSource(this);
			dataSource.open();
			Tool tool = dataSource.getHerramientaById(id);
			dataSource.close();
			// When the id has no row in the database, the extras are used instead; if there is no
			// page at all, finish() only schedules closing, so the rest of onCreate still runs
			// with the "none" placeholders.
			if(tool != null){
				page = tool.getFilename();
				title = tool.getName();
			}else{
				page = getIntent().getStringExtra("page");
				title = getIntent().getStringExtra("title");
				if(page == null){
					page = "none";
					title = "none";
					this.finish();
				}
			}
		}
		
		// Both spellings of this score get HTML subscript markup so the digits render small in the
		// toolbar.
		if(title.equals("CHAD2DS2-VASc") || title.equals("CHA2DS2-VASc")){
        	setTitleToolbar("CHAD<sub><small><small>2</small></small></sub>DS<sub><small><small>2</small></small></sub>-VASc");
        }else if(title.equals("CHADS2")){
        	setTitleToolbar("CHADS<sub><small><small>2</small></small></sub>");
        }else{
        	setTitleToolbar(title);
        }

		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1){
			queryPais = "";
		}else{
			queryPais = getIdioma();
			// For tool 280 the extra parameters start with "?" or "&" depending on whether a
			// country query is already present, e.g. "?country=ES" becomes
			// "?country=ES&teamInstalado=true&hospital_id=0" when GTAM is enabled and modulo is
			// "gtam".
			if (id == 280) {
				// Para la herramienta 280 se añaden parámetros adicionales según el módulo GTAM.
				GtamPreferences team = new GtamPreferences();
				if(team.isModuleEnabled(this)) {
					queryPais = queryPais + (queryPais.isEmpty() ? "?" : "&") + "teamInstalado=true";
				}
				if("gtam".equals(modulo)){
					queryPais = queryPais + (queryPais.isEmpty() ? "?" : "&") + "hospital_id=0";
				}
			}
		}
		
        bCalculadora = (Button) findViewById(R.id.buttonCalc);
		bCalculadora.setOnClickListener(buttonsListener);
        bInformacion = (Button) findViewById(R.id.buttonInfo);
		bInformacion.setOnClickListener(buttonsListener);
		// Calculator starts selected; the module branches below replace the default blue style
		// with the module's on/off drawables and colors.
		bCalculadora.setBackgroundResource(R.drawable.background_blue_line);
		if(modulo != null){
			if(modulo.equals("acne")){
				bCalculadora.setBackgroundResource(R.drawable.bg_acne_tools_line_on);
				bInformacion.setBackgroundResource(R.drawable.bg_acne_tools_line_off);
				bCalculadora.setTextColor(ContextCompat.getColor(this, R.color.colorAcnePrimary));
				bInformacion.setTextColor(ContextCompat.getColor(this, R.color.colorAcnePrimary));
			}else
			if(modulo.equals("modulo_vacunas")){
				bCalculadora.setBackgroundResource(R.drawable.bg_vacunas_tools_line_on);
				bInformacion.setBackgroundResource(R.drawable.bg_vacunas_tools_line_off);
				bCalculadora.setTextColor(ContextCompat.getColor(this, R.color.colorVacunasPrimary));
				bInformacion.setTextColor(ContextCompat.getColor(this, R.color.colorVacunasPrimary));
			}else
			if(modulo.equals("covid")){
				bCalculadora.setBackgroundResource(R.drawable.bg_covid_tools_line_on);
				bInformacion.setBackgroundResource(R.drawable.bg_covid_tools_line_off);
				bCalculadora.setTextColor(ContextCompat.getColor(this, R.color.colorCovidPrimary));
				bInformacion.setTextColor(ContextCompat.getColor(this, R.color.colorCovidPrimary));
			}
		}


		linkIndex = DIRECTORY_HERR + page + "Index.html";

		linkInfo = DIRECTORY_HERR + page + "InformacionComplementaria.html";

		mWebViewCalc = (WebViewCalculadora) findViewById(R.id.webview_calc);
		mWebViewResult = (WebViewInfo) findViewById(R.id.webview_resultado);
		mWebViewInfo = (WebViewInfo) findViewById(R.id.webview_info);
		banner = (BannerView) findViewById(R.id.banner_view);


		// A single client instance serves all three views, so the clearHistory flag and the
		// routing below are shared by all of them.
		WebViewClientCalculadoras webViewClient = new WebViewClientCalculadoras(){

            @Override
            public void onPageFinished(WebView view, String url) {
                // The flag is checked on any view's page finish but always clears the result
                // view's history, after its new page has loaded.
                if(clearHistory){
                    clearHistory = false;
                    mWebViewResult.clearHistory();
                }
                super.onPageFinished(view, url);
            }

            // Always returns true, so no WebView navigates by itself: each link is parsed, routed
            // by the first matching branch below, and loaded explicitly.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url){
				String orientacion = getOrientationFromURL(url);
				boolean newWindow = hasNewWindow(url);
                // Orientation and newWindow are read before cleanUrl strips them, because cleaning
                // cuts the URL at the first of those keys.
                url = cleanUrl(url);
				LogIdoctus.d("WEBVIEW", "shouldOverrideUrlLoading " + url);
				if(url.contains("openExternUrl")){
					final String urlFin = "http://" + url.substring(url.indexOf("=") + 1);
					Intent intentPdf = new Intent(Intent.ACTION_VIEW, Uri.parse(urlFin));
					startActivity(intentPdf);
				}else
				if(url.contains("openUrl")){
					// This local page shadows the field; the tool's own name is reached through
					// ToolsWebActivity.this.page when building the analytics id.
					String page = url.substring(url.indexOf("=")+1);
					String newUrl = DIRECTORY_HERR + page + ".html";

					if(calcActive){
						mWebViewResult.loadUrl(newUrl + queryPais);
						if(!mWebViewResult.isShown()){
							// Only when the result view is hidden is its old history to be
							// discarded, so it opens with this page as its first entry.
							clearHistory = true;
						}
						mWebViewResult.setVisibility(View.VISIBLE);
						mWebViewCalc.setVisibility(View.INVISIBLE);
					}else{
						mWebViewInfo.loadUrl(newUrl + queryPais);
					}
					String idPage = null;
					// Only the five known info sections are traced, as
					// "/Herramientas/<tool>/<section>"; other openUrl pages send no trace.
					if(page.contains("Definicion")){
						idPage = ToolsWebActivity.this.page + "/Definicion";
					}else if(page.contains("Uso")){
						idPage = ToolsWebActivity.this.page + "/Uso";
					}else if(page.contains("Bases")){
						idPage = ToolsWebActivity.this.page + "/Bases";
					}else if(page.contains("Interpretacion")){
						idPage = ToolsWebActivity.this.page + "/Interpretacion";
					}else if(page.contains("Bibliografia")){
						idPage = ToolsWebActivity.this.page + "/Bibliografia";
					}
					if(idPage != null){
						JSONObject tempObject = new JSONObject();
						try {
							tempObject.put("nombre_herramienta", idPage);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						sendTrazaScreen("/Herramientas/"+idPage, tempObject);
					}
				}else
				if(url.contains("openTool")){
					// The offset 9 skips the length of "filename=", leaving the target asset name,
					// which replaces the calculator page and brings the calculator view forward.
					String page = url.substring(url.indexOf("filename=")+9);
					String newUrl = DIRECTORY_HERR + page + ".html";
					mWebViewCalc.loadUrl(newUrl + queryPais);
					mWebViewCalc.setVisibility(View.VISIBLE);
					mWebViewInfo.setVisibility(View.INVISIBLE);
				}else
				if(url.endsWith(".pdf") || url.contains(".pdf")){
					if(url.startsWith("http")){
						if(modulo != null){
							navigation.goIdoctusUrlDispatcher(url, title, modulo, orientacion);
						}else{
							navigation.goIdoctusUrlDispatcherOrientation(url, title, orientacion);
						}
					}else{
						if(modulo != null){
							navigation.goIdoctusPdfAssetsActivity(url, title, modulo, orientacion);
						}else{
							navigation.goIdoctusPdfAssetsActivity(url, title, orientacion);
						}
					}
				}else
				if(url.startsWith("idoctus://")){

					if(modulo != null){
						navigation.goIdoctusUrlDispatcher(url, title, modulo, orientacion);
					}else{
						navigation.goIdoctusUrlDispatcherOrientation(url, title, orientacion);
					}
				}else if(url.startsWith("http://") || url.startsWith("https://")){
					if(modulo != null){
						navigation.goIdoctusUrlDispatcher(url,title, modulo, orientacion);
					}else{
						navigation.goIdoctusUrlDispatcherOrientation(url,title, orientacion);
					}
				}else{
					// Remaining URLs are local tool pages; when one is a different Index page, the
					// toolbar title and trace switch to that tool.
					if(!url.equals(mWebViewCalc.getUrl())){
						if(url.contains("Index")){
							setTitleNombreHerramienta(url);
						}

					}
					//LOGICA HIJA
					if(orientacion != null && orientacion.equals("land")){
						ToolsWebActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					}
				
					if(newWindow){
						// When queryPais is empty, contains("") is true, so the URL is loaded
						// unchanged; otherwise the country query is added once.
						if(!url.contains(queryPais)){
							mWebViewResult.loadUrl(url + queryPais);
						}else{
							mWebViewResult.loadUrl(url);
						}
						if(!mWebViewResult.isShown()){
							clearHistory =  true;
						}
						mWebViewResult.setVisibility(View.VISIBLE);
						mWebViewCalc.setVisibility(View.INVISIBLE);
					}else{
						mWebViewCalc.loadUrl(url);
						mWebViewCalc.setVisibility(View.VISIBLE);
						mWebViewInfo.setVisibility(View.INVISIBLE);
					}
				
				}
				return true;
			}
		};

		// Only the calculator view exposes the bridge, under the JavaScript name "Android"; pages
		// in the result and info views cannot call it.
		mWebViewCalc.addJavascriptInterface(new WebAppResultInterface(this), "Android");

		mWebViewCalc.setWebViewClient(webViewClient);
		mWebViewResult.setWebViewClient(webViewClient);
		mWebViewInfo.setWebViewClient(webViewClient);


		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// Remote debugging of WebView contents is turned on exactly when the app is built
			// debuggable, on API 19 and above.
			WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
		}
		
		/**
		 * Segun las preferencias del usuario obtenemos el pais.
		 */
		linkIndex += queryPais;
		linkInfo += queryPais;

        // Both tabs load at start so switching to the info tab only changes visibility.
        mWebViewCalc.loadUrl(linkIndex);
        mWebViewInfo.loadUrl(linkInfo);
		
		//CARGAMOS LOS BANNERS SI EXISTEN
		if(bannerImg != null){
			this.getBanner(bannerImg, bannerClick);
		}else{
			if (banner != null){
				this.getBanners(banner, "/Herramientas/" + page, null);
			}
		}
		JSONObject tempObject = new JSONObject();
		try {
			tempObject.put("nombre_herramienta", page);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// "Creada" is sent once per creation, while onResume sends "Mostrada" on every return to
		// the screen.
		sendTrazaScreen("/Herramientas/"+page + "/Creada", tempObject);
		logEventInFirebase();
	}

	/**
	 * Logs a view-item event with the tool id; any failure, including analytics setup errors, is
	 * only logged as a warning so it cannot break the screen.
	 */
	private void logEventInFirebase() {
		try{
			Bundle reportCompartir = new Bundle();
			reportCompartir.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "herramienta");
			reportCompartir.putLong(FirebaseAnalytics.Param.ITEM_ID, id);
			FirebaseAnalytics.getInstance(this).logEvent(FirebaseAnalytics.Event.VIEW_ITEM, reportCompartir);
		}catch (Exception e){
			LogIdoctus.w(TAG, "Error al enviar la traza de ver la página detalle de una herramienta");
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Lets the interstitial helper know this activity is in front; onPause sends the matching
		// notice.
		InterstitialActivity.notifyActivityOnResume(this);
		JSONObject tempObject = new JSONObject();
		try {
			tempObject.put("nombre_herramienta", page);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		sendTrazaScreen("/Herramientas/"+page + "/Mostrada", tempObject);
	}

	@Override
	public void onPause() {
		super.onPause();
		InterstitialActivity.notifyActivityOnPause();
	}
	
	/**
	 * Shows the intent-supplied banner: the base64 image is decoded, set only if decoding
	 * succeeds, and a click opens the link under the acne module title and style whatever the
	 * current module is.
	 */
	private void getBanner(String imageBase64, final String link){
		ImageView banner_view = banner.getmImageView();
		if(imageBase64 != null){
			Bitmap img = Utils.decodeB64(imageBase64);
			if(img != null){
				banner_view.setImageBitmap(img);
			}
			if (link != null) {
				banner_view.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						navigation.goIdoctusUrlDispatcher(link, getResources().getString(R.string.title_acne), "acne", "");
					}
					
				});
			}
			banner_view.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Returns everything after "orientacion=", so the key is expected last:
	 * "xIndex.html?orientacion=land" gives "land", while a URL without the key gives "".
	 */
	private String getOrientationFromURL(String URL) {
		String orientacion = "";
		if(URL.contains("orientacion=")){
			orientacion = URL.substring(URL.indexOf("orientacion=")+12);
		}
        return orientacion;
    }
	
	/**
	 * True only when the text after "newWindow=" is exactly "1", e.g. "x.html?newWindow=1";
	 * "newWindow=1&a=b" returns false.
	 */
	private boolean hasNewWindow(String URL) {
		String newWindow = "";
		if(URL.contains("newWindow=")){
			newWindow = URL.substring(URL.indexOf("newWindow=")+10);
		}
        return newWindow.equals("1");
    }

	/**
	 * Cuts the URL one character before each key to drop its "?" or "&" as well, e.g.
	 * "x.html?a=1&orientacion=land" becomes "x.html?a=1".
	 */
	private String cleanUrl(String URL){
		if (URL.contains("orientacion=")){
			URL = URL.substring(0, URL.indexOf("orientacion=")-1);
		}
		if (URL.contains("newWindow=")){
			URL = URL.substring(0, URL.indexOf("newWindow=")-1);
		}
		return URL;
	}

	/**
	 * Maps the user's country setting to a query string; "INT" uses the user's chosen country
	 * code, BR also adds a Portuguese locale, and any other value gives "".
	 */
	private String getIdioma() {
		String query = "";
		
		String usersCountry = SettingsConstants.getCountryUser(this);
		
		if (usersCountry.equals("MX")) {
			query = "?country=MX";
		}else if (usersCountry.equals("CO")) {
			query = "?country=CO";
		}else if(usersCountry.equals("ES")){
			query = "?country=ES";
		}else if(usersCountry.equals("BR")){
    		query = "?country=BR&locale=pt-PT";
    	}else if (usersCountry.equals("INT")) {
			query = "?country="+SettingsConstants.getPaisUser(this);
		}
		
		return query;
	}

	private void setTitleNombreHerramienta(String url){
		if(url.contains("Index")){
			url.lastIndexOf("file:///android_asset/herramientas/");
			// Starting at index 35 skips the DIRECTORY_HERR prefix, so
			// ".../herramientas/fooIndex.html?country=ES" yields "foo", the filename used to look
			// up the tool title.
			url = url.substring(35,url.indexOf("Index"));
		}

		ToolsDataSource todos = new ToolsDataSource(this);
		todos.open();
		String titulo = todos.getHerramientaTitleByFilename(url);
		todos.close();
		setTitleToolbar(titulo);
		JSONObject tempObject = new JSONObject();
		try {
			tempObject.put("nombre_herramienta", url);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		sendTrazaScreen("/Herramientas/"+url, tempObject);
	}

	/**
	 * Looks up a favorite mark for this tool id under type "herra_html5"; any row found counts as
	 * a favorite.
	 */
	private boolean thisIsFavorito(){
		FavoritosDataSource dataSource = new FavoritosDataSource(this);
    	dataSource.open();
    	Favorito fav = dataSource.getFavoritoMarkByTipoId("herra_html5", id);
    	dataSource.close();
    	return (fav == null)? false : true;
	}

    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu items for use in the action bar
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_home_favoritos, menu);
		
		MenuItem item = menu.findItem(R.id.menu_favoritos);
		// The favorite state is re-read from the database each time the menu is built, and
		// onOptionsItemSelected keeps isFav in step with each toggle.
		this.isFav = thisIsFavorito();
		if (this.isFav) {
			item.setIcon(R.drawable.ic_menu_favorito_activo);
		}
		//Ocultamos favoritos a los usuarios de idoctus pediatrico.
		if (Utils.isIdoctusPediatrico(this)) {
			item.setVisible(false);
		}
		return super.onCreateOptionsMenu(menu);
	}

    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
        // Handle presses on the action bar items
        switch (item.getItemId()) {
        case android.R.id.home:
            onBackPressed();
            return true;
        case R.id.menu_home:
			if(modulo != null){
				if (modulo.equals("acne")) {
					navigation.goModuloAcneActivity();
				} else if (modulo.equals("modulo_vacunas")) {
					navigation.goModuloVacunasActivity();
				}else if (modulo.equals("covid")) {
					navigation.goModuloCovidActivity();
				}
			}else{
				navigation.goHomeActivity();
			}
			return true;
        // Toggling updates the local table first, then the icon, analytics and the server; a
        // first-time favorite gets a new row stamped with the app version code, or a fixed
        // fallback if the package lookup fails.
        case R.id.menu_favoritos:
			FavoritosDataSource dataSource = new FavoritosDataSource(this);
			dataSource.open();
			if (isFav) {
				dataSource.updateFavorito(id, "herra_html5", 0);
				item.setIcon(R.drawable.ic_menu_favorito);
				isFav=false;
				analytics.sendTrazaFavAnalytics(String.valueOf(id), "herramientas", 0);
				RequestParams paramsToUnbookmark = new RequestParams();
				paramsToUnbookmark.put("nid", String.valueOf(id));
				paramsToUnbookmark.put("type", "herra_html5");
				this.favoritosSource.doRestBookmarkFavoritos(this.idoctusWS.getUrlWebService("/services/rest/favoritos/unbookmark"), paramsToUnbookmark);
			} else {
				Favorito favorito = dataSource.getFavoritoByTipoId("herra_html5", id);
				if (favorito == null) {
					favorito = new Favorito();
					favorito.setId_contenido(id);
					favorito.setIsOn(1);
					favorito.setSeccion("herra_html5");
					favorito.setTimestamp(System.currentTimeMillis());
					favorito.setTipoContenido("herra_html5");
					favorito.setTitulo(title);
					try {
						PackageInfo packageInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
						favorito.setVersion(packageInfo.versionCode);
					} catch (PackageManager.NameNotFoundException nnfe) {
						LogIdoctus.e(TAG, "error");
						favorito.setVersion(55);
					}
					dataSource.createFavorito(favorito);
				} else {
					dataSource.updateFavorito(id, "herra_html5", 1);
				}
				item.setIcon(R.drawable.ic_menu_favorito_activo);
				isFav=true;
				analytics.sendTrazaFavAnalytics(String.valueOf(id), "herramientas", 1);
				RequestParams paramsToBookmark = new RequestParams();
				paramsToBookmark.put("nid", String.valueOf(id));
				paramsToBookmark.put("type", "herra_html5");
				this.favoritosSource.doRestBookmarkFavoritos(this.idoctusWS.getUrlWebService("/services/rest/favoritos/bookmark"), paramsToBookmark);
			}
			dataSource.close();
			break;
        default:
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onBackPressed() {
    	
    	// Any back press undoes a landscape request made by a tool link before the views are
    	// handled.
    	if(this.getResources().getConfiguration().orientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
    		ToolsWebActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    	}

    	// Back is resolved against whichever view is on top: the info view, then the result view,
    	// then the calculator, and the activity only closes when the calculator is at its first
    	// history entry.
    	if(mWebViewInfo.isShown()){
    		//BUSCAMOS EL HISTORIAL
    		mWebBackForwardList = mWebViewInfo.copyBackForwardList();
    		if(mWebBackForwardList != null && mWebBackForwardList.getCurrentIndex() != 0){
    			mWebViewInfo.goBack();
    		}else{
    			this.setBotonesState(true);
        		mWebViewCalc.setVisibility(View.VISIBLE);
        		mWebViewInfo.setVisibility(View.INVISIBLE);
				mWebViewInfo.clearHistory();
    		}
    	}else if(mWebViewResult.isShown()){
    		mWebBackForwardList = mWebViewResult.copyBackForwardList();
    		// At the first entry the result view is hidden and blanked; setting clearHistory makes
    		// the about:blank load wipe its history so the next result starts clean.
    		if(mWebBackForwardList.getCurrentIndex() == 0){
    			mWebViewCalc.setVisibility(View.VISIBLE);
        		mWebViewResult.setVisibility(View.INVISIBLE);
        		mWebViewResult.loadUrl("about:blank");
    			clearHistory = true;
    		}else{
    			mWebViewResult.goBack();
    			mWebViewResult.clearHistory();
    		}
    	}else{
    		mWebBackForwardList = mWebViewCalc.copyBackForwardList();
    		if(mWebBackForwardList != null && mWebBackForwardList.getCurrentIndex() != 0){
        		int curIndex = mWebBackForwardList.getCurrentIndex();
        		WebBackForwardList webBackForwardList = mWebBackForwardList;
        		// The entry before the current one is where goBack will land, so the title is
        		// switched to that tool before going back.
        		WebHistoryItem currentItem = webBackForwardList.getItemAtIndex(curIndex-1);
        		mWebViewCalc.getOriginalUrl();
        		if(currentItem != null && !currentItem.getUrl().equals(mWebViewCalc.getUrl())){
        			if(currentItem.getUrl().contains("Index")){
        				setTitleNombreHerramienta(currentItem.getUrl());
        			}
        		}
        		mWebViewCalc.goBack();
        	}else{
        		super.onBackPressed();
        	}
    	}

    }
    
    /**
     * Cambio de Fondo de botones..
     */
    private void setBotonesState(boolean isCalc){
    	
    	if(modulo != null){
    		if(modulo.equals("acne")){
    			if(isCalc){
    				bCalculadora.setBackgroundResource(R.drawable.bg_acne_tools_line_on);
    				bInformacion.setBackgroundResource(R.drawable.bg_acne_tools_line_off);
    			}else{
    				bCalculadora.setBackgroundResource(R.drawable.bg_acne_tools_line_off);
    				bInformacion.setBackgroundResource(R.drawable.bg_acne_tools_line_on);
    			}
    		}else if(modulo.equals("modulo_vacunas")){
				if(isCalc){
					bCalculadora.setBackgroundResource(R.drawable.bg_vacunas_tools_line_on);
					bInformacion.setBackgroundResource(R.drawable.bg_vacunas_tools_line_off);
				}else{
					bCalculadora.setBackgroundResource(R.drawable.bg_vacunas_tools_line_off);
					bInformacion.setBackgroundResource(R.drawable.bg_vacunas_tools_line_on);
				}
			}else if(modulo.equals("covid")){
				if(isCalc){
					bCalculadora.setBackgroundResource(R.drawable.bg_covid_tools_line_on);
					bInformacion.setBackgroundResource(R.drawable.bg_covid_tools_line_off);
				}else{
					bCalculadora.setBackgroundResource(R.drawable.bg_covid_tools_line_off);
					bInformacion.setBackgroundResource(R.drawable.bg_covid_tools_line_on);
				}
			}
    	}else{
    		if(isCalc){
    			bCalculadora.setBackgroundResource(R.drawable.background_blue_line);
    			bInformacion.setBackgroundResource(R.drawable.btn_blue_line_selector);
    		}else{
    			bCalculadora.setBackgroundResource(R.drawable.btn_blue_line_selector);
    			bInformacion.setBackgroundResource(R.drawable.background_blue_line);
    		}
    	}

    }

	/**
	 * Each button brings its view forward, hides the other two, sets calcActive and sends a screen
	 * trace, so the result view is always dismissed by a tab press.
	 */
	private View.OnClickListener buttonsListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if(v.equals(bCalculadora)){
				setBotonesState(true);
				mWebViewCalc.setVisibility(View.VISIBLE);
				mWebViewInfo.setVisibility(View.INVISIBLE);
				mWebViewResult.setVisibility(View.INVISIBLE);
				
				JSONObject tempObject = new JSONObject();
				try {
					tempObject.put("nombre_herramienta", page);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				calcActive = true;
				sendTrazaScreen("/Herramientas/"+page + "/Calculadora", tempObject);
			}else if(v.equals(bInformacion)){
				setBotonesState(false);
				mWebViewInfo.setVisibility(View.VISIBLE);
				mWebViewCalc.setVisibility(View.INVISIBLE);
				mWebViewResult.setVisibility(View.INVISIBLE);
				
				JSONObject tempObject = new JSONObject();
				try {
					tempObject.put("nombre_herramienta", page);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				calcActive = false;
				sendTrazaScreen("/Herramientas/"+page + "/Informacion Complementaria", tempObject);
			}	
		}

	};

	/**
	 * Bridge methods that calculator page JavaScript calls as Android.<method>; WebView runs such
	 * calls on its own background thread, not the UI thread.
	 */
	public class WebAppResultInterface {
	    Context mContext;
	    /** Instantiate the interface and set the context */

	    WebAppResultInterface(Context c) {
	        mContext = c;
	    }

	    @JavascriptInterface
	    public void setResult(String result) {
	    	LogIdoctus.d(TAG, "Result calculado " + result);
	    	// Stores the result in the static field so a later page can read it back through
	    	// getResult.
	    	ResultToForward = result;
	    	
	    }

		@JavascriptInterface
	    public String getResult() {
	    	LogIdoctus.d(TAG, "Getting result calculado " + ResultToForward);
	    	// Returns null when no page has stored a result yet.
	    	return ResultToForward;
	    }

        @JavascriptInterface
        public void sendTrazaResult(String result) {
            // A JSON error is ignored, so the event is still sent, possibly with an empty object.
            JSONObject tempObject = new JSONObject();
            try {
                tempObject.put("resultado", result);
            } catch (JSONException e) {}
            sendTrazaEvent("/Herramientas/"+page + "/Evento/Resultado calculo", tempObject);
        }

        @JavascriptInterface
        public void sendTrazaPopUp(String input, String value) {
            JSONObject tempObject = new JSONObject();
            try {
                tempObject.put("input", input);
                tempObject.put("value", value);
            } catch (JSONException e) {}
            sendTrazaEvent("/Herramientas/"+page + "/Evento/Popup", tempObject);
        }
	}

}
