/*
 * Shows one expert answer, chosen by the integer "id" argument, with its author, category,
 * question, HTML answer and bibliography. The id is stored in the inherited variables object in
 * both onCreate and onCreateView. In onActivityCreated the answer and its bibliography are read
 * through two separate open-query-close data source calls, and the views found in onCreateView are
 * then filled. Each bibliography entry opens its URL in a webview fragment through the navigation
 * callback. A banner image is loaded last, whether or not an answer was found.
 */
package com.cymezo.android.apps.idoctus.covid.views.respuestas;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.cymezo.android.apps.idoctus.covid.R;
import com.cymezo.android.apps.idoctus.covid.io.db.home.CovidDataSource;
import com.cymezo.android.apps.idoctus.covid.io.db.respuestas.RespuestasExpertasDataSource;
import com.cymezo.android.apps.idoctus.covid.io.model.Bibliografia;
import com.cymezo.android.apps.idoctus.covid.io.model.RespuestasExpertas;
import com.cymezo.core.idoctus.common.LogIdoctus;
import com.cymezo.core.idoctus.common.ui.IdoctusWebviewFragment;
import com.cymezo.core.idoctus.common.utils.CircleTransform;
import com.cymezo.core.idoctus.common.utils.Utils;
import com.cymezo.core.idoctus.tools.IdoctusFragment;

import java.util.ArrayList;

import org.json.JSONException;

public class RespuestasDetailFragment extends IdoctusFragment {
	protected static final String TAG =  "RespuestasDetailFragment";
	/**
	 * 0 is the default when the arguments carry no "id".
	 */
	private int id=0;
	private ImageView banner, imgAutor;
	private TextView nameAutor, categoria, question, answer;
	private LinearLayout llBiblio;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// id is read and put into variables before super.onCreate runs. It is read again in
		// onCreateView.
		id = getArguments().getInt("id", 0);
		setVariables();
		super.onCreate(savedInstanceState);
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		setHasOptionsMenu(true);
		View v = inflater.inflate(R.layout.respuestas_detail, container, false);
		id = getArguments().getInt("id", 0);
		imgAutor = (ImageView)v.findViewById(R.id.img_author);
		nameAutor = (TextView)v.findViewById(R.id.name_author);
		categoria = (TextView)v.findViewById(R.id.categoria);
		question = (TextView)v.findViewById(R.id.question);
		answer = (TextView)v.findViewById(R.id.answer);
		llBiblio = (LinearLayout)v.findViewById(R.id.ll_biblio);
		banner = (ImageView)v.findViewById(R.id.banner);
		setVariables();
		return v;
	}

	/**
	 * Puts the current id under "id" in the inherited variables object. A JSONException is logged
	 * and any other exception is ignored, so neither is rethrown to the lifecycle method that
	 * called this.
	 */
	private void setVariables() {
		try {
			variables.put("id", id);
		} catch (JSONException e) {
			LogIdoctus.e(TAG, "JSONException en onStart()", e);
		} catch (Exception e) {
		}
	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Both queries use id. The bibliography is fetched even when no answer is found, but it
		// is only shown when one is.
		RespuestasExpertas ra = this.getRespuestaExperta();
		final ArrayList<Bibliografia> lista = this.getBibliografia();
		if(ra != null){
			ra.setBibliographyList(lista);
			nameAutor.setText(ra.getAutor().getName());
			categoria.setText(ra.getCategory().getName());
			// The question is wrapped in literal double quotes, and the answer is rendered as
			// HTML.
			question.setText("\""+ra.getTitle()+"\"");
			answer.setText(Html.fromHtml(ra.getAnswer()));
			
			// The author image is a Base64 string; a null or empty string, or a null result from
			// Utils.decodeB64, leaves imgAutor unchanged.
			if(ra.getAutor().getImage() != null && !ra.getAutor().getImage().isEmpty()){
				Bitmap bmap = Utils.decodeB64(ra.getAutor().getImage());
				if(bmap != null){
					Bitmap bitmap = new CircleTransform().transform(bmap);
					imgAutor.setImageBitmap(bitmap);
				}
			}
			
			if(lista.size() > 0){
				LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(getActivity().LAYOUT_INFLATER_SERVICE);
				// Cleared first so that a second pass through onActivityCreated does not append
				// duplicate rows.
				llBiblio.removeAllViews();
				for(int i = 0; i < lista.size(); i++){
					View view = inflater.inflate(R.layout.item_biblio, null);
					// Copied to a final local so that each click listener keeps its own entry.
					final Bibliografia mbib = lista.get(i);
					TextView nom = (TextView)view.findViewById(R.id.name);
					nom.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Bundle args = new Bundle();
					        args.putString("link", mbib.getUrl());
					        // The link and a fixed title, the same for every source, are passed as
					        // arguments to IdoctusWebviewFragment.
					        args.putString("title", "Más información");
					        Fragment newFragment = new IdoctusWebviewFragment();
					        newFragment.setArguments(args);
					        callbackNavigation.loadFragment(newFragment);
						}
					});
					// Each row shows the title followed by a coloured "Ver fuente" label, both
					// rendered from one HTML string.
					nom.setText(Html.fromHtml(lista.get(i).getTitle() + "  <font color='#2b79c2'>Ver fuente</font>"));
					llBiblio.addView(view);
				}
			}
		}
		
		// Runs even when no answer was found, so the banner also appears on an otherwise empty
		// screen.
		CovidDataSource.getBanner(getActivity(), banner);
	}


	/**
	 * Opens a data source for one lookup by id and closes it. getBibliografia does the same for
	 * the bibliography, so each query uses its own data source instance.
	 */
	private RespuestasExpertas getRespuestaExperta(){
		RespuestasExpertasDataSource dataSource = new RespuestasExpertasDataSource(getActivity());
        dataSource.open();
        RespuestasExpertas result = dataSource.getRespuestaByID(id);
        dataSource.close();
        return result;
	}
	
	private ArrayList<Bibliografia> getBibliografia(){
		RespuestasExpertasDataSource dataSource = new RespuestasExpertasDataSource(getActivity());
        dataSource.open();
        ArrayList<Bibliografia> result = dataSource.getBibliografiaByID(id);
        dataSource.close();
        return result;
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		menu.clear();
		inflater.inflate(R.menu.menu_home, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

}
