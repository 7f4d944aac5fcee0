/*
 * Builds a module home screen with a header banner, a search bar, six menu buttons, an ad banner
 * and a share action that shows a tooltip at most a few times. onCreateView wires the views and
 * fills the header and buttons from local databases. onResume, when online and the refresh period
 * has passed, fetches a new header from the API, redraws it and stores it with its image file.
 * homeMenu is shared by setTextos and clickButtons, and the view lists are filled in a fixed order
 * that matches each button's index. Tapping the header routes by link type to a fragment, a tool
 * activity, a URL dispatcher or a web view.
 */
package com.cymezo.android.apps.idoctus.covid.views.homecovid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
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

import com.cymezo.android.apps.idoctus.covid.R;
import com.cymezo.android.apps.idoctus.covid.io.ModuloApiAdapter;
import com.cymezo.android.apps.idoctus.covid.io.db.cabecera.CabeceraDataSource;
import com.cymezo.android.apps.idoctus.covid.io.db.documentacion.DocumentacionDataSource;
import com.cymezo.android.apps.idoctus.covid.io.db.home.CovidDataSource;
import com.cymezo.android.apps.idoctus.covid.io.model.BannerCabecera;
import com.cymezo.android.apps.idoctus.covid.io.model.NavHome;
import com.cymezo.android.apps.idoctus.covid.views.buscador.BuscadorCovidFragment;
import com.cymezo.android.apps.idoctus.covid.views.documentacion.CovidDetailFragment;
import com.cymezo.android.apps.idoctus.covid.views.menu.MenuDispatcher;
import com.cymezo.core.idoctus.ads.BannerView;
import com.cymezo.core.idoctus.common.LogIdoctus;
import com.cymezo.core.idoctus.common.settings.SettingsConstants;
import com.cymezo.core.idoctus.common.task.SaveImagenTask;
import com.cymezo.core.idoctus.common.ui.IdoctusWebviewFragment;
import com.cymezo.core.idoctus.common.utils.ShareUtils;
import com.cymezo.core.idoctus.common.utils.TooltipUtils;
import com.cymezo.core.idoctus.common.utils.Utils;
import com.cymezo.core.idoctus.model.entities.ads.Banner;
import com.cymezo.core.idoctus.tools.IdoctusFragment;
import com.cymezo.core.idoctus.views.docalerts.DocalertDetailFragment;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import io.github.douglasjunior.androidSimpleTooltip.SimpleTooltip;

