/*
 * Drives the library screens under Robolectric, starting each time from a fresh first run. A
 * campaign deep link shows a BibliotecaListFragment, whose rows must match the documentos_campanas
 * rows for that campaign. A tapped row starts a BibliotecaDetailActivity, where the ll_compartir
 * button either sends the document through a dialog or is hidden for a document that cannot be
 * shared. Each test repeats firstRun and openLink itself, so no test relies on another's state.
 */
package com.cymezo.android.apps.id2.ui.contenidos;

import static com.cymezo.android.apps.id2.TestApp.*;
import static com.cymezo.android.apps.id2.ui.contenidos.ContentsSupport.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.cymezo.android.apps.id2.R;
import com.cymezo.android.apps.id2.ui.biblioteca.BibliotecaDetailActivity;
import com.cymezo.android.apps.id2.ui.biblioteca.BibliotecaListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The library: campaigns synced from home, a campaign's documents, one document, sending it. */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

  @Test
  public void aCampaignLinkListsItsDocuments() throws Exception {
    firstRun();
    Activity screen = openLink("idoctus://biblioteca/medicamento/1");
    BibliotecaListFragment list = waitShown(screen, BibliotecaListFragment.class);
    ListView rows = list.getView().findViewById(R.id.list_apps);
    // query returns its count as text, so the adapter's row count is turned into a String before
    // the two are compared.
    assertEquals(query("SELECT count(*) FROM documentos_campanas WHERE id_campana = 1"), String.valueOf(rows.getAdapter().getCount()));
  }

  @Test
  public void aDocumentOpensInTheViewerAndIsSentToAPhone() throws Exception {
    firstRun();
    Activity screen = openLink("idoctus://biblioteca/medicamento/1");
    BibliotecaListFragment list = waitShown(screen, BibliotecaListFragment.class);
    tapRow(list.getView().findViewById(R.id.list_apps), "Ficha técnica de Termiprex");
    Intent next = nextStarted(5000);
    BibliotecaDetailActivity detail = (BibliotecaDetailActivity) start(next);
    assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_compartir).getVisibility());

    // Sent with no phone, the server refuses it.
    detail.findViewById(R.id.ll_compartir).performClick();
    // The dialog's boton_cancel is the button that sends, and here the phone field is left
    // untouched.
    ShadowDialog.getLatestDialog().findViewById(R.id.boton_cancel).performClick();
    // The outcome only shows as a toast once the send has been answered, so the toast text is
    // polled for up to 10 seconds instead of being read once.
    assertTrue("the refused send is not told as failed", waitFor(() -> "No se ha podido enviar el documento".equals(ShadowToast.getTextOfLatestToast()), 10000));

    detail.findViewById(R.id.ll_compartir).performClick();
    android.app.Dialog dialog = ShadowDialog.getLatestDialog();
    ((EditText) dialog.findViewById(R.id.mail)).setText("600123456");
    // The phone number has been typed into the field with id mail, and the same boton_cancel then
    // sends again from the dialog just opened.
    dialog.findViewById(R.id.boton_cancel).performClick();
    assertTrue(waitFor(() -> "El documento se ha enviado correctamente".equals(ShadowToast.getTextOfLatestToast()), 10000));
  }

  @Test
  public void aDocumentThatCannotBeSharedHidesTheSendButton() throws Exception {
    firstRun();
    Activity screen = openLink("idoctus://biblioteca/medicamento/1");
    BibliotecaListFragment list = waitShown(screen, BibliotecaListFragment.class);
    tapRow(list.getView().findViewById(R.id.list_apps), "Dosificación del paracetamol");
    Activity detail = start(nextStarted(5000));
    assertEquals(View.GONE, detail.findViewById(R.id.ll_compartir).getVisibility());
  }
}
