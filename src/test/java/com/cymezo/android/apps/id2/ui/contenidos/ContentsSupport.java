package com.cymezo.android.apps.id2.ui.contenidos;

import static com.cymezo.android.apps.id2.TestApp.*;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.cymezo.android.apps.id2.R;
import com.cymezo.core.idoctus.common.utils.DBUtils;

/** Test support for pathologies, the library, challenges and multimedia: rows of a screen, links and a look into the database. */
final class ContentsSupport {

  private ContentsSupport() {}

  /** Taps the row of a screen's container (a child view) that shows the given text. */
  static void tapChild(android.view.ViewGroup container, String text) {
    for (int i = 0; i < container.getChildCount(); i++) {
      android.view.View row = container.getChildAt(i);
      if (shows(row, text)) {
        // A row without its own listener passes the tap to its container.
        (row.hasOnClickListeners() ? row : container).performClick();
        return;
      }
    }
    throw new AssertionError("no row shows " + text);
  }

  /** The page a web view shows last (its loadDataWithBaseURL). */
  static org.robolectric.shadows.ShadowWebView.LoadDataWithBaseURL page(android.webkit.WebView web) {
    return org.robolectric.Shadows.shadowOf(web).getLastLoadDataWithBaseURL();
  }

  /** Taps the link of the page whose address starts with the given text, as a user's tap reaches the page's client. */
  static void tapLink(android.webkit.WebView web, String start) {
    String html = page(web).data;
    int at = html.indexOf("href=\"" + start);
    if (at < 0) throw new AssertionError("no link " + start + " in " + html);
    String url = html.substring(at + 6, html.indexOf('"', at + 6));
    org.robolectric.Shadows.shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
  }

  /** Taps the side menu's entry with the given label. */
  static void tapDrawer(com.cymezo.android.apps.id2.ui.HomeActivity home, String label) {
    android.widget.ListView drawer = home.findViewById(R.id.left_drawer);
    for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
      Object item = drawer.getAdapter().getItem(i);
      if (label.equals(((com.cymezo.android.apps.id2.ui.menu.NavDrawerItem) item).getLabel())) {
        home.selectItem(i);
        return;
      }
    }
    throw new AssertionError("no menu entry " + label);
  }

  /** Follows a deep link as the app's own links do (the URL dispatcher's action). */
  static Activity openLink(String url) throws Exception {
    return start(new Intent("com.cymezo.android.apps.idoctus.URL_DISPATCHER", Uri.parse(url))
        .setPackage(context().getPackageName()));
  }

  /** The first column of the first row of a query on the installed database, or null. */
  static String query(String sql) {
    SQLiteDatabase db = SQLiteDatabase.openDatabase(DBUtils.getInstalledDatabasePath(context()), null,
        SQLiteDatabase.OPEN_READONLY);
    try (Cursor c = db.rawQuery(sql, null)) {
      return c.moveToFirst() ? c.getString(0) : null;
    } finally {
      db.close();
    }
  }
}
