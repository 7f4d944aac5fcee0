/*
 * Models a challenge question with its author, answer options, rating figures, sponsor text,
 * bibliography, external-challenge strings, and especialidades, series and etiquetas lists, and
 * parcels most of it for Android. Both constructors create the three lists empty, and the lists
 * are never written to the Parcel. A Challenge rebuilt from a Parcel therefore always has empty
 * especialidades, series and etiquetas. Reto extends this class and appends its own ints after
 * everything written here, so this read/write order also fixes where Reto's data begins.
 * getTextoPreguntaCompleto and getSerieId derive display values from the stored fields.
 */
package com.cymezo.android.apps.id2.model.entities.reto;

import android.os.Parcel;
import android.os.Parcelable;

import com.cymezo.core.idoctus.model.entities.Especialidad;
import com.cymezo.core.idoctus.model.entities.Etiqueta;
import com.cymezo.core.idoctus.model.entities.Serie;

import java.util.ArrayList;
import java.util.List;

/**
 * Challenge model to show its information
 */
public class Challenge implements Parcelable {

    private int id;
    private String question;
    private String explanation;
    private String detail;
    private String imageURL;
    private String thumbnailURL;
    private String thumbnailImage;
    /**
     * Parcelled as a nested Parcelable, so Author must supply its own CREATOR.
     */
    private Author author;
    /**
     * Written with writeList and read back with readArrayList, so after unparcelling it is an
     * ArrayList whatever List type was set.
     */
    private List<ChallengeAnswer> answers;
    /**
     * Stored and parcelled separately from answers. Nothing here keeps it equal to answers.size().
     */
    private int totalAnswers;
    private String verMasInfoTxt;
    private String verMasInfoUrl;
    private String verMasInfoBtn;

    private String reto_externo;
    private String url_externa;

    private long changed;
    private long created;
    private int patrocinado;
    private String textoPatrocinador;
    private String bibliografia;

    private int cantidadValoraciones;
    private double valoracion;
    private double valoracionUsuario;
    /**
     * Parcelled as an int, 1 or 0.
     */
    private boolean mostrarValoracion;

    /**
     * These three lists are outside the Parcel format. The constructors only guarantee they start
     * non-null and empty, and the getters hand out the live lists.
     */
    private ArrayList<Especialidad> especialidades;
    private ArrayList<Serie> series;
    private ArrayList<Etiqueta> etiquetas;

    /**
     * Reads in writeToParcel's exact order: id, question, imageURL, thumbnailURL, thumbnailImage,
     * author, detail, explanation, totalAnswers, answers, the three verMasInfo strings, changed,
     * created, patrocinado, textoPatrocinador, bibliografia, cantidadValoraciones, valoracion,
     * valoracionUsuario, mostrarValoracion, reto_externo, url_externa. Any field added to one side must be
     * added at the same place on the other.
     */
    protected Challenge(Parcel in) {
        id = in.readInt();
        question = in.readString();
        imageURL = in.readString();
        thumbnailURL = in.readString();
        thumbnailImage = in.readString();
        // Passing Author's class loader lets the Parcel resolve the nested Parcelable's class. A
        // null author written by writeParcelable is read back as null.
        author = in.readParcelable(Author.class.getClassLoader());
        detail = in.readString();
        explanation = in.readString();
        totalAnswers = in.readInt();
        // writeList tags each element's type. ChallengeAnswer's class loader lets readArrayList
        // find ChallengeAnswer.CREATOR to rebuild each entry.
        answers = in.readArrayList(ChallengeAnswer.class.getClassLoader());
        verMasInfoTxt = in.readString();
        verMasInfoUrl = in.readString();
        verMasInfoBtn = in.readString();
        changed = in.readLong();
        created = in.readLong();
        patrocinado = in.readInt();
        textoPatrocinador = in.readString();
        bibliografia = in.readString();
        cantidadValoraciones = in.readInt();
        valoracion = in.readDouble();
        valoracionUsuario = in.readDouble();
        // Any nonzero int reads as true, matching the 1/0 written in writeToParcel.
        mostrarValoracion = in.readInt() != 0;
        reto_externo = in.readString();
        url_externa = in.readString();
        // These lists are not in the Parcel, so fresh empty ones keep the getters from returning
        // null after unparcelling.
        especialidades = new ArrayList<Especialidad>();
        series = new ArrayList<Serie>();
        etiquetas = new ArrayList<Etiqueta>();
    }

