/*
 * Exercises what the home activity does beyond direct taps: the sync chain that stamps times into
 * versionPrefs, the pending notifications behind the menu badge, the GDPR consent dialog and
 * incoming pushes. setUp keeps the activity returned by firstRun, and the tests wait on shared
 * preferences or NotificationsHelper counts with waitFor, because that work finishes
 * asynchronously. The helpers prefs, redDot, textOf and push are static so that other test classes
 * can call them; DeepLinkTest, for one, uses textOf.
 */
package com.cymezo.android.apps.id2.hub;

import static com.cymezo.android.apps.id2.TestApp.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.cymezo.android.apps.id2.R;
import com.cymezo.android.apps.id2.notifications.IdoctusFcmListenerService;
import com.cymezo.android.apps.id2.notifications.IdoctusShowMessageActivity;
import com.cymezo.android.apps.id2.notifications.v2.NotificacionesReactActivity;
import com.cymezo.android.apps.id2.ui.HomeActivity;
import com.cymezo.core.idoctus.model.db.notifications.NotificationsHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** What home does in the background: the sync chain, GDPR, the notifications inbox and pushes. */
@RunWith(RobolectricTestRunner.class)
public class HomeBackgroundTest {

  /**
   * The home activity from firstRun; the badge tests read its toolbar menu.
   */
  private HomeActivity home;

  @Before
  public void setUp() throws Exception {
    home = firstRun();
  }

  /**
   * Opens the same private preference file the app writes to, so a test can either seed a value
   * before a launch or check one afterwards.
   */
  static SharedPreferences prefs(String name) {
    return context().getSharedPreferences(name, Context.MODE_PRIVATE);
  }

  /** The home menu's notification badge (its red dot). */
  static View redDot(HomeActivity home) {
    // The alerts item uses a custom action view. The dot is a child of that view, and callers
    // click the dot's parent to open the inbox.
    View badge = ((Toolbar) home.findViewById(R.id.toolbar)).getMenu()
        .findItem(R.id.activity_main_alerts_menu_item).getActionView();
    return badge.findViewById(R.id.view_alert_red_circle);
  }

  @Test
  public void homeSyncRunsEachTaskInTurnAndFillsTheInbox() throws Exception {
    SharedPreferences version = prefs("versionPrefs");
    // Only lastRetosUpdate is waited on, with the longest timeout; the loop then reads the other
    // keys without waiting, so each of them must already be set by the time this one is.
    assertTrue(waitFor(() -> version.getLong("lastRetosUpdate", 0) > 0, 20000));
    for (String key : new String[] {"lastNotificacionesUpdate", "lastCheckSession", "lastUserBlockedUpdate",
        "lastFavoritesUpdate", "lastNotasUpdate", "lastAppsUpdate", "lastUpdate"}) {
      assertTrue(key, version.getLong(key, 0) > 0);
    }
    // The inbox counts as filled once the pending count reaches 2; the other tests here wait for
    // the same number before they touch the badge or send pushes.
    assertTrue(waitFor(() -> NotificationsHelper.getPendingNotificationsNumber(context()) == 2, 10000));
  }

  @Test
  public void theBadgeShowsUnreadNotificationsAndOpensTheInbox() throws Exception {
    assertTrue(waitFor(() -> NotificationsHelper.getPendingNotificationsNumber(context()) == 2, 20000));
    // Rebuilds the options menu so that the badge is redrawn from the new pending count before its
    // visibility is read.
    home.invalidateOptionsMenu();
    pump(300);
    assertEquals(View.VISIBLE, redDot(home).getVisibility());
    // The first run's tutorial can still wait there (started activities are read last-first).
    shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    ((View) redDot(home).getParent()).performClick();
    // nextStarted yields the intent that the badge click started, within the given number of
    // milliseconds.
    Intent inbox = nextStarted(10000);
    assertEquals(context().getPackageName() + ".NOTIFICACIONES_HOME", inbox.getAction());
    Activity screen = start(inbox);
    assertEquals(NotificacionesReactActivity.class, screen.getClass());
    assertTrue(textOf(screen.getWindow().getDecorView()).startsWith("Notificaciones"));
  }

  /**
   * Searches the tree depth-first and returns the first non-empty TextView text, or "" if there is
   * none. An empty TextView yields "", so the search moves on to its siblings. For example, a
   * layout whose first child is an empty TextView and whose second shows "Notificaciones" returns
   * "Notificaciones".
   */
  static String textOf(View v) {
    if (v instanceof TextView) return ((TextView) v).getText().toString();
    if (v instanceof android.view.ViewGroup) {
      android.view.ViewGroup g = (android.view.ViewGroup) v;
      for (int i = 0; i < g.getChildCount(); i++) {
        String t = textOf(g.getChildAt(i));
        if (!t.isEmpty()) return t;
      }
    }
    return "";
  }

