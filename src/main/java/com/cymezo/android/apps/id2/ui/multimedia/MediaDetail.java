package com.cymezo.android.apps.id2.ui.multimedia;

import android.os.Bundle;
import android.view.MenuItem;

import com.cymezo.android.apps.id2.R;
import com.cymezo.android.apps.id2.ui.IdoctusCallbackHelper;

/**
 * Host activity of one multimedia item: reads the int extra "id" and shows MediaDetailFragment
 * with it. Being an IdoctusCallbackHelper, it also hosts the related items the fragment opens.
 */
public class MediaDetail extends IdoctusCallbackHelper {

    protected static final String TAG = "MediaDetail";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container);
        initializeToolbar();
        setTitleToolbar(getResources().getString(R.string.ID_4000_titulo_controller));

        // A restored activity keeps the fragment the manager re-created.
        if (savedInstanceState == null) {
            int id = getIntent().getIntExtra("id", 0);

            Bundle bundle = new Bundle();
            bundle.putInt("id", id);
            MediaDetailFragment fragment = new MediaDetailFragment();
            fragment.setArguments(bundle);

            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.container, fragment)
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (id == R.id.menu_home) {
            navigation.goHomeActivity();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
