/*
 * Inflates the landing layout and caches its list, banner image and title text, in the same way as
 * the home binding.
 */
package com.quamelia.databinding;

import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quamelia.R;

public final class ActivityLandingBinding {

    public final LinearLayout mainLayout;
    public final ListView listView;
    public final ImageView imageViewBanner;
    public final TextView tvTitle;

    private ActivityLandingBinding(LinearLayout mainLayout) {
        this.mainLayout = mainLayout;
        listView = mainLayout.findViewById(R.id.listView);
        imageViewBanner = mainLayout.findViewById(R.id.imageViewBanner);
        tvTitle = mainLayout.findViewById(R.id.tvTitle);
    }

    public static ActivityLandingBinding inflate(LayoutInflater inflater) {
        // A root that is not a LinearLayout fails this cast. An id missing from the layout leaves
        // its field null rather than failing.
        return new ActivityLandingBinding((LinearLayout) inflater.inflate(R.layout.activity_landing, null, false));
    }

    public LinearLayout getRoot() {
        return mainLayout;
    }
}
