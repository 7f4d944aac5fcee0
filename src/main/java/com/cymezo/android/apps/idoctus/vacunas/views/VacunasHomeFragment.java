/*
 * Builds the vaccines module home screen: a search bar that opens the vaccine search, a header
 * banner, an ad banner and a grid of six navigation buttons. onCreateView fills the header and the
 * button titles from the local HomeVacunasDataSource store. Then onResume, when online and the
 * refresh period has passed, fetches a new header from VacunasApiAdapter, shows it and stores it
 * with its image for next time. The six buttons share one listener that picks each destination
 * from homeMenu by position and falls back to fixed internal URLs. The fetch subscription is
 * cancelled in onDestroyView.
 */
package com.cymezo.android.apps.idoctus.vacunas.views;

import android.app.Activity;
import android.content.SharedPreferences;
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

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.cymezo.android.apps.idoctus.vacunas.R;
import com.cymezo.android.apps.idoctus.vacunas.io.VacunasApiAdapter;
import com.cymezo.android.apps.idoctus.vacunas.io.db.home.HomeVacunasDataSource;
import com.cymezo.android.apps.idoctus.covid.io.model.BannerCabecera;
import com.cymezo.android.apps.idoctus.covid.io.model.NavHome;
import com.cymezo.android.apps.idoctus.vacunas.views.buscador.BuscadorVacunasFragment;
import com.cymezo.core.idoctus.common.task.SaveImagenTask;
import com.cymezo.core.idoctus.common.ui.IdoctusWebviewFragment;
import com.cymezo.core.idoctus.common.utils.Utils;
import com.cymezo.core.idoctus.tools.IdoctusFragment;
import com.cymezo.core.idoctus.views.docalerts.DocalertDetailFragment;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class VacunasHomeFragment extends IdoctusFragment {

    /**
     * Title views of the six buttons, in order uno to seis. Index i is paired with homeMenu.get(i)
     * in setTextosMenu, so this order must match the menu order.
     */
    private ArrayList<TextView> textviewsBotones = new ArrayList<>();
    /**
     * Menu entries read from the local store, where entry i gives button i its title and
     * destination. It starts empty, so until setTextosMenu replaces it the click listener uses
     * only its default URLs.
     */
    private ArrayList<NavHome> homeMenu = new ArrayList<>();
    private LinearLayout llCabecera;
    private ImageView imgCabecera, banner;
    private TextView titleCabecera;
    /**
     * Set by callToCabeceraVacunas and cancelled in onDestroyView, so a late response cannot
     * update views of a layout that is gone.
     */
    private Subscription cabeceraSubscription;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without this, onCreateOptionsMenu below would not be called for this fragment.
        setHasOptionsMenu(true);
        View v = inflater.inflate(R.layout.vacunas_home_2x3, container, false);
        setTitleToolbarHome(getResources().getString(R.string.title_vacunas));

        ((TextView) v.findViewById(R.id.hint_buscador)).setText(R.string.search_hint_vacunas);
        LinearLayout buscador = (LinearLayout) v.findViewById(R.id.buscador);
        buscador.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorVacunasPrimary));
        LinearLayout l = (LinearLayout) v.findViewById(R.id.ll_buscador);
        // Tapping anywhere in the search area opens the vaccine search fragment instead of taking
        // text input here.
        l.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callbackNavigation.loadFragment(new BuscadorVacunasFragment());
            }
        });

        llCabecera = (LinearLayout)v.findViewById(R.id.ll_cabecera);
        imgCabecera = (ImageView)v.findViewById(R.id.img_destacada);
        titleCabecera = (TextView)v.findViewById(R.id.title_banner);
        banner = (ImageView)v.findViewById(R.id.banner);

        LinearLayout btn_uno = (LinearLayout)v. findViewById(R.id.btn_uno);
        LinearLayout btn_dos = (LinearLayout)v.findViewById(R.id.btn_dos);
        LinearLayout btn_tres = (LinearLayout)v.findViewById(R.id.btn_tres);
        LinearLayout btn_cuatro = (LinearLayout)v.findViewById(R.id.btn_cuatro);
        LinearLayout btn_cinco = (LinearLayout)v.findViewById(R.id.btn_cinco);
        LinearLayout btn_seis = (LinearLayout)v.findViewById(R.id.btn_seis);

        // All six buttons share clickButtons, which tells them apart by view id.
        btn_uno.setOnClickListener(clickButtons);
        btn_dos.setOnClickListener(clickButtons);
        btn_tres.setOnClickListener(clickButtons);
        btn_cuatro.setOnClickListener(clickButtons);
        btn_cinco.setOnClickListener(clickButtons);
        btn_seis.setOnClickListener(clickButtons);

        // The list lives as long as the fragment, so clearing it keeps exactly six entries when
        // the view is recreated.
        textviewsBotones.clear();
        textviewsBotones.add((TextView)v.findViewById(R.id.txt_uno));
        textviewsBotones.add((TextView)v.findViewById(R.id.txt_dos));
        textviewsBotones.add((TextView)v.findViewById(R.id.txt_tres));
        textviewsBotones.add((TextView)v.findViewById(R.id.txt_cuatro));
        textviewsBotones.add((TextView)v.findViewById(R.id.txt_cinco));
        textviewsBotones.add((TextView)v.findViewById(R.id.txt_seis));

        // Reads the stored header synchronously. getCabecera may give null when nothing is stored,
        // and setDatoscabecera then leaves the layout defaults.
        HomeVacunasDataSource homeVacunasDataSource = new HomeVacunasDataSource(getActivity());
        homeVacunasDataSource.open();
        BannerCabecera bannerCabecera = homeVacunasDataSource.getCabecera();
        homeVacunasDataSource.close();
        setDatoscabecera(bannerCabecera);
        // Must run after textviewsBotones is filled, because setTextosMenu indexes it from 0 to 5.
        setTextosMenu();
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Passes the ad banner view and this screen's path to the inherited getBanners once the
        // activity exists.
        getBanners(banner,"/Vacunas/Home");
    }

    @Override
    public void onResume(){
        super.onResume();

        // The remote refresh is throttled. With no saved time the stored value is 0, so 0 + period
        // < now and the first resume fetches. The time is saved before the call, so a failed fetch
        // still waits a full period before the next try.
        if (Utils.isOnline(getActivity())) {
            SharedPreferences versionPrefs = getActivity().getSharedPreferences("versionPrefs", Activity.MODE_PRIVATE);
            long lastSavedCabecera = versionPrefs.getLong("lastVacunasCabeceraUpdate", 0);
            long currentTime = System.currentTimeMillis();

            if (lastSavedCabecera + Utils.FETCH_PERIOD_CABECERA_MODULO < currentTime) {
                SharedPreferences.Editor editor = versionPrefs.edit();
                editor.putLong("lastVacunasCabeceraUpdate", System.currentTimeMillis());
                editor.commit();
                callToCabeceraVacunas();
            }
        }
    }

    View.OnClickListener clickButtons = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each branch keeps its fixed URL unless homeMenu has an entry at the button's index.
            // For example, with 3 stored entries, buttons one to three use the stored
            // getIdContenido values and buttons four to six use the defaults. Each branch also
            // sends its own trace event.
            int indice = v.getId();
            String title = getResources().getString(R.string.title_vacunas);
            if (indice == R.id.btn_uno){
                String idUrl = "iDoctus://action=viewContent&contentType=gt&contentId=J07B";
                if(homeMenu.size() > 0) idUrl = homeMenu.get(0).getIdContenido();
                navigation.goIdoctusUrlDispatcher(idUrl,title,"modulo_vacunas","portrait");
                sendTrazaEvent("/Vacunas/Home/Evento/VacunasAntivirales",null);
            } else if (indice == R.id.btn_dos){
                String idUrl = "iDoctus://action=viewContent&contentType=gt&contentId=J07A";
                if(homeMenu.size() > 1) idUrl = homeMenu.get(1).getIdContenido();
                navigation.goIdoctusUrlDispatcher(idUrl,title,"modulo_vacunas","portrait");
                sendTrazaEvent("/Vacunas/Home/Evento/VacunasAntibacterianas",null);
            } else if (indice == R.id.btn_tres){
                String idUrl = "idoctus://vacunas/patologias";
                if(homeMenu.size() > 2) idUrl = homeMenu.get(2).getIdContenido();
                navigation.goIdoctusUrlDispatcher(idUrl,title,"modulo_vacunas","portrait");
                sendTrazaEvent("/Vacunas/Home/Evento/Patologia",null);
            } else if (indice == R.id.btn_cuatro){
                String idUrl = "idoctus://docalerts/module/vacunas";
                if(homeMenu.size() > 3) idUrl = homeMenu.get(3).getIdContenido();
                navigation.goIdoctusUrlDispatcher(idUrl,title,"modulo_vacunas","portrait");
                sendTrazaEvent("/Vacunas/Home/Evento/Docalerts",null);
            } else if (indice == R.id.btn_cinco){
                String idUrl = "idoctus://herramientas/205";
                if(homeMenu.size() > 4) idUrl = homeMenu.get(4).getIdContenido();
                navigation.goIdoctusUrlDispatcher(idUrl,title,"modulo_vacunas","portrait");
                sendTrazaEvent("/Vacunas/Home/Evento/CalendarioVacunacion",null);
            } else if (indice == R.id.btn_seis){
                String idUrl = "idoctus://herramientas/237"; //Consejero de vacunación
                if(homeMenu.size() > 5) idUrl = homeMenu.get(5).getIdContenido();
                navigation.goIdoctusUrlDispatcher(idUrl,title,"modulo_vacunas","portrait");
                sendTrazaEvent("/Vacunas/Home/Evento/ConsejeroVacunas",null);
            }
        }
    };



    private void setTextosMenu(){
        HomeVacunasDataSource homeVacunasDataSource = new HomeVacunasDataSource(getActivity());
        homeVacunasDataSource.open();
        // Replaces homeMenu, which also feeds the click listener. With fewer than six entries the
        // layout titles stay unchanged, but the available entries still set the destinations by
        // position.
        homeMenu = homeVacunasDataSource.getMenuHome();
        homeVacunasDataSource.close();

        if (homeMenu.size() > 5) { // Only when there is a title for each of the six buttons
            for (int i = 0; i < 6; i++) {
                textviewsBotones.get(i).setText(homeMenu.get(i).getTitulo());
            }
        }
    }

    public void callToCabeceraVacunas() {
        // Stored credentials are read as saved. A missing value becomes an empty string and is
        // passed to the request unchanged.
        SharedPreferences loginPrefs = getActivity().getSharedPreferences("loginPrefs", Activity.MODE_PRIVATE);
        String username = loginPrefs.getString("username", "");
        String password = loginPrefs.getString("password_cypher", "");
        String modulo = "modulo_vacunas";
        String dispositivo = "apaisado_grande";

        // The request runs on a new thread and results come back on the main thread, since onNext
        // touches views. Errors are ignored, so the header loaded from the store stays on screen.
        cabeceraSubscription = VacunasApiAdapter.getCabeceraModulo(username,password,modulo,dispositivo)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.newThread())
                .unsubscribeOn(Schedulers.io())
                .subscribe(new Subscriber<BannerCabecera>() {
                    @Override
                    public void onCompleted() {}

                    @Override
                    public void onError(Throwable e) {}

                    @Override
                    public void onNext(BannerCabecera bannerCabecera) {
                        // Shows the new header first, then replaces the stored copy and its image,
                        // which the next onCreateView reads.
                        setDatoscabecera(bannerCabecera);
                        callSaveData(bannerCabecera);
                    }
                });
    }

    /**
     * A null header leaves the current header untouched. The image comes from the local file named
     * by Utils.getFileName(imagen) when that file exists. Otherwise it loads from the image URL,
     * and it also falls back to the URL when loading the local file fails.
     */
    private void setDatoscabecera(final BannerCabecera bannerCabecera){
        if(bannerCabecera!=null){

            final String titulo = bannerCabecera.getTitle();

            File f = getActivity().getFileStreamPath(Utils.getFileName(bannerCabecera.getImagen()));
            if(f==null || !f.exists()){
                Picasso.with(getActivity())
                        .load(bannerCabecera.getImagen())
                        .into(imgCabecera);
            }else{
                Picasso.with(getActivity())
                        .load(f)
                        .into(imgCabecera, new Callback() {
                            @Override
                            public void onError() {
                                Picasso.with(getActivity())
                                        .load(bannerCabecera.getImagen())
                                        .into(imgCabecera);
                            }

                            @Override
                            public void onSuccess() {
                            }
                        });
            }

            // A click listener is attached only when the header has a link. The title below is set
            // either way.
            if(bannerCabecera.getLink()!=null){
                final String url = bannerCabecera.getLink().getUrl();

                llCabecera.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            sendTrazaEvent("/Vacunas/Home/Evento/Cabecera",null);

                            // The link type picks the destination. For docalert, the url is parsed
                            // as an integer id for DocalertDetailFragment. For tool, it is parsed
                            // as a tool id, and non-numeric values are ignored. For deeplink, it
                            // goes to the URL dispatcher. Any other type opens the url in a web
                            // view with the header title. The outer catch swallows any other
                            // exception, such as a non-numeric docalert id or a null type, so the
                            // tap then does nothing.
                            if(bannerCabecera.getLink().getType().equals("docalert")){
                                Bundle args = new Bundle();
                                args.putInt("id",Integer.valueOf(url));
                                args.putString("module","modulo_vacunas");
                                DocalertDetailFragment docalertDetailFragment= new DocalertDetailFragment();
                                docalertDetailFragment.setArguments(args);
                                callbackNavigation.loadFragment(docalertDetailFragment);
                            }else if (bannerCabecera.getLink().getType().equals("tool")) {
                                try{
                                    int idHerramienta = Integer.valueOf(url);
                                    navigation.goHerramientaActivityFromModulo(idHerramienta,"modulo_vacunas");
                                }catch (NumberFormatException e) {
                                }
                            }else if (bannerCabecera.getLink().getType().equals("deeplink")) {
                                navigation.goIdoctusUrlDispatcher(url,titulo,"modulo_vacunas","");
                            }else {
                                Bundle args = new Bundle();
                                args.putString("link",url);
                                args.putString("title",titulo);
                                Fragment fr = new IdoctusWebviewFragment();
                                fr.setArguments(args);
                                callbackNavigation.loadFragment(fr);
                            }

                        }catch (Exception e){
                        }
                    }
                });
            }
            titleCabecera.setText(titulo);
        }

    }

    /**
     * Deletes the stored header before storing the new one, so the store keeps only the latest
     * header.
     */
    private void callSaveData(BannerCabecera bannerCabecera) {
        HomeVacunasDataSource homeVacunasDataSource = new HomeVacunasDataSource(getActivity());
        homeVacunasDataSource.open();
        homeVacunasDataSource.deleteCabecera();
        homeVacunasDataSource.storeCabecera(bannerCabecera);
        homeVacunasDataSource.close();

        // SaveImagenTask takes two parallel lists, image URLs and file names, packed into one
        // Object array. The name comes from the same Utils.getFileName call that setDatoscabecera
        // uses to find the local file, so the next display can load the saved copy.
        ArrayList<String> urlsFiles = new ArrayList<>();
        ArrayList<String> nameFiles = new ArrayList<>();

        urlsFiles.add(bannerCabecera.getImagen());
        nameFiles.add(Utils.getFileName(bannerCabecera.getImagen()));
        Object[] params = { urlsFiles, nameFiles };

        SaveImagenTask saveImage = new SaveImagenTask(getActivity());
        saveImage.execute(params);
    }

    @Override
    public void onDestroyView() {
        // Cancelling before super.onDestroyView stops onNext from reaching views that are being
        // torn down. Nulling the field avoids cancelling twice.
        if (cabeceraSubscription != null) {
            cabeceraSubscription.unsubscribe();
            cabeceraSubscription = null;
        }
        super.onDestroyView();
    }

    /**
     * ToolBar Menu: Idoctus
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears items that other fragments may have added, so only the menu_idoctus items show.
        menu.clear();
        inflater.inflate(R.menu.menu_idoctus, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action_idoctus item goes to the home activity and consumes the event. Other items go
        // to the superclass.
        if (item.getItemId() == R.id.action_idoctus){
            navigation.goHomeActivity();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
