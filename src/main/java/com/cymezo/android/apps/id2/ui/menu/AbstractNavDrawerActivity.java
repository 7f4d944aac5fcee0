package com.cymezo.android.apps.id2.ui.menu;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.cymezo.android.apps.id2.R;
import com.cymezo.android.apps.id2.ui.IdoctusCallbackHelper;

/**
 * Screen with a side menu (DrawerLayout R.id.drawer_layout holding the ListView
 * R.id.left_drawer) next to the usual toolbar + R.id.container. Subclasses give the rows and what
 * a tap on an entry does.
 */
public abstract class AbstractNavDrawerActivity extends IdoctusCallbackHelper {

    protected DrawerLayout mDrawerLayout;
    protected ListView mDrawerList;
    protected ActionBarDrawerToggle mDrawerToggle;
    protected NavDrawerAdapter navDrawerAdapter;

    /** Layout holding drawer_layout, left_drawer, toolbar, container and relative_padre. */
    protected abstract int getLayoutId();

    /** Rows of the menu, in order. */
    protected abstract NavDrawerItem[] getNavDrawerItems();

    /** A {@link NavMenuItem} was tapped (the drawer is closing). */
    protected abstract void onNavItemSelected(NavMenuItem item);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        initializeToolbar();

        mDrawerLayout = findViewById(R.id.drawer_layout);
        mDrawerList = findViewById(R.id.left_drawer);
        Toolbar toolbar = findViewById(R.id.toolbar);
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar,
                R.string.drawer_open, R.string.drawer_close);
        mDrawerLayout.addDrawerListener(mDrawerToggle);

        mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectItem(position);
            }
        });
        refreshNavDrawer();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    /** Rebuilds the rows, e.g. after the profile or the menus changed. */
    public void refreshNavDrawer() {
        navDrawerAdapter = new NavDrawerAdapter(this, R.layout.navdrawer_item, getNavDrawerItems(),
                getSupportFragmentManager());
        mDrawerList.setAdapter(navDrawerAdapter);
    }

    /**
     * Marks the row as chosen and closes the drawer; a menu entry is then opened through
     * {@link #onNavItemSelected}.
     */
    public void selectItem(int position) {
        NavDrawerItem item = navDrawerAdapter != null && position >= 0 && position < navDrawerAdapter.getCount()
                ? navDrawerAdapter.getItem(position) : null;
        if (item != null && item.getType() == NavDrawerItem.TYPE_ITEM) {
            mDrawerList.setItemChecked(position, true);
        }
        closeDrawer();
        if (item instanceof NavMenuItem) {
            onNavItemSelected((NavMenuItem) item);
        }
    }

    public boolean isDrawerOpen() {
        return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(GravityCompat.START);
    }

    public void closeDrawer() {
        if (mDrawerLayout != null) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (isDrawerOpen()) {
            closeDrawer();
        } else {
            super.onBackPressed();
        }
    }
}
