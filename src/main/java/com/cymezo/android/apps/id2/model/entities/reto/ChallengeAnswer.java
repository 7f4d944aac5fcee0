/*
 * Holds one answer option of a challenge: its id, tag text, response count and a correctness flag
 * kept as an int. It parcels these four fields in declaration order. Challenge keeps a list of
 * these and parcels it through writeList, which depends on this class's CREATOR to rebuild each
 * element.
 */
package com.cymezo.android.apps.id2.model.entities.reto;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Entity for Answers on challenge
 */
public class ChallengeAnswer implements Parcelable {

    private int id;
    private String tag;
    private int numResponses;
    /**
     * An int rather than a boolean. isCorrect() returns it unchanged, and no range is enforced
     * here.
     */
    private int isCorrect;

    /**
     * Private, so it is reachable only through CREATOR. It reads the fields in the same order
     * writeToParcel writes them.
     */
    private ChallengeAnswer(Parcel in) {
        id = in.readInt();
        tag = in.readString();
        numResponses = in.readInt();
        isCorrect = in.readInt();
    }

    /**
     * Used by Parcel.readArrayList in Challenge to rebuild each answer. newArray only allocates
     * null slots.
     */
    public static final Creator<ChallengeAnswer> CREATOR = new Creator<ChallengeAnswer>() {
        @Override
        public ChallengeAnswer createFromParcel(Parcel in) {
            return new ChallengeAnswer(in);
        }

        @Override
        public ChallengeAnswer[] newArray(int size) {
            return new ChallengeAnswer[size];
        }
    };

    public ChallengeAnswer() {

    }

    public int getId() {
        return id;
    }
    public void setId(int id) {
        this.id = id;
    }
    public String getTag() {
        return tag;
    }
    public void setTag(String tag) {
        this.tag = tag;
    }
    public int getNumResponses() {
        return numResponses;
    }
    public void setNumResponses(int numResponses) {
        this.numResponses = numResponses;
    }
    public int isCorrect() {
        return isCorrect;
    }
    public void setCorrect(int isCorrect) {
        this.isCorrect = isCorrect;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int i) {
        dest.writeInt(id);
        dest.writeString(tag);
        dest.writeInt(numResponses);
        dest.writeInt(isCorrect);
    }
}
