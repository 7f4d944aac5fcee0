/*
 * Runs the app's home screen: a paging carousel of alert slides with an optional leading banner
 * slide, up to six menu buttons loaded from the local menu database, a search entry, and a
 * notification badge in the toolbar. onActivityCreated sets up one-off wiring: the back-key exit
 * dialog, push registration, banner requests and the default alerts. Each onResume rebuilds the
 * menu, reloads the query alerts and checks the stored database version, which may force or offer
 * a new download. It then starts web-service sync and the auto-scrolling runnable. Sync and banner
 * tasks report back through the delegate methods, which all rebuild the carousel from the shared
 * fields carrouselBanner and carrouselDocalerts. onPause stops the runnable and unregisters the
 * badge receiver that onResume started, so the two calls must stay paired.
 */
package com.cymezo.android.apps.id2.ui.home;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

import com.amplitude.api.Amplitude;
import com.amplitude.api.Identify;
import com.cymezo.android.apps.id2.R;
import com.cymezo.android.apps.id2.common.GdprHelper;
import com.cymezo.android.apps.id2.common.SincronizeWebServices;
import com.cymezo.android.apps.id2.common.SincronizeWebServicesDelegate;
import com.cymezo.android.apps.id2.notifications.RegisterGCMTask;
import com.cymezo.android.apps.id2.ui.dosisped.PediatricDosisActivity;
import com.cymezo.android.apps.idoctus.acne.AcnePreferences;
import com.cymezo.android.apps.idoctus.covid.CovidPreferences;
import com.cymezo.android.apps.idoctus.gtam.GtamPreferences;
import com.cymezo.android.apps.idoctus.vacunas.VacunasPreferences;
import com.cymezo.core.idoctus.ads.BannerView;
import com.cymezo.core.idoctus.ads.RetrieveBannersPicassoTask;
import com.cymezo.core.idoctus.ads.ReviveDelegate;
import com.cymezo.core.idoctus.common.LogIdoctus;
import com.cymezo.core.idoctus.common.VersionManager;
import com.cymezo.core.idoctus.common.settings.SettingsConstants;
import com.cymezo.core.idoctus.common.task.CheckUserSession;
import com.cymezo.core.idoctus.common.utils.MyPageIndicator;
import com.cymezo.core.idoctus.common.utils.TooltipUtils;
import com.cymezo.core.idoctus.common.utils.Utils;
import com.cymezo.core.idoctus.model.db.about.ConfiguracionDataSource;
import com.cymezo.core.idoctus.model.db.alertas.DocalertLocalDataSource;
import com.cymezo.core.idoctus.model.db.alertas.DocalertsDataSource;
import com.cymezo.core.idoctus.model.db.home.MenusDataSource;
import com.cymezo.core.idoctus.model.db.imagenes.ImagenesDataSource;
import com.cymezo.core.idoctus.model.db.notifications.NotificationsHelper;
import com.cymezo.core.idoctus.model.entities.ads.Banner;
import com.cymezo.core.idoctus.model.entities.alertas.DocAlert;
import com.cymezo.core.idoctus.model.entities.carrousel.SliderItem;
import com.cymezo.core.idoctus.model.entities.home.IDmenu;
import com.cymezo.core.idoctus.model.rest.RestUserSource;
import com.cymezo.core.idoctus.tools.IdoctusCallback;
import com.cymezo.core.idoctus.tools.IdoctusFragment;
import com.cymezo.core.idoctus.views.config.ConfigFragment;
import com.cymezo.core.idoctus.views.docalerts.SincronizeDocalertsImagesDelegate;
import com.cymezo.core.idoctus.views.download.VersionActivity;
import com.cymezo.core.idoctus.views.home.adapter.CarruselAdapter;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;

import io.github.douglasjunior.androidSimpleTooltip.SimpleTooltip;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Implements the sync, image and banner delegate interfaces so that SincronizeWebServices and
 * RetrieveBannersPicassoTask can report back to it; all of those callbacks end in updateCarrousel.
 */
public class HomeFragment extends IdoctusFragment implements View.OnClickListener, SincronizeDocalertsImagesDelegate, SincronizeWebServicesDelegate, ReviveDelegate {

    private static final String TAG = "HomeFragment";

    private BannerView banner;

    protected RestUserSource restUser;

    // Guarda el callback para notificar de las acciones (adicionales) sobre los menús
    protected IdoctusCallback callbackNavigation;
    private CarruselAdapter adapter;
    private MyPageIndicator pageIndicator;

    /**
     * Alerts produced by the user's queries, as read by flujoNormal or didUpdateDocalerts; those
     * methods replace the list object rather than filling it, and onResume uses its size to decide
     * whether a reload is needed.
     */
    private LinkedList<DocAlert> docAlerts = new LinkedList<>();
    private ViewPager pager;
    /**
     * Index of the next page the auto-scroll runnable will show; both mRunnable and the pager's
     * onPageSelected write it.
     */
    private int currentPage = 0;
    /**
     * Created with no Looper argument, so it posts to the looper of the thread that constructs the
     * fragment; mRunnable runs there and moves the pager.
     */
    private Handler handler = new Handler();

    /**
     * Parallel lists: entry i of menuIconos and menuTextos belongs to the button at position i,
     * and setIconosMenu fills them from menuHome entry i.
     */
    private ArrayList<ImageView> menuIconos = new ArrayList<>();
    private ArrayList<TextView> menuTextos = new ArrayList<>();
    private ArrayList<IDmenu> menuHome = new ArrayList<>();

    /**
     * Kept as fields only so onPause can dismiss whichever of the two database dialogs is on
     * screen; both stay null until their builder method runs.
     */
    private AlertDialog alertDialogBBDD;
    private AlertDialog alertDialogErrorBBDD;
    /**
     * Alert list currently shown in the carousel; updateCarrousel merges it with carrouselBanner
     * each time either one changes.
     */
    private LinkedList<DocAlert> carrouselDocalerts = new LinkedList<>();
    /**
     * Host context saved in onAttach; alertaErrorInstalacion builds its dialog and reads
     * preferences through it.
     */
    private Context mcontext;
    private LinearLayout llBuscador, llBotonera2;
    private View vSeparadorDos;
    private GdprHelper gdprHelper;
    private SincronizeWebServices sincronizeWebServices;

    private int alertCount = 0;
    private View menuItemView;
    /**
     * Badge views from the notification menu item; they stay null in the pediatric variant and
     * until onCreateOptionsMenu runs, which is why updateBadgeNotificaciones checks them before
     * use.
     */
    private ImageView imageViewNotificaciones;
    private FrameLayout redCircle;
    private FrameLayout rootViewBadgeNotificaciones;
    private TextView countTextView;
    /**
     * Built once on first need and reused on later badge refreshes; see updateBadgeNotificaciones.
     */
    private SimpleTooltip tooltip;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Fills the inherited variables field before the superclass onCreate and before the sync
        // and GDPR helpers are built.
        setVariables();
        super.onCreate(savedInstanceState);

        // The sync helper receives the inherited web-service and session objects, this fragment as
        // sync delegate, and the current docAlerts list; setDelegate registers this fragment a
        // second time through the sync delegate interface.
        sincronizeWebServices = new SincronizeWebServices(getActivity(), idoctusWS, irc, this, docAlerts);
        sincronizeWebServices.setDelegate(this);

