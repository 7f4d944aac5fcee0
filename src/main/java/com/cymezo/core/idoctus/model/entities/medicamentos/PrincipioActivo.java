/*
 * Holds one active-ingredient record as a mutable bean that Android can pass between components as
 * a Parcelable. The private Parcel constructor and writeToParcel move the id, name, four filter
 * ints, three short name variants, the warning and alert flags, idCabeceraFiltro and paisOrigen in
 * one shared order. From outside the class, that constructor is reached only through CREATOR.
 * toLocalInteracion turns an ingredient into a LocalInteraccion tagged as an active ingredient,
 * with no warning.
 */
package com.cymezo.core.idoctus.model.entities.medicamentos;

import android.os.Parcel;
import android.os.Parcelable;

import com.cymezo.core.idoctus.model.entities.interacciones.LocalInteraccion;

public class PrincipioActivo implements Parcelable {
    private int id;
    private String nombre;
    private int filtroEmbarazo;
    private int filtroInsuficienciaHepatica;
    private int filtroInsuficienciaRenal;
    private int filtroLactancia;
    private String nombreUnaLetra;
    private String nombreDosLetras;
    private String nombreTresLetras;
    private int tieneAdvertencia;
    private int tieneAlerta;
    /**
     * Defaults to 0 for instances from the no-arg constructor; the Parcel constructor replaces it
     * with the value that was written.
     */
    private int idCabeceraFiltro = 0;
    private String paisOrigen;
    private String Tipo;

    /**
     * Leaves the fields at their defaults, so callers fill the object through the setters.
     */
    public PrincipioActivo() {

    }

    /**
     * Private, so parcels are read only through CREATOR. It reads 13 values, id through
     * paisOrigen, in exactly the order writeToParcel writes them, because values are matched by
     * position alone.
     */
    private PrincipioActivo(Parcel in) {
        this.id = in.readInt();
        this.nombre = in.readString();
        this.filtroEmbarazo = in.readInt();
        this.filtroInsuficienciaHepatica = in.readInt();
        this.filtroInsuficienciaRenal = in.readInt();
        this.filtroLactancia = in.readInt();
        this.nombreUnaLetra = in.readString();
        this.nombreDosLetras = in.readString();
        this.nombreTresLetras = in.readString();
        this.tieneAdvertencia = in.readInt();
        this.tieneAlerta = in.readInt();
        this.idCabeceraFiltro = in.readInt();
        this.paisOrigen = in.readString();
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors or other special objects.
        return 0;
    }

    /**
     * Parcel layout: any change here needs the same change at the same position in the Parcel
     * constructor, or every later read picks up the wrong value.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(nombre);
        dest.writeInt(filtroEmbarazo);
        dest.writeInt(filtroInsuficienciaHepatica);
        dest.writeInt(filtroInsuficienciaRenal);
        dest.writeInt(filtroLactancia);
        dest.writeString(nombreUnaLetra);
        dest.writeString(nombreDosLetras);
        dest.writeString(nombreTresLetras);
        dest.writeInt(tieneAdvertencia);
        dest.writeInt(tieneAlerta);
        dest.writeInt(idCabeceraFiltro);
        dest.writeString(paisOrigen);
    }

    /**
     * Android uses createFromParcel to unparcel through the private constructor. newArray only
     * allocates, so every slot starts as null.
     */
    public static final Creator<PrincipioActivo> CREATOR = new Creator<PrincipioActivo>() {
        @Override
        public PrincipioActivo createFromParcel(Parcel parcel) {
            return new PrincipioActivo(parcel);
        }

        @Override
        public PrincipioActivo[] newArray(int i) {
            return new PrincipioActivo[i];
        }
    };

    /**
     * Builds a new LocalInteraccion for an ingredient. The id goes into idPa and idVinculante, the
     * type is LocalInteraccion.PRINCIPIO_ACTIVO and the text is nombre. The subtext and warning
     * text are empty and the warning flag is 0, whatever tieneAdvertencia holds. Unlike the
     * Medicamento version, it takes no warning arguments. For an ingredient with id 7 named "abc",
     * idPa and idVinculante become 7 and texto becomes "abc".
     */
    public static LocalInteraccion toLocalInteracion(PrincipioActivo pa) {
        LocalInteraccion item = new LocalInteraccion();
        item.setIdPa(pa.getId());
        item.setTipoVinculante(LocalInteraccion.PRINCIPIO_ACTIVO);
        item.setSubTexto("");
        item.setIdVinculante(pa.getId());
        item.setTexto(pa.getNombre());
        item.setTieneAdvertencia(0);
        item.setAdvertencia("");
        return item;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public int getFiltroEmbarazo() {
        return filtroEmbarazo;
    }

    public void setFiltroEmbarazo(int filtroEmbarazo) {
        this.filtroEmbarazo = filtroEmbarazo;
    }

    public int getFiltroInsuficienciaHepatica() {
        return filtroInsuficienciaHepatica;
    }

    public void setFiltroInsuficienciaHepatica(int filtroInsuficienciaHepatica) {
        this.filtroInsuficienciaHepatica = filtroInsuficienciaHepatica;
    }

    public int getFiltroInsuficienciaRenal() {
        return filtroInsuficienciaRenal;
    }

    public void setFiltroInsuficienciaRenal(int filtroInsuficienciaRenal) {
        this.filtroInsuficienciaRenal = filtroInsuficienciaRenal;
    }

    public int getFiltroLactancia() {
        return filtroLactancia;
    }

    public void setFiltroLactancia(int filtroLactancia) {
        this.filtroLactancia = filtroLactancia;
    }

    public String getNombreUnaLetra() {
        return nombreUnaLetra;
    }

    public void setNombreUnaLetra(String nombreUnaLetra) {
        this.nombreUnaLetra = nombreUnaLetra;
    }

    public String getNombreDosLetras() {
        return nombreDosLetras;
    }

    public void setNombreDosLetras(String nombreDosLetras) {
        this.nombreDosLetras = nombreDosLetras;
    }

    public String getNombreTresLetras() {
        return nombreTresLetras;
    }

    public void setNombreTresLetras(String nombreTresLetras) {
        this.nombreTresLetras = nombreTresLetras;
    }

    /**
     * toLocalInteracion does not read this value; it always sets the warning flag to 0.
     */
    public int getTieneAdvertencia() {
        return tieneAdvertencia;
    }

    public void setTieneAdvertencia(int tieneAdvertencia) {
        this.tieneAdvertencia = tieneAdvertencia;
    }

    public int getTieneAlerta() {
        return tieneAlerta;
    }

    public void setTieneAlerta(int tieneAlerta) {
        this.tieneAlerta = tieneAlerta;
    }

    public int getIdCabeceraFiltro() {
        return idCabeceraFiltro;
    }

    public void setIdCabeceraFiltro(int idCabeceraFiltro) {
        this.idCabeceraFiltro = idCabeceraFiltro;
    }

    public String getPaisOrigen() {
        return paisOrigen;
    }

    public void setPaisOrigen(String paisOrigen) {
        this.paisOrigen = paisOrigen;
    }

    public void setTipo(String tipo) {
        Tipo = tipo;
    }

    public String getTipo() {
        return Tipo;
    }
}
