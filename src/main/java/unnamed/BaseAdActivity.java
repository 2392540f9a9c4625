/*
 * Hosts an ad in a fullscreen WebView and turns page script calls into activity actions.
 * initLayout builds a RelativeLayout, adds the WebView through onCreateContent and createWebView,
 * and then puts the test mode label on top. Store links are sent to the store app or store page.
 * Script can close the ad or report clicks and completion to an AdvertiseController. onDestroy
 * tears down the WebView, clears the shown flag and then tells the ad's listener that it closed.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Fullscreen activity that shows an ad in a WebView; subclasses prepare the ad in prepareAd() and
 * return it from getAd(), which onCreate already calls before prepareAd() to mark the ad shown.
 */
public abstract class BaseAdActivity<AD extends BaseAd> extends Activity {
    /**
     * Passed as the base URL when the ad markup is loaded as data; relative links in that markup
     * resolve against it.
     */
    private static final String BASE_URL = "fake://not/needed";
    public WebView webView;
    protected ProgressBar progressBar;
    protected TextView testModeLabel;
    protected RelativeLayout contentLayout;
    protected AD ad;
    public boolean isReady;

    protected BaseAdActivity() {
    }

    /**
     * Create/prepare ad before the layout is built
     */
    public abstract void prepareAd();

