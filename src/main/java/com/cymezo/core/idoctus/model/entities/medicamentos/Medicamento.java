/*
 * Holds one medicine record as a mutable bean that Android can pass between components as a
 * Parcelable. The Parcel constructor and writeToParcel read and write the same fields in one fixed
 * sequence. The two nested lists go through writeList and readArrayList, and the header flag goes
 * through as a boxed Boolean. CREATOR hands incoming parcels to that constructor.
 * toLocalInteracion copies the id and name into a new LocalInteraccion tagged as a medicine, so a
 * medicine can be listed with other interaction entries.
 */
package com.cymezo.core.idoctus.model.entities.medicamentos;

import android.os.Parcel;
import android.os.Parcelable;

import com.cymezo.core.idoctus.model.entities.interacciones.LocalInteraccion;

import java.util.ArrayList;

/**
 * Any field added to the parcel must be written in writeToParcel and read in the Parcel
 * constructor at the same position, because a Parcel stores values without names and reads them
 * back strictly in sequence.
 */
public class Medicamento implements Parcelable {

    private int id;
    private String name;
    private String shortForm;
    private int commercial;
    private int funded;
    private String industry;
    private int idLaboratory;
    private String description;
    private int hasWarning;
    private int hasAlert;
    private ArrayList<MedicamentPA> principioActivoList;
    private ArrayList<Excipiente> excipientesList;
    private int isPrecioMenor;
    private String priceWithIva;
    /**
     * Starts at 0 for objects built with the no-arg constructor; the Parcel constructor overwrites
     * it with whatever value was written.
     */
    private int idCabeceraFiltro = 0;
    private int idPharmaForm;
    private int isUsoHospitalario;

    public String getPaisOrigen() {
        return paisOrigen;
    }

    public void setPaisOrigen(String paisOrigen) {
        this.paisOrigen = paisOrigen;
    }

    /**
     * These three fields are declared apart from the others but sit mid-parcel: paisOrigen and
     * priceLaboratorio follow idCabeceraFiltro, and codeNacional follows isUsoHospitalario.
     */
    private String paisOrigen;
    private String priceLaboratorio;
    private String codeNacional;

    public int getCauses() {
        return causes;
    }

    public void setCauses(int causes) {
        this.causes = causes;
    }

    public int getImms() {
        return imms;
    }

