/*
 * Holds one media entry tied to a patologia_id, with its type, label, caption, figure id, link,
 * media URL and optional raw image bytes, and parcels it for Android. String fields start as empty
 * strings rather than null, so a default-constructed item returns "" from its getters until a
 * setter assigns something else. Serialization writes the scalar fields in a fixed order, then a
 * length-prefixed byte array. The private Parcel constructor mirrors that layout exactly, so any
 * new field must be added at the same spot in both.
 */
package com.cymezo.android.apps.id2.model.entities.patologia;

import android.os.Parcel;
import android.os.Parcelable;

public class Item_mediapatologia implements Parcelable{


    private long id = 0;
    private String tipomedia = "";
    private long patologia_id = 0;
    private String label = "";
    private String caption = "";
    private String figure_id = "";
    private String link = "";
    private String media_url = "";
    /**
     * Null means no image. A zero-length array is parcelled the same way as null, so it comes back
     * as null.
     */
    private byte[] bimage = null;

    public Item_mediapatologia(){

    }

    /**
     * Reachable only through CREATOR.
     */
    private Item_mediapatologia(Parcel parcel){
        id=parcel.readLong();
        tipomedia=parcel.readString();
        patologia_id=parcel.readLong();
        label=parcel.readString();
        caption=parcel.readString();
        figure_id=parcel.readString();
        link=parcel.readString();
        media_url=parcel.readString();

        // The length prefix written by writeToParcel decides whether image bytes follow. A 0 means
        // none, and bimage keeps its null default. For example, a 3-byte image arrives as 3
        // followed by the array, so a byte[3] is allocated and readByteArray fills it.
        // readByteArray needs a destination whose length equals the stored length, which is why
        // the array is sized first.
        int lengthByteArray = parcel.readInt();
        if(lengthByteArray>0){
            bimage=new byte[lengthByteArray];
            parcel.readByteArray(bimage);
        }
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(tipomedia);
        dest.writeLong(patologia_id);
        dest.writeString(label);
        dest.writeString(caption);
        dest.writeString(figure_id);
        dest.writeString(link);
        dest.writeString(media_url);

        // An empty array is folded into the 0 case, so the reader never has to allocate a
        // zero-length array.
        if(bimage!=null && bimage.length>0) {
            dest.writeInt(bimage.length);
            dest.writeByteArray(bimage);
        }else{
            dest.writeInt(0);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The Android framework uses this CREATOR to rebuild items. newArray only allocates null
     * slots.
     */
    public static final Parcelable.Creator<Item_mediapatologia> CREATOR = new Parcelable.Creator<Item_mediapatologia>() {
        public Item_mediapatologia createFromParcel(Parcel parcel) {
            return new Item_mediapatologia(parcel);
        }

        public Item_mediapatologia[] newArray(int size) {
            return new Item_mediapatologia[size];
        }
    };



    public long get_id() {
        return id;
    }

    public void set_id(long _id) {
        this.id = _id;
    }

    public String get_tipomedia() {
        return tipomedia;
    }

    public void set_tipomedia(String _tipomedia) {
        this.tipomedia = _tipomedia;
    }

    public long get_patologia_id() {
        return patologia_id;
    }

    public void set_patologia_id(long _patologia_id) {
        this.patologia_id = _patologia_id;
    }

    public String get_label() {
        return label;
    }

    public void set_label(String _label) {
        this.label = _label;
    }

    public String get_caption() {
        return caption;
    }

    public void set_caption(String _caption) {
        this.caption = _caption;
    }

    public String get_figure_id() {
        return figure_id;
    }

    public void set_figure_id(String _figure_id) {
        this.figure_id = _figure_id;
    }

    public String get_link() {
        return link;
    }

    public void set_link(String _link) {
        this.link = _link;
    }

    public String get_media_url() {
        return media_url;
    }

    public void set_media_url(String _media_url) {
        this.media_url = _media_url;
    }

    /**
     * Returns the stored array itself, so changes made by the caller alter this item's image
     * bytes.
     */
    public byte[] getBimage() {
        return bimage;
    }

    /**
     * Keeps the caller's reference as is. Passing an empty array is allowed, but it is parcelled
     * as no image.
     */
    public void setBimage(byte[] bimage) {
        this.bimage = bimage;
    }
}
