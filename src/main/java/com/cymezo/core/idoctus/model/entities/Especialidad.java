/*
 * Parcelable value object for a speciality with its id, name and two selection flags, so lists of
 * them can travel between screens in a Bundle or Intent. The parcel constructor reads the fields
 * in the same order writeToParcel writes them, and toString returns the name for list display.
 */
package com.cymezo.core.idoctus.model.entities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A medical speciality (or interest) as listed by the server: numeric id and name, plus the
 * selection state used by the pickers.
 */
public class Especialidad implements Parcelable {

    private int id;
    private String especialidad;
    private boolean checked;
    private boolean disabled;

    public Especialidad() {
    }

    protected Especialidad(Parcel in) {
        id = in.readInt();
        especialidad = in.readString();
        // Each boolean travels as one byte, with nonzero meaning true; the read order must match
        // writeToParcel exactly or every later field shifts.
        checked = in.readByte() != 0;
        disabled = in.readByte() != 0;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /** Server ids come as JSON numbers; they fit in an int. */
    public void setId(long id) {
        // The narrowing cast keeps only the low 32 bits, so an id above Integer.MAX_VALUE would
        // wrap around.
        this.id = (int) id;
    }

    public String getEspecialidad() {
        return especialidad;
    }

    public void setEspecialidad(String especialidad) {
        this.especialidad = especialidad;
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
        return especialidad;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here defines the parcel layout that the protected constructor reads
        // back.
        dest.writeInt(id);
        dest.writeString(especialidad);
        dest.writeByte((byte) (checked ? 1 : 0));
        dest.writeByte((byte) (disabled ? 1 : 0));
    }

    public static final Creator<Especialidad> CREATOR = new Creator<Especialidad>() {
        @Override
        public Especialidad createFromParcel(Parcel in) {
            return new Especialidad(in);
        }

        @Override
        public Especialidad[] newArray(int size) {
            return new Especialidad[size];
        }
    };
}
