/*
 * Inflates the home layout and looks up its list, version text and banner web view once, so an
 * activity reads them as fields instead of calling findViewById.
 */
package com.quamelia.databinding;

import android.view.LayoutInflater;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quamelia.R;

public final class ActivityHomeBinding {

    public final LinearLayout mainLayout;
    public final ListView listView;
    public final TextView txtVersion;
    public final WebView bannerWebView;

    private ActivityHomeBinding(LinearLayout mainLayout) {
        this.mainLayout = mainLayout;
        listView = mainLayout.findViewById(R.id.listView);
        txtVersion = mainLayout.findViewById(R.id.txtVersion);
        bannerWebView = mainLayout.findViewById(R.id.bannerWebView);
    }

    public static ActivityHomeBinding inflate(LayoutInflater inflater) {
        // With no parent given, the root's XML layout params are ignored. The cast needs the
        // layout's root to be a LinearLayout.
        return new ActivityHomeBinding((LinearLayout) inflater.inflate(R.layout.activity_home, null, false));
    }

    public LinearLayout getRoot() {
        return mainLayout;
    }
}
