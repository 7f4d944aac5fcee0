package com.cymezo.core.idoctus.views.presentaciones;

import com.cymezo.core.idoctus.model.entities.medicamentos.Excipiente;
import com.cymezo.core.idoctus.model.entities.medicamentos.MedicamentPA;
import com.cymezo.core.idoctus.model.entities.medicamentos.Medicamento;

import java.util.ArrayList;

public class FiltroUtil {

    public static ArrayList<Medicamento> filtrarFormasAdministracion(ArrayList<Medicamento> medicamentos,
                                                                               String pharmacForm) {

        ArrayList<Medicamento> listaFinal = new ArrayList<>();

        if (pharmacForm != null && !pharmacForm.equals("") && !pharmacForm.equals("TODOS")) {
            for (Medicamento medicamento : medicamentos) {
                if (medicamento.getShortForm().equals(pharmacForm))
                    listaFinal.add(medicamento);
            }
        } else {
            listaFinal.addAll(medicamentos);
        }

        return listaFinal;
    }
    /**
     * Builds "name (quantity unit)" for each active ingredient, such as "X (500 mg)", and keeps a
     * medicine when any ingredient's label equals concentracionPA exactly. Any exception is
     * swallowed, and the items gathered up to that point are returned.
     */
    public static ArrayList<Medicamento> filtrarConcentracionPA(ArrayList<Medicamento> medicamentos,
                                                                              String concentracionPA) {

        ArrayList<Medicamento> listaFinal = new ArrayList<>();

        try {
            if (concentracionPA != null && !concentracionPA.equals("") && !concentracionPA.equals("TODOS")) {
                for (Medicamento medicamento : medicamentos) {
                    boolean add = false ;
                    for (MedicamentPA par : medicamento.getPrincipioActivoList()) {
                        String cadena = par.getNombre() + " (" + par.getCantidad() + " " + par.getUnidad() + ")" ;
                        if (cadena.equals(concentracionPA)) {
                            add = true ;
                            break ;
                        }
                    }

                    if (add) {
                        listaFinal.add(medicamento);
                    }
                }
            } else {
                listaFinal.addAll(medicamentos);
            }
        } catch (Exception ex) {}

        return listaFinal;
    }
    /**
     * Excludes rather than includes: it keeps only medicines whose excipient list has no entry
     * named excipiente. For example, with "lactosa", any medicine listing lactosa is dropped. A
     * null or empty name keeps them all.
     */
    public static ArrayList<Medicamento> filtrarExcipiente(ArrayList<Medicamento> medicamentos, String excipiente) {
        ArrayList<Medicamento> listaFinal = new ArrayList<>();

        if (excipiente != null && !excipiente.equals("")) {
            for (Medicamento medicamento : medicamentos) {
                boolean add = false;
                for (Excipiente par : medicamento.getExcipientesList()) {
                    if (par.getNombre().equals(excipiente)) {
                        add = true;
                        break;
                    }
                }
                if (!add) {
                    listaFinal.add(medicamento);
                }
            }
        } else {
            listaFinal.addAll(medicamentos);
        }

        return listaFinal;
    }

    /**
     * 0 keeps all, 1 keeps medicines with getFunded() == 1, and 2 keeps those with getFunded() ==
     * 0. Any other code matches neither branch and returns an empty list.
     */
    public static ArrayList<Medicamento> filtrarFinanciado(ArrayList<Medicamento> medicamentos, int financiado) {

        ArrayList<Medicamento> listaFinal=new ArrayList<>();

        if(financiado==0){
            listaFinal.addAll(medicamentos); //"Ambos"
        }else{
            for(Medicamento medicamento : medicamentos){
                if((medicamento.getFunded() == 1) && (financiado == 1)){
                    listaFinal.add(medicamento); //"Si" financiado
                }else if((medicamento.getFunded() == 0) && (financiado == 2)){
                    listaFinal.add(medicamento); //"No" financiado
                }
            }
        }

        return listaFinal ;
    }

