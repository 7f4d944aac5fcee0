/*
 * Builds the acne module's home screen and routes its taps. onCreateView binds the views, then
 * paints the header banner and the six button labels from the local database. onActivityCreated
 * adds the locally stored banner image. onResume, when online and at most once per fetch period,
 * asks the web service for a new header, repaints it and saves it with its image for the next
 * start. Taps on the search bar, buttons, banner and header either load a fragment through
 * callbackNavigation or open a tool through navigation. The pending header request is kept in
 * cabeceraSubscription so that onDestroyView can cancel it.
 */
package com.cymezo.android.apps.idoctus.acne.views.homeacne;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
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

import com.cymezo.android.apps.idoctus.acne.R;
import com.cymezo.android.apps.idoctus.acne.io.ModuloApiAdapter;
import com.cymezo.android.apps.idoctus.acne.io.db.cabecera.CabeceraDataSource;
import com.cymezo.android.apps.idoctus.acne.io.db.documentacion.DocumentacionDataSource;
import com.cymezo.android.apps.idoctus.acne.io.db.home.AcneDataSource;
import com.cymezo.android.apps.idoctus.covid.io.model.BannerCabecera;
import com.cymezo.android.apps.idoctus.covid.io.model.NavHome;
import com.cymezo.android.apps.idoctus.covid.io.model.RespuestasExpertas;
import com.cymezo.android.apps.idoctus.acne.views.buscador.BuscadorAcneFragment;
import com.cymezo.android.apps.idoctus.acne.views.docalerts.DocalertsAcneFragment;
import com.cymezo.android.apps.idoctus.acne.views.documentacion.DocOnlineFragment;
import com.cymezo.android.apps.idoctus.acne.views.documentacion.DocsListFragment;
import com.cymezo.android.apps.idoctus.acne.views.respuestas.RespuestasListFragment;
import com.cymezo.android.apps.idoctus.acne.views.vademecum.VademecumParentFragment;
import com.cymezo.core.idoctus.common.LogIdoctus;
import com.cymezo.core.idoctus.common.task.SaveImagenTask;
import com.cymezo.core.idoctus.common.ui.IdoctusWebviewFragment;
import com.cymezo.core.idoctus.common.utils.Utils;
import com.cymezo.core.idoctus.model.entities.ads.Banner;
import com.cymezo.core.idoctus.tools.IdoctusFragment;
import com.cymezo.core.idoctus.views.docalerts.DocalertDetailFragment;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Fragment home acne.
 */
public class AcneHomeFragment extends IdoctusFragment {
    protected static final String TAG = "AcneHomeFragment";

    private LinearLayout llCabecera;
    private ImageView imgCabecera;
    private TextView titleCabecera;
    private TextView subtitleCabecera;

    /**
     * Labels of the six home buttons in the order uno to seis. setTextos writes homeMenu entries 0
     * to 5 into them by index, so this order must match the menu order.
     */
    private ArrayList<TextView> textviewsBotones = new ArrayList<>();

    private ImageView localBanner;

    /**
     * Menu rows read from the database by setTextos; the initial empty list is replaced each time
     * the view is built.
     */
    private ArrayList<NavHome> homeMenu = new ArrayList<>();

    /**
     * Handle of the header request started by callToCabeceraBanner, kept so onDestroyView can
     * cancel it. It stays null until a request is made and is reset to null after cancelling.
     */
    private Subscription cabeceraSubscription;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Without this call the fragment's onCreateOptionsMenu and onOptionsItemSelected would not
        // be invoked.
        setHasOptionsMenu(true);

        View rootView = inflater.inflate(R.layout.acne_home, container, false);

        setTitleToolbarHome(getResources().getString(R.string.title_acne));

        llCabecera = (LinearLayout) rootView.findViewById(R.id.ll_cabecera);
        imgCabecera = (ImageView) rootView.findViewById(R.id.img_destacada);
        titleCabecera = (TextView) rootView.findViewById(R.id.title_banner);
        subtitleCabecera = (TextView) rootView.findViewById(R.id.subtitle_banner);

