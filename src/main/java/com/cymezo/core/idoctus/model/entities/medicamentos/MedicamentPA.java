/*
 * Holds one active-ingredient entry of a medicine and moves it as a Parcel: an ingredient id, a
 * financing value, a quantity and a unit as text, and a name. The private Parcel constructor,
 * reached only through CREATOR, reads the five fields in the order writeToParcel writes them, so
 * both must change together.
 */
package com.cymezo.core.idoctus.model.entities.medicamentos;

import android.os.Parcel;
import android.os.Parcelable;

public class MedicamentPA implements Parcelable {


    private int idPrincipioActivo;
    private int financiado;
    /**
     * Kept as a String, so quantity and unit travel exactly as given, with no numeric parsing
     * here.
     */
    private String cantidad;
    private String unidad;
    private String nombre;


    private MedicamentPA(Parcel in) {

        idPrincipioActivo = in.readInt();
        financiado = in.readInt();
        cantidad = in.readString();
        unidad = in.readString();
        nombre = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeInt(idPrincipioActivo);
        dest.writeInt(financiado);
        dest.writeString(cantidad);
        dest.writeString(unidad);
        dest.writeString(nombre);
    }

    /**
     * Leaves the ints at 0 and the strings null until the setters run.
     */
    public MedicamentPA() {}

    public int getIdPrincipioActivo() {
        return idPrincipioActivo;
    }

    public void setIdPrincipioActivo(int idPrincipioActivo) {
        this.idPrincipioActivo = idPrincipioActivo;
    }

    public int getFinanciado() {
        return financiado;
    }

    public void setFinanciado(int financiado) {
        this.financiado = financiado;
    }

    public String getCantidad() {
        return cantidad;
    }

    public void setCantidad(String cantidad) {
        this.cantidad = cantidad;
    }

    public String getUnidad() {
        return unidad;
    }

    public void setUnidad(String unidad) {
        this.unidad = unidad;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }


    /**
     * Parcelable requires this exact name; newArray returns an array of nulls.
     */
    public static final Parcelable.Creator<MedicamentPA> CREATOR =
            new Parcelable.Creator<MedicamentPA>() {
                public MedicamentPA createFromParcel(Parcel in) {
                    return new MedicamentPA(in);
                }

                public MedicamentPA[] newArray(int size) {
                    return new MedicamentPA[size];
                }
            };
}
