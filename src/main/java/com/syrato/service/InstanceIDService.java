/*
 * Handles a refreshed Firebase instance ID token by saving it in private shared preferences under
 * "regId", logging whether a token arrived, and broadcasting it inside the app. Saving happens
 * before the "registrationComplete" broadcast, so a listener that receives it can read the stored
 * value back.
 */
package com.syrato.service;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;


public class InstanceIDService extends FirebaseInstanceIdService {

    private static final String TAG = InstanceIDService.class.getSimpleName();

    @Override
    public void onTokenRefresh() {

        super.onTokenRefresh();

        // The token may be null here; each step below passes it on unchanged.
        String token = FirebaseInstanceId.getInstance().getToken();

        saveRegistrationId(token);
        sendRegistrationToServer(token);

        // Notify local listeners that registration has completed
        Intent registrationComplete = new Intent("registrationComplete");
        registrationComplete.putExtra("token", token);
        // A local broadcast stays inside this app's process, and the token travels in the "token"
        // extra.
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);

    }

    private void sendRegistrationToServer(String token) {
        // The token itself is a credential and is not written to the log
        Log.e(TAG, "sendRegistrationToServer: " + (token != null ? "token received" : null));
    }

    private void saveRegistrationId(String token) {
        // Storing the registration Id in shared preferences
        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences(
                "ah_firebase", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("regId", token);
        // apply() updates the in-memory preferences at once and writes them to disk in the
        // background.
        editor.apply();
    }

}
