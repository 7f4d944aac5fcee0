package com.cymezo.core.idoctus.model.db.notifications;

/**
 * Plain holder filled from the notifications JSON. Only some of its fields reach the local table.
 */
public class IdoctusNotification {
    private String tid;
    private String content;
    private String url;
    private String deepLink;
    private String dl;
    private String origen;
    private String imageUrl;
    private String title;
    private int fechaCaducidad;
    private int pid;
    private boolean leido;
    private int timestamp;
    private long badge;

    public String getOrigen() {
        return origen;
    }

    public void setOrigen(String origen) {
        this.origen = origen;
    }

    public String getTid() {
        return tid;
    }

    public void setTid(String tid) {
        // A null tid is stored as "0", so after this setter runs getTid does not return null.
        this.tid = tid == null ? "0" : tid;
    }

    public String getContent() {
        return content == null ? "" : content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getUrl () {
        // When dl is set it takes precedence and is also copied into url, so url keeps that value
        // even if dl is cleared later.
        if(null != dl) {
            this.url = this.dl;
        }
        return this.url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDeepLink () {
        return this.deepLink;
    }

    public void setDeepLink(String deepLink) {
        this.deepLink = deepLink;
    }

    public String getDl(){
        return dl;
    }

    public void setDl(String dl){
        this.dl = dl;
    }

    public String getTitle() {
        // The default title is written back into the field, so it is also the title that gets
        // stored in the table.
        if (title == null) {
            title = "Notificacion iDoctus";
        }
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getPid() {
        return pid;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public boolean isTendartsNotification () {
        // Only an exact "10d" origen matches. A null origen gives false.
        if ("10d".equals(this.origen))
            return true;
        return false;
    }

    public boolean isLeido() {
        return leido;
    }

    public void setLeido(boolean leido) {
        this.leido = leido;
    }

    public int getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(int timestamp) {
        this.timestamp = timestamp;
    }

    public int getFechaCaducidad() {
        return fechaCaducidad;
    }

    public void setFechaCaducidad(int fechaCaducidad) {
        this.fechaCaducidad = fechaCaducidad;
    }

    public long getBadge() {
        return badge;
    }

    public void setBadge(long badge) {
        this.badge = badge;
    }
}
