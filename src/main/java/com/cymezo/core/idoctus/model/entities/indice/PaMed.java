/*
 * Holds one indexed record and moves it between Android components as a Parcel: an id, a name,
 * several integer filter and flag values, a type and a header-filter id. writeToParcel writes the
 * ten fields in a fixed order, and CREATOR reads them back in that same order into a fresh
 * instance, so the two sequences must always be changed together.
 */
package com.cymezo.core.idoctus.model.entities.indice;

import android.os.Parcel;
import android.os.Parcelable;

public class PaMed implements Parcelable {

    private int id;
    private String nombre;
    private int filtroEmbarazo;
    private int filtroInsuficienciaHepatica;
    private int filtroInsuficienciaRenal;
    private int filtroLactancia;
    private int tieneAdvertencia;
    private int tieneFarmacologia;
    private int tipo;
    /**
     * Starts at 0 on any instance built with the no-arg constructor; an instance rebuilt from a
     * Parcel takes whatever value was written instead.
     */
    private int idCabeceraFiltro = 0;

    /**
     * Builds through the implicit no-arg constructor and then assigns the private fields directly,
     * which the nested anonymous class is allowed to do; no setter runs, so logic added to a
     * setter would not apply to unparceled values.
     */
    public static final Parcelable.Creator<PaMed> CREATOR = new Parcelable.Creator<PaMed>() {
        @Override
        public PaMed createFromParcel(Parcel in) {
            PaMed p = new PaMed();
            p.id = in.readInt();
            // A name written as null comes back as null, so nombre may be null after transport.
            p.nombre = in.readString();
            p.filtroEmbarazo = in.readInt();
            p.filtroInsuficienciaHepatica = in.readInt();
            p.filtroInsuficienciaRenal = in.readInt();
            p.filtroLactancia = in.readInt();
            p.tieneAdvertencia = in.readInt();
            p.tieneFarmacologia = in.readInt();
            p.tipo = in.readInt();
            // The last read must stay idCabeceraFiltro to mirror the final write; a shifted order
            // would put each int into the wrong field without raising any error.
            p.idCabeceraFiltro = in.readInt();
            return p;
        }

        @Override
        public PaMed[] newArray(int size) {
            return new PaMed[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because no field carries a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(nombre);
        dest.writeInt(filtroEmbarazo);
        dest.writeInt(filtroInsuficienciaHepatica);
        dest.writeInt(filtroInsuficienciaRenal);
        dest.writeInt(filtroLactancia);
        dest.writeInt(tieneAdvertencia);
        dest.writeInt(tieneFarmacologia);
        dest.writeInt(tipo);
        dest.writeInt(idCabeceraFiltro);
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

    public int getTieneAdvertencia() {
        return tieneAdvertencia;
    }

    public void setTieneAdvertencia(int tieneAdvertencia) {
        this.tieneAdvertencia = tieneAdvertencia;
    }

    public int getTieneFarmacologia() {
        return tieneFarmacologia;
    }

    public void setTieneFarmacologia(int tieneFarmacologia) {
        this.tieneFarmacologia = tieneFarmacologia;
    }

    public int getTipo() {
        return tipo;
    }

    public void setTipo(int tipo) {
        this.tipo = tipo;
    }

    public int getIdCabeceraFiltro() {
        return idCabeceraFiltro;
    }

    public void setIdCabeceraFiltro(int idCabeceraFiltro) {
        this.idCabeceraFiltro = idCabeceraFiltro;
    }
}
