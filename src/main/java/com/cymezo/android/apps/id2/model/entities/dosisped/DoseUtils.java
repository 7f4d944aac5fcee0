package com.cymezo.android.apps.id2.model.entities.dosisped;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * La clase {@link DoseUtils} implementa métodos de cálculo
 * y conversión de unidades utilizados en el cálculo de
 * dosis pediátricas.
 */
public class DoseUtils {
    /**
     * The per-dose split computes HOURS_DAY / interval, so intervals are read as hours.
     */
    private static final int HOURS_DAY = 24;
    private static final int MONTHS_YEAR = 12;

    /**
     * The only instance is created at class load and INSTANCE is never reset in this class, so
     * getInstance always returns it. Every caller shares the patient data, dose, presentation and
     * last results held in the fields.
     */
    private static DoseUtils INSTANCE = new DoseUtils();

    private String age;
    private String weight;
    private float minEdad;
    private float maxEdad;
    private float minPeso;
    private float maxPeso;
    private float dosisMinima;
    private float dosisMaxima;
    private Dose dose;
    private Presentation presentation;

    private boolean precaucionDosis = false;

    /**
     * Holds the text of the last calcularPautaDosificacion call.
     */
    String result = null;

    /**
     * Constructor privado de {@link DoseUtils}
     */
    private DoseUtils() {


    }