import java.io.File;
import java.util.ArrayList;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class CovidHomeFragment extends IdoctusFragment {
    protected static final String TAG = "CovidHomeFragment";

    private LinearLayout llCabecera;
    private ImageView imgCabecera;
    private TextView titleCabecera;
    private TextView subtitleCabecera;
    private LinearLayout rootViewIconWhatsApp;
    /**
     * Indices 0 to 5 match btn_uno to btn_seis; the list is cleared before filling so a recreated
     * view does not append a second set.
     */
    private ArrayList<TextView> textviewsBotones = new ArrayList<>();
    private ArrayList<ImageView> imageViewBotones = new ArrayList<>();
    private ArrayList<LinearLayout> botones = new ArrayList<>();
    /**
     * Starts empty and is replaced by setTextos, so button taps are ignored until at least six
     * entries are loaded.
     */
    private ArrayList<NavHome> homeMenu = new ArrayList<>();
    /**
     * Limits the tooltip to one showing per fragment instance even if the options menu is rebuilt;
     * the stored counter limits it across sessions.
     */
    private boolean tooltipMostrado = false;
    private SimpleTooltip tooltip;
    private BannerView banner;
    /**
     * Held so onDestroyView can cancel the request; otherwise onNext could write into views that
     * no longer exist.
     */
    private Subscription cabeceraSubscription;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Without this, onCreateOptionsMenu is not called and neither the share action nor the
        // tooltip appears.
        setHasOptionsMenu(true);
        View view = inflater.inflate(R.layout.covid_home, container, false);

        setTitleToolbarHome("COVID-19");
        llCabecera = (LinearLayout) view.findViewById(R.id.ll_cabecera);
        imgCabecera = (ImageView) view.findViewById(R.id.img_destacada);
        titleCabecera = (TextView) view.findViewById(R.id.title_banner);
        subtitleCabecera = (TextView) view.findViewById(R.id.subtitle_banner);
        TextView txtSearch = (TextView)view.findViewById(R.id.hint_buscador);
        txtSearch.setText("Buscar");
        LinearLayout buscador = (LinearLayout)view.findViewById(R.id.buscador);
        buscador.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorCovidPrimary));
        LinearLayout llBuscador = (LinearLayout) view.findViewById(R.id.ll_buscador);
        llBuscador.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Bundle bundle = new Bundle();
                // Passes the search-all type so the search screen is not limited to one kind of
                // content.
                bundle.putInt("buscar", BuscadorCovidFragment.TYPE_SEARCH_ALL);
                Fragment buscador = new BuscadorCovidFragment();
                buscador.setArguments(bundle);
                callbackNavigation.loadFragment(buscador);
            }
        });
        // All six buttons share one listener, which picks the menu entry from the tapped view's
        // id.
        LinearLayout botonUno = (LinearLayout) view.findViewById(R.id.btn_uno);
        botonUno.setOnClickListener(clickButtons);
        LinearLayout botonDos = (LinearLayout) view.findViewById(R.id.btn_dos);
        botonDos.setOnClickListener(clickButtons);
        LinearLayout botonTres = (LinearLayout) view.findViewById(R.id.btn_tres);
        botonTres.setOnClickListener(clickButtons);
        LinearLayout botonCuatro = (LinearLayout) view.findViewById(R.id.btn_cuatro);
        botonCuatro.setOnClickListener(clickButtons);
        LinearLayout botonCinco = (LinearLayout) view.findViewById(R.id.btn_cinco);
        botonCinco.setOnClickListener(clickButtons);
        LinearLayout botonSeis = (LinearLayout) view.findViewById(R.id.btn_seis);
        botonSeis.setOnClickListener(clickButtons);

        // fill text in btns
        textviewsBotones.clear();
        // Adding uno to seis in order keeps index cont in setTextos aligned with the index
        // clickButtons uses for the same button.
        TextView txtUno = (TextView) view.findViewById(R.id.txt_uno);
        textviewsBotones.add(txtUno);
        TextView txtDos = (TextView) view.findViewById(R.id.txt_dos);
        textviewsBotones.add(txtDos);
        TextView txtTres = (TextView) view.findViewById(R.id.txt_tres);
        textviewsBotones.add(txtTres);
        TextView txtCuatro = (TextView) view.findViewById(R.id.txt_cuatro);
        textviewsBotones.add(txtCuatro);
        TextView txtCinco = (TextView) view.findViewById(R.id.txt_cinco);
        textviewsBotones.add(txtCinco);
        TextView txtSeis = (TextView) view.findViewById(R.id.txt_seis);
        textviewsBotones.add(txtSeis);

        // fill image in btn
        imageViewBotones.clear();
        ImageView imgUno = (ImageView) view.findViewById(R.id.img_uno);
        imageViewBotones.add(imgUno);
        ImageView imgDos = (ImageView) view.findViewById(R.id.img_dos);
        imageViewBotones.add(imgDos);
        ImageView imgTres = (ImageView) view.findViewById(R.id.img_tres);
        imageViewBotones.add(imgTres);
        ImageView imgCuatro = (ImageView) view.findViewById(R.id.img_cuatro);
        imageViewBotones.add(imgCuatro);
        ImageView imgCinco = (ImageView) view.findViewById(R.id.img_cinco);
        imageViewBotones.add(imgCinco);
        ImageView imgSeis = (ImageView) view.findViewById(R.id.img_seis);
        imageViewBotones.add(imgSeis);
        // The stored header is read on the main thread with the source opened and closed around
        // the single read; a null result leaves the header views as laid out.
        CabeceraDataSource covidCabeceraDataSource = new CabeceraDataSource(getActivity());
        covidCabeceraDataSource.open();
        BannerCabecera cabecera = covidCabeceraDataSource.getCabecera();
        covidCabeceraDataSource.close();
        // Must run after the header views are looked up, since it writes into them and sets the
        // header's click listener.
        setDatoscabecera(cabecera);
        // Runs only after both view lists hold six items, because it indexes them 0 to 5.
        setTextos();
        // Kept in a field because the ads are loaded later, in onActivityCreated.
        banner = (BannerView) view.findViewById(R.id.banner_view);
        return view;
    }



    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Passes the banner view and the screen's path string to the inherited getBanners.
        getBanners(banner, "/Covid/Home");
    }

    @Override
    public void onResume() {
        super.onResume();
        // When offline, the stored timestamp is left unchanged, so the next online resume can
        // still fetch.
        if (Utils.isOnline(getActivity())) {
            SharedPreferences preferences = getActivity().getSharedPreferences("versionPrefs", Context.MODE_PRIVATE);
            // With stored time T and period P, a resume at or before T + P skips the fetch and a
            // later one fetches; a missing key reads as 0.
            long lastUpdate = preferences.getLong("lastCovidCabeceraUpdate", 0);
            if (lastUpdate + Utils.FETCH_PERIOD_CABECERA_MODULO < System.currentTimeMillis()) {
                SharedPreferences.Editor editor = preferences.edit();
                // The timestamp is saved before the request, so a failed fetch still waits a full
                // period before the next try; commit writes synchronously.
                editor.putLong("lastCovidCabeceraUpdate", System.currentTimeMillis());
                editor.commit();
                callToCabeceraBanner();
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Cancels any request in flight so onNext cannot call setDatoscabecera after the views are
        // gone.
        if (cabeceraSubscription != null) {
            cabeceraSubscription.unsubscribe();
            cabeceraSubscription = null;
        }
        super.onDestroyView();
    }

    private void setTextos() {
        CovidDataSource covidCabeceraDataSource = new CovidDataSource(getActivity());
        covidCabeceraDataSource.open();
        homeMenu = covidCabeceraDataSource.getMenuHome();
        covidCabeceraDataSource.close();

        // With fewer than six entries the buttons keep their layout text and images; entries
        // beyond the sixth are never shown.
        if (homeMenu.size() > 5) {

            for (int cont = 0; cont < 6; cont++) {
                textviewsBotones.get(cont).setText(homeMenu.get(cont).getTitulo());
                String url = homeMenu.get(cont).getImageName();
                // The entry's image name is looked up as a drawable in the app package;
                // getIdentifier returns 0 when no drawable has that name.
                int resID = getResources().getIdentifier(url , "drawable", getActivity().getPackageName());
                imageViewBotones.get(cont).setImageResource(resID);

            }
        }
    }

    /**
     * Each button id maps to a fixed index 0 to 5, in the same order the text and image lists were
     * filled. Any tap reads homeMenu by index; taps are ignored while the list holds fewer than
     * six entries. An id outside the six passes a null menu to the dispatcher.
     */
    View.OnClickListener clickButtons = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();

            NavHome menu = null;
            if (homeMenu.size() < 6) {
                return;
            }
            if (id == R.id.btn_uno) {
                menu = homeMenu.get(0);
            } else if (id == R.id.btn_dos) {
                menu = homeMenu.get(1);
            } else if (id == R.id.btn_tres) {
                menu = homeMenu.get(2);
            } else if (id == R.id.btn_cuatro) {
                menu = homeMenu.get(3);
            } else if (id == R.id.btn_cinco) {
                menu = homeMenu.get(4);
            } else if (id == R.id.btn_seis) {
                menu = homeMenu.get(5);
            }
            MenuDispatcher.openNavigateMenu(navigation, callbackNavigation, menu, getActivity());
        }
    };

    /**
     * Called with local data from onCreateView and with fetched data from onNext; a null header
     * changes nothing. The parameter named banner hides the BannerView field inside this method.
     */
    private void setDatoscabecera(BannerCabecera banner) {
        if (banner != null) {
            final String title = banner.getTitle();
            // The file name comes from the image URL through Utils.getFileName, the same name
            // callSaveData gives SaveImagenTask, so a previously saved image is found here.
            File file = getActivity().getFileStreamPath(Utils.getFileName(banner.getImagen()));
            if (file.exists() && file != null) {
                // The local copy is tried first; if Picasso fails to load it, the remote URL is
                // loaded instead.
                Picasso.with(getActivity()).load(file).into(imgCabecera, new Callback() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError() {
                        Picasso.with(getActivity()).load(banner.getImagen()).into(imgCabecera);
                    }
                });
            } else {
                Picasso.with(getActivity()).load(banner.getImagen()).into(imgCabecera);
            }
            if (banner.getLink() != null) {
                // For docalert, document and tool links this string is parsed as an integer id;
                // for other types it is used as a URL.
                final String url = banner.getLink().getUrl();
                llCabecera.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Any exception, such as a non-numeric id from Integer.valueOf, is
                        // swallowed, so the tap does nothing.
                        try {
                            sendTrazaEvent("/Covid/Home/Evento/Cabecera", null);

                            // Types are matched by exact string; any type not listed falls through
                            // to the web view branch.
                            if (banner.getLink().getType().equals("docalert")) {
                                Bundle bundle = new Bundle();
                                bundle.putInt("id", Integer.valueOf(url));
                                bundle.putString("module", "covid");
                                Fragment fragment = new DocalertDetailFragment();
                                fragment.setArguments(bundle);
                                callbackNavigation.loadFragment(fragment);
                            } else if (banner.getLink().getType().equals("document")) {
                                // When the data source returns no bundle, nothing is opened.
                                Bundle bundle = DocumentacionDataSource.createBundleForDocument(Integer.valueOf(url), "covid", getActivity());
                                if (bundle != null) {
                                    Fragment fragment = new CovidDetailFragment();
                                    fragment.setArguments(bundle);
                                    callbackNavigation.loadFragment(fragment);
                                }
                            } else if (banner.getLink().getType().equals("tool")) {
                                // Both the tool data and the ad banner are read from local storage
                                // before navigating.
                                ArrayList<String> toolData = getToolData(Integer.valueOf(url));
                                CovidDataSource herramientasDataSource = new CovidDataSource(getActivity());
                                herramientasDataSource.open();
                                // This local banner hides the header parameter in this branch; it
                                // is the ad banner with id 1 for this device type, and its image
                                // and click URLs are passed along with the tool.
                                Banner banner = herramientasDataSource.getBannerByID(1, getResources().getString(R.string.tipo_device));
                                herramientasDataSource.close();
                                // The tool opens only when the lookup returns at least two
                                // strings, which become the third and fourth arguments.
                                if (toolData.size() > 1) {
                                    navigation.goHerramientaActivityFromModuloBanner(Integer.valueOf(url),
                                            "covid",
                                            toolData.get(0),
                                            toolData.get(1),
                                            banner.getImageUrl(),
                                            banner.getClickUrl());
                                }
                            } else if (banner.getLink().getType().equals("deeplink")) {
                                // Deep links go to the app's URL dispatcher with the header title
                                // and an empty last argument.
                                navigation.goIdoctusUrlDispatcher(url, title, "covid", "");
                            } else {
                                // Any other link type opens the URL in a web view titled with the
                                // header title.
                                Bundle bundle = new Bundle();
                                bundle.putString("link", url);
                                bundle.putString("title", title);
                                Fragment fragment = new IdoctusWebviewFragment();
                                fragment.setArguments(bundle);
                                callbackNavigation.loadFragment(fragment);
                            }
                        } catch (Exception ignored) {
                        }
                    }
                });
            }
            // The title is applied whether or not the header has a link.
            titleCabecera.setText(title);
            // A null or empty subtitle is hidden with GONE so it takes no space in the header.
            if (banner.getSubtitle() != null && !banner.getSubtitle().isEmpty()) {
                subtitleCabecera.setText(banner.getSubtitle());
                subtitleCabecera.setVisibility(View.VISIBLE);
            } else {
                subtitleCabecera.setVisibility(View.GONE);
            }
        }
    }

    public void callToCabeceraBanner()

    {

        // Credentials come from login preferences; missing keys are sent as empty strings.
        SharedPreferences preferences = getActivity().getSharedPreferences("loginPrefs", Context.MODE_PRIVATE);
        String userName = preferences.getString("username", "");
        String pass = preferences.getString("password_cypher", "");
        // The request runs on a new thread and results are delivered on the main thread, which
        // lets onNext update views directly.
        cabeceraSubscription = ModuloApiAdapter.getCabeceraModulo(userName,
                pass, "covid", "apaisado_grande")
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.newThread())
                .unsubscribeOn(Schedulers.io())
                .subscribe(new Subscriber<BannerCabecera>()

                {

                               @Override
                               public void onCompleted() {
                                   LogIdoctus.d("WS", "onCompleted");
                               }

                               @Override
                               public void onError(Throwable e) {
                                   // Errors are only logged; the header keeps what it shows, and
                                   // the timestamp saved in onResume blocks a retry until the
                                   // period passes.
                                   LogIdoctus.e("WS", "onError", e);

                               }

                               @Override
                               public void onNext (BannerCabecera banner){
                                   LogIdoctus.d("WS", "onNext");
                                   // Each received header is drawn first and then saved, so the
                                   // screen updates before the database and image file are
                                   // written.
                                   setDatoscabecera(banner);
                                   callSaveData(banner);
                               }


                           }

                );
            }

    /**
     * Deleting before storing leaves only the newest header in the table; the image is then saved
     * under the file name setDatoscabecera checks.
     */
    private void callSaveData(BannerCabecera banner) {
        CabeceraDataSource cabeceraDataSource = new CabeceraDataSource(getActivity());
        cabeceraDataSource.open();
        cabeceraDataSource.deleteCabecera();
        cabeceraDataSource.storeCabecera(banner);
        cabeceraDataSource.close();
        ArrayList<String> urls = new ArrayList<>();
        ArrayList<String> names = new ArrayList<>();
        urls.add(banner.getImagen());
        names.add(Utils.getFileName(banner.getImagen()));
        SaveImagenTask save = new SaveImagenTask(getActivity());
        // The two lists are parallel: the URL at index 0 is saved under the name at index 0.
        save.execute(urls, names);
    }


    /**
     * Returns the data source's list for the tool id; the header click uses its first two strings.
     */
    private ArrayList<String> getToolData(int herramienta) {
        CovidDataSource herramientasDataSource = new CovidDataSource(getActivity());
        herramientasDataSource.open();
        ArrayList<String> data = herramientasDataSource.getHerramientaFileById(herramienta);
        herramientasDataSource.close();
        return data;
    }


    @Override
    public void onCreateOptionsMenu(Menu item, MenuInflater inflater) {
        // Clearing first keeps earlier menu items from being shown twice when the menu is inflated
        // again.
        item.clear();
        inflater.inflate(R.menu.menu_id_2, item);
        super.onCreateOptionsMenu(item, inflater);
        // The share item's id comes from the core library's resources, not this module's.
        MenuItem menuItem = item.findItem(com.cymezo.core.idoctus.R.id.menu_share);
        // The share item uses a custom action view, so taps arrive through this click listener
        // instead of onOptionsItemSelected.
        rootViewIconWhatsApp = (LinearLayout) menuItem.getActionView();
        rootViewIconWhatsApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                actionShareContent();
            }
        });
        // Called after rootViewIconWhatsApp is set, because the tooltip is anchored to it.
        pintarTooltip();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any other item id is left to the superclass.
        if (item.getItemId() == R.id.menu_idoctus) {
            navigation.goHomeActivity();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void actionShareContent() {
        // share content
        ShareUtils.shareModuloCovid(getActivity());
        sendTrazaCompartir();
    }

    private void sendTrazaCompartir() {
        sendTrazaEvent("/Covid/Home/Evento/Compartir", null);
    }

    private void pintarTooltip() {

        SharedPreferences pref = getActivity().getSharedPreferences("loginPrefs", Context.MODE_PRIVATE);
        int count = pref.getInt("count_popup_covid", 0);
        // Example: a stored count of 0 shows the tooltip and stores 1, a count of 1 shows it and
        // stores 2, and from 2 on it never shows.
        if (!tooltipMostrado && count < 2) {
            tooltipMostrado = true;
            SharedPreferences.Editor editor = pref.edit();
            int value = count + 1;
            editor.putInt("count_popup_covid", value);
            // The count is raised before showing, so a showing counts even if it is dismissed at
            // once.
            editor.commit();
            String texto = "Comparte este módulo con tus colegas médicos en 3 clics. Juntos todos contra la pandemia";

            // Users whose country is ES get different text; all others get the default text.
            if ("ES".equals((SettingsConstants.getCountryUser(getActivity())))) {
                texto = "Juntos podemos lograr ayudar a más profesionales sanitarios. ¡Comparte este módulo con tus colegas médicos!";
            }
            // The tooltip is built once per fragment instance and reused on later calls.
            if (tooltip == null) {
                tooltip = new SimpleTooltip.Builder(getActivity())

                        .anchorView(rootViewIconWhatsApp)
                        .text(texto)
                        .gravity(Gravity.BOTTOM)
                        .animated(false)
                        .transparentOverlay(true)
                        .onDismissListener(new SimpleTooltip.OnDismissListener() {
                            @Override
                            public void onDismiss(SimpleTooltip tooltip) {
                                // Dismissal records a shown flag through TooltipUtils under this
                                // key; the key is not read anywhere in this file.
                                TooltipUtils.setTooltipMostrado(getActivity(), "TOOLTIP_BUZON_NOTIFICACIONES_MOSTRADO");
                            }
                        })
                        .build();
            }
            tooltip.show();
        }
    }
}
