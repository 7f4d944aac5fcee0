/*
 * Wraps either a DocAlert or a Banner behind one carousel item, so callers need not branch on the
 * type. Each helper getter checks the runtime type of dataObject and forwards to the matching
 * getter; for alerts, the publishing text serves as the subtitle. Any other object, or null, gives
 * null from the text and bitmap helpers and 0 from getIdImagDefault. imageUrl and clickUrl are
 * stored independently and are not derived from the wrapped object.
 */
package com.cymezo.core.idoctus.model.entities.carrousel;

import android.graphics.Bitmap;

import com.cymezo.core.idoctus.model.entities.ads.Banner;
import com.cymezo.core.idoctus.model.entities.alertas.DocAlert;

/**
 * Clase que encapsula los datos que se mostrarán en el carrusel.
 * Puede representar tanto un DocAlert como un Banner.
 */
public class SliderItem {

    private String imageUrl;
    private String clickUrl;
    /**
     * Typed as Object so one list can mix alerts and banners; setDataObject accepts any object.
     */
    private Object dataObject;

    // Getters y Setters

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getClickUrl() {
        return clickUrl;
    }

    public void setClickUrl(String clickUrl) {
        this.clickUrl = clickUrl;
    }

    public Object getDataObject() {
        return dataObject;
    }

    public void setDataObject(Object dataObject) {
        this.dataObject = dataObject;
    }

    // Métodos de ayuda
    public String getTitle() {
        if (dataObject != null) {
            if (dataObject instanceof DocAlert) {
                return ((DocAlert) dataObject).getTitle();
            } else if (dataObject instanceof Banner) {
                return ((Banner) dataObject).getTitle();
            }
        }
        return null;
    }

    public String getSubtitle() {
        if (dataObject != null) {
            if (dataObject instanceof DocAlert) {
                return ((DocAlert) dataObject).getPublishing();
            } else if (dataObject instanceof Banner) {
                return ((Banner) dataObject).getSubtitle();
            }
        }
        return null;
    }

    public Bitmap getBitmap() {
        if (dataObject != null) {
            if (dataObject instanceof DocAlert) {
                return ((DocAlert) dataObject).getBitmap();
            } else if (dataObject instanceof Banner) {
                return ((Banner) dataObject).getBitmap();
            }
        }
        return null;
    }

    /**
     * Only alerts carry a default image id, so a banner slide also yields 0.
     */
    public int getIdImagDefault() {

        if (dataObject != null) {
            if (dataObject instanceof DocAlert) {
                return ((DocAlert) dataObject).getIdImagDefault();
            }
        }
        return 0;
    }

    /**
     * Returns false only for a Banner whose title and subtitle are both null or zero-length.
     * Alerts, other objects and null always get true. For example, a banner with a null title and
     * a null subtitle gives false.
     */
    public boolean showCapaGris() {
        if (dataObject instanceof Banner) {
            Banner banner = (Banner) dataObject;
            if (isEmpty(banner.getTitle()) && isEmpty(banner.getSubtitle())) {
                return false; // Ambos campos están vacíos
            }
        }
        return true;
    }

    /**
     * Treats null and zero-length strings alike; whitespace-only text counts as non-empty.
     */
    private boolean isEmpty(String value) {
        return (value == null || value.isEmpty());
    }
}
