/*
 * Holds one presentation's concentration, volume, administration, gotas values and id as plain
 * mutable fields, and flattens them to an Android Parcel and back so the object can be passed
 * between components. The Parcel constructor reads the fields in exactly the order writeToParcel
 * writes them. That order is not the declaration order: idPresentation comes before gotasEquiv and
 * gotasUnit. Any new field must be inserted at the same position in both methods, or every later
 * field is read from the wrong bytes.
 */
package com.cymezo.android.apps.id2.model.entities.dosisped;

import android.os.Parcel;
import android.os.Parcelable;

public class Presentation implements Parcelable {

    private float   concentration;
    private String  concentrationUnit;

    private float   volume;
    private String  volumeUnit;

    /**
     * Free text with no fixed set of values enforced here.
     */
    private String  administration;

    private String gotasUnit;
    private int gotasEquiv;

    private int idPresentation;



    public float getVolume() {
        return volume;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    public String getVolumeUnit() {
        return volumeUnit;
    }

    public void setVolumeUnit(String volumeUnit) {
        this.volumeUnit = volumeUnit;
    }

    public float getConcentration() {
        return concentration;
    }

    public void setConcentration(float concentration) {
        this.concentration = concentration;
    }

    public String getConcentrationUnit() {
        return concentrationUnit;
    }

    public void setConcentrationUnit(String concentrationUnit) {
        this.concentrationUnit = concentrationUnit;
    }

    public String getAdministration() {
        return administration;
    }

    public void setAdministration(String administration) {
        this.administration = administration;
    }

    public int getIdPresentation() {
        return idPresentation;
    }

    public void setIdPresentation(int idPresentation) {
        this.idPresentation = idPresentation;
    }

    public String getGotasUnit() {
        return gotasUnit;
    }

    public void setGotasUnit(String gotasUnit) {
        this.gotasUnit = gotasUnit;
    }

    public int getGotasEquiv() {
        return gotasEquiv;
    }

    public void setGotasEquiv(int gotasEquiv) {
        this.gotasEquiv = gotasEquiv;
    }

    /**
     * Android's Parcelable machinery looks up this public static CREATOR field to rebuild
     * instances. newArray only allocates an array whose slots are all null.
     */
    public static final Creator<Presentation> CREATOR = new Creator<Presentation>() {
        @Override
        public Presentation createFromParcel(Parcel in) {
            return new Presentation(in);
        }

        @Override
        public Presentation[] newArray(int size) {
            return new Presentation[size];
        }
    };

    /**
     * Leaves the numbers at 0 and the strings null until setters fill them.
     */
    public Presentation() {
    }

    /**
     * Reads the two floats, three strings and two ints back in writeToParcel's sequence. A null
     * string written by writeString comes back as null from readString.
     */
    public Presentation(Parcel in) {
        concentration = in.readFloat();
        concentrationUnit = in.readString();
        volume = in.readFloat();
        volumeUnit = in.readString();
        administration = in.readString();
        idPresentation = in.readInt();
        gotasEquiv = in.readInt();
        gotasUnit = in.readString();
    }

    /**
     * Returns 0 because nothing written here is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int i) {
        dest.writeFloat(concentration);
        dest.writeString(concentrationUnit);
        dest.writeFloat(volume);
        dest.writeString(volumeUnit);
        dest.writeString(administration);
        dest.writeInt(idPresentation);
        dest.writeInt(gotasEquiv);
        dest.writeString(gotasUnit);
    }

}