  @Test
  public void gdprAcceptanceIsAskedThenPushedToTheServer() throws Exception {
    // Clearing acepta_gdpr makes the next home launch ask for consent. commit writes the value
    // synchronously, so it is already stored when the activity starts on the next line.
    prefs("loginPrefs").edit().putBoolean("acepta_gdpr", false).commit();
    HomeActivity again = (HomeActivity) start(new Intent(context(), HomeActivity.class));
    pump(300);
    // The consent dialog the new home shows; pressing back must dismiss it without accepting.
    Dialog closed = ShadowDialog.getLatestDialog();
    closed.onBackPressed();
    pump(300);
    assertFalse(closed.isShowing());
    // Home comes back from the notifications inbox, and asks again.
    drainStarted();
    ((View) redDot(again).getParent()).performClick();
    start(nextStarted(10000));
    // Returning to home from the inbox is what makes it ask again, even though the first dialog
    // was only dismissed.
    backTo(again);
    pump(300);
    // The latest dialog has to be a new instance that is showing, which proves home raised the
    // question again instead of keeping the dismissed dialog.
    Dialog gdpr = ShadowDialog.getLatestDialog();
    assertTrue("the GDPR dialog closed with back is not shown again", gdpr != closed && gdpr.isShowing());
    assertNotNull(gdpr.findViewById(R.id.boton_ok));
    gdpr.findViewById(R.id.boton_ok).performClick();
    // Accepting first sets a pending-push flag in loginPrefs. The next home launch sends the
    // acceptance, then clears the flag, and acepta_gdpr stays true.
    assertTrue(prefs("loginPrefs").getBoolean("acepta_gdpr_pending_push", false));
    start(new Intent(context(), HomeActivity.class));
    assertTrue(waitFor(() -> !prefs("loginPrefs").getBoolean("acepta_gdpr_pending_push", true), 15000));
    assertTrue(prefs("loginPrefs").getBoolean("acepta_gdpr", false));
  }

  /** A push as the messaging service delivers it, shown by the app; returns its tap's intent. */
  static Intent push(String id, String pid, String title, String url) throws Exception {
    // Builds the intent with the messaging service's receive action and puts the payload fields it
    // reads in as string extras.
    Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("id", id)
        .putExtra("title", title).putExtra("message", "Aviso").putExtra("url", url).putExtra("pid", pid);
    // Creates the service and delivers the intent once, with flags 0 and start id 1.
    Robolectric.buildService(IdoctusFcmListenerService.class, push).create().startCommand(0, 1);
    NotificationManager nm = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
    // The pid is also the notification id, so it has to be a numeric string; parseInt throws on
    // anything else.
    int n = Integer.parseInt(pid);
    assertTrue(waitFor(() -> shadowOf(nm).getNotification(n) != null, 10000));
    Notification shown = shadowOf(nm).getNotification(n);
    assertEquals(title, shadowOf(shown).getContentTitle().toString());
    // The saved intent is the one the notification's PendingIntent would fire on a tap; callers
    // start it to simulate that tap.
    return shadowOf(shown.contentIntent).getSavedIntent();
  }

  @Test
  public void aPushShowsANotificationWhoseTapOpensItsLinkAndMarksOnlyTheAppsOwnRead() throws Exception {
    assertTrue(waitFor(() -> NotificationsHelper.getPendingNotificationsNumber(context()) == 2, 20000));
    start(push("-1", "502", "Reto de la semana", "idoctus://reto/list"));
    // Starting the tap's intent leads on to a URL_DISPATCHER intent whose data is the push's url.
    Intent link = nextStarted(5000);
    assertEquals(context().getPackageName() + ".URL_DISPATCHER", link.getAction());
    assertEquals("idoctus://reto/list", link.getData().toString());

    // A push that carries another service's id is not the app's to mark read.
    start(push("7", "501", "Nueva calculadora", "idoctus://herramientas/list"));
    // The two pushes use different pids, so showing the second must leave the first notification's
    // PendingIntent usable.
    NotificationManager nm = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
    assertFalse("the second push cancelled the first one's tap",
        shadowOf(shadowOf(nm).getNotification(502).contentIntent).isCanceled());
    pump(1500); // markAsRead has reached the server before the inbox is fetched again
    // After the refetch the pending count drops from 2 to 1: only the first push marked an inbox
    // entry read.
    NotificationsHelper.fetchNotificaciones(context());
    assertTrue(waitFor(() -> NotificationsHelper.getPendingNotificationsNumber(context()) == 1, 10000));
  }
}
