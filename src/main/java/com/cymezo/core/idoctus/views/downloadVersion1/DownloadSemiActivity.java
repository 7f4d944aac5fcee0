package com.cymezo.core.idoctus.views.downloadVersion1;

import com.cymezo.core.idoctus.views.download.DownloadActivity;

/**
 * Database download of the SEMI variant (reached from GetVersionDBActivity and ConfigFragment in
 * the com.taldedor.android.stwidoctus.idoctussemi package only). DownloadActivity already ends in
 * the SEMI welcome screen for that package, so this is the same screen under the SEMI name.
 */
public class DownloadSemiActivity extends DownloadActivity {
}
