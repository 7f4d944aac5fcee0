/*
 * Shows the detail screen for one multimedia item whose id comes from the fragment arguments. Each
 * onResume() loads the item and its related items from the local multimedia store, then fills the
 * text fields, the main image and a horizontal strip of related thumbnails. Tapping the main image
 * opens an image activity or a video activity depending on the item's format, and tapping a
 * related thumbnail loads a new instance of this fragment for that item. When the item's source
 * equals one fixed name, the strip is built from the AAOS store instead and its entries open PDFs.
 * The options menu toggles a favourite mark both in the local favourites store and on a remote
 * bookmark service.
 */
package com.cymezo.android.apps.id2.ui.multimedia;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cymezo.android.apps.id2.R;
import com.cymezo.android.apps.id2.model.db.aaos.AaosDataSource;
import com.cymezo.android.apps.id2.model.db.multimedia.MultimediaDataSource;
import com.cymezo.android.apps.id2.model.entities.aaos.AaosContenido;
import com.cymezo.android.apps.id2.model.entities.multimedia.ItemMedia;
import com.cymezo.android.apps.id2.ui.multimedia.video.IdoctusVideoFullActivity;
import com.cymezo.android.apps.id2.ui.reto.TouchImageActivity;
import com.cymezo.core.idoctus.ads.BannerView;
import com.cymezo.core.idoctus.common.LogIdoctus;
import com.cymezo.core.idoctus.model.db.favoritos.FavoritosDataSource;
import com.cymezo.core.idoctus.model.entities.favoritos.Favorito;
import com.cymezo.core.idoctus.tools.IdoctusFragment;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONException;

public class MediaDetailFragment extends IdoctusFragment {

