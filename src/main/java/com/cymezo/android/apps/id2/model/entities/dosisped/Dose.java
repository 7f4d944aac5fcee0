/*
 * Carries one dosing record: age, weight, total-dose and interval ranges, their unit strings,
 * several int fields and free-text notes. It can be passed between Android components as a
 * Parcelable. The Parcel constructor and writeToParcel handle the same twenty fields in the same
 * order, and CREATOR lets the platform call that constructor when unpacking.
 */
package com.cymezo.android.apps.id2.model.entities.dosisped;

import android.os.Parcel;
import android.os.Parcelable;

public class Dose implements Parcelable{
	private int idDose;
	private int idPresentation;
	/**
	 * Age bounds are floats while the weight bounds below are ints, so weights are held only as
	 * whole numbers.
	 */
	private float minAge;
	private float maxAge;
	private int minWeight;
	private int maxWeight;
	private float minDtd;
	private float maxDtd;
	/**
	 * Unit text for minDtd and maxDtd; the float values carry no unit of their own.
	 */
	private String unitsDtd;
	private float minInterval;
	private float maxInterval;
	/**
	 * Unit text for minInterval and maxInterval.
	 */
	private String unitsInterval;
	private int doseKg;
	private int doseTramoAge;
	private int doseTramoKg;
	private int specialSituationDose;
	private String specialSituation;
	private String cautionUse;
	private String commentary;
	private String commentarioSinDosis;

	public int getIdPresentation() {
		return idPresentation;
	}

	public void setIdPresentation(int idPresentation) {
		this.idPresentation = idPresentation;
	}

	public void  setMinDtd(float minDtd) {
		this.minDtd = minDtd;
	}

	public void setMaxDtd(float maxDtd) {
		this.maxDtd = maxDtd;
	}

	public int getIdDose() {
		return idDose;
	}
	public void setIdDose(int idDose) {
		this.idDose = idDose;
	}
	public float getMinAge() {
		return minAge;
	}
	public void setMinAge(float minAge) {
		this.minAge = minAge;
	}
	public float getMaxAge() {
		return maxAge;
	}
	public void setMaxAge(float maxAge) {
		this.maxAge = maxAge;
	}
	public int getMinWeight() {
		return minWeight;
	}

	public void setMinWeight(int minWeight) {
		this.minWeight = minWeight;
	}

	public int getMaxWeight() {
		return maxWeight;
	}
	public void setMaxWeight(int maxWeight) {
		this.maxWeight = maxWeight;
	}
	public float getMinDtd() {
		return minDtd;
	}
	public float getMaxDtd() {
		return maxDtd;
	}


	public String getUnitsDtd() {
		return unitsDtd;
	}

	public void setUnitsDtd(String unitsDtd) {
		this.unitsDtd = unitsDtd;
	}

	public float getMinInterval() {
		return minInterval;
	}

	public void setMinInterval(float minInterval) {
		this.minInterval = minInterval;
	}

	public float getMaxInterval() {
		return maxInterval;
	}

	public void setMaxInterval(float maxInterval) {
		this.maxInterval = maxInterval;
	}

	public String getUnitsInterval() {
		return unitsInterval;
	}

	public void setUnitsInterval(String unitsInterval) {
		this.unitsInterval = unitsInterval;
	}

	public int getDoseKg() {
		return doseKg;
	}

	public void setDoseKg(int doseKg) {
		this.doseKg = doseKg;
	}

	public int getDoseTramoAge() {
		return doseTramoAge;
	}

	public void setDoseTramoAge(int doseTramoAge) {
		this.doseTramoAge = doseTramoAge;
	}

	public int getDoseTramoKg() {
		return doseTramoKg;
	}

	public void setDoseTramoKg(int doseTramoKg) {
		this.doseTramoKg = doseTramoKg;
	}



	public int getSpecialSituationDose() {
		return specialSituationDose;
	}

	public void setSpecialSituationDose(int specialSituationDose) {
		this.specialSituationDose = specialSituationDose;
	}

	public String getSpecialSituation() {
		return specialSituation;
	}
	public void setSpecialSituation(String specialSituation) {
		this.specialSituation = specialSituation;
	}
	public String getCautionUse() {
		return cautionUse;
	}
	public void setCautionUse(String cautionUse) {
		this.cautionUse = cautionUse;
	}
	public String getCommentary() {
		return commentary;
	}
	public void setCommentary(String commentary) {
		this.commentary = commentary;
	}
	public String getCommentarioSinDosis() {
		return commentarioSinDosis;
	}

	public void setCommentarioSinDosis(String commentarioSinDosis) {
		this.commentarioSinDosis = commentarioSinDosis;
	}

	

	/**
	 * Constructors, etc
	 */
	public Dose(){}
	
	/**
	 * Parcel values carry no field names, so each read must match writeToParcel position by
	 * position. Example: writing a new int after doseKg but reading it after doseTramoAge would
	 * move the values of doseTramoAge, doseTramoKg and the new field into the wrong slots.
	 */
	public Dose(Parcel parcel){
		idDose = parcel.readInt();
		idPresentation = parcel.readInt();
		minAge = parcel.readFloat();
		maxAge = parcel.readFloat();
		minWeight = parcel.readInt();
		maxWeight = parcel.readInt();
		minDtd = parcel.readFloat();
		maxDtd = parcel.readFloat();
		unitsDtd = parcel.readString();
		minInterval = parcel.readFloat();
		maxInterval = parcel.readFloat();
		unitsInterval = parcel.readString();
		doseKg = parcel.readInt();
		doseTramoAge = parcel.readInt();
		doseTramoKg = parcel.readInt();
		specialSituationDose = parcel.readInt();
        specialSituation = parcel.readString();
		cautionUse = parcel.readString();
		commentary = parcel.readString();
		commentarioSinDosis = parcel.readString();
	}

	/**
	 * Any field added to the class must be written here and read in the Parcel constructor at the
	 * same position; the flags argument is not used.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(idDose);
		dest.writeInt(idPresentation);
		dest.writeFloat(minAge);
		dest.writeFloat(maxAge);
		dest.writeInt(minWeight);
		dest.writeInt(maxWeight);
		dest.writeFloat(minDtd);
		dest.writeFloat(maxDtd);
		dest.writeString(unitsDtd);
		dest.writeFloat(minInterval);
		dest.writeFloat(maxInterval);
		dest.writeString(unitsInterval);
		dest.writeInt(doseKg);
		dest.writeInt(doseTramoAge);
		dest.writeInt(doseTramoKg );
		dest.writeInt(specialSituationDose);
        // writeString accepts null and readString gives it back as null, so unset text fields
        // survive the round trip.
        dest.writeString(specialSituation);
		dest.writeString(cautionUse);
		dest.writeString(commentary);
		dest.writeString(commentarioSinDosis);
	}

	public static final Parcelable.Creator<Dose> CREATOR
			= new Parcelable.Creator<Dose>() {
		public Dose createFromParcel(Parcel in) {
			return new Dose(in);
		}
		
		// Returns an array of nulls of the requested size for the platform to fill.
		public Dose[] newArray(int size) {
			return new Dose[size];
		}
	};

	/**
	 * Zero reports that the parcel holds no file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}





}
