/*
 * Carries one interaction result across Android components as a Parcel: an interaction value, a
 * severity, the main and secondary text of two elements, a linked id and a header flag. The Parcel
 * constructor reads the eight fields in exactly the order writeToParcel writes them. CREATOR
 * delegates to that constructor, so adding a field means editing both in step.
 */
package com.cymezo.core.idoctus.model.entities.interacciones;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Clase de cada resultado de interaccion.
 * Indica la severidad y los textos de los dos elementos involucrados.
 * Un valor para conocer si tenemos una cabeceralista
 * para sacar el titulo e indicar la severidad
 */

public class LocalInteraccionResultado implements Parcelable {

    private int interaccion;
    private int severidad;
    private String texto1;
    private String subtexto1;
    private String texto2;
    private String subtexto2;
    private int id_vinculante;
    // 1: La interaccion en cuestion es una cabeceralista
    // con severidad
    // 0: La interaccion no es una cabecera
    private int cabeceraLista;

    /**
     * Leaves every int at 0 and every string null, so a new result is not a header row until
     * setCabeceraLista(1) is called.
     */
    public LocalInteraccionResultado() {

    }

    /**
     * Public so CREATOR can call it; reads from the Parcel's current position and assumes the data
     * was produced by writeToParcel.
     */
    public LocalInteraccionResultado(Parcel in) {

        interaccion = in.readInt();
        severidad = in.readInt();
        texto1 = in.readString();
        subtexto1 = in.readString();
        texto2 = in.readString();
        subtexto2 = in.readString();
        id_vinculante = in.readInt();
        cabeceraLista = in.readInt();
    }

    @Override
    public int describeContents() {
        // Returns 0 because the object holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeInt(interaccion);
        dest.writeInt(severidad);
        dest.writeString(texto1);
        dest.writeString(subtexto1);
        dest.writeString(texto2);
        dest.writeString(subtexto2);
        dest.writeInt(id_vinculante);
        dest.writeInt(cabeceraLista);
    }

    public int getInteraccion() {
        return interaccion;
    }

    public void setInteraccion(int interaccion) {
        this.interaccion = interaccion;
    }

    public int getSeveridad() {
        return severidad;
    }

    public void setSeveridad(int severidad) {
        this.severidad = severidad;
    }

    public String getTexto1() {
        return texto1;
    }

    public void setTexto1(String texto1) {
        this.texto1 = texto1;
    }

    public String getSubtexto1() {
        return subtexto1;
    }

    public void setSubtexto1(String subtexto1) {
        this.subtexto1 = subtexto1;
    }

    public String getTexto2() {
        return texto2;
    }

    public void setTexto2(String texto2) {
        this.texto2 = texto2;
    }

    public String getSubtexto2() {
        return subtexto2;
    }

    public void setSubtexto2(String subtexto2) {
        this.subtexto2 = subtexto2;
    }

    public int getId_vinculante() {
        return id_vinculante;
    }

    public void setId_vinculante(int id_vinculante) {
        this.id_vinculante = id_vinculante;
    }

    public int getCabeceraLista() {
        return cabeceraLista;
    }

    public void setCabeceraLista(int cabeceraLista) {
        this.cabeceraLista = cabeceraLista;
    }

    /**
     * Parcelable requires this exact name; newArray only allocates an array filled with nulls.
     */
    public static final Parcelable.Creator<LocalInteraccionResultado> CREATOR
            = new Parcelable.Creator<LocalInteraccionResultado>() {
        public LocalInteraccionResultado createFromParcel(Parcel in) {
            return new LocalInteraccionResultado(in);
        }

        public LocalInteraccionResultado[] newArray(int size) {
            return new LocalInteraccionResultado[size];
        }
    };
}
