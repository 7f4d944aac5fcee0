/*
 * Extends Challenge with column span, row span and position, so a challenge can be laid out as an
 * AsymmetricItem in an asymmetric grid. Parcelling appends the three ints after everything
 * Challenge writes. The Parcel constructor lets Challenge consume its share first, then reads the
 * ints back in the same order. The no-arg constructor gives a 1x1 cell at position 0.
 */
package com.cymezo.android.apps.id2.model.entities.reto;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.felipecsl.asymmetricgridview.library.model.AsymmetricItem;

public class Reto extends Challenge implements AsymmetricItem {

    private int columnSpan;
    private int rowSpan;
    /**
     * Has no getter or setter. It is read only by toString and carried through the Parcel.
     */
    private int position;

    public Reto() {
        this(1, 1, 0);
    }

    public Reto(int columnSpan, int rowSpan, int position) {
        super();
        this.columnSpan = columnSpan;
        this.rowSpan = rowSpan;
        this.position = position;
    }

    /**
     * Challenge's fields come first and its constructor creates the empty lists; the layout ints
     * follow.
     */
    public Reto(Parcel parcel) {
        super(parcel);
        readFromParcel(parcel);
    }

    @Override
    public int getColumnSpan() {
        return columnSpan;
    }

    @Override
    public int getRowSpan() {
        return rowSpan;
    }

    public void setColumnSpan(int columnSpan) {
        this.columnSpan = columnSpan;
    }

    public void setRowSpan(int rowSpan) {
        this.rowSpan = rowSpan;
    }

    /**
     * Formats position, then rowSpan x columnSpan. For example, position 3 with rowSpan 2 and
     * columnSpan 1 gives "3: 2x1".
     */
    @Override
    public String toString() {
        return String.format("%s: %sx%s", position, rowSpan, columnSpan);
    }

    /**
     * Must run only after super(parcel) has consumed Challenge's fields. Its order must match the
     * three writes at the end of writeToParcel.
     */
    private void readFromParcel(Parcel parcel) {
        columnSpan = parcel.readInt();
        rowSpan = parcel.readInt();
        position = parcel.readInt();
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        // Challenge's data goes first so the Parcel constructor can hand the same Parcel to super
        // before reading the spans.
        super.writeToParcel(dest, flags);
        dest.writeInt(columnSpan);
        dest.writeInt(rowSpan);
        dest.writeInt(position);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Overrides Challenge's CREATOR so unparcelling yields a Reto and also reads the three
     * trailing ints.
     */
    public static final Parcelable.Creator<Reto> CREATOR = new Parcelable.Creator<Reto>() {
        @Override
        public Reto createFromParcel(@NonNull Parcel in) {
            return new Reto(in);
        }

        @Override
        @NonNull
        public Reto[] newArray(int size) {
            return new Reto[size];
        }
    };
}
