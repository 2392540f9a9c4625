/*
 * Groups small UI utilities used by activities: email validation, readable timestamps, rank
 * display, image loading through the shared Volley ImageLoader, and opening URLs in an external
 * app or inside a WebView. Most methods take the activity they act on as a parameter rather than
 * using the stored one.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Cache;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.syrato.app.AppController;
import com.syrato.appbibi.R;
import com.syrato.library.CircularNetworkImageView;

import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UiHelper {

    private Activity activity;

    // constructors
    public UiHelper() {
    }

    public UiHelper(Activity activity) {
        this.activity = activity;
    }

    public boolean isValidEmail(String email) {
        String expression = "^[_a-z0-9-]+(\\.[_a-z0-9-]+)*@[a-z0-9-]+(\\.[a-z0-9-]+)*(\\.[a-z]{2,})$";
        Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(email);
        return matcher.matches();
    }

    /**
     * timestamp is in seconds. The deprecated Date getters use the device's local time zone, and
     * getYear counts from 1900, hence the +1900 in the last format.
     */
    public String formatDate(long timestamp) {
        Date time = new Date(timestamp * 1000); //convert seconds to milliseconds
        Date today = new Date();
        Date yesterday = new Date(-1*24*60*60*1000);

        String[] months = {"Jan","Feb","Mar","Apr","May","Jun","Jul","Aug","Sep","Oct","Nov","Dec"};
        String[] days = {"","Mon","Tue","Wed","Thu","Fri","Sat","Sun"};

        int year = time.getYear();
        String month = months[time.getMonth()];
        int date = time.getDate();
        int hour = time.getHours();
        int min = time.getMinutes();
        String sDate = date+"";
        if (date < 10) {
            sDate = "0" + date;
        }
        String sMin = min+"";
        if (min < 10) {
            sMin = "0" + min;
        }

        // same day, yesterday, days of this week, days of this year, years ago
        if (today.getDate() == date && year == today.getYear() && time.getMonth() == today.getMonth()) {
            // Hours are not zero-padded, so 9:07 prints as "Today, 9:07".
            return "Today, " + hour + ":" + sMin;
        }else if (today.getDate() - date == 1 && year == today.getYear() && time.getMonth() == today.getMonth()) {
            return "Yesterday, " + hour+ ":" + sMin;
        } else if ( (today.getDate() - date <= 7)
                && (today.getDate() - date >= 3)
                && (year == today.getYear())
                && (time.getMonth() == today.getMonth()) ) {
            // getDay() returns 0 for Sunday, which is the last entry here
            return days[time.getDay() == 0 ? 7 : time.getDay()] + " " + hour+ ":" + sMin;
        } else if (year == today.getYear()) {
            return month + " " + sDate+ ", " + hour+ ":" + sMin;
        }

        // Other years get the form "Mar 05/" followed by the four-digit year, then ", 9:07".
        return month + " " + sDate+ "/" + (year + 1900) + ", " + hour+ ":" + sMin;
    }

    public void openUrl(String url, Activity parentActivity) {
        // startActivity throws ActivityNotFoundException when no installed app handles the URL.
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        parentActivity.startActivity(i);
    }

    public void showRankInfo(int score, Activity activity) {

        String level ;
        String profileRank;
        String percent ;
        String bonus;
        EditText et_rank;
        EditText et_bonus;

        TextView textView = activity.findViewById(R.id.tv_silver);
        et_rank = activity.findViewById(R.id.edittext_profile_rank);
        et_bonus = activity.findViewById(R.id.edittext_profile_bonus);

        // Below 5 shows bronze with a 0% bonus, 5 to 19 silver with 5%, and 20 or more gold with
        // 10%. For example, score 12 puts the silver level in tv_silver and "5%" after the bonus
        // label. All three views must exist in the given activity.
        if (score < 5) {
            level = activity.getString(R.string.tv_level_bronze);
            profileRank = activity.getString(R.string.tv_profile_rank) + level;
            percent = "0%";
            bonus = activity.getString(R.string.tv_profile_bonus) + percent;
            textView.setText(R.string.tv_level_bronze);
            et_rank.setText(profileRank);
            et_bonus.setText(bonus);
        }
        else if ((score >= 5)&&(score < 20)) {
            level = activity.getString(R.string.tv_level_silver);
            profileRank = activity.getString(R.string.tv_profile_rank) + level;
            percent = "5%";
            bonus = activity.getString(R.string.tv_profile_bonus) + percent;
            textView.setText(R.string.tv_level_silver);
            et_rank.setText(profileRank);
            et_bonus.setText(bonus);
        }
        else if (score >= 20) {
            level = activity.getString(R.string.tv_level_gold);
            profileRank = activity.getString(R.string.tv_profile_rank) + level;
            percent = "10%";
            bonus = activity.getString(R.string.tv_profile_bonus) + percent;
            textView.setText(R.string.tv_level_gold);
            et_rank.setText(profileRank);
            et_bonus.setText(bonus);
        }
    }

    public void loadNetworkImage(CircularNetworkImageView imageview, String url) {
        imageview.setImageUrl(url, AppController.getInstance().getImageLoader());

        // Read the cached entry, if any
        Cache cache = AppController.getInstance().getRequestQueue().getCache();
        Cache.Entry entry = cache.get(url);
        if (entry != null) {
            try {
                String data = new String(entry.data, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    public void loadImage(ImageView imageview, String url) {

        // Volley calls onResponse at once with isImmediate true and a null bitmap when the image
        // is not cached yet, then again when it arrives. The null check skips that first call. On
        // error the ImageView keeps its current content.
        AppController.getInstance().getImageLoader().get(
                url,
        new ImageLoader.ImageListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Volley","Image Load Error: " + error.getMessage());
            }

            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                if (response.getBitmap() != null) {
                    // load image into imageview
                    imageview.setImageBitmap(response.getBitmap());
                }
            }
        });

        // Read the cached entry, if any
        Cache cache = AppController.getInstance().getRequestQueue().getCache();
        Cache.Entry entry = cache.get(url);
        if (entry != null) {
            try {
                String data = new String(entry.data, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    public void loadWebPage(int id, String url,  Activity act) {

        // id must name a WebView in act's layout. JavaScript is enabled, and ExternalLinkClient
        // decides which links stay in the WebView.
        WebView webView = act.findViewById(id);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new ExternalLinkClient());
        Toast.makeText(act, "Loading...", Toast.LENGTH_LONG).show();
        webView.loadUrl(url);
    }

    // Custom WebView client to manage external link opening
    class ExternalLinkClient extends WebViewClient {
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            Uri uri = Uri.parse(url);

            // Links to the app's own host stay in this WebView
            if ("appsite.example".equals(uri.getHost())) {
                return false;
            }

            // Any other link is handed to an Activity that handles URLs
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            webView.getContext().startActivity(intent);
            return true;
        }
    }
}
