/*
 * Runs the paediatric dose rules of DoseUtils on worked examples: a tablet dose chosen by age and
 * a drops dose chosen by weight. Each test builds a Dose and a Presentation with the private
 * builders, sets both on the shared DoseUtils instance, runs one of the calcularDosisTotalDiaria
 * methods, and compares the text from calcularPautaDosificacion. The expected strings pin the
 * rounding and the wording exactly.
 */
package com.cymezo.android.apps.id2.model.entities.dosisped;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The paediatric dose rules of DoseUtils, on the worked examples of the dose tables. */
public class DoseUtilsTest {

  /**
   * The interval unit is always "horas" and the maximum age is always 18. A maxInterval of 0
   * leaves a single dosing interval, and perKg 1 marks the dose as per kilogram.
   */
  private static Dose dose(float minDtd, float maxDtd, String unit, float minInterval, float maxInterval, int perKg) {
    Dose d = new Dose();
    d.setMinDtd(minDtd);
    d.setMaxDtd(maxDtd);
    d.setUnitsDtd(unit);
    d.setMinInterval(minInterval);
    d.setMaxInterval(maxInterval);
    d.setUnitsInterval("horas");
    d.setDoseKg(perKg);
    d.setMaxAge(18);
    return d;
  }

  private static Presentation presentation(String administration, float concentration, String unit, float volume, int drops) {
    Presentation p = new Presentation();
    p.setAdministration(administration);
    p.setConcentration(concentration);
    p.setConcentrationUnit(unit);
    p.setVolume(volume);
    p.setVolumeUnit("ml");
    p.setGotasEquiv(drops);
    p.setGotasUnit("gotas");
    return p;
  }

  /**
   * getInstance returns the shared instance, so each test sets both the dose and the presentation
   * before it calculates anything.
   */
  private static DoseUtils utils(Dose d, Presentation p) {
    DoseUtils u = DoseUtils.getInstance();
    u.setDose(d);
    u.setPresentation(p);
    return u;
  }

  @Test
  public void tabletByAgeCountsTabletsAndFlagsAFraction() {
    // The volume and drop arguments are -1 because a tablet has neither.
    DoseUtils u = utils(dose(1000, 1500, "mg", 8, 0, 0), presentation("comprimido", 500, "mg", -1, -1));
    u.calcularDosisTotalDiariaEdad("7 años");
    assertEquals(7f, u.getMinAge(), 0f);
    // 1000–1500 mg a day every 8 hours means three doses of 333.33–500 mg. Divided by a 500 mg
    // tablet that is 0.67–1 tablet, and the fractional lower bound raises the dose precaution.
    assertEquals("333.33 - 500.0 mg/8 horas\n(0.67 - 1 comprimido de 500 mg cada 8 horas)", u.calcularPautaDosificacion());
    assertTrue(u.isPrecaucionDosis());
  }

  @Test
  public void dropsAndMonthsAreConverted() {
    DoseUtils u = utils(dose(10, 15, "mg", 6, 8, 1), presentation("gotas", 40, "mg", 1, 20));
    u.calcularDosisTotalDiariaPeso("6 kg");
    // 6 kg at 10–15 mg/kg gives 60–90 mg a day. Every 6 hours that is 15–22.5 mg a dose, which at
    // 40 mg/ml is 0.38–0.56 ml and at 20 drops/ml is 7.5–11.3 drops. Every 8 hours it is 20–30 mg,
    // which gives 0.5–0.75 ml or 10–15 drops.
    assertEquals("0.38 - 0.56 ml/6 horas ó 0.5 - 0.75 ml/8 horas\n(7.5 - 11.3 gotas cada 6 horas ó 10 - 15 gotas cada 8 horas)",
        u.calcularPautaDosificacion());
    u.calcularDosisTotalDiariaEdad("3 - 6 meses");
    // Months become years: 3/12 = 0.25 and 6/12 = 0.5.
    assertEquals(0.25f, u.getMinAge(), 0f);
    assertEquals(0.5f, u.getMaxAge(), 0f);
  }
}
