/*
 * Connects to Tapjoy and, once connected, requests the Offer_unit placement for a user and shows
 * it as soon as its content is ready. Dismissing that wall calls this object's onContentDismiss,
 * which requests a video_unit placement with this object as its listener and a video listener that
 * only logs. The TJPlacementListener methods on this class serve those video_unit placements,
 * while the offer wall has its own anonymous listener. Order is connectTapjoy, then
 * requestOfferPlacement from the connect callback, then the video chain on dismiss.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.tapjoy.TJActionRequest;
import com.tapjoy.TJConnectListener;
import com.tapjoy.TJError;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.TJPlacementVideoListener;
import com.tapjoy.Tapjoy;
import com.tapjoy.TapjoyLog;

import java.util.Hashtable;

public class TapjoyOfferHandler implements TJPlacementListener {
    private Activity activity;
    private Context context;
    /**
     * Replaced on each requestOfferPlacement call.
     */
    private TJPlacement offerPlacement;

    public TapjoyOfferHandler(Activity activity, Context context){
        this.activity=activity;
        this.context=context;
    }
    /**
     * userId is final so the connect listener can pass it on; the placement is only requested
     * after a successful connect.
     */
    public void connectTapjoy(final String userId){
        Hashtable connectFlags=new Hashtable();
        // Option flags go in a raw Hashtable, with the value passed as the string "true".
        connectFlags.put("TJC_OPTION_ENABLE_LOGGING","true");
        Tapjoy.setDebugEnabled(true);
        Tapjoy.connect(context, "YOUR_TAPJOY_SDK_KEY", connectFlags, new TJConnectListener() {
            @Override
            public void onConnectSuccess() {
                requestOfferPlacement(userId);
            }

            @Override
            public void onConnectFailure() {
                logConnectFailure();
            }
        });


    }
    /**
     * Sets the Tapjoy user ID before creating the placement so the request is tied to that user.
     */
    public void requestOfferPlacement(String userId){
        Tapjoy.setUserID(userId);
        this.offerPlacement=Tapjoy.getPlacement("Offer_unit", new TJPlacementListener() {
            @Override
            public void onRequestSuccess(TJPlacement tjPlacement) {
                // onRequestSuccess will be invoked when the content request has succeeded
                TapjoyLog.i("AppBiBi", "onRequestSuccess for placement " + tjPlacement.getName());
                // When no content is available this only logs; nothing retries the request.
                if(!tjPlacement.isContentAvailable()){
                    TapjoyLog.i("AppBiBi", "No Offerwall content available");
                }
            }

            @Override
            public void onRequestFailure(TJPlacement tjPlacement, TJError tjError) {
                TapjoyLog.i("AppBiBi","Offerwall error: "+tjError.message);
            }

            @Override
            public void onContentReady(TJPlacement tjPlacement) {
                TapjoyLog.i("AppBiBi", "onContentReady for placement " + tjPlacement.getName());
                // Content is shown the moment it is ready, so the wall opens with no further call.
                tjPlacement.showContent();
            }

            @Override
            public void onContentShow(TJPlacement tjPlacement) {
                TapjoyLog.i("AppBiBi", "onContentShow for placement " + tjPlacement.getName());

            }

            @Override
            public void onContentDismiss(TJPlacement tjPlacement) {
                TapjoyLog.i("AppBiBi", "onContentDismiss for placement " + tjPlacement.getName());
                // Closing the offer wall requests the video_unit placement below.
                TapjoyOfferHandler.this.onContentDismiss(tjPlacement);
            }

            // Purchase and reward requests from the offer wall are left empty here.
            @Override
            public void onPurchaseRequest(TJPlacement tjPlacement, TJActionRequest tjActionRequest, String s) {

            }

            @Override
            public void onRewardRequest(TJPlacement tjPlacement, TJActionRequest tjActionRequest, String s, int i) {

            }
        });
        // requestContent will call the onRequestSuccess and onRequestFailure callbacks provided above
        this.offerPlacement.requestContent();
    }

    public void logConnectFailure(){
        Log.e("AppBiBi", "Tapjoy connect call failed");
    }
    /**
     * Logs whether the video_unit request returned content.
     */
    @Override
    public void onRequestSuccess(TJPlacement tjPlacement) {
        Log.i("AppBiBi", "Tapjoy on request success, contentAvailable: " + tjPlacement.isContentAvailable());
    }

    @Override
    public void onRequestFailure(TJPlacement tjPlacement, TJError tjError) {
        // Logs the placement name and the SDK error message.
        Log.i("AppBiBi", "Tapjoy send event " + tjPlacement.getName() + " failed with error: " + tjError.message);

    }

    @Override
    public void onContentDismiss(TJPlacement tjPlacement) {
        Log.i("AppBiBi", "Tapjoy direct play content did disappear");
        // The offer wall's dismissal, and each dismissal of a video_unit placement, creates and
        // requests a new video_unit placement with this object as listener, so dismissals keep
        // chaining.
        TJPlacement directPlayPlacement = Tapjoy.getPlacement("video_unit", this);

        // Each callback only logs the placement name and, on error, the message.
        directPlayPlacement.setVideoListener(new TJPlacementVideoListener() {
            @Override
            public void onVideoStart(TJPlacement tjPlacement) {
                Log.i("AppBiBi", "Video has started has started for: " + tjPlacement.getName());
            }

            @Override
            public void onVideoError(TJPlacement tjPlacement, String errorMsg) {
                Log.i("AppBiBi","Video error: " + errorMsg + " for " + tjPlacement.getName());
            }

            @Override
            public void onVideoComplete(TJPlacement tjPlacement) {
                Log.i("AppBiBi", "Video has completed for: " + tjPlacement.getName());
            }
        });

        // Result arrives in onRequestSuccess or onRequestFailure of this object; since
        // onContentReady here is empty, nothing in this class calls showContent for the video
        // placement.
        directPlayPlacement.requestContent();
    }

    @Override
    public void onContentReady(TJPlacement tjPlacement) {

    }

    @Override
    public void onContentShow(TJPlacement tjPlacement) {

    }

    @Override
    public void onPurchaseRequest(TJPlacement tjPlacement, TJActionRequest tjActionRequest, String s) {

    }

    @Override
    public void onRewardRequest(TJPlacement tjPlacement, TJActionRequest tjActionRequest, String s, int i) {

    }
}
