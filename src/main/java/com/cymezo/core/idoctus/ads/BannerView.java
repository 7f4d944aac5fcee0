/*
 * A LinearLayout that inflates R.layout.banner into itself and keeps a WebView and an ImageView
 * from that layout for callers to fill. Callers can replace these references, and hide collapses
 * both children and the banner itself.
 */
package com.cymezo.core.idoctus.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cymezo.core.idoctus.R;

public class BannerView extends LinearLayout {
    private WebView mWebView;
    private ImageView mImageView;

    public BannerView(Context context) {
        this(context, null);
    }

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        li.inflate(R.layout.banner, this, true);

        // This assumes R.layout.banner has a LinearLayout root whose first child is a WebView and
        // whose second is an ImageView. Any other order makes these casts fail.
        LinearLayout banner = (LinearLayout) getChildAt(0);

        mWebView = (WebView) banner.getChildAt(0);
        mImageView = (ImageView) banner.getChildAt(1);
    }

    public WebView getWebView() {
        return mWebView;
    }

    public ImageView getmImageView() {
        return mImageView;
    }

    /**
     * GONE, unlike INVISIBLE, frees the banner's space in the parent layout.
     */
    public void hide(){
        mWebView.setVisibility(GONE);
        mImageView.setVisibility(GONE);
        this.setVisibility(GONE);
    }

    /**
     * This only swaps the stored reference. The passed view is not added to the layout, so hide
     * afterwards affects it rather than the inflated one.
     */
    public void setWebView(WebView webView) {
        this.mWebView = webView;
    }

    public void setImageView(ImageView imageView) {
        this.mImageView = imageView;
    }
}
