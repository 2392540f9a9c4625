// Stand-in for Firebase auth: the sign-in service can't be had here; nothing calls it beyond
// getInstance.
package com.google.firebase.auth;

public class FirebaseAuth {
    private static final FirebaseAuth instance = new FirebaseAuth();

    public static FirebaseAuth getInstance() {
        return instance;
    }
}
