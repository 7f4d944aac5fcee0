/*
 * Holds one active ingredient and lets it travel between Android components as a Parcelable.
 * writeToParcel writes id, name, comment and codAct in that order, and the Parcel constructor
 * reads them back in the same order. Any added field must therefore go at the same position in
 * both.
 */
package com.cymezo.android.apps.id2.model.entities.dosisped;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable active ingredient of the pediatric dosing tables (dosisped_pa): list id (id_pa),
 * name, comment and the cod_act that links it to the drug ficha.
 */
public class ActiveIngredient implements Parcelable {

    private int id;
    private String name;
    private String comment;
    private int codAct;

    public ActiveIngredient() {
    }

    /**
     * Reads in the same order writeToParcel writes.
     */
    protected ActiveIngredient(Parcel in) {
        id = in.readInt();
        name = in.readString();
        comment = in.readString();
        codAct = in.readInt();
    }

    /**
     * CREATOR is the static field Android looks up to rebuild instances from a Parcel; newArray
     * only allocates, leaving each slot null.
     */
    public static final Creator<ActiveIngredient> CREATOR = new Creator<ActiveIngredient>() {
        @Override
        public ActiveIngredient createFromParcel(Parcel in) {
            return new ActiveIngredient(in);
        }

        @Override
        public ActiveIngredient[] newArray(int size) {
            return new ActiveIngredient[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        // writeString accepts null, so a missing name or comment survives the round trip as null.
        dest.writeString(name);
        dest.writeString(comment);
        dest.writeInt(codAct);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public int getCodAct() {
        return codAct;
    }

    public void setCodAct(int codAct) {
        this.codAct = codAct;
    }
}
