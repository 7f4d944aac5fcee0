package com.taldedor.android.stwidoctus.visortemas.fragments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.taldedor.android.stwidoctus.visortemas.Constantes;
import com.taldedor.android.stwidoctus.visortemas.R;
import com.taldedor.android.stwidoctus.visortemas.datamanager.BDAbreviaturasAdapter;
import com.taldedor.android.stwidoctus.visortemas.datamanager.BDContenidosAdapter;
import com.taldedor.android.stwidoctus.visortemas.datamanager.BDSeccionesAdapter;
import com.taldedor.android.stwidoctus.visortemas.tools.FontManager;
import com.taldedor.android.stwidoctus.visortemas.tools.Herramientas;
import com.taldedor.android.stwidoctus.visortemas.tools.WebViewClientSemi;
import com.taldedor.android.stwidoctus.visortemas.views.WebViewTablas;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment para mostrar una tabla
 *
 */
public class FragmentTabla extends FragmentBase {
	private static final String TAG = FragmentTabla.class.getSimpleName();
	private static final boolean D = false;
	
	private WebViewTablas webView;
	private ProgressBar progressBar;
	private long contenidoId = -1L;

	// "views" adicionales para la action bar
	TextView breadcrumb;
	
	/**
	 * Crea el fragment con los argumentos necesarios.
	 * @param contenidoId ID del contenido
	 * @param seccionIdOrigen ID de la sección de origen
	 * @param tipoContenidoIdOrigen Tipo del contenido origen
	 * @param contenidoIdOrigen ID del contenido origen
	 * @return FragmentTabla
	 */
	public static FragmentTabla newInstance(Long contenidoId, long seccionIdOrigen, int tipoContenidoIdOrigen, long contenidoIdOrigen) {
		// contenidoId is unboxed by putLong, so passing null throws a NullPointerException here.
		// The origin content type is stored under "vt_tipoContenidoId", which has no "Origen"
		// suffix.
		FragmentTabla f = new FragmentTabla();
		
		// Paso el argumento con el contenidoId.
        Bundle args = new Bundle();
        args.putLong("vt_contenidoId", contenidoId);
        args.putLong("vt_contenidoIdOrigen", contenidoIdOrigen);
        args.putLong("vt_seccionIdOrigen", seccionIdOrigen);
        args.putInt("vt_tipoContenidoId", tipoContenidoIdOrigen);
        f.setArguments(args);
        
        return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Bundle args = getArguments();
		// getArguments() is non-null only when the fragment was built through newInstance. A
		// missing key yields 0, not the field's -1, so the check below also passes for 0.
		contenidoId = args.getLong("vt_contenidoId");
		long contenidoIdOrigen = args.getLong("vt_contenidoIdOrigen");
		
		if (contenidoId > -1) {
			// Busco el título del contenido para enviar la traza del análisis.
			BDContenidosAdapter bdContenidos = new BDContenidosAdapter(this.getActivity(), this.getContextoDB());
			bdContenidos.open();
			String titulo = bdContenidos.findTitulo(contenidoId);
			String tituloOrigen = bdContenidos.findTitulo(contenidoIdOrigen);
			bdContenidos.close();
			
			JSONObject propiedadesExtra = new JSONObject();
			// Without a title no property is added, not even the origin id. The trace is still
			// sent, with an empty JSONObject.
			if (titulo != null) {
				try {
					propiedadesExtra.put("nombre_tabla", titulo);
					propiedadesExtra.put("id_patologia", contenidoIdOrigen);
					propiedadesExtra.put("nombre_patologia", tituloOrigen);
				} catch (JSONException e) {
					// Se envía la traza sin las propiedades que falten.
				}
			}
			sendTrazaScreen("/Patolog\u00eda/Tabla/" + contenidoId, propiedadesExtra);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Limpio las vistas que hubiera en el contenedor.
		if (container != null) {
        	// Views left in the container by a previous fragment are dropped. inflate below does
        	// not attach the new root, because attachToRoot is false; container only supplies
        	// layout params.
        	container.removeAllViews();
        }
        View rootView = inflater.inflate(R.layout.fragment_tabla, container, false);
        
        breadcrumb = (TextView) rootView.findViewById(R.id.breadcrumb);
        initActionBar(rootView, R.string.vt_tablas_titulo);
		
		// Las tablas no van a tener autores de momento
        actionAutores.setVisibility(View.GONE);
		BDAbreviaturasAdapter bdAbreviaturas = new BDAbreviaturasAdapter(
				this.getActivity(), this.getContextoDB());
		boolean hasAbreviaturas = bdAbreviaturas.hasAbreviaturas();
		// Solo muestro el botón de abreviaturas si las hubiera y la app está configurada
		// para mostrarlas.
		if (Constantes.isMuestraAbreviaturas() && hasAbreviaturas) {
			actionAbbr.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE rather than GONE keeps the button's space in the action bar layout.
			actionAbbr.setVisibility(View.INVISIBLE);
		}
        
		webView = (WebViewTablas) rootView.findViewById(R.id.webViewTabla);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        
        // Cargo la fuente personalizada en todas las vistas del fragment
        FontManager.setTipoFuente(rootView, FontManager.FuentesPersonalizadas.FUENTE_AVANT_GARDE);
        // Cargo la tabla en el WebView
        new TablaRetriever(this.getActivity(), webView, contenidoId, progressBar).execute();
                
        return rootView;
    }
	
	/**
	 * Carga una tabla en un webview
	 *
	 */
	private class TablaRetriever extends AsyncTask<Void, Void, String> {
	    private final Context context;      
	    private final WebViewTablas webView;
	    private final long contentId;
	    private final ProgressBar procesando;
	    private String tituloBreadcrumb = null;
	    
	    public TablaRetriever(Context context, WebViewTablas wv, long contentId,
	    		ProgressBar pb) {
	        this.context = context;
	        this.contentId = contentId;
	        this.webView = wv;
	        this.procesando = pb;
	        
			// The constructor runs on the calling UI thread. The client is set and the previous
			// page cleared before any background work starts.
			webView.setWebViewClient(new WebViewClientSemi(getContextoDB()));
	        // Cargo la url vacía inicialmente.
	        webView.loadUrl("about:blank");
	    }
	
	    @Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			procesando.setVisibility(ViewGroup.VISIBLE);
        }
	    
		@Override
	    protected String doInBackground(Void... arg0) {
			// Cabecera escalable, con cabecera sticky y sin algoritmos
			StringBuilder sbHtml = new StringBuilder(Herramientas.constructCabeceraHtml(getActivity(),
					getContextoDB(), true, true, false));
			
			BDSeccionesAdapter bdSectionsAdapter = new BDSeccionesAdapter(getActivity(), getContextoDB());
			bdSectionsAdapter.open();
			String htmlTabla = bdSectionsAdapter
					.findHtmlAlgoritmoSeccionOTabla(contentId);
			bdSectionsAdapter.close();
			sbHtml.append(htmlTabla);
			sbHtml.append("</body></html>");
			
			String html = TextUtils.isEmpty(htmlTabla) ? null
					: Herramientas.reemplazarImagenesPorBase64(sbHtml.toString(), getActivity(), getContextoDB());
			
			// Por último, busco el título para el breadcrumb
			BDContenidosAdapter bdContenidos = new BDContenidosAdapter(
					getActivity(), getContextoDB());
			bdContenidos.open();
			// This is written on the background thread and read in onPostExecute. AsyncTask makes
			// fields set in doInBackground visible there.
			tituloBreadcrumb = bdContenidos.findTitulo(contentId);
			bdContenidos.close();
			
	        return html;
	    }
		
		@Override
		protected void onCancelled() {
			Toast.makeText(getActivity(), R.string.vt_err_no_tabla,
					Toast.LENGTH_LONG).show();
			
			super.onCancelled();
		}

	    @Override
	    protected void onPostExecute(final String html) {
	        super.onPostExecute(html);
	        if (!TextUtils.isEmpty(tituloBreadcrumb)) {
		        // Cambio el título de la action bar - breadcrumb
	        	breadcrumb.setText(tituloBreadcrumb);
	        	// El textview necesita que esté seleccionado para empezar a hacer scroll.
	        	breadcrumb.setSelected(true);
	        }
	        
	        if (!TextUtils.isEmpty(html)) {
	        	// Cargamos el html resultante en el WebView.
		        webView.loadDataWithBaseURL("file:///android_asset/visortemas/html/", html,
		        		"text/html", "UTF-8", null);
	        } else {
	        	Toast.makeText(getActivity(), R.string.vt_err_no_tabla,
	        			Toast.LENGTH_LONG).show();
	        }
	        
	        // The bar is hidden after both branches, so it does not stay visible once the load
	        // finishes.
	        procesando.setVisibility(ViewGroup.GONE);
	    }
	}
}
