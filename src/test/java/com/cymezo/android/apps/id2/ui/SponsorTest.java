/*
 * Robolectric tests of sponsor content: one types a search term and checks that a match trace row
 * is written to the local access log and the banner is hidden, the other logs in and opens a tool,
 * then checks that the second started screen embeds the sponsor's GIF as a base64 data URI. Both
 * drive the app through TestApp helpers that start queued intents and advance the main looper.
 */
package com.cymezo.android.apps.id2.ui;

import static com.cymezo.android.apps.id2.TestApp.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.cymezo.android.apps.id2.R;
import com.cymezo.android.apps.id2.ui.dosisped.DosingScreens;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The sponsored search keyword and the sponsor's logo on the welcome screen. */
@RunWith(RobolectricTestRunner.class)
public class SponsorTest {

  // A sponsored keyword typed in the general search
  @Test
  public void aSponsoredKeywordInTheGeneralSearchHidesTheBannerAndQueuesItsMatchTrace() throws Exception {
    // The first launch returns home, and tapping its search box queues the search screen's intent,
    // which is then started.
    HomeActivity home = firstRun();
    home.findViewById(R.id.ll_buscador).performClick();
    Activity search = start(nextStarted(5000));
    pump(300);
    ((EditText) search.findViewById(R.id.texto_buscado)).setText("ibup");
    // Advances the main looper's clock by 400 ms, so that work the search posts with a delay up to
    // then runs before the database is read.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    // Reads local.db directly and read-only, and counts access log rows for the match path; the
    // try-with-resources closes both the cursor and the database.
    try (SQLiteDatabase local = SQLiteDatabase.openDatabase(context().getDatabasePath("local.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
         Cursor c = local.rawQuery("SELECT count(*) FROM android_accesslog WHERE path = ?", new String[] {"/Ads/Buscador/Match/IBUPROFENO"})) {
      c.moveToFirst();
      // Exactly one row: a second trace for the same keyword would fail here just as a missing one
      // would.
      assertEquals(1, c.getInt(0));
    }
    assertEquals(View.GONE, search.findViewById(R.id.banner_view).getVisibility());
  }

  // The sponsor's GIF logo, for a user the back end lists a sponsor for
  @Test
  public void theWelcomeShowsTheSponsorsLogoToASponsoredUser() throws Exception {
    phone();
    typeAndLogIn(openLogin(), "marta@example.com", "clave2025");
    HomeActivity home = followTo(HomeActivity.class, 60000);
    pump(500);
    // Discards intents queued by the log-in, so that the later nextStarted calls see only what the
    // tool tap starts.
    drainStarted();
    grantZone("herramientas");
    home.findViewById(R.id.btn_tres).performClick();
    pump(500);
    DosingScreens.tapTool(home, 201);
    // The first screen started after the tap is launched but not checked; the welcome is the
    // second.
    start(nextStarted(2000));
    Activity welcome = start(nextStarted(2000));
    assertEquals(InterstitialActivity.class, welcome.getClass());
    WebView logo = welcome.findViewById(R.id.gif_sponsor);
    // Polls for up to 10 s until the web view has received a page through loadDataWithBaseURL.
    assertTrue(waitFor(() -> shadowOf(logo).getLastLoadDataWithBaseURL() != null, 10000));
    assertTrue(logo.isShown());
    byte[] gif = Files.readAllBytes(Paths.get("stubs/server/data/images/patrocinador.gif"));
    String data = shadowOf(logo).getLastLoadDataWithBaseURL().data;
    // The expected data URI is built from the stub server's own GIF bytes, so any change to that
    // file changes the assertion with it; the page HTML is the failure message.
    assertTrue(data, data.contains("data:image/gif;base64," + Base64.getEncoder().encodeToString(gif)));
    assertEquals("Con la colaboración de", ((TextView) welcome.findViewById(R.id.txt_sponsor)).getText().toString());
  }
}