    /**
     * String form of the funded filter: "" keeps all, and "SI" or "NO" pick funded 1 or 0. The
     * match is case-sensitive, and any other text returns an empty list.
     */
    public static ArrayList<Medicamento> filtrarFinanciado(ArrayList<Medicamento> medicamentos, String financiado) {
        ArrayList<Medicamento> listaFinal = new ArrayList<>();

        if (financiado.equals("")) {
            listaFinal.addAll(medicamentos); //"Ambos"
        } else {
            for (Medicamento medicamento : medicamentos) {
                if ((medicamento.getFunded() == 1) && financiado.equals("SI")) {
                    listaFinal.add(medicamento); //"Si" financiado
                } else if ((medicamento.getFunded() == 0) && financiado.equals("NO")) {
                    listaFinal.add(medicamento); //"No" financiado
                }
            }
        }

        return listaFinal;
    }

    /**
     * Same 0/1/2 scheme as filtrarFinanciado, applied to getImms(); other codes give an empty
     * list.
     */
    public static ArrayList<Medicamento> filtrarIMSS(ArrayList<Medicamento> medicamentos, int imss){

        ArrayList<Medicamento> listaFinal=new ArrayList<>();

        if(imss==0){
            listaFinal.addAll(medicamentos); //"Ambos"
        }else{
            for(Medicamento medicamento : medicamentos){
                if((medicamento.getImms() == 1) && (imss == 1)){
                    listaFinal.add(medicamento);
                }else if((medicamento.getImms() == 0) && (imss == 2)){
                    listaFinal.add(medicamento);
                }
            }
        }

        return listaFinal ;
    }

    /**
     * Same 0/1/2 scheme, applied to getCauses(); other codes give an empty list.
     */
    public static ArrayList<Medicamento> filtrarCauses(ArrayList<Medicamento> medicamentos, int causes){

        ArrayList<Medicamento> listaFinal=new ArrayList<>();

        if(causes==0){
            listaFinal.addAll(medicamentos); //"Ambos"
        }else{
            for(Medicamento medicamento : medicamentos){
                if((medicamento.getCauses() == 1) && (causes == 1)){
                    listaFinal.add(medicamento);
                }else if((medicamento.getCauses() == 0) && (causes == 2)){
                    listaFinal.add(medicamento);
                }
            }
        }

        return listaFinal ;
    }

    /**
     * 0 keeps all. 1, 2 and 3 keep medicines whose getType() is 3, 5 and 10 in that order, and any
     * other code returns an empty list.
     */
    public static ArrayList<Medicamento> filtrarTypes(ArrayList<Medicamento> medicamentos, int bdpatologia) {

        ArrayList<Medicamento> listaFinal = new ArrayList<>();

        if (bdpatologia == 0) {
            listaFinal.addAll(medicamentos); //"Ambos"
        } else {
            for (Medicamento medicamento : medicamentos) {
                if ((medicamento.getType() == 3) && (bdpatologia == 1)) {
                    listaFinal.add(medicamento);
                } else if ((medicamento.getType() == 5) && (bdpatologia == 2)) {
                    listaFinal.add(medicamento);
                } else if ((medicamento.getType() == 10) && (bdpatologia == 3)) {
                    listaFinal.add(medicamento);
                }
            }
        }

        return listaFinal;
    }
    
    /**
     * tipoFil 1 keeps medicines with at most nCombiPAs active ingredients, and 2 keeps those with
     * more. For example, with nCombiPAs 1, code 1 keeps single-ingredient medicines and code 2
     * keeps combinations. Any other tipoFil keeps all.
     */
    public static ArrayList<Medicamento> filtrarCombiPiosActivos(ArrayList<Medicamento> medicamentos, int tipoFil, int nCombiPAs){

        ArrayList<Medicamento> listaFinal=new ArrayList<>();

        if(tipoFil==1){
        	for(Medicamento medicamento : medicamentos){
                if(medicamento.getPrincipioActivoList().size()<=nCombiPAs){
                	listaFinal.add(medicamento);
            	}
            }
        }else if(tipoFil==2){
            for(Medicamento medicamento : medicamentos){
                if(medicamento.getPrincipioActivoList().size()>nCombiPAs){
                	listaFinal.add(medicamento);
            	}
            }
        }else{
            listaFinal.addAll(medicamentos);
        }
        return listaFinal ;
    }
}
