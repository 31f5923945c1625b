/*
 * Tests quick writing and quick reading of an NFC tag through home grid cells 8 and 9 and through
 * the login screen's check button. The NFC delivery and activity starting come from ReadersTest's
 * helpers, and launch and waitFor come from AppHost. Before each test, setUp stores the server
 * address and switches NFC on; after each, tearDown closes every screen that started() tracked.
 * login and grid are shared helpers that ReadersTest also calls.
 */
package com.beltezo.rfidlock;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.beltezo.rfidlock.activity.LoginActivity;
import com.beltezo.rfidlock.activity.MainActivity;
import com.beltezo.rfidlock.activity.quickLogistic.QuickReadRFIDActivity;
import com.beltezo.rfidlock.activity.quickLogistic.QuickWriteActivity;
import com.beltezo.rfidlock.activity.quickLogistic.QuickWriteRFIDActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Quick write (home grid 8) and quick read (home grid 9, Login's check button) of a tag, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class QuickTest extends AppHost {

    /**
     * The same tag id is written first and then read back in the grid test.
     */
    private static final byte[] TAG = ReadersTest.hex("04A1B2C3D4E501");

    @Before
    public void setUp() {
        storeServerAddress();
        ReadersTest.nfc(true);
    }

    @After
    public void tearDown() {
        ReadersTest.releaseReaders();
    }

    @Test
    public void writeByNfcFromGridThenReadFromGrid() {
        // Logging in as admin gives the home screen, whose grid offers the write cell.
        MainActivity main = (MainActivity) login("admin", "admin123").get();
        // Cell 8 must start QuickWriteRFIDActivity; started() checks the class of the intent the
        // app sent.
        ActivityController<?> reader = ReadersTest.started(grid(main, 8), QuickWriteRFIDActivity.class);
        ReadersTest.tapTag(reader, TAG);
        // Reading the tag makes the reader screen start the write form, which is built from that
        // intent.
        QuickWriteActivity form = (QuickWriteActivity) ReadersTest.started(null, QuickWriteActivity.class).get();
        ((EditText) form.findViewById(R.id.etSender)).setText("Dock 7");
        ((EditText) form.findViewById(R.id.etNote)).setText("fragile");
        form.findViewById(R.id.btnSubmit).performClick();
        // The form finishes only after a successful submit, and the success toast is checked after
        // that.
        waitFor(form::isFinishing);
        assertEquals(app().getString(R.string.init_order_success), ShadowToast.getTextOfLatestToast());

        ActivityController<?> read = ReadersTest.started(grid(main, 9), QuickReadRFIDActivity.class);
        ReadersTest.tapTag(read, TAG);
        // The read result appears as an AlertDialog; the wait covers both its creation and its
        // showing.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Each field is shown as its label string followed directly by the written value.
        assertEquals(app().getString(R.string.sender) + "Dock 7", ((TextView) dialog.findViewById(R.id.tv_sender)).getText().toString());
        assertEquals(app().getString(R.string.note) + "fragile", ((TextView) dialog.findViewById(R.id.tv_note)).getText().toString());
    }

    @Test
    public void loginCheckButtonReadsBeforeLoginAndUnknownTagShowsServerMessage() {
        LoginActivity login = launch(LoginActivity.class);
        // The check button opens the tag reader without a login.
        login.findViewById(R.id.btnCheck).performClick();
        ActivityController<?> read = ReadersTest.started(null, QuickReadRFIDActivity.class);
        ReadersTest.tapTag(read, ReadersTest.hex("04FFFFFFFFFF01"));
        // The test expects the server's answer for this unwritten tag to appear as the code_1114
        // toast.
        waitFor(() -> app().getString(R.string.code_1114).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void writeNeedsSenderAndNote() {
        // The tag id comes in as the rfid extra, the way the reader screen would pass it.
        Intent intent = new Intent(app(), QuickWriteActivity.class).putExtra("rfid", "04A1B2C3D4E502");
        QuickWriteActivity form = launch(QuickWriteActivity.class, intent);
        ((EditText) form.findViewById(R.id.etSender)).setText("Dock 7");
        // The note is left empty, so the submit must toast complete_msg_first and keep the form
        // open.
        form.findViewById(R.id.btnSubmit).performClick();
        assertEquals(app().getString(R.string.complete_msg_first), ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
    }

    @Test
    public void gridWriteNeedsCanWriteRfidPermission() {
        MainActivity main = (MainActivity) login("guard", "guard123").get();
        // Clears the queue of started activities, so the null check sees only what the grid tap
        // started.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // Tapping cell 8 as guard is expected to start nothing.
        grid(main, 8);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** Logs in on the login screen and returns the home screen it opens. */
    static ActivityController<?> login(String user, String password) {
        LoginActivity login = launch(LoginActivity.class);
        ((EditText) login.findViewById(R.id.etCompanyNum)).setText("100001");
        ((EditText) login.findViewById(R.id.etUsername)).setText(user);
        ((EditText) login.findViewById(R.id.etPassword)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
        // The login screen finishes once the server accepts the credentials; the home screen is
        // then built from the intent it sent.
        waitFor(login::isFinishing);
        return ReadersTest.started(null, MainActivity.class);
    }

    /** Taps a cell of the home grid. */
    static Activity grid(MainActivity main, int position) {
        GridView grid = main.findViewById(R.id.gvMenu);
        // Fails clearly when the grid has too few cells for the position, before the adapter is
        // asked for a missing row.
        assertTrue(grid.getAdapter().getCount() > position);
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        // The home activity is returned so it can be passed to started() as the screen that
        // started the next one.
        return main;
    }
}
