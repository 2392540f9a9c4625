/*
 * Login screen with two routes. The Facebook button asks AuthManager for a boolean result right
 * away. The Google button launches the sign-in intent from GoogleSignInHelper and reads the answer
 * in onActivityResult as an asynchronous task. Either success calls openMain, which starts
 * MainActivity and finishes this screen; either failure shows a long toast and leaves the user
 * here.
 */
package com.syrato.appbibi;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import unnamed.AuthManager;
import unnamed.GoogleSignInHelper;

/**
 * Signs in with Facebook or Google, then hands over to MainActivity, which logs in to the server.
 */
public class LoginActivity extends AppCompatActivity {

    private GoogleSignInHelper googleSignIn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Must be created in onCreate, because both onClickLoginGoogle and onActivityResult read
        // its client and requestCode.
        googleSignIn = new GoogleSignInHelper(getApplicationContext(), this);
    }

    public void onClickLoginFacebook(View v) {
        if (AuthManager.getInstance().logIn()) {
            openMain();
        } else {
            Toast.makeText(this, "Facebook login failed!", Toast.LENGTH_LONG).show();
        }
    }

    public void onClickLoginGoogle(View v) {
        // The request code from the helper is the one onActivityResult checks for below.
        startActivityForResult(googleSignIn.client.getSignInIntent(), googleSignIn.requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results carrying any other request code are left to super only.
        if (requestCode == googleSignIn.requestCode) {
            // Binding the listener to this activity lets the Tasks API drop it when the activity
            // stops, so the toast or openMain never runs on a stopped screen.
            GoogleSignIn.getSignedInAccountFromIntent(data).addOnCompleteListener(this, new OnCompleteListener<GoogleSignInAccount>() {
                @Override
                public void onComplete(Task<GoogleSignInAccount> task) {
                    if (task.isSuccessful()) {
                        openMain();
                    } else {
                        Toast.makeText(LoginActivity.this, "Google login failed!", Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
    }

    private void openMain() {
        startActivity(new Intent(this, MainActivity.class));
        // Finishing removes the login screen from the back stack, so Back from MainActivity does
        // not return here.
        finish();
    }
}
