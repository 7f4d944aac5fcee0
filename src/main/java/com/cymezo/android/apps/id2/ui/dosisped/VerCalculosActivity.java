/*
 * Shows how a pediatric dose of one active ingredient in one presentation is worked out, using the
 * patient's weight and/or age text and a Dose record passed in the launching Intent. onCreate
 * fills the header, then picks one of three modes from the tipo extra. Each mode fills a reference
 * table and calls a set* method, which writes the daily totals into the shared fields dosisMinima,
 * dosisMaxima, txtdosisMinima and txtdosisMaxima. calcularPautaDosificacion must run after that:
 * it splits those totals over the dose's two intervals into per-dose amounts, drops or
 * presentation units. If the patient fits none of the record's ranges, the shared fields keep
 * their initial zero and empty values, and the later steps work on those.
 */
package com.cymezo.android.apps.id2.ui.dosisped;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cymezo.android.apps.id2.R;
import com.cymezo.android.apps.id2.model.db.dosisped.PresentationDataSource;
import com.cymezo.android.apps.id2.model.entities.dosisped.ActiveIngredient;
import com.cymezo.android.apps.id2.model.entities.dosisped.Dose;
import com.cymezo.android.apps.id2.model.entities.dosisped.DoseUtils;
import com.cymezo.android.apps.id2.model.entities.dosisped.Presentation;
import com.cymezo.core.idoctus.tools.IdoctusActivity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * In this class all calculations are started from onCreate. The views are bound once and the
 * shared totals are written once per launch, so showing another patient or dose means starting the
 * screen again.
 */
public class VerCalculosActivity extends IdoctusActivity {


    /**
     * Divisor that turns an age given in months into years, e.g. 18 months becomes 1.5.
     */
    private static final int MONTHS_YEAR = 12;
    /**
     * Hours in a day. Dividing it by a dosing interval gives doses per day, e.g. 24 / 8 = 3, and
     * the per-dose amount is the daily total divided by that.
     */
    private static final int HOURS_DAY = 24;

    /**
     * Layout groups whose visibility is switched per mode: the four age-band rows, the weight
     * table, the maximum-dose row and the patient weight and age rows.
     */
    private LinearLayout llTipoEdad, llTipoEdadDatos1, llTipoEdadDatos2, llTipoEdadDatos3, llTipoEdadDatos4, llTipoPeso,
            llTipoPesoDatos, llDosisMax, llPesoPaciente, llEdadPaciente;
    /**
     * Text views bound once in onCreate. The age-band views come in four numbered sets, one per
     * table row. calculoUno to calculoCuatro hold the four per-dose formulas, calculoFinal holds
     * the summary and calculoPresentacionFinal holds the schedule in presentation units.
     */
    private TextView paName, presentacionName, tipoCalculo, pesoPaciente, edadPaciente, edadTramo1, edadDosisMin1, edadDosisMax1, edadIntervaloMin1, edadIntervaloMax1, edadTramo2,
            edadDosisMin2, edadDosisMax2, edadIntervaloMin2, edadIntervaloMax2, edadTramo3, edadDosisMin3, edadDosisMax3, edadIntervaloMin3, edadIntervaloMax3,
            edadTramo4, edadDosisMin4, edadDosisMax4, edadIntervaloMin4, edadIntervaloMax4,
            pesoDosisMin, pesoDosisMax, pesoIntervaloMin, pesoIntervaloMax, calculoDosisMin, calculoFinal, calculoPresentacionFinal, txtCalculoDosisMin,
            calculoDosisMax, calculoUno,calculoDos,calculoTres,calculoCuatro;

    //Valores que debo recibir

    int tipo = 0;
    /**
     * Active ingredient whose name heads the screen. onCreate reads its name with no null check,
     * so the caller must supply it.
     */
    ActiveIngredient pa;
    Presentation presentacion;
    /**
     * The single dose record used by every mode. Its age and weight bounds decide whether the
     * patient matches, its daily minimum and maximum give the totals, and its two intervals split
     * them into doses.
     */
    Dose dosis;
    /**
     * Age text from the caller. Whole numbers are pulled out with a regular expression, and the
     * word meses marks the numbers as months rather than years.
     */
    String edad;
    /**
     * Weight text from the caller. It is either the literal 1 or a number followed by a space,
     * since parsing cuts the text at the first space.
     */
    String peso;

    //Valores para realizar los calculos
    float dosisMinima = 0;
    /**
     * Daily amounts to give. They are in the presentation's volume unit when it has a volume,
     * otherwise in the dose unit. A set* method writes them and calcularPautaDosificacion reads
     * them, and they stay 0 when no range matched.
     */
    float dosisMaxima = 0;

