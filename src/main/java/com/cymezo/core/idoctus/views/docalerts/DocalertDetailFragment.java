/*
 * Shows one alert in detail, chosen by the "id" fragment argument, with an optional "module"
 * argument that sets the button styling and where errors lead. onCreateView first looks the alert
 * up in the local stores and renders it through flujoNormal. If it is not stored and the device is
 * online, it posts a request whose JSON callback builds a DocAlert, saves it and then calls
 * flujoNormal; every failure path goes to errorFinishFragment instead. The options menu holds
 * share and favourite items: isFav, filled when the menu is built, decides whether the favourite
 * toggle bookmarks or unbookmarks, both locally and on the server. The inherited docalert field is
 * shared by rendering, sharing and the "more info" button, and stays null until an alert is
 * loaded.
 */
package com.cymezo.core.idoctus.views.docalerts;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.cymezo.core.idoctus.R;
import com.cymezo.core.idoctus.ads.BannerView;
import com.cymezo.core.idoctus.common.LogIdoctus;
import com.cymezo.core.idoctus.common.utils.ShareUtils;
import com.cymezo.core.idoctus.common.utils.TooltipUtils;
import com.cymezo.core.idoctus.common.utils.Utils;
import com.cymezo.core.idoctus.model.db.alertas.DocalertLocalDataSource;
import com.cymezo.core.idoctus.model.db.alertas.DocalertsDataSource;
import com.cymezo.core.idoctus.model.db.favoritos.FavoritosDataSource;
import com.cymezo.core.idoctus.model.db.imagenes.ImagenesDataSource;
import com.cymezo.core.idoctus.model.entities.alertas.Author;
import com.cymezo.core.idoctus.model.entities.alertas.DocAlert;
import com.cymezo.core.idoctus.model.entities.favoritos.Favorito;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.conn.ConnectTimeoutException;

import io.github.douglasjunior.androidSimpleTooltip.SimpleTooltip;

import java.net.SocketTimeoutException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends the viewer fragment to get the shared docalert, idAlerta and module fields and its
 * onVerMasClicked handler, which the link button calls.
 */
public class DocalertDetailFragment extends DocalertViewerFragment {

    protected static final String TAG = DocalertDetailFragment.class.getSimpleName();

    /**
     * Cached favourite state. onCreateOptionsMenu sets it from the database, and each toggle flips
     * it, so the next tap knows whether to mark or unmark.
     */
    private boolean isFav = false;

    private TextView titleDocalert;
    private TextView authorDocalert;
    private TextView sourceDocalert;
    private WebView contentDocalert;
    private TextView txtOpenDocalert;
    private ImageView openDocalert;
    private Button buttonLink;
    private ImageView docalertImg;
    private int position;

    private BannerView banner;

