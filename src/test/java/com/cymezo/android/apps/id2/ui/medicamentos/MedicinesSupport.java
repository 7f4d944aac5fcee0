package com.cymezo.android.apps.id2.ui.medicamentos;

import static com.cymezo.android.apps.id2.TestApp.*;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.cymezo.android.apps.id2.R;

import java.util.ArrayList;
import java.util.List;

/** Medicines test support: what a user sees and taps on the medicine screens. */
final class MedicinesSupport {

  private MedicinesSupport() {}

  /** The fragment the activity shows in its container, once its view is up. */
  static Fragment shown(FragmentActivity a) throws InterruptedException {
    pump(300);
    Fragment f = a.getSupportFragmentManager().findFragmentById(R.id.container);
    assertTrue("no screen shown", f != null && f.getView() != null);
    return f;
  }

  /** All the text a view shows, its children's joined by " | ". */
  static String text(View v) {
    if (v == null || v.getVisibility() != View.VISIBLE) return "";
    if (v instanceof TextView) return ((TextView) v).getText().toString();
    StringBuilder sb = new StringBuilder();
    if (v instanceof ViewGroup) {
      ViewGroup g = (ViewGroup) v;
      for (int i = 0; i < g.getChildCount(); i++) {
        String t = text(g.getChildAt(i));
        if (!t.isEmpty()) sb.append(sb.length() > 0 ? " | " : "").append(t);
      }
    }
    return sb.toString();
  }

  /** The text of every row of a list, as the list draws it. */
  static List<String> rows(ListView list) {
    List<String> out = new ArrayList<>();
    ListAdapter ad = list.getAdapter();
    if (ad == null) return out;
    for (int i = 0; i < ad.getCount(); i++) out.add(text(ad.getView(i, null, list)));
    return out;
  }

  static int indexOf(ListView list, String rowText) {
    List<String> r = rows(list);
    for (int i = 0; i < r.size(); i++) if (r.get(i).contains(rowText)) return i;
    throw new AssertionError("no row '" + rowText + "' in " + r);
  }

  /** Types into a search box and waits for the delayed search to run. */
  static void type(Activity a, int id, String s) throws InterruptedException {
    ((EditText) a.findViewById(id)).setText(s);
    org.robolectric.shadows.ShadowLooper.idleMainLooper(400, java.util.concurrent.TimeUnit.MILLISECONDS);
    pump(800);
  }
}
