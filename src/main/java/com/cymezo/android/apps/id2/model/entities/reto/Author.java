/*
 * Holds one challenge author and its Links, and lets both travel between Android components as a
 * Parcelable. writeToParcel writes id, the five strings and then the links as a typed list. The
 * Parcel constructor reads them back in exactly that order, using Links.CREATOR for each link. The
 * list starts empty, and setLinks swaps null for a new empty list.
 */
package com.cymezo.android.apps.id2.model.entities.reto;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Author of a challenge (autor table): name, charge, health center, photo URL and the photo as
 * base64, plus the author's links. The id is -1 until a stored row sets it; the links list is
 * never null.
 */
public class Author implements Parcelable {

    /**
     * -1 marks an author not built from a stored row; setId overwrites it, and whichever value is
     * held survives parceling.
     */
    private int id = -1;
    private String name;
    private String charge;
    private String healthCenter;
    private String imageURL;
    private String fotoB64;
    private List<Links> links = new ArrayList<Links>();

    public Author() {
    }

    /**
     * Reads in writeToParcel's order.
     */
    protected Author(Parcel in) {
        id = in.readInt();
        name = in.readString();
        charge = in.readString();
        healthCenter = in.readString();
        imageURL = in.readString();
        fotoB64 = in.readString();
        // readTypedList fills the list it is given rather than creating one, so a list must exist
        // before the call.
        links = new ArrayList<Links>();
        in.readTypedList(links, Links.CREATOR);
    }

    public static final Creator<Author> CREATOR = new Creator<Author>() {
        @Override
        public Author createFromParcel(Parcel in) {
            return new Author(in);
        }

        @Override
        public Author[] newArray(int size) {
            return new Author[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(charge);
        dest.writeString(healthCenter);
        dest.writeString(imageURL);
        dest.writeString(fotoB64);
        // Writes the item count and then each Links item; since links is never null here, the
        // reader always rebuilds a list, possibly empty.
        dest.writeTypedList(links);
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

    public String getCharge() {
        return charge;
    }

    public void setCharge(String charge) {
        this.charge = charge;
    }

    public String getHealthCenter() {
        return healthCenter;
    }

    public void setHealthCenter(String healthCenter) {
        this.healthCenter = healthCenter;
    }

    public String getImageURL() {
        return imageURL;
    }

    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }

    public String getFotoB64() {
        return fotoB64;
    }

    public void setFotoB64(String fotoB64) {
        this.fotoB64 = fotoB64;
    }

    public List<Links> getLinks() {
        // Returns the live list, so adding to it changes this author's links.
        return links;
    }

    /**
     * A null list is stored as an empty one.
     */
    public void setLinks(List<Links> links) {
        // For example, setLinks(null) followed by getLinks().size() gives 0 rather than throwing.
        this.links = (links == null) ? new ArrayList<Links>() : links;
    }
}
