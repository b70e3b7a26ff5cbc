/*
 * Runs the home screen. On creation it either renders the stored home screen definition and walks
 * its landing links, or hands off to setupInitialData when setup has not finished. It also shows a
 * push message passed in the intent's "title" extra, may require members-area credentials, sends
 * the Firebase messaging token to the backend and asks for the notification permission on Android
 * 13 and later. Credential checks run on a worker thread and report back through the handler with
 * codes 1, 2 and 3, and the codes for a failed check show the credentials dialog again.
 */
package com.quamelia;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.quamelia.adapters.ScreenAdapter;
import com.quamelia.databinding.ActivityHomeBinding;
import com.quamelia.entity.Screen;
import com.quamelia.entity.ScreenElement;
import com.quamelia.net.ApiService;
import com.quamelia.net.ApiServiceAdapter;
import com.quamelia.net.NetUtils;
import com.quamelia.storage.AppPreferences;
import com.quamelia.storage.FileHandler;
import com.quamelia.utils.StringUtils;

import java.util.HashSet;
import java.util.Set;

import okhttp3.OkHttpClient;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class HomeActivity extends BasicActivity {

    private static final String TAG = "HomeActivity";
    private ScreenAdapter adapter;

    ActivityHomeBinding binding;
    /**
     * Screen file names already handled by cachePage, so each file is loaded at most once; stays
     * null until the first cachePage call.
     */
    private Set<String> pages;
    public String externalRegistrationId;
    private String url;
    private int nbrAttempts;
    public String versionfetched="N";
    /**
     * Version code inserted into the download URL by getVersionNumber; it is 0 until something
     * assigns it.
     */
    public int versionNumberfromDB;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = ActivityHomeBinding.inflate(getLayoutInflater());
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        setContentView(binding.getRoot());

        // When setup is done, the stored home.plist is rendered before setupInitialData runs with
        // false. Otherwise only the background is drawn and setupInitialData gets true, because
        // there is no stored screen to render yet.
        if (new AppPreferences(this).isSetupDone()) {

            setupData("home.plist");
            setupInitialData("home.plist", false);
        } else {
            setupInitialData("home.plist", true);
            setupBackground(binding.mainLayout);
        }

        // A launch from a notification carries the message in the "title" extra and is shown in a
        // modal dialog; onNewIntent does the same when the activity is already running.
        if(getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("title")){
            String title = getIntent().getExtras().getString("title");
            Log.d(this.getClass().getName(), "Push message: " + title);
            promptAlert(title);
        }
        if("sampleclient".toLowerCase().contains("amfa")){
             checkForMemberNumber();
        }
        String loginPage = Screen.getLoginPage();
        // The credentials dialog appears only when the screen definition asks for login on the
        // home page and no credential is stored yet.
        if(loginPage != null && loginPage.equals("login=homepage")) {
            if (!isCredentialAvailable())
                promptForCredentials();
        }

        // The token arrives asynchronously. sendRegistrationIdToBackend then skips the network
        // call when the same token is already registered, so this can run on every launch.
        FirebaseMessaging
            .getInstance()
            .getToken()
            .addOnCompleteListener(task -> {
                if(task.isSuccessful() && task.getResult() != null){
                    sendRegistrationIdToBackend(task.getResult());
                }else {
                    Exception e = task.getException();
                    if(e != null) e.printStackTrace();
                }
            });
        // The request is made only on API 33 and later when the permission is missing, and only
        // when no rationale is due; after a single denial no request is made.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU &&
                ContextCompat.checkSelfPermission(HomeActivity.this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.POST_NOTIFICATIONS)) {
                // Request permission
                    ActivityCompat.requestPermissions(HomeActivity.this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, REQUEST_CODE_NOTIFICATION_PERMISSION);
            }
        }
        binding.bannerWebView.getSettings().setJavaScriptEnabled(true);

    }
    /**
     * Request code passed to requestPermissions; as an instance field it is already set by the
     * time onCreate runs.
     */
    int REQUEST_CODE_NOTIFICATION_PERMISSION = 123;
    @Override
    protected void onNewIntent(Intent intent){
        super.onNewIntent(intent);

        if(intent != null && intent.getExtras() != null && intent.getExtras().containsKey("title")){
            String title = intent.getExtras().getString("title");
            Log.d(this.getClass().getName(), "Push message: " + title);
            promptAlert(title);
        }
    }

    @Override
    protected boolean hasData() {
        return new AppPreferences(this).isSetupDone();
    }

    /**
     * Builds the list from the stored home.plist; if the file cannot be read it returns and leaves
     * the list without an adapter. Each tapped row is passed to handleEvent.
     */
    private void setupUI() {
        Screen screen = new FileHandler(this).getScreen("home.plist");
        if (screen == null) return;

        adapter = new ScreenAdapter(this, screen.getScreenElements());
        binding.listView.setAdapter(adapter);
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
        setupBackground(binding.mainLayout);
        if (fileName.equals("home.plist"))
            setupUI();
        cachePage(fileName);
        String appType=Screen.getAppType();
        if (appType != null){
            if(appType.equals("private")){
                checkForAppUpdate(new AppPreferences(this).getAppVersion());
            }
            try {
                PackageInfo pInfo = getApplicationContext().getPackageManager().getPackageInfo(getPackageName(), 0);
                int version = pInfo.versionCode;
                binding.txtVersion.setText("Version: "+version);
                TextView txtVersion=findViewById(R.id.txtVersion);
                txtVersion.setTextColor(getResources().getColor(R.color.list_view_text_color));
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Walks the screens depth-first along "landing" elements, using the return value of pages.add
     * to stop at names already seen. For example, if home links to A and B and A links back to
     * home, the order is home, A, the skipped return to home, then B. A file that is not stored
     * yet is passed to setupInitialData with false instead of being walked.
     */
    private void cachePage(String fileName) {
        if (pages == null) {
            pages = new HashSet<>();
        }
        if (pages.add(fileName)) {
            Screen screenPage = new FileHandler(this).getScreen(fileName);
            if (screenPage == null) {
                setupInitialData(fileName, false);
            } else {
                for (ScreenElement screenElement : screenPage.getScreenElements()) {
                    if (screenElement.getType().equals("landing")) {
                        cachePage(screenElement.getTypeExtra());
                    }
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_home, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the info item is handled here; every item, including that one, still goes to the
        // superclass.
        int id = item.getItemId();

        if (id == R.id.action_info) {
            showInfoScreen();
        }

        return super.onOptionsItemSelected(item);
    }

    private void showInfoScreen() {
        String infoURL = "http://apps.vendor.example/info/mobile_UAinfo.html";
        // Opens the info page in the in-app web view, titled "Info".
        launchWebViewWithUrl(infoURL, "Info", false);
    }

    private void checkForMemberNumber() {

        new AppPreferences(this);

    }

    private AsyncTask<Void, Void, String> memberNumberFetch = new AsyncTask<Void, Void, String>() {
        @Override
        protected String doInBackground(Void... params) {

            AppPreferences appPreferences = new AppPreferences(getApplicationContext());

            String url = String.format("", appPreferences.getUsername(), StringUtils.getMD5(appPreferences.getPassword()));
            String memberNumber = NetUtils.executeGetRequest(url);
            if (memberNumber != null) {
                return "";
            } else
                return null;

        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            updateMemberNumber(s);
        }
    };

    private AsyncTask<Void, Void, String> setOneSignalExternalID = new AsyncTask<Void, Void, String>() {
        @Override
        protected String doInBackground(Void... params) {
            return externalRegistrationId;

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }
    };

    /**
     * Reads the body from the URL given as the first parameter, stores it as the SID and puts it
     * in the action bar subtitle. Any exception ends the attempt quietly, and the result is always
     * null.
     */
    private AsyncTask<String, Void, String> SIDFetch = new AsyncTask<String, Void, String>() {
        @Override
        protected String doInBackground(String... params) {
            String sid = null;
            AppPreferences appPreferences = new AppPreferences(getApplicationContext());
            try {
                    OkHttpClient client = new OkHttpClient();

                    okhttp3.Request request = new okhttp3.Request.Builder()
                            .url(params[0])
                            .build();

                    okhttp3.Response response = client.newCall(request).execute();
                    sid = response.body().string();

                    appPreferences.setSID(sid);
                    getSupportActionBar().setSubtitle("SID: " + sid);
            } catch (Exception e) {
                e.toString();
            }
            return null;

        }

    };

    /**
     * The dialog cannot be dismissed by tapping outside it, and Cancel closes the activity, so the
     * home screen stays usable only after credentials are submitted.
     */
    private void promptForCredentials() {

        final AppPreferences appPreferences = new AppPreferences(this);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Members Only Area");

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.dialog_credentials, null);
        builder.setView(layout);

        final EditText etUsername = layout.findViewById(R.id.etUsername);
        final EditText etPassword = layout.findViewById(R.id.etPassword);

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                String deviceID = appPreferences.getRegId();
                // The username is URI-encoded, but in the password only spaces become "%20". For
                // example, "my pass" is hashed and later stored as "my%20pass".
                String username = Uri.encode(etUsername.getText().toString());
                String password = etPassword.getText().toString().replaceAll(" ", "%20");
                checkForAuthentication(username, password, deviceID);
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                HomeActivity.this.finish();
            }
        });
        builder.setCancelable(false);
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * The request runs on a new thread because it is a blocking network call. The outcome goes to
     * the handler: 1 means accepted, 2 means the server's reply contains the incorrect-credentials
     * marker, and 3 means no reply.
     */
    private void checkForAuthentication(final String username, final String password, final String deviceID) {
        final AppPreferences appPreferences = new AppPreferences(this);

        Thread thread = new Thread() {
            @Override
            public void run() {
                super.run();

                String checkURL = Screen.getLoginUrl();
                String passwordStr = StringUtils.getMD5(password);
                // The password is sent only as an MD5 hash, appended with the username and device
                // ID to the configured login URL.
                checkURL += String.format("&action=applogin&username=%s&password=%s&deviceID=%s", username.trim(), passwordStr.trim(), deviceID);

                // Log only the base URL so the password hash stays out of the log
                Log.i(TAG, "Login URL: "+Screen.getLoginUrl());

                String result = NetUtils.executeGetRequest(checkURL);

                String errorText = Screen.getIncorrectText();

                // If the screen definition gives no incorrect-credentials text, "<b>Incorrect" is
                // used. A reject needs both "errortext" and this text in the reply.
                if(errorText.length() < 1) errorText = "<b>Incorrect";

                if (result != null) {
                    if (result.contains("errortext") && result.contains(errorText)) {
                        handler.sendEmptyMessage(2);
                    }
                    else {
                        AppPreferences appPreferences = new AppPreferences(getApplicationContext());
                        appPreferences.updateUsernamePassword(username, password);
                        // Takes the word after "securitylevel=", so "ok&securitylevel=admin&x=1"
                        // gives "admin". If the reply has no such key, the pattern does not match
                        // and the whole reply is stored unchanged.
                        appPreferences.setSecurityLevel(result.replaceAll("(?s).*securitylevel=(\\w+).*", "$1"));
                        handler.sendEmptyMessage(1);
                    }
                } else {
                    handler.sendEmptyMessage(3);
                }


            }
        };
        thread.start();
    }



    private void authenticationOK() {
        AppPreferences appPreferences = new AppPreferences(this);
        String username = appPreferences.getUsername();
        String password = appPreferences.getPassword();
    }

    /**
     * Both failure paths show a toast and open the credentials dialog again. This repeats until a
     * login succeeds or the user cancels, which finishes the activity.
     */
    private void authenticationFailed() {
        Toast.makeText(this, "Wrong Credentials. Please try again.", Toast.LENGTH_LONG).show();
        this.promptForCredentials();
    }

    private void couldNotAuthenticate() {
        Toast.makeText(this, "Could not authenticate. Please try again.", Toast.LENGTH_LONG).show();
        this.promptForCredentials();
    }

    /**
     * Stores the value first and then reads it back from preferences for the subtitle.
     */
    private void updateMemberNumber(String response) {

        AppPreferences appPreferences = new AppPreferences(getApplicationContext());

        appPreferences.setMemberNumber(response);
        getSupportActionBar().setSubtitle("Member#: " + appPreferences.getMemberNumber());

    }

    /**
     * The stored version string is parsed as an integer, so a non-numeric value throws
     * NumberFormatException from here. The update opens only when both codes are positive and the
     * installed one is lower. For example, stored "42" and installed 40 open the release APK URL
     * ending in 42, shown through an ACTION_VIEW intent.
     */
    private void checkForAppUpdate(String currentVersion) {

        int latestVersionCode = Integer.parseInt(currentVersion);
        int installedVersionCode = 0;

        try {
            PackageInfo pInfo = getApplicationContext().getPackageManager().getPackageInfo(getPackageName(), 0);
            installedVersionCode = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (installedVersionCode > 0 && latestVersionCode > 0 && installedVersionCode < latestVersionCode) {
            Log.i(TAG, "Need to Update App");
            String downloadURL = String.format("https://apps.vendor.example/clients/%s/app-%s-release%d.apk", "sampleclient", "sampleclient", latestVersionCode);
            Toast.makeText(this, "Your version of this app is not current with the latest version available. Please follow prompts to download and update your app.", Toast.LENGTH_LONG).show();

            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse(downloadURL)));

        }
    }

    private void getVersionNumber(String respVersionfetchStatus) {
        // Acts only when the status is exactly "Y"; any other value, including null, does nothing.
        if("Y".equals(respVersionfetchStatus)){

            String downloadURL = String.format("https://apps.vendor.example/clients/%s/app-%s-release%d.apk", "sampleclient", "sampleclient", versionNumberfromDB);
            Toast.makeText(this, "Your version of this app is not current with the latest version available. Please follow prompts to download and update your app.", Toast.LENGTH_LONG).show();
            startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse(downloadURL)));
        }

    }

    /**
     * Modal message dialog; its OK button has no listener and only dismisses it.
     */
    private void promptAlert(String msg){

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Message");
        builder.setMessage(msg);

        builder.setCancelable(false);

        builder.setPositiveButton( "OK", null);

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    private void sendRegistrationIdToBackend(String newToken) {
        Log.i(TAG, "Token: " + newToken);
        AppPreferences appPreferences = new AppPreferences(this);

        // Skips registration when the device is registered and the stored ID equals the new token;
        // a changed token registers again.
        if (appPreferences.isDeviceRegistered() && appPreferences.getRegId().equals(newToken)) {
            Log.i(TAG, "Device already registered");
            return;
        }

        Log.i(TAG, "Need to register device");
        ApiService apiService = ApiServiceAdapter.getInstanceWithoutClient();

        PackageManager packageManager = getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The token is stored only on success; a failure leaves the stored ID unchanged, so the
        // next token callback tries again.
        apiService.registerDevice(newToken,
                getPackageName(), String.valueOf(packageInfo.getLongVersionCode()), appPreferences.getDeviceId(), new Callback<Response>() {
                    @Override
                    public void success(Response o, Response response) {
                        appPreferences.setRegId(newToken);

                    }

                    @Override
                    public void failure(RetrofitError error) {

                    }
                });

    }

    /**
     * Carries results from the login thread to the thread that created the activity, so the toasts
     * and dialogs run there. Codes other than 1, 2 and 3 are ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 3) {
                couldNotAuthenticate();
            } else if (msg.what == 2) {
                authenticationFailed();
            } else if (msg.what == 1){
                authenticationOK();
            }


        }
    };

    @Override
    protected String getBackgroundFileName() {
        return "DefaultBG.png";
    }


    /**
     * Removes the stored credentials without asking for new ones; the dialog returns only through
     * the login check in onCreate.
     */
    public void onLogout(View view) {
        new AppPreferences(this).removeLoginCredential();
        Toast.makeText(this, "Logged Out.", Toast.LENGTH_LONG).show();
    }

    /**
     * Public, with a View parameter: the signature Android needs for click handlers declared in
     * layout XML. Like the handlers below, it opens a fixed page in the in-app web view.
     */
    public void onCalendar(View view) {
        String calURL = "https://www.union-local.example/index_app.cfm?zone=/vendor/calendar.cfm&usecalsection=main";
        this.launchWebViewWithUrl(calURL, "Calendar", false);
    }

    public void onFacebook(View view) {
        String fbURL = "https://www.facebook.com/ExampleUnionLocal/";
        this.launchWebViewWithUrl(fbURL, "Facebook", false);
    }
    public void onTwitter(View view) {
        String twURL = "https://twitter.com/ExampleUnionLocal/";
        this.launchWebViewWithUrl(twURL, "Twitter", false);
    }
    public void onInstgram(View view) {
        String instURL = "https://www.instagram.com/exampleunionlocal/";
        this.launchWebViewWithUrl(instURL, "Instagram", false);
    }

}
