/*
 * Builds the navigation drawer rows from NavDrawerItem objects, picking one of three layouts by
 * each item's type: a menu item, the user header or a section label. getItemViewType and
 * getViewTypeCount let the list recycle a view only into a row of the same type. The header shows
 * the user's name, specialty and photo. Its photo, invite and edit buttons push a profile or share
 * fragment into R.id.container through the given FragmentManager, then ask the hosting drawer
 * activity to select item 0.
 */
package com.cymezo.android.apps.id2.ui.menu;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.cymezo.android.apps.id2.R;
import com.cymezo.core.idoctus.common.settings.SettingsConstants;
import com.cymezo.core.idoctus.common.utils.CircleTransform;
import com.cymezo.core.idoctus.common.utils.Utils;
import com.cymezo.core.idoctus.model.db.notifications.NotificationsHelper;
import com.cymezo.core.idoctus.views.perfil.CompartirFragment;
import com.cymezo.core.idoctus.views.perfil.PerfilUsuario;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;

/**
 * ArrayAdapter for {@link NavDrawerItem}
 *
 */

public class NavDrawerAdapter extends ArrayAdapter<NavDrawerItem> {

    private LayoutInflater inflater;
    private Context context;
    /**
     * Used only by the header click handlers to put fragments into R.id.container and onto the
     * back stack.
     */
    private FragmentManager fm;


    /**
     * The header click handlers cast context to AbstractNavDrawerActivity, so it must be that
     * activity and not an application context.
     */
    public NavDrawerAdapter(Context context, int resource, NavDrawerItem[] items, FragmentManager fm) {
        super(context, resource, items);
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.fm = fm;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // Any type other than TYPE_ITEM or TYPE_HEADER is drawn as a section. Such an item must be
        // a NavMenuSection, or the cast in getSectionView fails.
        final NavDrawerItem item = getItem(position);
        if (item.getType() == NavDrawerItem.TYPE_ITEM) {
            return getItemView(view, parent, item);
        }
        else if(item.getType() == NavDrawerItem.TYPE_HEADER) {
            return  getHeaderView(view, parent, item);
        }
        else {
            return getSectionView(view, parent, item);
        }
    }

    /**
     * Inflates a fresh view on every call and ignores convertView. Highlighted and plain items
     * share one view type, so a recycled view could have the other variant's layout. The holder is
     * attached as the view's tag but is not used to reuse the view.
     */
    public View getItemView(View convertView, ViewGroup parentView, NavDrawerItem navDrawerItem) {

        NavMenuItemHolder navMenuItemHolder = null;
        NavMenuItem menuItem = ((NavMenuItem) navDrawerItem);

        View view;
        if(menuItem.isDestacado()) {
            view = inflater.inflate(R.layout.navdrawer_item_destacado, parentView, false);
            FrameLayout notifPendiente = (FrameLayout) view.findViewById(R.id.view_alert_red_circle);
            String notificaciones = menuItem.getLabel();

            // The red dot appears only for a highlighted item whose label is exactly this text and
            // only while the pending notification count is above 0. Any other highlighted item
            // always hides it.
            if (notificaciones.equals("Buz\u00f3n de notificaciones")) {
                if (NotificationsHelper.getPendingNotificationsNumber(context) > 0) {
                    notifPendiente.setVisibility(View.VISIBLE);
                } else  notifPendiente.setVisibility(View.GONE);
            } else {
                notifPendiente.setVisibility(View.GONE);
            }

        }else {
            view = inflater.inflate(R.layout.navdrawer_item, parentView, false);
        }

        TextView labelView = (TextView) view.findViewById(R.id.navmenuitem_label);
        ImageView iconView = (ImageView) view.findViewById(R.id.navmenuitem_icon);

        navMenuItemHolder = new NavMenuItemHolder();
        navMenuItemHolder.labelView = labelView;
        navMenuItemHolder.iconView = iconView;
        view.setTag(navMenuItemHolder);

        navMenuItemHolder = (NavMenuItemHolder) view.getTag();
        navMenuItemHolder.labelView.setText(menuItem.getLabel());
        navMenuItemHolder.iconView.setImageResource(menuItem.getIcon());

        return view;
    }

    /**
     * Reuses convertView when given. The list passes only views of the same type, so its tag is a
     * NavMenuSectionHolder. The holder is read back from the tag only on that reuse path.
     */
    public View getSectionView(View convertView, ViewGroup parentView, NavDrawerItem navDrawerItem) {

        NavMenuSectionHolder navMenuSectionHolder = null;
        NavMenuSection menuSection = ((NavMenuSection) navDrawerItem);

        View view;
        if (convertView == null) {
            view = inflater.inflate(R.layout.navdrawer_section, parentView, false);
            TextView labelView = (TextView) view.findViewById(R.id.navmenusection_label);
            navMenuSectionHolder = new NavMenuSectionHolder();
            navMenuSectionHolder.labelView = labelView;
            view.setTag(navMenuSectionHolder);
        } else {
            view = convertView;
        }
        if (navMenuSectionHolder == null) {
            navMenuSectionHolder = (NavMenuSectionHolder) view.getTag();
        }

        navMenuSectionHolder.labelView.setText(menuSection.getLabel());
        return view;
    }

    /**
     * Click listeners are attached only when the view is first inflated. They capture the
     * adapter's fm and context, not the row's item, so they stay correct after the view is
     * recycled. The photo, name and specialty are refreshed on every call.
     */
    public View getHeaderView(View convertView, ViewGroup parentView, final NavDrawerItem navDrawerItem) {

        NavMenuHeaderHolder navMenuHeaderHolder = null;
        NavMenuHeader menuHeader = ((NavMenuHeader) navDrawerItem);

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.navdrawer_header, parentView, false);
            TextView nameView = (TextView) convertView.findViewById(R.id.header_dr_name);
            TextView specialityView = (TextView) convertView.findViewById(R.id.header_dr_speciality);
            ImageView photoView = (ImageView) convertView.findViewById(R.id.header_dr_photo);

            photoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final FragmentTransaction ft = fm.beginTransaction();
                    Bundle bundleInfoMaestro = new Bundle();
                    bundleInfoMaestro.putString("from", "/Vertical");
                    PerfilUsuario perfil = new PerfilUsuario();
                    perfil.setArguments(bundleInfoMaestro);
                    // replace when the container already holds a fragment, add when it is empty.
                    // Adding to the back stack lets back return to the previous screen. The invite
                    // and edit handlers below follow the same steps.
                    if (fm.findFragmentById(R.id.container) != null) {
                        ft.replace(R.id.container, perfil);
                    } else {
                        ft.add(R.id.container, perfil);
                    }
                    ft.addToBackStack(null);
                    ft.commit();
                    ((AbstractNavDrawerActivity)context).selectItem(0);
                }
            });

            LinearLayout btnInv = (LinearLayout) convertView.findViewById(R.id.btn_inivitar);
            btnInv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final FragmentTransaction ft = fm.beginTransaction();
                    Bundle bundleCompartir = new Bundle();
                    bundleCompartir.putString("from", "/Vertical");
                    CompartirFragment compartir = new CompartirFragment();
                    compartir.setArguments(bundleCompartir);
                    if (fm.findFragmentById(R.id.container) != null) {
                        ft.replace(R.id.container, compartir);
                    } else {
                        ft.add(R.id.container, compartir);
                    }
                    ft.addToBackStack(null);
                    ft.commit();
                    ((AbstractNavDrawerActivity)context).selectItem(0);
                }
            });

            ImageView btnEdit = (ImageView) convertView.findViewById(R.id.header_edit_perfil);
            btnEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final FragmentTransaction ft = fm.beginTransaction();
                    Bundle bundleInfoMaestro = new Bundle();
                    bundleInfoMaestro.putString("from", "/Vertical");
                    PerfilUsuario perfil = new PerfilUsuario();
                    perfil.setArguments(bundleInfoMaestro);
                    if (fm.findFragmentById(R.id.container) != null) {
                        ft.replace(R.id.container, perfil);
                    } else {
                        ft.add(R.id.container, perfil);
                    }
                    ft.addToBackStack(null);
                    ft.commit();
                    ((AbstractNavDrawerActivity)context).selectItem(0);
                }
            });

            navMenuHeaderHolder = new NavMenuHeaderHolder();
            navMenuHeaderHolder.nameView = nameView;
            navMenuHeaderHolder.specialityView = specialityView;
            navMenuHeaderHolder.photoView = photoView;

            convertView.setTag(navMenuHeaderHolder);
        }

        if(navMenuHeaderHolder == null) {
            navMenuHeaderHolder = (NavMenuHeaderHolder) convertView.getTag();
        }


        // The anonymous Callbacks below need a final reference to the photo view for their error
        // fallback.
        final ImageView imgHolFinal = navMenuHeaderHolder.photoView;


        // An empty stored photo shows the default avatar. Otherwise, if a file with the name
        // Utils.getFileName derives exists in the app's private files (getFileStreamPath), Picasso
        // loads it from disk. If not, the stored value itself is given to Picasso. Any load
        // failure falls back to the default avatar, and every image gets the circular transform.
        String fotoHeader = SettingsConstants.getPhotoUser(context);

        if (!fotoHeader.equals(""))
        {

            File file = context.getFileStreamPath(Utils.getFileName(fotoHeader));
            if (file.exists() && file != null)
            {
                Picasso.with(context).load(file).transform(new CircleTransform()).into(navMenuHeaderHolder.photoView, new Callback() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError() {
                        Picasso.with(context).load(R.drawable.default_user).transform(new CircleTransform()).into(imgHolFinal);
                    }
                });

            }else {

                Picasso.with(context).load(fotoHeader).transform(new CircleTransform()).into(navMenuHeaderHolder.photoView, new Callback() {

                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError() {
                        Picasso.with(context).load(R.drawable.default_user).transform(new CircleTransform()).into(imgHolFinal);

                    }
                });
            }

        }
        else {
            Picasso.with(context).load(R.drawable.default_user).transform(new CircleTransform()).into(navMenuHeaderHolder.photoView);
        }

        String speciality = SettingsConstants.getEspecialidad(context);
        String SpecialistOfLabel = context.getResources().getString(R.string.ID_4100_especialista);

        navMenuHeaderHolder.nameView.setText((menuHeader).getName());
        // The specialty line is the localized label followed by one space and the stored
        // specialty.
        navMenuHeaderHolder.specialityView.setText(SpecialistOfLabel + " " + speciality);

        return convertView;
    }

    @Override
    public int getItemViewType(int position) {
        // The item's type is returned as the view type. ArrayAdapter needs this to lie between 0
        // and getViewTypeCount() - 1, so the TYPE constants must stay within 0 to 2.
        return getItem(position).getType();
    }

    @Override
    public boolean isEnabled(int position) {
        // Disabled items, as reported by the item itself, cannot be clicked or selected in the
        // list.
        return getItem(position).isEnabled();
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    /**
     * Caches a row's child views through setTag, so later binding avoids repeated findViewById
     * calls.
     */
    private static class NavMenuItemHolder {
        private TextView labelView;
        private ImageView iconView;
    }
    private class NavMenuHeaderHolder {
        private TextView nameView;
        private TextView specialityView;
        private ImageView photoView;
    }
    private class NavMenuSectionHolder {
        private TextView labelView;
    }

}
