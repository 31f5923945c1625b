/*
 * Tests server selection and each settings row of the main screen under Robolectric, using
 * LoginTest's static helpers to log in, read preferences and take the next started intent. Started
 * screens are not followed automatically: each step checks the class named in the intent from
 * nextActivity and then starts it with launch. Settings that restart the app call System.exit, and
 * restarts installs a SecurityManager that turns the exit into an exception, records it and then
 * restores the previous manager. Results are checked in the "rfid" and "user_info" preferences and
 * in toast, dialog and view texts.
 */
package com.beltezo.rfidlock;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.beltezo.rfidlock.activity.LoginActivity;
import com.beltezo.rfidlock.activity.MainActivity;
import com.beltezo.rfidlock.activity.ShareActivity;
import com.beltezo.rfidlock.activity.SplashActivity;
import com.beltezo.rfidlock.activity.settings.AboutUsActivity;
import com.beltezo.rfidlock.activity.settings.ChangeServerActivity;
import com.beltezo.rfidlock.activity.settings.FeedbackActivity;
import com.beltezo.rfidlock.activity.settings.ModifyServerAddress;
import com.beltezo.rfidlock.activity.settings.ProfileActivity;
import com.beltezo.rfidlock.model.TitleContentEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;

import static com.beltezo.rfidlock.LoginTest.click;
import static com.beltezo.rfidlock.LoginTest.dialogWith;
import static com.beltezo.rfidlock.LoginTest.logIn;
import static com.beltezo.rfidlock.LoginTest.nextActivity;
import static com.beltezo.rfidlock.LoginTest.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Server choice and the settings rows of the main screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends AppHost {

    @Test
    public void serverChoiceFromTheStartStoresTheRegionAndOpensLogin() {
        // A stored cid and account, which choosing a server must clear.
        prefs("user_info").edit().putString("cid", "100001").putString("account", "admin").commit();
        // With no server address stored, the splash screen leads to the server choice.
        ChangeServerActivity choice = (ChangeServerActivity) follow(launch(SplashActivity.class), 3000);
        View save = choice.findViewById(R.id.titleView);
        // Saving with no region selected shows not_selected and leaves the address empty.
        save.performClick();
        assertEquals(app().getString(R.string.not_selected), ShadowToast.getTextOfLatestToast());
        assertEquals("", prefs("rfid").getString("address", ""));
        choice.findViewById(R.id.aty_choose_serve_check1).performClick(); // Asia: stored only, never called
        save.performClick();
        // After a region is picked, an address is stored; the "x" defaults show that cid and
        // account are kept as empty strings, not removed.
        assertTrue(prefs("rfid").getString("address", "").startsWith("http://"));
        assertEquals("", prefs("user_info").getString("cid", "x"));
        assertEquals("", prefs("user_info").getString("account", "x"));
        assertEquals(LoginActivity.class.getName(), nextActivity().getComponent().getClassName());
        assertTrue(choice.isFinishing());
    }

    @Test
    public void loginScreenOpensRegisterPage() {
        storeServerAddress();
        LoginActivity login = launch(LoginActivity.class);
        login.findViewById(R.id.tvRegister).performClick();
        assertEquals(ShareActivity.class.getName(), nextActivity().getComponent().getClassName());
    }

    @Test
    public void serverButtonListsFiltersAndSavesTheServersRegions() {
        storeServerAddress();
        // self is the address the local server's row is expected to save.
        String self = "http://127.0.0.1:" + server.getPort() + "/";
        ModifyServerAddress screen = serverList();
        ListView list = screen.findViewById(R.id.serverListView);
        // The list shows the two regions the server returns plus a final row for typing an
        // address.
        waitFor(() -> list.getAdapter().getCount() == 2 + 1); // two regions and the typed-address row
        ((SearchView) screen.findViewById(R.id.searchView)).setQuery("machine", false);
        assertEquals(1 + 1, list.getAdapter().getCount());
        screen.findViewById(R.id.tv_right_text_view).performClick();
        assertEquals(app().getString(R.string.not_selected), ShadowToast.getTextOfLatestToast());
        // Another address is stored first, so the later assertion proves that saving overwrote it.
        prefs("rfid").edit().putString("address", "http://old.invalid/").commit();
        // Row 0 of the filtered list; saving stores its address and its abbreviation.
        clickRow(list, 0);
        screen.findViewById(R.id.tv_right_text_view).performClick();
        assertEquals(self, prefs("rfid").getString("address", ""));
        assertEquals("LOCAL", prefs("rfid").getString("server_abbreviation", ""));
        assertEquals(LoginActivity.class.getName(), nextActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void serverButtonTakesATypedAddressFromTheLastRow() {
        storeServerAddress();
        String stored = prefs("rfid").getString("address", "");
        ModifyServerAddress screen = serverList();
        ListView list = screen.findViewById(R.id.serverListView);
        waitFor(() -> list.getAdapter().getCount() == 3);
        // Row 2 is the typed-address row; confirming its dialog while empty shows
        // address_cant_be_empty and changes nothing.
        clickRow(list, 2);
        click((AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE); // empty
        assertEquals(app().getString(R.string.address_cant_be_empty), ShadowToast.getTextOfLatestToast());
        assertEquals(stored, prefs("rfid").getString("address", ""));
        assertFalse(screen.isFinishing());
        clickRow(list, 2);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // editText walks the dialog's decor view depth-first and returns the first EditText.
        editText(dialog.getWindow().getDecorView()).setText("http://127.0.0.1:8080");
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        // The saved address gains a trailing slash.
        assertEquals("http://127.0.0.1:8080/", prefs("rfid").getString("address", ""));
        assertEquals(LoginActivity.class.getName(), nextActivity().getComponent().getClassName());
    }

    @Test
    public void profileShowsTheUserAndCompany() {
        // Row 0 opens the profile, filled from the server with the guard account's user and
        // company data.
        Activity profile = openRow(logIn("guard", "guard123"), 0, ProfileActivity.class);
        assertEquals("Guard Wang", text(profile, R.id.tvName));
        assertEquals("13800000002", text(profile, R.id.tvTel));
        assertEquals("Beltezo Demo Logistics", text(profile, R.id.tvCompanyName));
        assertEquals("Li Ming", text(profile, R.id.tvCompanyContact));
        assertEquals("010-55500101", text(profile, R.id.tvCompanyFax));
    }

    @Test
    public void mapChoiceKeepsAMapWithoutPlayServices() {
        MainActivity main = logIn("admin", "admin123");
        ListView rows = main.findViewById(R.id.lvSettings);
        // Row 1 is the map setting: picking item 1 still leaves map_setting at the value of item
        // 0, because the check for that map's services does not report success here, and each
        // choice still restarts the app.
        assertTrue(restarts(() -> pick(rows, 1, 1))); // Google: Play services do not answer SUCCESS here
        assertEquals("amap", prefs("rfid").getString("map_setting", ""));
        assertTrue(restarts(() -> pick(rows, 1, 0)));
        assertEquals("amap", prefs("rfid").getString("map_setting", ""));
        assertEquals("AMap", rowContent(rows, 1));
        Intent restart = nextActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        // The restart intent clears the task, so the old screens do not remain.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void externalReaderChoiceIsStored() {
        MainActivity main = logIn("admin", "admin123");
        ListView rows = main.findViewById(R.id.lvSettings);
        // Row 2 stores the reader type: item 1 gives "usb" and item 0 gives "ble", with no
        // restart.
        pick(rows, 2, 1);
        assertEquals("usb", prefs("rfid").getString("bluetooth_or_usb", ""));
        assertEquals(app().getString(R.string.usb), rowContent(rows, 2));
        pick(rows, 2, 0);
        assertEquals("ble", prefs("rfid").getString("bluetooth_or_usb", ""));
    }

    @Test
    public void languageChangesTheTextsAndTheSharePage() {
        MainActivity main = logIn("admin", "admin123");
        ListView rows = main.findViewById(R.id.lvSettings);
        assertEquals("Profile", rowTitle(rows, 0));
        // Row 3 item 1 stores language "1" and restarts; the restarted screen shows Chinese titles
        // and the share page uses the zh-cn path.
        assertTrue(restarts(() -> pick(rows, 3, 1)));
        assertEquals("1", prefs("rfid").getString("language", ""));
        ListView chinese = restarted().findViewById(R.id.lvSettings);
        assertEquals("个人信息", rowTitle(chinese, 0));
        assertEquals("中文 (简体)", rowContent(chinese, 3));
        assertTrue(sharePage(chinese).endsWith("/index.php/Login/share/l/zh-cn"));

        RuntimeEnvironment.setQualifiers("zh-rCN"); // now the phone itself speaks Chinese
        // Item 2 stores "2": the app's own resources still resolve to the device's Chinese, while
        // the restarted screen and the share page use English.
        assertTrue(restarts(() -> pick(chinese, 3, 2)));
        assertEquals("2", prefs("rfid").getString("language", ""));
        ListView english = restarted().findViewById(R.id.lvSettings);
        assertEquals("设置", app().getString(R.string.settings));
        assertEquals("Profile", rowTitle(english, 0));
        String url = sharePage(english);
        assertEquals("http://127.0.0.1:" + server.getPort() + "/index.php/Login/share/l/en-us", url);
    }

    @Test
    public void feedbackNeedsAllFieldsAndIsSent() {
        // Row 4 opens feedback; each pass confirms while a field is still empty, expects the
        // toast, then fills the next field, so all four must be set before the send succeeds.
        Activity feedback = openRow(logIn("admin", "admin123"), 4, FeedbackActivity.class);
        String[] values = {"Li", "13800000009", "li@example.org", "The seal screen is slow"};
        int[] fields = {R.id.etContact, R.id.etTel, R.id.etEmail, R.id.etFeedbackContent};
        for (int i = 0; i < fields.length; i++) {
            feedback.findViewById(R.id.btnConfirm).performClick();
            assertEquals(app().getString(R.string.feedback_content_cant_empty), ShadowToast.getTextOfLatestToast());
            ((EditText) feedback.findViewById(fields[i])).setText(values[i]);
        }
        feedback.findViewById(R.id.btnConfirm).performClick();
        // The screen stays open until the success dialog's positive button is pressed.
        AlertDialog done = dialogWith(R.string.feedback_upload_success);
        assertFalse(feedback.isFinishing());
        click(done, DialogInterface.BUTTON_POSITIVE);
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void aboutShowsTheVersionAndOpensDialerAndBrowser() {
        // Row 5 opens the about screen; the phone and website rows only record their intents.
        Activity about = openRow(logIn("admin", "admin123"), 5, AboutUsActivity.class);
        assertEquals("1.0", text(about, R.id.tvVersion));
        about.findViewById(R.id.rlPhone).performClick();
        Intent dial = nextActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + text(about, R.id.tvPhoneNumber), dial.getDataString());
        about.findViewById(R.id.rlWebsite).performClick();
        Intent browser = nextActivity(); // recorded only, not followed
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(text(about, R.id.tvUrl), browser.getDataString());
    }

    // ------------------------------------------------------------------ helpers

    /** The login screen's Server button opens the server list and closes login. */
    private static ModifyServerAddress serverList() {
        LoginActivity login = launch(LoginActivity.class);
        login.findViewById(R.id.btnChangeServer).performClick();
        // Pressing the Server button finishes the login screen.
        assertTrue(login.isFinishing());
        Intent next = nextActivity();
        assertEquals(ModifyServerAddress.class.getName(), next.getComponent().getClassName());
        return launch(ModifyServerAddress.class, next);
    }

    private static String sharePage(ListView rows) {
        // Row 6 opens the share screen, and the URL its WebView last loaded is returned.
        ShareActivity share = (ShareActivity) openRow(rows, 6, ShareActivity.class);
        return shadowOf((WebView) share.findViewById(R.id.webView)).getLastLoadedUrl();
    }

    private static Activity openRow(MainActivity main, int row, Class<? extends Activity> type) {
        return openRow((ListView) main.findViewById(R.id.lvSettings), row, type);
    }

    @SuppressWarnings("unchecked")
    private static Activity openRow(ListView rows, int row, Class<? extends Activity> type) {
        clickRow(rows, row);
        Intent next = nextActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        // The unchecked cast lets launch take the row's activity class.
        return launch((Class<Activity>) type, next);
    }

    private static void clickRow(ListView list, int position) {
        // getView builds a fresh row view to pass as the clicked view, and the row id equals its
        // position.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** Opens the row's choice dialog and picks an item. */
    private static void pick(ListView rows, int row, int item) {
        clickRow(rows, row);
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        items.performItemClick(items.getAdapter().getView(item, null, items), item, item);
    }

    /** The main screen the settings restart the app to. */
    private static MainActivity restarted() {
        Intent restart = nextActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        return launch(MainActivity.class, restart);
    }

    private static String rowTitle(ListView rows, int row) {
        return ((TitleContentEntity) rows.getItemAtPosition(row)).getTitle();
    }

    private static String rowContent(ListView rows, int row) {
        View view = rows.getAdapter().getView(row, null, rows);
        return ((TextView) view.findViewById(android.R.id.text2)).getText().toString();
    }

    private static EditText editText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        // The ViewGroup test in the loop condition ends the search at leaf views, which then
        // return null.
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            EditText found = editText(((android.view.ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Runs action and reports whether it restarted the app: the settings end the process with
     * System.exit, which here is stopped before it ends the test JVM.
     */
    private static boolean restarts(Runnable action) {
        // The current manager is kept so that the finally block can put it back.
        SecurityManager before = System.getSecurityManager();
        boolean[] exited = {false};
        System.setSecurityManager(new SecurityManager() {
            // Every other permission check passes while this manager is installed.
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkPermission(Permission perm, Object context) {
            }

            @Override
            public void checkExit(int status) {
                // The flag is set before throwing, so the exit is recorded even if app code
                // catches the exception.
                exited[0] = true;
                throw new SecurityException("exit " + status);
            }
        });
        try {
            action.run();
        } catch (SecurityException e) {
            // A SecurityException that reaches here is swallowed, and the result comes from the
            // flag.
            assertNotEquals(null, e.getMessage());
        } finally {
            // The previous manager is always restored, even when action throws.
            System.setSecurityManager(before);
        }
        return exited[0];
    }
}
