/*
 * Backs a ViewPager carousel whose pages show a slider item's title, an italic subtitle and an
 * image, with an optional grey overlay. Each page is inflated on demand, and the inflated view
 * itself serves as the page key. Tapping a page with an alert marks that alert read in memory, in
 * the local database and on the server. It then opens the alert viewer with every alert id in the
 * carousel and the index of the tapped one. Tapping a banner page hands the banner to the
 * navigation helper. The image comes from the item's bitmap if present, otherwise from an asset
 * picked by its default-image number or by page position.
 */
package com.cymezo.core.idoctus.views.home.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.cymezo.core.idoctus.R;
import com.cymezo.core.idoctus.common.IdoctusWS;
import com.cymezo.core.idoctus.common.LogIdoctus;
import com.cymezo.core.idoctus.common.navigation.NavigationCore;
import com.cymezo.core.idoctus.common.utils.Utils;
import com.cymezo.core.idoctus.model.IdoctusRestClient;
import com.cymezo.core.idoctus.model.db.alertas.DocalertLocalDataSource;
import com.cymezo.core.idoctus.model.entities.ads.Banner;
import com.cymezo.core.idoctus.model.entities.alertas.DocAlert;
import com.cymezo.core.idoctus.model.entities.carrousel.SliderItem;
import com.cymezo.core.idoctus.views.docalerts.DocalertsViewActivity;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CarruselAdapter extends PagerAdapter {

    /**
     * Shared with the caller; count, page content and the alert list built on click all read this
     * list at the time of the call.
     */
    private LinkedList<SliderItem> items = new LinkedList<>();
    private Context context;
    private String defaultImageName;

    private IdoctusRestClient irc;
    private IdoctusWS idoctusWS;

    public CarruselAdapter(Context c, LinkedList<SliderItem> items) {
        this.items = items;
        this.context = c;
        irc = IdoctusRestClient.getInstance();
        // Initialises the shared REST client with this context each time an adapter is built;
        // markAsRead posts through it.
        irc.initClient(this.context);
        idoctusWS = new IdoctusWS(context);
        // Prefix of the asset image file names, picked by app flavour; see the examples in
        // instantiateItem and setDefaultImagen.
        defaultImageName = (Utils.isIdoctusPediatrico(context) ? "pediatria" : "carrusel");
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        // Works because instantiateItem returns the inflated page view itself as the key object.
        return arg0 == (arg1);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.carrusel_item, null);

        final ImageView imagen = (ImageView) v.findViewById(R.id.ca_imagen);

        LinearLayout capaGris = (LinearLayout) v.findViewById(R.id.capa_gris);

        final SliderItem item = items.get(position);

        // Banners are scaled to fit whole, while other items are cropped to fill the image view.
        if (item.getDataObject() instanceof Banner) {
            imagen.setScaleType(ImageView.ScaleType.FIT_CENTER);
        } else {
            imagen.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }


        if (item.showCapaGris()) {
            capaGris.setVisibility(View.VISIBLE);
        } else {
            capaGris.setVisibility(View.GONE);
        }

        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Marcamos la alerta como leida y abrimos la actividad
                if (item.getDataObject() instanceof DocAlert) {
                    DocAlert docalertClicked = (DocAlert) item.getDataObject();
                    markAsRead(docalertClicked);
                    ArrayList<Integer> ids = new ArrayList<>();
                    ArrayList<Integer> imageIds = new ArrayList<>();
                    // Collects ids from alert items only, in carousel order, so banner pages are
                    // skipped. Each alert adds exactly one image id, either its own image's id or
                    // its default-image number, so the two lists stay index-aligned.
                    for (int i = 0; i < items.size(); i++) {
                        SliderItem item = items.get(i);
                        if (item.getDataObject() instanceof DocAlert) {
                            DocAlert docalert = (DocAlert) item.getDataObject();
                            ids.add(docalert.getId());
                            if (docalert.getImagen() != null) {
                                imageIds.add(docalert.getImagen().getId());
                            } else {
                                imageIds.add(docalert.getIdImagDefault());
                            }
                        }
                    }
                    int current = position;
                    // Example: with items [Banner, alert A, alert B], tapping B at position 2
                    // gives ids [A, B] and current 1, which points at B.
                    if (hayBanner()) { //si hay banner la posicion ira desplazada uno
                        current = current - 1;
                    }
                    Intent intent = new Intent(context, DocalertsViewActivity.class);
                    intent.putExtra("ids", ids);
                    intent.putExtra("current", current);
                    intent.putExtra("imgids", imageIds);
                    context.startActivity(intent);

                } else if (item.getDataObject() instanceof Banner) {
                    NavigationCore navCore = new NavigationCore(context);
                    navCore.navigateBanner((Banner) item.getDataObject());
                }

            }
        });

        TextView titulo = (TextView) v.findViewById(R.id.ca_titulo);
        TextView resumen = (TextView) v.findViewById(R.id.ca_resumen);

        Spanned textotitulo = Html.fromHtml(item.getTitle());
        // The subtitle is wrapped in an italic tag before HTML parsing, so any markup in the
        // subtitle is parsed too.
        Spanned textoresumen = Html.fromHtml("<i>" + item.getSubtitle() + "</i>");

        titulo.setText(textotitulo);
        resumen.setText(textoresumen);

        try {

            if (item.getBitmap() != null) {
                imagen.setImageBitmap(item.getBitmap());
            } else {
                //Ponemos una imagen por defecto que se encuentra en los assets
                final int idImagDefault = item.getIdImagDefault();
                if (idImagDefault > 0) { // > 0 indica que hay imagen por defecto
                    String uri = "file:///android_asset/imgs/" + defaultImageName + idImagDefault + ".jpg";
                    Picasso.with(context)
                            .load(uri)
                            .fit()
                            .centerCrop()
                            .into(imagen, new com.squareup.picasso.Callback() {
                                @Override
                                public void onSuccess() {
                                }

                                @Override
                                public void onError() {
                                    setDefaultImagen(imagen, position);
                                }
                            });
                } else {
                    setDefaultImagen(imagen, position);
                }
            }


        } catch (Exception e) {
            // Any exception while setting the image is logged and swallowed, so the page is still
            // added without its image.
            LogIdoctus.e("Carrusel", "error en carrusel", e);
        }
        container.addView(v);
        return v;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cast requires the root of the page layout to be a RelativeLayout; any other root
        // type throws ClassCastException here.
        container.removeView((RelativeLayout) object);
    }

    /**
     * Picks an asset image by page position: positions 0 to 4 map to files 1 to 5, each with a
     * matching bundled drawable if the asset fails to load. Any higher position reuses image 4;
     * for example, position 7 loads carrusel4.jpg.
     */
    private void setDefaultImagen(ImageView imagen, int posicion) {
        String uri;
        switch (posicion) {
            case 0:
                uri = "file:///android_asset/imgs/" + defaultImageName + "1.jpg";
                Picasso.with(context).load(uri).fit().centerCrop().error(R.drawable.thumb_docalert1).into(imagen);
                break;
            case 1:
                uri = "file:///android_asset/imgs/" + defaultImageName + "2.jpg";
                Picasso.with(context).load(uri).fit().centerCrop().error(R.drawable.thumb_docalert2).into(imagen);
                break;
            case 2:
                uri = "file:///android_asset/imgs/" + defaultImageName + "3.jpg";
                Picasso.with(context).load(uri).fit().centerCrop().error(R.drawable.thumb_docalert3).into(imagen);
                break;
            case 3:
                uri = "file:///android_asset/imgs/" + defaultImageName + "4.jpg";
                Picasso.with(context).load(uri).fit().centerCrop().error(R.drawable.thumb_docalert4).into(imagen);
                break;
            case 4:
                uri = "file:///android_asset/imgs/" + defaultImageName + "5.jpg";
                Picasso.with(context).load(uri).fit().centerCrop().error(R.drawable.thumb_docalert5).into(imagen);
                break;
            default:
                uri = "file:///android_asset/imgs/" + defaultImageName + "4.jpg";
                Picasso.with(context).load(uri).fit().centerCrop().error(R.drawable.thumb_docalert4).into(imagen);
                break;
        }
    }


    private void markAsRead(final DocAlert da) {
        // Updates the in-memory object first, so views holding this same item see it as read, and
        // then persists the flag locally.
        da.setRead(1);
        DocalertLocalDataSource docalertLocalDataSource = new DocalertLocalDataSource(context);
        // The data source is opened only for this one update and closed right after it.
        docalertLocalDataSource.open();
        docalertLocalDataSource.markAsRead(da.getId());
        docalertLocalDataSource.close();

        RequestParams rp = new RequestParams();
        rp.put("nid", String.valueOf(da.getId()));
        final String url = idoctusWS.getUrlWebService("/services/rest/docalerts/markAsRead.json");
        // The server update runs asynchronously after the local change; its handlers only delegate
        // to the superclass, so the response does not alter local state here.
        irc.post(url, rp,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONArray response) {
                        super.onSuccess(statusCode, headers, response);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          String res, Throwable t) {
                        super.onFailure(statusCode, headers, res, t);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable t, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, t, errorResponse);
                    }
                });
    }

    /**
     * Returns true if any item holds a banner, wherever it sits in the list; the click handler
     * uses this to shift the alert index by one.
     */
    private boolean hayBanner() { //si hay banner la posicion ira desplazada uno
        for (SliderItem i : items) {
            if (i.getDataObject() instanceof Banner) {
                return true;
            }
        }
        return false;
    }

}
