/*
 * Turns Firebase data messages about earned coins into a user-facing message. If the app is in the
 * foreground, the message goes out as an in-app broadcast with a sound; if it is in the
 * background, it becomes a system notification. The new coin total and offer id are then saved.
 * Control flows from onMessageReceived to processMessageData, then to showNotification and
 * storeRewardState. After each saved reward, MainActivity.sessionActive is set true and the static
 * RewardListener, if one is set, is notified. Any parse failure is logged and the message is
 * dropped.
 */
package com.syrato.service;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.syrato.appbibi.MainActivity;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.NotificationHelper;

public class MessagingService extends FirebaseMessagingService {

    private static final String TAG = MessagingService.class.getSimpleName();

    private NotificationHelper notificationHelper;

    /**
     * Static, so one listener is shared across the process; storeRewardState calls it only when it
     * is non-null.
     */
    public static RewardListener rewardListener;

    public interface RewardListener {
        void onCoinsUpdated();
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {

        try {

            // The payload map's string form is parsed as JSON, and processMessageData then expects
            // a nested "data" object inside it.
            JSONObject data = new JSONObject(message.getData().toString());

            processMessageData(data);

        } catch (Exception e) {
            Log.e(TAG, "Exception: " + e.getMessage());
        }
    }

    private void processMessageData(JSONObject data) {

        // Empty strings mark absent optional fields; isNull is true for both JSON null and missing
        // keys, so those leave them empty.
        String offer_id = "", offer_name = "";

        try {

            JSONObject messageData = data.getJSONObject("data");

            // "tag", "coin" and "tcoin" are required; if any is missing, a JSONException is thrown
            // and nothing is shown or stored.
            String storeName = messageData.getString("tag");
            String coin = messageData.getString("coin");

            if (!messageData.isNull("offer"))
                offer_name = messageData.getString("offer");

            if (!messageData.isNull("offer_id"))
                offer_id = messageData.getString("offer_id");

            String totalCoin = messageData.getString("tcoin");

            String message = "";

            // For example, tag "Shop" and coin "5" with no offer give "You have earned 5 coins
            // from Shop"; adding offer "Survey" gives "Shop: You have earned 5 coins from Survey".
            if (offer_name.equals(""))
                message = "You have earned " + coin + " coins from " + storeName;
            else
                message = storeName + ": You have earned " + coin + " coins from " + offer_name;

            if (!NotificationHelper.isAppInBackground(getApplicationContext())) {

                Intent pushNotification = new Intent("pushNotification");
                pushNotification.putExtra("message", message);
                LocalBroadcastManager.getInstance(this).sendBroadcast(pushNotification);
                new NotificationHelper(getApplicationContext()).playNotificationSound();

            } else {

                Intent resultIntent = new Intent(getApplicationContext(), MainActivity.class);
                resultIntent.putExtra("message", message);

                showNotification(getApplicationContext(), "AppBiBi - Reward", message, resultIntent);

            }

            // Runs after either display path, so the reward is stored whether the app was in the
            // foreground or the background.
            storeRewardState(totalCoin, offer_id);

        } catch (JSONException e) {

            Log.e(TAG, "Json Exception: " + e.getMessage());

        } catch (Exception e) {

            Log.e(TAG, "Exception: " + e.getMessage());

        }

    }

    private void showNotification(Context context, String title, String message, Intent intent) {

        notificationHelper = new NotificationHelper(context);
        // These flags start MainActivity in a fresh task and clear any existing one.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        notificationHelper.showNotification(title, message, intent);

    }

    private void storeRewardState(String amount, String offerId) {

        SharedPreferences pref = getApplicationContext().getSharedPreferences("APPBEAT_COIN", MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();

        editor.putString("tcoin", amount);
        editor.putString("offer_id", offerId);

        editor.apply();

        MainActivity.sessionActive = true;

        if (rewardListener != null) rewardListener.onCoinsUpdated();
    }

}
