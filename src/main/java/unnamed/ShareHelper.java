/*
 * Builds referral invitations for a referral code and sends them through a Facebook share dialog,
 * a composed tweet or an email app the user picks; it can also open the store listing. Each invite
 * text is assembled from string resources with the code appended, and the link is ref_link1
 * followed by "&referrer=" and the code. Errors in the three share methods are shown as a short
 * toast instead of being thrown.
 */
package unnamed;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.syrato.appbibi.R;
import com.twitter.sdk.android.core.TwitterAuthConfig;

import java.net.URL;

public class ShareHelper {

    private ShareCallbackManager callbackManager = ShareCallbackManager.Factory.create();
    private Activity activity;
    private ShareDialog shareDialog;

    public ShareHelper(Activity activity) {
        this.activity = activity;
        this.shareDialog = new ShareDialog(activity);
    }

    public void shareOnFacebook(String referral_code) {
        try {
            // Shares only when ShareDialog.canShow accepts ShareLinkContent. Otherwise it returns
            // without any feedback.
            if (ShareDialog.canShow(ShareLinkContent.class)) {
                ShareLinkContent content = new ShareLinkContent.Builder()
                        .setContentUrl(Uri.parse(activity.getString(R.string.ref_link1) + "&referrer=" + referral_code))
                        .setQuote(activity.getString(R.string.invite_caption) + activity.getString(R.string.invite_description) + activity.getString(R.string.invite_description4) + referral_code).build();
                shareDialog.show(content);
            }
        } catch (Exception e) {
            Toast.makeText(activity, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    public void shareOnTwitter(String referral_code) {
        try {
            String tweetUrl = activity.getString(R.string.ref_link1) + "&referrer=" + referral_code;
            // Building a URL first means a malformed link throws before any SDK setup, and the
            // catch turns that error into a toast.
            URL url = new URL(tweetUrl);
            // The SDK is initialised and configured again on every call, with three retries and
            // consumer credentials read from string resources, before the composer is shown.
            TwitterInitializer.initialize(activity);
            TwitterInitializer.configure(new TwitterConfigBuilder.Builder(activity).retryPolicy(new RetryPolicy(3))
                    .authConfig(new TwitterAuthConfig(activity.getString(R.string.twitter_Consumer_Key), activity.getString(R.string.twitter_Consumer_Secret))).debug(true).build());
            new TweetComposer.Builder(activity).url(url)
                    .text(activity.getString(R.string.invite_caption) + activity.getString(R.string.invite_description) + activity.getString(R.string.invite_description4) + referral_code)
                    .image(Uri.parse("https://i.imgur.com/VDSGdaq.png")).show();
        } catch (Exception e) {
            Toast.makeText(activity, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    public void shareByEmail(String referral_code) {
        try {
            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            // An empty recipient array leaves the To field blank for the user to fill in.
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[0]);
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.invite_name));
            emailIntent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.invite_caption) + activity.getString(R.string.invite_description) + activity.getString(R.string.invite_description2) +
                    activity.getString(R.string.ref_link1) + "&referrer=" + referral_code + activity.getString(R.string.invite_description3) + referral_code);
            // The message/rfc822 type steers the chooser toward email apps, and the chooser is
            // shown even when only one app matches.
            emailIntent.setType("message/rfc822");
            activity.startActivity(Intent.createChooser(emailIntent, "Choose an Email client"));
        } catch (Exception e) {
            Toast.makeText(activity.getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
        }
    }

    public void openPlayStore() {
        try {
            Uri uri = Uri.parse(activity.getString(R.string.str_url_market));
            Intent openPlayStoreIntent = new Intent(Intent.ACTION_VIEW, uri);
            activity.startActivity(openPlayStoreIntent);
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.ref_link1))));
        }
    }

}
