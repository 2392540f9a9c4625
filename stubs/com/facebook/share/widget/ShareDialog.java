// Stand-in for Facebook's share dialog: the sharing service can't be had here, so show(content)
// hands the quote and link to the device's share chooser.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {
    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    /** Whether this kind of content can be shown: links can. */
    public static boolean canShow(Class<?> contentType) {
        return ShareLinkContent.class.equals(contentType);
    }

    /** Shows the dialog for the content. */
    public void show(ShareLinkContent content) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, content.quote + " " + content.contentUrl);
        activity.startActivity(Intent.createChooser(intent, "Share on Facebook"));
    }
}
