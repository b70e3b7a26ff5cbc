/*
 * Robolectric tests that run the activities against VendorServer, started on a free port for each
 * test, with the base URL property pointing there. Downloads run on real threads, so settle polls
 * a condition while idling the main looper, which lets their UI posts run. Helpers open home,
 * follow list taps into landing screens and fill in the login dialog. Tests check screens, kept
 * files, preferences, toasts, dialogs and the recorded registrations.
 */
package com.quamelia;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.quamelia.entity.ScreenElement;
import com.quamelia.storage.AppPreferences;
import com.quamelia.storage.FileHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stub.VendorServer;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    private HttpServer server;
    /**
     * Both use the test application, so they share the preferences and files that the activities
     * use.
     */
    private final AppPreferences preferences = new AppPreferences(RuntimeEnvironment.getApplication());
    private final FileHandler files = new FileHandler(RuntimeEnvironment.getApplication());

    @Before
    public void startServer() throws Exception {
        server = VendorServer.start(0);
        // Set before any activity starts; NetUtils reads it on every call.
        System.setProperty("quamelia.baseURL", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        // The list is static, so it is cleared to keep one test's registrations out of the next
        // test's counts.
        VendorServer.registrations.clear();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    // Lets background work land on the main thread, until done or for a bounded time
    static void settle(BooleanSupplier done) throws InterruptedException {
        // At most 100 rounds of 20 ms sleep plus 100 ms of looper time, which is about 2 s of wall
        // time and 10 s of looper time. It then gives up silently, so a timeout shows only as a
        // later failed assertion.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    private HomeActivity startHome() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Covers both outcomes: a list adapter on success, or a toast when no page could be
        // loaded.
        settle(() -> home.binding.listView.getAdapter() != null || ShadowToast.shownToastCount() > 0);
        return home;
    }

    private static String title(ListView list, int position) {
        return ((ScreenElement) list.getAdapter().getItem(position)).getTitle();
    }

    private static LandingActivity openLanding(BasicActivity from, int position) throws Exception {
        ((ListView) from.findViewById(R.id.listView)).performItemClick(null, position, position);
        LandingActivity landing = Robolectric.buildActivity(LandingActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        settle(() -> landing.binding.listView.getAdapter() != null);
        return landing;
    }

    @Test
    public void homeShowsDownloadedPageThenKeptPageWithoutServer() throws Exception {
        // With the server stopped and nothing kept, the first start must fail to load and show the
        // toast.
        server.stop(0);
        startHome();
        assertEquals("Could not load this page. Please try again later.", ShadowToast.getTextOfLatestToast());
        // Restarted on the same port, because the base URL property still names it.
        server = VendorServer.start(server.getAddress().getPort());
        HomeActivity home = startHome();
        // Waits also for services.plist to be kept and for the background to be set, both of which
        // can arrive after the list shows.
        settle(() -> files.fileExists("services.plist") && home.binding.mainLayout.getBackground() != null);
        assertEquals("Member Services", title(home.binding.listView, 0));
        assertEquals(3, home.binding.listView.getCount());
        assertEquals("Version: 5", home.binding.txtVersion.getText().toString());
        assertNotNull(home.binding.mainLayout.getBackground());
        assertTrue(files.fileExists("services.plist"));

        server.stop(0);
        // With the server down, a fresh home must still show the kept page.
        assertEquals("Member Services", title(Robolectric.buildActivity(HomeActivity.class).setup().get().binding.listView, 0));
        // With the server still down, a home.plist that does not parse makes getScreen give null,
        // so no adapter is expected.
        files.saveFile("home.plist", "(");
        assertNull(startHome().binding.listView.getAdapter());
    }

    @Test
    public void landingPagesOpenAndHideAdminItemFromMembers() throws Exception {
        LandingActivity services = openLanding(startHome(), 0);
        assertEquals("Member Services", services.getSupportActionBar().getTitle());
        assertEquals("Member Services", services.binding.tvTitle.getText().toString());
        settle(() -> services.binding.imageViewBanner.getDrawable() != null);
        assertNotNull(services.binding.imageViewBanner.getDrawable());
        // No security level is stored yet, and the admin item is expected first.
        assertEquals("Messaging (Admin Only)", title(services.binding.listView, 0));
        assertEquals("Benefits", openLanding(services, 1).binding.tvTitle.getText().toString());
        files.saveFile("benefits.plist", "(");
        // The adapter stays null here, so openLanding's settle runs to its full limit.
        assertNull(openLanding(services, 1).binding.listView.getAdapter());

        // member hides the admin item and admin shows it again; each new home reads the stored
        // level.
        preferences.setSecurityLevel("member");
        assertEquals("Benefits", title(openLanding(startHome(), 0).binding.listView, 0));
        preferences.setSecurityLevel("admin");
        assertEquals("Messaging (Admin Only)", title(openLanding(startHome(), 0).binding.listView, 0));
    }

    @Test
    public void buttonsAndWebItemsOpenWebView() throws Exception {
        HomeActivity home = startHome();
        ((ViewGroup) home.binding.mainLayout.getChildAt(3)).getChildAt(0).performClick();
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        assertEquals("Calendar", web.getSupportActionBar().getTitle());
        assertTrue(shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl().contains("calendar.cfm"));

        // Item 2 is a web item; only the started intent is checked, not a loaded page.
        home.binding.listView.performItemClick(null, 2, 2);
        Intent item = shadowOf(home).getNextStartedActivity();
        assertEquals("https://www.union-local.example/", item.getStringExtra("url"));
        assertEquals("Our Website", item.getStringExtra("title"));
    }

    // Types into the members' dialog and answers whether it was asked again
    private boolean login(String username, String password) throws Exception {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.etUsername)).setText(username);
        ((EditText) dialog.findViewById(R.id.etPassword)).setText(password);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Stops when a new dialog replaces this one, meaning it was asked again, or when a
        // username gets stored, meaning login was accepted.
        settle(() -> ShadowAlertDialog.getLatestAlertDialog() != dialog || preferences.getUsername() != null);
        return ShadowAlertDialog.getLatestAlertDialog() != dialog;
    }

    @Test
    public void loginKeepsRightMemberAndAsksAgainOnFailure() throws Exception {
        startHome();
        // The login helper acts on this second start's dialog, since it is the latest one shown.
        HomeActivity home = startHome();
        assertTrue(login("bob", "wrong"));
        assertEquals("Wrong Credentials. Please try again.", ShadowToast.getTextOfLatestToast());
        // The right password with an ampersand added to the name must still be refused, so the
        // name has to reach the server as one value.
        assertTrue(login("bob&", "member123"));
        server.stop(0);
        // With the server down, a different toast from the wrong-password one is expected.
        assertTrue(login("bob", "member123"));
        assertEquals("Could not authenticate. Please try again.", ShadowToast.getTextOfLatestToast());

        server = VendorServer.start(server.getAddress().getPort());
        // false means no new dialog: login was accepted, and the name and the server's security
        // level were kept.
        assertFalse(login("bob", "member123"));
        assertEquals("bob", preferences.getUsername());
        assertEquals("member", preferences.getSecurityLevel());
        // Clears recorded dialogs, so the check below sees only what the new start shows. With
        // credentials kept, no dialog is expected.
        ShadowAlertDialog.reset();
        startHome();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        ((ViewGroup) home.binding.mainLayout.getChildAt(3)).getChildAt(4).performClick();
        assertEquals("Logged Out.", ShadowToast.getTextOfLatestToast());
        HomeActivity cancelled = startHome();
        // Cancelling the login dialog on a logged-out start is expected to finish the activity.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(cancelled.isFinishing());
    }

    @Test
    public void firstStartRegistersDeviceOnceAndPushShowsAlert() throws Exception {
        // Seeds kept credentials, the state that a successful login leaves.
        preferences.updateUsernamePassword("bob", "member123");
        startHome();
        // Waits until a regId is stored, which marks the device as registered.
        settle(preferences::isDeviceRegistered);
        Map<String, String> registration = VendorServer.registrations.get(0);
        assertEquals(preferences.getRegId(), registration.get("token"));
        assertEquals("com.quamelia", registration.get("packageName"));
        assertEquals("5", registration.get("versionCode"));
        assertEquals(preferences.getDeviceId(), registration.get("deviceId"));
        startHome();
        // A condition that never holds waits the full 2 s or so, giving a second registration time
        // to arrive before the count is checked.
        settle(() -> false);
        assertEquals(1, VendorServer.registrations.size());

        // A title extra is expected to show as the alert message, both on create and through a new
        // intent to a running activity.
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, new Intent().putExtra("title", "Meeting tonight")).setup();
        assertEquals("Meeting tonight", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        home.newIntent(new Intent().putExtra("title", "Vote tomorrow"));
        assertEquals("Vote tomorrow", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void privateAppOpensDownloadOfNewerVersionOnly() throws Exception {
        // The path is relative, so tests must run from the project root.
        String home = Files.readString(Path.of("stubs/data/clients/sampleclient/home.plist"));
        // A kept home.plist claims version 6, against the 5 sent at registration. Setup is marked
        // done before start.
        files.saveFile("home.plist", home.replace("appVersion = 5", "appVersion = 6"));
        preferences.setSetupDone(true);
        HomeActivity newer = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The expected address is not the test server's, although the base URL property points
        // there.
        assertEquals("https://apps.vendor.example/clients/sampleclient/app-sampleclient-release6.apk", shadowOf(newer).getNextStartedActivity().getDataString());
        files.saveFile("home.plist", home);
        // With the kept version matching, no activity is expected to start.
        assertNull(shadowOf(Robolectric.buildActivity(HomeActivity.class).setup().get()).getNextStartedActivity());
    }
}
