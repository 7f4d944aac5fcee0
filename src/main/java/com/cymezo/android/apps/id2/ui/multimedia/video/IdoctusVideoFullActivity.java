package com.cymezo.android.apps.id2.ui.multimedia.video;

/**
 * Full-screen video player of the multimedia module (extras "uri" String, "pos" int, "id"). It is
 * the visor-temas player, reached under the multimedia package.
 */
public class IdoctusVideoFullActivity extends com.taldedor.android.stwidoctus.visortemas.activities.IdoctusVideoFullActivity {
}
