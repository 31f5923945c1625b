package com.beltezo.rfidlock;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.beltezo.rfidlock.activity.LoginActivity;
import com.beltezo.rfidlock.activity.MainActivity;
import com.beltezo.rfidlock.activity.SplashActivity;
import com.beltezo.rfidlock.service.HeartbeatService;
import com.beltezo.rfidlock.service.LoadAdService;
import com.beltezo.rfidlock.service.LocationService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.Consumer;

import stubs.server.CompanyServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Log in, the main screen, the heartbeat, log out and exit, the splash ad, the announcement and the update gate. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppHost {

    // ------------------------------------------------------------------ the jobs

    @Test
    public void logInFromTheStartOpensMainAndStoresTheSession() {
        storeServerAddress();
        // The splash screen leads to the login screen; the activity that follow returns is cast to
        // LoginActivity, so the test fails if the splash opens anything else.
        LoginActivity login = (LoginActivity) follow(launch(SplashActivity.class), 3000);
        MainActivity main = logIn(login, "100001", "admin", "admin123");
        assertNotNull(main);
        SharedPreferences user = prefs("user_info");
        assertEquals(32, user.getString("key", "").length());
        assertEquals("100001", user.getString("cid", ""));
        assertEquals("Admin Zhang", user.getString("userxm", ""));
        assertTrue(user.getString("permission", "").contains("appaddorder"));
        assertTrue(user.getString("feature", "").contains("seal_photo"));
        assertTrue(user.getString("company_info", "").contains("Beltezo Demo Logistics"));
        assertTrue(user.getBoolean("can_write_rfid", false));
        assertEquals(2, user.getInt("number_of_check", 0));
    }

    @Test
    public void emailModeIsRememberedAndLogsIn() {
        storeServerAddress();
        LoginActivity login = launch(LoginActivity.class);
        // The toggle switches to e-mail mode; launching a fresh LoginActivity shows that the
        // choice was stored, because the new screen hides the company field and its button now
        // offers the normal login.
        login.findViewById(R.id.btnChangeType).performClick();
        LoginActivity again = launch(LoginActivity.class);
        assertEquals(View.GONE, again.findViewById(R.id.etCompanyNum).getVisibility());
        assertEquals(app().getString(R.string.normal_login), ((TextView) again.findViewById(R.id.btnChangeType)).getText().toString());
        // The company is passed empty because e-mail mode hides that field.
        assertNotNull(logIn(again, "", "guard@beltezo-demo.example", "guard123"));
        assertEquals("Guard Wang", prefs("user_info").getString("userxm", ""));
    }

    @Test
    public void mainScreenDimsCellsWithoutPermissionAndShowsSettings() {
        MainActivity main = logIn("guard", "guard123");
        GridView grid = main.findViewById(R.id.gvMenu);
        // guard has appsign (2) and appquery (4) only; 8 also needs canWriteRFID
        for (int i : new int[]{0, 1, 3, 8}) {
            // Alpha 50 marks a dimmed cell the user lacks permission for, and 255 a usable one.
            assertEquals("cell " + i, 50, icon(grid, i).getImageAlpha());
        }
        for (int i : new int[]{2, 4, 5, 9}) {
            assertEquals("cell " + i, 255, icon(grid, i).getImageAlpha());
        }
        View slot = grid.getAdapter().getView(6, null, grid); // an empty slot's cell, reused for cell 9
        // Passing the empty slot's view as the recycled view checks that the adapter makes it
        // visible again for a real cell.
        assertEquals(View.VISIBLE, grid.getAdapter().getView(9, slot, grid).getVisibility());
        main.findViewById(R.id.llSettings).performClick();
        // Settings is the pager's second page, index 1.
        assertEquals(1, ((android.support.v4.view.ViewPager) main.findViewById(R.id.viewPager)).getCurrentItem());
        assertEquals(app().getString(R.string.settings), ((TextView) main.findViewById(R.id.tv_title)).getText().toString());
        ListView settings = main.findViewById(R.id.lvSettings);
        assertEquals(7 + 1, settings.getAdapter().getCount()); // seven rows and the log-out footer
    }

    @Test
    public void heartbeatOfAnEndedKeyClosesScreensAndOpensLogin() throws Exception {
        MainActivity main = logIn("admin", "admin123");
        // The test relies on this second login of the same account ending the key the app holds.
        post("index.php/Api/User/login", "company_name=100001&username=admin&password=admin123"); // same user, another phone
        Intent heartbeat = startedService(HeartbeatService.class);
        // The recorded intent is used to build the service, and one start command with startId 1
        // sends a single heartbeat.
        ServiceController<HeartbeatService> service = Robolectric.buildService(HeartbeatService.class, heartbeat).create().startCommand(0, 1);
        assertEquals(LoginActivity.class.getName(), nextActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
        assertEquals(app().getString(R.string.already_login), ShadowToast.getTextOfLatestToast());

        logIn("admin", "admin123"); // the same service is started again and beats once more
        // The timestamp is removed first, so the wait below passes only if the second start
        // command writes a new one.
        prefs("rfid").edit().remove("heart_beat_time").commit();
        service.startCommand(0, 2);
        waitFor(() -> prefs("rfid").getLong("heart_beat_time", 0) > 0);
    }

    @Test
    public void logOutFromSettingsAndExitFromMain() {
        MainActivity main = logIn("admin", "admin123");
        ListView settings = main.findViewById(R.id.lvSettings);
        // The log-out button sits in the list footer at the last adapter position, so that view is
        // built directly from the adapter.
        View footer = settings.getAdapter().getView(settings.getAdapter().getCount() - 1, null, settings);
        footer.findViewById(R.id.btn_log_out).performClick();
        assertTrue(main.isFinishing());
        assertEquals(LoginActivity.class.getName(), nextActivity().getComponent().getClassName());

        MainActivity other = logIn("admin", "admin123");
        other.onBackPressed();
        // Back on the main screen only asks for confirmation; the screen stays open until the
        // positive button is clicked.
        AlertDialog quit = dialogWith(R.string.confirm_to_quit);
        assertFalse(other.isFinishing());
        click(quit, DialogInterface.BUTTON_POSITIVE);
        assertTrue(other.isFinishing());
    }

    @Test
    public void splashLoadsTheAdAndShowsItAtTheNextStart() {
        storeServerAddress();
        launch(SplashActivity.class);
        // The splash screen asked for LoadAdService; it is run here until it stops itself, so the
        // ad is stored before the next launch.
        runAdService();
        SharedPreferences rfid = prefs("rfid");
        assertEquals("ad-0001", rfid.getString("ad_token", ""));
        assertEquals(3, rfid.getInt("ad_time", 0));
        assertTrue(new File(rfid.getString("ad_image", "")).length() > 0);

        // The second launch reads the stored ad, so the ad layout replaces the default and the
        // countdown shows ad_time, 3.
        SplashActivity splash = launch(SplashActivity.class);
        assertEquals(View.VISIBLE, splash.findViewById(R.id.rl_ad).getVisibility());
        assertEquals(View.GONE, splash.findViewById(R.id.rl_default).getVisibility());
        assertEquals("3", ((TextView) splash.findViewById(R.id.tv_text_tip)).getText().toString());
        assertNotNull(((ImageView) splash.findViewById(R.id.iv_splash_pic)).getDrawable());
        splash.findViewById(R.id.rl_ad).performClick();
        Intent browser = nextActivity(); // started last, over the login screen
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(rfid.getString("ad_url", ""), browser.getDataString());
        // The login intent is taken after the browser's, so both starts are checked.
        assertEquals(LoginActivity.class.getName(), nextActivity().getComponent().getClassName());
    }

    @Test
    public void loginScreenShowsTheNewestAnnouncement() {
        storeServerAddress();
        launch(LoginActivity.class);
        AlertDialog dialog = waitForDialog(d -> "Welcome".equals(text(d, R.id.alertTitle)));
        assertTrue(text(dialog, android.R.id.message).startsWith("This is the stand-in company server."));
    }

    @Test
    public void versionOffTheWhiteListOffersTheUpdateAndDoesNotLogIn() throws Exception {
        // The white list of this extra server holds only "0.9", so the app's version is refused.
        CompanyServer old = serverWith(data -> data.put("white_list", JSON.parseArray("[\"0.9\"]")));
        try {
            storeAddress(old);
            LoginActivity login = launch(LoginActivity.class);
            fill(login, "100001", "admin", "admin123");
            login.findViewById(R.id.btnLogin).performClick();
            AlertDialog update = waitForDialog(d -> app().getString(R.string.new_version_tip).equals(text(d, android.R.id.message)));
            // After the refusal the button is usable again and no session key was stored.
            assertTrue(login.findViewById(R.id.btnLogin).isClickable());
            assertEquals("", prefs("user_info").getString("key", ""));
            click(update, DialogInterface.BUTTON_POSITIVE);
            // The positive button asks for the storage permission with request code 4; the test
            // grants it and delivers the result by calling onRequestPermissionsResult itself.
            assertEquals(4, shadowOf(login).getLastRequestedPermission().requestCode);
            shadowOf(login).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            login.onRequestPermissionsResult(4, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    new int[]{PackageManager.PERMISSION_GRANTED});
            Intent link = nextActivity(); // recorded only: no test follows the code's link
            assertEquals(Intent.ACTION_VIEW, link.getAction());
            assertTrue(link.getDataString().matches("https://.*\\.apk"));
        } finally {
            // The extra server is stopped in finally, even when an assertion fails.
            old.stop();
        }
    }

    // ------------------------------------------------------------------ rules and error paths

    @Test
    public void fieldsAreCheckedInOrderBeforeAnyRequest() {
        storeServerAddress();
        LoginActivity login = launch(LoginActivity.class);
        // Checks run in field order: company, then user name, then password, and a filled later
        // field does not skip an earlier empty one.
        assertRefused(login, "", "", "", R.string.company_num_empty);
        assertRefused(login, "100001", "", "", R.string.username_empty);
        assertRefused(login, "100001", "admin", "", R.string.password_empty);
        assertRefused(login, "", "admin", "", R.string.company_num_empty);
        // A seven-character company number is refused, while the six-character 100001 logs in
        // elsewhere.
        assertRefused(login, "1000012", "admin", "admin123", R.string.company_num_too_many);
        login.findViewById(R.id.btnChangeType).performClick(); // e-mail mode needs no company number
        // With no company check in e-mail mode, the empty user name is the first refusal.
        assertRefused(login, "", "", "x", R.string.username_empty);
    }

    @Test
    public void serverCodesShowTheirOwnTexts() {
        storeServerAddress();
        LoginActivity login = launch(LoginActivity.class);
        // A wrong password gives 1102, an unknown company 1101 and an unknown e-mail address 1103,
        // each shown with its own text.
        assertFailsWith(login, "100001", "admin", "wrong", R.string.code_1102);
        assertFailsWith(login, "999999", "admin", "admin123", R.string.code_1101);
        login.findViewById(R.id.btnChangeType).performClick();
        assertFailsWith(login, "", "nobody@beltezo-demo.example", "admin123", R.string.code_1103);
        assertEquals("", prefs("user_info").getString("key", ""));
    }

    @Test
    public void withoutAnAdTheOldOneIsDeletedAndTheSplashShowsItsDefault() throws Exception {
        // This server's data has no "ad" entry, so the ad service finds no ad to load.
        CompanyServer plain = serverWith(data -> data.remove("ad"));
        try {
            storeAddress(plain);
            File old = new File(app().getFilesDir(), "old-ad.jpg");
            // An 8 by 8 JPEG stands in for an earlier ad; the preferences point at it with token
            // "ad-old".
            ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", old);
            prefs("rfid").edit().putString("ad_token", "ad-old").putString("ad_image", old.getPath()).commit();
            launch(SplashActivity.class);
            runAdService();
            // The default "x" means this passes only if the token is stored as an empty string,
            // not when the key is removed.
            assertEquals("", prefs("rfid").getString("ad_token", "x"));
            assertFalse(old.exists());
            SplashActivity splash = launch(SplashActivity.class);
            assertEquals(View.VISIBLE, splash.findViewById(R.id.rl_default).getVisibility());
            assertEquals(View.GONE, splash.findViewById(R.id.rl_ad).getVisibility());
        } finally {
            plain.stop();
        }
    }

    @Test
    public void firstRunWithoutPlayServicesStoresAMapAndStartsLocation() {
        logIn("guard", "guard123");
        // The first login stores "amap" as the map setting and asks to start LocationService,
        // whose recorded intent startedService finds.
        assertEquals("amap", prefs("rfid").getString("map_setting", ""));
        assertNotNull(startedService(LocationService.class));
    }

    // ------------------------------------------------------------------ helpers

    /** Logs in through the login screen (company 100001) and returns the started main screen. */
    static MainActivity logIn(String user, String password) {
        storeServerAddress();
        return logIn(launch(LoginActivity.class), "100001", user, password);
    }

    static MainActivity logIn(LoginActivity login, String company, String user, String password) {
        fill(login, company, user, password);
        login.findViewById(R.id.btnLogin).performClick();
        Intent next = nextActivity();
        // Login must have started MainActivity and finished itself; the main screen is then
        // launched with that same intent.
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(login.isFinishing());
        return launch(MainActivity.class, next);
    }

    /**
     * All three fields are set, including the company field that e-mail mode hides.
     */
    static void fill(Activity login, String company, String user, String password) {
        ((EditText) login.findViewById(R.id.etCompanyNum)).setText(company);
        ((EditText) login.findViewById(R.id.etUsername)).setText(user);
        ((EditText) login.findViewById(R.id.etPassword)).setText(password);
    }

    private static void assertRefused(LoginActivity login, String company, String user, String password, int message) {
        fill(login, company, user, password);
        login.findViewById(R.id.btnLogin).performClick();
        // The toast is read straight after the click with no wait, so the refusal must happen on
        // the main thread before any request.
        assertEquals(app().getString(message), ShadowToast.getTextOfLatestToast());
        assertTrue(login.findViewById(R.id.btnLogin).isClickable());
    }

    private static void assertFailsWith(LoginActivity login, String company, String user, String password, int message) {
        // Clearing toasts stops an earlier identical toast from satisfying the wait below.
        ShadowToast.reset();
        fill(login, company, user, password);
        login.findViewById(R.id.btnLogin).performClick();
        // Polls until the server's failure code has produced its toast.
        waitFor(() -> app().getString(message).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(login.findViewById(R.id.btnLogin).isClickable());
    }

    static SharedPreferences prefs(String name) {
        return app().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /** The activity the app started last, waiting in real time for the network. */
    static Intent nextActivity() {
        // A one-element array lets the polling lambda hand the intent back.
        Intent[] next = new Intent[1];
        waitFor(() -> {
            // Each poll removes one recorded intent; permission-request intents are dropped, so
            // the caller gets the next real activity start.
            next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            return next[0] != null && !PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next[0].getAction());
        });
        return next[0];
    }

    /** Clicks a dialog button and runs what the dialog posts. */
    static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling the main looper runs what the click posted, such as dismissing the dialog or
        // starting an activity.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The intent of the last started service of this type (Robolectric only records them). */
    static Intent startedService(Class<?> type) {
        Intent found = null;
        // Every recorded service start is drained and the last matching one kept; intents of other
        // types are consumed too, and null is returned when none match.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if (type.getName().equals(i.getComponent().getClassName())) {
                found = i;
            }
        }
        return found;
    }

    /** Runs the LoadAdService the splash screen started, until it stops itself. */
    private static void runAdService() {
        Intent intent = startedService(LoadAdService.class);
        assertNotNull(intent);
        // The service is created and given one start command, then the test waits in real time
        // until it calls stopSelf.
        LoadAdService service = Robolectric.buildService(LoadAdService.class, intent).create().startCommand(0, 1).get();
        waitFor(() -> shadowOf(service).isStoppedBySelf());
    }

    static AlertDialog waitForDialog(java.util.function.Predicate<AlertDialog> which) {
        AlertDialog[] found = new AlertDialog[1];
        waitFor(() -> {
            // Every shown dialog is checked on each poll, so the last matching dialog that is
            // still showing wins.
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d instanceof AlertDialog && d.isShowing() && which.test((AlertDialog) d)) {
                    found[0] = (AlertDialog) d;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    static AlertDialog dialogWith(int message) {
        return waitForDialog(d -> app().getString(message).equals(text(d, android.R.id.message)));
    }

    static String text(Dialog dialog, int id) {
        TextView view = dialog.findViewById(id);
        // A missing view or null text gives "", so predicates can compare without null checks.
        return view == null || view.getText() == null ? "" : view.getText().toString();
    }

    private static ImageView icon(GridView grid, int position) {
        // A fresh cell view is built with no recycled view, so earlier cells cannot affect it.
        return grid.getAdapter().getView(position, null, grid).findViewById(R.id.iv_icon);
    }

    private static void storeAddress(CompanyServer other) {
        prefs("rfid").edit().putString("address", "http://127.0.0.1:" + other.getPort() + "/").commit();
    }

    /** A second stand-in server whose starting data differs from data.json as change says. */
    static CompanyServer serverWith(Consumer<JSONObject> change) throws Exception {
        // data.json is read relative to the working directory, and change edits the parsed copy
        // before it is written out.
        JSONObject data = JSON.parseObject(new String(Files.readAllBytes(Paths.get("stubs/server/data.json")), StandardCharsets.UTF_8));
        change.accept(data);
        Path file = Files.createTempFile("data", ".json");
        // The temporary data file is deleted when the JVM exits.
        file.toFile().deleteOnExit();
        Files.write(file, data.toJSONString().getBytes(StandardCharsets.UTF_8));
        // The server is started with port 0; callers read its port back through getPort.
        return CompanyServer.start(0, file);
    }

    /** A form POST to the stand-in from outside the app (another phone). */
    static String post(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getPort() + "/" + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        // Reading the response completes the request; the body is returned as text.
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }
}
