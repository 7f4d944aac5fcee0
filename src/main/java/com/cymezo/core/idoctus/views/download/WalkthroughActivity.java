/*
 * Shows a seven-page tutorial in a ViewPager with a dot indicator. Each creation increments the
 * walkthrough_seen counter and logs the tutorial start; the close link logs completion and
 * finishes. The selected page is saved across recreation. On each resume the pager is rebuilt and,
 * 500 ms later, a posted runnable animates to the saved page and resyncs the dots.
 */
package com.cymezo.core.idoctus.views.download;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.cymezo.core.idoctus.R;
import com.cymezo.core.idoctus.common.utils.MyPageIndicatorWhite;
import com.cymezo.core.idoctus.tools.IdoctusActivity;
import com.cymezo.core.idoctus.views.download.adapter.TutorialAdapter;
import com.google.firebase.analytics.FirebaseAnalytics;

public class WalkthroughActivity extends IdoctusActivity {

    protected static final String TAG = "WalkthroughActivity";

    private FirebaseAnalytics firebaseAnalytics;

    private ViewPager pager;
    private MyPageIndicatorWhite pageIndicator;
    private TutorialAdapter adapter;

    /**
     * Updated by the page listener and saved in onSaveInstanceState, so a recreated activity
     * reopens on the same page.
     */
    int currentPage = 0;

    /**
     * Created with the activity, so mRunnable runs on the main thread and may touch the views.
     */
    Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_walkthrough);
        if (savedInstanceState != null) {
            currentPage = savedInstanceState.getInt("currentPage", 0);
        }

        pageIndicator = (MyPageIndicatorWhite) findViewById(R.id.pageIndicator);
        pager = (ViewPager) findViewById(R.id.tutorial);

        firebaseAnalytics = FirebaseAnalytics.getInstance(this);

        TextView textView = findViewById(R.id.btn_close);
        textView.setPaintFlags(textView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                firebaseAnalytics.logEvent(FirebaseAnalytics.Event.TUTORIAL_COMPLETE, null);
                finish();
            }
        });

        // Counted in every onCreate, so recreation after rotation also adds one; for example 0
        // becomes 1 on the first view.
        SharedPreferences sp = this.getSharedPreferences("appPreferences", Context.MODE_PRIVATE);
        int number = sp.getInt("walkthrough_seen",0);

        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("walkthrough_seen", (number + 1));
        editor.commit();

        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.TUTORIAL_BEGIN, null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        setTutorial();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removing the pending runnable keeps it from moving the pager after the activity is
        // paused.
        handler.removeCallbacks(mRunnable);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("currentPage", currentPage);
    }

    /**
     * Runs on every resume, replacing the listener and adapter each time.
     */
    private void setTutorial(){

        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            public void onPageScrollStateChanged(int state) {
            }

            public void onPageSelected(int position) {
                currentPage = position;
                pageIndicator.setActiveDot(position);
            }
        });

        // The dot count is fixed here rather than read from the adapter.
        pageIndicator.setTotalNoOfDots(7);
        pageIndicator.setActiveDot(0);
        pageIndicator.setDotSpacing(10);

        adapter = new TutorialAdapter(this);
        pager.setAdapter(adapter);
        // Jumps without animation while the dots still show 0; the delayed runnable then animates
        // and fixes the active dot.
        pager.setCurrentItem(currentPage);
        handler.postDelayed(mRunnable, 500);
    }

    /*
     * Moves the pager to the current page and refreshes the page indicator.
     */

    Runnable mRunnable = new Runnable() {

        @Override
        public void run() {
            pager.setCurrentItem(currentPage, true);

            pageIndicator.setActiveDot(currentPage);
            pageIndicator.invalidate();
        }

    };
}
