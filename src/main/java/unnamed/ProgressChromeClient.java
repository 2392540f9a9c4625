/*
 * WebView chrome client that calls the onHalfProgress hook once, when reported progress first
 * exceeds 50; progressReached is public and is never reset here.
 */
package unnamed;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class ProgressChromeClient extends WebChromeClient {

    public boolean progressReached;

    public void onHalfProgress() {
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        if (newProgress > 50 && !progressReached) {
            progressReached = true;
            onHalfProgress();
        }
        super.onProgressChanged(view, newProgress);
    }

}
