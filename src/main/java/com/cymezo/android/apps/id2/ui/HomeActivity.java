package com.cymezo.android.apps.id2.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.FragmentManager;

import com.cymezo.android.apps.id2.R;
import com.cymezo.android.apps.id2.enums.PANTALLAS;
import com.cymezo.android.apps.id2.ui.home.HomeFragment;
import com.cymezo.android.apps.id2.ui.menu.AbstractNavDrawerActivity;
import com.cymezo.android.apps.id2.ui.menu.NavDrawerItem;
import com.cymezo.android.apps.id2.ui.menu.NavMenuHeader;
import com.cymezo.android.apps.id2.ui.menu.NavMenuItem;
import com.cymezo.android.apps.id2.ui.menu.NavMenuSection;
import com.cymezo.core.idoctus.common.LogIdoctus;
import com.cymezo.core.idoctus.common.settings.SettingsConstants;
import com.cymezo.core.idoctus.model.db.home.MenusDataSource;
import com.cymezo.core.idoctus.model.db.notifications.NotificationsHelper;
import com.cymezo.core.idoctus.model.entities.home.IDmenu;
import com.cymezo.core.idoctus.model.entities.user.ItemLogin;
import com.cymezo.core.idoctus.model.entities.user.ItemLoginUser;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The home screen: HomeFragment in the container and the side menu, whose entries come from the
 * MENULATERAL rows of menus_android (parents are sections, children are entries). Opened by
 * StartActivity and by the action HOME_IDOCTUS (extra "refresh" rebuilds the home).
 */
public class HomeActivity extends AbstractNavDrawerActivity {

    private static final String TAG = "HomeActivity";

    /** Label the drawer adapter draws with the pending-notifications dot. */
    public static final String LABEL_BUZON = "Buz\u00f3n de notificaciones";
    static final String ACCION_BUZON = "idoctus://notificaciones";
    private static final int ID_HEADER = -1;
    private static final int ID_BUZON = -2;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_home;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            showHome();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        closeDrawer();
        FragmentManager fm = getSupportFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        if (intent.getBooleanExtra("refresh", false)) {
            showHome();
        }
        refreshNavDrawer();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Name, photo, speciality and the notifications dot may have changed elsewhere.
        if (navDrawerAdapter != null) {
            navDrawerAdapter.notifyDataSetChanged();
        }
        // Back on the main home, later traces are the main app's and no longer the last module's.
        com.cymezo.core.idoctus.analytics.AnalyticsTracks.activeModulePrefix = null;
    }

    private void showHome() {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, PANTALLAS.HOME.getInstance())
                .commitAllowingStateLoss();
    }

    @Override
    protected NavDrawerItem[] getNavDrawerItems() {
        ArrayList<NavDrawerItem> items = new ArrayList<>();
        items.add(NavMenuHeader.create(ID_HEADER, getUserName()));

        boolean buzonListed = false;
        MenusDataSource menus = null;
        try {
            menus = new MenusDataSource(this);
            menus.open();
            for (IDmenu padre : menus.getMenuLateralPadres()) {
                items.add(NavMenuSection.create(padre.getId(), padre.getLabel()));
                for (IDmenu hijo : menus.getMenuLateralHijos(padre.getId())) {
                    boolean buzon = LABEL_BUZON.equals(hijo.getLabel());
                    buzonListed |= buzon;
                    items.add(NavMenuItem.create(hijo.getId(), hijo.getLabel(),
                            iconId(hijo.getNameIcon()), hijo.getAccion(), buzon));
                }
            }
        } catch (Exception e) {
            // No database installed yet: the menu keeps the header only.
            LogIdoctus.w(TAG, "Sin menú lateral: " + e);
        } finally {
            if (menus != null) {
                menus.close();
            }
        }

        if (!buzonListed && NotificationsHelper.mostrarBuzonNotificaciones(this)) {
            items.add(1, NavMenuItem.create(ID_BUZON, LABEL_BUZON, R.drawable.ic_menu_notificaciones,
                    ACCION_BUZON, true));
        }
        return items.toArray(new NavDrawerItem[0]);
    }

    @Override
    protected void onNavItemSelected(NavMenuItem item) {
        String accion = item.getAccion();
        if (accion == null || accion.isEmpty()) {
            return;
        }
        if (ACCION_BUZON.equals(accion) || item.isDestacado()) {
            navigation.goNotificacionesHome();
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("from", "/Vertical");
        if (isScreenAction(accion) || !accion.toLowerCase().startsWith("idoctus")) {
            loadAccion(accion, bundle);
        } else {
            // Actions with parameters (tools, pathologies, documents, modules...) are resolved
            // by the URL dispatcher.
            navigation.goIdoctusUrlDispatcher(accion);
        }
    }

    /** True when the action is exactly one of the screens of PANTALLAS. */
    private boolean isScreenAction(String accion) {
        for (PANTALLAS pantalla : PANTALLAS.values()) {
            if (getString(pantalla.getIdTextAccion()).equals(accion)) {
                return true;
            }
        }
        return false;
    }

    private int iconId(String name) {
        if (name == null || name.isEmpty()) {
            return 0;
        }
        return getResources().getIdentifier(name, "drawable", getPackageName());
    }

    /** "Tratamiento Nombre Apellidos" of the logged-in user, from the stored login reply. */
    private String getUserName() {
        SharedPreferences prefs = getSharedPreferences(SettingsConstants.LOGIN_PREFERENCES, MODE_PRIVATE);
        String loginResponse = prefs.getString(SettingsConstants.PREF_LOGIN_RESPONSE, null);
        if (loginResponse != null) {
            try {
                ItemLoginUser user = new ItemLogin(new JSONObject(loginResponse)).getUser();
                String tratamiento = "";
                try {
                    tratamiento = user.getTratamiento();
                } catch (Exception noTreatment) {
                    // field_tratamiento is often empty
                }
                String name = (tratamiento + " " + user.getNombreApellidos()).trim();
                if (!name.isEmpty()) {
                    return name;
                }
            } catch (Exception e) {
                LogIdoctus.w(TAG, "login_response ilegible: " + e);
            }
        }
        return prefs.getString(SettingsConstants.PREF_LOGIN_USERNAME, "");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_home) {
            // Already home: drop the screens stacked over HomeFragment.
            getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (isDrawerOpen() || getSupportFragmentManager().getBackStackEntryCount() > 0) {
            super.onBackPressed();
        } else {
            // Home is the root: leave the app in the background instead of going back to Start.
            moveTaskToBack(true);
        }
    }
}
