package com.taldedor.android.stwidoctus.visortemas.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taldedor.android.stwidoctus.idoctussemi.Trazas;
import com.taldedor.android.stwidoctus.visortemas.R;
import com.taldedor.android.stwidoctus.visortemas.activities.NavegadorArbolSecciones;
import com.taldedor.android.stwidoctus.visortemas.datamanager.BDBibliografiaAdapter;
import com.taldedor.android.stwidoctus.visortemas.datamanager.BDContenidosAdapter;
import com.taldedor.android.stwidoctus.visortemas.datamanager.BDMediaAdapter;
import com.taldedor.android.stwidoctus.visortemas.datamanager.BDSeccionesAdapter;
import com.taldedor.android.stwidoctus.visortemas.entidades.Imagen;
import com.taldedor.android.stwidoctus.visortemas.entidades.Seccion;
import com.taldedor.android.stwidoctus.visortemas.entidades.SeccionBibliografia;
import com.taldedor.android.stwidoctus.visortemas.entidades.SeccionTemaCompleto;
import com.taldedor.android.stwidoctus.visortemas.enumeraciones.TIPO_CONTENIDO;
import com.taldedor.android.stwidoctus.visortemas.tools.FontManager;
import com.taldedor.android.stwidoctus.visortemas.tools.Herramientas;
import com.taldedor.android.stwidoctus.visortemas.tools.WebViewClientSemiSeccion;
import com.taldedor.android.stwidoctus.visortemas.views.WebViewSeccionDesplegable;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentIndiceTema extends FragmentBase {

    private static final boolean D = false;
    private static final String TAG = "FragmentIndicePatologia";

    // Callback al Activity para realizar ciertas acciones al hacer click en los elementos del índice
    private NavegadorArbolSecciones callbackNavegadorArbolSecciones;

    // El breadcrumb del tema que se muestra en la parte superior
    private TextView breadcrumb;
    // El título del tema
    private String tituloTema;

    // La lista de las secciones primarias del tema que se muestran en el índice
    private ArrayList<Seccion> seccionesPrimarias = new ArrayList<Seccion>();

    // La lista de identificadores de secciones desplegadas
    private Set<Long> idsDesplegados = new HashSet<Long>();

    // El carrusel de imágenes con la fotos de los temas
    private HorizontalScrollView carousel;

    // El bloque contenedor del carrusel de imágenes
    private RelativeLayout bloqueCarruselImagenes;

    // Los botones para desplazarse por el carrusel de imágenes
    private ImageButton btn_carousel_left;
    private ImageButton btn_carousel_right;

    private final Handler handlerScrollViews = new Handler();

    /**
     * @param tipoContenidoId El identificador del tipo de contenido
     * @param id El identificador del tema que se quiere mostrar
     * @return Una nueva instancia del fragment
     */
    public static FragmentIndiceTema newInstance(int tipoContenidoId, Long id) {

        FragmentIndiceTema fragment = new FragmentIndiceTema();

        Bundle args = new Bundle();
        args.putInt("vt_tipoContenidoId", tipoContenidoId);
        args.putLong("vt_contenidoId", id);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing argument reads as -1, and every id check in this class treats -1 as "no
        // topic", so no tracking is sent.
        long id = getArguments().getLong("vt_contenidoId", -1);

        JSONObject parametros = new JSONObject();

        // The title is looked up here only to label the tracking event, so the database is opened
        // and closed just for this call.
        if (id > -1) {
            BDContenidosAdapter bdContenidosAdapter = new BDContenidosAdapter(getActivity(), getContextoDB());
            bdContenidosAdapter.open();
            String nombrePatologia = bdContenidosAdapter.findTitulo(id);
            bdContenidosAdapter.close();

            try {
                parametros.put("id_patologia", id);
                parametros.put("nombre_patologia", nombrePatologia);
            } catch (JSONException e) {

            }

            // The event is sent only when Trazas returns a non-empty value for the runtime class's
            // simple name, so a subclass is looked up under its own name.
            if (!Trazas.getTrazaFromClassName(this.getClass().getSimpleName()).equals("")) {
                // onCreate sends a one-off "Creada" event, while onResume sends a "Mostrada"
                // screen hit on every resume.
                sendTrazaEvent("/Patolog\u00eda/Indice/" + nombrePatologia + "/" + "Creada", parametros);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        long id = getArguments().getLong("vt_contenidoId", -1);


        JSONObject parametros = new JSONObject();

        if (id > -1) {

            BDContenidosAdapter bdContenidosAdapter = new BDContenidosAdapter(getActivity(), getContextoDB());
            bdContenidosAdapter.open();
            String nombrePatologia = bdContenidosAdapter.findTitulo(id);
            bdContenidosAdapter.close();

            try {
                parametros.put("id_patologia", id);
                parametros.put("nombre_patologia", nombrePatologia);
            } catch (JSONException e) {

            }

            if (!Trazas.getTrazaFromClassName(this.getClass().getSimpleName()).equals("")) {
                sendTrazaScreen("/Patolog\u00eda/Indice/" + nombrePatologia + "/" + "Mostrada", parametros);
            }
        }
    }

    @Override
    protected JSONObject findTrazasParams() {

        JSONObject parametrosTraza = new JSONObject();

        try {

            long id = getArguments().getLong("vt_contenidoId", -1);

            if (id > -1) {
                BDContenidosAdapter bdContenidosAdapter = new BDContenidosAdapter(getActivity(), getContextoDB());
                bdContenidosAdapter.open();
                String nombrePatologia = bdContenidosAdapter.findTitulo(id);
                bdContenidosAdapter.close();
                // Unlike the events, these parameters carry only the topic title under the key
                // "Tema", not the ids.
                parametrosTraza.put("Tema", nombrePatologia);
            }

        } catch (JSONException e) {

        }

        return parametrosTraza;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The cast fails fast: the exception is logged and rethrown, so the host Activity must
            // implement NavegadorArbolSecciones.
            callbackNavegadorArbolSecciones = (NavegadorArbolSecciones) activity;
        } catch (ClassCastException e) {
            Log.w(TAG, "El fragment actual se ha adjuntado a un Activity que no implementa la interface "
                    + NavegadorArbolSecciones.class.getSimpleName());
            throw e;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Views left in the container are cleared before inflating, and inflation does not attach,
        // so the container ends up empty until the returned view is added.
        if (container != null) {
            container.removeAllViews();
        }

        View rootView = inflater.inflate(R.layout.fragment_home_tema, container, false);

        breadcrumb = (TextView) rootView.findViewById(R.id.breadcrumb);
        // On first creation tituloTema is usually still null here, because the sections task sets
        // it and rewrites the breadcrumb in onPostExecute.
        breadcrumb.setText(tituloTema);
        // setSelected(true) is what lets a TextView with marquee ellipsizing scroll its text.
        breadcrumb.setSelected(true);

        LinearLayout lista = (LinearLayout) rootView.findViewById(R.id.lista);

        // Establecemos el título en el action bar
        initActionBar(rootView, getContextoDB().getIdTituloActionBarTema() == null ?
                callbackNavegadorArbolSecciones.getResIdTituloActionBar() :
                getContextoDB().getIdTituloActionBarTema().intValue());

        // Inicialización del carrusel de imágenes
        carousel = (HorizontalScrollView) rootView.findViewById(R.id.carousel);
        bloqueCarruselImagenes = (RelativeLayout) rootView.findViewById(R.id.container_carousel);
        btn_carousel_left = (ImageButton) rootView.findViewById(R.id.btn_carousel_left);
        btn_carousel_right = (ImageButton) rootView.findViewById(R.id.btn_carousel_right);
        btn_carousel_left.setOnClickListener(listenerDesplazarCarousel);
        btn_carousel_right.setOnClickListener(listenerDesplazarCarousel);
        // The carousel stays hidden until the images task finds at least one image.
        bloqueCarruselImagenes.setVisibility(View.GONE);

        // Establecer la tipografía personalizada a todas las vistas del fragment
        FontManager.setTipoFuente(rootView, FontManager.FuentesPersonalizadas.FUENTE_AVANT_GARDE);

        // There is no default here, so a missing argument reads as 0 rather than -1.
        long id = getArguments().getLong("vt_contenidoId");

        BDSeccionesAdapter bdSeccionesAdapter = new BDSeccionesAdapter(getActivity(), getContextoDB());

        boolean hayAutores = bdSeccionesAdapter.hasAutoresEnContenido(id);

        // Muestra el botón de acción cuyo objetivo es mostrar el fragment con los autores de la patología
        if (hayAutores) {
            actionAutores.setVisibility(View.VISIBLE);
        } else {
            actionAutores.setVisibility(View.GONE);
        }

        // Buscamos las secciones primarias del tema de forma asíncrona
        new ConstructorSeccionesPrimarias(getActivity(), id, lista).execute();

        // Buscamos las imágenes del tema de forma asíncrona
        new ConstructorCarruselTema(getActivity(), id).execute();

        return rootView;
    }

    /**
     * Sections marked target_blank open as a new section; any other section toggles its inline
     * WebView. The expanded ids are kept in idsDesplegados, so rebuilding the list restores the
     * same items.
     */
    private void itemClicked(View listItem, Seccion seccion) {

        long id_seccion = seccion.getId_seccion();

        if (seccion.isTarget_blank()) {
            // Si está configurada la opción target blank de la seccion, se muestra el contenido como una nueva sección
            callbackNavegadorArbolSecciones.showSeccion(id_seccion);
        } else {
            // De lo contrario se muestra el contenido html dentro del propio WebView de la seccion
            // que tendrá configurado un contenido html con todo el contenido de la subsección.

            final LinearLayout webViewContainer = (LinearLayout) listItem.findViewById(R.id.webViewContainer);
            ImageView imageChevron = (ImageView) listItem.findViewById(R.id.chevron);

            if (idsDesplegados.contains(id_seccion)) {
                idsDesplegados.remove(id_seccion);
                webViewContainer.setVisibility(View.GONE);
                imageChevron.setImageResource(findResourceIdParaContextoDB(R.attr.vt_icono_arrow_right, R.drawable.menta_ic_arrow_right));
            } else {
                idsDesplegados.add(id_seccion);
                webViewContainer.setVisibility(View.VISIBLE);
                imageChevron.setImageResource(findResourceIdParaContextoDB(R.attr.vt_icono_arrow_down, R.drawable.menta_ic_arrow_down));

                // Tracking is sent only when a section is expanded, never when it is collapsed.
                long idPatologia = getArguments().getLong("vt_contenidoId", -1);

                TextView textoSeccion = (TextView) listItem.findViewById(android.R.id.text1);

                JSONObject parametros = new JSONObject();

                if (idPatologia > -1) {

                    try {
                        parametros.put("id_patologia", idPatologia);
                        parametros.put("id_epigrafe", id_seccion);
                    } catch (JSONException e) {

                    }

                    if (!Trazas.getTrazaFromClassName(this.getClass().getSimpleName()).equals("")) {
                        sendTrazaScreen("/Patolog\u00eda/Ep\u00edgrafe/1/" + textoSeccion.getText() + "/" + "Desplegado", parametros);
                    }
                }
            }

            // Forzar que se recalcule el layout del ítem tras cambiar la visibilidad del WebView
            listItem.requestLayout();
        }
    }

    /**
     * Tarea asíncrona que buscará las secciones primarias del tema y las almacenará en la
     * lista de {@link #seccionesPrimarias}
     */
    private class ConstructorSeccionesPrimarias extends AsyncTask<Void, Void, Long> {

        private final Context context;
        private final long contenidoId;

        /**
         * This is set only by the background step and read in onPostExecute, which runs after it.
         */
        private Boolean seccionUnica = false;
        private final LinearLayout lista;

        public ConstructorSeccionesPrimarias(Context context, long contenidoId, LinearLayout lista) {
            this.context = context;
            this.contenidoId = contenidoId;
            this.lista = lista;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Long doInBackground(Void... v) {

            // Buscar las secciones primarias del contenido
            BDSeccionesAdapter bdSeccionesAdapter = new BDSeccionesAdapter(context, getContextoDB());
            bdSeccionesAdapter.open();
            // This replaces the whole list. Its order is the database sections, then an optional
            // bibliography item, then "Tema completo" always last.
            seccionesPrimarias = bdSeccionesAdapter.findIndiceDelContenido(contenidoId);
            bdSeccionesAdapter.close();

            // Comprobar si hay bibliografía en el contenido
            BDBibliografiaAdapter bdBibliografiaAdapter = new BDBibliografiaAdapter(context, getContextoDB());
            bdBibliografiaAdapter.open();
            boolean showItemBibliografia = bdBibliografiaAdapter.hasItemsBibliografia(contenidoId);
            bdBibliografiaAdapter.close();

            if (showItemBibliografia) {
                // Se añade un item especial que contendrá la bibliografía
                SeccionBibliografia seccionBibliografia = new SeccionBibliografia(contenidoId, null);
                seccionesPrimarias.add(seccionBibliografia);
            }

            // The count is taken after the bibliography item but before "Tema completo". One
            // database section with no bibliography gives size 1, so the view jumps straight to
            // that section. One section plus bibliography gives size 2, so no jump happens.
            if (seccionesPrimarias.size() == 1) {
                seccionUnica = true;
            }

            // Añadir siempre el elemento "Tema completo"
            SeccionTemaCompleto seccion = new SeccionTemaCompleto(contenidoId);
            // This is added after the count, so it never affects seccionUnica.
            seccionesPrimarias.add(seccion);

            // Buscar el titulo del tema
            BDContenidosAdapter bdContenidosAdapter = new BDContenidosAdapter(context, getContextoDB());
            bdContenidosAdapter.open();
            tituloTema = bdContenidosAdapter.findTitulo(contenidoId);
            bdContenidosAdapter.close();
            // The Long result is always null and onPostExecute ignores it.
            return null;
        }

        @Override
        protected void onPostExecute(Long aLong) {
            super.onPostExecute(aLong);

            try {

                // Estos son los campos de cada uno de los items del índice
                TextView textoSeccion;
                ImageView iconoSeccion;
                WebViewSeccionDesplegable webViewSeccion;

                // Contenedor que contiene al WebView donde se muestra el html
                LinearLayout webViewContainer;
                // Por cada sección primaria del tema se añade un item al índice del tema
                for (final Seccion seccion : seccionesPrimarias) {

                    RelativeLayout listItem = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.list_item_desplegable, null);

                    textoSeccion = (TextView) listItem.findViewById(android.R.id.text1);
                    iconoSeccion = (ImageView) listItem.findViewById(R.id.icon);
                    webViewSeccion = (WebViewSeccionDesplegable) listItem.findViewById(R.id.webViewDesplegable);
                    webViewContainer = (LinearLayout) listItem.findViewById(R.id.webViewContainer);

                    // Opción que permite activar el zoom en el webview de la sección correspondiente.
                    webViewSeccion.setZoomable(seccion.isZoomable());

                    // The icon depends only on whether the section has HTML, not on target_blank.
                    if (seccion.getContenido_html() != null) {
                        // Si la sección tiene definido un contenido html es que se trata de una sección final (sin subsecciones)
                        iconoSeccion.setImageResource(findResourceIdParaContextoDB(R.attr.vt_icono_seccion_final, R.drawable.menta_ic_seccion_final));
                    } else {
                        // De lo contrario usaremos un icono distinto
                        iconoSeccion.setImageResource(findResourceIdParaContextoDB(R.attr.vt_icono_seccion, R.drawable.menta_ic_seccion));
                    }

                    if (seccion.isTarget_blank()) {
                        // Las secciones marcadas con atributo target_blank no tendrán contenido html insertado en el webView
                        webViewContainer.setVisibility(View.GONE);
                    } else {

                        // Asistente de cliente para el WebView del índice del tema
                        WebViewClientSemiSeccion webViewClientSemi = new WebViewClientSemiSeccion(getContextoDB());
                        webViewClientSemi.setCallbackFragment(FragmentIndiceTema.this);
                        webViewClientSemi.setCallbackActivityTema(callbackNavegadorArbolSecciones);

                        webViewSeccion.setWebViewClient(webViewClientSemi);

                        StringBuilder builderHtml = new StringBuilder();
                        // The page is built in order: header, section HTML, optional modal script,
                        // then the closing tags, which must stay last so the script lands inside
                        // the body.
                        builderHtml.append(Herramientas.constructCabeceraHtml(getActivity(), getContextoDB(), seccion.isZoomable(), false, true));

                        if (seccion.getContenido_html() != null) {
                            builderHtml.append(seccion.getContenido_html());
                        }

                        // The marker is searched for in the whole page so far, including the
                        // header.
                        if (builderHtml.toString().contains("data-idoctus-modaltarget")) {

                            // The injected script calls $(...), so it only works if the header
                            // loads jQuery. It calls the bridge under the name "Android", which
                            // must match the name passed to addJavascriptInterface below.
                            builderHtml.append("<script>");
                            builderHtml.append("function showNativeModal(html){ Android.showNativeModal(html); }");
                            builderHtml.append("$(document).ready(function(ev) {");
                            builderHtml.append("$('[data-idoctus-modaltarget]').off('click').on('click', function(ev) {");
                            builderHtml.append("ev.preventDefault();");
                            builderHtml.append("var _id = $(this).attr('data-idoctus-modaltarget');");
                            builderHtml.append("var content = $('#'+_id).html();");
                            builderHtml.append("showNativeModal(content);");
                            builderHtml.append("});");
                            builderHtml.append("});");
                            builderHtml.append("</script>");

                            webViewSeccion.addJavascriptInterface(new WebAppInterface(getActivity()), "Android");
                        }

                        builderHtml.append("</body></html>");

                        // Reemplazar las imágenes por su versión en Base64
                        String sNewHtml = Herramientas.reemplazarImagenesPorBase64(builderHtml.toString(), getActivity(), getContextoDB());

                        webViewSeccion.loadDataWithBaseURL("file:///android_asset/visortemas/html/", sNewHtml, "text/html", "UTF-8", null);

                        // This restores the expanded state for sections the user had opened before
                        // the list was rebuilt.
                        if (idsDesplegados.contains(seccion.getId_seccion())) {
                            webViewContainer.setVisibility(View.VISIBLE);
                        } else {
                            webViewContainer.setVisibility(View.GONE);
                        }
                    }

                    // The two synthetic items have no title of their own, so their labels come
                    // from string resources.
                    if (seccion instanceof SeccionBibliografia) {
                        // Si al final del índice se añade un item para mostrar la bibliografía, le ponemos un título
                        // adecuado que se encuentra en los R.strings
                        textoSeccion.setText(R.string.vt_biblio);
                    } else if (seccion instanceof SeccionTemaCompleto) {
                        textoSeccion.setText(R.string.vt_tema_completo);
                    } else {
                        textoSeccion.setText(seccion.getSeccion());
                    }

                    // Añadimos el ítem de la sección en la lista de secciones
                    lista.addView(listItem);

                    // Escuchar el evento de click
                    listItem.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Each listener captures its own item and section, so a click toggles
                            // only that row.
                            itemClicked(listItem, seccion);
                        }
                    });
                }

                // Se muestra el breadcrumb del tema en la parte superior con el título de la patología
                breadcrumb.setText(tituloTema);
                breadcrumb.setSelected(true);

                // Establecer la tipografía personalizada a todas las vistas hijas de la lista
                FontManager.setTipoFuente(lista, FontManager.FuentesPersonalizadas.FUENTE_AVANT_GARDE);


                // get(0) is the first item in list order, because "Tema completo" was appended
                // after it.
                if (seccionUnica) {
                    // Si el contenido tiene una única sección primaria, se muestra directamente
                    Seccion seccion = seccionesPrimarias.get(0);
                    callbackNavegadorArbolSecciones.showSeccion(seccion.getId_seccion(), false);
                }
            } catch (Exception ex) {
                Log.e(TAG, "Error al construir el índice del tema", ex);

            }
        }
    }

    /**
     * Tarea asíncrona que se encarga de construir el listado con las imágenes del tema
     */
    private class ConstructorCarruselTema extends AsyncTask<Void, Void, Void> {

        private final Context context;
        private final long contentId;
        private final LinearLayout contenedor;

        private final List<Imagen> imagenes = new ArrayList<Imagen>();

        public ConstructorCarruselTema(Context context, long contentId) {
            this.context = context;
            this.contentId = contentId;
            // This runs on the calling thread when the task is constructed, so carousel must
            // already be set.
            this.contenedor = (LinearLayout) carousel.findViewById(R.id.carousel_inner);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Thumbnails and arrows from a previous run are cleared and hidden before the new
            // images arrive.
            contenedor.removeAllViews();
            btn_carousel_left.setVisibility(View.GONE);
            btn_carousel_right.setVisibility(View.GONE);
        }

        @Override
        protected Void doInBackground(Void... params) {

            BDMediaAdapter bdMediaAdapter = new BDMediaAdapter(context, getContextoDB());
            bdMediaAdapter.open();
            List<Imagen> listaImagenes = bdMediaAdapter.fetchImagenesDeTema(contentId);
            bdMediaAdapter.close();

            imagenes.addAll(listaImagenes);
            // The images were copied into imagenes first, so clearing the returned list does not
            // empty the carousel data.
            listaImagenes.clear();

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            try {
                if (imagenes != null && !imagenes.isEmpty()) {
                    bloqueCarruselImagenes.setVisibility(View.VISIBLE);

                    ImageView miniatura;

                    for (final Imagen imagen : imagenes) {
                        miniatura = (ImageView) LayoutInflater.from(context).inflate(R.layout.imagen_carousel, carousel, false);
                        miniatura.setImageDrawable(new BitmapDrawable(getActivity().getResources(), imagen.getBitmap()));
                        // The tag must stay a Long because the click listener only acts on Long
                        // tags.
                        miniatura.setTag(new Long(imagen.getId_media()));
                        miniatura.setOnClickListener(listenerClickFotoCarousel);
                        contenedor.addView(miniatura);
                    }

                    // Widths are 0 until the new thumbnails are laid out, so the check runs 300 ms
                    // later instead of immediately.
                    handlerScrollViews.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            int contenedorWidth = contenedor.getWidth();
                            // The arrows appear only when the content is wider than the carousel's
                            // inner width. For example, with a carousel 400 wide and 10 padding on
                            // each side, content 390 wide gives 400 >= 410, which is false, so the
                            // arrows show. Content 380 wide gives 400 >= 400, so they stay hidden.
                            boolean anchoVisible = carousel.getWidth() >= (contenedorWidth + carousel.getPaddingLeft() + carousel.getPaddingRight());

                            if (!anchoVisible) {
                                btn_carousel_left.setVisibility(View.VISIBLE);
                                btn_carousel_right.setVisibility(View.VISIBLE);
                            }
                        }
                    }, 300);
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * One listener serves both arrows, telling them apart by the view that was clicked.
     */
    View.OnClickListener listenerDesplazarCarousel = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.equals(btn_carousel_left)) {
                carousel.arrowScroll(View.FOCUS_LEFT);
            } else if (v.equals(btn_carousel_right)) {
                carousel.arrowScroll(View.FOCUS_RIGHT);
            }
        }
    };

    View.OnClickListener listenerClickFotoCarousel = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getTag() != null && v.getTag() instanceof Long) {
                long mediaId = ((Long) v.getTag()).longValue();
                new ConstructorImagenDeCarouselToClick(getActivity(), mediaId).execute();
            }
        }
    };

    private class ConstructorImagenDeCarouselToClick extends AsyncTask<Void, Void, Long> {

        private final Context context;
        private final long mediaId;

        public ConstructorImagenDeCarouselToClick(Context context, long mediaId) {
            this.context = context;
            this.mediaId = mediaId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Long doInBackground(Void... params) {

            // Buscar el contenido que contiene el media pulsado
            BDSeccionesAdapter bdSeccionesAdapter = new BDSeccionesAdapter(context, getContextoDB());
            bdSeccionesAdapter.open();
            // The result is null when no content is found for the media, and onPostExecute then
            // does nothing.
            Long contenidoFoto = bdSeccionesAdapter.findContenidoImagenDeMedia(mediaId);
            bdSeccionesAdapter.close();

            return contenidoFoto;
        }

        @Override
        protected void onPostExecute(Long contenidoFoto) {
            super.onPostExecute(contenidoFoto);

            if (contenidoFoto != null) {
                // Se muestra el modal con la imagen
                FragmentIndiceTema.super.openModalMiddle(TIPO_CONTENIDO.IMAGEN, contenidoFoto);
            }
        }
    }
}
