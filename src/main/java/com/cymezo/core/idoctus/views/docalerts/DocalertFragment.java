/*
 * Shows the detail of one alert inside a pager page. The alert is looked up by id in a local
 * store, then in a second data source, and only when both miss and the device is online is it
 * fetched from a REST service and saved before display. flujoNormal fills the image, texts, HTML
 * body, open-access badge and link button from the shared docalert field, so every path must set
 * that field before calling it. Load failures and null errors while rendering close the hosting
 * activity through finishFragment. The options menu shows and toggles the favourite state kept in
 * isFav, and the share action logs an analytics event before handing the alert to ShareUtils.
 */
package com.cymezo.core.idoctus.views.docalerts;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cymezo.core.idoctus.R;
import com.cymezo.core.idoctus.common.LogIdoctus;
import com.cymezo.core.idoctus.common.utils.ShareUtils;
import com.cymezo.core.idoctus.common.utils.TooltipUtils;
import com.cymezo.core.idoctus.common.utils.Utils;
import com.cymezo.core.idoctus.model.db.alertas.DocalertLocalDataSource;
import com.cymezo.core.idoctus.model.db.alertas.DocalertsDataSource;
import com.cymezo.core.idoctus.model.db.favoritos.FavoritosDataSource;
import com.cymezo.core.idoctus.model.db.imagenes.ImagenesDataSource;
import com.cymezo.core.idoctus.model.entities.Especialidad;
import com.cymezo.core.idoctus.model.entities.alertas.Author;
import com.cymezo.core.idoctus.model.entities.alertas.DocAlert;
import com.cymezo.core.idoctus.model.entities.favoritos.Favorito;
import com.cymezo.core.idoctus.model.entities.imagenes.IDimagen;
import com.cymezo.core.idoctus.tools.CoreApp;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.conn.ConnectTimeoutException;

import io.github.douglasjunior.androidSimpleTooltip.SimpleTooltip;