    /**
     * Readable formulas behind the daily amounts, reused inside brackets in each per-dose row and
     * compared for equality in the weight-based modes. They stay empty when no range matched.
     */
    String txtdosisMinima = "";
    String txtdosisMaxima = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pediatric_dosis_calculos);
        initializeToolbar();
        setTitleToolbar(getResources().getString(R.string.ID_3814_detalle_calculos));

        //recibo los datos que necesito
        Intent recibo = getIntent();
        // These keys must match what the launching screen puts in the Intent. pa, presentacion and
        // dose are used below without null checks, so all three are required.
        pa = recibo.getParcelableExtra("pa");
        presentacion = recibo.getParcelableExtra("presentacion");
        // A missing tipo extra defaults to 0, which selects the weight mode.
        tipo = recibo.getIntExtra("tipo", 0);
        dosis = recibo.getParcelableExtra("dose");
        edad = recibo.getStringExtra("edad");
        peso = recibo.getStringExtra("peso");

        //enlazo con la vista
        paName = (TextView) findViewById(R.id.calculo_pa);
        paName.setText(pa.getName());

        presentacionName = (TextView) findViewById(R.id.calculo_presentacion);
        // Header text is the administration followed by the concentration, with the volume
        // appended after a slash when the presentation has one.
        String concentration = DoseUtils.formateoNumero(presentacion.getConcentration()) + " " + presentacion.getConcentrationUnit();
        String volume;
        // A volume of -1 marks a presentation without volume. The same test chooses between liquid
        // and solid arithmetic everywhere in this class.
        if (presentacion.getVolume() != -1) {
            volume = concentration + " / " + DoseUtils.formateoNumero(presentacion.getVolume()) + " " + presentacion.getVolumeUnit();
        } else {
            volume = concentration;
        }
        presentacionName.setText(presentacion.getAdministration() + " " + volume);

        llPesoPaciente = (LinearLayout) findViewById(R.id.ll_peso);
        llEdadPaciente = (LinearLayout) findViewById(R.id.ll_edad);

        pesoPaciente = (TextView) findViewById(R.id.calculo_peso);
        edadPaciente = (TextView) findViewById(R.id.calculo_edad);
        
        tipoCalculo = (TextView) findViewById(R.id.calculo_tipo);

        llTipoEdad = (LinearLayout) findViewById(R.id.ll_tipo_edad);
        llTipoEdadDatos1 = (LinearLayout) findViewById(R.id.ll_tipo_edad_datos1);
        llTipoEdadDatos2 = (LinearLayout) findViewById(R.id.ll_tipo_edad_datos2);
        llTipoEdadDatos3 = (LinearLayout) findViewById(R.id.ll_tipo_edad_datos3);
        llTipoEdadDatos4 = (LinearLayout) findViewById(R.id.ll_tipo_edad_datos4);
        llTipoPeso = (LinearLayout) findViewById(R.id.ll_tipo_peso);
        llTipoPesoDatos = (LinearLayout) findViewById(R.id.ll_tipo_peso_datos);

        edadTramo1 = (TextView) findViewById(R.id.edad_tramo1);
        edadDosisMin1 = (TextView) findViewById(R.id.edad_dosis_min1);
        edadDosisMax1 = (TextView) findViewById(R.id.edad_dosis_max1);
        edadIntervaloMin1 = (TextView) findViewById(R.id.edad_intervalo_min1);
        edadIntervaloMax1 = (TextView) findViewById(R.id.edad_intervalo_max1);

        edadTramo2 = (TextView) findViewById(R.id.edad_tramo2);
        edadDosisMin2 = (TextView) findViewById(R.id.edad_dosis_min2);
        edadDosisMax2 = (TextView) findViewById(R.id.edad_dosis_max2);
        edadIntervaloMin2 = (TextView) findViewById(R.id.edad_intervalo_min2);
        edadIntervaloMax2 = (TextView) findViewById(R.id.edad_intervalo_max2);

        edadTramo3 = (TextView) findViewById(R.id.edad_tramo3);
        edadDosisMin3 = (TextView) findViewById(R.id.edad_dosis_min3);
        edadDosisMax3 = (TextView) findViewById(R.id.edad_dosis_max3);
        edadIntervaloMin3 = (TextView) findViewById(R.id.edad_intervalo_min3);
        edadIntervaloMax3 = (TextView) findViewById(R.id.edad_intervalo_max3);

        edadTramo4 = (TextView) findViewById(R.id.edad_tramo4);
        edadDosisMin4 = (TextView) findViewById(R.id.edad_dosis_min4);
        edadDosisMax4 = (TextView) findViewById(R.id.edad_dosis_max4);
        edadIntervaloMin4 = (TextView) findViewById(R.id.edad_intervalo_min4);
        edadIntervaloMax4 = (TextView) findViewById(R.id.edad_intervalo_max4);

        pesoDosisMin = (TextView) findViewById(R.id.peso_dosis_min);
        pesoDosisMax = (TextView) findViewById(R.id.peso_dosis_max);
        pesoIntervaloMin = (TextView) findViewById(R.id.peso_intervalo_min);
        pesoIntervaloMax = (TextView) findViewById(R.id.peso_intervalo_max);

        llDosisMax = (LinearLayout) findViewById(R.id.ll_dosis_max);
        txtCalculoDosisMin = (TextView) findViewById(R.id.txt_calculo_dosis);
        calculoDosisMin = (TextView) findViewById(R.id.calculo_dosis_min);
        calculoDosisMax = (TextView) findViewById(R.id.calculo_dosis_max);
        calculoUno = (TextView) findViewById(R.id.calculo_uno);
        calculoDos = (TextView) findViewById(R.id.calculo_dos);
        calculoTres = (TextView) findViewById(R.id.calculo_tres);
        calculoCuatro = (TextView) findViewById(R.id.calculo_cuatro);
        calculoFinal = (TextView) findViewById(R.id.calculo_final);
        calculoPresentacionFinal = (TextView) findViewById(R.id.calculo_presentacion_final);

        // Order matters in every mode: the set* method must run before calcularPautaDosificacion,
        // because the latter divides the shared totals. Called the other way round, it would split
        // zeros and empty texts.
        if (tipo == 0) {
            tipoCalculo.setText(getResources().getString(R.string.ID_3814_por_peso));
            pesoPaciente.setText(peso);
            llEdadPaciente.setVisibility(View.GONE);
            llTipoEdad.setVisibility(View.GONE);
            setIntervaloPorpeso();
            setCalculosPorPeso();
            calcularPautaDosificacion(dosis);
        } else if (tipo == 1) {
            tipoCalculo.setText(getResources().getString(R.string.ID_3814_por_edad));
            edadPaciente.setText(edad);
            llPesoPaciente.setVisibility(View.GONE);
            llTipoPeso.setVisibility(View.GONE);
            llTipoPesoDatos.setVisibility(View.GONE);
            setIntervalorPorEdad();
            setCalculosPorEdad();
            calcularPautaDosificacion(dosis);
        } else {
            tipoCalculo.setText(getResources().getString(R.string.ID_3814_por_peso_y_edad));
            pesoPaciente.setText(peso);
            edadPaciente.setText(edad);
            llTipoEdad.setVisibility(View.GONE);
            setIntervaloPorpeso();
            setCalculosPorEdadPeso(dosis);
            calcularPautaDosificacion(dosis);
        }


    }

    /**
     * Removes a trailing .0 so whole numbers read cleanly: "12.0" becomes "12", while "12.5" and
     * "12.05" are unchanged. d must not be null, since endsWith is called on it directly.
     */
    public String fmt(String d){
        if(d.endsWith(".0")){
            d = d.substring(0, d.length() - 2);
        }
        return d;
    }

    /**
     * Fills up to four age-band rows from all doses of the presentation. Only entries with
     * getDoseKg 0, getDoseTramoAge 1 and getDoseTramoKg 0 are kept. The row is chosen by the
     * entry's position among the kept entries, and kept entries past the fourth are not shown.
     */
    private void setIntervalorPorEdad() {
        // Holds the entries kept so far. Its size before each add is the table row for the next
        // kept entry.
        List<Dose> dosisEdad = new ArrayList<>();

        // The local list named dosis hides the dose field for the rest of this method. The data
        // source is closed right after the query, before any view is touched.
        PresentationDataSource dataSource = new PresentationDataSource(this);
        dataSource.open();
        List<Dose> dosis = dataSource.getDosesDataWithPresentationId(presentacion.getIdPresentation());
        dataSource.close();

        // Entries that fail the filter take no row, so the rows stay packed. E.g. if the second
        // and fourth entries are kept, they fill rows 1 and 2.
        for (int i = 0; i < dosis.size(); i++) {
            Dose dosi = dosis.get(i);
						if (dosi.getDoseKg() == 0 && dosi.getDoseTramoAge() == 1 && dosi.getDoseTramoKg() == 0) {
							// This local edad hides the patient age field inside the loop. Each
							// age bound passes through fmt, so 2.0 - 5.0 reads 2 - 5.
							String edad = fmt(String.valueOf(dosi.getMinAge())) + " - " + fmt(String.valueOf(dosi.getMaxAge())) + " " +
									getResources().getString(R.string.ID_3814_anos).toLowerCase();
							String dosisMin = dosi.getMinDtd() + " " + dosi.getUnitsDtd();
							String dosisMax = dosi.getMaxDtd() + " " + dosi.getUnitsDtd();
							// Intervals are rounded to whole numbers for display, e.g. 7.6 shows
							// as 8.
							String intervaloMin = Math.round(dosi.getMinInterval()) + " " + dosi.getUnitsInterval();
							String intervaloMax = Math.round(dosi.getMaxInterval()) + " " + dosi.getUnitsInterval();
							// A maximum interval that rounds to 0 is shown as the minimum, so a
							// record with 8 and 0 shows 8 in both cells.
							if (Math.round(dosi.getMaxInterval()) == 0) {
								intervaloMax = intervaloMin;
							}

							// The index is read before the add, so the first kept entry lands in
							// row 0. Kept entries from the fifth on match no branch below and get
							// no row.
							int fila = dosisEdad.size();
							dosisEdad.add(dosi);
							if (fila == 0) {
								llTipoEdadDatos1.setVisibility(View.VISIBLE);
								edadTramo1.setText(edad);
								edadDosisMin1.setText(dosisMin);
								edadDosisMax1.setText(dosisMax);
								edadIntervaloMin1.setText(intervaloMin);
								edadIntervaloMax1.setText(intervaloMax);
							} else if (fila == 1) {
								llTipoEdadDatos2.setVisibility(View.VISIBLE);
								edadTramo2.setText(edad);
								edadDosisMin2.setText(dosisMin);
								edadDosisMax2.setText(dosisMax);
								edadIntervaloMin2.setText(intervaloMin);
								edadIntervaloMax2.setText(intervaloMax);
							} else if (fila == 2) {
								llTipoEdadDatos3.setVisibility(View.VISIBLE);
								edadTramo3.setText(edad);
								edadDosisMin3.setText(dosisMin);
								edadDosisMax3.setText(dosisMax);
								edadIntervaloMin3.setText(intervaloMin);
								edadIntervaloMax3.setText(intervaloMax);
							} else if (fila == 3) {
								llTipoEdadDatos4.setVisibility(View.VISIBLE);
								edadTramo4.setText(edad);
								edadDosisMin4.setText(dosisMin);
								edadDosisMax4.setText(dosisMax);
								edadIntervaloMin4.setText(intervaloMin);
								edadIntervaloMax4.setText(intervaloMax);
							}
						}
        }
    }
    
    /**
     * Age mode. Reads an age range from the edad text and checks it against the dose's age range.
     * If it fits, it sets the daily totals, then shows the record's daily minimum and maximum.
     */
    private void setCalculosPorEdad() {
        float edadMin = 0;
        float edadMax = 0;

        // Each whole number in the text is a match. The first becomes edadMin and every later one
        // overwrites edadMax, so "2 - 5 años" gives 2 and 5. The pattern accepts a leading minus
        // sign on a number.
        Pattern p = Pattern.compile("-?\\d+");
        Matcher m = p.matcher(edad);
        int cont = 0;
        while (m.find()) {
            if (cont == 0) {
                edadMin = Integer.valueOf(m.group());
            } else {
                edadMax = Integer.valueOf(m.group());
            }
            cont++;
        }

        // Month ages are divided by 12 before the range test, so "6 meses" gives 0.5.
        if (edad.contains("meses")) {
            edadMin = edadMin / MONTHS_YEAR;
            edadMax = edadMax / MONTHS_YEAR;
        }

        // A single number means a single age, so the maximum copies the minimum. This runs after
        // the month division, so "6 meses" gives 0.5 for both.
        if (edadMax == 0) {
            edadMax = edadMin;
        }

        // Both ends of the patient range must lie inside the record's range: 2 to 5 fits 1 to 12,
        // but 0.5 does not. When it does not fit, the totals keep their previous values.
        if (dosis.getMinAge() <= edadMin && edadMax <= dosis.getMaxAge()) {

            if (presentacion.getVolume() != -1) {
                // Liquid: the daily amount times volume over concentration gives the daily volume.
                // E.g. minDtd 100, volume 5 and concentration 250 give 100 × 5 / 250 = 2 in the
                // volume unit.
                dosisMinima = (dosis.getMinDtd() * presentacion.getVolume()) / presentacion.getConcentration();
                dosisMaxima = (dosis.getMaxDtd() * presentacion.getVolume()) / presentacion.getConcentration();
                txtdosisMinima = fmt(String.valueOf(dosis.getMinDtd())) + " " + dosis.getUnitsDtd() + " x " + fmt(String.valueOf(presentacion.getVolume())) + " " +
                        presentacion.getVolumeUnit() + " / " + presentacion.getConcentration() + " " + presentacion.getConcentrationUnit();
                txtdosisMaxima = fmt(String.valueOf(dosis.getMaxDtd())) + " " + dosis.getUnitsDtd() + " x " + fmt(String.valueOf(presentacion.getVolume())) + " " +
                        presentacion.getVolumeUnit() + " / " + presentacion.getConcentration() + " " + presentacion.getConcentrationUnit();

            } else {
                // Without a volume the daily amount stays in the dose unit, unchanged.
                dosisMinima = dosis.getMinDtd();
                dosisMaxima = dosis.getMaxDtd();
                txtdosisMinima = fmt(String.valueOf(dosis.getMinDtd())) + " " + dosis.getUnitsDtd();
                txtdosisMaxima = fmt(String.valueOf(dosis.getMaxDtd())) + " " + dosis.getUnitsDtd();
            }
        }

        String dosisMinText = "";
        String dia = " / " + getResources().getString(R.string.ID_3814_dia);

        // Unlike the weight modes, this compares the record's raw minimum and maximum, not the
        // built texts. So the display reflects the record even when the patient fell outside its
        // age range.
        if (dosis.getMinDtd()==dosis.getMaxDtd()) {
            llDosisMax.setVisibility(View.GONE);

            // With a single value, the label switches to total daily dose and the maximum row is
            // hidden.
            txtCalculoDosisMin.setText(getResources().getString(R.string.ID_3814_dosis_total_diaria));

            dosisMinText = fmt(String.valueOf(dosis.getMinDtd())) + " " + dosis.getUnitsDtd() + dia;
            calculoDosisMin.setText(dosisMinText);
        } else {
            dosisMinText = fmt(String.valueOf(dosis.getMinDtd())) + " " + dosis.getUnitsDtd() + dia;
            calculoDosisMin.setText(dosisMinText);


            dosisMinText = fmt(String.valueOf(dosis.getMaxDtd())) + " " + dosis.getUnitsDtd() + dia;
            calculoDosisMax.setText(dosisMinText);
        }
    }

    /**
     * Fills the weight-mode reference row straight from the dose record. It uses the same rounding
     * and the same rule for a maximum interval that rounds to 0 as the age bands.
     */
    private void setIntervaloPorpeso() {
        String dosisMin = dosis.getMinDtd() + " " + dosis.getUnitsDtd();
        String dosisMax = dosis.getMaxDtd() + " " + dosis.getUnitsDtd();
        String intervaloMin = Math.round(dosis.getMinInterval()) + " " + dosis.getUnitsInterval();
        String intervaloMax = Math.round(dosis.getMaxInterval()) + " " + dosis.getUnitsInterval();
        if (Math.round(dosis.getMaxInterval()) == 0) {
            intervaloMax = intervaloMin;
        }
        pesoDosisMin.setText(dosisMin);
        pesoDosisMax.setText(dosisMax);
        pesoIntervaloMin.setText(intervaloMin);
        pesoIntervaloMax.setText(intervaloMax);
    }

    /**
     * Weight mode. Parses the weight and chooses a daily total by liquid or solid and by
     * per-kilogram or flat dosing. Then it shows the total as one value or as a minimum and a
     * maximum.
     */
    private void setCalculosPorPeso() {
        float pesoMin =1;
        float pesoMax =1;

        // The literal 1 keeps the default weight of 1. Any other text is cut at the first space,
        // so "12.5 kg" gives 12.5. Text with no space makes substring(0, -1) throw. Minimum and
        // maximum come from the same text, so they are always equal.
        if(!peso.equalsIgnoreCase("1")) {
            pesoMin = Float.parseFloat(peso.substring(0, peso.indexOf(' ')));
            pesoMax = Float.parseFloat(peso.substring(0, peso.indexOf(' ')));
        }

        // The weight must fit the record's weight range. Failing that, a record whose weight
        // bounds are both 0 is still used below, and any other record leaves the totals at 0 and
        // empty.
        if (dosis.getMinWeight() <= pesoMin && pesoMax <= dosis.getMaxWeight()) {
                //la dosis es en mg/kg/dia si el volumen es -1 es porque es una presentacion en pastilla, comprimido
                if (presentacion.getVolume() != -1) {
                    // A getDoseKg of 1 means the dose is per kilogram, so it is multiplied by the
                    // weight. E.g. 10 × 12 kg × volume 5 / concentration 250 = 2.4 in the volume
                    // unit.
                    if (dosis.getDoseKg()==1) {
                        // The formula text for the liquid case shows only the daily amount times
                        // the weight. The conversion to volume appears in neither this text nor
                        // the per-dose rows.
                        dosisMinima = (dosis.getMinDtd() * pesoMin * presentacion.getVolume()) / presentacion.getConcentration();
                        dosisMaxima = (dosis.getMaxDtd() * pesoMax * presentacion.getVolume()) / presentacion.getConcentration();

                        txtdosisMinima = fmt(String.valueOf(dosis.getMinDtd())) + " " + dosis.getUnitsDtd() + " x " + fmt(String.valueOf(pesoMin)) + " kg";
                        txtdosisMaxima = fmt(String.valueOf(dosis.getMaxDtd())) + " " + dosis.getUnitsDtd() + " x " + fmt(String.valueOf(pesoMax)) + " kg";
                    } else {
                        //aqui la delivered dosis es en mg/dia y el volumen no es -1 y se convierte a volumen delivered
                        dosisMinima = (dosis.getMinDtd() * presentacion.getVolume()) / presentacion.getConcentration();
                        dosisMaxima = (dosis.getMaxDtd() * presentacion.getVolume()) / presentacion.getConcentration();
                        txtdosisMinima = fmt(String.valueOf(dosis.getMinDtd())) + " " + dosis.getUnitsDtd();
                        txtdosisMaxima = fmt(String.valueOf(dosis.getMaxDtd())) + " " + dosis.getUnitsDtd();
                    }
                } else {
                    // si el volumen es -1, quiere decir que estamos utilizando una pastilla, comprimido si la dosis es en mg/kg/dia se multiplica por el peso del paciente
                    if (dosis.getDoseKg()==1) {
                        // Solid per-kilogram dosing shows the product in its text, e.g. 10 × 12 kg
                        // = 120 in the dose unit. fmt removes the .0.
                        dosisMinima = dosis.getMinDtd() * pesoMin;
                        dosisMaxima = dosis.getMaxDtd() * pesoMax;
                        txtdosisMinima = fmt(String.valueOf(dosis.getMinDtd())) + " " + dosis.getUnitsDtd() + " x " + fmt(String.valueOf(pesoMin)) + " kg" + " = " + fmt(String.valueOf(dosisMinima)) + " " + dosis.getUnitsDtd();
                        txtdosisMaxima = fmt(String.valueOf(dosis.getMaxDtd())) + " " + dosis.getUnitsDtd() + " x " + fmt(String.valueOf(pesoMax)) + " kg" + " = " + fmt(String.valueOf(dosisMaxima)) + " " + dosis.getUnitsDtd();

                    } else {
                        dosisMinima = dosis.getMinDtd();
                        dosisMaxima = dosis.getMaxDtd();
                        txtdosisMinima = fmt(String.valueOf(dosis.getMinDtd())) + " " + dosis.getUnitsDtd();
                        txtdosisMaxima = fmt(String.valueOf(dosis.getMaxDtd())) + " " + dosis.getUnitsDtd();
                    }
                }
        } else {
            // The same four cases as above, reached only when the record has no weight limits at
            // all.
            if(dosis.getMinWeight()==0 && dosis.getMaxWeight()==0) {
                    //la dosis es en mg/kg/dia si el volumen es -1 es porque es una presentacion en pastilla, comprimido
                    if (presentacion.getVolume() != -1) {
                        if (dosis.getDoseKg()==1) {
                            dosisMinima = (dosis.getMinDtd() * pesoMin * presentacion.getVolume()) / presentacion.getConcentration();
                            dosisMaxima = (dosis.getMaxDtd() * pesoMax * presentacion.getVolume()) / presentacion.getConcentration();

                            txtdosisMinima = fmt(String.valueOf(dosis.getMinDtd())) + " " + dosis.getUnitsDtd() + " x " + fmt(String.valueOf(pesoMin)) + " kg";
                            txtdosisMaxima = fmt(String.valueOf(dosis.getMaxDtd())) + " " + dosis.getUnitsDtd() + " x " + fmt(String.valueOf(pesoMax)) + " kg";
                        }else {
                            //aqui la delivered dosis es en mg/dia y el volumen no es -1 y se convierte a volumen delivered
                            dosisMinima = (dosis.getMinDtd() * presentacion.getVolume()) / presentacion.getConcentration();
                            dosisMaxima = (dosis.getMaxDtd() * presentacion.getVolume()) / presentacion.getConcentration();
                            txtdosisMinima = fmt(String.valueOf(dosis.getMinDtd())) + " " + dosis.getUnitsDtd();
                            txtdosisMaxima = fmt(String.valueOf(dosis.getMaxDtd())) + " " + dosis.getUnitsDtd();
                        }


                    } else {
                        // si el volumen es -1, quiere decir que estamos utilizando una pastilla, comprimido si la dosis es en mg/kg/dia se multiplica por el peso del paciente
                        if (dosis.getDoseKg()==1) {
                            dosisMinima = dosis.getMinDtd() * pesoMin;
                            dosisMaxima = dosis.getMaxDtd() * pesoMax;
                            txtdosisMinima = fmt(String.valueOf(dosis.getMinDtd())) + " " + dosis.getUnitsDtd() + " x " + fmt(String.valueOf(pesoMin)) + " kg" + " = " + fmt(String.valueOf(dosisMinima)) + " " + dosis.getUnitsDtd();
                            txtdosisMaxima = fmt(String.valueOf(dosis.getMaxDtd())) + " " + dosis.getUnitsDtd() + " x " + fmt(String.valueOf(pesoMax)) + " kg" + " = " + fmt(String.valueOf(dosisMaxima)) + " " + dosis.getUnitsDtd();
                        } else {
                            dosisMinima = dosis.getMinDtd();
                            dosisMaxima = dosis.getMaxDtd();
                            txtdosisMinima = fmt(String.valueOf(dosis.getMinDtd())) + " " + dosis.getUnitsDtd();
                            txtdosisMaxima = fmt(String.valueOf(dosis.getMaxDtd())) + " " + dosis.getUnitsDtd();
                        }
                    }
            }
        }

        String dosisMinText = "";
        String dia = " / " + getResources().getString(R.string.ID_3814_dia);

        // This compares the built texts, so it depends on both sides coming from the same branch
        // above. When nothing matched, both are empty and equal, which leaves one row holding only
        // the per-day suffix.
        if (txtdosisMinima.equals(txtdosisMaxima)) {
            llDosisMax.setVisibility(View.GONE);

            txtCalculoDosisMin.setText(getResources().getString(R.string.ID_3814_dosis_total_diaria));

            dosisMinText = txtdosisMinima + dia;
            calculoDosisMin.setText(dosisMinText);

        } else {
            dosisMinText = txtdosisMinima + dia;
            calculoDosisMin.setText(dosisMinText);


            String dosisMaxText = txtdosisMaxima + dia;
            calculoDosisMax.setText(dosisMaxText);
        }

    }

    /**
     * Combined mode. Parses both weight and age, then requires the age range to fit and either the
     * weight range to fit or the record to have no weight limits. Only then does it set the
     * totals.
     */
    private void setCalculosPorEdadPeso(Dose dosis) {
        float pesoMin = 0;
        float pesoMax = 0;
        float edadMin = 0;
        float edadMax = 0;


        // A null weight leaves both values at 0, so per-kilogram dosing then gives 0. The literal
        // 1 gives 1, and any other text must have a space after the number.
        if(peso!=null) {
            if(!peso.equalsIgnoreCase("1")) {
                pesoMin = Float.parseFloat(peso.substring(0, peso.indexOf(' ')));
                pesoMax = Float.parseFloat(peso.substring(0, peso.indexOf(' ')));
            }else {
                pesoMin = 1;
                pesoMax = 1;
            }
        }
        // Same age parsing as the age mode. A null age leaves both values at 0, which fits only a
        // record whose minimum age is 0 or below.
        if(edad!=null) {
            Pattern p = Pattern.compile("-?\\d+");
            Matcher m = p.matcher(edad);
            int cont = 0;
            while (m.find()) {
                if (cont == 0) {
                    edadMin = Integer.valueOf(m.group());
                } else {
                    edadMax = Integer.valueOf(m.group());
                }
                cont++;
            }

            if (edad.contains("meses")) {
                edadMin = edadMin / MONTHS_YEAR;
                edadMax = edadMax / MONTHS_YEAR;
            }

            if (edadMax == 0) {
                edadMax = edadMin;
            }
        }

        // First case: the patient lies inside both the age range and the weight range.
        if (dosis.getMinAge() <= edadMin && edadMax <= dosis.getMaxAge() && dosis.getMinWeight() <= pesoMin && pesoMax <= dosis.getMaxWeight()) {

            if (presentacion.getVolume() != -1) {
                if (dosis.getDoseKg()==1) {
                    // Same liquid per-kilogram conversion as the weight mode, e.g. 10 × 12 × 5 /
                    // 250 = 2.4.
                    dosisMinima = (dosis.getMinDtd() * pesoMin * presentacion.getVolume()) / presentacion.getConcentration();
                    dosisMaxima = (dosis.getMaxDtd() * pesoMax * presentacion.getVolume()) / presentacion.getConcentration();

                    txtdosisMinima = fmt(String.valueOf(dosis.getMinDtd())) + " " + dosis.getUnitsDtd() + " x " + fmt(String.valueOf(pesoMin)) + " kg";
                    txtdosisMaxima = fmt(String.valueOf(dosis.getMaxDtd())) + " " + dosis.getUnitsDtd() + " x " + fmt(String.valueOf(pesoMax)) + " kg";

                } else {
                    dosisMinima = (dosis.getMinDtd() * presentacion.getVolume()) / presentacion.getConcentration();
                    dosisMaxima = (dosis.getMaxDtd() * presentacion.getVolume()) / presentacion.getConcentration();

                    txtdosisMinima = fmt(String.valueOf(dosis.getMinDtd())) + " " + dosis.getUnitsDtd();
                    txtdosisMaxima = fmt(String.valueOf(dosis.getMaxDtd())) + " " + dosis.getUnitsDtd();
                }

            } else {
                if (dosis.getDoseKg()==1) {
                    dosisMinima = dosis.getMinDtd() * pesoMin;
                    dosisMaxima = dosis.getMaxDtd() * pesoMax;
                    txtdosisMinima = fmt(String.valueOf(dosis.getMinDtd())) + " " + dosis.getUnitsDtd() + " x " + fmt(String.valueOf(pesoMin)) + " kg" + " = " + fmt(String.valueOf(dosisMinima)) + " " + dosis.getUnitsDtd();
                    txtdosisMaxima = fmt(String.valueOf(dosis.getMaxDtd())) + " " + dosis.getUnitsDtd() + " x " + fmt(String.valueOf(pesoMax)) + " kg" + " = " + fmt(String.valueOf(dosisMaxima)) + " " + dosis.getUnitsDtd();
                } else {
                    dosisMinima = dosis.getMinDtd();
                    dosisMaxima = dosis.getMaxDtd();
                    txtdosisMinima = fmt(String.valueOf(dosis.getMinDtd())) + " " + dosis.getUnitsDtd();
                    txtdosisMaxima = fmt(String.valueOf(dosis.getMaxDtd())) + " " + dosis.getUnitsDtd();
                }

            }
        } else {
            // Second case: the age fits and both weight bounds are 0. Any other combination leaves
            // the totals untouched.
            if (dosis.getMinAge() <= edadMin && edadMax <= dosis.getMaxAge() && dosis.getMinWeight()==0 && dosis.getMaxWeight()==0) {

                if (presentacion.getVolume() != -1) {
                    if (dosis.getDoseKg()==1) {
                        dosisMinima = (dosis.getMinDtd() * pesoMin * presentacion.getVolume()) / presentacion.getConcentration();
                        dosisMaxima = (dosis.getMaxDtd() * pesoMax * presentacion.getVolume()) / presentacion.getConcentration();

                        txtdosisMinima = fmt(String.valueOf(dosis.getMinDtd())) + " " + dosis.getUnitsDtd() + " x " + fmt(String.valueOf(pesoMin)) + " kg";
                        txtdosisMaxima = fmt(String.valueOf(dosis.getMaxDtd())) + " " + dosis.getUnitsDtd() + " x " + fmt(String.valueOf(pesoMax)) + " kg";

                    } else {
                        dosisMinima = (dosis.getMinDtd() * presentacion.getVolume()) / presentacion.getConcentration();
                        dosisMaxima = (dosis.getMaxDtd() * presentacion.getVolume()) / presentacion.getConcentration();

                        txtdosisMinima = fmt(String.valueOf(dosis.getMinDtd())) + " " + dosis.getUnitsDtd();
                        txtdosisMaxima = fmt(String.valueOf(dosis.getMaxDtd())) + " " + dosis.getUnitsDtd();
                    }

                } else {
                    if (dosis.getDoseKg()==1) {
                        dosisMinima = dosis.getMinDtd() * pesoMin;
                        dosisMaxima = dosis.getMaxDtd() * pesoMax;
                        txtdosisMinima = fmt(String.valueOf(dosis.getMinDtd())) + " " + dosis.getUnitsDtd() + " x " + fmt(String.valueOf(pesoMin)) + " kg" + " = " + fmt(String.valueOf(dosisMinima)) + " " + dosis.getUnitsDtd();
                        txtdosisMaxima = fmt(String.valueOf(dosis.getMaxDtd())) + " " + dosis.getUnitsDtd() + " x " + fmt(String.valueOf(pesoMax)) + " kg" + " = " + fmt(String.valueOf(dosisMaxima)) + " " + dosis.getUnitsDtd();
                    } else {
                        dosisMinima = dosis.getMinDtd();
                        dosisMaxima = dosis.getMaxDtd();
                        txtdosisMinima = fmt(String.valueOf(dosis.getMinDtd())) + " " + dosis.getUnitsDtd();
                        txtdosisMaxima = fmt(String.valueOf(dosis.getMaxDtd())) + " " + dosis.getUnitsDtd();
                    }

                }
            }
        }

        String dosisMinText = "";
        String dia = " / " + getResources().getString(R.string.ID_3814_dia);

        // Same text comparison and display rule as the weight mode, including the single empty row
        // when no case matched.
        if (txtdosisMinima.equals(txtdosisMaxima)) {
            llDosisMax.setVisibility(View.GONE);

            txtCalculoDosisMin.setText(getResources().getString(R.string.ID_3814_dosis_total_diaria));

            dosisMinText = txtdosisMinima + dia;
            calculoDosisMin.setText(dosisMinText);

        } else {
            dosisMinText = txtdosisMinima + dia;
            calculoDosisMin.setText(dosisMinText);


            String dosisMaxText = txtdosisMaxima + dia;
            calculoDosisMax.setText(dosisMaxText);
        }
    }


    /**
     * Splits the daily totals into per-dose amounts for the record's two intervals and writes the
     * four formula rows. Then it writes a summary and a schedule in drops, volume or presentation
     * units, hiding rows that would repeat a value. Returns the summary text shown in
     * calculoFinal. It needs the totals already set by a set* method.
     */
    public String calcularPautaDosificacion(Dose dosi) {
        String calculoTotal = "";
        String pauta = "";

        // The same presentation label as the header, joined here with "de" for use inside the
        // schedule sentence.
        String concentration = DoseUtils.formateoNumero(presentacion.getConcentration()) + " " + presentacion.getConcentrationUnit();
        String volume;
        if (presentacion.getVolume() != -1) {
            volume = concentration + " / " + DoseUtils.formateoNumero(presentacion.getVolume()) + " " + presentacion.getVolumeUnit();
        } else {
            volume = concentration;
        }

        String administracion = presentacion.getAdministration() + " de " + volume;

        // These casts drop the fraction, while the formula rows use Math.round. A fractional
        // interval such as 7.6 would read 7 in the schedule and 8 in the formulas.
        String minInter = (int) dosi.getMinInterval() + " " + dosi.getUnitsInterval();
        String maxInter = (int) dosi.getMaxInterval() + " " + dosi.getUnitsInterval();

        String calcularUno = "";
        String calcularDos = "";
        String calcularTres = "";
        String calcularCuatro = "";

        String unitsDtdMin = "";
        String unitsDtdMax = "";
        // Per-dose unit label: the volume unit for liquids, otherwise the dose unit, followed by
        // the interval, e.g. volume unit/8 h.
        if (presentacion.getVolume() != -1) {
            unitsDtdMin = presentacion.getVolumeUnit() + "/" + (int) dosi.getMinInterval() + " " + dosi.getUnitsInterval();
            unitsDtdMax = presentacion.getVolumeUnit() + "/" + (int) dosi.getMaxInterval() + " " + dosi.getUnitsInterval();
        } else {
            unitsDtdMin = dosi.getUnitsDtd() + "/" + (int) dosi.getMinInterval() + " " + dosi.getUnitsInterval();
            unitsDtdMax = dosi.getUnitsDtd()  + "/" + (int) dosi.getMaxInterval() + " " + dosi.getUnitsInterval();
        }

        // Per-dose amount is the daily total divided by doses per day: 2.4 / (24 / 8) = 0.8. Uno
        // uses the minimum total with the minimum interval.
        float cantidadAaplicarUno = dosisMinima / (HOURS_DAY / dosi.getMinInterval());
        calcularUno = "(" + txtdosisMinima + ") / 24h x " + String.valueOf(Math.round(dosi.getMinInterval())) + dosi.getUnitsInterval() + " = "
                + String.valueOf(round(cantidadAaplicarUno, 2) )
                + " " + unitsDtdMin;
        // Dos uses the maximum total with the minimum interval.
        float cantidadAaplicarDos = dosisMaxima / (HOURS_DAY / dosi.getMinInterval());

        calcularDos = "(" + txtdosisMaxima + ") / 24h x " + String.valueOf(Math.round(dosi.getMinInterval())) + dosi.getUnitsInterval() + " = "
                + String.valueOf(round(cantidadAaplicarDos, 2))
                + " " + unitsDtdMin;
        // Tres uses the minimum total with the maximum interval.
        float cantidadAaplicarTres = dosisMinima / (HOURS_DAY / dosi.getMaxInterval());

        calcularTres = "(" + txtdosisMinima + ") / 24h x " + String.valueOf(Math.round(dosi.getMaxInterval())) + dosi.getUnitsInterval() + " = "
                + String.valueOf(round(cantidadAaplicarTres, 2))
                + " " + unitsDtdMax;
        // Cuatro uses the maximum total with the maximum interval.
        float cantidadAaplicarCuatro = dosisMaxima / (HOURS_DAY / dosi.getMaxInterval());

        calcularCuatro = "(" + txtdosisMaxima + ") / 24h x " + String.valueOf(Math.round(dosi.getMaxInterval())) + dosi.getUnitsInterval() + " = "
                + String.valueOf(round(cantidadAaplicarCuatro, 2))
                + " " + unitsDtdMax;

        // All four rows are written before the interval checks. The branches below only hide rows
        // and never rewrite them.
        calculoUno.setText(calcularUno);
        calculoDos.setText(calcularDos);
        calculoTres.setText(calcularTres);
        calculoCuatro.setText(calcularCuatro);

        // Both intervals set: the summary gives the amount for the minimum interval and the amount
        // for the maximum interval joined by ó. Each pair collapses to one number when its two
        // rounded values match.
        if (dosi.getMinInterval() != 0 && dosi.getMaxInterval() != 0) {
            // Equality is tested on values rounded to two places, so 0.801 and 0.799 both become
            // 0.8 and count as one dose.
            if (round(cantidadAaplicarUno, 2) == round(cantidadAaplicarDos, 2)) {
                if (round(cantidadAaplicarTres, 2) == round(cantidadAaplicarCuatro, 2)) {
                    // Both pairs collapse, so each interval shows one amount and the Dos and
                    // Cuatro rows are hidden.
                    calculoTotal = round(cantidadAaplicarDos, 2)
                            + " " + unitsDtdMin + " ó " + round(cantidadAaplicarCuatro, 2)
                            + " " + unitsDtdMax;
                    calculoDos.setVisibility(View.GONE);
                    calculoCuatro.setVisibility(View.GONE);

                    // A drops equivalence above -1 turns the amounts into drops. Otherwise liquids
                    // are given in their volume unit and solids as units of the presentation.
                    if (presentacion.getGotasEquiv() > -1) {

                        // Drops are scaled against the volume, or against the concentration when
                        // there is no volume.
                        float volumen = 0;
                        if (presentacion.getVolume() == -1) {
                            volumen = presentacion.getConcentration();
                        } else {
                            volumen = presentacion.getVolume();
                        }
                        // E.g. 0.8 with getGotasEquiv 20 and volume 1 gives 0.8 × 20 / 1 = 16,
                        // shown as 16 once fmt removes the .0.
                        float resultado1 = (cantidadAaplicarDos * presentacion.getGotasEquiv()) / volumen;
                        float resultado2 = (cantidadAaplicarCuatro * presentacion.getGotasEquiv()) / volumen;

                        String gotas1 = fmt(String.valueOf(round(resultado1, 2)));
                        String gotas2 = fmt(String.valueOf(round(resultado2, 2)));

                        pauta = gotas1 + " " + presentacion.getGotasUnit() + " cada " + minInter + " ó " + gotas2 + " " +
                                presentacion.getGotasUnit() + " cada " + maxInter;

                    } else {
                        //Si el volumen es -1 quiere decir que es una pastilla, comprimido entonces no se calculan las gotas ya que no aplica
                        if (presentacion.getVolume() == -1) {
                            // Solid: the per-dose amount in the dose unit divided by the
                            // concentration gives a count of units, e.g. 125 / 250 = 0.5.
                            float resultado1 = cantidadAaplicarDos / presentacion.getConcentration();
                            float resultado2 = cantidadAaplicarCuatro / presentacion.getConcentration();
                            pauta = round(resultado1, 2) + " de " + administracion + " cada " + minInter + " ó " + round(resultado2, 2) + " de " + administracion + " cada " + maxInter;
                        } else {
                            // Liquid without drops: the per-dose volume is shown as it stands,
                            // followed by the volume unit and the presentation label.
                            pauta = round(cantidadAaplicarDos, 2) + " " + presentacion.getVolumeUnit() + " de " + administracion + " cada " + minInter + " ó " + round(cantidadAaplicarCuatro, 2) + " " +
                                    presentacion.getVolumeUnit() + " de " + administracion + " cada " + maxInter;
                        }
                    }


                } else {
                    // Only the minimum-interval pair collapses. The Dos row is hidden, and the
                    // maximum interval shows the range from Tres to Cuatro.
                    calculoTotal = round(cantidadAaplicarDos, 2)
                            + " " + unitsDtdMin + " ó " + round(cantidadAaplicarTres, 2)
                            + " - " + round(cantidadAaplicarCuatro, 2) + " " + unitsDtdMax;
                    calculoDos.setVisibility(View.GONE);
                    if (presentacion.getGotasEquiv() > -1) {

                        float volumen = 0;
                        if (presentacion.getVolume() == -1) {
                            volumen = presentacion.getConcentration();
                        } else {
                            volumen = presentacion.getVolume();
                        }
                        // Three drop values: one for the collapsed pair and two for the range.
                        float resultado1 = (cantidadAaplicarDos * presentacion.getGotasEquiv()) / volumen;
                        float resultado2 = (cantidadAaplicarTres * presentacion.getGotasEquiv()) / volumen;
                        float resultado3 = (cantidadAaplicarCuatro * presentacion.getGotasEquiv()) / volumen;

                        String gotas1 = fmt(String.valueOf(round(resultado1, 2)));
                        String gotas2 = fmt(String.valueOf(round(resultado2, 2)));
                        String gotas3 = fmt(String.valueOf(round(resultado3, 2)));
                        pauta = gotas1 + " " + presentacion.getGotasUnit() + " cada " + minInter + " ó " + gotas2 + " - " +
                                gotas3 + " " + presentacion.getGotasUnit() + " cada " + maxInter;
                    } else {
                        //Si el volumen es -1 quiere decir que es una pastilla, comprimido entonces no se calculan las gotas ya que no aplica
                        if (presentacion.getVolume() == -1) {
                            float resultado1 = cantidadAaplicarDos / presentacion.getConcentration();
                            float resultado2 = cantidadAaplicarTres / presentacion.getConcentration();
                            float resultado3 = cantidadAaplicarCuatro / presentacion.getConcentration();

                            pauta = round(resultado1, 2) + " " + administracion + " cada " + minInter + " ó " + round(resultado2, 2) + " - " + round(resultado3, 2) + " " + administracion + " cada " + maxInter;
                        } else {
                            pauta = round(cantidadAaplicarDos, 2) + " " + presentacion.getVolumeUnit() + " de " + administracion + " cada " + minInter + " ó " + round(cantidadAaplicarTres, 2) + " - " + round(cantidadAaplicarCuatro, 2) + " " +
                                    presentacion.getVolumeUnit() + " de " + administracion + " cada " + maxInter;
                        }
                    }
                }
            } else {
                // Only the maximum-interval pair collapses. The minimum interval shows the range
                // from Uno to Dos, the maximum one value, and the Cuatro row is hidden.
                if (round(cantidadAaplicarTres, 2) == round(cantidadAaplicarCuatro, 2)) {
                    calculoTotal = round(cantidadAaplicarUno, 2)
                            + " - " + round(cantidadAaplicarDos, 2) + " " + unitsDtdMin + " ó " + round(cantidadAaplicarCuatro, 2)
                            + " " + unitsDtdMax;
                    calculoCuatro.setVisibility(View.GONE);
                    if (presentacion.getGotasEquiv() > -1) {

                        float volumen = 0;
                        if (presentacion.getVolume() == -1) {
                            volumen = presentacion.getConcentration();
                        } else {
                            volumen = presentacion.getVolume();
                        }
                        float resultado1 = (cantidadAaplicarUno * presentacion.getGotasEquiv()) / volumen;
                        float resultado2 = (cantidadAaplicarDos * presentacion.getGotasEquiv()) / volumen;
                        float resultado3 = (cantidadAaplicarCuatro * presentacion.getGotasEquiv()) / volumen;

                        String gotas1 = fmt(String.valueOf(round(resultado1, 2)));
                        String gotas2 = fmt(String.valueOf(round(resultado2, 2)));
                        String gotas3 = fmt(String.valueOf(round(resultado3, 2)));
                        pauta = gotas1 + " - " + gotas2 + " " + presentacion.getGotasUnit() + " cada " + minInter + " ó " + gotas3 + " " +
                                presentacion.getGotasUnit() + " cada " + maxInter;
                    } else {
                        //Si el volumen es -1 quiere decir que es una pastilla, comprimido entonces no se calculan las gotas ya que no aplica
                        if (presentacion.getVolume() == -1) {
                            float resultado1 = cantidadAaplicarUno / presentacion.getConcentration();
                            float resultado2 = cantidadAaplicarDos / presentacion.getConcentration();
                            float resultado3 = cantidadAaplicarCuatro / presentacion.getConcentration();

                            pauta = round(resultado1, 2) + " - " + round(resultado2, 2) + " " + administracion + " cada " + minInter + " ó " + round(resultado3, 2) + " " + administracion + " cada " + maxInter;
                        } else {
                            pauta = round(cantidadAaplicarUno, 2) + " - " + round(cantidadAaplicarDos, 2) + " " + presentacion.getVolumeUnit() + " de " + administracion + " cada " + minInter + " ó " + round(cantidadAaplicarCuatro, 2) + " " +
                                    presentacion.getVolumeUnit() + " de " + administracion + " cada " + maxInter;
                        }

                    }
                } else {
                    // No pair collapses, so both intervals show a range and all four rows stay
                    // visible.
                    calculoTotal = round(cantidadAaplicarUno, 2)
                            + " - " + round(cantidadAaplicarDos, 2) + " " + unitsDtdMin + " ó " + round(cantidadAaplicarTres, 2)
                            + " - " + round(cantidadAaplicarCuatro, 2) + " " + unitsDtdMax;

                    if (presentacion.getGotasEquiv() > -1) {

                        float volumen = 0;
                        if (presentacion.getVolume() == -1) {
                            volumen = presentacion.getConcentration();
                        } else {
                            volumen = presentacion.getVolume();
                        }
                        float resultado1 = (cantidadAaplicarUno * presentacion.getGotasEquiv()) / volumen;
                        float resultado2 = (cantidadAaplicarDos * presentacion.getGotasEquiv()) / volumen;
                        float resultado3 = (cantidadAaplicarTres * presentacion.getGotasEquiv()) / volumen;
                        float resultado4 = (cantidadAaplicarCuatro * presentacion.getGotasEquiv()) / volumen;

                        String gotas1 = fmt(String.valueOf(round(resultado1, 2)));
                        String gotas2 = fmt(String.valueOf(round(resultado2, 2)));
                        String gotas3 = fmt(String.valueOf(round(resultado3, 2)));
                        String gotas4 = fmt(String.valueOf(round(resultado4, 2)));

                        pauta = gotas1 + " - " + gotas2 + " " + presentacion.getGotasUnit() + " cada " + minInter + " ó " + gotas3 + " - " +
                                gotas4 + " " + presentacion.getGotasUnit() + " cada " + maxInter;
                    } else {
                        //Si el volumen es -1 quiere decir que es una pastilla, comprimido entonces no se calculan las gotas ya que no aplica
                        if (presentacion.getVolume() == -1) {
                            float resultado1 = cantidadAaplicarUno / presentacion.getConcentration();
                            float resultado2 = cantidadAaplicarDos / presentacion.getConcentration();
                            float resultado3 = cantidadAaplicarTres / presentacion.getConcentration();
                            float resultado4 = cantidadAaplicarCuatro / presentacion.getConcentration();

                            pauta = round(resultado1, 2) + " - " + round(resultado2, 2) + " " + administracion + " cada " + minInter + " ó " + round(resultado3, 2) + " - " + round(resultado4, 2) + " " + administracion + " cada " + maxInter;
                        } else {
                            pauta = round(cantidadAaplicarUno, 2) + " - " + round(cantidadAaplicarDos, 2) + " " + presentacion.getVolumeUnit() + " de " + administracion + " cada " + minInter + " ó " + round(cantidadAaplicarTres, 2) + " - " +
                                    round(cantidadAaplicarCuatro, 2) + " " + presentacion.getVolumeUnit() + " de " + administracion + " cada " + maxInter;
                        }
                    }
                }
            }
        } else if (dosi.getMinInterval() == 0 && dosi.getMaxInterval() != 0) {
            // Only a maximum interval is set. The minimum-interval rows are hidden and the texts
            // name just that interval.
            calculoUno.setVisibility(View.GONE);
            calculoDos.setVisibility(View.GONE);
            if (round(cantidadAaplicarTres, 2) == round(cantidadAaplicarCuatro, 2)) {

                // Minimum and maximum total round to the same per-dose amount, so one value is
                // shown and the Cuatro row is hidden.
                calculoTotal = round(cantidadAaplicarCuatro, 2) + " " + unitsDtdMax;

                calculoCuatro.setVisibility(View.GONE);

                if (presentacion.getGotasEquiv() > -1) {
                    float volumen = 0;
                    if (presentacion.getVolume() == -1) {
                        volumen = presentacion.getConcentration();
                    } else {
                        volumen = presentacion.getVolume();
                    }
                    float resultado = (cantidadAaplicarCuatro * presentacion.getGotasEquiv()) / volumen;

                    String gotas = fmt(String.valueOf(round(resultado, 2)));

                    pauta = gotas + " " + presentacion.getGotasUnit() + " cada " + maxInter;
                } else {
                    //Si el volumen es -1 quiere decir que es una pastilla, comprimido entonces no se calculan las gotas ya que no aplica
                    if (presentacion.getVolume() == -1) {
                        float resultado = cantidadAaplicarCuatro / presentacion.getConcentration();

                        pauta = round(resultado, 2) + " " + administracion + " cada " + maxInter;
                    } else {
                        pauta = round(cantidadAaplicarCuatro, 2) + " " + presentacion.getVolumeUnit() + " de " + administracion + " cada " + maxInter;
                    }
                }

            } else {
                // Otherwise the maximum interval shows the range from Tres to Cuatro.
                calculoTotal = round(cantidadAaplicarTres, 2) + " - " + round(cantidadAaplicarCuatro, 2) + " " + unitsDtdMax;

                if (presentacion.getGotasEquiv() > -1) {
                    float volumen = 0;
                    if (presentacion.getVolume() == -1) {
                        volumen = presentacion.getConcentration();
                    } else {
                        volumen = presentacion.getVolume();
                    }
                    float resultado1 = (cantidadAaplicarTres * presentacion.getGotasEquiv()) / volumen;
                    float resultado2 = (cantidadAaplicarCuatro * presentacion.getGotasEquiv()) / volumen;

                    String gotas1 = fmt(String.valueOf(round(resultado1, 2)));
                    String gotas2 = fmt(String.valueOf(round(resultado2, 2)));

                    pauta = gotas1 + " - " + gotas2 + " " + presentacion.getGotasUnit() + " cada " + maxInter;
                } else {
                    //Si el volumen es -1 quiere decir que es una pastilla, comprimido entonces no se calculan las gotas ya que no aplica
                    if (presentacion.getVolume() == -1) {
                        float resultado1 = cantidadAaplicarTres / presentacion.getConcentration();
                        float resultado2 = cantidadAaplicarCuatro / presentacion.getConcentration();

                        pauta = round(resultado1, 2) + " - " + round(resultado2, 2) + " " + administracion + " cada " + maxInter;
                    } else {
                        pauta = round(cantidadAaplicarTres, 2) + " - " + round(cantidadAaplicarCuatro, 2) + " " + presentacion.getVolumeUnit() + " de " + administracion + " cada " + maxInter;
                    }
                }
            }
        } else if (dosi.getMinInterval() != 0 && dosi.getMaxInterval() == 0) {
            // Only a minimum interval is set. This mirrors the case above, with the
            // maximum-interval rows hidden.
            calculoTres.setVisibility(View.GONE);
            calculoCuatro.setVisibility(View.GONE);
            if (round(cantidadAaplicarUno, 2) == round(cantidadAaplicarDos, 2)) {
                // One value when Uno and Dos round alike, in which case the Dos row is hidden.
                calculoTotal = round(cantidadAaplicarDos, 2) + " " + unitsDtdMin;

                calculoDos.setVisibility(View.GONE);

                if (presentacion.getGotasEquiv() > -1) {
                    float volumen = 0;
                    if (presentacion.getVolume() == -1) {
                        volumen = presentacion.getConcentration();
                    } else {
                        volumen = presentacion.getVolume();
                    }
                    float resultado = (cantidadAaplicarDos * presentacion.getGotasEquiv()) / volumen;

                    String gotas = fmt(String.valueOf(round(resultado, 2)));

                    pauta = gotas + " " + presentacion.getGotasUnit() + " cada " + minInter;
                } else {
                    //Si el volumen es -1 quiere decir que es una pastilla, comprimido entonces no se calculan las gotas ya que no aplica
                    if (presentacion.getVolume() == -1) {
                        float resultado = cantidadAaplicarDos / presentacion.getConcentration();

                        pauta = round(resultado, 2) + " " + administracion + " cada " + minInter;
                    } else {
                        pauta = round(cantidadAaplicarDos, 2) + " " + presentacion.getVolumeUnit() + " de " + administracion + " cada " + minInter;
                    }
                }

            } else {
                // Otherwise the minimum interval shows the range from Uno to Dos.
                calculoTotal = round(cantidadAaplicarUno, 2) + " - " + round(cantidadAaplicarDos, 2) + " " + unitsDtdMin;
                if (presentacion.getGotasEquiv() > -1) {
                    float volumen = 0;
                    if (presentacion.getVolume() == -1) {
                        volumen = presentacion.getConcentration();
                    } else {
                        volumen = presentacion.getVolume();
                    }
                    float resultado1 = (cantidadAaplicarUno * presentacion.getGotasEquiv()) / volumen;
                    float resultado2 = (cantidadAaplicarDos * presentacion.getGotasEquiv()) / volumen;

                    String gotas1 = fmt(String.valueOf(round(resultado1, 2)));
                    String gotas2 = fmt(String.valueOf(round(resultado2, 2)));

                    pauta = gotas1 + " - " + gotas2 + " " + presentacion.getGotasUnit() + " cada " + minInter;
                } else {
                    //Si el volumen es -1 quiere decir que es una pastilla, comprimido entonces no se calculan las gotas ya que no aplica
                    if (presentacion.getVolume() == -1) {
                        float resultado1 = cantidadAaplicarUno / presentacion.getConcentration();
                        float resultado2 = cantidadAaplicarDos / presentacion.getConcentration();

                        pauta = round(resultado1, 2) + " - " + round(resultado2, 2) + " " + administracion + " cada " + minInter;
                    } else {
                        pauta = round(cantidadAaplicarUno, 2) + " - " + round(cantidadAaplicarDos, 2) + " " + presentacion.getVolumeUnit() + " de " + administracion + " cada " + minInter;
                    }
                }
            }
        } else {
            // Both intervals are 0, so there is no summary. pauta stays empty, so the presentation
            // row reads ().
            calculoTotal = "";
        }

        // The summary may be empty here, in the case where both intervals are 0.
        calculoFinal.setText(calculoTotal);

        // Each branch wraps the schedule in brackets the same way.
        if (presentacion.getGotasEquiv() > -1) {
            calculoPresentacionFinal.setText("(" + pauta + ")");
        } else {
            if (presentacion.getVolume() == -1) {
                calculoPresentacionFinal.setText("(" + pauta + ")");
            } else {
                calculoPresentacionFinal.setText("(" + pauta + ")");
            }
        }

        // onCreate ignores this value; the same text is already on screen.
        return calculoTotal;
    }


    /**
     * Rounds half up to the given number of decimal places, e.g. 0.125 to 0.13 and 2.444 to 2.44.
     * The result is compared with == above, so equal inputs must round to identical floats.
     */
    protected static float round(float value, int places) {
        // Starting from Float.toString makes the decimal match the float's short printed form, so
        // 0.1 is 0.1 rather than its long binary expansion, and the half-up step sees the digits a
        // user would see.
        BigDecimal bd = new BigDecimal(Float.toString(value));
        bd = bd.setScale(places, BigDecimal.ROUND_HALF_UP);
        return bd.floatValue();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds the home entry to the toolbar menu.
        getMenuInflater().inflate(R.menu.menu_home, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar's up arrow behaves like the back button.
                super.onBackPressed();
                return true;
            case R.id.menu_home:
                // The home entry uses the navigation helper inherited from IdoctusActivity.
                navigation.goHomeActivity();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