    /**
     * Custom action view of the share menu item; the tooltip is anchored to it.
     */
    private LinearLayout rootViewIconWhatsApp;


    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The id is read before the base onCreate runs so that setVariables has already stored it
        // in the tracking variables. A missing "id" key gives 0.
        idAlerta = getArguments().getInt("id");
        setVariables();
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Without this, onCreateOptionsMenu is never called and the share and favourite items
        // never appear.
        setHasOptionsMenu(true);
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.docalert_detail, container, false);

        setTitleToolbar(getResources().getString(R.string.ID_3300_titulo_controller));

        //Cambiamos el título del toolbar si estamos utilizando Pediatría
        if (Utils.isIdoctusPediatrico(getActivity())) {
            setTitleToolbar("Actualización Pediatría");
        }

        titleDocalert = (TextView) rootView.findViewById(R.id.title_docalert);
        authorDocalert = (TextView) rootView.findViewById(R.id.author_docalert);
        sourceDocalert = (TextView) rootView.findViewById(R.id.source_docalert);
        txtOpenDocalert = (TextView) rootView.findViewById(R.id.txt_openaccess);
        openDocalert = (ImageView) rootView.findViewById(R.id.openaccess_docalert);
        buttonLink = (Button) rootView.findViewById(R.id.button_original_link);
        docalertImg = (ImageView) rootView.findViewById(R.id.docalert_image);

        contentDocalert = (WebView) rootView.findViewById(R.id.content_docalert_web);
        // Returning false keeps links tapped in the alert body loading inside this WebView instead
        // of handing them to another app.
        contentDocalert.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }
        });

        contentDocalert.getSettings().setJavaScriptEnabled(true);

        banner = (BannerView) rootView.findViewById(R.id.banner_view);

        // The module is read here, after the views exist, because it styles the link button and
        // later decides where errorFinishFragment navigates.
        idAlerta = getArguments().getInt("id");
        module = getArguments().getString("module");

        // "acne" and "modulo_vacunas" get their own drawable selectors and "covid" gets a flat
        // colour. A null module or any other value keeps the layout's default button.
        if (module != null) {
            if (module.equals("acne")) {
                buttonLink.setBackgroundResource(R.drawable.btn_acne_selector);
            } else if (module.equals("modulo_vacunas")) {
                buttonLink.setBackgroundResource(R.drawable.btn_vacunas_selector);
            } else if (module.equals("covid")) {
                buttonLink.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorCovidPrimary));
            }
        }

        // BUSQUEDA DE ALERTA DENTRO DE DOCALERTS
        DocalertsDataSource docalertsSource = new DocalertsDataSource(getActivity());
        // Each data source is opened only for a single lookup and closed straight away. docalert
        // stays null when the alert is not stored.
        docalertsSource.open();
        docalert = docalertsSource.getDocAlertById(idAlerta);
        docalertsSource.close();

        // BUSQUEDA DE ALERTA DENTRO DE DOCALERTS - TODAS LAS LECTURAS
        DocalertLocalDataSource docalertsLocal = new DocalertLocalDataSource(getActivity());
        docalertsLocal.open();
        // The second store is read only for its image URL, which is used to find a cached bitmap.
        DocAlert docAlertLocal = docalertsLocal.getDocAlertById(idAlerta);
        docalertsLocal.close();

        // BUSQUEDA DE IMAGEN DE LA ALERTA BUSCADA
        if (docAlertLocal != null) {
            ImagenesDataSource imagenes = new ImagenesDataSource(getActivity());
            imagenes.open();
            Bitmap bitmap = imagenes.getBitmapByUrl(docAlertLocal.getUrlImagen());

            // The bitmap is attached only when the first store also returned the alert. An alert
            // that arrives later from the network is therefore shown without an image.
            if (docalert != null && bitmap != null) {
                docalert.setBitmap(bitmap);
            }
            imagenes.close();
        }

        // A stored alert is rendered at once. When offline, only a message is shown and the views
        // stay empty. When online, rendering waits for the asynchronous response.
        if (docalert != null) {
            flujoNormal();
        } else {
            if (!Utils.isOnline(getActivity())) {
                Utils.alerta(R.string.ID_0000_mensaje_sin_inet, getActivity());
            } else {
                RequestParams params = new RequestParams();
                params.put("nid", String.valueOf(idAlerta));
                doRestDocalertRequest(idoctusWS.getUrlWebService("/services/rest/docalerts/getDocalert.json"), params);
            }
        }

        // Runs again because idAlerta was read a second time from the arguments, which keeps the
        // tracking id in step.
        setVariables();

        return rootView;
    }


    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The banner request carries the alert id as a targeting dimension. It runs after the view
        // exists, so banner is already bound.
        HashMap<String, String> dimensions = new HashMap<>();
        dimensions.put("id_alerta", String.valueOf(idAlerta));
        getBanners(banner, "/FichaAlertaView", dimensions);
    }

    /**
     * Seteo de las variables para trazas
     */
    private void setVariables() {
        // variables.put can throw JSONException, which is logged. Any other exception is swallowed
        // so that onCreate always continues.
        try {
            variables.put("id_alerta", idAlerta);
        } catch (JSONException e) {
            LogIdoctus.e(TAG, "JSONException en onStart()", e);
        } catch (Exception e) {
        }
    }

    /**
     * Este método tiene la lógica para el normal flujo de las alertas
     * ya sea si la alerta se obtuvo desde el WS o desde la base de datos
     */
    private void flujoNormal() {

        // Any NullPointerException in here, for example from an alert with no author, is logged
        // and ends the fragment through errorFinishFragment, so the screen is never left
        // half-filled.
        try {
            titleDocalert.setText(docalert.getTitle());
            authorDocalert.setText(docalert.getAuthor().getName());
            sourceDocalert.setText(docalert.getSource());

            String textoBoton = docalert.getTextoBoton();
            // Empty text and the literal "null" both count as missing, and the layout's default
            // label stays. The network path can store "null", because Android's getString turns a
            // JSON null into that text.
            if (textoBoton != null && !textoBoton.equals("") && !textoBoton.equals("null")) {
                buttonLink.setText(textoBoton);
            }

            // Cuerpo del Docalert WebView
            String content = docalert.getContent();

            contentDocalert.setBackgroundColor(Color.TRANSPARENT);

            String htmlData;

            // The alert body is wrapped in a small HTML page with a white background. Its
            // stylesheet link is relative and is resolved against the base URL given below.
            htmlData = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>" +
                    "<html>" +
                    "<head>" +
                    "<link rel=\"stylesheet\" type=\"text/css\" href=\"style.css\" />" +
                    "</head>" +
                    "<body style=\"background-color:#ffffff;\">" +
                    content +
                    "</body>" +
                    "</html>";

            // The base URL makes "style.css" load from the app's assets folder.
            contentDocalert.loadDataWithBaseURL("file:///android_asset/", htmlData, "text/html", "utf-8", null);

            String openaccess = docalert.getOpenaccess();
            try {
                // "0" shows the closed lock and text, and "1" shows the open ones. A null value or
                // anything else leaves the layout defaults untouched.
                if (openaccess != null && openaccess.equals("0")) {

                    openDocalert.setImageResource(R.drawable.candado_close);
                    txtOpenDocalert.setText(R.string.ID_3300_cerrado);
                } else if (openaccess != null && openaccess.equals("1")) {
                    openDocalert.setImageResource(R.drawable.candado_open);
                    txtOpenDocalert.setText(R.string.ID_3300_abierto);
                }
            } catch (NullPointerException e) {
                LogIdoctus.e(TAG, "No existe campo openaccess", e);
            }

            // A value of 0 hides the button. Any other value, including the default of 1 set by
            // the network parser, wires it to onVerMasClicked.
            if (docalert.getShowButton() == 0) {
                buttonLink.setVisibility(View.GONE);
            } else {
                buttonLink.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onVerMasClicked(view);
                    }
                });
            }

            //Imagen
            if (docalert.getBitmap() != null) {

                Bitmap bitmap = docalert.getBitmap();
                docalertImg.setImageBitmap(bitmap);
            }

        } catch (NullPointerException e) {
            LogIdoctus.e(TAG, "NullPointerException en flujoNormal", e);
            errorFinishFragment();
        }
    }

    /**
     * En caso de error, terminar el fragmento
     */
    private void errorFinishFragment() {

        // The activity can be null when a network callback arrives after the fragment has been
        // detached.
        Activity activity = getActivity();

        // "acne" and "modulo_vacunas" go back to their module screen. Any other non-null module,
        // such as "covid", takes no action here. With no module, the host activity is finished if
        // it is still attached.
        if (module != null) {
            if (module.equals("acne")) {
                navigation.goModuloAcneActivity();
            } else if (module.equals("modulo_vacunas")) {
                navigation.goModuloVacunasActivity();
            }
        } else if (activity != null) {
            activity.finish();
        }
    }

    /**
     * Modificar el layout de la fecha
     */
    private String modifyDateLayout(String inputDate) throws ParseException {
        // Expects input in the "yyyy-MM-dd HH:mm:ss" form and throws ParseException otherwise. It
        // returns the full month name in the default locale, a two-digit day, a comma and the
        // year.
        Date parsed;
        SimpleDateFormat outputFormat;
        SimpleDateFormat df_input = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        parsed = df_input.parse(inputDate);
        outputFormat = new SimpleDateFormat("MMMM dd',' yyyy");
        return outputFormat.format(parsed);
    }

    /**
     * Configura la conexión al servicio del docalert para obtener mas información del docalert solicitado
     */
    protected void doRestDocalertRequest(String url, RequestParams params) {

        // The post is asynchronous: the fragment stays empty until one of these callbacks runs. A
        // JSON object body arrives at onSuccess, and each kind of failure arrives at a matching
        // onFailure overload.
        irc.post(url, params, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);

                LogIdoctus.d(TAG, "Respuesta del ws para obtener una alerta");

                // The field is replaced before parsing begins, so a parse that fails partway
                // leaves a partly filled alert in docalert while the fragment is being closed.
                docalert = new DocAlert();
                Author author = new Author();

                try {

                    // An empty JSON object means the alert was not found, and the fragment is
                    // closed.
                    if (response.length() > 0) {
                        // Required keys are read with getInt or getString, which throw
                        // JSONException when a key is missing; that ends the fragment. Optional
                        // keys are guarded with isNull or their own try blocks.
                        docalert.setId(response.getInt("id"));
                        docalert.setTitle(response.getString("titulo"));

                        try {
                            response.getLong("fecha");
                        } catch (JSONException e) {

                            String fecha = response.getString("fecha");
                            try {
                                long unixTime = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss").parse(fecha).getTime() / 1000;
                            } catch (Exception ex) {
                                LogIdoctus.e(TAG, "Error parseando fecha", ex);
                            }
                        }

                        if (!response.isNull("changed")) {
                            docalert.setChanged(response.getLong("changed"));
                        }

                        if (!response.isNull("created")) {
                            docalert.setCreated(response.getLong("created"));
                        }

                        docalert.setSource(response.getString("fuente"));
                        docalert.setContent(response.getString("contenido"));

                        if (!response.isNull("openaccess")) {
                            docalert.setOpenaccess(response.getString("openaccess"));
                        }

                        docalert.setOriginalTitle(response.getString("titulooriginal"));
                        docalert.setOriginalLink(response.getString("enlaceoriginal"));

                        docalert.setRead(response.getInt("leido"));

                        docalert.setLinkApp(response.getString("link_app_mobile"));
                        docalert.setTextoBoton(response.getString("texto_boton_app_mobile"));

                        author.setName(response.getString("autor"));

                        docalert.setAuthor(author);

                        // With no campaign id, the value -1 is stored.
                        if (!response.isNull("id_campana")) {
                            int idp = response.getInt("id_campana");
                            docalert.setPatrocinado(idp);
                        } else {
                            docalert.setPatrocinado(-1);
                        }

                        // A missing sponsor text or tag list is stored as the literal "null", the
                        // same marker the display code tests for.
                        try{
                            String text = response.getString("texto_alerta_1");
                            docalert.setTextoPatrocinador(text);
                        }catch (JSONException e) {
                            docalert.setTextoPatrocinador("null");
                        }

                        try{
                            String tagsLibres = response.getString("etiquetas_libres");
                            docalert.setEtiquetasLibres(tagsLibres);
                        }catch (JSONException e) {
                            docalert.setEtiquetasLibres("null");
                        }



                        // A missing image or thumbnail URL is stored as an empty string rather
                        // than null.
                        if (!response.isNull("imagen")) {
                            String urlImg = response.getString("imagen");
                            docalert.setUrlImagen(urlImg);
                        } else {
                            docalert.setUrlImagen("");
                        }

                        if (!response.isNull("imagen_miniatura")) {
                            String urliMg = response.getString("imagen_miniatura");
                            docalert.setUrlImagenThumb(urliMg);
                        } else {
                            docalert.setUrlImagenThumb("");
                        }

                        // When the server sends no button flag, the link button is shown.
                        if (!response.isNull("boton_mostrar")) {
                            int showButton = response.getInt("boton_mostrar");
                            docalert.setShowButton(showButton);
                        } else {
                            docalert.setShowButton(1);
                        }

                        // Creacion de la alerta en la base de datos si no existe
                        DocalertsDataSource docalertsSource = new DocalertsDataSource(getActivity());
                        docalertsSource.open();
                        docalertsSource.createDocalertIfNotExist(docalert, 0);
                        docalertsSource.close();

                        // Runs only after the alert is saved and fully populated. If flujoNormal
                        // hits a null field, it ends the fragment itself.
                        flujoNormal();

                    } else {
                        errorFinishFragment();
                    }

                } catch (JSONException e) {
                    LogIdoctus.e(TAG, "JSONException en doRestDocalertRequest()");
                    errorFinishFragment();
                } catch (Exception e) {
                    errorFinishFragment();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                LogIdoctus.e(TAG, "onFailure", throwable);
                errorFinishFragment();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                LogIdoctus.e(TAG, "onFailure", throwable);

                // Socket timeouts and connect timeouts send the same tracking event. Other errors
                // are only logged.
                if (throwable instanceof SocketTimeoutException) {
                    analytics.sendTrazaEvent("/Evento/Timeout/getDocalert", null);
                } else if (throwable instanceof ConnectTimeoutException) {
                    analytics.sendTrazaEvent("/Evento/Timeout/getDocalert", null);
                }
                errorFinishFragment();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                LogIdoctus.e(TAG, "onFailure", throwable);
                errorFinishFragment();
            }
        });
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is cleared first so that items added by the activity or earlier fragments do
        // not appear twice next to this fragment's items.
        menu.clear();
        inflater.inflate(R.menu.menu_share_favoritos, menu);

        // Se comprueba si este docalert esta marcado como favorito o no
        MenuItem item = menu.findItem(R.id.menu_favoritos);
        // Reads the database again each time the menu is rebuilt, so the star icon matches the
        // stored state.
        isFav = thisIsFavorito();

        if (isFav)
            item.setIcon(R.drawable.ic_menu_favorito_activo);

        // In the pediatric variant the favourite item stays in the menu but is hidden.
        if (Utils.isIdoctusPediatrico(getActivity())) {
            item.setVisible(false);
        }

        // The same preference key is passed to mostrarTooltip and, when the tooltip is dismissed,
        // to setTooltipMostrado, which ties whether it shows to that stored flag.
        boolean mostrarTooltip = TooltipUtils.mostrarTooltip(getActivity(), "TOOLTIP_WHATSAPP_DOCALERTS_MOSTRADO");

        MenuItem itemWhatsApp = menu.findItem(R.id.menu_share);
        rootViewIconWhatsApp = (LinearLayout) itemWhatsApp.getActionView();
        // Taps on a custom action view do not reach onOptionsItemSelected, so the share action is
        // attached to the view directly.
        rootViewIconWhatsApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionShareContent();
            }
        });

        if (mostrarTooltip) {
            new SimpleTooltip.Builder(getActivity())
                    .anchorView(rootViewIconWhatsApp)
                    .text("Ahora puedes compartir esta noticia con tus colegas por WhatsApp")
                    .gravity(Gravity.BOTTOM)
                    .animated(false)
                    .transparentOverlay(true)
                    .onDismissListener(new SimpleTooltip.OnDismissListener() {
                        @Override
                        public void onDismiss(SimpleTooltip tooltip) {
                            TooltipUtils.setTooltipMostrado(getActivity(), "TOOLTIP_WHATSAPP_DOCALERTS_MOSTRADO");
                        }
                    })
                    .build()
                    .show();
        }

        super.onCreateOptionsMenu(menu, inflater);
    }


    /**
     * Metodo que indica si un docalert ya esta marcado como favorito o no
     */
    private boolean thisIsFavorito() {

        FavoritosDataSource favoritosSource = new FavoritosDataSource(getActivity());
        boolean isFavorito = false;

        favoritosSource.open();

        // A non-null result for type "docalert" and this id means the alert is currently marked as
        // a favourite.
        Favorito favorito = favoritosSource.getFavoritoMarkByTipoId("docalert", idAlerta);

        favoritosSource.close();

        if (favorito != null)
            isFavorito = true;

        return isFavorito;
    }


    /**
     * Share and favourite are handled here. Anything else goes to the base class.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.menu_share:
                //Compartir la alerta actual
                actionShareContent();
                return true;
            case R.id.menu_favoritos:
                /*
                * Logica para agregar o remover docalert al listado de favoritos.
                *
                * En caso que no haya docalert, se debera de agregar al listado de favoritos la alerta documentada.
                * En caso de que exista el articulo, solo se actualiza su status
                * */

                FavoritosDataSource favoritosSource = new FavoritosDataSource(getActivity());
                favoritosSource.open();

                Favorito fav;
                // Unmarking sets the local flag to 0 and keeps the row. Analytics and the remote
                // unbookmark follow. The remote call uses the inherited favoritosSource field, not
                // the local variable of the same name.
                if (isFav) {

                    favoritosSource.updateFavorito(idAlerta, "docalert", 0);

                    item.setIcon(R.drawable.ic_menu_favorito);
                    isFav = false;

                    // Registro de la traza en analytics
                    analytics.sendTrazaFavAnalytics(String.valueOf(idAlerta), "docalert", 0);

                    RequestParams params2 = new RequestParams();
                    params2.put("nid", String.valueOf(idAlerta));
                    params2.put("type", "docalert");

                    /*
                     * Registro del unbookmark en web services
                     * */
                    this.favoritosSource.doRestBookmarkFavoritos(idoctusWS.getUrlWebService("/services/rest/favoritos/unbookmark"), params2);

                } else {
                    // Marking first looks for any existing row, including one that is switched
                    // off. With no row and no loaded alert there is no title to save, so nothing
                    // happens and the source is closed early.
                    fav = favoritosSource.getFavoritoByTipoId("docalert", idAlerta);
                    if (fav == null && docalert == null) {
                        favoritosSource.close();
                        return true;
                    } else if (fav == null) {

                        // A new favourite row records the alert id, type, section, current time,
                        // title and the app's version code.
                        fav = new Favorito();
                        fav.setId_contenido(idAlerta);
                        fav.setIsOn(1);
                        fav.setSeccion("docalert");
                        fav.setTimestamp(System.currentTimeMillis());
                        fav.setTipoContenido("docalert");
                        fav.setTitulo(docalert.getTitle());

                        try {

                            PackageInfo info = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
                            fav.setVersion(info.versionCode);

                        } catch (PackageManager.NameNotFoundException e) {
                            LogIdoctus.e(TAG, "error");
                            fav.setVersion(55);
                        }

                        favoritosSource.createFavorito(fav);

                    } else {

                        // An existing row is only switched back on, so its original timestamp and
                        // title are kept.
                        favoritosSource.updateFavorito(idAlerta, "docalert", 1);
                    }

                    item.setIcon(R.drawable.ic_menu_favorito_activo);
                    isFav = true;

                    analytics.sendTrazaFavAnalytics(String.valueOf(idAlerta), "docalert", 1);

                    /*
                     * Registro del bookmark en web services
                     * */

                    RequestParams params = new RequestParams();
                    params.put("nid", String.valueOf(idAlerta));
                    params.put("type", "docalert");

                    this.favoritosSource.doRestBookmarkFavoritos(idoctusWS.getUrlWebService("/services/rest/favoritos/bookmark"), params);
                }

                // Closes the source on both toggle paths. The early return above closes it itself.
                favoritosSource.close();

                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Comparte contenido de la noticia actual
     */
    public void actionShareContent() {
        // Before an alert has loaded from the store or the network there is nothing to share, so
        // the tap is ignored.
        if (docalert == null) {
            return;
        }

        ShareUtils.shareDocalert(getActivity(), docalert);

        // A fresh local JSONObject that hides the inherited tracking variables; only the id goes
        // into this event.
        JSONObject variables = new JSONObject();

        try {
            variables.put("id_alerta", String.valueOf(idAlerta));
        } catch (JSONException e) {
            LogIdoctus.e(TAG, "JSONException en onClick()", e);
        }

        sendTrazaEvent("/Docalerts/Detalle/Evento/WhatsApp", variables);
    }
}
