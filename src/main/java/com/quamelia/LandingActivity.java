/*
 * Shows one landing screen named by the intent's "landing" extra. If its definition file is stored
 * it is rendered at once and setupInitialData gets false; otherwise setupInitialData gets true.
 * setupData fills the list, removes the admin-only first entry for non-admin users, loads the
 * banner image from the server and records the background image name that getBackgroundFileName
 * passes to the base class. setupBackground comes last in onCreate so that it sees the name
 * setupData may have set.
 */
package com.quamelia;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.squareup.picasso.Picasso;
import com.quamelia.adapters.ScreenAdapter;
import com.quamelia.databinding.ActivityLandingBinding;
import com.quamelia.entity.Screen;
import com.quamelia.entity.ScreenElement;
import com.quamelia.net.NetUtils;
import com.quamelia.storage.AppPreferences;
import com.quamelia.storage.FileHandler;

import java.io.File;

public class LandingActivity extends BasicActivity {

    private static final String TAG = "LandingActivity";

    private ScreenAdapter adapter;
    private String landing;

    ActivityLandingBinding binding;
    private String bgFileName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityLandingBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // The launching intent must carry extras: "landing" names the screen file and "title" sets
        // the action bar title.
        landing = getIntent().getExtras().getString("landing");
        String title = getIntent().getExtras().getString("title");
        getSupportActionBar().setTitle(title);
        setupUI();

        if (new FileHandler(this).fileExists(landing)) {
            setupData(landing);
            setupInitialData(landing, false);
        } else {
            setupInitialData(landing, true);
        }
        setupBackground();
    }

    @Override
    protected boolean hasData() {
        // Uses the same file check as onCreate, so the base class and onCreate agree on whether
        // the screen is stored.
        return new FileHandler(this).fileExists(landing);
    }

    /**
     * The listener is attached before an adapter exists; it reads the adapter field only when a
     * row is tapped, after setupData has set it.
     */
    private void setupUI() {
        binding.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ScreenElement screenElement = (ScreenElement) adapter.getItem(position);
                handleEvent(screenElement);
            }
        });

    }

    @Override
    protected void setupData(String fileName) {

        // Always reads the screen named by the landing field; the fileName argument is not used.
        Screen screen = new FileHandler(this).getScreen(landing);
        if (screen == null) return;

        AppPreferences appPreferences = new AppPreferences(getApplicationContext());
        String securityLevel = appPreferences.getSecurityLevel();

        if (screen != null && screen.getScreenElements() != null) {

            // Hides the first entry only when it is titled exactly "Messaging (Admin Only)" and a
            // non-admin security level is stored. A null level, meaning no login has set one,
            // keeps the entry.
            if (securityLevel != null && !securityLevel.equals("admin") && screen.getScreenElements().size() > 0) {
                if (screen.getScreenElements().get(0).getTitle().equals("Messaging (Admin Only)"))
                    screen.getScreenElements().remove(0);
            }

            adapter = new ScreenAdapter(this, screen.getScreenElements());
            binding.listView.setAdapter(adapter);
            setupUI();
        }

        Picasso picasso = Picasso.with(this);
        picasso.setIndicatorsEnabled(false);
        // The banner URL is the base URL plus "clients", the client folder and the screen's third
        // image name, joined with File.separator, which is "/" on Android.
        picasso.load(new NetUtils().getBaseURL()
                + "clients"
                + File.separator
                + "sampleclient"
                + File.separator
                + screen.getImage3()).into(binding.imageViewBanner);

        // Read later by getBackgroundFileName; it stays null when setupData returns early or is
        // never called.
        bgFileName = screen.getImage2();

        binding.tvTitle.setText(screen.getName());
    }

    protected void setupBackground(){
        super.setupBackground(binding.mainLayout);
    }

    @Override
    protected String getBackgroundFileName() {
        return bgFileName;
    }

}
