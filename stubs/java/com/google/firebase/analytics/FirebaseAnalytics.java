// Stand-in for Firebase Analytics, which needs Google's servers: the app only asks for its instance, which records nothing.
package com.google.firebase.analytics;

import android.content.Context;

public class FirebaseAnalytics {

    public static FirebaseAnalytics getInstance(Context context) {
        // Returns a new object on every call in this stub, unlike Firebase, which returns one
        // shared instance.
        return new FirebaseAnalytics();
    }
}