    /**
     * Devuelve una instancia de {@link DoseUtils}. Patrón singleton.
     *
     * @return Instancia de {@link DoseUtils}.
     */
    public static DoseUtils getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new DoseUtils();
        }
        return INSTANCE;
    }

    /**
     * Calcula la dosis total diaria en función del peso.
     *
     * @param duration Rango de pesos indicado en la tabla de dosis.
     */
    public void calcularDosisTotalDiariaPeso(String duration) {
        float min1 = 0;
        float max1 = 0;

        // A weight text other than "1" must start with a number followed by a space. With no
        // space, indexOf gives -1 and substring throws StringIndexOutOfBoundsException; a
        // non-numeric start throws NumberFormatException. Both bounds take that first number, so
        // "12.5 " plus a unit gives 12.5 and 12.5.
        if (!duration.equalsIgnoreCase("1")) {
            min1 = Float.parseFloat(duration.substring(0, duration.indexOf(' ')));
            max1 = Float.parseFloat(duration.substring(0, duration.indexOf(' ')));
        } else {
            min1 = 1;
            max1 = 1;
        }

        minPeso = min1;
        maxPeso = max1;
        // The daily totals are replaced when the weight falls inside the dose's range, or when the
        // dose has no weight range. Otherwise dosisMinima and dosisMaxima keep the values from the
        // previous calculation.
        if (dose.getMinWeight() <= min1 && max1 <= dose.getMaxWeight()) {
            // A getDoseKg() of 1 marks a per-kg dose, which is multiplied by the weight. Any other
            // value is an absolute daily amount.
            if (dose.getDoseKg() == 1) { // DOSIS en funcion PK
                // A volume of -1 marks a presentation without volume. Otherwise the amount is
                // converted by volume / concentration: 10 per kg, 12 kg and 5 of volume per 250
                // give 10 × 12 × 5 / 250 = 2.4.
                if (presentation.getVolume() != -1) {
                    dosisMinima = (dose.getMinDtd() * min1 * presentation.getVolume() / presentation.getConcentration());
                    dosisMaxima = (dose.getMaxDtd() * max1 * presentation.getVolume() / presentation.getConcentration());
                } else {
                    dosisMinima = dose.getMinDtd() * min1;
                    dosisMaxima = dose.getMaxDtd() * max1;
                }
            } else { // DOSIS de UNIDADES ABSOLUTAS
                if (presentation.getVolume() != -1) {
                    dosisMinima = dose.getMinDtd() * presentation.getVolume() / presentation.getConcentration();
                    dosisMaxima = dose.getMaxDtd() * presentation.getVolume() / presentation.getConcentration();
                } else {
                    dosisMinima = dose.getMinDtd();
                    dosisMaxima = dose.getMaxDtd();
                }
            }
        } else if (dose.getMinWeight() == 0 && dose.getMaxWeight() == 0) { //NO hay DOSIS en funcion PESO
            if (dose.getDoseKg() == 1) { // DOSIS en funcion PK
                if (presentation.getVolume() != -1) {
                    dosisMinima = (dose.getMinDtd() * min1 * presentation.getVolume() / presentation.getConcentration());
                    dosisMaxima = (dose.getMaxDtd() * max1 * presentation.getVolume() / presentation.getConcentration());
                } else {
                    dosisMinima = dose.getMinDtd() * min1;
                    dosisMaxima = dose.getMaxDtd() * max1;
                }
            } else { // DOSIS de UNIDADES ABSOLUTAS
                if (presentation.getVolume() != -1) {
                    dosisMinima = dose.getMinDtd() * presentation.getVolume() / presentation.getConcentration();
                    dosisMaxima = dose.getMaxDtd() * presentation.getVolume() / presentation.getConcentration();
                } else {
                    dosisMinima = dose.getMinDtd();
                    dosisMaxima = dose.getMaxDtd();
                }
            }
        }

    }

    /**
     * Calcula la dosis total diaria en función de la edad.
     *
     * @param regulation Rango de edades indicado en la tabla de dosis.
     */
    public void calcularDosisTotalDiariaEdad(String regulation) {
        float min1 = 0;
        float max1 = 0;

        // Reads the integers in the age text. The first is the lower bound, and each later one
        // overwrites the upper, so only the last survives. Digits after a decimal point count as a
        // separate number.
        Pattern pattern = Pattern.compile("-?\\d+");
        Matcher matcher = pattern.matcher(regulation);
        int i = 0;
        while (matcher.find()) {
            if (i == 0)
                min1 = Integer.valueOf(matcher.group());
            else
                max1 = Integer.valueOf(matcher.group());
            i++;
        }

        // Month values become years so they compare with the dose's age bounds: "de 6 a 12 meses"
        // gives 0.5 to 1.0.
        if (regulation.contains("meses")) {
            min1 = min1 / MONTHS_YEAR;
            max1 = max1 / MONTHS_YEAR;
        }

        // A single number means a point age, so the upper bound copies the lower. An upper bound
        // that reads as 0 is treated the same way.
        if (max1 == 0) {
            max1 = min1;
        }

        minEdad = min1;
        maxEdad = max1;
        // Only the age decides here; the weight plays no part. When the age is outside the dose
        // range, the totals keep their old values.
        if (dose.getMinAge() <= min1 && max1 <= dose.getMaxAge()) {
            if (presentation.getVolume() != -1) {
                dosisMinima = (dose.getMinDtd() * presentation.getVolume() / presentation.getConcentration());
                dosisMaxima = (dose.getMaxDtd() * presentation.getVolume() / presentation.getConcentration());
            } else {
                dosisMinima = dose.getMinDtd();
                dosisMaxima = dose.getMaxDtd();
            }
        }

    }

    /**
     * Calcula la dosis total diaria en función de la edad y del peso.
     *
     * @param same Si es {@code false}, basta con que la edad esté en el rango de la dosis
     *             para devolver {@code true} aunque no se calcule la dosis.
     * @return {@code true} si se ha calculado la dosis, o si {@code same} es {@code false}
     * y la edad está en el rango de la dosis.
     */
    public boolean calcularDosisTotalDiariaEdadPeso(boolean same) {
        // Without a weight, min and max stay 0, so per-kg doses come out as 0. Without an age,
        // both age bounds stay 0.
        float min1 = 0;
        float max1 = 0;
        float min = 0;
        float max = 0;

        if (weight != null) {
            if (!weight.equalsIgnoreCase("1")) {
                min = Float.parseFloat(weight.substring(0, weight.indexOf(' ')));
                max = Float.parseFloat(weight.substring(0, weight.indexOf(' ')));
            } else {
                min = 1;
                max = 1;
            }
        }

        if (age != null) {
            Pattern pattern = Pattern.compile("-?\\d+");
            Matcher matcher = pattern.matcher(age);
            int i = 0;
            while (matcher.find()) {
                if (i == 0) {
                    min1 = Integer.valueOf(matcher.group());
                } else {
                    max1 = Integer.valueOf(matcher.group());
                }
                i++;
            }

            if (age.contains("meses")) {
                min1 = min1 / MONTHS_YEAR;
                max1 = max1 / MONTHS_YEAR;
            }

            if (max1 == 0) {
                max1 = min1;
            }
        }

        boolean ageInRange = false;
        // With same false, an age inside the dose range is enough to return true, even when the
        // weight check fails and no dose is computed.
        if (!same) {
            if (dose.getMinAge() <= min1 && max1 <= dose.getMaxAge()) {
                ageInRange = true;
            }
        }

        boolean cntrlColaborador = false;

        // Both age and weight must be in range; the else-if branch accepts any weight when the
        // dose has no weight range. In both cases the totals are replaced and true is returned.
        if (dose.getMinAge() <= min1 && max1 <= dose.getMaxAge() && dose.getMinWeight() <= min && max <= dose.getMaxWeight()) {
            if (presentation.getVolume() != -1) {
                if (dose.getDoseKg() == 1) { // DOSIS en funcion PK
                    dosisMinima = (dose.getMinDtd() * min * presentation.getVolume() / presentation.getConcentration());
                    dosisMaxima = (dose.getMaxDtd() * max * presentation.getVolume() / presentation.getConcentration());
                } else { // DOSIS de UNIDADES ABSOLUTAS en funcion EDAD
                    dosisMinima = dose.getMinDtd() * presentation.getVolume() / presentation.getConcentration();
                    dosisMaxima = dose.getMaxDtd() * presentation.getVolume() / presentation.getConcentration();
                }
            } else {
                if (dose.getDoseKg() == 1) { // DOSIS en funcion PK
                    dosisMinima = dose.getMinDtd() * min;
                    dosisMaxima = dose.getMaxDtd() * max;
                } else { // DOSIS en funcion Edad
                    dosisMinima = dose.getMinDtd();
                    dosisMaxima = dose.getMaxDtd();
                }
            }
            cntrlColaborador = true;
        } else if (dose.getMinAge() <= min1 && max1 <= dose.getMaxAge() && dose.getMinWeight() == 0 &&
                dose.getMaxWeight() == 0) { //NO hay DOSIS en funcion PESO
            if (presentation.getVolume() != -1) {
                if (dose.getDoseKg() == 1) { // DOSIS en funcion PK
                    dosisMinima = (dose.getMinDtd() * min * presentation.getVolume() / presentation.getConcentration());
                    dosisMaxima = (dose.getMaxDtd() * max * presentation.getVolume() / presentation.getConcentration());
                } else { //OJO ESTE CASO! DOSIS de UNIDADES ABSOLUTAS en funcion EDAD
                    dosisMinima = dose.getMinDtd() * presentation.getVolume() / presentation.getConcentration();
                    dosisMaxima = dose.getMaxDtd() * presentation.getVolume() / presentation.getConcentration();
                }
            } else {
                if (dose.getDoseKg() == 1) { // DOSIS en funcion PK
                    dosisMinima = dose.getMinDtd() * min;
                    dosisMaxima = dose.getMaxDtd() * max;
                } else { // DOSIS de UNIDADES ABSOLUTAS en funcion de la EDAD
                    dosisMinima = dose.getMinDtd();
                    dosisMaxima = dose.getMaxDtd();
                }
            }
            cntrlColaborador = true;
        } else {
            cntrlColaborador = ageInRange;
        }

        return cntrlColaborador;
    }

    /**
     * Da una tabla de dosificación como resultado.
     *
     * @return Tabla de dosificación para la dosis.
     */
    public String calcularPautaDosificacion() {
        String line5="";
        // Grams are rewritten to milligrams on the Presentation held by this instance, so later
        // reads of its concentration and unit see the new values (0.5 g becomes 500 mg). A second
        // call finds "mg" and leaves it alone. Only presentations without volume are converted.
        if(presentation.getVolume()==-1)
            if(presentation.getConcentrationUnit().equals("g")){
                float l=presentation.getConcentration();
                presentation.setConcentration(l*1000);
                presentation.setConcentrationUnit("mg");

            }
        final String presentationText=formateoNumero(presentation.getConcentration())+" "+presentation.getConcentrationUnit();
        final String presentationText2;

        if(presentation.getVolume()!=-1){
            presentationText2=presentationText+" / "+formateoNumero(presentation.getVolume())+" "+presentation.getVolumeUnit();
        }
        else
            presentationText2=presentationText;

        final String line1=(presentation.getAdministration()+" de "+presentationText2);
        // The (int) cast drops any fraction of the interval in the text, so 4.5 prints as 4, while
        // the quotients below use the full value.
        final String line2=((int) dose.getMinInterval() +" "+ dose.getUnitsInterval());
        final String line3=((int) dose.getMaxInterval() +" "+ dose.getUnitsInterval());
        final String line4;
        final String line5min;
        if(presentation.getVolume()!=-1){
            line4=presentation.getVolumeUnit()+"/"+(int)dose.getMinInterval()+" "+dose.getUnitsInterval();
            line5min=presentation.getVolumeUnit()+"/"+(int)dose.getMaxInterval()+" "+dose.getUnitsInterval();
        }else{
            line4=dose.getUnitsDtd()+"/"+(int)dose.getMinInterval()+" "+dose.getUnitsInterval();
            line5min=dose.getUnitsDtd()+"/"+(int)dose.getMaxInterval()+" "+dose.getUnitsInterval();
        }


        // Each daily total is split by the number of doses per day for its interval. An interval
        // of 8 gives 3, so a daily 45 becomes 15 per dose. These quotients are computed before the
        // zero checks below, but a quotient from a zero interval is only read in branches where
        // that interval is non-zero.
        float aux= HOURS_DAY/dose.getMinInterval();
        float dosisMinAux=dosisMinima/aux;
        float dosisMaxAux=dosisMaxima/aux;
        float aux2 = HOURS_DAY/dose.getMaxInterval();
        float dosisMinAux2=dosisMinima/aux2;
        float dosisMaxAux2=dosisMaxima/aux2;
        // The first alternative uses the minimum interval (line2, line4) and the second uses the
        // maximum (line3, line5min). If both intervals are zero, only the daily total is given.
        if(dose.getMinInterval()!=0&&dose.getMaxInterval()!=0) {
            // Equality of the values rounded to two decimals decides between one figure and a
            // range, so 15.001 and 14.999 both show as 15.0.
            if (round(dosisMinAux, 2) == round(dosisMaxAux, 2)) {
                if(round(dosisMinAux2, 2)==round(dosisMaxAux2, 2)){
                    // The first line prints the rounded floats as they are, so 15 appears as 15.0.
                    // The parenthesised line goes through formateoNumero and shows 15.
                    result = round(dosisMaxAux,2)+ " " + line4 + " ó " + round(dosisMaxAux2,2)+" "+line5min;
                    // A drop equivalence of -1 means none. Otherwise the per-dose amount becomes
                    // drops as amount × gotasEquiv / div, where div is the concentration when
                    // there is no volume and the volume otherwise: 2.5 × 20 / 5 = 10. Drops round
                    // to one decimal, other amounts to two.
                    if(presentation.getGotasEquiv()>-1){
                        float div;
                        if(presentation.getVolume()==-1)
                            div=presentation.getConcentration();
                        else
                            div=presentation.getVolume();
                        float aux1=dosisMaxAux*(presentation.getGotasEquiv())/div;
                        float aux3=dosisMaxAux2*(presentation.getGotasEquiv())/div;
                        String line5minStr=formateoNumero(round(aux1, 1));
                        String line5maxStr=formateoNumero(round(aux3, 1));

                        line5=line5minStr+" " + presentation.getGotasUnit() + " cada " + line2 +
                                " ó "+ line5maxStr+" "+presentation.getGotasUnit()+
                                " cada " + line3;
                    } else {
                        if(presentation.getVolume()==-1){
                            // Without volume, dividing by the concentration gives the count of
                            // presentation units per dose: 500 / 250 = 2.
                            float aux1= dosisMaxAux/presentation.getConcentration();
                            float aux3=dosisMaxAux2/presentation.getConcentration();
                            line5=formateoNumero(round(aux1, 2)) + " " + line1 +
                                    " cada " + line2 + " ó "+ formateoNumero(round(aux3, 2))+" " +
                                    line1 + " cada " + line3;
                        }
                        else{
                            line5=formateoNumero(round(dosisMaxAux, 2)) + " " + presentation.getVolumeUnit() + " de " + line1 +
                                    " cada " + line2 + " ó "+ formateoNumero(round(dosisMaxAux2, 2))+" " +
                                    presentation.getVolumeUnit() + " de " + line1 + " cada " + line3;
                        }
                    }
                }else{
                    result = round(dosisMaxAux,2)+ " " + line4 + " ó " + round(dosisMinAux2, 2)+" "+"-"+" "+ round(dosisMaxAux2, 2)+" "+ line5min;
                    if(presentation.getGotasEquiv()>-1){
                        float div;
                        if(presentation.getVolume()==-1)
                            div=presentation.getConcentration();
                        else
                            div=presentation.getVolume();
                        float aux1=dosisMaxAux*(presentation.getGotasEquiv())/div;
                        float aux4=dosisMinAux2*(presentation.getGotasEquiv())/div;
                        float aux3=dosisMaxAux2*(presentation.getGotasEquiv())/div;
                        String line5minStr=formateoNumero(round(aux1, 1));
                        String line5maxStr=formateoNumero(round(aux4, 1));
                        String line5maxStr2=formateoNumero(round(aux3, 1));

                        line5=line5minStr+" " + presentation.getGotasUnit() + " cada " + line2 +
                                " ó "+ line5maxStr + " - " + line5maxStr2+" " + presentation.getGotasUnit() +
                                " cada " + line3;
                    } else {
                        if(presentation.getVolume()==-1){
                            float aux1= dosisMaxAux/presentation.getConcentration();
                            float aux4=dosisMinAux2/presentation.getConcentration();
                            float aux3=dosisMaxAux2/presentation.getConcentration();
                            line5=formateoNumero(round(aux1, 2)) + " " + line1 +
                                    " cada " + line2 + " ó "+ formateoNumero(round(aux4, 2))+" - " +
                                    formateoNumero(round(aux3, 2)) + " " + line1 + " cada " + line3;
                        }
                        else{
                            line5=formateoNumero(round(dosisMaxAux, 2)) + " " + presentation.getVolumeUnit() + " de " + line1 +
                                    " cada " + line2 + " ó "+ formateoNumero(round(dosisMinAux2, 2))+" - " +
                                    formateoNumero(round(dosisMaxAux2, 2)) + " " + presentation.getVolumeUnit() + " de " + line1 + " cada " + line3;
                        }
                    }
                }
            }
            else if (round(dosisMinAux2, 2) == round(dosisMaxAux2, 2)) {
                result= round(dosisMinAux,2)+" - "+round(dosisMaxAux, 2)+ " " + line4 + " ó " + round(dosisMaxAux2, 2)+" "+line5min;
                if(presentation.getGotasEquiv()>-1){
                    float div;
                    if(presentation.getVolume()==-1)
                        div=presentation.getConcentration();
                    else
                        div=presentation.getVolume();
                    float aux0=dosisMinAux*(presentation.getGotasEquiv())/div;
                    float aux1=dosisMaxAux*(presentation.getGotasEquiv())/div;
                    float aux3=dosisMaxAux2*(presentation.getGotasEquiv())/div;
                    String line5minStr=formateoNumero(round(aux0, 1));
                    String line5minStr2=formateoNumero(round(aux1, 1));
                    String line5maxStr2=formateoNumero(round(aux3, 1));

                    line5=line5minStr+" - " + line5minStr2+ " " + presentation.getGotasUnit() + " cada "
                            + line2 + " ó "+ line5maxStr2+" "+presentation.getGotasUnit()+
                            " cada " + line3;
                } else {
                    if(presentation.getVolume()==-1){
                        float aux0= dosisMinAux/presentation.getConcentration();
                        float aux1= dosisMaxAux/presentation.getConcentration();
                        float aux3=dosisMaxAux2/presentation.getConcentration();
                        line5=formateoNumero(round(aux0, 2))+" - "+formateoNumero(round(aux1, 2)) + " " + line1 +
                                " cada " + line2 + " ó "+ formateoNumero(round(aux3, 2))+" " +line1+
                                " cada " + line3;
                    } else {
                        line5=formateoNumero(round(dosisMinAux, 2))+" - "+formateoNumero(round(dosisMaxAux, 2)) + " "+presentation.getVolumeUnit() + " de " + line1 +
                                " cada " + line2 + " ó "+ formateoNumero(round(dosisMaxAux2, 2))+" " +presentation.getVolumeUnit()+" de " + line1 +
                                " cada " + line3;
                    }
                }
            }
            else {
                result= round(dosisMinAux,2)+" - "+round(dosisMaxAux, 2)+ " " + line4 + " ó " + round(dosisMinAux2, 2)
                        +" "+"-"+" "+ round(dosisMaxAux2, 2)+" "+ line5min;
                if(presentation.getGotasEquiv()>-1){
                    float div;
                    if(presentation.getVolume()==-1)
                        div=presentation.getConcentration();
                    else
                        div=presentation.getVolume();
                    float aux0=dosisMinAux*(presentation.getGotasEquiv())/div;
                    float aux1=dosisMaxAux*(presentation.getGotasEquiv())/div;
                    float aux4=dosisMinAux2*(presentation.getGotasEquiv())/div;
                    float aux3=dosisMaxAux2*(presentation.getGotasEquiv())/div;
                    String line5minStr=formateoNumero(round(aux0, 1));
                    String line5minStr2=formateoNumero(round(aux1, 1));
                    String line5maxStr=formateoNumero(round(aux4, 1));
                    String line5maxStr2=formateoNumero(round(aux3, 1));
                    line5=line5minStr+" - " + line5minStr2+ " " + presentation.getGotasUnit() +
                            " cada " + line2 + " ó "+ line5maxStr+" - "+line5maxStr2+" "+presentation.getGotasUnit()+
                            " cada " + line3;
                } else {
                    if(presentation.getVolume()==-1){
                        float aux0=dosisMinAux/presentation.getConcentration();
                        float aux1=dosisMaxAux/presentation.getConcentration();
                        float aux4=dosisMinAux2/presentation.getConcentration();
                        float aux3=dosisMaxAux2/presentation.getConcentration();
                        line5=formateoNumero(round(aux0, 2))+" - "+formateoNumero(round(aux1, 2)) +
                                " "+line1+" cada " + line2 + " ó "+ formateoNumero(round(aux4, 2))+
                                " - "+formateoNumero(round(aux3, 2))+
                                " "+line1+" cada " + line3;
                    }
                    else{
                        line5=formateoNumero(round(dosisMinAux, 2))+" - "+formateoNumero(round(dosisMaxAux, 2)) + " "+
                                presentation.getVolumeUnit() + " de " + line1 +
                                " cada " + line2 + " ó "+ formateoNumero(round(dosisMinAux2, 2))+" - "+
                                formateoNumero(round(dosisMaxAux2, 2)) + " "+presentation.getVolumeUnit()+ " de " + line1 +
                                " cada " + line3;
                    }
                }
            }
        }
        else if (dose.getMinInterval()==0&&dose.getMaxInterval()!=0) {
            if (round(dosisMinAux2, 2) == round(dosisMaxAux2, 2)) {
                result= round(dosisMaxAux2,2)+" "+line5min;
                if(presentation.getGotasEquiv()>-1){
                    float div;
                    if(presentation.getVolume()==-1)
                        div=presentation.getConcentration();
                    else
                        div=presentation.getVolume();
                    float aux1=dosisMaxAux2*(presentation.getGotasEquiv())/div;
                    String line5maxStr=formateoNumero(round(aux1, 1));
                    line5=line5maxStr+" "+presentation.getGotasUnit()+" cada " + line3;
                } else {
                    if(presentation.getVolume()==-1){
                        float aux1=dosisMaxAux2/presentation.getConcentration();
                        line5=formateoNumero(round(aux1, 2))+ " " + line1 + " cada " + line3;
                    } else {
                        line5 = formateoNumero(round(dosisMaxAux2, 2)) + " " + presentation.getVolumeUnit()
                                + " de " + line1 + " cada " + line3;
                    }
                }
            }
            else {
                result= round(dosisMinAux2,2)+" - "+round(dosisMaxAux2, 2)+" "+line5min;
                if(presentation.getGotasEquiv()>-1){
                    float div;
                    if(presentation.getVolume()==-1)
                        div=presentation.getConcentration();
                    else
                        div=presentation.getVolume();
                    float aux1=dosisMinAux2*(presentation.getGotasEquiv())/div;
                    float aux4=dosisMaxAux2*(presentation.getGotasEquiv())/div;
                    String line5maxStr=formateoNumero(round(aux1, 1));
                    String line5maxStr2=formateoNumero(round(aux4, 1));
                    line5=line5maxStr+" - "+line5maxStr2+" "+presentation.getGotasUnit()+" cada " + line3;
                } else {
                    if(presentation.getVolume()==-1){
                        float aux1=dosisMinAux2/presentation.getConcentration();
                        float aux4=dosisMaxAux2/presentation.getConcentration();
                        line5=formateoNumero(round(aux1, 2))+ " - " + formateoNumero(round(aux4, 2)) + " "
                                + line1 + " cada " + line3;
                    }else{
                        line5=formateoNumero(round(dosisMinAux2, 2))+ " - " +
                                formateoNumero(round(dosisMaxAux2, 2)) + " " + presentation.getVolumeUnit()
                                + " de " + line1 + " cada " + line3;
                    }
                }
            }
        }
        else if (dose.getMinInterval()!=0&&dose.getMaxInterval()==0) {
            if (round(dosisMinAux, 2) == round(dosisMaxAux, 2)) {
                result=  round(dosisMaxAux,2)+" "+line4;
                if(presentation.getGotasEquiv()>-1){
                    float div;
                    if(presentation.getVolume()==-1)
                        div=presentation.getConcentration();
                    else
                        div=presentation.getVolume();
                    float aux1=dosisMaxAux*(presentation.getGotasEquiv())/div;
                    String line5minStr=formateoNumero(round(aux1, 1));
                    line5=line5minStr+" "+presentation.getGotasUnit()+" cada " + line2;
                } else {
                    if(presentation.getVolume()==-1){
                        float aux1=dosisMaxAux/presentation.getConcentration();
                        line5=formateoNumero(round(aux1, 2))+ " " + line1 + " cada " + line2;
                    }else{
                        line5=formateoNumero(round(dosisMaxAux, 2))+ " " + presentation.getVolumeUnit() + " de " + line1 + " cada " + line2;
                    }
                }
            }
            else {
                result=  round(dosisMinAux,2)+" - "+round(dosisMaxAux, 2)+" " +line4;

                if(presentation.getGotasEquiv()>-1){
                    float div;
                    if(presentation.getVolume()==-1)
                        div=presentation.getConcentration();
                    else
                        div=presentation.getVolume();

                    float aux1=dosisMinAux*(presentation.getGotasEquiv())/div;
                    float aux4=dosisMaxAux*(presentation.getGotasEquiv())/div;
                    String line5minStr=formateoNumero(round(aux1, 1));
                    String line5minStr2=formateoNumero(round(aux4, 1));
                    line5=line5minStr+ " - " +line5minStr2+" "+presentation.getGotasUnit()+" cada " + line2;
                } else {
                    if(presentation.getVolume()==-1){
                        float aux1=dosisMinAux/presentation.getConcentration();
                        float aux4=dosisMaxAux/presentation.getConcentration();
                        line5=formateoNumero(round(aux1, 2))+ " - " + formateoNumero(round(aux4, 2))+ " "
                                + line1 +" cada " + line2;
                    }
                    else{
                        line5=formateoNumero(round(dosisMinAux, 2))+ " - "+
                                formateoNumero(round(dosisMaxAux, 2))+" "+ presentation.getVolumeUnit()
                                + " de " + line1 +" cada " + line2;
                    }
                }
            }
        }
        else {
            // Neither interval is given: the daily total alone, not the previous call's text.
            result = formateoNumero(round(dosisMinima, 2)) + (round(dosisMinima, 2) == round(dosisMaxima, 2) ? "" : " - " + formateoNumero(round(dosisMaxima, 2)))
                    + " " + (presentation.getVolume() != -1 ? presentation.getVolumeUnit() : dose.getUnitsDtd()) + "/día";
            precaucionDosis = false;
            return result;
        }
        // Caution is flagged only for presentations without volume whose parenthesised line
        // contains any decimal point, including one in the concentration text. formateoNumero
        // drops ".0", so whole amounts never set it.
        precaucionDosis = (presentation.getVolume() == -1) && line5.contains(".");
        // The schedule text goes on a second line in parentheses and is lowercased; the first line
        // keeps its case.
        result=result+"\n"+"("+line5.toLowerCase()+")";
        return result;
    }

    /**
     * Redondea la parte decimal de un número al número de decimales indicado.
     *
     * @param value Número real a redondear.
     * @param places Número de decimales a redondear.
     * @return Número real con el número de decimales fijado.
     */
    public static float round(float value, int places) {
        // The BigDecimal is built from the float's shortest decimal text, not its binary value, so
        // HALF_UP acts on the digits a user sees. For example, 2.675f becomes 2.68 here, while new
        // BigDecimal(2.675f) holds 2.67499995… and would round to 2.67.
        BigDecimal bd = new BigDecimal(Float.toString(value));

        bd = bd.setScale(places, RoundingMode.HALF_UP);
        return bd.floatValue();
    }

    /**
     * Convierte un número en texto sin ceros decimales sobrantes ni punto final.
     */
    public static String formateoNumero(float number){
        String str=Float.toString(number);
        // Only trailing zeros are stripped, and the decimal point stops the loop, so integer zeros
        // survive: 10.0f gives "10.0", then "10.", then "10".
        while(str.endsWith("0")){
            str=str.substring(0,str.length()-1);
        }
        if(str.endsWith("."))
            str=str.substring(0,str.length()-1);
        return str;
    }

    /**
     * Fija el valor del campo dosis ({@link #dose}) de la clase {@link DoseUtils}.
     *
     * @param dose Dosis que se utiliza para el cálculo.
     */
    public void setDose(Dose dose) {
        this.dose = dose;
    }

    /**
     * Fija el valor del campo presentación del medicamento ({@link #presentation}) de la clase
     * {@link DoseUtils}.
     *
     * @param presentation Presentación que se utiliza para calcular la dosis.
     */
    public void setPresentation(Presentation presentation) {
        this.presentation = presentation;
    }

    /**
     * Fija el valor de la edad del paciente al campo edad ({@link #age}) de la clase
     * {@link DoseUtils}.
     *
     * @param age Edad del paciente (en años, o en meses si el texto contiene "meses"). Sin edad
     *            (null) se olvida también el rango de edades del último cálculo.
     */
    public void setAge(String age) {
        this.age = age;
        if (age == null) {
            minEdad = maxEdad = 0;
        }
    }

    /**
     * Fija el valor del peso del paciente al campo peso ({@link #weight}) de la clase
     * {@link DoseUtils}.
     *
     * @param weight Peso del paciente.
     */
    public void setWeight(String weight) {
        this.weight = weight;
    }

    /**
     * Devuelve el valor de la edad del campo edad ({@link #age}) de la clase
     * {@link DoseUtils}.
     *
     * @return Edad del paciente.
     */
    public String getAge() {
        return age;
    }

    /**
     * Devuelve el valor del peso del campo peso ({@link #weight}) de la clase
     * {@link DoseUtils}.
     *
     * @return Peso del paciente.
     */
    public String getWeight() {
        return weight;
    }

    public Dose getDose(){
        return dose;
    }

    /**
     * Devuelve la edad mínima para la cual ha sido calculada la dosis mínima. Una misma presentación
     * de un medicamento puede contener diferentes dosis segun las edades.
     *
     * @return Edad mínima a la que es válida la dosis mínima.
     */
    public float getMinAge(){
        return minEdad;
    }

    /**
     * Devuelve la edad máxima para la cual ha sido calculada la dosis máxima. Una misma presentación
     * de un medicamento puede contener diferentes dosis segun las edades del paciente.
     *
     * @return Edad máxima a la que es válida la dosis máxima.
     */
    public float getMaxAge(){
        return maxEdad;
    }

    /**
     * Devuelve el peso mínimo para el cual ha sido calculada la dosis mínima. Una misma presentación
     * de un medicamento puede contener diferentes dosis segun los pesos.
     *
     * @return Peso mínima a la que es válida la dosis mínima.
     */
    public float getMinWeight(){
        return minPeso;
    }

    /**
     * Devuelve el peso máximo para el cual ha sido calculada la dosis máxima. Una misma presentación
     * de un medicamento puede contener diferentes dosis segun los pesos.
     *
     * @return Peso máxima a la que es válida la dosis máxima.
     */
    public float getMaxWeight(){
        return maxPeso;
    }

    /**
     * Devuelve {@code true} si la presentación no tiene volumen y la pauta calculada
     * contiene decimales, y {@code false} en caso contrario.
     *
     * @return Boolean que indica si hay que tener precaución con la dosis.
     */
    public boolean isPrecaucionDosis() {
        return precaucionDosis;
    }

    /**
     * Fija si hay que tener precaución con la dosis.
     *
     * @param precaucionDosis Boolean que indica si hay que tener precaución con la dosis.
     */
    public void setPrecaucionDosis(boolean precaucionDosis) {
        this.precaucionDosis = precaucionDosis;
    }
}
