package com.cymezo.core.idoctus.model.entities.ads;

import android.graphics.Bitmap;

/**
 * A banner: an ad returned by the ad server (image, animated GIF or HTML, with its click URL), a
 * banner kept in local.db for offline use, or a module's own banner row (then imageUrl holds the
 * base64 image and clickUrl the deeplink).
 */
public class Banner {

    /** Parameter of an ad server click URL that carries the real destination. */
    private static final String PARAM_DESTINO = "oadest=";

    private int bannerID;
    private String imageUrl;
    private String clickUrl;
    private boolean allowsClick;
    private String title;
    private String subtitle;
    private String html;
    private String prepend;
    private String append;
    private String type;
    private String zone;
    private String b64Data;
    private Bitmap bitmap;

    public Banner() {
        // Nothing to do
    }

    public int getBannerID() {
        return bannerID;
    }

    public void setBannerID(int bannerID) {
        this.bannerID = bannerID;
    }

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

    public boolean isAllowsClick() {
        return allowsClick;
    }

    public void setAllowsClick(boolean allowsClick) {
        this.allowsClick = allowsClick;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getHtml() {
        return html;
    }

    public void setHtml(String html) {
        this.html = html;
    }

    public String getPrepend() {
        return prepend;
    }

    public void setPrepend(String prepend) {
        this.prepend = prepend;
    }

    public String getAppend() {
        return append;
    }

    public void setAppend(String append) {
        this.append = append;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getZone() {
        return zone;
    }

    public void setZone(String zone) {
        this.zone = zone;
    }

    public String getB64Data() {
        return b64Data;
    }

    public void setB64Data(String b64Data) {
        this.b64Data = b64Data;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /**
     * True when the banner image is an animated GIF (drawn in a WebView from its base64 data).
     */
    public boolean isGif() {
        return imageUrl != null && imageUrl.toLowerCase().trim().endsWith(".gif");
    }

    /**
     * True for an HTML banner: type "html" or an HTML body sent by the ad server.
     */
    public boolean isHtml() {
        return "html".equals(type) || (html != null && !html.trim().isEmpty());
    }

    /**
     * The click URL as the ad server sent it (it counts the click when requested).
     */
    public String getOriginalClickUrl() {
        return clickUrl;
    }

    /**
     * Where a click leads. An ad server click URL carrying an app link in its oadest parameter
     * gives that link (the click is then counted through getOriginalClickUrl); any other URL,
     * phone links included, is returned as it is.
     */
    public String getTargetUrl() {
        if (clickUrl == null) {
            return "";
        }
        int index = clickUrl.indexOf(PARAM_DESTINO);
        if (index != -1) {
            String destino = clickUrl.substring(index + PARAM_DESTINO.length());
            if (destino.toLowerCase().startsWith("idoctus://")) {
                return destino;
            }
        }
        return clickUrl;
    }
}
