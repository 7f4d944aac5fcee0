/*
 * Represents a named combination of active ingredients, identified by an id and holding the
 * ingredient ids as a list. It can travel as a Parcel and can be turned into a LocalInteraccion
 * entry of the combination type.
 */
package com.cymezo.core.idoctus.model.entities.medicamentos;

import android.os.Parcel;
import android.os.Parcelable;

import com.cymezo.core.idoctus.model.entities.interacciones.LocalInteraccion;

import java.util.ArrayList;

public class CombinacionPA implements Parcelable {

    private int id;
    private String nombre;
    private ArrayList<Integer> idsPas;

    public CombinacionPA() {}

    /**
     * Reads fields in the order writeToParcel writes them, rebuilding the list with the Integer
     * class loader; a list written as null comes back as null.
     */
    private CombinacionPA(Parcel in) {

        id = in.readInt();
        nombre = in.readString();
        idsPas = in.readArrayList(Integer.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeInt(id);
        dest.writeString(nombre);
        dest.writeList(idsPas);
    }

    /**
     * Produces an entry with tipoVinculante COMBINACION_PAS, whose idVinculante and idCombiPAs
     * both equal the combination id and whose texto is its name. The warning flag and text pass
     * through unchanged, subTexto is "" rather than null, and the ingredient id list is not
     * copied.
     */
    public static LocalInteraccion toLocalInteracion(CombinacionPA pas,
                                                     int tieneAdv,
                                                     String advertencia) {

        LocalInteraccion interaccion = new LocalInteraccion();

        interaccion.setIdCombiPAs(pas.getId());

        interaccion.setIdMedicamento(pas.getId());
        interaccion.setTipoVinculante(LocalInteraccion.COMBINACION_PAS);
        interaccion.setSubTexto("");

        interaccion.setIdVinculante(pas.getId());
        interaccion.setTexto(pas.getNombre());

        interaccion.setTieneAdvertencia(tieneAdv);
        interaccion.setAdvertencia(advertencia);

        return interaccion;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public ArrayList<Integer> getIdsPas() {
        return idsPas;
    }

    public void setIdsPas(ArrayList<Integer> idsPas) {
        this.idsPas = idsPas;
    }

    public static final Parcelable.Creator<CombinacionPA> CREATOR
            = new Parcelable.Creator<CombinacionPA>() {
        public CombinacionPA createFromParcel(Parcel in) {
            return new CombinacionPA(in);
        }

        public CombinacionPA[] newArray(int size) {
            return new CombinacionPA[size];
        }
    };
}
