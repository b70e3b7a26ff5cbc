/*
 * Base for the app's page screens. A subclass reports whether it has data, shows a page file and
 * names its background image. This class fetches the page plist from the client folder on the
 * server, keeps it on disk, and calls back into the subclass on the UI thread. handleEvent turns a
 * tapped ScreenElement into a landing screen or a web view.
 */
package com.quamelia;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.quamelia.entity.ScreenElement;
import com.quamelia.net.NetUtils;
import com.quamelia.storage.AppPreferences;
import com.quamelia.storage.FileHandler;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public abstract class BasicActivity extends AppCompatActivity {

    private static final String TAG = "BasicActivity";
    /**
     * Kept in a field because Picasso holds only a weak reference to a Target; a local one could
     * be collected before the bitmap arrives, and the background would then never be set.
     */
    private Target backgroundTarget;

    protected abstract boolean hasData();

    protected abstract void setupData(String fileName);

    protected abstract String getBackgroundFileName();

    /**
     * Built from the base URL, the client folder and the file name. The base is read anew on each
     * call, so changing the system property takes effect on the next request.
     */
    private String getClientURL(String fileName) {
        return new NetUtils().getBaseURL() + "clients/sampleclient/" + fileName;
    }

    /**
     * The download runs off the main thread because the GET blocks. A failed download leaves any
     * earlier copy on disk in place. With showWhenKept false, the call only refreshes that copy.
     */
    protected void setupInitialData(final String fileName, final boolean showWhenKept) {
        new Thread(() -> {
            String data = NetUtils.executeGetRequest(getClientURL(fileName));
            if (data != null) {
                new FileHandler(this).saveFile(fileName, data);
                if (fileName.equals("home.plist"))
                    new AppPreferences(this).setSetupDone(true);
            }
            if (showWhenKept) {
                runOnUiThread(() -> {
                    // Checked after the download attempt, so a page shows if this download or an
                    // earlier one left data. The toast appears only when neither did.
                    if (hasData())
                        setupData(fileName);
                    else
                        Toast.makeText(this, "Could not load this page. Please try again later.", Toast.LENGTH_LONG).show();
                });
            }
        }).start();
    }

    protected void setupBackground(final View view) {
        backgroundTarget = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                view.setBackground(new BitmapDrawable(getResources(), bitmap));
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
                Log.w(TAG, "Background not loaded: " + getBackgroundFileName());
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        };
        // Loading is asynchronous and the bitmap reaches the view through backgroundTarget.
        // Nothing is shown while loading, since onPrepareLoad is empty.
        Picasso.with(this).load(getClientURL(getBackgroundFileName())).into(backgroundTarget);
    }

    protected void handleEvent(ScreenElement screenElement) {
        // An element without a type key has a null type, and this call throws. Every type other
        // than landing opens a web view with typeExtra as its URL.
        if (screenElement.getType().equals("landing")) {
            Intent intent = new Intent(this, LandingActivity.class);
            intent.putExtra("landing", screenElement.getTypeExtra());
            intent.putExtra("title", screenElement.getTitle());
            startActivity(intent);
        } else {
            launchWebViewWithUrl(screenElement.getTypeExtra(), screenElement.getTitle(), false);
        }
    }

    protected void launchWebViewWithUrl(String url, String title, boolean unused) {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        startActivity(intent);
    }

    /**
     * True only when both keys are stored; AppPreferences gives null for either one that is
     * missing.
     */
    protected boolean isCredentialAvailable() {
        AppPreferences appPreferences = new AppPreferences(this);
        return appPreferences.getUsername() != null && appPreferences.getPassword() != null;
    }
}
