/*
 * Builds the module's home screen: a search bar and a set of buttons, each of which first sends a
 * tracking event and then navigates. Except for search, the buttons open NavigatorVisorTemas with
 * the database context stored statically in GtamPreferences, an action-bar title and a numeric id.
 * The options menu adds a return to the main app and an authors page shown in
 * IdoctusWebviewFragment. The banner is requested once the activity exists.
 */
package com.cymezo.android.apps.idoctus.gtam;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.cymezo.android.apps.idoctus.gtam.buscador.BuscadorGtamFragment;
import com.cymezo.core.idoctus.ads.BannerView;
import com.cymezo.core.idoctus.common.ui.IdoctusWebviewFragment;
import com.cymezo.core.idoctus.tools.IdoctusFragment;
import com.taldedor.android.stwidoctus.visortemas.enumeraciones.TIPO_CONTENIDO;
import com.taldedor.android.stwidoctus.visortemas.tools.NavigatorVisorTemas;

public class GtamHomeFragment extends IdoctusFragment {

	private BannerView banner;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		setHasOptionsMenu(true);
		// The screen event below is sent on each view creation, so it fires again whenever the
		// view is rebuilt, such as on returning from the back stack.
		final View rootView = inflater.inflate(R.layout.gtam_home,
				container, false);

		// Enviamos la traza de la pantalla
		sendTrazaEvent("/Gtam/Home", null);

		// Obtenemos la referencia a la imagen del banner
		banner = (BannerView) rootView.findViewById(R.id.banner_view);

		// Añadimos la cabecera de la sección
		setTitleToolbarHome(getString(R.string.title_GTAM));

		TextView hintBuscador = (TextView) rootView.findViewById(R.id.hint_buscador);
		hintBuscador.setText(R.string.search_hint);

		LinearLayout fondo = (LinearLayout) rootView.findViewById(R.id.buscador_gtam);
		fondo.setBackgroundResource(R.color.colorGTAMPrimary);

		LinearLayout buscador = (LinearLayout) rootView.findViewById(R.id.ll_buscador);
		buscador.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				sendTrazaEvent("/Gtam/Home/Evento/Buscador", null);
				// Search is the only button that stays in fragment navigation; the others hand
				// over to NavigatorVisorTemas.
				callbackNavigation.loadFragment(new BuscadorGtamFragment());
			}
		});

		RelativeLayout botonAspectosGenerales = (RelativeLayout) rootView.findViewById(R.id.rlBtn1);
		botonAspectosGenerales.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sendTrazaEvent("/Gtam/Home/Evento/AspectosGenerales", null);
				// getContextoVisor() is read at click time, so it reflects whatever was last
				// passed to GtamPreferences.setContextoVisor.
				new NavigatorVisorTemas(getActivity())
						.setContextoDB(GtamPreferences.getContextoVisor())
						.setTituloActionBar(R.string.title_btn1)
						.showListaContenidosPorAreadeConocimiento(1000L);
			}
		});

		RelativeLayout botonAntibioterapiapara = (RelativeLayout) rootView.findViewById(R.id.rlAdultos);
		botonAntibioterapiapara.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sendTrazaEvent("/Gtam/Home/Evento/Adultos", null);
				// Same pattern as the button above, differing only in event path, title resource
				// and the id 2000L passed to the area listing.
				new NavigatorVisorTemas(getActivity())
						.setContextoDB(GtamPreferences.getContextoVisor())
						.setTituloActionBar(R.string.title_sec3)
						.showListaContenidosPorAreadeConocimiento(2000L);
			}
		});

		RelativeLayout botonAntibioterapiaesp = (RelativeLayout) rootView.findViewById(R.id.rlPediatrico);
		botonAntibioterapiaesp.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sendTrazaEvent("/Gtam/Home/Evento/Pediatrico", null);
				new NavigatorVisorTemas(getActivity())
						.setContextoDB(GtamPreferences.getContextoVisor())
						.setTituloActionBar(R.string.title_sec4)
						.showListaContenidosPorAreadeConocimiento(3000L);
			}
		});

		RelativeLayout btnInfecciones = (RelativeLayout) rootView.findViewById(R.id.rlBtn5);
		btnInfecciones.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				sendTrazaEvent("/Gtam/Home/Evento/Infecciones", null);
				new NavigatorVisorTemas(getActivity())
						.setContextoDB(GtamPreferences.getContextoVisor())
						.setTituloActionBar(R.string.title_btn5)
						.showListaContenidosPorAreadeConocimiento(4000L);
			}
		});

		RelativeLayout btnPatologias = (RelativeLayout) rootView.findViewById(R.id.rlBtn6);
		btnPatologias.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				sendTrazaEvent("/Gtam/Home/Evento/Diagnóstico", null);
				// Unlike the area buttons, this opens one content item directly, typed as
				// TIPO_CONTENIDO.PATOLOGIA with id 5000L, under the module title.
				new NavigatorVisorTemas(getActivity())
						.setContextoDB(GtamPreferences.getContextoVisor())
						.setTituloActionBar(R.string.title_GTAM)
						.showContenido(TIPO_CONTENIDO.PATOLOGIA, 5000L);
			}
		});

		TextView txtUltimoBoton = (TextView) rootView.findViewById(R.id.txtUltimoBoton);

		RelativeLayout botonMicroorganismos = (RelativeLayout) rootView.findViewById(R.id.rlMicroorganismos);
		botonMicroorganismos.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sendTrazaEvent("/Gtam/Home/Evento/Microorganismos", null);
				// Lists contents by navigation index 1L instead of by area.
				new NavigatorVisorTemas(getActivity())
						.setContextoDB(GtamPreferences.getContextoVisor())
						.setTituloActionBar(R.string.title_btn2)
						.showListaContenidosPorIndiceNavegacion(1L);
			}
		});

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The banner request runs here, after onCreateView has assigned banner, using the same
		// screen path as the tracking event.
		getBanners(this.banner, "/Gtam/Home");
	}


	/**
	 * Personalizamos el menu de opciones del home
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Cleared first so only menu_home_gtam's items appear.
		menu.clear();
		inflater.inflate(R.menu.menu_home_gtam, menu);

		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Handle item selection
		int itemId = item.getItemId();

		// Handled items return true to stop further dispatch; any other item falls through to the
		// superclass.
		if (itemId == R.id.action_idoctus) {
			navigation.goHomeActivity();
			return true;
		}

		if (itemId == R.id.menu_autores) {
			sendTrazaEvent("/Gtam/Home/Evento/Autores", null);

			String link_autores = getResources().getString(R.string.autores_gtam_html);
			Bundle parametros = new Bundle();
			// The authors page reaches IdoctusWebviewFragment as a "link" string resource, with a
			// "title" taken from the core library's resources.
			parametros.putString("link", link_autores);
			parametros.putString("title",
					getResources().getString(com.cymezo.core.idoctus.R.string.ID_4100_editores_y_autores));

			Fragment idoctusWebviewActivity = new IdoctusWebviewFragment();
			idoctusWebviewActivity.setArguments(parametros);

			callbackNavigation.loadFragment(idoctusWebviewActivity);

			return true;
		}

		return super.onOptionsItemSelected(item);

	}

}