    /**
     * Always builds a plain Challenge. Reto declares its own CREATOR because its Parcel carries
     * extra trailing ints that this one would leave unread.
     */
    public static final Creator<Challenge> CREATOR = new Creator<Challenge>() {
        @Override
        public Challenge createFromParcel(Parcel in) {
            return new Challenge(in);
        }

        @Override
        public Challenge[] newArray(int size) {
            return new Challenge[size];
        }
    };

    /**
     * Only the three lists are initialized. Strings and the author stay null and numbers stay 0
     * until set.
     */
    public Challenge() {
        especialidades = new ArrayList<Especialidad>();
        series = new ArrayList<Serie>();
        etiquetas = new ArrayList<Etiqueta>();
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getQuestion() {
        return question;
    }
    public void setQuestion(String question) {
        this.question = question;
    }
    public String getImageURL() {
        return imageURL;
    }
    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }
    public String getThumbnailURL() { return thumbnailURL; }
    public void setThumbnailURL(String thumbnailURL) { this.thumbnailURL = thumbnailURL; }
    public Author getAuthor() {
        return author;
    }
    public void setAuthor(Author author) {
        this.author = author;
    }
    /**
     * Returns the stored list itself. After unparcelling it is the ArrayList built by
     * readArrayList.
     */
    public List<ChallengeAnswer> getAnswers() {
        return answers;
    }
    public void setAnswers(List<ChallengeAnswer> answers) {
        this.answers = answers;
    }
    public String getDetail() {
        return detail;
    }
    public void setDetail(String detail) {
        this.detail = detail;
    }
    public String getExplanation() {
        return explanation;
    }
    public void setExplanation(String explanation) {
        this.explanation = explanation;
    }
    public int getTotalAnswers() {
        return totalAnswers;
    }
    public void setTotalAnswers(int totalAnswers) {
        this.totalAnswers = totalAnswers;
    }
    public String getVerMasInfoTxt() {
        return verMasInfoTxt;
    }
    public void setVerMasInfoTxt(String verMasInfoTxt) {
        this.verMasInfoTxt = verMasInfoTxt;
    }
    public String getVerMasInfoUrl() {
        return verMasInfoUrl;
    }

    public void setVerMasInfoUrl(String verMasInfoUrl) {
        this.verMasInfoUrl = verMasInfoUrl;
    }
    public String getVerMasInfoBtn() {
        return verMasInfoBtn;
    }
    public void setVerMasInfoBtn(String verMasInfoBtn) {
        this.verMasInfoBtn = verMasInfoBtn;
    }
    public String getThumbnailImage() { return thumbnailImage;}
    public void setThumbnailImage(String image) { this.thumbnailImage = image;}

    public long getChanged() {
        return changed;
    }

    public void setChanged(long changed) {
        this.changed = changed;
    }

    public long getCreated() {
        return created;
    }

