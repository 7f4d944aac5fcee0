/*
 * Holds one url and title pair and moves it through a Parcel. writeToParcel writes url then title,
 * the Parcel constructor reads them back in that order, and CREATOR rebuilds single objects or
 * arrays from a parcel.
 */
package com.cymezo.android.apps.id2.model.entities.reto;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One link of a challenge author (links_autor): url and title. Parcelable so that Author can
 * carry its links in a parcel.
 */
public class Links implements Parcelable {

    private String url;
    private String title;

    public Links() {
    }

    /**
     * Reads url before title, the order writeToParcel writes them; swapping either side would put
     * each value in the other field.
     */
    protected Links(Parcel in) {
        url = in.readString();
        title = in.readString();
    }

    public static final Creator<Links> CREATOR = new Creator<Links>() {
        @Override
        public Links createFromParcel(Parcel in) {
            return new Links(in);
        }

        @Override
        public Links[] newArray(int size) {
            return new Links[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeString(title);
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
