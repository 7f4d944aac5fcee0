package com.taldedor.android.threeways.stwidoctus;

import static com.cymezo.android.apps.id2.TestApp.*;
import static com.taldedor.android.threeways.stwidoctus.AreaE.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.cymezo.android.apps.id2.ui.HomeActivity;
import com.taldedor.android.threeways.stwidoctus.enumeraciones.CALCULADORA;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The clinical calculators, each reached from home through the tools list. */
@RunWith(RobolectricTestRunner.class)
public class CalculadorasTest {

  @Before
  public void setUp() throws Exception {
    phone();
  }

  @After
  public void tearDown() throws Exception {
    dropImageCache();
  }

  /** J-E-01: each of the 22 calculator rows of the tools list opens its calculator, titled with its name. */
  @Test
  public void eachCalculatorToolOpensItsCalculator() throws Exception {
    ListView lista = toolsList(homeWithTools());
    for (CALCULADORA cal : CALCULADORA.values()) {
      MainActivity main = tapTool(lista, cal);
      assertEquals(cal, shown(main).getCalculadora());
      assertEquals(cal.getNombre(main), main.getSupportActionBar().getTitle().toString());
      main.finish();
    }
  }

  /** J-E-04 (C1): MDRD-4 for a man of 60 with creatinine 1.0, then as a woman. */
  @Test
  public void mdrd4EstimatesTheFiltrationRate() throws Exception {
    MainActivity m = open(CALCULADORA.MDRD4);
    type(m, R.id.stw_mdrd4_compound_edad, "60");
    type(m, R.id.stw_mdrd4_compound_creatinina, "1");
    tapOutside(m);
    assertEquals(str(R.string.stw_mdrd4_results_filtrado), text(m, R.id.stw_result_content));
    assertEquals("81.01 ml / min / 1,73 m2", text(m, R.id.stw_result_content_second_line));
    view(m).findViewById(R.id.stw_hombremujer_mujer).performClick();
    pump(50);
    assertEquals("60.11 ml / min / 1,73 m2", text(m, R.id.stw_result_content_second_line));
  }
}
