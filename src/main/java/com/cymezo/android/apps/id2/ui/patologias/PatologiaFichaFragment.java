/*
 * Builds the detail screen for one pathology, identified by the "id" argument (default -1), from
 * the local pathology database. onCreateView reads the arguments, binds the layout containers and
 * loads the pathology and its top-level sections. onActivityCreated requests a banner for this
 * pathology. Each onResume clears and rebuilds every row: an optional image strip, the abstract,
 * the sections, the bibliography, the authors, and the update and society notes. Each row is bound
 * to a listener that opens another screen with the text it needs passed as extras, so those
 * screens do not query the database again.
 */
package com.cymezo.android.apps.id2.ui.patologias;

import android.content.Context;
import android.content.Intent;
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
import com.cymezo.android.apps.id2.model.db.patologia.PatologiaDataSource;
import com.cymezo.android.apps.id2.model.entities.patologia.Item_bibliografia_patologia;
import com.cymezo.android.apps.id2.model.entities.patologia.Item_cuadropatologia;
import com.cymezo.android.apps.id2.model.entities.patologia.Item_epigrafepatologia;
import com.cymezo.android.apps.id2.model.entities.patologia.Item_mediapatologia;
import com.cymezo.android.apps.id2.model.entities.patologia.Item_patologia;
import com.cymezo.core.idoctus.ads.BannerView;
import com.cymezo.core.idoctus.model.db.favoritos.FavoritosDataSource;
import com.cymezo.core.idoctus.model.entities.favoritos.Favorito;
import com.cymezo.core.idoctus.tools.IdoctusFragment;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;

public class PatologiaFichaFragment extends IdoctusFragment {
	// For Debugging
    protected static final String TAG = "PatologiaFichaFragment";

	private BannerView banner;
	private Item_patologia itemPat = new Item_patologia();
	private ArrayList<Item_epigrafepatologia> itemsEpi = new ArrayList<Item_epigrafepatologia>();

	private LinearLayout imagenesPatolo, btnVerImagenes;
	private LinearLayout imagenesScroll;
	private LinearLayout llContainer1;
	private LinearLayout llContainer2;
	private LinearLayout llContainer3;
	private LinearLayout llContainer4;
	
	/**
	 * Screen title: starts as the default string, is replaced by the "titulo" argument when
	 * present, and is passed on to every screen opened from here.
	 */
	String TITULO = "";