        gdprHelper = new GdprHelper(getActivity(), idoctusWS, irc);
    }

    private void setVariables() {
        // Stores the app variables in the inherited field; onResume refreshes it again before
        // sending the install trace events that carry it.
        variables = Utils.getAppVariables(getActivity(),null);
    }

    /**
     * Banner for the carousel zone: didGetBanner sets it, and searchCarrouselBanner clears it when
     * the zone no longer has a banner; while it is non-null, updateCarrousel makes it the first
     * slide.
     */
    private Banner carrouselBanner;

    /**
     * Public no-argument constructor, which the framework needs to re-create the fragment after it
     * has been destroyed.
     */
    public HomeFragment() {

    }

    /**
     * Inflates the home layout and wires the views, then fills the icon and label lists in button
     * order; the data itself is loaded later, by setIconosMenu in onResume.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Without this flag the framework would never call onCreateOptionsMenu, and the
        // notification badge would not be built.
        setHasOptionsMenu(true);

        View v = inflater.inflate(R.layout.fragment_home, container, false);

        llBuscador = (LinearLayout) v.findViewById(R.id.buscador);
        llBotonera2 = (LinearLayout) v.findViewById(R.id.botonera2);
        vSeparadorDos = v.findViewById(R.id.separadorDos);

        setTitleToolbarHome(getResources().getString(R.string.ID_0000_app_name));

        pageIndicator = (MyPageIndicator) v.findViewById(R.id.pageIndicator);
        pageIndicator.invalidate();

        pager = (ViewPager) v.findViewById(R.id.pager);
        // Keeps currentPage in step with manual swipes, so the next automatic step continues from
        // the page the user picked.
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            // Called when a new page becomes selected.
            @Override
            public void onPageSelected(int position) {
                currentPage = position;
                pageIndicator.setActiveDot(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // número de images que se mueven en el carrusel
        pageIndicator.setTotalNoOfDots(5);
        // Placeholder dot setup for the empty pager; updateCarrousel later replaces the dot count
        // with the real number of slides.
        pageIndicator.setActiveDot(0);
        pageIndicator.setDotSpacing(10);

        TextView hint = (TextView) v.findViewById(R.id.hint_buscador);
        hint.setHint(R.string.ID_0500_hint_buscador);

        LinearLayout btnUno = (LinearLayout) v.findViewById(R.id.btn_uno);
        btnUno.setOnClickListener(this);
        LinearLayout btnDos = (LinearLayout) v.findViewById(R.id.btn_dos);
        btnDos.setOnClickListener(this);
        LinearLayout btnTres = (LinearLayout) v.findViewById(R.id.btn_tres);
        btnTres.setOnClickListener(this);
        LinearLayout btnCuatro = (LinearLayout) v.findViewById(R.id.btn_cuatro);
        btnCuatro.setOnClickListener(this);
        LinearLayout btnCinco = (LinearLayout) v.findViewById(R.id.btn_cinco);
        btnCinco.setOnClickListener(this);
        LinearLayout btnSeis = (LinearLayout) v.findViewById(R.id.btn_seis);
        btnSeis.setOnClickListener(this);

        // Cargamos los iconos y textos de los seis botones del menú
        menuIconos.clear();
        menuTextos.clear();

        // The order of these adds must match the button ids checked in onClick: entry 0 is
        // btn_uno, entry 5 is btn_seis. The clear calls above matter because onCreateView can run
        // again for the same fragment, and without them the old views would stay at indices 0 to
        // 5.
        menuIconos.add((ImageView) v.findViewById(R.id.img_uno));
        menuTextos.add((TextView) v.findViewById(R.id.txt_uno));

        menuIconos.add((ImageView) v.findViewById(R.id.img_dos));
        menuTextos.add((TextView) v.findViewById(R.id.txt_dos));

        menuIconos.add((ImageView) v.findViewById(R.id.img_tres));
        menuTextos.add((TextView) v.findViewById(R.id.txt_tres));

        menuIconos.add((ImageView) v.findViewById(R.id.img_cuatro));
        menuTextos.add((TextView) v.findViewById(R.id.txt_cuatro));

        menuIconos.add((ImageView) v.findViewById(R.id.img_cinco));
        menuTextos.add((TextView) v.findViewById(R.id.txt_cinco));

        menuIconos.add((ImageView) v.findViewById(R.id.img_seis));
        menuTextos.add((TextView) v.findViewById(R.id.txt_seis));

        // Banner
        banner = (BannerView) v.findViewById(R.id.banner_view);

        // The search row opens the search screen for the "/General" zone with 0 as its second
        // argument.
        LinearLayout buscador = (LinearLayout) v.findViewById(R.id.ll_buscador);
        buscador.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigation.goIdoctusBuscadorActivity("/General", 0);
            }
        });

        // The pediatric variant changes the host toolbar and hides the search row, the second
        // button row and its separator.
        if(Utils.isIdoctusPediatrico(getContext())){
            customizacionesPediatria();
        }

        return v;
    }

    /**
     * Runs after the view exists, so getView() below is non-null. It sets up the banners, back-key
     * handling and push registration, then shows the default alerts until onResume loads the query
     * alerts.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        restUser = new RestUserSource(getActivity(), irc);
        // Inherited banner request for the "/Home" zone into the banner view found in
        // onCreateView.
        getBanners(banner, "/Home");

        searchCarrouselBanner();

        /*
         * Manejará el botón "atrás" para preguntar si desea salir de la APP.
         */
        getView().setFocusableInTouchMode(true);
        // The root view must be focusable in touch mode and hold focus, otherwise key events go
        // elsewhere and the back key never reaches the listener below.
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the release of the back key is handled and consumed; the press passes
                // through, so one press opens one exit dialog.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    alertaExit();
                    return true;
                } else {
                    return false;
                }
            }
        });

        /**
         * Registro para notificaciones.
         */
		// Get the registration ID from storage, and if it is not registered,
		// register in GCM.
		// Necesario registrar con Google Cloud Messaging.
		if (getActivity().getSharedPreferences("appPreferences", Context.MODE_PRIVATE).getBoolean("pushNotif",true)) {

			// Push registration runs only while the "pushNotif" flag in appPreferences is true
			// (true when unset) and Google Play Services is available.
			if (checkPlayServices()) {
				String reId = getRegistrationId(getActivity());
				// An empty ID means either that nothing is stored or that the stored ID was saved
				// under another app version (see getRegistrationId); in both cases a fresh
				// Firebase token is fetched.
				if (reId.isEmpty()) {

					FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
						@Override
						public void onComplete(@NonNull Task<String> task) {
							if (!task.isSuccessful()) {
								Log.w(TAG, "Fetching FCM registration token failed", task.getException());
								return;
							}

							// Get new FCM registration token
							String token = task.getResult();
							// Log
							String msg = "TOKEN: " + token;
							Log.d(TAG, msg);
							// The token is passed to RegisterGCMTask as its only parameter; a
							// failed token task only logs a warning and registers nothing.
							new RegisterGCMTask(getActivity()).execute(new String[]{token});
						}
					});

				} else {
                    LogIdoctus.d("GCMidoctus", "*** Registration ID = " + reId);
				}
			} else {
				LogIdoctus.i("GCMidoctus", "No valid Google Play Services APK found.");
			}
		}

        // Shows the bundled default alerts first; because onResume follows onActivityCreated,
        // flujoNormal replaces them right away when query alerts exist.
        defaultDocalerts();
    }

    /**
     * Asks the local configuration whether the "/Carrousel" zone has a banner. If it does not, any
     * banner already shown is dropped; if it does, the fetch runs in the background and the result
     * arrives in didGetBanner.
     */
    private void searchCarrouselBanner() {
        // Busca banner para la zona /Carrousel
        try {
            ConfiguracionDataSource datasource = new ConfiguracionDataSource(this.getActivity());
            datasource.open();
            boolean bannerVisible = datasource.buscarBannerParaZona("/Carrousel");
            datasource.close();

            if (!bannerVisible) {
                // Rebuilds only when a banner was actually on screen, so a zone that never had a
                // banner does not reset the pager.
                if(carrouselBanner != null){
                    carrouselBanner = null;
                    updateCarrousel();
                }
                return;
            }

            Object[] params = new Object[3];
            // This ImageView is never added to a layout; it only fills the view slot (index 0) of
            // the task's parameter array, after the zone path and before the empty extra-zones
            // map.
            ImageView iview = new ImageView(getContext());
            params[0] = iview;
            params[1] = "/Carrousel";
            Map<String, List<String>> extraJsonZones = new HashMap<>();

            params[2] = extraJsonZones;
            RetrieveBannersPicassoTask task = new RetrieveBannersPicassoTask(getActivity());
            task.setReviveDelegate(this);
            // Runs on the thread pool rather than the default serial executor, so it does not wait
            // behind other AsyncTasks.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
        } catch (Exception e) {
            // Any exception, such as the configuration database not existing yet, only logs a
            // warning and leaves the carousel without a banner.
            LogIdoctus.w(TAG, "No hay base de datos aún!!!");
        }
    }

    /*
     * Manejará el botón "atrás" para preguntar si desea salir de la APP.
     */
    private void alertaExit() {
        // Two-button dialog laid out by dialog_dos_boton; the exit text comes from resources
        // unless the pediatric variant replaces it with a fixed string.
        final Dialog dialog = new Dialog(getActivity(), R.style.Theme_Dialog);
        dialog.setContentView(R.layout.dialog_dos_boton);
        TextView message = (TextView) dialog.findViewById(R.id.contenido);
        String data = getString(R.string.ID_0000_salir_app);
        if (Utils.isIdoctusPediatrico(getActivity())) {
            data = "¿Desea salir de iDoctus Pediatría?";
        }

        message.setText(data);

        Button okButton = (Button) dialog.findViewById(R.id.boton_ok);
        okButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();
				// Confirming does not finish the activity: it starts the launcher's home screen in
				// a new task, so the app moves to the background.
				Intent intent = new Intent(Intent.ACTION_MAIN);
			    intent.addCategory(Intent.CATEGORY_HOME);
			    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			    startActivity(intent);
			}

		});
        Button cancelButton = (Button) dialog.findViewById(R.id.boton_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();
			}

		});

        dialog.show();
    }

    /**
     * Carga los docalertes por defecto de la App.
     */
    private void defaultDocalerts() {
        // The dot setup is reset here because updateCarrousel, called below, replaces it with the
        // real slide count anyway; any exception, for example defaults not yet downloaded, leaves
        // the carousel untouched.
        try {
            pageIndicator.setTotalNoOfDots(5);

            pageIndicator.setActiveDot(0);

            // Tamaño de los puntos que aparecen en pantalla
            pageIndicator.setDotSpacing(10);

            DocalertsDataSource mDatasource = new DocalertsDataSource(getActivity());
            mDatasource.open();
            // The data source is opened and closed around a single read, so the returned list does
            // not depend on the open connection.
            LinkedList<DocAlert> docAlertsFinal = mDatasource.getAllDocAlertsDefault();
            mDatasource.close();

            updateCarrouselDocalerts(docAlertsFinal);
        } catch (Exception e) {
            //docalertes por defecto no descargados
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Stored for alertaErrorInstalacion, which builds a dialog and reads preferences from it.
        mcontext = context;

        try {
            // The host must implement IdoctusCallback; the exception is logged and rethrown so
            // attaching to another host fails right away instead of at the first button click.
            callbackNavigation = (IdoctusCallback) context;
        } catch (ClassCastException e) {
            LogIdoctus.w(TAG, "El fragment actual se ha adjuntado a un Activity que no implementa la interface IdoctusCallback");
            throw e;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Rebuilds menuHome from the HOME/SMARTPHONE menus, fills at most six buttons, and returns
     * false on an empty menu table or on any exception. Example: seven plain menus become five
     * after the tail is cut, and "otros_accesos" is added as the sixth; three plain menus give
     * four buttons, and buttons five and six keep their layout contents.
     */
    private boolean setIconosMenu() {
        try {

            int countHomeIcons=0;

            // Each module's isModuleEnabled is called with the activity before the menus are read.
            VacunasPreferences vacunasPreferences = new VacunasPreferences();
            vacunasPreferences.isModuleEnabled( getActivity() );

            AcnePreferences acnePreferences = new AcnePreferences();
            acnePreferences.isModuleEnabled( getActivity() );

            CovidPreferences covidPreferences = new CovidPreferences();
            covidPreferences.isModuleEnabled( getActivity() );

            GtamPreferences gtamPreferences = new GtamPreferences();
            gtamPreferences.isModuleEnabled( getActivity() );

            MenusDataSource mDatasource = new MenusDataSource(getActivity());
            mDatasource.open();

            // Three reads share one open data source: the device menus, the fixed "otros_accesos"
            // entry always added last, and the knowledge-center menu, which may be null.
            ArrayList<IDmenu> menusHome = mDatasource.getMenusByDevice("HOME", "SMARTPHONE");
            IDmenu menuOpcion = mDatasource.getMenuByIdentifier("otros_accesos");

            IDmenu menuKC = mDatasource.getMenuKnowledgeCentersHome();

            mDatasource.close();

            menuHome.clear();

            // No menus means the installed data is unusable, so a trace is sent and the reinstall
            // dialog is shown; returning false also makes onResume send the InitKO event.
            if (menusHome.size() == 0) {
                // no hay menus para el home, se debe volver a instalar
                sendTrazaEvent("/Home/Evento/ErrorInstalacion/HomeMenuSizeZero", null );
                alertaErrorInstalacion().show();
                return false;
            } else {

                for (int i = 0; i < menusHome.size(); i++) {

                    // A menu with no action is a slot for the knowledge-center menu: it is filled
                    // only when that menu exists and is otherwise skipped, and each time it is
                    // filled a "Visto" trace is sent.
                    if (menusHome.get(i).getAccion() == null) {
                        if (menuKC != null) {
                            menuHome.add(menuKC);
                            countHomeIcons++;

                            if(menuKC.getIdentifier() != null){
                                // The trace path is normally built from the identifier, but two
                                // identifiers map to fixed trace names instead.
                                String traza = "/Home/MenuIcon/"+menuKC.getIdentifier()+"/Visto";
                                if("kc_out".equals(menuKC.getIdentifier())){
                                    traza  = "/Home/MenuIcon/FaesFarma/Visto";
                                } else if ("kc_lilly".equals(menuKC.getIdentifier())) {
                                    traza  = "/Home/MenuIcon/LillyAR/Visto";
                                }

                                sendTrazaEvent(traza, null );

                            }
                        }
                    } else if (menusHome.get(i).getResignable() == 1) {
                        // Resignable entries (getResignable() == 1) give way to the
                        // knowledge-center menu: they appear only when there is none.
                        if (menuKC == null) {
                            menuHome.add(menusHome.get(i));
                            countHomeIcons++;
                        }
                    } else {
                        menuHome.add(menusHome.get(i));
                        countHomeIcons++;
                    }

                }

                // Sizes 0 to 5 simply get the "otros_accesos" entry appended; larger lists are
                // first cut to five, so the result never exceeds the six button views.
                if (menuHome.size() < 6) {
                    menuHome.add(menuOpcion);
                    countHomeIcons++;
                } else {
                    if (menuHome.size() > 5) {
                        // Removing from the tail keeps the earlier indices in place; with eight
                        // entries it removes indices 7, 6 and 5, leaving 0 to 4.
                        for (int i = menuHome.size()-1; i > 4; i--) { // dejamos solo 5, más el uno que se añade
                            menuHome.remove(i);
                            countHomeIcons--;
                        }
                    }
                    menuHome.add(menuOpcion);
                    countHomeIcons++;
                }
            }

            // countHomeIcons goes up with every add and down with every remove after menuHome was
            // cleared, so it equals menuHome.size() here, and index i matches button i.
            for (int i = 0; i < countHomeIcons; i++) {
                setButtonsData(menuTextos.get(i), menuIconos.get(i), menuHome.get(i).getLabel(), menuHome.get(i).getNameIcon(), menuHome.get(i).getBitmap());
            }
        } catch (Exception e) {
            return  false;
        }
        return true;
    }

    /**
     * Sets one button's label and icon; the pediatric variant uses the bitmap stored with the
     * menu, while the other builds look up a drawable by its name.
     */
    private void setButtonsData(TextView nombre, ImageView icono, String sNombre, String sIcono, Bitmap logo) {
        nombre.setText(sNombre);
        if(Utils.isIdoctusPediatrico(getContext())) {
            icono.setImageBitmap(logo);
        }else{
            // getIdentifier returns 0 when the package has no drawable with that name.
            int id = getResources().getIdentifier(sIcono, "drawable", getActivity().getPackageName());
            icono.setImageResource(id);
        }
    }

    @Override
    public void onClick(View v) {

        // Every button sends "from" = "/Principal" along with its action.
        Bundle bundle = new Bundle();
        bundle.putString("from", "/Principal");

        // Button n reads menuHome entry n-1. When fewer menus were loaded the click does nothing;
        // when routing throws, a fixed default action for that button position is loaded instead.
        if (v.getId() == R.id.btn_uno) {
            if (menuHome.size() > 0) {
                try {
                    // Any exception from urlInternaNewType, including a null action, lands in the
                    // catch below.
                    urlInternaNewType(menuHome.get(0).getAccion(), bundle);
                } catch (Exception e) {
                    // acción por defecto si no ha podido cargarse el menú de la BBDD
                    callbackNavigation.loadAccion("idoctus://medicamentos/list", bundle);
                }
            }
        } else if (v.getId() == R.id.btn_dos) {
            if (menuHome.size() > 1) {
                try {
                    urlInternaNewType(menuHome.get(1).getAccion(), bundle);
                } catch (Exception e) {
                    // acción por defecto si no ha podido cargarse el menú de la BBDD
                    callbackNavigation.loadAccion("idoctus://interacciones/last", bundle);
                }
            }
        } else if (v.getId() == R.id.btn_tres) {
            if (menuHome.size() > 2) {
                try {
                    urlInternaNewType(menuHome.get(2).getAccion(), bundle);
                } catch (Exception e) {
                    // acción por defecto si no ha podido cargarse el menú de la BBDD
                    callbackNavigation.loadAccion("idoctus://herramientas/list", bundle);
                }
            }
        } else if (v.getId() == R.id.btn_cuatro) {
            if (menuHome.size() > 3) {
                try {
                    urlInternaNewType(menuHome.get(3).getAccion(), bundle);
                } catch (Exception e) {
                    // acción por defecto si no ha podido cargarse el menú de la BBDD
                    callbackNavigation.loadAccion("idoctus://reto/list", bundle);
                }
            }
        } else if (v.getId() == R.id.btn_cinco) {
            if (menuHome.size() > 4) {
                try {
                    urlInternaNewType(menuHome.get(4).getAccion(), bundle);
                } catch (Exception e) {
                    // acción por defecto si no ha podido cargarse el menú de la BBDD
                    callbackNavigation.loadAccion("idoctus://docalerts", bundle);
                }
            }
        } else if (v.getId() == R.id.btn_seis) {
            if (menuHome.size() > 5) {
                try {
                    urlInternaNewType(menuHome.get(5).getAccion(), bundle);
                } catch (Exception e) {
                    // acción por defecto si no ha podido cargarse el menú de la BBDD
                    callbackNavigation.loadAccion("idoctus://otrosAccesos/list", bundle);
                }
            }
        }

    }

    /**
     * Routes a menu action URL. It sends click traces for the matching menu entries, normalizes
     * the scheme, and splits off a numeric last segment as an id before passing the rest to the
     * host or to the inherited navigation helper.
     */
    private void urlInternaNewType(String url, Bundle bundle) {

        // Compares every menu's action with the URL before any routing, so a menu with a null
        // action throws here, before the URL is rewritten.
        for (int i = 0; i < menuHome.size(); i++) {
            IDmenu menu = menuHome.get(i);
            if(menu.getAccion().equals(url)) {
                if(menu.getLabel().toLowerCase().contains("faes")){
                    sendTrazaEvent("/Home/MenuIcon/FaesFarma/Click", null );
                }
                if ("kc_lilly".equals(menu.getIdentifier())){
                    sendTrazaEvent("/Home/MenuIcon/LillyAR/Click", null);
                }
            }
        }


        // Both alternative prefixes are rewritten to the one scheme that every comparison below
        // expects.
        url = url.replace("idp://", "idoctus://");
        url = url.replace("iDoctus://", "idoctus://");

        // The sponsor-news list goes through the inherited navigation helper with the host
        // callback and skips the id parsing below.
        if (url.equals("idoctus://noticiasPatrocinador/list")) {
                navigation.goNoticiasPatrocinador(callbackNavigation);
                return;
        }

        // comprueba si en la última parte hay un número
        String regex = "/";
        // Text after the last '/'; for ".../patologias/detalle/42" that is "42", and for
        // ".../docalerts" it is "docalerts", which makes Integer.valueOf throw.
        String lastSegment = url.substring(url.lastIndexOf(regex) + 1);

        int id = -1;
        try {
            // When the segment parses, the URL loses it: ".../patologias/detalle/42" becomes
            // ".../patologias/detalle" with id 42.
            id = Integer.valueOf(lastSegment);
            // se retira el número
            url = url.substring(0, url.lastIndexOf(regex));

            // Tools open their own screen by id, except the pediatric dosage id, which opens the
            // pediatric dosage screen with -1.
            if (url.equals("idoctus://herramientas")) {
                if(id == PediatricDosisActivity.ID_PED_DOSIS){
                    navigation.goPediatricDosis(-1);
                }else {
                    bundle.putInt("id", id);
                    navigation.goHerramientaActivity(id);
                }

            } else if (url.equals("idoctus://patologias/detalle")) {
                // The two patologias targets get the id as a long, and every other target gets it
                // as an int, so each receiver must read the type it was given.
                bundle.putLong("id", id);
                callbackNavigation.loadAccion(url, bundle);
            } else if (url.equals("idoctus://patologias")) {
                bundle.putLong("id", id);
                callbackNavigation.loadAccion(url, bundle);
            } else {
                bundle.putInt("id", id);
                callbackNavigation.loadAccion(url, bundle);
            }
        } catch (NumberFormatException nfe) {
            // The manejo_vih action has no number; it is turned into the patologias detail screen
            // with the fixed id 1.
            if (url.equals("idoctus://manejo_vih")) {
                long ID_VIH = 1;
                bundle.putLong("id", ID_VIH);
                callbackNavigation.loadAccion("idoctus://patologias/detalle", bundle);
            } else {
                // Non-numeric URLs are passed to the host exactly as normalized.
                callbackNavigation.loadAccion(url, bundle);
            }
        }

    }

    /**
     * Builds the toolbar menu. Only the non-pediatric menu has the notification badge, whose views
     * are kept in fields for updateBadgeNotificaciones.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // Drops items added by earlier inflations, so repeated calls do not duplicate entries.
        menu.clear();

        if(Utils.isIdoctusPediatrico(getActivity())) {
            inflater.inflate(R.menu.menu_home_pediatria, menu);
        }else{
            inflater.inflate(R.menu.menu_config, menu);
            MenuItem menuItemNotificaciones = menu.findItem(R.id.activity_main_alerts_menu_item);
            // The badge is the item's action view, so clicks go to its own listener below and not
            // to onOptionsItemSelected.
            rootViewBadgeNotificaciones = (FrameLayout) menuItemNotificaciones.getActionView();
            imageViewNotificaciones = (ImageView) rootViewBadgeNotificaciones.findViewById(R.id.icon_notificaciones);
            redCircle = (FrameLayout) rootViewBadgeNotificaciones.findViewById(R.id.view_alert_red_circle);
            countTextView = (TextView) rootViewBadgeNotificaciones.findViewById(R.id.view_alert_count_textview);

            rootViewBadgeNotificaciones.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    navigation.goNotificacionesHome();
                }
            });
            updateBadgeNotificaciones();
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * The settings item loads ConfigFragment through the host callback; action_idoctus opens the
     * app through the navigation helper; all other items go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.menu_config) {
            callbackNavigation.loadFragment(new ConfigFragment());
            return true;
        } else if (id == R.id.action_idoctus) {
            navigation.openIdoctusApp();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Refreshes everything that can change while the screen is away: menu buttons, carousel
     * alerts, install events, session or database-version checks, GDPR state, analytics identity
     * and the badge.
     */
    @Override
    public void onResume() {
        super.onResume();

        // Setea los iconos del menú con los datos de la APP
        boolean isSuccessIconosMenu = setIconosMenu();

        // comprueba si hay alertas no leídas entre las generadas por las consultas realizadas
        boolean refreshDocalerts;

        // Refresh is needed when there are no query alerts, or when none of them is unread; an
        // unread alert keeps the current list, so it stays visible.
        if (docAlerts.size() > 0) {
            DocalertLocalDataSource mDbHelper = new DocalertLocalDataSource(getActivity());
            mDbHelper.open();
            int alerts = mDbHelper.getCountDocAlertNoRead(docAlerts);
            mDbHelper.close();
            // Example: three alerts with one unread gives alerts = 1, so refreshDocalerts is false
            // and flujoNormal reuses docAlerts.
            refreshDocalerts = !(alerts > 0);
        } else {
            refreshDocalerts = true;
        }

        // Indica si se deben refrescar los docalerts
        SettingsConstants.setRefreshDocalerts(getActivity(), refreshDocalerts);

        // Both steps always run; if either one failed, the install error event is sent below.
        boolean isSuccessFlujoNormal = flujoNormal(false);
        boolean doNormal = isSuccessIconosMenu && isSuccessFlujoNormal;

        if (doNormal) {

            SettingsConstants.getAccesoZonaCodigo(getActivity(), "aaos");

            // ZONA INSTALACIÓN. Mandar EVENTO CORRECTO EN "INIT"
            SharedPreferences settings = getActivity().getSharedPreferences("versionPrefs", Context.MODE_PRIVATE);
            // didUpdateDB is set outside this class after a database update; it is reset right
            // after InitOK is sent, so that event goes out once per update.
            boolean didUpdateDB = settings.getBoolean("didUpdateDB", false);
            if (didUpdateDB) {
                setVariables();
                sendTrazaEvent("/Instalacion/Evento/Home/InitOK", variables);

                SharedPreferences.Editor editor = settings.edit();
                editor.putBoolean("didUpdateDB", false);
                editor.commit();
            }
        } else {
            // ZONA INSTALACIÓN. Mandar EVENTO ERROR en "INIT"
            setVariables();
            sendTrazaEvent("/Instalacion/Evento/Home/Error/InitKO", variables);
        }

        // An expired session only starts CheckUserSession; the database checks, sync and carousel
        // auto-scroll are skipped on this resume.
        if (irc.isExpired(false)) {
            CheckUserSession mCheckUserSession = new CheckUserSession(getActivity());
            mCheckUserSession.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                    new Void[0]);
        } else {
            // comprueba si la versión presente es inferior a la mínima permitida
            SharedPreferences settings = getActivity().getSharedPreferences("versionPrefs", Context.MODE_PRIVATE);
            // Every version value is read as a string with "0" as the default; only the two
            // numeric checks below parse them.
            String localVersion = settings.getString("savedVersionDb", "0");
            String webserviceDbVersion = settings.getString("wsVersionDB", "0");
            String sdCardDbVersion = settings.getString("versionSDcardDB", "0");
            String requireDbUpdate = settings.getString("wsRequireUpdateDB", "0");
            String urlDb = settings.getString("uriDB", "0");
            boolean downloadDB = settings.getBoolean("downloadDB", false);

            // The dialogs in this class store null for savedVersionDb, which removes the key; on
            // the next resume the default "0" is read and the minimum check below forces the
            // mandatory dialog again.
            if (localVersion.equals("")) {
                // Si no hay instalada ninguna versión de la BBDD, entonces fuerza la obligatoriedad de instalar una o una superior
                alertaNuevaBDObligatoria().show();
            } else if (Integer.parseInt(localVersion) < getMinDbVersion()) {
                    // Any installed version below the per-country minimum makes the mandatory
                    // dialog show, whatever the web service says.
                    alertaNuevaBDObligatoria().show();
            } else {
                // Mandatory: the local version differs from the web-service version and the update
                // flag is "1"; this branch neither syncs nor starts the carousel auto-scroll.
                if (!localVersion.equalsIgnoreCase(webserviceDbVersion) && requireDbUpdate.equalsIgnoreCase("1")) { // BBDD OBLIGATORIA
                    showBBDObligatoriaDialog(downloadDB, webserviceDbVersion, urlDb);
                } else if (!localVersion.equalsIgnoreCase(sdCardDbVersion) && requireDbUpdate.equalsIgnoreCase("0")) { // BBDD OPCIONAL
                    // Optional: the local version differs from the SD-card version and the flag is
                    // "0"; the dialog appears only when downloadDB is set, and sync runs in any
                    // case.
                    if (downloadDB) {
                        showBBDOpcionalDialog(downloadDB, webserviceDbVersion, urlDb);
                    }
                    sincronizeWebServices.checkAndSync();
                    // Starts the auto-scroll chain; onPause removes it, so each visible period
                    // runs one chain.
                    handler.post(mRunnable);
                } else {
                    sincronizeWebServices.checkAndSync();
                    handler.post(mRunnable);
                }
            }
        }

        //GDPR
        gdprHelper.checkPoliticasPrivacidadGDPR();

        // A stored user ID of "0" skips the analytics identity; otherwise Firebase Analytics and
        // Amplitude both get the user ID, and country and specialty are added only when they are
        // not empty.
        String userID = SettingsConstants.getUserID(getActivity());
        if (!userID.equals("0")) {
            // Firebase Analytics
            FirebaseAnalytics fbaInstance = FirebaseAnalytics.getInstance(getActivity());

            // Amplitude
            Identify identify = new Identify();
            Amplitude.getInstance().setUserId(userID);
            fbaInstance.setUserId(userID);

            String paisSesion = SettingsConstants.getCountryUser(getActivity());
            if(!paisSesion.equals("")){
                identify.set("country", paisSesion);
                fbaInstance.setUserProperty( "country", paisSesion );
            }
            String especialidad = SettingsConstants.getEspecialidad(getActivity());
            if(!especialidad.equals("")){
                identify.set("specialty", especialidad);
                fbaInstance.setUserProperty( "specialty", especialidad );
            }  
            Amplitude.getInstance().identify(identify);
        }


        // Registered on every resume and unregistered in onPause, so the badge follows broadcasts
        // only while the screen is in front.
        getActivity().registerReceiver(onBuzonNotificacionesUpdated, new IntentFilter("BUZON_NOTIFICACIONES_UPDATED"));
        updateBadgeNotificaciones();
    }

    /**
     * Undoes what onResume and the dialogs set up: the inherited overlay, the two database
     * dialogs, the auto-scroll and the badge receiver.
     */
    @Override
    public void onPause() {
        super.onPause();

        // alertDialog and layPadre are inherited fields; the overlay's children are removed and
        // the overlay is detached from its parent before the reference is dropped.
        if (alertDialog != null) {
            alertDialog.removeAllViews();
            layPadre.removeView(alertDialog);
            alertDialog = null;
        }
        // Either dialog may never have been built, in which case isShowing throws on null and the
        // empty catch ignores it.
        try {
            if (alertDialogBBDD.isShowing())
                alertDialogBBDD.dismiss();
        } catch (Exception e) { }
        try {
            if (alertDialogErrorBBDD.isShowing())
                alertDialogErrorBBDD.dismiss();
        } catch (Exception e) { }

		// Removes the pending delayed post, which stops the self-reposting mRunnable chain.
		handler.removeCallbacks(mRunnable);

        try {
            // unregisterReceiver throws when the receiver is not registered, for example when
            // onResume left before registering; the catch ignores that case.
            getActivity().unregisterReceiver(onBuzonNotificacionesUpdated);
        } catch (Exception e) {}
    }

    /***
     * Hay versión superior de la BBDD
     */
    private AlertDialog alertaNuevaBDObligatoria() {
        // Non-cancelable warning. On accept it reads the saved version again (empty counts as
        // "0"), and only if that is still below the minimum it clears the version, opens
        // VersionActivity and finishes the host; otherwise the dialog just closes.
        alertDialogBBDD = new AlertDialog.Builder(getActivity()).setTitle(R.string.ID_0000_aviso).setMessage(R.string.ID_0520_bd_obligatoria).setPositiveButton(R.string.ID_0000_aceptar, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                String localVersion = SettingsConstants.getSavedVersionDB(getActivity());
                String versionDB = localVersion.equals("") ? "0" : localVersion;
                if (Integer.parseInt(versionDB) < getMinDbVersion()) {
                    SharedPreferences.Editor editor = getActivity().getSharedPreferences("versionPrefs", Context.MODE_PRIVATE).edit();
                    // Storing null removes savedVersionDb, so later reads get their default, and
                    // the download screen starts as if no database were installed.
                    editor.putString("savedVersionDb", null).commit();
                    startActivity(new Intent(getActivity(), VersionActivity.class));
                    getActivity().finish();
                }
            }
        }).setCancelable(false).create();
        return alertDialogBBDD;
    }

    /***
     * Aviso de error de instalación; abre la pantalla para la descarga
     */
    private AlertDialog alertaErrorInstalacion() {

        //Mandar evento general de error de instalación
        sendTrazaEvent("/Home/Evento/ErrorInstalacion", null);

        // The general install-error trace above is sent when the dialog is built, whether or not
        // it is shown; the reinstall button sends its own trace after launching the download
        // screen.
        alertDialogErrorBBDD = new AlertDialog.Builder(mcontext)
                .setTitle(R.string.ID_0000_aviso)
                .setMessage(R.string.ID_1200_instalacion_error)
                .setPositiveButton(R.string.ID_1200_reinstalar, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        SharedPreferences.Editor editor = mcontext.getSharedPreferences("versionPrefs", Context.MODE_PRIVATE).edit();
                        editor.putString("savedVersionDb", null).commit();

                        // Lanza la activity
                        startActivity(new Intent(mcontext, VersionActivity.class));
                        getActivity().finish();

                        // Mandar evento de reinstalar
                        sendTrazaEvent("/Home/Evento/ErrorInstalacion/Reinstalar", null);
                    }
                }).setCancelable(false).create();
        return alertDialogErrorBBDD;
    }

    /**
     * Minimum database version by the user's country code, compared case-insensitively. Example:
     * "es" gives 235001, "MX" gives 236001, and null or an unlisted code gives 235001.
     */
    private int getMinDbVersion() {

        String country = SettingsConstants.getCountryUser(getActivity());

        // Initial value before the country branches, each of which sets versionMin again.
        int versionMin = 236001;
        if (country != null && country.equalsIgnoreCase("MX")) {
            versionMin = 236001;
        } else if (country != null && country.equalsIgnoreCase("CO")) {
            versionMin = 236001;
        } else if (country != null && country.equalsIgnoreCase("ES")) {
            versionMin = 235001;
        } else if (country != null && country.equalsIgnoreCase("BR")) {
            versionMin = 236001;
        } else if (country != null && country.equalsIgnoreCase("INT")) {
            versionMin = 236001;
        } else {
            versionMin = 235001;
        }

        return versionMin;
    }


    /**
     * Loads the query alerts into the carousel when forced (rellenar), when the refresh flag is
     * set, or when the list is empty; otherwise it redraws the current list. It returns true on
     * success; on any exception it reports the error, checks whether the database file exists, and
     * returns false.
     */
    private boolean flujoNormal(boolean rellenar) {
        try {

            // Read after onResume has just written it, so the value reflects the unread check
            // there.
            boolean refreshDocalerts = SettingsConstants.getRefreshDocalerts(getActivity());

            if (rellenar || refreshDocalerts || docAlerts.size() == 0) {
                DocalertLocalDataSource mDbHelper = new DocalertLocalDataSource(getActivity());
                mDbHelper.open();

                pageIndicator.setTotalNoOfDots(5);

                pageIndicator.setActiveDot(0);

                // Tamaño de los puntos que aparecen en pantalla
                pageIndicator.setDotSpacing(10);

                // Replaces the list object instead of filling it, so code holding the old list
                // keeps the old contents.
                docAlerts = mDbHelper.getAllDocAlertsQueries();

                // An empty result leaves the carousel as it is, so the default alerts from
                // defaultDocalerts stay on screen.
                if (docAlerts.size() > 0) {
                    setImgCarrusel();
                    updateCarrouselDocalerts(docAlerts);
                }
                mDbHelper.close();

                // Todo OK, y se puede desactivar el refresh docalerts
                SettingsConstants.setRefreshDocalerts(getActivity(), false);
            } else {
                // Redraws with the current alerts, which also picks up any banner change since the
                // last draw.
                updateCarrouselDocalerts(docAlerts);
            }

            return true;
        } catch (Exception e) {
            // The exception is both logged and sent as an analytics event before the database file
            // is checked.
            LogIdoctus.e(TAG, "Exception en flujoNormal()", e);
            Utils.sendTrazaEventException("/Home/Evento/ErrorInstalacion/FlujoNormal", e, analytics);
            // Database path: external storage root, then the installation directory, then the
            // database file name.
            String directorioBD = Environment.getExternalStorageDirectory() + File.separator + VersionManager.getInstallationDirectory(getActivity()) + File.separator + VersionManager.getDbName();

            File fileBDsd = new File(directorioBD);
            // A missing file means the install is gone, so the reinstall dialog is shown; a
            // failure while showing it is swallowed.
            if (!fileBDsd.exists()) {
                // no existe provoca para que se instale de nuevo
                try {
                    alertaErrorInstalacion().show();
                } catch (Exception err) {
                }
            }
        }

        return false;
    }

    /**
     * Stores the list reference as the carousel's alert source and redraws at once.
     */
    private void updateCarrouselDocalerts(LinkedList<DocAlert> carrouselDocalerts) {
        this.carrouselDocalerts = carrouselDocalerts;
        this.updateCarrousel();
    }

    /**
     * Rebuilds the slides from scratch: the banner first when present, then each alert in list
     * order. Example: a banner and three alerts give four slides and four dots.
     */
    private void updateCarrousel() {
        LinkedList<SliderItem> carrouselItemsFinal = new LinkedList<>();
        if (carrouselBanner != null) {
            SliderItem item = new SliderItem();
            item.setDataObject(carrouselBanner);
            carrouselItemsFinal.add(item);
        }
        for (DocAlert docAlert : this.carrouselDocalerts) {
            SliderItem item = new SliderItem();
            item.setDataObject(docAlert);
            carrouselItemsFinal.add(item);
        }

        // A new adapter is set on every rebuild, and the pager is put back on page 0.
        adapter = new CarruselAdapter(getActivity(), carrouselItemsFinal);
        pager.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        pager.setCurrentItem(0);
        // The dot count now matches the real slide count, replacing the placeholder count of 5 set
        // elsewhere.
        pageIndicator.setTotalNoOfDots(carrouselItemsFinal.size());

        pageIndicator.setActiveDot(0);
        LogIdoctus.d(TAG, "Number of items pager: " + carrouselItemsFinal.size());
        // The indicator is hidden and shown again in the same pass after the dot count changes.
        pageIndicator.setVisibility(View.GONE);
        pageIndicator.setVisibility(View.VISIBLE);
    }

    /**
     * Asigna imagenes del carrusel
     */
    private void setImgCarrusel() {
        // Gives each query alert its cached bitmap, or a default image number taken from the
        // current batch and its position, and then advances the batch stored in settings.
        try {

            // Batch cycles 0, 1, 2, 3 and back to 0 on each call; the pediatric variant cycles 0,
            // 1, 2, 0.
            int batch = SettingsConstants.getCarruselBatch(getActivity());
            ArrayList<Integer> lastBatchImages = new ArrayList<Integer>();
            SettingsConstants.getLastCarruselImgs(getActivity());

            for (int i = 0; i < docAlerts.size(); i++) {
                ImagenesDataSource mUrlDataSource;
                Bitmap urlImagen = null;

                mUrlDataSource = new ImagenesDataSource(getActivity());
                mUrlDataSource.open();
                // One data source is opened and closed per alert; the cache is looked up by the
                // alert's image URL.
                urlImagen = mUrlDataSource.getBitmapByUrl(docAlerts.get(i).getUrlImagen());

                if (urlImagen != null) {
                    docAlerts.get(i).setBitmap(urlImagen);
                } else {
                    // No cached bitmap: the number comes from getImgDefault(batch, i), for example
                    // batch 1 at position 2 gives 8.
                    docAlerts.get(i).setIdImagDefault(getImgDefault(batch, i));
                }
                mUrlDataSource.close();

            }

            // The limit is the last batch before wrapping: 3 normally and 2 for the pediatric
            // variant.
            if (batch < (Utils.isIdoctusPediatrico(getActivity()) ? 2 : 3)) {
                batch++;
            } else {
                batch = 0;
            }

            // The next call, from a later reload, starts from the new batch, so default images
            // change between loads.
            SettingsConstants.setCarruselBatch(getActivity(), batch);
            SettingsConstants.setLastCarruselImgs(getActivity(), lastBatchImages);
        } catch (Exception e) {
            LogIdoctus.e(TAG, "error asignando imagenes", e);
        }
    }

    /**
     * Image-sync callback: forces a reload so the newly cached bitmaps replace the default images.
     */
    @Override
    public void didUpdateImages() {
        flujoNormal(true);
    }

    /**
     * Sync callback after new alerts arrive: it reloads the query alerts into the carousel, stores
     * the update time, then starts the image download, whose completion is reported through
     * didUpdateImages.
     */
    @Override
    public void didUpdateDocalerts() {
        try {

            DocalertLocalDataSource mDatasource = new DocalertLocalDataSource(getActivity());

            mDatasource.open();

            pageIndicator.setTotalNoOfDots(5);

            pageIndicator.setActiveDot(0);

            // Tamaño de los puntos que aparecen en pantalla
            pageIndicator.setDotSpacing(10);

            // para cargar solo los queries
            docAlerts = mDatasource.getAllDocAlertsQueries();

            // As in flujoNormal, an empty result leaves the carousel unchanged.
            if (docAlerts.size() > 0) {
                setImgCarrusel();
                updateCarrouselDocalerts(docAlerts);
            }
            mDatasource.close();

            // FECHA/HORA ÚLTIMA ACTUALIZACIÓN
            SharedPreferences settings;
            SharedPreferences.Editor editor;

            settings = getActivity().getSharedPreferences("versionPrefs", Context.MODE_PRIVATE);
            editor = settings.edit();
            // "lastUpdate" in versionPrefs is stored in epoch milliseconds.
            editor.putLong("lastUpdate", System.currentTimeMillis()).commit();

            // se descargan imagenes seguidamente
            sincronizeWebServices.syncDocalertsImages();
        }catch (Exception e) {
            LogIdoctus.e(TAG, "Exception en didUpdateDocalerts()", e);
        }

    }

    /**
     * Result of the "/Carrousel" banner task started in searchCarrouselBanner; the banner becomes
     * the first slide when the carousel is redrawn.
     */
    @Override
    public void didGetBanner(Banner banner) {
        carrouselBanner = banner;
        updateCarrousel();
    }

    @Override
    public void onFinish(Banner data) {

    }

    /**
     * Sync callback before new alerts are written: it deletes every stored alert and empties the
     * in-memory list; a failure is only logged.
     */
    @Override
    public void willUpdateDocalerts() {
        try {
            DocalertLocalDataSource mDatasource = new DocalertLocalDataSource(getActivity());
            mDatasource.open();
            // Deletes all stored alerts, not only the query alerts, before the sync writes new
            // ones.
            mDatasource.deleteAllDocAlerts();
            docAlerts.clear();
            adapter.notifyDataSetChanged();
            mDatasource.close();
        } catch (Exception e) {
            LogIdoctus.e(TAG, "Exception en onPreExecute()", e);
        }
    }

    /**
     * GCMidoctus
     * (Necesario para registrar con Google Cloud Messaging)
     * <p/>
     * Check the device to make sure it has the Google Play Services APK.
     */
    private boolean checkPlayServices() {
        // Any result other than SUCCESS returns false; no resolution dialog is shown, even for
        // errors the user could fix.
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity());
        if (resultCode != ConnectionResult.SUCCESS) {
            // Logs "not supported" only for errors the user cannot fix.
            if (!GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                LogIdoctus.i("GCMidoctus", "This device is not supported.");
            }
            return false;
        }
        return true;
    }

    /**
     * GCMidoctus
     * (Necesario para registrar con Google Cloud Messaging)
     * <p/>
     * Gets the current registration ID for application on GCM service, if there is one.
     * <p/>
     * If result is empty, the registration has failed.
     *
     * @return registration ID, or empty string if there is no existing
     * registration ID.
     */
    private String getRegistrationId(Context context) {
        final SharedPreferences prefs = SettingsConstants.getGCMPreferences(context);
        String registrationId = prefs.getString("registration_id", "");
        if (registrationId.isEmpty()) {
            LogIdoctus.i("GCMidoctus", "Registration not found.");
            return "";
        }
        // Check if app was updated; if so, it must clear the registration ID
        // since the existing regID is not guaranteed to work with the new
        // app version.
        int registeredVersion = prefs.getInt("appVersion", Integer.MIN_VALUE);
        // The default Integer.MIN_VALUE cannot equal a real version code, so an ID stored without
        // a version is treated as stale and an empty string is returned.
        int currentVersion = getAppVersion(context);
        if (registeredVersion != currentVersion) {
            LogIdoctus.i("GCMidoctus", "App version changed.");
            return "";
        }
        return registrationId;
    }

    /**
     * GCMidoctus
     * (Necesario para registrar con Google Cloud Messaging)
     * <p/>
     * Obtener la versión de la App.
     */
    private static int getAppVersion(Context context) {
        // Reads this app's own versionCode; the NameNotFoundException is wrapped in a
        // RuntimeException instead of being declared.
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // should never happen
            throw new RuntimeException("Could not get package name: " + e);
        }
    }


    /**
     * Change config based on iDoctus Pediatria.
     */
    private void customizacionesPediatria() {
        // The toolbar lives in the host activity, so this must run after the activity layout
        // exists; the title is set as two HTML lines, with multi-line mode and text size 20.
        TextView tv = (TextView) getActivity().findViewById(R.id.toolbar_home);
            tv.setText(Html.fromHtml("iDoctus<br>Pediatría"));
        tv.setLines(2);
        tv.setTextSize(20);
        tv.setSingleLine(false);
        // These three fields are set in onCreateView before this method is called from there.
        llBuscador.setVisibility(View.GONE);
        llBotonera2.setVisibility(View.GONE);
        vSeparadorDos.setVisibility(View.GONE);
    }

    /**
     * Refreshes the toolbar badge from the pending-notification count. It is called from
     * onCreateOptionsMenu, onResume and the broadcast receiver, and it touches views only after
     * the badge has been inflated.
     */
    private void updateBadgeNotificaciones() {
        alertCount =  NotificationsHelper.getPendingNotificationsNumber(getActivity());

        // All badge fields are null in the pediatric variant and before the options menu is
        // created; the count is still read in that case.
        if(rootViewBadgeNotificaciones != null
            && countTextView != null
            && redCircle != null) {

            // When the notification inbox is turned off, the icon, count and red circle are all
            // hidden.
            if(NotificationsHelper.mostrarBuzonNotificaciones(getContext())){
                imageViewNotificaciones.setVisibility(View.VISIBLE);
                countTextView.setVisibility(View.VISIBLE);
                if (alertCount > 0) {
                    countTextView.setText(String.valueOf(alertCount));
                } else {
                    countTextView.setText("");
                }

                // The count text is cleared at zero, and the red circle is shown only for a
                // positive count.
                redCircle.setVisibility((alertCount > 0) ? View.VISIBLE : View.GONE);

                // The tooltip is shown on each refresh until it is dismissed once, since dismissal
                // records it as shown through TooltipUtils.
                if( TooltipUtils.mostrarTooltip(getActivity(), "TOOLTIP_BUZON_NOTIFICACIONES_MOSTRADO") ){
                    // Built only once; later refreshes call show on the same instance, anchored to
                    // the badge view.
                    if(tooltip == null){
                        tooltip = new SimpleTooltip.Builder(getActivity())
                                .anchorView(rootViewBadgeNotificaciones)
                                .text("Nuevo buzón de notificaciones. Consulta aquí tus comunicaciones personalizadas pendientes")
                                .gravity(Gravity.BOTTOM)
                                .animated(false)
                                .transparentOverlay(true)
                                .onDismissListener(new SimpleTooltip.OnDismissListener() {
                                    @Override
                                    public void onDismiss(SimpleTooltip tooltip) {
                                        TooltipUtils.setTooltipMostrado(getActivity(), "TOOLTIP_BUZON_NOTIFICACIONES_MOSTRADO");
                                    }
                                })
                                .build();
                    }

                    tooltip.show();
                }
            } else {
                imageViewNotificaciones.setVisibility(View.GONE);
                redCircle.setVisibility(View.GONE);
                countTextView.setVisibility(View.GONE);
            }

        }
    }

    /**
     * @param i - lote del carrusel
     * @param j - posición de la imagen
     * @return número de la imagen por defecto, o 0 si no hay
     */
    private int getImgDefault(int i, int j) {
        // Default image number from batch i and slot j: for j from 0 to 4 and i from 0 to 3 it is
        // i*5 + j + 1, for example i=3 and j=4 give 20. Any j of 5 or more uses slot 2's column,
        // so i=2 and j=7 give 13.
        switch (j) {
            case 0:
                if (i == 0)
                    return 1;
                if (i == 1)
                    return 6;
                if (i == 2)
                    return 11;
                if (i == 3)
                    return 16;
                break;
            case 1:
                if (i == 0)
                    return 2;
                if (i == 1)
                    return 7;
                if (i == 2)
                    return 12;
                if (i == 3)
                    return 17;
                break;
            case 2:
                if (i == 0)
                    return 3;
                if (i == 1)
                    return 8;
                if (i == 2)
                    return 13;
                if (i == 3)
                    return 18;
                break;
            case 3:
                if (i == 0)
                    return 4;
                if (i == 1)
                    return 9;
                if (i == 2)
                    return 14;
                if (i == 3)
                    return 19;
                break;
            case 4:
                if (i == 0)
                    return 5;
                if (i == 1)
                    return 10;
                if (i == 2)
                    return 15;
                if (i == 3)
                    return 20;
                break;
            // Slots past the fifth repeat slot 2's values.
            default:
                if (i == 0)
                    return 3;
                if (i == 1)
                    return 8;
                if (i == 2)
                    return 13;
                if (i == 3)
                    return 18;
                break;
        }
        // A batch outside 0 to 3 gives 0.
        return 0;
    }

	/**
	 * Auto-scroll step for the carousel: it moves to currentPage with smooth scrolling, advances
	 * the index, and reposts itself.
	 */
	Runnable mRunnable = new Runnable() {
		public void run() {

			// Wraps after the last slide the adapter holds. onPageSelected also writes
			// currentPage, so a manual swipe changes where the next automatic step goes. Example:
			// after the last page is shown, the next run goes back to page 0.
			if (pager.getAdapter() == null || currentPage >= pager.getAdapter().getCount()) {
                currentPage = 0;
            }

			pager.setCurrentItem(currentPage, true);
			currentPage++;

			// Reposts itself 10 seconds later; only handler.removeCallbacks in onPause ends the
			// chain.
			handler.postDelayed(this, 10000);
		}
	};

    /**
     * Listens for "BUZON_NOTIFICACIONES_UPDATED" while registered between onResume and onPause,
     * and refreshes the badge count.
     */
    BroadcastReceiver onBuzonNotificacionesUpdated = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Checks the action again even though the filter allows only this one, so the badge is
            // refreshed only for that action.
            if(intent.getAction().equals("BUZON_NOTIFICACIONES_UPDATED")){
                LogIdoctus.d(TAG, "Buzón de notificaciones updated!");
                updateBadgeNotificaciones();
            }
        }
    };
}