    public void setImms(int imms) {
        this.imms = imms;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getRegistro() {
        return registro;
    }

    public void setRegistro(String registro) {
        this.registro = registro;
    }

    public String getIppa() {
        return ippa;
    }

    public void setIppa(String ippa) {
        this.ippa = ippa;
    }

    private int causes;
    private int imms;
    private int type;
    private String registro;
    private String ippa;

    /**
     * The only boolean field; it travels through writeValue and readValue as a boxed Boolean
     * rather than as an int.
     */
    private boolean cabecera;


    /**
     * Leaves every field at its Java default, so objects from this constructor are filled through
     * the setters.
     */
    public Medicamento() {

    }

    /**
     * Rebuilds an instance from a parcel made by writeToParcel, with each read matching the write
     * at the same position. For example, idPharmaForm is read fourth, right after shortForm,
     * because that is where writeToParcel puts it, not where it is declared.
     */
    public Medicamento(Parcel in) {

        this.id = in.readInt();
        this.name = in.readString();
        this.shortForm = in.readString();
        this.idPharmaForm = in.readInt();
        this.commercial = in.readInt();
        this.funded = in.readInt();
        this.industry = in.readString();
        this.idLaboratory = in.readInt();
        this.priceWithIva = in.readString();
        this.description = in.readString();
        this.hasWarning = in.readInt();
        this.hasAlert = in.readInt();
        this.isPrecioMenor = in.readInt();
        // Passing MedicamentPA's class loader lets readArrayList find the classes of the elements
        // that writeList stored; excipientesList below is read the same way.
        this.principioActivoList = in.readArrayList(MedicamentPA.class
                .getClassLoader());
        this.excipientesList = in.readArrayList(Excipiente.class
                .getClassLoader());
        this.idCabeceraFiltro = in.readInt();
        this.paisOrigen = in.readString();
        this.priceLaboratorio = in.readString();
        this.isUsoHospitalario = in.readInt();
        this.codeNacional = in.readString();
        this.causes = in.readInt();
        this.imms = in.readInt();
        this.type = in.readInt();
        this.registro = in.readString();
        this.ippa = in.readString();
        // readValue returns an Object, so the cast and auto-unboxing turn it back into the
        // primitive written last in writeToParcel.
        this.cabecera = (Boolean) in.readValue(Boolean.class.getClassLoader());

    }

    /**
     * Builds a fresh LocalInteraccion for a medicine. The id fills both idMedicamento and
     * idVinculante, the type is LocalInteraccion.MEDICAMENTO, the text is the name and the subtext
     * is empty. The warning flag and text come from the caller, not from hasWarning. For example,
     * a medicine with id 42 and arguments (1, "msg") gives idMedicamento 42, idVinculante 42,
     * tieneAdvertencia 1 and advertencia "msg".
     */
    public static LocalInteraccion toLocalInteracion(Medicamento medicamento,
                                                     int tieneAdvertencia, String advertencia) {
        LocalInteraccion item = new LocalInteraccion();
        item.setIdMedicamento(medicamento.getId());
        item.setTipoVinculante(LocalInteraccion.MEDICAMENTO);
        item.setSubTexto("");
        item.setIdVinculante(medicamento.getId());
        item.setTexto(medicamento.getName());
        item.setTieneAdvertencia(tieneAdvertencia);
        item.setAdvertencia(advertencia);
        return item;
    }

    @Override
    public int describeContents() {
        // 0 tells Android the parcel carries no special objects such as file descriptors.
        return 0;
    }

    /**
     * Defines the parcel layout read back by the Parcel constructor. Reordering or inserting a
     * write here without the same change there shifts every later read onto the wrong field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(shortForm);
        dest.writeInt(idPharmaForm);
        dest.writeInt(commercial);
        dest.writeInt(funded);
        dest.writeString(industry);
        dest.writeInt(idLaboratory);
        dest.writeString(priceWithIva);
        dest.writeString(description);
        dest.writeInt(hasWarning);
        dest.writeInt(hasAlert);
        dest.writeInt(isPrecioMenor);
        dest.writeList(principioActivoList);
        dest.writeList(excipientesList);
        dest.writeInt(idCabeceraFiltro);
        dest.writeString(paisOrigen);
        dest.writeString(priceLaboratorio);
        dest.writeInt(isUsoHospitalario);
        dest.writeString(codeNacional);
        dest.writeInt(causes);
        dest.writeInt(imms);
        dest.writeInt(type);
        dest.writeString(registro);
        dest.writeString(ippa);
        // Boxed so that readValue on the reading side gets a Boolean to cast back.
        dest.writeValue(Boolean.valueOf(cabecera));

    }

    /**
     * Android calls createFromParcel to rebuild an instance through the Parcel constructor, and
     * newArray to allocate a typed array of the requested size.
     */
    public static final Parcelable.Creator<Medicamento> CREATOR = new Parcelable.Creator<Medicamento>() {
        @Override
        public Medicamento createFromParcel(Parcel source) {
            return new Medicamento(source);
        }

        @Override
        public Medicamento[] newArray(int size) {
            return new Medicamento[size];
        }
    };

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

    public String getShortForm() {
        return shortForm;
    }

    public void setShortForm(String shortForm) {
        this.shortForm = shortForm;
    }

    public int getCommercial() {
        return commercial;
    }

    public void setCommercial(int commercial) {
        this.commercial = commercial;
    }

    public int getFunded() {
        return funded;
    }

    public void setFunded(int funded) {
        this.funded = funded;
    }

    public String getIndustry() {
        return industry;
    }

    public void setIndustry(String industry) {
        this.industry = industry;
    }

    public int getIdLaboratory() {
        return idLaboratory;
    }

    public void setIdLaboratory(int idLaboratory) {
        this.idLaboratory = idLaboratory;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getHasWarning() {
        return hasWarning;
    }

    public void setHasWarning(int hasWarning) {
        this.hasWarning = hasWarning;
    }

    public int getHasAlert() {
        return hasAlert;
    }

    public void setHasAlert(int hasAlert) {
        this.hasAlert = hasAlert;
    }

    /**
     * Returns the stored list itself, so a caller that modifies it changes this object.
     */
    public ArrayList<MedicamentPA> getPrincipioActivoList() {
        return principioActivoList;
    }

    public void setPrincipioActivoList(
            ArrayList<MedicamentPA> principioActivoList) {
        this.principioActivoList = principioActivoList;
    }

    public ArrayList<Excipiente> getExcipientesList() {
        return excipientesList;
    }

    public void setExcipientesList(ArrayList<Excipiente> excipientesList) {
        this.excipientesList = excipientesList;
    }

    public int getIsPrecioMenor() {
        return isPrecioMenor;
    }

    public String getPriceWithIva() {
        return priceWithIva;
    }

    public void setPriceWithIva(String priceWithIva) {
        this.priceWithIva = priceWithIva;
    }

    public void setIsPrecioMenor(int isPrecioMenor) {
        this.isPrecioMenor = isPrecioMenor;
    }

    public int getIdCabeceraFiltro() {
        return idCabeceraFiltro;
    }

    public void setIdCabeceraFiltro(int idCabeceraFiltro) {
        this.idCabeceraFiltro = idCabeceraFiltro;
    }

    public int getIsUsoHospitalario() {
        return isUsoHospitalario;
    }

    public void setIsUsoHospitalario(int isUsoHospitalario) {
        this.isUsoHospitalario = isUsoHospitalario;
    }

    public String getPriceLaboratorio() {
        return priceLaboratorio;
    }

    public void setPriceLaboratorio(String priceLaboratorio) {
        this.priceLaboratorio = priceLaboratorio;
    }

    public String getCodeNacional() {
        return codeNacional;
    }

    public void setCodeNacional(String codeNacional) {
        this.codeNacional = codeNacional;
    }

    public boolean isCabecera() {
        return cabecera;
    }

    public void setCabecera(boolean cabecera) {
        this.cabecera = cabecera;
    }
}