        ((TextView)rootView.findViewById(R.id.hint_buscador)).setText(R.string.search_hint_acne);
        ((LinearLayout) rootView.findViewById(R.id.buscador)).setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorAcnePrimary));
        LinearLayout llBuscador = (LinearLayout) rootView.findViewById(R.id.ll_buscador);
        llBuscador.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle args = new Bundle();

                // The search mode travels to the search fragment as an argument under the key
                // "buscar".
                args.putInt("buscar", BuscadorAcneFragment.TYPE_SEARCH_ALL);
                Fragment fragment = new BuscadorAcneFragment();
                fragment.setArguments(args);
                callbackNavigation.loadFragment(fragment);
            }
        });

        LinearLayout btnUno = (LinearLayout) rootView.findViewById(R.id.btn_uno);
        LinearLayout btnDos = (LinearLayout) rootView.findViewById(R.id.btn_dos);
        LinearLayout btnTres = (LinearLayout) rootView.findViewById(R.id.btn_tres);
        LinearLayout btnCuatro = (LinearLayout) rootView.findViewById(R.id.btn_cuatro);
        LinearLayout btnCinco = (LinearLayout) rootView.findViewById(R.id.btn_cinco);
        LinearLayout btnSeis = (LinearLayout) rootView.findViewById(R.id.btn_seis);

        // All six buttons share one listener, which tells them apart by view id.
        btnUno.setOnClickListener(clickButtons);
        btnDos.setOnClickListener(clickButtons);
        btnTres.setOnClickListener(clickButtons);
        btnCuatro.setOnClickListener(clickButtons);
        btnCinco.setOnClickListener(clickButtons);
        btnSeis.setOnClickListener(clickButtons);

        // The fragment instance can outlive its view. Without the clear, a second onCreateView
        // would append six more labels, and indexes 0 to 5 would still point at the old, detached
        // views.
        textviewsBotones.clear();
        textviewsBotones.add((TextView) rootView.findViewById(R.id.txt_uno));
        textviewsBotones.add((TextView) rootView.findViewById(R.id.txt_dos));
        textviewsBotones.add((TextView) rootView.findViewById(R.id.txt_tres));
        textviewsBotones.add((TextView) rootView.findViewById(R.id.txt_cuatro));
        textviewsBotones.add((TextView) rootView.findViewById(R.id.txt_cinco));
        textviewsBotones.add((TextView) rootView.findViewById(R.id.txt_seis));

        // Assigned here so that getBanner, which runs later in onActivityCreated, can fill it.
        localBanner = (ImageView) rootView.findViewById(R.id.banner);
        localBanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callbackNavigation.loadFragment(new VademecumParentFragment());
                // Each navigation from this screen also records a tracking event named by a path
                // under /Acne/Home/Evento.
                sendTrazaEvent("/Acne/Home/Evento/Vademecum", null);

            }
        });

        //Pidiendo los datos de la cabecera a la db
        CabeceraDataSource localCabecera = new CabeceraDataSource(getActivity());
        // The header is read synchronously so the screen shows the last saved header at once,
        // before any network refresh. The data source is opened and closed around this single
        // query.
        localCabecera.open();
        BannerCabecera infoCabecera = localCabecera.getCabecera();
        localCabecera.close();


        //Estableciendo la informacion de la cabecera
        setDatoscabecera(infoCabecera);
        // Must run after textviewsBotones is filled above, because it writes into that list by
        // index.
        setTextos();

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // By this point onCreateView has run, so localBanner exists for getBanner to fill.
        getBanner();
    }

    private void getBanner() {
        //Obteniendo el banner local de la db
        AcneDataSource localBannerBLL = new AcneDataSource(getActivity());
        localBannerBLL.open();
        // The banner is looked up by a numeric id plus the device type string from resources. Its
        // imageUrl field is decoded as Base64 into a bitmap rather than fetched.
        Banner banner_local = localBannerBLL.getBannerByID(2, getResources().getString(R.string.tipo_device));
        if (banner_local != null) {
            Bitmap d = Utils.decodeB64(banner_local.getImageUrl());
            // The banner becomes visible only when decoding yields a non-empty bitmap; otherwise
            // localBanner keeps the visibility set by the layout.
            if (d != null && d.getByteCount() > 0) {
                localBanner.setImageBitmap(d);
                localBanner.setVisibility(View.VISIBLE);
            }
        }
        localBannerBLL.close();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A refresh needs a connection; when offline, the header read from the database stays on
        // screen.
        if(Utils.isOnline(getActivity())) {

            SharedPreferences prefs = getActivity().getSharedPreferences("versionPrefs", Context.MODE_PRIVATE);
            // A missing key reads as 0, which places the last run at the epoch.
            long lastExecution = prefs.getLong("lastAcneCabeceraUpdate", 0);
            long now = System.currentTimeMillis();
            // With a stored time T and a period P added in milliseconds, a request goes out only
            // once now passes T + P. For example, T = 1,000,000 and P = 3,600,000 allow the next
            // fetch after 4,600,000. The new time is saved before the request, so a failed request
            // still waits a full period before another try.
            if (lastExecution + Utils.FETCH_PERIOD_CABECERA_MODULO < now) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putLong("lastAcneCabeceraUpdate", System.currentTimeMillis());
                editor.commit();
                callToCabeceraBanner();
            }
        }
    }

    private void setTextos() {
        AcneDataSource localMenuBLL = new AcneDataSource(getActivity());
        localMenuBLL.open();
        homeMenu = localMenuBLL.getMenuHome();
        localMenuBLL.close();

        // Labels are set only when the menu has at least six rows, and then only the first six are
        // used. With five rows or fewer, the buttons keep their layout text.
        if (homeMenu.size() > 5) {
            for (int i = 0; i < 6; i++) {
                textviewsBotones.get(i).setText(homeMenu.get(i).getTitulo());
            }
        }
    }

    private void setButtonHome(){
    }

    /**
     * Paints the header from either the database copy or a web service response; a null header
     * leaves the views untouched.
     */
    private void setDatoscabecera(BannerCabecera infoCabecera) {
        if(infoCabecera != null) {
            final String titulo = infoCabecera.getTitle();
            // These copies are final so the click listener below can read them.
            final BannerCabecera infoModuloKey = infoCabecera;

            //PINTANDO LA IMAGEN
            File localFile = getActivity().getFileStreamPath(Utils.getFileName(infoCabecera.getImagen()));

            // The cached file is tried first, and if Picasso fails to load it the remote URL is
            // tried. With no cached file, the URL is loaded directly.
            if (localFile.exists() && localFile != null) {
                Picasso.with(getActivity())
                        .load(localFile)
                        .into(imgCabecera, new Callback() {
                            @Override
                            public void onSuccess() {
                            }
                            @Override
                            public void onError() {
                                Picasso.with(getActivity())
                                        .load(infoCabecera.getImagen())
                                        .into(imgCabecera);
                            }
                        });
            } else {
                Picasso.with(getActivity())
                        .load(infoCabecera.getImagen())
                        .into(imgCabecera);
            }

            //ACCION AL CLICK DE LA CABECERA
            if (infoCabecera.getLink() != null) {
                final String url = infoCabecera.getLink().getUrl();

                llCabecera.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        //TRAZABILIDAD EVENTO
                        try {
                            // Everything from here runs inside one try block. Any exception, such
                            // as a NumberFormatException when a docalert, document or tool url is
                            // not numeric, ends the tap without navigating.
                            sendTrazaEvent("/Acne/Home/Evento/Cabecera", null);

                            // The link type chooses the target. For docalert, document and tool,
                            // the url is read as a numeric id; deeplink goes to the URL
                            // dispatcher; any other type opens the url in a web view titled with
                            // the header title.
                            if (infoModuloKey.getLink().getType().equals("docalert")) {
                                Bundle args = new Bundle();

                                args.putInt("id", Integer.valueOf(url));
                                args.putString("module", "acne");

                                Fragment docFragment = new DocalertDetailFragment();
                                docFragment.setArguments(args);

                                callbackNavigation.loadFragment(docFragment);
                            } else if (infoCabecera.getLink().getType().equals("document")) {
                                // If the bundle builder returns null, the tap does nothing.
                                Bundle args = DocumentacionDataSource.createBundleForDocument(Integer.valueOf(url), "acne", getActivity());

                                if (args != null) {
                                    Fragment docFragment = new DocOnlineFragment();
                                    docFragment.setArguments(args);
                                    callbackNavigation.loadFragment(docFragment);
                                }
                            } else if (infoCabecera.getLink().getType().equals("tool")) {
                                // Opening a tool needs at least two entries from the tool lookup,
                                // and the first two are passed on. The image and click URL of the
                                // banner with id 1 are added when that banner exists.
                                ArrayList<String> toolData = getToolData(Integer.valueOf(url));
                                AcneDataSource tmpLocalBannerBLL = new AcneDataSource(getActivity());
                                tmpLocalBannerBLL.open();
                                Banner banner_local = tmpLocalBannerBLL.getBannerByID(1, getResources().getString(R.string.tipo_device));
                                tmpLocalBannerBLL.close();

                                if (toolData.size() > 1) {
                                    if (banner_local != null) {
                                        navigation.goHerramientaActivityFromModuloBanner(Integer.valueOf(url), "acne", toolData.get(0), toolData.get(1), banner_local.getImageUrl(), banner_local.getClickUrl());
                                    } else {
                                        navigation.goHerramientaActivityFromModulo(Integer.valueOf(url), "acne", toolData.get(0), toolData.get(1));
                                    }
                                }
                            } else if(infoCabecera.getLink().getType().equals("deeplink")){
                                navigation.goIdoctusUrlDispatcher(url, titulo, "acne", "");
                            } else {
                                Bundle args = new Bundle();

                                args.putString("link", url);
                                args.putString("title", titulo);

                                Fragment docFragment = new IdoctusWebviewFragment();
                                docFragment.setArguments(args);

                                callbackNavigation.loadFragment(docFragment);
                            }
                        } catch (Exception e) {
                        }
                    }
                });
            }

            titleCabecera.setText(titulo);
            // The subtitle row is hidden when the subtitle is null or empty, and shown again when
            // a later header has one.
            if (infoCabecera.getSubtitle() != null && !infoCabecera.getSubtitle().isEmpty()) {
                subtitleCabecera.setText(infoCabecera.getSubtitle());
                subtitleCabecera.setVisibility(View.VISIBLE);
            } else
                subtitleCabecera.setVisibility(View.GONE);
        }
    }

    /** Listeners **/

    View.OnClickListener clickButtons = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Dispatches on the id of the tapped view, which is one of the six button containers.
            int id = v.getId();

            if (id == R.id.btn_uno) {
                callbackNavigation.loadFragment(new DocalertsAcneFragment());
                sendTrazaEvent("/Acne/Home/Evento/Docalerts", null);
            } else if (id == R.id.btn_dos) {
                // The list title is the button's current label, set either by setTextos or by the
                // layout, found through the activity's view tree.
                TextView txt = (TextView)getActivity().findViewById(R.id.txt_dos);
                Bundle args = new Bundle();
                args.putInt("index",0);
                // btn_dos and btn_seis open the same list fragment and differ only in the parent
                // value, title and tracking event.
                args.putInt("parent", 2);
                args.putString("title", txt.getText().toString());
                Fragment docsFragment = new DocsListFragment();
                docsFragment.setArguments(args);
                callbackNavigation.loadFragment(docsFragment);
                sendTrazaEvent("/Acne/Home/Evento/Documentacion en consulta", null);
            } else if (id == R.id.btn_tres) {
                callbackNavigation.loadFragment(new RespuestasListFragment());
                sendTrazaEvent("/Acne/Home/Evento/Respuestas expertas", null);
            } else if (id == R.id.btn_cuatro) {
                // btn_cuatro and btn_cinco share this flow with different tool ids. The tool's
                // file data is looked up, banner 1 is read, and the tool opens with that banner
                // when it exists. With fewer than two data entries nothing opens, but the tracking
                // event is still sent.
                ArrayList<String> toolData = getToolData(240);
                AcneDataSource localBannerBLL = new AcneDataSource(getActivity());
                localBannerBLL.open();
                Banner banner_local = localBannerBLL.getBannerByID(1, getResources().getString(R.string.tipo_device));
                localBannerBLL.close();

                if (toolData.size() > 1) {
                    if(banner_local != null) {
                        navigation.goHerramientaActivityFromModuloBanner(240, "acne", toolData.get(0), toolData.get(1), banner_local.getImageUrl(), banner_local.getClickUrl());
                    } else {
                        navigation.goHerramientaActivityFromModulo(240, "acne", toolData.get(0), toolData.get(1));
                    }
                }
                sendTrazaEvent("/Acne/Home/Evento/Algoritmo de tto", null);
            } else if(id == R.id.btn_cinco){
                // Same flow as btn_cuatro, using tool id 239 for both the lookup and the
                // navigation.
                ArrayList<String> toolData = getToolData(239);
                AcneDataSource localBannerBLL = new AcneDataSource(getActivity());
                localBannerBLL.open();
                Banner banner_local = localBannerBLL.getBannerByID(1, getResources().getString(R.string.tipo_device));
                localBannerBLL.close();

                if (toolData.size() > 1) {
                    if(banner_local != null) {
                        navigation.goHerramientaActivityFromModuloBanner(239, "acne", toolData.get(0), toolData.get(1), banner_local.getImageUrl(), banner_local.getClickUrl());
                    } else {
                        navigation.goHerramientaActivityFromModulo(239, "acne", toolData.get(0), toolData.get(1));
                    }
                }

                sendTrazaEvent("/Acne/Home/Evento/Dosificadora", null);
            } else if (id == R.id.btn_seis) {
                TextView txt = (TextView)getActivity().findViewById(R.id.txt_seis);
                Bundle args = new Bundle();
                args.putInt("index",0);
                args.putInt("parent", 6);
                args.putString("title",txt.getText().toString());
                Fragment docsFragment = new DocsListFragment();
                docsFragment.setArguments(args);
                callbackNavigation.loadFragment(docsFragment);
                sendTrazaEvent("/Acne/Home/Evento/Educacion al paciente", null);
            }
        }
    };

    /** Traffic methods **/
    public void callToCabeceraBanner(){

        // Credentials come from the loginPrefs preferences. Missing values become empty strings
        // and are sent as such.
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("loginPrefs", Context.MODE_PRIVATE);
        String username = sharedPreferences.getString("username", "");
        String password = sharedPreferences.getString("password_cypher", "");

        // Se realiza la peticion al WS
        cabeceraSubscription = ModuloApiAdapter.getCabeceraModulo(
                username,
                password,
                "acne",
                "apaisado_grande"
        ).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.newThread())
                .unsubscribeOn(Schedulers.io())
                .subscribe(new Subscriber<BannerCabecera>() {
                    @Override
                    public void onCompleted() {
                        LogIdoctus.d("WS", "onCompleted");
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors are only logged. The screen keeps its current header, and the
                        // saved fetch time still blocks retries until the period passes.
                        LogIdoctus.e("WS", "onError", e);
                    }

                    @Override
                    public void onNext(BannerCabecera cabeceraResponse) {
                        LogIdoctus.d("WS", "onNext");
                        // onNext is delivered on the main thread because of observeOn, so the
                        // views can be repainted directly. The response is then saved so the next
                        // onCreateView shows it.
                        setDatoscabecera(cabeceraResponse);
                        callSaveData(cabeceraResponse);
                    }
                });
    }

    @Override
    public void onDestroyView() {
        // Cancels any header request still running, so its onNext cannot repaint views that are
        // being torn down.
        if (cabeceraSubscription != null) {
            cabeceraSubscription.unsubscribe();
            cabeceraSubscription = null;
        }
        super.onDestroyView();
    }

    private void callSaveData(BannerCabecera cabeceraResponse){
        CabeceraDataSource localBLL = new CabeceraDataSource(getActivity());
        localBLL.open();
        // The stored header is deleted before the new one is stored.
        localBLL.deleteCabecera();
        localBLL.storeCabecera(cabeceraResponse);
        localBLL.close();

        List<String> imagesUrl = new ArrayList<>();
        List<String> imagesHash = new ArrayList<>();

        imagesUrl.add(cabeceraResponse.getImagen());
        imagesHash.add(Utils.getFileName(cabeceraResponse.getImagen()));

        // SaveImagenTask receives two parallel lists, URLs and file names, each holding one entry
        // here. The file name is the same getFileName value that setDatoscabecera looks for.
        Object[] imagesToSave = new Object[]{imagesUrl, imagesHash};

        SaveImagenTask saveTask = new SaveImagenTask(getActivity());
        saveTask.execute(imagesToSave);
    }

    /**
     * Requests the expert answers for the acne module, using the same credentials and threading as
     * the header request. The result is only logged, and the subscription is not kept.
     */
    public void callToRespuestasExpertas(){
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("loginPrefs", Context.MODE_PRIVATE);
        String username = sharedPreferences.getString("username", "");
        String password = sharedPreferences.getString("password_cypher", "");

        // Se realiza la peticion al WS
        ModuloApiAdapter.getRespuestasExpertas(
                username,
                password,
                "acne"
        ).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.newThread())
                .unsubscribeOn(Schedulers.io())
                .subscribe(new Subscriber<List<RespuestasExpertas>>() {
                    @Override
                    public void onCompleted() {
                        LogIdoctus.d("WS", "onCompleted");
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogIdoctus.e("WS", "onError", e);
                    }

                    @Override
                    public void onNext(List<RespuestasExpertas> cabeceraResponses) {
                        LogIdoctus.d("WS", "onNext");
                    }
                });
    }

    /** DB methods **/
    private ArrayList<String> getToolData(int idTool){
        AcneDataSource localBLL = new AcneDataSource(getActivity());
        localBLL.open();
        // The returned list is what callers check for at least two entries; the data source is
        // opened and closed around this one lookup.
        ArrayList<String> fileNameData = localBLL.getHerramientaFileById(idTool);
        localBLL.close();

        return fileNameData;
    }

    /** MENU **/
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first stops items left by other fragments from piling up alongside this menu.
        menu.clear();
        inflater.inflate(R.menu.menu_id, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int i = item.getItemId();

        // Only the menu_idoctus item is handled here; every other item goes to the superclass.
        if (i == R.id.menu_idoctus) {
            navigation.goHomeActivity();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
