/*
 * Feeds push messages and a token refresh straight into the app's Firebase service classes and
 * checks what the signed-in MainActivity and its stored data show afterwards. rewardMessage
 * switches the faked foreground state between two deliveries, so one reward takes the toast path
 * and the other the notification path. After each reward it checks the coin total on screen, and
 * the offer count in the specials list; after the first it also checks the total kept in shared
 * preferences. tokenRefresh checks that the refreshed token is stored and that a subscription to
 * the topic "global" follows.
 */
package com.syrato.appbibi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.ListView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.syrato.service.InstanceIDService;
import com.syrato.service.MessagingService;

import java.util.Collections;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class PushTest extends AppTestBase {

    /**
     * Builds a message whose single "data" entry is a JSON string with tag, earned coins, new
     * total, offer name and offer id; only the coins, the total and the offer id vary between
     * calls.
     */
    private static RemoteMessage reward(String coin, String total, String offerId) {
        Map<String, String> data = Collections.singletonMap("data",
                "{\"tag\":\"Shop\",\"coin\":\"" + coin + "\",\"tcoin\":\"" + total + "\",\"offer\":\"Quiz\",\"offer_id\":\"" + offerId + "\"}");
        return new RemoteMessage(data);
    }

    /**
     * Replaces the process list of the shadowed ActivityManager with one entry for this app's
     * package, marked foreground or cached, so the next message is delivered while the app counts
     * as in front or in background.
     */
    private static void appInFront(boolean front) {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.importance = front ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        process.pkgList = new String[]{RuntimeEnvironment.getApplication().getPackageName()};
        ActivityManager manager = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(manager).setProcesses(Collections.singletonList(process));
    }

    /** A12: a reward in front shows a toast, in background a notification; the total and offer are kept and shown. */
    @Test
    public void rewardMessage() throws Exception {
        MainActivity main = signedIn("Val").get();
        main.onClickSpecials(null);
        ListView offers = main.findViewById(R.id.lv_special_offers);
        // The list must hold its three special offers before any message arrives, so the later
        // counts of 2 and 1 show that each reward removed one entry.
        waitFor(() -> offers.getAdapter() != null && offers.getAdapter().getCount() == 3);
        MessagingService service = Robolectric.setupService(MessagingService.class);

        appInFront(true);
        service.onMessageReceived(reward("150", "650", "2"));
        waitFor(() -> text(main, R.id.tv_num).equals("650"));
        assertEquals("AppBiBi: Shop: You have earned 150 coins from Quiz", ShadowToast.getTextOfLatestToast());
        assertEquals(2, offers.getAdapter().getCount());
        assertEquals("650", main.getSharedPreferences("APPBEAT_COIN", Context.MODE_PRIVATE).getString("tcoin", null));

        appInFront(false);
        service.onMessageReceived(reward("300", "950", "1"));
        waitFor(() -> text(main, R.id.tv_num).equals("950"));
        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // Only the first posted notification is read, and its title is taken from the extras under
        // the standard android.title key.
        assertEquals("AppBiBi - Reward", shadowOf(notifications).getAllNotifications().get(0).extras.getString("android.title"));
        assertEquals(1, offers.getAdapter().getCount());
    }

    /** A12: a new token is saved and announced, and the app subscribes to the topic "global". */
    @Test
    public void tokenRefresh() throws Exception {
        signedIn("Wes");
        Robolectric.setupService(InstanceIDService.class).onTokenRefresh();
        String token = FirebaseInstanceId.getInstance().getToken();
        assertEquals(token, RuntimeEnvironment.getApplication().getSharedPreferences("ah_firebase", 0).getString("regId", null));
        waitFor(() -> FirebaseMessaging.getInstance().getTopics().contains("global"));
    }
}
