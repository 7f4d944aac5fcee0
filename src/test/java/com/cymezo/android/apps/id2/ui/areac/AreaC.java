package com.cymezo.android.apps.id2.ui.areac;

import static com.cymezo.android.apps.id2.TestApp.*;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.cymezo.android.apps.id2.R;
import com.cymezo.core.idoctus.common.utils.DBUtils;

/** Test support for pathologies, the library, challenges and multimedia: the fragment on screen, deep links and a look into the database. */
final class AreaC {

  private AreaC() {}

  /** Taps the row of a list whose view shows the given text (the row is built as the list builds it). */
  static void tapRow(android.widget.AdapterView<?> list, String text) {
    for (int i = 0; i < list.getAdapter().getCount(); i++) {
      android.view.View row = list.getAdapter().getView(i, null, (android.view.ViewGroup) list);
      if (shows(row, text)) {
        list.performItemClick(row, i, list.getAdapter().getItemId(i));
        return;
      }
    }
    throw new AssertionError("no row shows " + text);
  }

  static boolean shows(android.view.View view, String text) {
    if (view instanceof android.widget.TextView) {
      return ((android.widget.TextView) view).getText().toString().contains(text);
    }
    if (view instanceof android.view.ViewGroup) {
      android.view.ViewGroup group = (android.view.ViewGroup) view;
      for (int i = 0; i < group.getChildCount(); i++) {
        if (shows(group.getChildAt(i), text)) return true;
      }
    }
    return false;
  }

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

  static Fragment shown(Activity activity) {
    return ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.container);
  }

  /** Waits until the container shows a fragment of the given class, and returns it. */
  @SuppressWarnings("unchecked")
  static <T extends Fragment> T waitShown(Activity activity, Class<T> type) throws Exception {
    if (!waitFor(() -> type.isInstance(shown(activity)) && shown(activity).getView() != null, 10000)) {
      throw new AssertionError("never shown: " + type.getSimpleName() + ", shown: " + shown(activity));
    }
    return (T) shown(activity);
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
