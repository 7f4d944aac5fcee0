/*
 * Plain mutable holder for one alert record, with no validation or derived values. It stores text
 * fields, an author, a specialty list, image references and several int flags, each reached
 * through a getter and setter. SliderItem reads its title, publishing text, bitmap and default
 * image id to fill carousel slides. Nothing is synchronized, so sharing one instance across
 * threads needs outside coordination.
 */
package com.cymezo.core.idoctus.model.entities.alertas;

import android.graphics.Bitmap;

import com.cymezo.core.idoctus.model.entities.Especialidad;
import com.cymezo.core.idoctus.model.entities.imagenes.IDimagen;

import java.util.ArrayList;

public class DocAlert {
    private int id;
    private Author author;
    /**
     * Starts as an empty list, so a fresh instance can be iterated without a null check; only
     * setEspecialidades can replace it, including with null.
     */
    private ArrayList<Especialidad> especialidades = new ArrayList<>();
    private String content;
    private String originalLink;
    private String originalTitle;
    private String publishing;
    private String source;
    private String title;
    private String openaccess;
    /**
     * Kept as an int rather than a boolean; isRead returns the raw stored value.
     */
    private int read;
    private int order;
    private String linkApp;
    private String textoBoton;
    /**
     * Like read, showButton and isMyDocalert, this is a raw int flag; no setter restricts its
     * values.
     */
    private int patrocinado;
    private String textoPatrocinador;
    private String etiquetasLibres;
    private int showButton;
    private String urlImagenThumb;
    private String urlImagen;
    private IDimagen imagen;
    private String fecha;
    /**
     * created and changed are raw long values copied in by setters; nothing here converts them or
     * keeps them consistent with fecha.
     */
    private long created;
    private long changed;
    private int isMyDocalert;
    /**
     * Read by SliderItem.getIdImagDefault; stays 0 unless set.
     */
    private int idImagDefault;
    /**
     * The constructor sets this to "0", so it is non-null on new objects until a setter changes
     * it.
     */
    private String imagenEstatica;
    /**
     * Decoded image kept in memory and returned by SliderItem.getBitmap for alert slides; null
     * until setBitmap is called.
     */
    private Bitmap bitmap;


    /**
     * Only imagenEstatica gets a value here; the other reference fields start null and the numeric
     * fields 0, apart from the especialidades list set above.
     */
    public DocAlert() { setImagenEstatica("0"); }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Author getAuthor() {
        return author;
    }

    public String getContent() {
        return content;
    }

    public String getOriginalLink() {
        return originalLink;
    }

    public String getOriginalTitle() {
        return originalTitle;
    }

    /**
     * SliderItem.getSubtitle uses this value as the subtitle of an alert slide.
     */
    public String getPublishing() {
        return publishing;
    }

    public String getSource() {
        return source;
    }

    /**
     * SliderItem.getTitle uses this value as the slide title.
     */
    public String getTitle() {
        return title;
    }

    public String getOpenaccess() {
        return openaccess;
    }

    /**
     * Named like a boolean getter but returns the stored int unchanged.
     */
    public int isRead() {
        return read;
    }

    public void setAuthor(Author author) {
        this.author = author;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setOriginalLink(String originalLink) {
        this.originalLink = originalLink;
    }

    public void setOriginalTitle(String originalTitle) {
        this.originalTitle = originalTitle;
    }

    public void setPublishing(String publishing) {
        this.publishing = publishing;
    }

    public void setRead(int read) {
        this.read = read;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setOpenaccess(String openaccess) {
        this.openaccess = openaccess;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public String getLinkApp() {
        return linkApp;
    }

    public void setLinkApp(String linkApp) {
        this.linkApp = linkApp;
    }

    public String getTextoBoton() {
        return textoBoton;
    }

    public void setTextoBoton(String textoBoton) {
        this.textoBoton = textoBoton;
    }

    public int getPatrocinado() {
        return patrocinado;
    }

    public void setPatrocinado(int patrocinado) {
        this.patrocinado = patrocinado;
    }

    public String getTextoPatrocinador() {
        return textoPatrocinador;
    }

    public void setTextoPatrocinador(String textoPatrocinador) {
        this.textoPatrocinador = textoPatrocinador;
    }

    public String getEtiquetasLibres() {
        return etiquetasLibres;
    }

    public void setEtiquetasLibres(String etiquetasLibres) {
        this.etiquetasLibres = etiquetasLibres;
    }

    public int getShowButton() {
        return showButton;
    }

    public void setShowButton(int showButton) {
        this.showButton = showButton;
    }

    public String getUrlImagenThumb() {
        return urlImagenThumb;
    }

    public void setUrlImagenThumb(String urlImagenThumb) {
        this.urlImagenThumb = urlImagenThumb;
    }

    public String getUrlImagen() {
        return urlImagen;
    }

    public void setUrlImagen(String urlImagen) {
        this.urlImagen = urlImagen;
    }

    /**
     * Returns the stored list itself, so changes the caller makes alter this alert's list.
     */
    public ArrayList<Especialidad> getEspecialidades() {
        return especialidades;
    }

    /**
     * Stores the given reference without copying; later changes to that list show through here,
     * and null replaces the default empty list.
     */
    public void setEspecialidades(ArrayList<Especialidad> especialidades) {
        this.especialidades = especialidades;
    }

    public IDimagen getImagen() {
        return imagen;
    }

    public void setImagen(IDimagen imagen) {
        this.imagen = imagen;
    }

    public String getFecha() {
        return fecha;
    }

    public void setFecha(String fecha) {
        this.fecha = fecha;
    }

    public long getCreated() {
        return created;
    }

    public void setCreated(long created) {
        this.created = created;
    }

    public long getChanged() {
        return changed;
    }

    public void setChanged(long changed) {
        this.changed = changed;
    }

    public int getIsMyDocalert() {
        return isMyDocalert;
    }

    public void setIsMyDocalert(int isMyDocalert) {
        this.isMyDocalert = isMyDocalert;
    }

    public int getIdImagDefault() {
        return idImagDefault;
    }

    public void setIdImagDefault(int idImagDefault) {
        this.idImagDefault = idImagDefault;
    }

    public String getImagenEstatica() {
        return imagenEstatica;
    }

    public void setImagenEstatica(String imagenEstatica) {
        this.imagenEstatica = imagenEstatica;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