import java.io.File;
import java.net.SocketTimeoutException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DocalertFragment extends DocalertViewerFragment {
	/**
	 * Keys for the arguments Bundle written by newInstance and read back in onCreateView; the
	 * section number is used as the alert id.
	 */
	private static final String ARG_SECTION_NUMBER 	= "section_number";
    private static final String ARG_POSITION 		= "position";
	private static final String ARG_ID_IMAGEN 		= "id_imagen";
	
	private static final int PICK_CONTACT = 1;
	private static final int PERMISSIONS_REQUEST_READ_CONTACTS = 2;
	
	private static final String TAG = "DocalertFragment";
	/**
	 * Mirrors whether this alert is currently a favourite; it is set from the database in
	 * onCreateOptionsMenu and flipped by the favourites item, so the next tap knows whether to add
	 * or remove.
	 */
	private boolean isFav = false;

	private int position;
	/**
	 * Id of a stored image. flujoNormal uses it when no bitmap is cached for the alert's own image
	 * URL, and as the asset number when no stored image has this id.
	 */
	private int idImagen;

	private TextView authorDocalert;
	private TextView sourceDocalert;
	private TextView titleDocalert;
	private TextView txtOpenDocalert;
	private Button 	 buttonLink;
	private ImageView openDocalert;
	private ImageView docalertImg;
	private WebView contentDocalert;
	private LinearLayout rootViewIconWhatsApp;

	/**
	 * Packs the three values into arguments so they survive fragment re-creation; onCreateView
	 * reads them unconditionally, so building the fragment any other way leaves getArguments()
	 * null there.
	 */
	public static DocalertFragment newInstance(int sectionNumber, int pos, int idImagen) {
		DocalertFragment fragment = new DocalertFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_SECTION_NUMBER, sectionNumber);
		args.putInt(ARG_POSITION, pos);
		args.putInt(ARG_ID_IMAGEN, idImagen);
		fragment.setArguments(args);
		return fragment;
	}
			
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Without this, onCreateOptionsMenu is not called and the favourite and share items never
		// appear.
		setHasOptionsMenu(true);
		
		ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.activity_docalert_viewpager_detail, container, false);
		
	    titleDocalert 	= (TextView) rootView.findViewById(R.id.title_docalert);
	    authorDocalert 	= (TextView) rootView.findViewById(R.id.author_docalert);
		sourceDocalert 	= (TextView) rootView.findViewById(R.id.source_docalert);
		txtOpenDocalert = (TextView) rootView.findViewById(R.id.txt_openaccess);
		openDocalert 	= (ImageView) rootView.findViewById(R.id.openaccess_docalert);
		buttonLink 		= (Button) rootView.findViewById(R.id.button_original_link);
	    docalertImg 	= (ImageView) rootView.findViewById(R.id.docalert_image);
		contentDocalert = (WebView) rootView.findViewById(R.id.content_docalert_web);
		// Returning false lets the WebView itself load links tapped inside the alert body instead
		// of handing them to another app.
		contentDocalert.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return false;
			}
		});
				
		WebSettings webSettings = contentDocalert.getSettings();
		webSettings.setJavaScriptEnabled(true);
		
		// idAlerta is inherited state set here before any lookup; the favourite, share and network
		// code all rely on it later.
		idAlerta 	= getArguments().getInt(ARG_SECTION_NUMBER);
		position 	= getArguments().getInt(ARG_POSITION);
		idImagen 	= getArguments().getInt(ARG_ID_IMAGEN);

		// Lookup order is the local store, then the second data source, then the network; each
		// store is opened and closed around a single read.
		DocalertLocalDataSource datasource = new DocalertLocalDataSource(getActivity());
		datasource.open();
		docalert = datasource.getDocAlertById(idAlerta);
		datasource.close();

		if (docalert != null) {
			flujoNormal();
		} else {
			DocalertsDataSource datasource2 = new DocalertsDataSource(getActivity());
			datasource2.open();
			docalert = datasource2.getDocAlertById(idAlerta);
			datasource2.close();

			if (docalert != null) {
				flujoNormal();
			} else {
				// Reached only when both stores miss. Offline, the user gets a message and the
				// page stays empty, since flujoNormal is never called.
				if (Utils.isOnline(getActivity())) {
					RequestParams params = new RequestParams();
					params.put("nid", String.valueOf(idAlerta));

					// The request is asynchronous: the view is returned at once and filled when
					// the response arrives.
					doRestDocalertRequest(idoctusWS.getUrlWebService("/services/rest/docalerts/getDocalert.json"), params);
				} else {
					Utils.alerta(R.string.ID_0000_mensaje_sin_inet, getActivity());
				}
			}
		}

		return rootView;
	}

	/**
	 * Renders the docalert field into the views and assumes both are set. Any NullPointerException
	 * in the body, for example an alert with no author, closes the activity instead of leaving a
	 * half-filled screen.
	 */
	private void flujoNormal() {
		try {
			ImagenesDataSource dataImagen = new ImagenesDataSource(getActivity());
			dataImagen.open();
			// image is null when no stored image has this id, which selects the asset branch
			// below.
			final IDimagen image = dataImagen.getImagenById(idImagen);

			// A bitmap cached under the alert's own image URL takes priority over the stored image
			// and the assets.
			Bitmap bmpImg = dataImagen.getBitmapByUrl(docalert.getUrlImagen());
			dataImagen.close();

			if (bmpImg != null) {
				docalertImg.setImageBitmap(bmpImg);
			} else if(image != null) {
				// Stored images are read from the app's private files named "<id>_<formato>". If
				// that load fails, the Picasso cache is cleared and the image's remote URL is
				// tried with a drawable as the last fallback; an empty URL skips the retry.
				File f = getActivity().getFileStreamPath(image.getId() + "_" + image.getFormato());
				if (f != null) {
					Picasso.with(getActivity()).load(f).memoryPolicy(MemoryPolicy.NO_CACHE)
							.into(docalertImg, new com.squareup.picasso.Callback() {
								@Override
								public void onSuccess() {
								}

								@Override
								public void onError() {
									// Any error in the retry is swallowed, such as getActivity()
									// returning null once the fragment is detached.
									try {
										((CoreApp) getActivity().getApplication()).clearPicassoCache();

										if (!image.getUrl().equals("")) {
											Picasso.with(getActivity()).load(image.getUrl())
													.memoryPolicy(MemoryPolicy.NO_CACHE).error(R.drawable.thumb_docalert2)
													.into(docalertImg);
										}
									} catch(Exception e) {}
								}
					});
					LogIdoctus.d("PICASSO", "img path "+ f.getAbsolutePath());
				} else {
					if(!image.getUrl().equals("")) {
						Picasso.with(getActivity()).load(image.getUrl()).memoryPolicy(MemoryPolicy.NO_CACHE)
								.error(R.drawable.docalert1).into(docalertImg);
					}
				}
			} else {
				// The bundled asset is chosen by idImagen and app flavour: idImagen 3 loads
				// imgs/pediatria3.jpg in the pediatric build and imgs/carrusel3.jpg otherwise.
				// Zero or negative ids, or a missing asset, fall back to setDefaultImagen by pager
				// position.
				int img = idImagen;
				String path = "file:///android_asset/imgs/";

				boolean isIdPed = Utils.isIdoctusPediatrico(getActivity());
				String prefix = isIdPed ? "pediatria" : "carrusel";

				String ruta_img = path + prefix + img + ".jpg";
				if (img > 0){

					Picasso.with(getActivity()).load(ruta_img).memoryPolicy(MemoryPolicy.NO_CACHE).
							into(docalertImg, new com.squareup.picasso.Callback() {
						@Override
						public void onSuccess() {
						}

						@Override
						public void onError() {
							setDefaultImagen(docalertImg, position);
						}
					});
				} else {
					setDefaultImagen(docalertImg, position);
				}
			}

			titleDocalert.setText(docalert.getTitle());
			// Throws NullPointerException when the alert has no author; the outer catch then
			// closes the activity.
			authorDocalert.setText(docalert.getAuthor().getName());
			sourceDocalert.setText(docalert.getSource());

			String textoBoton = docalert.getTextoBoton();

			// org.json's getString turns a JSON null into the text "null", so that string is
			// rejected along with null and empty, and the button then keeps its layout label.
			if (textoBoton != null && !textoBoton.equals("") && !textoBoton.equals("null")) {
				buttonLink.setText(textoBoton);
			}

			String content = docalert.getContent();
			contentDocalert.setBackgroundColor(Color.TRANSPARENT);
			// Wraps the stored HTML body in a page that links style.css; the base URL below makes
			// that relative link resolve inside the app's assets folder.
			String text = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?><html>"
					+ "<head><link rel=\"stylesheet\" type=\"text/css\" href=\"style.css\" /></head>"
					+ "<body style=\"background-color:#ffffff;\">"
					+ content + "</body></html>";

			contentDocalert.loadDataWithBaseURL("file:///android_asset/", text, "text/html", "utf-8", null);

			String openaccess = docalert.getOpenaccess();

			try {
				// "0" shows a closed padlock and "1" an open one; any other value, including null,
				// leaves the layout defaults.
				if (openaccess != null && openaccess.equals("0")) {

					openDocalert.setImageResource(R.drawable.candado_close);
					txtOpenDocalert.setText(R.string.ID_3300_cerrado);
				} else if (openaccess != null && openaccess.equals("1")) {

					openDocalert.setImageResource(R.drawable.candado_open);
					txtOpenDocalert.setText(R.string.ID_3300_abierto);
				}
			} catch (NullPointerException numberFormatError) {
				LogIdoctus.e(TAG, "No existe campo openaccess", numberFormatError);
			}

			// A show-button value of 0 hides the link button. Any other value keeps it visible and
			// routes taps to onVerMasClicked.
			if (docalert.getShowButton() == 0) {
				buttonLink.setVisibility(View.GONE);
			} else {
				buttonLink.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View vv) {
						onVerMasClicked(vv);
					}
				});
			}
		} catch (NullPointerException e) {
			LogIdoctus.e(TAG, "NullPointerException en flujoNormal", e);
			finishFragment();
		}
	}

	/**
	 * Maps pager positions 0 to 4 to assets carrusel1 to carrusel5, each with its own bundled
	 * drawable if the asset fails. Any other position, such as 7 or -1, uses carrusel4.
	 */
	private void setDefaultImagen(ImageView img, int position) {
		switch (position) {
			case 0: {
				Picasso.with(getActivity()).load("file:///android_asset/imgs/carrusel1.jpg").
						memoryPolicy(MemoryPolicy.NO_CACHE).error(R.drawable.thumb_docalert1).into(img);
				break;
			}
			case 1: {
				Picasso.with(getActivity()).load("file:///android_asset/imgs/carrusel2.jpg").
						memoryPolicy(MemoryPolicy.NO_CACHE).error(R.drawable.thumb_docalert2).into(img);
				break;
			}
			case 2: {
				Picasso.with(getActivity()).load("file:///android_asset/imgs/carrusel3.jpg").
						memoryPolicy(MemoryPolicy.NO_CACHE).error(R.drawable.thumb_docalert3).into(img);
				break;
			}
			case 3: {
				Picasso.with(getActivity()).load("file:///android_asset/imgs/carrusel4.jpg").
						memoryPolicy(MemoryPolicy.NO_CACHE).error(R.drawable.thumb_docalert4).into(img);
				break;
			}
			case 4: {
				Picasso.with(getActivity()).load("file:///android_asset/imgs/carrusel5.jpg").
						memoryPolicy(MemoryPolicy.NO_CACHE).error(R.drawable.thumb_docalert5).into(img);
				break;
			}
			default: {
				Picasso.with(getActivity()).load("file:///android_asset/imgs/carrusel4.jpg").
						memoryPolicy(MemoryPolicy.NO_CACHE).error(R.drawable.thumb_docalert4).into(img);
				break;
			}
		}
	}
	
	/**
	 * Builds an HTML email with header, title, author, source, optional date, body, original link
	 * and a footer, all taken from docalert, and opens a chooser; the suppression covers the
	 * single-argument Html.fromHtml.
	 */
	@SuppressWarnings("deprecation")
	private void activityEmail() {		
		String st000 = getResources().getString(R.string.ID_0000_email_share_000_encabezado);
		String st001 = getResources().getString(R.string.ID_0000_email_share_001_ir_a_noticia_original);
		String st002 = getResources().getString(R.string.ID_0000_email_share_002_ir_a_noticia_original);
		String st003 = getResources().getString(R.string.ID_0000_email_share_003_suscribete_a_idoctus);
		String st004 = getResources().getString(R.string.ID_0000_email_share_004_un_solo_registro);
		String st005 = getResources().getString(R.string.ID_0000_email_share_005_aqui);
		String st006 = getResources().getString(R.string.ID_0000_email_share_006_descripcion_servicio);
		String st008 = getResources().getString(R.string.ID_0000_email_share_subject);
		
		String textoTemp = "<hr /><div style='font-size:14px; margin-top:-5px;'>" + st000 +" <a href='http://www.medical-news.example'>www.medical-news.example</a></div>\n";
		textoTemp += "<hr /><div style='font-size:16px; margin-top:-5px;'><font size='4'><b>"+ docalert.getTitle() + "</b></font></div>\n";
		textoTemp += "<hr /><div style='font-size:14px; margin-top:-5px;'>"+ docalert.getAuthor().getName() +"</div>\n";				
		textoTemp += "<hr /><div style='font-size:14px; color:#666666; margin-top:-5px;'><font color='#666666'><i>"+ docalert.getSource() +"</i></font></div>\n";
		
		// The date line is added only when the field is present and not the text "null"; a format
		// mismatch is logged and the email is sent without it.
		String fecha = docalert.getFecha();
		if (fecha != null) {
			try {
				if (!fecha.equals("null")) {
					String cadenaFecha = modifyDateLayout(fecha);

					textoTemp += "<hr /><div style='color:#666666; font-size:10px; margin-top:-5px;'><font size='1' color='#666666'>" + cadenaFecha + "</font></div>\n\n";
				}
			} catch (ParseException pe) {
				LogIdoctus.e(TAG, "ParseException en onCreate()", pe);
			} catch (Exception e) {
			}
		}

		textoTemp += "<hr /><div style='font-size:14px; margin-top:-5px;'><p>"+ docalert.getContent() +"</p></div>\n";
		textoTemp += "<hr /><br /><br /><b>"+ st002 +": </b>" + docalert.getOriginalLink();
		textoTemp += "<hr /><div style='font-size:14px;'>"+ st003 + "<br>" + st004 +" http://www.medical-news.example </div>\n";				
		textoTemp += "<p style='color:#cccccc;font-size:10px'><font size='1' color='#cccccc'>"+ st006 +"</font></p>";
		
		// The body is passed as styled text from Html.fromHtml, so the tags above become
		// formatting rather than raw markup.
		Intent intent = new Intent(Intent.ACTION_SENDTO);
		intent.setData(Uri.parse("mailto:")); // only email apps should handle this
		intent.putExtra(Intent.EXTRA_SUBJECT, st008);
		intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(textoTemp));
		
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(Intent.createChooser(intent, "email"));
	}
	
	/**
	 * Parses a "yyyy-MM-dd HH:mm:ss" timestamp and reformats it as full month name, two-digit day,
	 * comma and four-digit year in the default locale; input that does not match throws
	 * ParseException to the caller.
	 */
	private String modifyDateLayout(String inputDate) throws ParseException{		
		Date date = null;
		String outputDate = "";
		
		SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		SimpleDateFormat df2 = new SimpleDateFormat("MMMM dd',' yyyy");
		date = sdf2.parse(inputDate);
		outputDate = df2.format(date);
		
		return outputDate;
	}
	
	/**
	 * Posts the request. A non-empty JSON object is mapped into a new DocAlert, stored and
	 * rendered with flujoNormal; an empty object, a missing required field or any failure callback
	 * closes the activity.
	 */
	protected void doRestDocalertRequest(String wsService, RequestParams params) {
	    irc.post(wsService, params, new JsonHttpResponseHandler() {
	    	@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				LogIdoctus.d(TAG, "Respuesta del ws para obtener una alerta");
				
				// docalert is replaced before parsing, so after a JSON error the field holds a
				// partly filled alert while the activity closes.
				docalert = new DocAlert();
				Author autor = new Author();
				ArrayList<Especialidad> listaEspecilidades = new ArrayList<Especialidad>();
				
				try {
					if (response.length() > 0) {						
						// Required fields use getString or getInt and throw JSONException when
						// absent, which ends in finishFragment; the optional fields below are
						// guarded by isNull or their own try blocks and given defaults.
						String titulo 		= response.getString("titulo");

						docalert.setId(response.getInt("id"));
						docalert.setTitle(titulo);
						
						try {
							long timestamp_s = response.getLong("fecha");
						} catch (JSONException e) {
							String fechaTemp = response.getString("fecha");
							try {
								SimpleDateFormat dfDate = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
								Date d = dfDate.parse(fechaTemp);
								long timestamp_s = d.getTime() / 1000L;
							} catch(Exception ee) {
								LogIdoctus.e(TAG, "Error parseando fecha", ee);
							}
						}
						
						if (!response.isNull("changed")) {
							long changed = response.getLong("changed");
							docalert.setChanged(changed);
						}
						if (!response.isNull("created")) {
							long created = response.getLong("created");
							docalert.setCreated(created);
						}
									
						String fuente = response.getString("fuente");
						docalert.setSource(fuente);
						
						String contenido = response.getString("contenido");
						docalert.setContent(contenido);

						if (!response.isNull("openaccess")) {
							String openaccess = response.getString("openaccess");
							docalert.setOpenaccess(openaccess);
						}
						
						String titulo_original = response.getString("titulooriginal");
						docalert.setOriginalTitle(titulo_original);
						
						String enlace_original = response.getString("enlaceoriginal");
						docalert.setOriginalLink(enlace_original);
						
						// A missing or non-numeric "leido" counts as unread (0).
						int leido;
						try {
							leido = response.getInt("leido");
							docalert.setRead(leido);
						} catch (JSONException e) {
							docalert.setRead(0);
						}
						
						String link_app_mobile = response.getString("link_app_mobile");
						docalert.setLinkApp(link_app_mobile);
							
						String texto_boton_app_mobile = response.getString("texto_boton_app_mobile");
						docalert.setTextoBoton(texto_boton_app_mobile);
						
						String nombre_autor = response.getString("autor");
						autor.setName(nombre_autor);
						docalert.setAuthor(autor);
						
						// -1 marks an alert with no campaign, used both when the key is null and
						// when its value is not an integer.
						if (!response.isNull("id_campana")) {
							try {
								int id_campana = response.getInt("id_campana");
								docalert.setPatrocinado(id_campana);
							} catch (JSONException e) {
								docalert.setPatrocinado(-1);
							}
						} else {
							docalert.setPatrocinado(-1);
						}
						
						// A missing sponsor text or tag list is stored as the literal text "null"
						// rather than Java null.
						try {
							String texto_1 = response.getString("texto_alerta_1");
							docalert.setTextoPatrocinador(texto_1);						
						} catch (JSONException e) {
							docalert.setTextoPatrocinador("null");
						}
						
						try {
							String etiquetas_fuentes = response.getString("etiquetas_libres");
							docalert.setEtiquetasLibres(etiquetas_fuentes);
						} catch (JSONException e) {
							docalert.setEtiquetasLibres("null");
						}
						
						if (!response.isNull("imagen")) {
							String url_imagen = response.getString("imagen");
							docalert.setUrlImagen(url_imagen);
						} else {
							docalert.setUrlImagen("");
						}
						
						if (!response.isNull("imagen_miniatura")) {
							String url_imagen_thumb = response.getString("imagen_miniatura");
							docalert.setUrlImagenThumb(url_imagen_thumb);
						} else {
							docalert.setUrlImagenThumb("");
						}
						
						// The link button defaults to shown (1) unless the response gives an
						// integer; flujoNormal hides it only for 0.
						if (!response.isNull("boton_mostrar")) {
							try {
								int boton_mostrar = response.getInt("boton_mostrar");
								
								docalert.setShowButton(boton_mostrar);
							} catch (JSONException e) {
								
								docalert.setShowButton(1);
							}				
						} else {
							
							docalert.setShowButton(1);
						}
						
						// Each array entry becomes an Especialidad holding only its id. A missing
						// array or a bad entry ends the loop silently, and the entries added
						// before it are kept.
						try {
							JSONArray temp = response.getJSONArray("especialidad");
							
						    for (int i = 0; i < temp.length(); i++) {
						    	Especialidad especialidadTemp = new Especialidad();
						    	especialidadTemp.setId(temp.getLong(i));
						    	listaEspecilidades.add(especialidadTemp);
						    }
						} catch(Exception et) {}
						
						docalert.setEspecialidades(listaEspecilidades);
						
						// The alert is saved into the same data source that onCreateView checks
						// second, before it is rendered.
						DocalertsDataSource ds = new DocalertsDataSource(getActivity());
						ds.open();
						ds.createDocAlert(docalert, 1);
						ds.close();
												
						flujoNormal();
						
					} else {
						finishFragment();
					}
				} catch (JSONException jsone) {
					LogIdoctus.e(TAG, "JSONException en doRestDocalertRequest()");
					finishFragment();
				} catch (Exception e) {
					finishFragment();
				}
			}
	    	
	    	@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
	    		super.onFailure(statusCode, headers, responseString, throwable);
				finishFragment();
			}
	    	
	    	@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				try {
					// Socket and connect timeouts send the same analytics event. Errors from that
					// call are ignored so the activity still closes.
					if (throwable instanceof SocketTimeoutException) {
						analytics.sendTrazaEvent("/Evento/Timeout/getDocalert", null);
	                } else if (throwable instanceof ConnectTimeoutException) {
						analytics.sendTrazaEvent("/Evento/Timeout/getDocalert", null);
	                }
				} catch (Exception es) {}
						
				finishFragment();
			}
	    	
	    	@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				finishFragment();
			}	    	
			
		});
	}
	
	/**
	 * Closing the host activity is the error exit for this page. When the fragment is already
	 * detached, getActivity() returns null and the resulting exception is only logged.
	 */
	private void finishFragment() {
		try {
			getActivity().finish();
		} catch(Exception e) {
			LogIdoctus.e(TAG, "finishFragment");
		}	
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Clearing first stops items from the activity or an earlier inflation from appearing
		// twice.
		menu.clear();
		inflater.inflate(R.menu.menu_share_favoritos, menu);
				
		MenuItem item = menu.findItem(R.id.menu_favoritos);		
		// Favourite state is re-read from the database each time the menu is built, so isFav
		// follows changes made elsewhere.
		isFav = thisIsFavorito();				
		if (isFav) {
			item.setIcon(R.drawable.ic_menu_favorito_activo);
		}

		// The pediatric build hides the favourites item; the share item stays.
		if (Utils.isIdoctusPediatrico(getActivity())) {
			item.setVisible(false);
		}

		boolean mostrarTooltip = TooltipUtils.mostrarTooltip(getActivity(), "TOOLTIP_WHATSAPP_DOCALERTS_MOSTRADO");
		MenuItem itemWhatsApp = menu.findItem(R.id.menu_share);
		// Menu items with a custom action view do not route clicks to onOptionsItemSelected, so
		// the share listener is attached to the view directly.
		rootViewIconWhatsApp = (LinearLayout) itemWhatsApp.getActionView();
		rootViewIconWhatsApp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				actionShareContent();
			}
		});

		// The dismiss listener records the tooltip under the same key that mostrarTooltip checks.
		if (mostrarTooltip) {
			SimpleTooltip tooltip = new SimpleTooltip.Builder(getActivity())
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
					.build();

			tooltip.show();
		}

		super.onCreateOptionsMenu(menu, inflater);
	}
		
	/**
	 * True when a favourite mark exists for this alert id with type "docalert".
	 */
	private boolean thisIsFavorito() {
		FavoritosDataSource ds = new FavoritosDataSource(getActivity());
		ds.open();
		Favorito f = ds.getFavoritoMarkByTipoId("docalert", idAlerta);
		ds.close();
		
		if (f != null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Does nothing until an alert is loaded, because the network path fills docalert later.
	 * Otherwise it sends an analytics event carrying the alert id and passes the alert to
	 * ShareUtils.
	 */
	private void actionShareContent() {
		if (docalert == null) {
			return;
		}
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("id_alerta", String.valueOf(idAlerta));
		} catch (JSONException e) {}
		sendTrazaEvent("/Docalerts/Detalle/Evento/WhatsApp", jsonObject);
		ShareUtils.shareDocalert(getActivity(), docalert);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		
		// Shares the same action as the action-view listener set in onCreateOptionsMenu.
		if (id == R.id.menu_share) {
			actionShareContent();
			
			return true;
		} else if (id == R.id.menu_favoritos) {
			
			FavoritosDataSource ds = new FavoritosDataSource(getActivity());
			ds.open();
			
			// Removing only sets the flag to 0 with updateFavorito instead of deleting the row, so
			// a later add finds the row and sets the flag back to 1.
			if(isFav) {
				// QUITAR DE FAVORITOS				
				ds.updateFavorito(idAlerta, "docalert", 0);
				item.setIcon(R.drawable.ic_menu_favorito);
								
				isFav = false;
				
				// 1. Enviar traza a analytics
				analytics.sendTrazaFavAnalytics(String.valueOf(idAlerta), "docalert", 0);
				
				// 2. Enviar rest unbookmark markted
				RequestParams params = new RequestParams();
				params.put("nid", String.valueOf(idAlerta));
				params.put("type", "docalert");
				
				String urlService = idoctusWS.getUrlWebService("/services/rest/favoritos/unbookmark");
				favoritosSource.doRestBookmarkFavoritos(urlService, params);
				
			} else {
				// AGREGAR A FAVORITOS
				Favorito f = ds.getFavoritoByTipoId("docalert", idAlerta);
				
				// A new row needs the alert's title, so nothing happens while the alert is still
				// loading; the store is closed before this early return.
				if (f == null) {
					if (docalert == null) {
						ds.close();
						return true;
					}
					Favorito favorito = new Favorito();
					favorito.setId_contenido(idAlerta);
					favorito.setIsOn(1);
					favorito.setSeccion("docalert");
					favorito.setTimestamp(System.currentTimeMillis());
					favorito.setTipoContenido("docalert");
					favorito.setTitulo(docalert.getTitle());
					try {
						// The app's versionCode is stored with the favourite; a fixed 55 is used
						// if the package lookup fails.
						PackageManager packageManager = getActivity().getPackageManager();
						PackageInfo packageInfo = packageManager.getPackageInfo(getActivity().getPackageName(), 0);
						
						favorito.setVersion(packageInfo.versionCode);
					} catch (PackageManager.NameNotFoundException e) {
						LogIdoctus.e(TAG, "error");
						
						favorito.setVersion(55);
					}
					ds.createFavorito(favorito);
				} else {
					ds.updateFavorito(idAlerta, "docalert", 1);
				}
								
				// The icon and isFav change before the bookmark request is sent, so the menu does
				// not wait on the network.
				item.setIcon(R.drawable.ic_menu_favorito_activo);
				isFav = true;
				
				// 1. Enviar traza a analytics
				analytics.sendTrazaFavAnalytics(String.valueOf(idAlerta), "docalert", 1);
				
				// 2. Enviar rest bookmark markted
				RequestParams params = new RequestParams();
				params.put("nid", String.valueOf(idAlerta));
				params.put("type", "docalert");
				
				String urlService = idoctusWS.getUrlWebService("/services/rest/favoritos/bookmark");
				favoritosSource.doRestBookmarkFavoritos(urlService, params);
			}			
			
			// One open and close pair covers both branches; the early return above closes the
			// store itself.
			ds.close();
			
			return true;
		} 
		
		return super.onOptionsItemSelected(item);
	}
}
