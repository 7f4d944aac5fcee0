/*
 * Holds one excipient's id and name and lets it travel inside an Android Parcel. The Parcel
 * constructor and writeToParcel must handle the same fields in the same order, id then name, or
 * values land in the wrong field.
 */
package com.cymezo.core.idoctus.model.entities.medicamentos;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Excipient of a medicine (table exipiente). Parcelable because Medicamento writes its list of
 * excipients into its parcel.
 */
public class Excipiente implements Parcelable {

    private int id;
    private String nombre;

    public Excipiente() {
    }

    /**
     * Reads the int first and then the string, mirroring the write order in writeToParcel.
     */
    protected Excipiente(Parcel in) {
        this.id = in.readInt();
        this.nombre = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(nombre);
    }

    /**
     * The Parcelable machinery finds this field by name to rebuild instances, so it must stay
     * public, static and named CREATOR.
     */
    public static final Parcelable.Creator<Excipiente> CREATOR = new Parcelable.Creator<Excipiente>() {
        @Override
        public Excipiente createFromParcel(Parcel source) {
            return new Excipiente(source);
        }

        @Override
        public Excipiente[] newArray(int size) {
            return new Excipiente[size];
        }
    };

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
}
