/*
 * Shows a grid of shortcut menus read from MenusDataSource and hands a tapped shortcut's action to
 * callbackNavigation.loadAccion. onCreateView inflates the layout, turns on the options menu and
 * sets the toolbar title; onActivityCreated then fills menuList if it is empty, attaches
 * GridAccesosAdapter, sets the click handler and requests banners. setMenusAccesos filters the
 * OTROS_ACCESOS smartphone menus against the knowledge-centers home menu and the resignable HOME
 * slot.
 */
package com.cymezo.android.apps.id2.ui.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.cymezo.android.apps.id2.R;
import com.cymezo.core.idoctus.ads.BannerView;
import com.cymezo.core.idoctus.model.db.home.MenusDataSource;
import com.cymezo.core.idoctus.model.entities.home.IDmenu;
import com.cymezo.core.idoctus.tools.IdoctusFragment;
import com.cymezo.core.idoctus.views.home.adapter.GridAccesosAdapter;

import java.util.ArrayList;

public class OtrosAccesosFragment extends IdoctusFragment {

    protected static final String TAG = OtrosAccesosFragment.class.getSimpleName();

    private ArrayList<IDmenu> menuList = new ArrayList<IDmenu>();
    private GridAccesosAdapter gridAdapter;

    private GridView gridview;
    private BannerView bannerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.setHasOptionsMenu(true);
        View v = inflater.inflate(R.layout.otros_accesos_fragment, container, false);

        setTitleToolbar(getResources().getString(R.string.ID_0520_titulo_controller));

        gridview = (GridView) v.findViewById(R.id.gridview);
        bannerView = (BannerView) v.findViewById(R.id.banner_view);

        return v;
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // menuList is a field, so it outlives a recreated view while the fragment instance is
        // kept; the empty check stops entries being appended a second time.
        if (menuList.size()==0)
            setMenusAccesos();

        // The adapter wraps menuList itself, so the tapped position below indexes the same list
        // the grid shows.
        gridAdapter = new GridAccesosAdapter(getActivity(), menuList);

        gridview.setAdapter(gridAdapter);
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                Bundle data = new Bundle();
                // Every shortcut reports the same origin value, "/Otros", whatever its action.
                data.putString("from", "/Otros");

                callbackNavigation.loadAccion(menuList.get(position).getAccion(), data);
            }
        });

        getBanners(bannerView, "/OtrosAccesos", null);
    }


    private void setMenusAccesos(){
        MenusDataSource menusDataSource = new MenusDataSource(getActivity());
        menusDataSource.open();
        // Both are used as flags, 0 or 1.
        int showKnowledgeCenters=0, showResignableSlot=0;
        ArrayList<IDmenu> menus = menusDataSource.getMenusByDevice("OTROS_ACCESOS","SMARTPHONE");
        IDmenu KNOW = menusDataSource.getMenuKnowledgeCentersHome();
        // If the home knowledge-centers menu exists with identifier "knowledge_centers", only
        // showResignableSlot becomes 1; with any other identifier both become 1; if it is null
        // both stay 0.
        if(KNOW!=null){
            if(!"knowledge_centers".equals(KNOW.getIdentifier()))
                showKnowledgeCenters=1;
            showResignableSlot=1;
        }
        for (int i = 0; i < menus.size(); i++) {
            // Items without an identifier are always kept; "knowledge_centers" is kept only when
            // its flag is 1, and "slot_resignado" is swapped for the HOME resignable item.
            if(menus.get(i).getIdentifier()!=null){
                if (menus.get(i).getIdentifier().equals("knowledge_centers")){
                    if(showKnowledgeCenters==1){ menuList.add(menus.get(i));}
                }else{
                    if(menus.get(i).getIdentifier().equals("slot_resignado")){
                        // getMenuItemResignable is queried twice, once to test for null and once
                        // to fetch the item added, so the source must stay open through the loop.
                        if(showResignableSlot==1 && menusDataSource.getMenuItemResignable("HOME", "SMARTPHONE")!=null)
                            menuList.add(menusDataSource.getMenuItemResignable("HOME", "SMARTPHONE"));
                    }else{
                        menuList.add(menus.get(i));
                    }
                }
            }else{
                menuList.add(menus.get(i));
            }
        }
        // Closed only after the loop, since the slot lookups above query it.
        menusDataSource.close();
    }

    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
        // Clears whatever items the menu already has before inflating menu_home, so this
        // fragment's menu replaces rather than adds to them.
        menu.clear();
        inflater.inflate(R.menu.menu_home, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

}
