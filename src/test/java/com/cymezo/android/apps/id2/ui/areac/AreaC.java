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

/** Area C test support: the fragment on screen, deep links and a look into the database. */
final class AreaC {

  private AreaC() {}

  /** The app sets Picasso's singleton once per application: the next test's application sets it again. */
  static void forgetPicasso() throws Exception {
    java.lang.reflect.Field singleton = com.squareup.picasso.Picasso.class.getDeclaredField("singleton");
    singleton.setAccessible(true);
    singleton.set(null, null);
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
