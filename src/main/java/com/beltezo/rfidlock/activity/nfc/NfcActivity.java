/*
 * Abstract base that routes NFC tag scans to its subclass. Each onResume reruns initNfc, which
 * looks up the default adapter, records whether NFC is present and switched on, and builds the
 * pending intent and tag filter. startNFCListener then enables foreground dispatch with them, and
 * onPause disables it. A tag delivered through onNewIntent is turned into a hex id for
 * onTagIdRead, and then the raw Tag is passed to onTagDiscovered.
 */
package com.beltezo.rfidlock.activity.nfc;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.nfc.Tag;

import com.beltezo.rfidlock.R;
import com.beltezo.rfidlock.activity.BaseActivity;
import com.beltezo.rfidlock.util.AppUtils;

public abstract class NfcActivity extends BaseActivity {
    private boolean nfcEnabled = false;
    private boolean nfcSupported = true;
    private NfcAdapter mAdapter;
    private PendingIntent pi;
    private IntentFilter tagDetected;

    /**
     * nfcEnabled is first set to true and then cleared when there is no adapter or NFC is switched
     * off, so at each resume the flag follows the current setting.
     */
    private void initNfc() {
        nfcEnabled = true;
        mAdapter = NfcAdapter.getDefaultAdapter(getApplicationContext());
        if (mAdapter == null) {
            AppUtils.showInfo(this, R.string.not_support_nfc);
            nfcEnabled = false;
            nfcSupported = false;
            return;
        }
        if (!mAdapter.isEnabled()) {
            nfcEnabled = false;
        }
        if (nfcEnabled) {
            setupForegroundDispatch();
        }
    }

    private void setupForegroundDispatch() {
        // SINGLE_TOP sends a scan to onNewIntent of the running activity instead of starting a new
        // copy of it.
        pi = PendingIntent.getActivity(this, 0,
                new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
        tagDetected = new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED);
        tagDetected.addCategory(Intent.CATEGORY_DEFAULT);
    }

    /**
     * This hook is empty here; a subclass overrides it when it needs the Tag object itself and not
     * just its id.
     */
    protected void onTagDiscovered(Tag tag) {

    }

    protected abstract void onTagIdRead(String tagId);

    protected boolean isNfcEnabled() {
        return nfcEnabled;
    }

    @Override
    protected void onNewIntent(Intent intent) {

        if (NfcAdapter.ACTION_TAG_DISCOVERED.equals(intent.getAction())) {

            Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
            // The hex id is delivered before the hook, so onTagIdRead runs ahead of
            // onTagDiscovered for each tag.
            onTagIdRead(AppUtils.bytesToHexString(tag.getId()));
            onTagDiscovered(tag);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (nfcEnabled) {
            stopNFCListener();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        initNfc();
        if (nfcEnabled) {
            startNFCListener();
        }
    }

    public void startNFCListener() {
        mAdapter.enableForegroundDispatch(this, pi, new IntentFilter[]{tagDetected}, null);
    }

    public void stopNFCListener() {
        mAdapter.disableForegroundDispatch(this);
    }
}