	protected static final String TAG = "MultimediaFragment";
	private BannerView banner;
	private TextView titulo, descripcion, fuente, autor, keywords, copyright;
	private ImageView imagen, imgPlay;
	private LinearLayout imagenesScroll, cabeceraConteidoRel;
	/**
	 * Id of the item shown, defaulting to 0, and the key for every store lookup and for the
	 * favourite toggle.
	 */
	private int idMedia;
	/**
	 * Stays null until getMedia() succeeds, so the click handler, setDataFromMedia() and the
	 * favourite code check it before use.
	 */
	private ItemMedia imedia;
	/**
	 * Starts empty and is replaced only when getMedia() reaches that query.
	 */
	private ArrayList<ItemMedia> contenidoRelacionado = new ArrayList<ItemMedia>();
	/**
	 * Whether the item is marked favourite. It is set when the menu is built and flipped on each
	 * toggle, and it decides which toggle branch runs.
	 */
	private boolean isFav = false;
	/**
	 * Set to true by getMedia() when the source matches the fixed name. It selects which
	 * related-content builder setDataFromMedia() calls.
	 */
	private boolean isAAOS = false;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Falls back to 0 when the arguments carry no "id" (or there are none).
		// It must be read before setVariables(), which puts it into variables, and both run before super.onCreate().
		if (getArguments() == null) setArguments(new Bundle());
		idMedia   = getArguments().getInt("id", 0);
		setVariables();
		super.onCreate(savedInstanceState);
	}

	private void setVariables() {
		try {
			// A JSONException from put() is ignored, leaving id_media unset.
			variables.put("id_media", idMedia);
		} catch (JSONException e) {}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Without this, onCreateOptionsMenu() is never called and the favourite item does not
		// appear.
		setHasOptionsMenu(true);

		View view = inflater.inflate(R.layout.activity_multimedia_detail,container, false);

		setTitleToolbar(getResources().getString(R.string.ID_4000_titulo_controller));

		idMedia   = getArguments().getInt("id", 0);
		
		imgPlay = (ImageView) view.findViewById(R.id.img_play);
		
		imagen = (ImageView) view.findViewById(R.id.imagen);
		imagen.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Taps before a successful load do nothing.
				if(imedia == null) return;
				// Only the exact format "Imagen" counts as an image. Any other value goes to the
				// video activity, starting at position 0.
				if(imedia.getFormato().equals("Imagen")) {
					
					Intent intent = new Intent(getActivity(), TouchImageActivity.class);
			    	intent.putExtra("imageURL", imedia.getUrl_media());
			        startActivity(intent);
			        sendTrazaEvent("/Multimedia/Evento/Ver media", null);
					
				}
				else {
					Intent intent = new Intent(getActivity(),IdoctusVideoFullActivity.class);
		        	intent.putExtra("uri", imedia.getUrl_media());
		        	intent.putExtra("pos", 0);
		        	intent.putExtra("id", imedia.getId());
		            startActivity(intent);
		            sendTrazaEvent("/Multimedia/Evento/Ver video", null);
				}

			}
		});
		imagenesScroll = (LinearLayout) view.findViewById(R.id.imagenesScroll);

		titulo = (TextView) view.findViewById(R.id.titulo);
		descripcion = (TextView) view.findViewById(R.id.descripcion);
		fuente = (TextView) view.findViewById(R.id.fuente);
		autor = (TextView) view.findViewById(R.id.autor);
		keywords = (TextView) view.findViewById(R.id.keywords);
		copyright = (TextView) view.findViewById(R.id.copyright);
		cabeceraConteidoRel = (LinearLayout) view.findViewById(R.id.cab_contenido_rel);

		banner = (BannerView) view.findViewById(R.id.banner_view);

		return view;
	}

	@Override
	public void onResume() {

		super.onResume();
		// Reloads on every resume so returning to this screen shows current data. getMedia() must
		// run first because it sets imedia and isAAOS, which setDataFromMedia() reads.
		getMedia();
		setDataFromMedia();
		getBanners(banner, "/Multimedia/VerMedia", null);
	}

	private void getMedia() {
		// Any exception is logged, which leaves imedia and the related list as they were.
		// setDataFromMedia() then draws nothing if imedia is still null.
		try{
			MultimediaDataSource  dataSource = new MultimediaDataSource(getActivity());
			dataSource.open();
			imedia = dataSource.getMediaById(idMedia);

			contenidoRelacionado = dataSource.getContenidoRelacionado(idMedia);
			dataSource.close();
			// If getMediaById() returned null, this call throws and the catch logs it, after the
			// store has already been closed.
			if (imedia.getFuentes().equals("American Academy Orthopaedic Surgery")) {
				isAAOS = true;
			}
		}catch(Exception e){
			LogIdoctus.e(TAG, "Error loading media " + idMedia + ": " + e);
		}

	}

	private void setDataFromMedia() {

		if (imedia != null) {
			if(imedia.getFormato().equals("Imagen")) {
				// A null or empty URL skips loading, so the image view keeps whatever it showed
				// before.
				if(imedia.getUrl_media() != null && !imedia.getUrl_media().equals("")) {
					Picasso.with(getActivity())
							.load(imedia.getUrl_media())
							.into((imagen), new Callback(){
								@Override
								public void onSuccess() {
								}
								@Override
								public void onError() {
									// A failed download replaces the image with the placeholder
									// drawable.
									Picasso
											.with(getActivity())
											.load(R.drawable.nodisponible)
											.into(imagen);
								} });
				}
				imgPlay.setVisibility(View.GONE);
			} else {
				// Non-image items get a black background and the play overlay. The video itself
				// loads only when tapped.
				imagen.setImageResource(R.drawable.background_black);
				imgPlay.setVisibility(View.VISIBLE);
			}
			titulo.setText(imedia.getTitulo());
			
			descripcion.setText((imedia.getDescripcion()));
			
			fuente.setText(imedia.getFuentes());
			autor.setText(imedia.getAutor());
			keywords.setText(imedia.getPalabras_clave());
			copyright.setText(imedia.getCopyright());
			
			if (isAAOS) {
				setContenidoRelacionadoAAOS();
			} else {
				setContenidoRelacionado();
			}

		}
	}

	private void setContenidoRelacionado() {
		// Cleared first because every resume rebuilds the strip; without it, thumbnails would pile
		// up on each return.
		imagenesScroll.removeAllViews();
		if(contenidoRelacionado.size() > 0) {
			LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			for(int i= 0; i<contenidoRelacionado.size(); i++) {
				 View child = inflater.inflate(R.layout.itemmultimedia_imagen, null);
				 
				 // Copied into a final local so each listener keeps its own index. For example,
				 // the third thumbnail opens contenidoRelacionado.get(2).
				 final int position = i;
				 child.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						Bundle bundle = new Bundle();
						bundle.putInt("id", contenidoRelacionado.get(position).getId());
					    
					    MediaDetailFragment fragment = new MediaDetailFragment();
					    fragment.setArguments(bundle);
					    // The new fragment receives only the id argument and loads its own data
					    // when it resumes.
					    callbackNavigation.loadFragment(fragment);
					}
				});
				 
				 ImageView img = (ImageView) child.findViewById(R.id.mm_imagen);
				
				// Image items load their thumbnail URL and show an icon on error. All other
				// formats get a fixed play icon.
				if(contenidoRelacionado.get(i).getFormato().equals("Imagen")) {
					Picasso.with(getActivity()).load(contenidoRelacionado.get(i).getUrl_thumb())
					.error(R.drawable.icon_multimedia).into(img);
				} else {
					img.setImageResource(R.drawable.play_video);
				}
				
				imagenesScroll.addView(child);
			}
			// The header is shown only when at least one thumbnail was added.
			cabeceraConteidoRel.setVisibility(View.VISIBLE);
		} else {
			cabeceraConteidoRel.setVisibility(View.GONE);
		}
	}

	private void setContenidoRelacionadoAAOS() {
		imagenesScroll.removeAllViews();
		AaosDataSource dataSource = new AaosDataSource(getActivity());
		dataSource.open();
		// Looked up by the current media id on every redraw, unlike the generic list, which comes
		// from getMedia().
		ArrayList<AaosContenido> lista_contenido_rel = dataSource.getContenidoAdicionalFromIdContenido(idMedia);
		dataSource.close();

		int numI = lista_contenido_rel.size();
		// With no entries the header is hidden and the strip stays empty after removeAllViews().
		if(numI < 1) {
			cabeceraConteidoRel.setVisibility(View.GONE);
			return;
		}

		final long[] id_media_aaos = new long[numI];
		final ArrayList<String> descripcionesCRel = new ArrayList<String>();
		for (int i=0; i<numI; i++) {
			id_media_aaos[i] = lista_contenido_rel.get(i).getId();
			descripcionesCRel.add(lista_contenido_rel.get(i).getUrlContenidoAdd());
		}

		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		for(int j=0; j<numI; j++) {
			final int id_mediaAAOS = j;
			final AaosContenido item_crel = lista_contenido_rel.get(id_mediaAAOS);
			 View child = inflater.inflate(R.layout.itemmultimedia_imagen, null);
			 ImageView img = (ImageView) child.findViewById(R.id.mm_imagen);
			// Every AAOS entry shows the same icon.
			img.setImageResource(R.drawable.ico_aaos_multimedia);
			 child.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Entries with an empty URL ignore taps. The others open a PDF screen titled
					// with the related-content header string.
					if (!item_crel.getUrlContenidoAdd().equals("")) {
						navigation.goIdoctusPdfActivity(item_crel.getUrlContenidoAdd(),
								getResources().getString(R.string.ID_2900_cabecera_contenido_relacionado));
					}
				}
			 });

			imagenesScroll.addView(child);
		}
		cabeceraConteidoRel.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Cleared first so only this fragment's inflated items remain.
		menu.clear();
		inflater.inflate(R.menu.menu_home_favoritos, menu);
		
		// Read from the store each time the menu is built, so the icon reflects the stored mark
		// rather than a previous in-memory value.
		isFav = thisIsFavorito();
		if(isFav) menu.findItem(R.id.menu_favoritos).setIcon(R.drawable.ic_menu_favorito_activo);
		super.onCreateOptionsMenu(menu, inflater);
	}
	

	private boolean thisIsFavorito() {
		boolean favorito = false;

		FavoritosDataSource dataSource = new FavoritosDataSource(getActivity());
		dataSource.open();
		
		// Any non-null result for this type pair and id counts as a favourite.
		Favorito fav = dataSource.getFavoritoMarkByTipesId("multimedia", "aaos", idMedia);
		
		dataSource.close();

		if(fav != null) {
			favorito = true;
		}
		
		return favorito;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		//Comprueba el identificador de menu para identificar el submenu.
		if(item.getItemId() == R.id.menu_favoritos) {

			Favorito fav;
			FavoritosDataSource dataSource = new FavoritosDataSource(getActivity());
			dataSource.open();

			// Unmarking keeps the stored row and sets its flag to 0. It then reports the change to
			// analytics and sends the id as nid to the remote unbookmark endpoint.
			if(isFav) {
				dataSource.updateFavorito(idMedia, "multimedia", 0);
				item.setIcon(R.drawable.ic_menu_favorito);
				isFav = false;
				analytics.sendTrazaFavAnalytics(String.valueOf(idMedia),"multimedia", 0);

				RequestParams data = new RequestParams();
				data.put("nid", String.valueOf(idMedia));
				data.put("type", "multimedia");
				favoritosSource.doRestBookmarkFavoritos(idoctusWS.getUrlWebService("/services/rest/favoritos/unbookmark"), data);
			} else {

				// An existing row, for example one unmarked earlier, is switched back on; only
				// when none exists is a new row created.
				fav = dataSource.getFavoritoByTipoId("multimedia", idMedia);
				if(fav == null) {
					fav = new Favorito();
					fav.setId_contenido(idMedia);
					fav.setIsOn(1);
					fav.setSeccion("multimedia");
					fav.setTimestamp(System.currentTimeMillis());
					fav.setTipoContenido("multimedia");
					// The title stays unset if the media failed to load.
					if(imedia != null) fav.setTitulo(imedia.getTitulo());

					int version;
					// The stored version is the app's versionCode; the fixed fallback is used only
					// when the package lookup throws.
					try {
						version = getActivity().getPackageManager()
								.getPackageInfo(getActivity().getPackageName(), 0).versionCode;
						fav.setVersion(version);
					} catch (PackageManager.NameNotFoundException e) {
						LogIdoctus.e(TAG, "error");
						version = 55;
						fav.setVersion(version);
					}

					dataSource.createFavorito(fav);

				}else{
					dataSource.updateFavorito(idMedia, "multimedia", 1);
				}
				item.setIcon(R.drawable.ic_menu_favorito_activo);
				isFav = true;
				analytics.sendTrazaFavAnalytics(String.valueOf(idMedia),"multimedia", 1);

				RequestParams data = new RequestParams();
				data.put("nid", String.valueOf(idMedia));
				data.put("type", "multimedia");
				favoritosSource.doRestBookmarkFavoritos(idoctusWS.getUrlWebService("/services/rest/favoritos/bookmark"), data);

			}
			// Closed once after either branch, so both branches share the single open().
			dataSource.close();

			return true;
		}

		// Any other menu item is handed to the superclass.
		return super.onOptionsItemSelected(item);
	}

}