	/**
	 * Pathology id from the arguments; -1 when none is given, and the same value is then used for
	 * the queries, the banner and the extras.
	 */
	long ID = -1;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		// ID is read before setVariables runs so that "id_patologia" holds the argument value
		// rather than the default -1.
		Bundle args = getArguments();
		if (args != null){
			ID = args.getLong("id",-1);
		}
		setVariables();
		super.onCreate(savedInstanceState);
	}
	  
    /**
     * The JSONException from put is swallowed, so a failed put leaves the "id_patologia" entry
     * unset and does not stop creation.
     */
    private void setVariables() {
        try
        {
            variables.put("id_patologia", this.ID);
        }
        catch (JSONException e)
        {
        }
    }
    
    
    
    
    
	
	@Override
	public View onCreateView(LayoutInflater InflarViews, ViewGroup container, Bundle savedInstanceState){
		setHasOptionsMenu(true);
		View rootView = InflarViews.inflate(R.layout.patologia_ficha, container, false);


		// Title resolution order: the default string, then the "titulo" argument, then the
		// pathology title from the database once it has loaded. For example, with the argument
		// "Asma" and a non-null database title "Asma bronquial", the toolbar ends up showing the
		// database title.
		TITULO = getResources().getString(R.string.ID_2700_titulo_controller);				
		Bundle args = getArguments();
		if (args != null){
			String titulo = args.getString("titulo");
			if (titulo != null){ TITULO = titulo;}
			ID = args.getLong("id",-1);	
		}
		setTitleToolbar(TITULO);
		
		imagenesPatolo = (LinearLayout) rootView.findViewById(R.id.imagenesPatolo);
		btnVerImagenes = (LinearLayout) rootView.findViewById(R.id.btn_ver_imagenes);
		imagenesScroll = (LinearLayout) rootView.findViewById(R.id.imagenesScroll);
		banner = (BannerView) rootView.findViewById(R.id.banner_view);
		llContainer1 = (LinearLayout) rootView.findViewById(R.id.llPatologiaFichaContainer1);	
		llContainer2 = (LinearLayout) rootView.findViewById(R.id.llPatologiaFichaContainer2);
		llContainer3 = (LinearLayout) rootView.findViewById(R.id.llPatologiaFichaContainer3);
		llContainer4 = (LinearLayout) rootView.findViewById(R.id.llPatologiaFichaContainer4);		
		
		// Both loads run synchronously on the UI thread while the view is created. setLayouts
		// depends on itemPat and itemsEpi being filled before the first onResume.
		itemPat = getDataDBByID(ID);
		
		itemsEpi = getDataDBCapitulosByID(ID);
		if (itemPat.get_title() != null ){ setTitleToolbar(itemPat.get_title()); }		

		return rootView;
		
	}
	
	@Override
	public void onActivityCreated (Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);
		
		HashMap<String, String> params = new HashMap<String, String>();				
		params.put("id_patologia", String.valueOf(ID));				
		// Banner parameters are strings, so the id is converted; with no argument this sends "-1".
		getBanners(banner, "/Patologias/Ficha", params);	        
		
			
	}
	
	
	@Override
	public void onResume(){
		super.onResume();		
		// The rows are built here rather than in onCreateView. Because setLayouts clears its
		// containers first, returning to this screen rebuilds the rows instead of adding them a
		// second time.
		setLayouts();	
	}
	
	/**
	 * Each of these helpers opens its own PatologiaDataSource, runs a single query and closes it
	 * again. No connection is kept between calls.
	 */
	private Item_patologia getDataDBByID(long _id) {
		PatologiaDataSource datasource;
		datasource = new PatologiaDataSource(getActivity());
		datasource.open();
		Item_patologia _item = datasource.get_patologiaByID(_id);
		datasource.close();
		return _item;
	}
	
	private ArrayList<Item_epigrafepatologia> getDataDBCapitulosByID(long _id) {
		PatologiaDataSource datasource;
		datasource = new PatologiaDataSource(getActivity());
		datasource.open();
		ArrayList<Item_epigrafepatologia> _items = datasource.get_epigrafeCapitulosByID(_id) ;
		datasource.close();
		return _items;
	}
	
	private ArrayList<Item_cuadropatologia> getCuadrosByID(long _id){
		PatologiaDataSource datasource;
		datasource = new PatologiaDataSource(getActivity());
		datasource.open();
		ArrayList<Item_cuadropatologia> _items = datasource.get_cuadrospatologiaByID(_id) ;
		datasource.close();
		return _items;
	}
	
	private ArrayList<Item_bibliografia_patologia> getBiblioByID(long _id){
		PatologiaDataSource datasource;
		datasource = new PatologiaDataSource(getActivity());
		datasource.open();
		ArrayList<Item_bibliografia_patologia> _biblio = datasource.getAll_bibliografia_patologiaByPatologia_id(_id) ;
		datasource.close();
		return _biblio;
	}
	
	
	
	private void setLayouts(){
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// All four containers and the image strip are emptied first, because this runs on every
		// resume.
		llContainer1.removeAllViews();
		llContainer2.removeAllViews();
		llContainer3.removeAllViews();
		llContainer4.removeAllViews();

		imagenesScroll.removeAllViews();
		
		// A nonzero multimedia flag turns on the image strip. When the flag is 0, the strip's
		// visibility is left as the layout sets it and no thumbnail is added.
		if (itemPat.get_tienemultimedia() != 0){
			imagenesPatolo.setVisibility(View.VISIBLE);
			PatologiaDataSource datasource;
			datasource = new PatologiaDataSource(getActivity());
			datasource.open();
			final ArrayList<Item_mediapatologia> mediaItems = datasource.getAll_mediapatologiaByID(ID) ;
			datasource.close();

			for (int i= 0; i < mediaItems.size(); i++){

				 // A final copy of the loop index, so that each click listener remembers its own
				 // thumbnail position.
				 final int position = i;
				
				View itemLayout = inflater.inflate(R.layout.itempatologia_imagen, null);
				itemLayout.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {		
						Intent intent = new Intent(getActivity(), PatologiaDetalleActivity.class);
						Bundle b = new Bundle();
						
						b.putLong("id_patologia", ID);
						b.putInt("id", position);
						// The whole media list goes with each tap, plus the tapped position as
						// "id". The detail screen can then start at that image without querying
						// the database, for example index 2 of a list of 5.
						b.putParcelableArrayList("items_mediapatologia", mediaItems);
						intent.putExtras( b );
						
						// FLAG_ACTIVITY_CLEAR_TOP makes an existing instance of the detail
						// activity, if one is already in the task, handle this intent, and
						// finishes any activities above it.
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);		          
						startActivity(intent);

					}
				});
				
				ImageView imagen = (ImageView) itemLayout.findViewById(R.id.pat_imagen);
				// Picasso loads each thumbnail asynchronously from its URL and shows the pathology
				// icon if the load fails.
				Picasso.with(getActivity())
				.load(mediaItems.get(i).get_media_url())
				.error(R.drawable.icon_patologias)
				.into(imagen);
				
				imagenesScroll.addView(itemLayout);
			}
			
			btnVerImagenes.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					Intent intent = new Intent( getActivity(), PatologiaVerImagenesActivity.class );
					Bundle b = new Bundle();
					
					b.putLong("id", ID );
					b.putString("titulo", TITULO );
					intent.putExtras( b );					
					startActivity(intent);
					
				}
			});
		}
		
		//CONTENIDO 
		View itemLayout = inflater.inflate(R.layout.itempatologia_ficha, null);		
		llContainer1.addView(itemLayout);
		
		TextView _titulo = (TextView) itemLayout.findViewById(R.id.textTituloPatologiaFichaItem);
		String TEXTO = getResources().getString(R.string.ID_2705_resumen);
		_titulo.setText(TEXTO);
				
		// The abstract row passes an empty subchapter and the pathology abstract as the text for
		// the web view.
		setClickWebViewActivity(itemLayout, ID, TITULO, TEXTO, "", itemPat.get_abstract());
		
		View line = getLineSeparator(inflater);
		llContainer1.addView(line);
		
		//EPIGRAFE
		
				
		int _counts = itemsEpi.size();
		
		for (int i = 0; i < _counts; i++){
			Item_epigrafepatologia item = itemsEpi.get(i); 
		
			View itemLayoutEpi = inflater.inflate(R.layout.itempatologia_ficha, null);		
			llContainer2.addView(itemLayoutEpi);
			
			TextView _tituloEpi = (TextView) itemLayoutEpi.findViewById(R.id.textTituloPatologiaFichaItem);
			_tituloEpi.setText(item.get_title());
			
			// A section with no subsections (flag 0) opens its content directly in the web view.
			// Otherwise its id goes to PatologiaFichaSubActivity, which lists the child sections.
			if (item.get_tiene_subcapitulos() == 0) {
				setClickWebViewActivity(itemLayoutEpi, ID, TITULO, item.get_title(), "", item.get_content());	
			}else{
				setClickFichaSubActivity(itemLayoutEpi, ID, item.get_id(), TITULO, item.get_title(),  "", item.get_content());				
			}
			
			View lineEpi = getLineSeparator(inflater);
			llContainer2.addView(lineEpi);
			
		}
		
		//BIBLIOGRAFIA
		if (itemPat.get_tienebibliografia() != 0){
			View itemLayoutBi = inflater.inflate(R.layout.itempatologia_ficha, null);		
			llContainer2.addView(itemLayoutBi);
			
			TextView _tituloBi = (TextView) itemLayoutBi.findViewById(R.id.textTituloPatologiaFichaItem);
			
			_tituloBi.setText(R.string.ID_2820_bibliografia);

			View lineBi = getLineSeparator(inflater);
			llContainer2.addView(lineBi);
	
		
			// Bibliography entries are concatenated into one HTML string, each in italics followed
			// by two line breaks. For example, entries "A" and "B" give
			// "<i>A</i><br><br><i>B</i><br><br>". No entries give an empty text.
			ArrayList<Item_bibliografia_patologia> items = getBiblioByID(ID);
			int _counts_items = items.size();	
			String _texto_bibliografia = "";
			for (int i = 0; i < _counts_items; i++){
				Item_bibliografia_patologia item = items.get(i);			
				_texto_bibliografia = _texto_bibliografia + "<i>" + item.get_texto() + "</i><br><br>";
			}	
			
			setClickWebViewActivity(itemLayoutBi, ID, TITULO, getResources().getString(R.string.ID_2820_bibliografia), "", _texto_bibliografia);
			
			
		}
		
		
		//AUTORES
		
		View itemLayoutAu = inflater.inflate(R.layout.itempatologia_ficha, null);		
		itemLayoutAu.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {		
				Intent intent = new Intent(getActivity(), PatologiaAutoresActivity.class);
				Bundle b = new Bundle();				
				b.putLong("id", ID );
				b.putString("titulo", TITULO );
				b.putString("autores", itemPat.get_autores() );
				b.putString("copyright", itemPat.get_copyright() );			
				b.putString("referencias", itemPat.get_referencias() );
				
				intent.putExtras( b );					
				startActivity(intent);

			}
		});
		llContainer2.addView(itemLayoutAu);
		
		TextView _tituloAu = (TextView) itemLayoutAu.findViewById(R.id.textTituloPatologiaFichaItem);
		_tituloAu.setText(R.string.ID_2705_autores_y_copyright);		
			
		View lineAu = getLineSeparator(inflater);
		llContainer2.addView(lineAu);
		
	
		// Container 3 is shown only when at least one of the update text and the society text is
		// non-empty. Inside it, each text gets its own row only when that text is non-empty.
		if (itemPat.get_actualizaciones().equals("") && itemPat.get_informacionsociedades().equals("")){
			llContainer3.setVisibility(View.GONE);
		}else{
			llContainer3.setVisibility(View.VISIBLE);
			
			//ACTUALIZADOS
			if (!itemPat.get_actualizaciones().equals("")){
				View itemLayoutAt = inflater.inflate(R.layout.itempatologia_ficha, null);		
				llContainer3.addView(itemLayoutAt);
				
				TextView _tituloAt = (TextView) itemLayoutAt.findViewById(R.id.textTituloPatologiaFichaItem);
				_tituloAt.setText(R.string.ID_2705_actualizaciones_idoctus);
				setClickWebViewActivity(itemLayoutAt, ID, TITULO, getResources().getString(R.string.ID_2705_actualizaciones_idoctus), "", itemPat.get_actualizaciones());
			
				View lineAt = getLineSeparator(inflater);
				llContainer3.addView(lineAt);
			}
			
			//SOCIEDADES
			if (!itemPat.get_informacionsociedades().equals("")){
				View itemLayoutSo = inflater.inflate(R.layout.itempatologia_ficha, null);		
				llContainer3.addView(itemLayoutSo);
				
				TextView _tituloSo = (TextView) itemLayoutSo.findViewById(R.id.textTituloPatologiaFichaItem);
				_tituloSo.setText(R.string.ID_2705_informacion_de_sociedades);
				setClickWebViewActivity(itemLayoutSo, ID, TITULO, getResources().getString(R.string.ID_2705_informacion_de_sociedades), "", itemPat.get_informacionsociedades());
			
				View lineSo = getLineSeparator(inflater);
				llContainer3.addView(lineSo);
			}
			
		
					
		}
		
		// Container 4 is always hidden on this screen.
		llContainer4.setVisibility(View.GONE);
		
	}
	
	private View getLineSeparator(LayoutInflater inflater){
		return inflater.inflate(R.layout.line_separator, null);
	}
	
	/**
	 * The values are captured as final parameters when the row is bound. A tap therefore sends
	 * what the row held at that time, under the keys "id", "titulo", "capitulo", "subcapitulo" and
	 * "text".
	 */
	private void setClickWebViewActivity(View view, final long id, final String  titulo,  final String capitulo,  final String subcapitulo, final String text){
		
		view.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {		
				Intent intent = new Intent(getActivity(), PatologiaWebViewActivity.class);
				Bundle b = new Bundle();
				b.putLong("id", id);
				b.putString("titulo", titulo);
				b.putString("capitulo", capitulo);
				b.putString("subcapitulo", subcapitulo);
				b.putString("text", text);
				
				
				intent.putExtras( b );	
				startActivity(intent);
						

			}
		});
	}
	
	/**
	 * Like setClickWebViewActivity, but it also sends the section id as "id_epigrafe" and sends
	 * the section content under "texto_epigrafe" rather than "text".
	 */
	private void setClickFichaSubActivity(View view, final long id, final String id_epigrafe, final String  titulo,  final String capitulo,  final String subcapitulo, final String text){
		
		view.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {		
				Intent intent = new Intent(getActivity(), PatologiaFichaSubActivity.class);
				Bundle b = new Bundle();
				b.putLong("id", id);
				b.putString("id_epigrafe", id_epigrafe);
				b.putString("titulo", titulo);
				b.putString("capitulo", capitulo);
				b.putString("subcapitulo", subcapitulo);
				b.putString("texto_epigrafe", text);
				
				
				intent.putExtras( b );	
				startActivity(intent);
						

			}
		});
	}
	
	 
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
	    // Clearing first removes any items the host has already added, so the menu shows only the
	    // menu_home items.
	    menu.clear();
	    inflater.inflate(R.menu.menu_home, menu);
	    super.onCreateOptionsMenu(menu, inflater);

	}
	
	/**
	 * Returns true when the favourites store holds an entry of type "patologia" for this ID.
	 */
	private boolean thisIsFavorito(){
		FavoritosDataSource datasource;
		datasource = new FavoritosDataSource(getActivity());
		datasource.open();
		Favorito _fav = datasource.getFavoritoMarkByTipoId("patologia", ID);
		datasource.close();
		if(_fav == null){ return false; }else{return true;}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
	        // The favourites item is consumed by returning true. Every other item goes to the
	        // superclass.
	        case R.id.menu_favoritos: {
	            return true;
	        }

	    }

	    return super.onOptionsItemSelected(item);
	}
	

}
