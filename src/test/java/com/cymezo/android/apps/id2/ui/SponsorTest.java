package com.cymezo.android.apps.id2.ui;

import static com.cymezo.android.apps.id2.TestApp.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.cymezo.android.apps.id2.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Area D: the sponsored search keyword and the sponsor's logo on the welcome screen. */
@RunWith(RobolectricTestRunner.class)
public class SponsorTest {

  // J-D-30: a sponsored keyword typed in the general search
  @Test
  public void aSponsoredKeywordInTheGeneralSearchHidesTheBannerAndQueuesItsMatchTrace() throws Exception {
    HomeActivity home = firstRun();
    home.findViewById(R.id.ll_buscador).performClick();
    Activity search = start(nextStarted(5000));
    pump(300);
    ((EditText) search.findViewById(R.id.texto_buscado)).setText("ibup");
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    try (SQLiteDatabase local = SQLiteDatabase.openDatabase(context().getDatabasePath("local.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
         Cursor c = local.rawQuery("SELECT count(*) FROM android_accesslog WHERE path = ?", new String[] {"/Ads/Buscador/Match/IBUPROFENO"})) {
      c.moveToFirst();
      assertEquals(1, c.getInt(0));
    }
    assertEquals(View.GONE, search.findViewById(R.id.banner_view).getVisibility());
  }
}