    public void setCreated(long created) {
        this.created = created;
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

    public String getBibliografia() {
        return bibliografia;
    }

    public void setBibliografia(String bibliografia) {
        this.bibliografia = bibliografia;
    }

    public boolean mostrarValoracion() {
        return mostrarValoracion;
    }

    public void setMostrarValoracion(boolean mostrarValoracion) {
        this.mostrarValoracion = mostrarValoracion;
    }

    public int getCantidadValoraciones() {
        return cantidadValoraciones;
    }

    public void setCantidadValoraciones(int cantidadValoraciones) {
        this.cantidadValoraciones = cantidadValoraciones;
    }

    public double getValoracion() {
        return valoracion;
    }

    public void setValoracion(double valoracion) {
        this.valoracion = valoracion;
    }

    public double getValoracionUsuario() {
        return valoracionUsuario;
    }

    public void setValoracionUsuario(double valoracionUsuario) {
        this.valoracionUsuario = valoracionUsuario;
    }

    public ArrayList<Especialidad> getEspecialidades() {
        return especialidades;
    }

    public void setEspecialidades(ArrayList<Especialidad> especialidades) {
        this.especialidades = especialidades;
    }

    public ArrayList<Serie> getSeries() {
        return series;
    }

    /**
     * Returns the id of the first Serie, or -1 when series is null or empty. For example, series
     * [id 7, id 9] gives 7, and an empty list gives -1. A Challenge just rebuilt from a Parcel
     * always gives -1 because its series list starts empty.
     */
    public long getSerieId() {
        if (series != null && series.size() > 0) {
            return series.get(0).getId();
        } else {
            return -1;
        }
    }

    public void setSeries(ArrayList<Serie> series) {
        this.series = series;
    }

    /**
     * The flags argument i is ignored except where it is replaced below. The sequence here must
     * stay identical to the Parcel constructor's reads.
     */
    @Override
    public void writeToParcel(Parcel dest, int i) {
        dest.writeInt(id);
        dest.writeString(question);
        dest.writeString(imageURL);
        dest.writeString(thumbnailURL);
        dest.writeString(thumbnailImage);
        // PARCELABLE_WRITE_RETURN_VALUE is forwarded to Author's writeToParcel instead of the
        // incoming flags.
        dest.writeParcelable(author, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
        dest.writeString(detail);
        dest.writeString(explanation);
        dest.writeInt(totalAnswers);
        // writeList records the size and then each element with a type tag. The elements are
        // ChallengeAnswer Parcelables.
        dest.writeList(answers);
        dest.writeString(verMasInfoTxt);
        dest.writeString(verMasInfoUrl);
        dest.writeString(verMasInfoBtn);
        dest.writeLong(changed);
        dest.writeLong(created);
        dest.writeInt(patrocinado);
        dest.writeString(textoPatrocinador);
        dest.writeString(bibliografia);
        dest.writeInt(cantidadValoraciones);
        dest.writeDouble(valoracion);
        dest.writeDouble(valoracionUsuario);
        dest.writeInt(mostrarValoracion ? 1 : 0);
        // These two strings are the last values this class writes. Reto's layout ints follow
        // directly after them.
        dest.writeString(reto_externo);
        dest.writeString(url_externa);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Requires question to be non-null, because trim is called on it without a check. The result
     * is the trimmed question, prefixed with the trimmed detail and "\n \n" when detail is
     * non-null, is not the literal text "null", and does not already appear inside the trimmed
     * question. For example, detail "Caso" with question " ¿Qué? " gives "Caso\n \n¿Qué?". With
     * question "Caso: ¿Qué?" the detail is already contained, so "Caso: ¿Qué?" is returned
     * unchanged.
     */
    public String getTextoPreguntaCompleto(){
        String texto = getQuestion().trim();

        if(getDetail()!= null && !texto.contains( getDetail()) && !getDetail().equals("null")) {
            texto = getDetail().trim() + "\n \n" + getQuestion().trim();
        }
        return texto;
    }

    /**
     * There is no setter, so etiquetas can only be changed through the list returned here.
     */
    public ArrayList<Etiqueta> getEtiquetas() {
        return etiquetas;
    }

    public String getReto_externo() {
        return reto_externo;
    }

    public void setReto_externo(String reto_externo) {
        this.reto_externo = reto_externo;
    }

    public String getUrl_externa() {
        return url_externa;
    }

    public void setUrl_externa(String url_externa) {
        this.url_externa = url_externa;
    }
}