    /**
     * Return current prepared ad
     */
    public abstract AD getAd();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Marks the ad shown before any view exists; onDestroy sets it back to false.
        getAd().setShown(true);
        initLayout(savedInstanceState);
    }

    /**
     * Init layout and views of ad view
     *
     * @param savedInstanceState savedInstanceState from onCreate
     */
    protected void initLayout(Bundle savedInstanceState) {
        prepareAd();

        // Set after super.onCreate but before setContentView, so the views set below get the
        // fullscreen, title-less theme.
        setTheme(android.R.style.Theme_Black_NoTitleBar_Fullscreen);

        contentLayout = new RelativeLayout(this);
        contentLayout.setLayoutParams(new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Subclass content goes in first. The test mode label is added after it, so it is the last
        // child and draws above the WebView.
        onCreateContent(contentLayout, savedInstanceState);
        addTestModeLabel();

        setContentView(contentLayout);
    }

    /**
     * For overriding to create additional views;
     * This method called from oncreate after prepare & creation of base layout
     *
     * @param contentLayout      parent layout
     * @param savedInstanceState savedInstanceState from onCreate
     */
    public void onCreateContent(RelativeLayout contentLayout, Bundle savedInstanceState) {

        createWebView(contentLayout);
        // progressBar is set only if addProgressBar was called before this point. Bringing it to
        // the front keeps it above the WebView just added.
        if (progressBar != null) {
            progressBar.bringToFront();
        }
    }

    /**
     * For override if you need to custom loading url content
     */
    public void loadContent() {
        loadUrl();
    }

    /**
     * Loading url. Finishes current activity if url is empty.
     */
    protected void loadUrl() {
        // webView is null before createWebView runs and after destroyWebView, so the load is
        // skipped then.
        if (webView != null) {
            final String url = getAd().getUrl();
            if (TextUtils.isEmpty(url)) {
                finish();
            } else {
                webView.loadUrl(url);
            }
        }
    }

    /**
     * Loading html with base url. Finishes current activity if url is empty.
     */
    protected void loadHtmlWithBaseUrl() {
        if (webView != null) {
            final String url = getAd().getUrl();
            if (TextUtils.isEmpty(url)) {
                finish();
            } else {
                // The ad's url value is used as the HTML markup itself, not fetched. The last
                // argument is the history URL.
                webView.loadDataWithBaseURL(BASE_URL, url, "text/html", "UTF-8", "");
            }
        }
    }

    /**
     * Loading html as data. Finishes current activity if url is empty.
     */
    protected void loadHtml() {
        if (webView != null) {
            final String url = getAd().getUrl();
            if (TextUtils.isEmpty(url)) {
                finish();
            } else {
                webView.loadData(url, "text/html", "UTF-8");
            }
        }
    }

    /**
     * Return ad callback
     */
    public AdCallback getCallback() {
        return getAd().getListener();
    }

    /**
     * Show progressbar if exist
     */
    protected void showProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hide progressbar if exist
     */
    public void hideProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Create progressbar and add to view
     *
     * @param contentLayout content parent layout
     */
    protected void addProgressBar(RelativeLayout contentLayout) {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        progressBar = new ProgressBar(getApplicationContext());
        progressBar.setLayoutParams(layoutParams);
        // Starts hidden. showProgress and hideProgress toggle it, and both do nothing while it is
        // null.
        progressBar.setVisibility(View.GONE);

        contentLayout.addView(progressBar);
    }

    /**
     * Create/add test mode label.
     */
    protected void addTestModeLabel() {
        // The label view is made once and reused. It is attached only in test mode and only when
        // contentLayout exists, so calling this before initLayout builds the view but shows
        // nothing.
        if (testModeLabel == null) {
            testModeLabel = new TextView(this);
            testModeLabel.setText("TEST MODE");
            testModeLabel.setTextColor(Color.WHITE);
            testModeLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
            testModeLabel.setShadowLayer(1.5f, 5, 5, Color.BLACK);
            testModeLabel.setBackgroundColor(Color.parseColor("#59c0c0c0"));
        }
        if (contentLayout != null && AdManager.getInstance().isTestMode()) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

            contentLayout.addView(testModeLabel, layoutParams);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @JavascriptInterface
    public void skipAd() {
        finish();
    }

    @JavascriptInterface
    @Deprecated
    public void doAction(String state, String time) {
        // Both arguments are ignored; the call just forwards to replay, which is empty here.
        replay();
    }

    @JavascriptInterface
    public void closeAd() {
        finish();
    }

    @JavascriptInterface
    @Deprecated
    public void click() {
        reportClick();
    }

    @JavascriptInterface
    public void reportClick() {
        // Only an ad that is an AdvertiseController gets the click; for any other ad the call does
        // nothing.
        if (getAd() instanceof AdvertiseController) {
            AdvertiseController controller = (AdvertiseController) getAd();
            controller.onClick(controller.getAdUnitId());
        }
    }

    @JavascriptInterface
    public void reportFinished() {
        if (getAd() instanceof AdvertiseController) {
            AdvertiseController controller = (AdvertiseController) getAd();
            // Same type check as reportClick; completion is reported with the controller's own ad
            // unit id.
            controller.onFinished(controller.getAdUnitId());
        }
    }

    @JavascriptInterface
    public void replay() {
    }

    /**
     * Create chrome client that logs console messages
     *
     * @return configured chrome client
     */
    public WebChromeClient createChromeClient() {
        // Returning true marks the console message as handled after it is logged under the
        // chromium tag as message at source:line.
        return new ProgressChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                Logger.logInfoWithTag("chromium", consoleMessage.message() + " at "
                        + consoleMessage.sourceId() + ":" + consoleMessage.lineNumber());
                return true;
            }
        };
    }

    /**
     * Create webview and add to parent layout
     *
     * @param contentLayout parent layout
     */
    public void createWebView(RelativeLayout contentLayout) {

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

        // Both clients are set before loadContent, so the first navigation already goes through
        // them. The view is added only after loading starts, and it is still added if loadContent
        // finished the activity for an empty url.
        webView = new WebView(this);
        AdUtils.configureWebView(this, webView);
        webView.setWebViewClient(createWebViewClient());
        webView.setWebChromeClient(createChromeClient());
        loadContent();

        contentLayout.addView(webView, layoutParams);
    }

    /**
     * Create webview client
     *
     * @return configured web client
     */
    public WebViewClient createWebViewClient() {
        return new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Logger.logDebug("shouldOverrideUrlLoading: " + url);
                // Store links are opened outside the WebView, and returning true stops the WebView
                // from loading them. Every other url gets the default handling, which lets the
                // WebView load it.
                if (AdUtils.isStoreUrl(url)) {
                    openUrl(url);
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }
        };
    }

    /**
     * Opens the store by the "id" query parameter of the url, or the url itself if it has none.
     */
    public void openUrl(String androidUrl) {
        try {
            final Pattern pattern = Pattern.compile("(?<=[?&]id=)[^&\\n]+");
            final Matcher matcher = pattern.matcher(androidUrl);
            // If find fails, group throws IllegalStateException, which lands in the catch below
            // and falls back to opening the whole url. A null url ends up there as well.
            matcher.find();
            openStoreWithAppId(matcher.group(0));
        } catch (Throwable noAppId) {
            try {
                AdUtils.openStoreUrl(this, androidUrl);
            } catch (Throwable e) {
                // The failure is reported to the ad server asynchronously, with the url in the
                // message.
                AdManager.getInstance().restClient
                        .reportExceptionAsync(e, "Google Play opening failed with url: "
                                + androidUrl);
            }
        }
    }

    protected void openStoreWithAppId(String appId) {
        try {
            AdUtils.openStoreApp(this, appId);
        } catch (Throwable e) {
            AdManager.getInstance().restClient
                    .reportExceptionAsync(e, "Google Play opening failed with androidAppId: "
                            + appId);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 138 triggers the return hook; other results are only passed to super.
        if (requestCode == 138) {
            onReturnedFromStore();
        }
    }

    public void onReturnedFromStore() {
    }

    protected void loadUrlAsync(final String url) {
        // An empty url is ignored here, unlike loadUrl, which finishes the activity.
        if (TextUtils.isEmpty(url)) {
            return;
        }

        // post queues the load on the view's UI thread, so this may be called from a JavaScript
        // interface method. webView must not be null at the time of the call.
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.setBackgroundColor(Color.WHITE);
                webView.loadUrl(url);
            }
        });
    }

    public void destroyWebView() {
        if (webView != null) {
            // History and cache, including disk files, are cleared before destroy. Setting the
            // field to null makes later load calls skip.
            webView.clearHistory();
            webView.clearCache(true);
            webView.freeMemory();
            webView.destroy();
            webView = null;
        }
    }

    @Override
    public void onDestroy() {
        // The WebView goes first, then the shown flag is cleared. The listener's onClosed runs
        // only after super.onDestroy has returned.
        destroyWebView();
        final AD ad = getAd();
        if (ad != null) {
            ad.setShown(false);
        }
        super.onDestroy();

        final AdCallback callback = getCallback();
        if (callback != null) {
            callback.onClosed();
        }
    }
}
