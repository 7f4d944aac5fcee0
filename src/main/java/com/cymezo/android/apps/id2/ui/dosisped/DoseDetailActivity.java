/*
 * Shows the detail text of an inhaled-drug entry. It reads a title and an HTML fragment from the
 * launching intent and puts the title in the toolbar. It then wraps the fragment in a fixed
 * stylesheet and loads the page into a WebView, while the menu offers back and home.
 */
package com.cymezo.android.apps.id2.ui.dosisped;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;

import com.cymezo.android.apps.id2.R;
import com.cymezo.core.idoctus.tools.IdoctusActivity;

public class DoseDetailActivity extends IdoctusActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dose_detail);

        Intent intent = getIntent();

        String drugTitle = intent.getStringExtra("inhalated_drug_title");
        String drugText = intent.getStringExtra("inhalated_drug_text");

        // Inicializar el idoctusToolbar
        initializeToolbar();

        // The toolbar has to be initialized first so that there is a toolbar to receive the title.
        setTitleToolbar(drugTitle);

        StringBuilder htmlContent = new StringBuilder();
        // The drug text is appended unescaped inside the body, so any tags it carries render as
        // HTML and pick up these rules, for example h1 headings in blue italic and table cells
        // with grey borders.
        htmlContent.append("<html><head><style type='text/css'>")
                .append("body {font-family: \"Helvetica\"; font-size: 13px; background: #ebebeb;} ")
                .append("h1 {font-size: 15px; color: #305180; font-style:italic; } ")
                .append("h2 {font-size: 14px; font-style: italic; } ")
                .append("h3 {font-size: 13px; font-style: italic; } ")
                .append("h4 {font-size: 12px; font-style: italic; } ")
                .append("h5 {font-size: 11px; font-style: italic; } ")
                .append("h6 {font-size: 10px; font-style: italic; } ")
                .append("p {text-indent:20px;} ")
                .append("table {font-family: 'Helvetica'; font-size: 11px; } ")
                .append("td { border: 1px solid #cecece; } ")
                .append(".azulnegrita {font-size: 15px; color: #305180; font-style:italic; } ")
                .append(".infocomplemancho p {text-indent:0px;} ")
                .append("table ul {list-style: none; padding: 0; margin: 0;} ")
                .append("table ul li {list-style: none;} ")
                .append("</style></head>")
                .append("<body>")
                .append(drugText)
                .append("</body></html>");

        WebView webView = (WebView)findViewById(R.id.webview);
        // The base URL is null and no history URL is given, so the page is a standalone document
        // decoded as UTF-8.
        webView.loadDataWithBaseURL(null, htmlContent.toString(), "text/html", "utf-8", null);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_home, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar up arrow behaves like back, and the home item jumps to the home screen; any
        // other item falls through to the superclass.
        if (id == android.R.id.home) {
            super.onBackPressed();
            return true;
        } else if (id == R.id.menu_home) {
            navigation.goHomeActivity();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
