/*
 * Gives one activity access to several offer-wall SDKs: WMManager shows its wall directly, Tapjoy
 * connection is passed to a TapjoyOfferHandler, and a third wall is shown through Sdk and
 * OfferWallAd. The lifecycle methods forward onResume and onPause to WMManager and activity start
 * and stop to Tapjoy.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;

import com.tapjoy.Tapjoy;
import com.white.mobi.sdk.WMManager;

public class OfferWallManager {
    private Context context;
    private Activity activity;
    private TapjoyOfferHandler offerHandler;

    public OfferWallManager(Context context,Activity activity,String value){
        this.context =context;
        this.activity = activity;
        offerHandler =new TapjoyOfferHandler(activity, context);

    }
    public void showOfferWall(String userId){
        WMManager.showOfferWall("YOUR_WHITEMOBI_APP_ID", userId);
    }
    public void connectTapjoy(String userId){
        offerHandler.connectTapjoy(userId);
    }

    /**
     * On each call it creates a config, sets the user ID on it, initializes Sdk, then shows the
     * wall, in that order.
     */
    public void showPersonaOfferWall(String userId){
        Sdk.createConfig();
        Sdk.config.setUserId(userId);
        Sdk.init(context,"YOUR_SDK_APP_ID");
        OfferWallAd.getInstance("YOUR_INHOUSE_APP_KEY").show();
    }

    public void onResume(){
        WMManager.onResume(activity);

    }
    public void onPause(){
        WMManager.onPause();
    }
    public void onActivityStart(){

        Tapjoy.onActivityStart(activity);
    }
    public void onActivityStop(){
        Tapjoy.onActivityStop(activity);
    }
}
