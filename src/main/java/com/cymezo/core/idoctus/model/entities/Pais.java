/*
 * Parcelable country or region entry holding a display name, a code and two selection flags, so
 * picker lists can travel between screens in a Bundle or Intent. Reading and writing the parcel
 * follow the same fixed order, and toString gives the name for list display.
 */
package com.cymezo.core.idoctus.model.entities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A country (or region/state) offered in the registration pickers: display name and code, plus
 * the selection state.
 */
public class Pais implements Parcelable {

    private String nombre;
    private String code;
    private boolean checked;
    private boolean disabled;

    public Pais() {
    }

    protected Pais(Parcel in) {
        nombre = in.readString();
        code = in.readString();
        // Each boolean is stored as one byte, with nonzero meaning true.
        checked = in.readByte() != 0;
        disabled = in.readByte() != 0;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    @Override
    public String toString() {
        // Returns null when no name has been set.
        return nombre;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must stay in step with the Parcel constructor (name, code, checked,
        // disabled); a new field has to go in the same position in both.
        dest.writeString(nombre);
        dest.writeString(code);
        dest.writeByte((byte) (checked ? 1 : 0));
        dest.writeByte((byte) (disabled ? 1 : 0));
    }

    public static final Creator<Pais> CREATOR = new Creator<Pais>() {
        @Override
        public Pais createFromParcel(Parcel in) {
            return new Pais(in);
        }

        @Override
        public Pais[] newArray(int size) {
            return new Pais[size];
        }
    };
}
