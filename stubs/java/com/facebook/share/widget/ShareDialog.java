// Stand-in for the Facebook SDK's ShareDialog (share service, not rebuilt): with no Facebook app to hand over to, shows the link in Facebook's web share page.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.Fragment;

import com.facebook.FacebookSdk;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {

    private static final String WEB_SHARER = "https://www.facebook.com/sharer/sharer.php";

    private final Activity activity;
    private final Fragment fragment;

    public ShareDialog(Activity activity) {
        this.activity = activity;
        this.fragment = null;
    }

    public ShareDialog(Fragment fragment) {
        this.activity = null;
        this.fragment = fragment;
    }

    /** Links can always be shared through the web share page. */
    public static boolean canShow(Class<? extends ShareContent> contentType) {
        return ShareLinkContent.class.isAssignableFrom(contentType);
    }

    public void show(ShareContent content) {
        if (!FacebookSdk.isInitialized()) {
            throw new IllegalStateException("The SDK has not been initialized, make sure to call "
                    + "FacebookSdk.sdkInitialize() first.");
        }
        Uri.Builder url = Uri.parse(WEB_SHARER).buildUpon();
        if (content.getContentUrl() != null) {
            url.appendQueryParameter("u", content.getContentUrl().toString());
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, url.build());
        if (fragment != null) {
            fragment.startActivity(intent);
        } else {
            activity.startActivity(intent);
        }
    }
}
